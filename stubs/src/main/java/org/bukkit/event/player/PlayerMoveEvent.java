// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.event.Event;

public class PlayerMoveEvent extends Event {
	public Location from, to;

	public Location getFrom() {
		return from;
	}

	public Location getTo() {
		return to;
	}
}
