package vacuum.noxray;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.AfterClass;

/** Loads the plug-in from target/classes into the stand-in server, as a server loads it once. */
public abstract class ServerTest {
	static final File DATA = new File("target/NoXRay");
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static final Server server = new Server();
	
	static NoXRay start() throws Exception {
		System.setOut(new PrintStream(out, true));
		return (NoXRay) server.thread.submit(() -> server.load(new File("target/classes"))).get();
	}
	
	@AfterClass
	public static void clean() {
		new File(DATA, "config.yml").delete();
		new File(DATA, "ids.txt").delete();
	}
	
	static boolean updateThreadEnded() {
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof UpdateThread);
	}
	
	/** Writes config.yml with a small search cube. */
	static void config(String hidden, String transparent, boolean opaque, boolean threadSafe) throws Exception {
		DATA.mkdirs();
		try (FileWriter w = new FileWriter(new File(DATA, "config.yml"))) {
			w.write(String.format("{objects: {hidden: '%s', transparent: '%s', isactuallyopaque: %s}, search: {x: 8, y: 8, z: 8, gothreadsafe: %s}}", hidden, transparent, opaque, threadSafe));
		}
	}
	
	static void run(String... lines) throws Exception {
		for (String line : lines) {
			server.run(line);
		}
	}
	
	/** Ore 56 behind stone at x + 4, ore 14 behind stone at x - 4, ore 56 in the open at z 4. */
	static void blocks(int x) throws Exception {
		run("block " + (x + 4) + " 5 0 56", "block " + (x + 3) + " 5 0 1", "block " + (x - 4) + " 5 0 14", "block " + (x - 3) + " 5 0 1", "block " + x + " 5 4 56");
	}
	
	/** The blocks above, and a player joining at x, once the update thread has examined them. */
	static Player scene(String name, int x) throws Exception {
		blocks(x);
		run("join " + name + " " + x + " 5 0");
		Thread.sleep(300);
		return server.player(name);
	}
	
	static Integer seen(Player p, int x, int z) {
		return p.seen.get(new Location(server.world, x, 5, z));
	}
	
	static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
		}
	}
	
	static void awaitSeen(Player p, int x, int id) throws Exception {
		await(() -> Objects.equals(seen(p, x, 0), id));
	}
}
