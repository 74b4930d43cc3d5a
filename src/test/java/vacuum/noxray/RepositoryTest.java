/*
 * Serves config.yml and ids.txt over local HTTP at the noxray.repository address and deletes the
 * local copies, then enables the plug-in and checks what it wrote and loaded. alice joins before
 * the plug-in is enabled, so only the enable step can have hidden her ore.
 */
package vacuum.noxray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.bukkit.entity.Player;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** A local file repository serves config.yml and ids.txt. */
public class RepositoryTest extends ServerTest {
	static NoXRay plugin;
	static Player alice;
	
	@BeforeClass
	public static void load() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the repository address.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/files/", exchange -> {
			boolean config = exchange.getRequestURI().getPath().endsWith("/config.yml");
			// Any path other than config.yml gets the ids list, whose line "bad" has no number.
			byte[] body = (config ? "objects: {hidden: '14'}" : "56 diamond ore\nbad\n14 gold ore\n").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		System.setProperty("noxray.repository", "http://127.0.0.1:" + http.getAddress().getPort() + "/files/");
		clean();
		alice = scene("alice", 0);
		plugin = start();
	}
	
	@Test
	public void enableFetchesConfigWritesDefaultsAndExaminesOnlinePlayers() throws Exception {
		String config = new String(Files.readAllBytes(new File(DATA, "config.yml").toPath()));
		// The fetched hidden value must be kept, and every other setting must be filled in with
		// these values.
		for (String line : new String[] {"hidden: '14'", "transparent: 54, 0, 79, 20", "isactuallyopaque: false", "x: 100", "y: 100", "z: 100", "gothreadsafe: false", "verbose: false", "maxplayers: 5"}) {
			assertTrue(line, config.contains(line));
		}
		assertEquals((Integer) 0, seen(alice, -4, 0));
		assertNull(seen(alice, 4, 0));
	}
	
	@Test
	public void getIdSkipsBadLines() {
		// gold matches the "14 gold ore" line, 7 is read as a number, and iron, listed nowhere,
		// gives -1.
		assertEquals(14, plugin.getID("gold"));
		assertEquals(7, plugin.getID("7"));
		assertEquals(-1, plugin.getID("iron"));
	}
}
