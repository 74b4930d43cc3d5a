/*
 * Plugin entry point that loads settings, pushes them into PlayerVision's static state and wires
 * up the event listener. onEnable must give the plugin to PlayerVision and build the Listener
 * before load runs, because load writes flags into the listener and may schedule tasks under the
 * plugin. load fills missing config keys with defaults, parses the id lists, resets every player's
 * hidden blocks and registers all online players again. Data-folder files are created on demand
 * and, when requested, filled by download from a repository base read from a system property.
 */
package vacuum.noxray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class NoXRay extends JavaPlugin {
	private Listener pl;
	private String idFile = "ids.txt";
	/**
	 * A file name is appended to this value directly, so the value must end with a path separator.
	 */
	private String fileRepository = System.getProperty("noxray.repository", "http://repository.example/files/");
	private boolean verbose;
	
	@Override
	public void onDisable() {
		// The worker is stopped first. revealAll then resends the real blocks to every player and
		// empties the cache.
		pl.killThread();
		PlayerVision.revealAll(verbose);
	}
	
	@Override
	public void onEnable() {
		PlayerVision.setPlugin(this);
		pl = new Listener();
		load();
		getServer().getPluginManager().registerEvents(pl, this);
	}
	
	public void load() {
		// If config.yml is missing it is created and a download is tried. When the download fails,
		// the empty file is deleted, so the next call (download off) recreates it empty and the
		// defaults below fill it.
		getDataFile("config.yml", true);
		try {
			getConfig().load(getDataFile("config.yml", false));
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InvalidConfigurationException e1) {
			e1.printStackTrace();
		}
		// Only missing keys get a default. changed records whether any key was added, so the file
		// is written back only in that case.
		boolean changed = false;
		if (!getConfig().contains("objects.transparent")) {
			changed = true;
			getConfig().set("objects.transparent", "54, 0, 79, 20, 97, 29, 60, 44, 114, 109, 108, 67, 53, 65, 85, 107, 92, 26, 71, 64, 94, 93, 96, 66, 28, 27, 69, 70, 72, 77, 55, 75, 76, 78, 323, 51, 90, 81, 83, 59, 37, 38, 39, 40, 6, 31, 111, 8, 9");
		}
		if (!getConfig().contains("objects.hidden")) {
			changed = true;
			getConfig().set("objects.hidden", "54, 52, 48, 56");
		}
		if (!getConfig().contains("verbose")) {
			changed = true;
			getConfig().set("verbose", false);
		}
		if (!getConfig().contains("search.x")) {
			changed = true;
			getConfig().set("search.x", 100);
		}
		if (!getConfig().contains("search.y")) {
			changed = true;
			getConfig().set("search.y", 100);
		}
		if (!getConfig().contains("search.z")) {
			changed = true;
			getConfig().set("search.z", 100);
		}
		if (!getConfig().contains("search.gothreadsafe")) {
			changed = true;
			getConfig().set("search.gothreadsafe", false);
		}
		if (!getConfig().contains("maxplayers")) {
			changed = true;
			getConfig().set("maxplayers", 5);
		}
		if (!getConfig().contains("objects.isactuallyopaque")) {
			changed = true;
			getConfig().set("objects.isactuallyopaque", false);
		}
		if (changed) {
			try {
                getConfig().save(getDataFile("config.yml", false));
            } catch (IOException e) {
                e.printStackTrace();
            }
		}
		verbose = getConfig().getBoolean("verbose");
		// This clears every player's hidden set before the new lists take effect, which is why all
		// online players are registered again below.
		PlayerVision.revealAll(verbose);
		// Spaces are stripped before splitting, so "1, 2" and "1,2" both give two entries. An
		// entry that is not a whole number makes parseInt throw and stops the load.
		String[] hiddenStrings = getConfig().getString("objects.hidden").replace(" ", "").split(",");
		int[] hiddenIds = new int[hiddenStrings.length];
		StringBuffer buf = new StringBuffer();
		for (int idx = 0; idx < hiddenIds.length; idx++) {
			if (verbose) {
				buf.append(hiddenStrings[idx] + ", ");
			}
			hiddenIds[idx] = Integer.parseInt(hiddenStrings[idx]);
		}
		if (verbose) {
			System.out.println(buf);
			// The buffer is emptied so the next verbose line shows only the transparent ids.
			buf.setLength(0);
		}
		String[] transparentStrings = getConfig().getString("objects.transparent").replace(" ", "").split(",");
		int[] transparentIds = new int[transparentStrings.length];
		for (int idx = 0; idx < transparentStrings.length; idx++) {
			if (verbose) {
				buf.append(transparentStrings[idx] + ", ");
			}
			transparentIds[idx] = Integer.parseInt(transparentStrings[idx]);
		}
		if (verbose) {
			System.out.println(buf);
		}
		// Both setters copy and sort the arrays, which PlayerVision's binary search depends on.
		PlayerVision.setHiddenBlocks(hiddenIds);
		PlayerVision.setTransparentBlocks(transparentIds);
		PlayerVision.setSearchPattern(getConfig().getInt("search.x"), getConfig().getInt("search.y"), getConfig().getInt("search.z"));
		boolean isActuallyOpaque = getConfig().getBoolean("objects.isactuallyopaque", false);
		pl.setVerbose(verbose);
		pl.setIsActuallyOpaque(isActuallyOpaque);
		// Each registration scans at once on this thread. It uses the goThreadSafe value still in
		// place from before, because setThreadSafe runs only after the loop.
		for (Player p : getServer().getOnlinePlayers()) {
			if (verbose) {
				System.out.println("Registering player " + p.getName());
			}
			PlayerVision.registerPlayer(p, verbose, isActuallyOpaque);
		}
		PlayerVision.setThreadSafe(getConfig().getBoolean("search.gothreadsafe", false));
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Returning false for anything other than the two subcommands lets Bukkit show the
		// command's usage text.
		if (command.getName().equalsIgnoreCase("noxray") && args.length > 0) {
			if (args[0].equalsIgnoreCase("reload")) {
				load();
				return true;
			} else if (args[0].equalsIgnoreCase("release")) {
				// Disabling runs onDisable, which stops the worker and reveals every hidden block.
				getServer().getPluginManager().disablePlugin(this);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Resolves a block name to an id. A numeric string is returned as it is. Otherwise the id file
	 * is read line by line as "<id> <name>", and the first name starting with the argument wins,
	 * so with the line "12 foo_bar" the name "foo" gives 12. Returns -1 when nothing matches or
	 * the file is missing.
	 */
	public int getID(String name) {
		try {
			return Integer.parseInt(name);
		} catch (NumberFormatException e) {
		}
		File f = getDataFile(idFile, true);
		try (Scanner s = new Scanner(f)) {
			while (s.hasNext()) {
				String line = s.nextLine();
				try {
				// For a line with no space, indexOf returns -1 and substring throws. The catch
				// logs it and moves on to the next line.
				int id = Integer.parseInt(line.substring(0, line.indexOf(' ')));
				String idName = line.substring(line.indexOf(' ') + 1);
				if (idName.startsWith(name)) {
					return id;
				}
				} catch (Throwable t) {
					t.printStackTrace();
					System.err.println("[" + getDescription().getName() + "] File syntax error in id file. Skipping...");
				}
			}
			return -1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Returns the data-folder file, creating it empty if it is absent. With download set, the
	 * repository copy is written into it byte by byte. If that fails, the empty file is deleted
	 * but the File object is still returned. Null comes back only when the file could not be
	 * created.
	 */
	public File getDataFile(String name, boolean download) {
		File f = new File(getDataFolder() + File.separator + name);
		if (f.exists()) {
			return f;
		} else {
			try {
				f.getParentFile().mkdirs();
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			if (download) {
				try {
					URL url = new URL(fileRepository + name);
					try (BufferedInputStream in = new BufferedInputStream(url.openStream());
							BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f))) {
						int value;
						while ((value = in.read()) != -1) {
							out.write(value);
						}
					}
					return f;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				f.delete();
			}
		}
		return f;
	}
}
