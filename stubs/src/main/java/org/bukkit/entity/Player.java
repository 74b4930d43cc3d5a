// Stand-in for the Bukkit API, not the real one.
package org.bukkit.entity;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Player {
	public final Set<String> permissions = ConcurrentHashMap.newKeySet();
	/** What this player's client shows where it was sent a block change. */
	public final Map<Location, Integer> seen = new ConcurrentHashMap<>();
	public volatile Location location;
	private final String name;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/**
	 * Only names in the set count, whereas in Bukkit an operator also holds permissions that
	 * default to op.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendBlockChange(Location l, int id, byte data) {
		seen.put(l, id);
		System.out.println(name + " sees " + id + " at " + l.getBlockX() + ", " + l.getBlockY() + ", " + l.getBlockZ());
	}

	public void sendBlockChange(Location l, Material type, byte data) {
		sendBlockChange(l, type.id, data);
	}
}
