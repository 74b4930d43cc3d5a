/*
 * Turns player and block events into rescans of what each player may see. Every handler ends in
 * updateVision, which puts an eligible player on the shared stack of an UpdateThread started in
 * the constructor. That thread then runs PlayerVision.examineVision for each queued player. Join
 * and teleport change the static hidden-block cache first. The setters copy their flags into the
 * thread so the scans it builds later use them.
 */
package vacuum.noxray;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class Listener implements org.bukkit.event.Listener {
	private UpdateThread update;
	private boolean verbose;
	private boolean isActuallyOpaque;
	
	/**
	 * The worker thread starts here, so it is already polling before any flags are set. Verbose
	 * and the opacity flag stay false until the setters run.
	 */
	public Listener() {
		update = new UpdateThread();
		isActuallyOpaque = false;
		update.start();
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerMove(PlayerMoveEvent evt) {
		// A move that stays inside the same block cell, such as turning the head, cannot change a
		// block-based scan, so no rescan is queued.
		if (evt.getFrom().getBlockX() == evt.getTo().getBlockX() && evt.getFrom().getBlockY() == evt.getTo().getBlockY() && evt.getFrom().getBlockZ() == evt.getTo().getBlockZ()) {
			return;
		}
		updateVision(evt.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerJoin(PlayerJoinEvent evt) {
		if (verbose) {
			System.out.println("Registering player " + evt.getPlayer().getName());
		}
		// Registration creates the player's empty hidden set and scans once on the event thread,
		// unless the player already has a set. The rescan queued next runs on the worker.
		PlayerVision.registerPlayer(evt.getPlayer(), verbose, isActuallyOpaque);
		updateVision(evt.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerTeleport(PlayerTeleportEvent evt) {
		// Every hidden block is resent as it really is and the set emptied before a fresh scan is
		// queued for the new position.
		PlayerVision.dumpPlayerCache(evt.getPlayer(), verbose);
		updateVision(evt.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onPlayerQuit(PlayerQuitEvent evt) {
		if (verbose) {
			System.out.println("Unregistering player " + evt.getPlayer().getName());
		}
		// Only the cache entry is dropped. A scan still queued for this player finds no set and
		// returns early.
		PlayerVision.unregisterPlayer(evt.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockEvent(BlockBreakEvent evt) {
		// A player is rescanned only when the changed block lies within the search distance on
		// every axis, since scans cover only that range.
		for (Player p : evt.getBlock().getWorld().getPlayers()) {
			if (PlayerVision.isInCube(p, evt.getBlock().getLocation())) {
				updateVision(p);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockEvent(BlockBurnEvent evt) {
		for (Player p : evt.getBlock().getWorld().getPlayers()) {
			if (PlayerVision.isInCube(p, evt.getBlock().getLocation())) {
				updateVision(p);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockEvent(BlockFadeEvent evt) {
		for (Player p : evt.getBlock().getWorld().getPlayers()) {
			if (PlayerVision.isInCube(p, evt.getBlock().getLocation())) {
				updateVision(p);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockEvent(BlockFromToEvent evt) {
		for (Player p : evt.getBlock().getWorld().getPlayers()) {
			if (PlayerVision.isInCube(p, evt.getBlock().getLocation())) {
				updateVision(p);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockEvent(BlockGrowEvent evt) {
		for (Player p : evt.getBlock().getWorld().getPlayers()) {
			if (PlayerVision.isInCube(p, evt.getBlock().getLocation())) {
				updateVision(p);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockEvent(BlockPhysicsEvent evt) {
		for (Player p : evt.getBlock().getWorld().getPlayers()) {
			if (PlayerVision.isInCube(p, evt.getBlock().getLocation())) {
				updateVision(p);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockEvent(BlockPistonExtendEvent evt) {
		// Only the piston block's own location is tested, not the blocks it pushes.
		for (Player p : evt.getBlock().getWorld().getPlayers()) {
			if (PlayerVision.isInCube(p, evt.getBlock().getLocation())) {
				updateVision(p);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.MONITOR)
	public void onBlockEvent(BlockPistonRetractEvent evt) {
		for (Player p : evt.getBlock().getWorld().getPlayers()) {
			if (PlayerVision.isInCube(p, evt.getBlock().getLocation())) {
				updateVision(p);
			}
		}
	}
	
	@SuppressWarnings ("deprecation")
	private void updateVision(Player p) {
		// Players without this permission are never queued, so nothing is hidden from them. The
		// contains check stops a waiting player from being queued twice. The stack is last-in
		// first-out, so the most recently queued player is scanned first.
		if (p.hasPermission("vacuum.noxray.hide") && !update.players.contains(p)) {
			update.players.push(p);
		}
	}
	
	public void killThread() {
		// This only clears the loop flag. The thread sees it at its next check, after at most one
		// sleep or one running scan.
		update.run = false;
	}
	
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
		// Both copies are needed: this one is passed to registerPlayer on join, and the thread's
		// copy goes to the scans it builds.
		update.verbose = verbose;
	}
	
	public void setIsActuallyOpaque(boolean isActuallyOpaque) {
		this.isActuallyOpaque = isActuallyOpaque;
		update.isActuallyOpaque = isActuallyOpaque;
	}
}
