// Stand-in for the Bukkit API, not the real one.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final Location location;

	public Block(Location location) {
		this.location = location;
	}

	public int getTypeId() {
		return getWorld().get(location)[0];
	}

	/**
	 * A new Material is built on each call, whereas Bukkit's Material is an enum.
	 */
	public Material getType() {
		return new Material(getTypeId());
	}

	public byte getData() {
		return (byte) getWorld().get(location)[1];
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}
}
