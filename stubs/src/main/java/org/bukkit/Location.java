// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

import java.util.Objects;

public class Location {
	private final World world;
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	/**
	 * Two locations are equal when their world and block coordinates match, whereas Bukkit's
	 * Location compares exact coordinates, yaw and pitch.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Location)) {
			return false;
		}
		Location l = (Location) o;
		return l.world == world && l.getBlockX() == getBlockX() && l.getBlockY() == getBlockY() && l.getBlockZ() == getBlockZ();
	}

	@Override
	public int hashCode() {
		return Objects.hash(world, getBlockX(), getBlockY(), getBlockZ());
	}
}
