/*
 * Three whole-number coordinates, set by the constructor and read by getters, for Line's points
 * and steps.
 */
package vacuum.noxray.math;

public class Vector {
	private int x;
	private int y;
	private int z;
	
	public Vector(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getZ() {
		return z;
	}
}
