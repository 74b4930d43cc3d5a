/*
 * Decides, per player, which blocks from the hidden id list are out of the player's line of sight,
 * sends the client air in their place, and remembers each location so it can be restored. Settings
 * are static and shared: sorted id arrays, search half-widths, the plugin, the goThreadSafe
 * switch, and a map from player to hidden locations that registerPlayer fills and revealAll
 * empties. examineVision scans the cube around the player. hasVisionTo tests eight
 * corner-to-corner lines, and isVisible walks each line's blocks against the transparent list.
 */
package vacuum.noxray;

import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

import vacuum.noxray.math.Line;
import vacuum.noxray.math.Vector;

public class PlayerVision {
	private static int[] transparent;
	private static int[] hidden;
	private static int xSearch = 100;
	private static int ySearch = 100;
	private static int zSearch = 100;
	private static boolean goThreadSafe;
	private static NoXRay plugin;
	private Player p;
	private boolean verbose;
	private boolean isActuallyOpaque;
	/**
	 * A player needs an entry here for a scan to do anything. registerPlayer adds it;
	 * unregisterPlayer and revealAll remove it.
	 */
	private static HashMap<Player, HashSet<Location>> hiddenBlocks = new HashMap<Player, HashSet<Location>>();
	
	public PlayerVision(Player p, boolean verbose, boolean isActuallyOpaque) {
		this.p = p;
		this.verbose = verbose;
		this.isActuallyOpaque = isActuallyOpaque;
	}
	
	@SuppressWarnings("deprecation")
	public void examineVision() {
		final HashSet<Location> hiddenSet = hiddenBlocks.get(p);
		if (hiddenSet == null) {
			if (verbose) {
				System.out.println("Error. Player " + p.getName() + " not registered!");
			}
			return;
		}
		Location l = p.getLocation();
		int px = l.getBlockX();
		int py = l.getBlockY();
		int pz = l.getBlockZ();
		// Bounds are half-open: with 100, x runs from px-100 to px+99, which is 200 columns. A
		// full scan therefore reads 200×200×200 = 8,000,000 block ids.
		for (int i = px - xSearch; i < px + xSearch; i++) {
			for (int j = py - ySearch; j < py + ySearch; j++) {
				for (int k = pz - zSearch; k < pz + zSearch; k++) {
					int type = p.getWorld().getBlockTypeIdAt(i, j, k);
					// Only ids in the hidden list are considered. Every other block is left as the
					// client already has it.
					if (containsBinary(hidden, type)) {
						final Location loc = new Location(p.getWorld(), i, j, k);
						final Block b = p.getWorld().getBlockAt(loc);
						if (!hasVisionTo(i, j, k)) {
							if (!hiddenSet.contains(loc)) {
								// When goThreadSafe is set, the block change and the set update
								// are deferred to a task on the server's main thread. The set
								// records the location only once that task runs.
								if (goThreadSafe) {
									Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
										@Override
										public void run() {
											if (verbose) {
												System.out.println("Hid block " + b.getTypeId() + " at location " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + " for player " + p.getName());
											}
											// Id 0 with data 0 shows air to this client only; the
											// world itself is unchanged.
											p.sendBlockChange(loc, 0, (byte)0);
											hiddenSet.add(loc);
										}
									});
								} else {
									if (verbose) {
										System.out.println("Hid block " + b.getTypeId() + " at location " + i + ", " + j + ", " + k + " for player " + p.getName());
									}
									p.sendBlockChange(loc, 0, (byte)0);
									hiddenSet.add(loc);
								}
							}
						} else {
							if (hiddenSet.contains(loc)) {
								if (goThreadSafe) {
									Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
										@Override
										public void run() {
											if (verbose) {
												System.out.println("Revealed block " + b.getTypeId() + " at location " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + " for player " + p.getName());
											}
											p.sendBlockChange(loc, 0, (byte)0);
											p.sendBlockChange(loc, b.getType(), b.getData());
											hiddenSet.remove(loc);
										}
									});
								} else {
									if (verbose) {
										System.out.println("Revealed block " + b.getTypeId() + " at location " + i + ", " + j + ", " + k + " for player " + p.getName());
									}
									p.sendBlockChange(loc, 0, (byte)0);
									// Type and data are read from the world when sent, so the
									// client gets the block as it currently is.
									p.sendBlockChange(loc, b.getType(), b.getData());
									hiddenSet.remove(loc);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Tests eight lines, pairing each corner of the target block with the mirrored corner of the
	 * player's block. For example, i=0 runs from x to px+1, and i=1 runs from x+1 to px. One clear
	 * line is enough.
	 */
	private boolean hasVisionTo(int x, int y, int z) {
		Location l = p.getLocation();
		int px = l.getBlockX();
		int py = l.getBlockY();
		int pz = l.getBlockZ();
		for (int i = 0; i <= 1; i++) {
			for (int j = 0; j <= 1; j++) {
				for (int k = 0; k <= 1; k++) {
					if (isVisible(getLineBetween(x + i, y + j, z + k, px + (1 - i), py + (1 - j), pz + (1 - k)))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private static Line getLineBetween(int x1, int y1, int z1, int x2,
			int y2, int z2) {
		Vector pos = new Vector(x1, y1, z1);
		Vector dir = new Vector(x2 - x1, y2 - y1, z2 - z1);
		return new Line(pos, dir);
	}
	
	@SuppressWarnings ("deprecation")
	private boolean isVisible(Line l) {
		try {
			for (Vector v : l.getBlocks()) {
				Block b = p.getWorld().getBlockAt(v.getX(), v.getY(), v.getZ());
				if (!isTransparent(b.getTypeId())) {
					return false;
				}
			}
		} catch (NegativeArraySizeException ex) {
			// a line that cannot be walked counts as visible
			return true;
		} catch (ArithmeticException ex) {
			// An arithmetic failure while walking the line is treated the same way, so the block
			// stays revealed.
			return true;
		}
		return true;
	}
	
	private boolean isTransparent(int type) {
		// XOR flips the list's meaning when isActuallyOpaque is true. Listed ids then block sight
		// and all others let it through, e.g. a listed id gives true ^ true = false.
		return containsBinary(transparent, type) ^ isActuallyOpaque;
	}
	
	public static void setTransparentBlocks(int[] blocks) {
		// The copy is bubble-sorted ascending, the order containsBinary needs. The caller's array
		// is left as it was.
		transparent = blocks.clone();
		boolean b = true;
		while (b) {
			b = false;
			for (int i = 1; i < transparent.length; i++) {
				if (transparent[i] < transparent[i - 1]) {
					int temp = transparent[i];
					transparent[i] = transparent[i - 1];
					transparent[i - 1] = temp;
					b = true;
				}
			}
		}
	}
	
	
	public static void setHiddenBlocks(int[] blocks) {
		hidden = blocks.clone();
		boolean b = true;
		while (b) {
			b = false;
			for (int i = 1; i < hidden.length; i++) {
				if (hidden[i] < hidden[i - 1]) {
					int temp = hidden[i];
					hidden[i] = hidden[i - 1];
					hidden[i - 1] = temp;
					b = true;
				}
			}
		}
	}
	
	private static boolean containsLinear(int[] ar, int i) {
		for (int j = 0; j < ar.length; j++) {
			if (ar[j] == i) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean containsBinary(int[] ar, int i) {
		return containsBinary(ar, i, 0, ar.length);
	}
	
	/**
	 * Searches the sorted range [lo, hi). Trace with {48, 52, 54, 56} and 48: pos 2 holds 54, too
	 * big, so go to (0,2); pos 1 holds 52, so go to (0,1); pos 0 holds 48 and matches. Once pos
	 * equals lo after a miss, it returns false.
	 */
	private static boolean containsBinary(int[] ar, int i, int lo, int hi) {
		int pos = (lo + hi) / 2;
		if (ar[pos] == i) {
			return true;
		} else if (lo < hi && pos != lo && pos != hi) {
			if (ar[pos] > i) {
				return containsBinary(ar, i, lo, pos);
			} else {
				return containsBinary(ar, i, pos, hi);
			}
		} else {
			return false;
		}
	}
	
	public static void registerPlayer(Player p, boolean verbose, boolean isActuallyOpaque) {
		// A player already registered keeps their set and gets no scan. A new player gets an empty
		// set and one immediate scan on the calling thread.
		if (hiddenBlocks.get(p) == null) {
			hiddenBlocks.put(p, new HashSet<Location>());
			new PlayerVision(p, verbose, isActuallyOpaque).examineVision();
		}
	}
	
	public static void unregisterPlayer(Player p) {
		hiddenBlocks.remove(p);
	}
	
	@SuppressWarnings ("deprecation")
	public static void dumpPlayerCache(Player p, boolean verbose) {
		for (Location l : hiddenBlocks.get(p)) {
			Block b = p.getWorld().getBlockAt(l);
			p.sendBlockChange(l, b.getType(), b.getData());
			if (verbose) {
				System.out.println("Revealed block " + b.getTypeId() + " at location " + l.getBlockX() + ", " + l.getBlockY() + ", " + l.getBlockZ() + " for player " + p.getName());
			}
		}
		// A fresh empty set replaces the old one, so the player stays registered.
		hiddenBlocks.put(p, new HashSet<Location>());
	}
	
	public static void setSearchPattern(int x, int y, int z) {
		// A value of -1 leaves that axis at its current width.
		if (x != -1) {
			xSearch = x;
		}
		if (y != -1) {
			ySearch = y;
		}
		if (z != -1) {
			zSearch = z;
		}
	}
	
	public static void revealAll(boolean verbose) {
		// dumpPlayerCache only replaces the values of existing keys, so iterating the key set here
		// is not disturbed. The map is emptied afterwards, so every player must be registered
		// again.
		for (Player p : hiddenBlocks.keySet()) {
			dumpPlayerCache(p, verbose);
		}
		hiddenBlocks.clear();
	}
	
	public static boolean isInCube(Player p, Location location) {
		// Each axis is compared inclusively, so a block exactly xSearch away still counts as
		// inside.
		if (Math.abs(location.getBlockX() - p.getLocation().getBlockX()) > xSearch) {
			return false;
		} else if (Math.abs(location.getBlockY() - p.getLocation().getBlockY()) > ySearch) {
			return false;
		} else if (Math.abs(location.getBlockZ() - p.getLocation().getBlockZ()) > zSearch) {
			return false;
		} else {
			return true;
		}
	}
	
	public static void setPlugin(NoXRay plugin) {
		// Can be set once. Any later call throws, even with the same plugin.
		if (PlayerVision.plugin == null) {
			PlayerVision.plugin = plugin;
		} else {
			throw new UnsupportedOperationException();
		}
	}
	
	public static void setThreadSafe(boolean threadSafe) {
		goThreadSafe = threadSafe;
	}
}
