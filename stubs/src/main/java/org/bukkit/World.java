// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {
	private final Map<Location, int[]> blocks = new ConcurrentHashMap<>();
	private final List<Player> players = new CopyOnWriteArrayList<>();

	public void setBlock(int x, int y, int z, int id, int data) {
		blocks.put(new Location(this, x, y, z), new int[] {id, data});
	}

	/** The type id and data at a place; unset places are air. */
	public int[] get(Location l) {
		return blocks.getOrDefault(l, new int[2]);
	}

	public int getBlockTypeIdAt(int x, int y, int z) {
		return get(new Location(this, x, y, z))[0];
	}

	public Block getBlockAt(Location l) {
		return new Block(l);
	}

	public Block getBlockAt(int x, int y, int z) {
		return getBlockAt(new Location(this, x, y, z));
	}

	public List<Player> getPlayers() {
		return players;
	}
}
