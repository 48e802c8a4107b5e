/*
 * Twice the plain width. Pixels with grain below 0.3 keep their pre-stroke colour, and the others
 * blend at 0.75 to 1.0.
 */
package com.teldarix.learn_to_draw.brush;

/**
 * A wax crayon: a wide stroke with gaps where the paper's grain stays bare.
 */
public class Crayon extends Brush {
	@Override
	protected float getSizeFactor() {
		return 2f;
	}

	@Override
	protected int paint(int dst, int x, int y) {
		float g = grain(x, y);
		if (g < 0.3f) {
			return dst;
		}
		return blend(dst, color | 0xFF000000, 0.75f + 0.25f * g);
	}
}
