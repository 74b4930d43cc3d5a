// Stand-in for a Bukkit server, not the real one: it loads one plug-in and turns console lines into blocks, players, events and commands.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	public final World world = new World();
	/** The server's own thread: console lines and scheduled tasks run on it. */
	public final ExecutorService thread = Executors.newSingleThreadExecutor();
	/** Each event handler as {plug-in, listener, method}. */
	private final List<Object[]> handlers = new CopyOnWriteArrayList<>();
	private JavaPlugin plugin;

	public Server() {
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		try {
			server.thread.submit(() -> server.load(new File(args[0]))).get();
			Scanner in = new Scanner(System.in);
			String line;
			while (in.hasNextLine() && !(line = in.nextLine().trim()).equals("stop")) {
				server.run(line);
			}
			server.stop();
		} finally {
			server.thread.shutdown();
		}
	}

	/** Loads the plug-in from a jar or classes folder and enables it, its data folder beside that. */
	public JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) loader.loadClass((String) description.yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(file.getAbsoluteFile().getParentFile(), description.getName()));
		plugin.setEnabled(true);
		return plugin;
	}

	public void stop() throws Exception {
		thread.submit(() -> disablePlugin(plugin)).get();
		thread.shutdown();
	}

	/** Runs one console line on the server's thread. */
	public void run(String line) throws InterruptedException {
		try {
			thread.submit(() -> console(line.split("\\s+"))).get();
		} catch (ExecutionException e) {
			System.out.println(e.getCause());
		}
	}

	private Object console(String[] w) throws Exception {
		switch (w[0]) {
		case "block":
			world.setBlock(number(w[1]), number(w[2]), number(w[3]), number(w[4]), w.length > 5 ? number(w[5]) : 0);
			break;
		case "join":
			join(new Player(w[1], at(w, 2)));
			break;
		case "move":
		case "tp":
			PlayerMoveEvent move = w[0].equals("tp") ? new PlayerTeleportEvent() : new PlayerMoveEvent();
			move.player = player(w[1]);
			move.from = move.player.location;
			move.to = move.player.location = at(w, 2);
			fire(move);
			break;
		case "quit":
			PlayerQuitEvent quit = new PlayerQuitEvent();
			quit.player = player(w[1]);
			fire(quit);
			world.getPlayers().remove(quit.player);
			break;
		default:
			if (w[0].matches("Block\\w+Event")) {
				Event event = (Event) Class.forName("org.bukkit.event.block." + w[0]).newInstance();
				event.block = world.getBlockAt(at(w, 1));
				fire(event);
			} else {
				command(w);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Map<String, Object>> declared(String key) {
		return (Map<String, Map<String, Object>>) plugin.getDescription().yml.get(key);
	}

	private void command(String[] w) {
		Map<String, Object> command = plugin == null ? null : declared("commands").get(w[0]);
		if (command == null) {
			System.out.println("Unknown command");
		} else if (!plugin.isEnabled()) {
			System.out.println("Plug-in " + plugin.getDescription().getName() + " is disabled: " + w[0] + " refused");
		} else if (!plugin.onCommand(new CommandSender() {}, new Command(w[0]), w[0], Arrays.copyOfRange(w, 1, w.length))) {
			System.out.println(command.get("usage"));
		}
	}

	private static int number(String s) {
		return Integer.parseInt(s);
	}

	private Location at(String[] w, int i) {
		return new Location(world, Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
	}

	public Player player(String name) {
		return world.getPlayers().stream().filter(p -> p.getName().equals(name)).findFirst().get();
	}

	/** Puts a player online with each permission that plugin.yml gives by default. */
	public void join(Player p) {
		if (plugin != null) {
			declared("permissions").forEach((permission, v) -> {
				if (Boolean.TRUE.equals(v.get("default"))) {
					p.permissions.add(permission);
				}
			});
		}
		world.getPlayers().add(p);
		PlayerJoinEvent join = new PlayerJoinEvent();
		join.player = p;
		fire(join);
	}

	/** Hands an event to each handler whose parameter is exactly its class. */
	public void fire(Event event) {
		// Handlers run in the order they were registered, whatever their priority, whereas Bukkit
		// calls them by EventPriority.
		for (Object[] h : handlers) {
			Method m = (Method) h[2];
			if (m.getParameterTypes()[0] == event.getClass()) {
				try {
					m.invoke(h[1], event);
				} catch (ReflectiveOperationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Server getPluginManager() {
		return this;
	}

	public Collection<Player> getOnlinePlayers() {
		return world.getPlayers();
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method m : listener.getClass().getMethods()) {
			if (m.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Object[] {plugin, listener, m});
			}
		}
	}

	/**
	 * This only disables the plug-in and drops its handlers, whereas Bukkit also cancels the
	 * plug-in's scheduled tasks.
	 */
	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
		handlers.removeIf(h -> h[0] == plugin);
	}

	/**
	 * The task is queued on the server thread with no tick delay and no id is returned, whereas
	 * Bukkit runs it on the next tick and returns its task id.
	 */
	public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task) {
		thread.execute(task);
	}
}
