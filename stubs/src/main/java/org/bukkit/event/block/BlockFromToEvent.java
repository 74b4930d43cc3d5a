// Stand-in for the Bukkit API, not the real one.
package org.bukkit.event.block;

import org.bukkit.event.Event;

public class BlockFromToEvent extends Event {
}
