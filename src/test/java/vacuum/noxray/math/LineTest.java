/*
 * Checks the block count and order from Line.getBlocks, and that a zero direction gives none.
 */
package vacuum.noxray.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LineTest {
	@Test
	public void blocksBetweenTheEndsInOrder() {
		// Here n is 9, and x at step t is floor(10 - (t + 1/2)) = 9 - t, while y and z move under
		// one block.
		Vector[] blocks = new Line(new Vector(10, 5, 0), new Vector(-9, 1, 1)).getBlocks();
		assertEquals(9, blocks.length);
		for (int t = 0; t < 9; t++) {
			assertEquals(9 - t, blocks[t].getX());
			assertEquals(5, blocks[t].getY());
			assertEquals(0, blocks[t].getZ());
		}
	}
	
	@Test
	public void zeroDirectionHasNoBlocks() {
		assertEquals(0, new Line(new Vector(1, 2, 3), new Vector(0, 0, 0)).getBlocks().length);
	}
}
