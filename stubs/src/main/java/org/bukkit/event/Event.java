// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class Event {
	public Player player;
	public Block block;

	public Player getPlayer() {
		return player;
	}

	public Block getBlock() {
		return block;
	}
}
