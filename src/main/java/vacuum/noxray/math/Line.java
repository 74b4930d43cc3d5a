package vacuum.noxray.math;

public class Line {
	private Vector pos;
	private Vector dir;
	
	public Line(Vector pos, Vector dir) {
		this.pos = pos;
		this.dir = dir;
	}
	
	/** The blocks that the segment from pos to pos + dir passes through, in order. */
	public Vector[] getBlocks() {
		int n = Math.max(Math.abs(dir.getX()), Math.max(Math.abs(dir.getY()), Math.abs(dir.getZ())));
		Vector[] blocks = new Vector[n];
		for (int t = 0; t < n; t++) {
			blocks[t] = new Vector(step(pos.getX(), dir.getX(), t, n), step(pos.getY(), dir.getY(), t, n), step(pos.getZ(), dir.getZ(), t, n));
		}
		return blocks;
	}
	
	/** The floor of pos + dir * (t + 1/2) / n, in whole numbers. */
	private static int step(int pos, int dir, int t, int n) {
		return Math.floorDiv(2 * n * pos + dir * (2 * t + 1), 2 * n);
	}
}
