/*
 * Checks that noxray release sends hidden ore back at once and lets the update thread end. A
 * player joining afterwards must get nothing sent, and the server must refuse the next noxray
 * command because the plug-in is disabled.
 */
package vacuum.noxray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bukkit.entity.Player;
import org.junit.Test;

public class DisableTest extends ServerTest {
	@Test
	public void releaseShowsAllAndDisables() throws Exception {
		config("56", "0", false, false);
		start();
		Player alice = scene("alice", 0);
		run("noxray release");
		assertEquals((Integer) 56, seen(alice, 4, 0));
		await(ServerTest::updateThreadEnded);
		assertNull(seen(scene("bob", 100), 104, 0));
		run("noxray reload");
		assertTrue(out.toString().contains("Plug-in NoXRay is disabled: noxray refused"));
	}
}
