// Stand-in for the Bukkit API, not the real one.
package org.bukkit;

public class Material {
	public final int id;

	public Material(int id) {
		this.id = id;
	}
}
