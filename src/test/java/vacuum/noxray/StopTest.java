/*
 * Checks that stopping the server sends hidden ore back to alice and lets the update thread end.
 */
package vacuum.noxray;

import static org.junit.Assert.assertEquals;

import org.bukkit.entity.Player;
import org.junit.Test;

public class StopTest extends ServerTest {
	@Test
	public void stopShowsAllAndEndsTheUpdateThread() throws Exception {
		config("56", "0", false, false);
		start();
		Player alice = scene("alice", 0);
		server.stop();
		assertEquals((Integer) 56, seen(alice, 4, 0));
		await(ServerTest::updateThreadEnded);
	}
}
