/*
 * Worker thread that pops queued players off a shared stack and runs a PlayerVision scan for each,
 * built with the current flags.
 */
package vacuum.noxray;

import java.util.Stack;

import org.bukkit.entity.Player;

public class UpdateThread extends Thread {
	public Stack<Player> players = new Stack<Player>();
	public volatile boolean run = true;
	public volatile boolean verbose = false;
	public volatile boolean isActuallyOpaque = false;
	
	@Override
	public void run() {
		while (run) {
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// Polls every 10 ms while idle and returns as soon as run is cleared.
			while (players.size() == 0) {
				try {
					Thread.sleep(10);
					if (!run) {
						return;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			try {
				new PlayerVision(players.pop(), verbose, isActuallyOpaque).examineVision();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
