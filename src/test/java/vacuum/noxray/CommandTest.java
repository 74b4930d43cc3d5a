/*
 * Runs noxray commands as console lines and checks which block ids each player's client was sent
 * afterwards. The plug-in is loaded once for the class. Tests that need a given config rewrite
 * config.yml and run noxray reload first, so they don't rely on a config left by another test.
 * Each test puts its players 100 blocks from the others, so its blocks stay outside the other
 * tests' 8-block searches.
 */
package vacuum.noxray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each test reloads its own config.yml and has its own players, 100 blocks apart. */
public class CommandTest extends ServerTest {
	@BeforeClass
	public static void load() throws Exception {
		config("56", "0", false, false);
		start();
	}
	
	@Test
	public void reloadShowsAllThenHidesUnderTheNewConfig() throws Exception {
		config("56", "0", false, false);
		run("noxray reload");
		Player alice = scene("alice", 0);
		config("14", "0", false, false);
		run("noxray reload");
		// Under hidden 14, the ore 56 behind stone at x + 4 must be sent as 56 again and the ore
		// 14 at x - 4 sent as air (0).
		awaitSeen(alice, 4, 56);
		awaitSeen(alice, -4, 0);
	}
	
	@Test
	public void noxrayWithoutAKnownArgumentPrintsTheUsage() throws Exception {
		out.reset();
		run("noxray", "noxray foo");
		// The -1 limit keeps trailing empty pieces, so the count is always occurrences plus one: 3
		// means the usage was printed exactly twice.
		assertEquals(3, out.toString().split("/noxray <reload\\|release>", -1).length);
	}
	
	@Test
	public void threadSafeSendsOnTheServerThread() throws Exception {
		config("56", "0", false, true);
		run("noxray reload");
		Thread main = server.thread.submit(Thread::currentThread).get();
		Set<Thread> senders = ConcurrentHashMap.newKeySet();
		blocks(100);
		Player bob = new Player("bob", new Location(server.world, 100, 5, 0)) {
			@Override
			public void sendBlockChange(Location l, int id, byte data) {
				senders.add(Thread.currentThread());
				super.sendBlockChange(l, id, data);
			}
		};
		// Submitting to the executor runs the join event on the server thread, as the console join
		// line would.
		server.thread.submit(() -> server.join(bob)).get();
		awaitSeen(bob, 104, 0);
		Thread.sleep(300);
		run("block 103 5 0 0", "move bob 102 5 0");
		awaitSeen(bob, 104, 56);
		// Every block change sent to bob, the hiding at join and the showing after the move, must
		// have come from that one server thread.
		assertEquals(Collections.singleton(main), senders);
	}
	
	@Test
	public void opaqueListThenReloadToTransparent() throws Exception {
		config("56", "1", true, false);
		run("noxray reload");
		Player carol = scene("carol", 200);
		// Under this opaque list of stone, the ore behind the stone at x + 3 must be sent as air,
		// and the open ore at z 4 not sent at all.
		assertEquals((Integer) 0, seen(carol, 204, 0));
		assertNull(seen(carol, 200, 4));
		config("56", "0", false, false);
		run("noxray reload", "block 203 5 0 0", "move carol 201 5 0");
		awaitSeen(carol, 204, 56);
	}
}
