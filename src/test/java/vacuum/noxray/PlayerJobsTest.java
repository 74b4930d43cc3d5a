/*
 * Checks how the plug-in responds to player joins, moves, teleports, quits and block events, by
 * reading what each player's client was sent. The plug-in loads once for the class with ore 56
 * hidden. Each test builds its ore and stone around its own x, so different tests' searches don't
 * meet. Where a block must stay hidden there is nothing to await, so the test sleeps and then
 * checks it is still air.
 */
package vacuum.noxray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each test has its own players, 100 blocks apart. */
public class PlayerJobsTest extends ServerTest {
	@BeforeClass
	public static void load() throws Exception {
		config("56", "0", false, false);
		start();
	}
	
	@Test
	public void joinHidesOnlyOresOutOfSight() throws Exception {
		Player alice = scene("alice", 0);
		assertEquals((Integer) 0, seen(alice, 4, 0));
		// The open ore at z 4 must never be sent anything.
		assertNull(seen(alice, 0, 4));
	}
	
	@Test
	public void moveToAnotherBlockExaminesAgain() throws Exception {
		Player bob = scene("bob", 100);
		// 100.5 and 0.5 floor to block 100, 0, where bob already stands, so he stays in his block
		// and the ore must stay hidden though the stone is gone.
		run("block 103 5 0 0", "move bob 100.5 5 0.5");
		Thread.sleep(500);
		assertEquals((Integer) 0, seen(bob, 104, 0));
		run("move bob 102 5 0");
		awaitSeen(bob, 104, 56);
	}
	
	@Test
	public void teleportShowsAllThenExaminesTheNewPlace() throws Exception {
		Player carol = scene("carol", 200);
		blocks(300);
		run("tp carol 300 5 0");
		// This is checked as soon as the tp line returns, so the old place's ore must be shown
		// while the teleport is handled.
		assertEquals((Integer) 56, seen(carol, 204, 0));
		awaitSeen(carol, 304, 0);
	}
	
	@Test
	public void quitUnregisters() throws Exception {
		Player dave = scene("dave", 400);
		run("quit dave", "block 403 5 0 0");
		// This is fired by hand because the move line finds players through the world's list,
		// which quit has already removed dave from.
		PlayerMoveEvent late = new PlayerMoveEvent();
		late.player = dave;
		late.from = dave.location;
		late.to = dave.location = new Location(server.world, 402, 5, 0);
		server.fire(late);
		Thread.sleep(500);
		assertEquals((Integer) 0, seen(dave, 404, 0));
	}
	
	@Test
	public void blockEventUpdatesOnlyPlayersNearIt() throws Exception {
		Player erin = scene("erin", 500);
		Player frank = scene("frank", 600);
		run("block 503 5 0 0", "block 603 5 0 0", "BlockBreakEvent 503 5 0");
		awaitSeen(erin, 504, 56);
		// frank is 100 blocks from the broken block, far outside the search, so his hidden ore
		// must stay air.
		assertEquals((Integer) 0, seen(frank, 604, 0));
	}
	
	@Test
	public void playerWithoutPermissionIsNotUpdated() throws Exception {
		Player gina = scene("gina", 700);
		// This clears the permissions that join granted from plugin.yml defaults.
		gina.permissions.clear();
		run("block 703 5 0 0", "move gina 702 5 0");
		Thread.sleep(500);
		assertEquals((Integer) 0, seen(gina, 704, 0));
	}
}
