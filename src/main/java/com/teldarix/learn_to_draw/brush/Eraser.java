/*
 * Returns 0, a transparent pixel, for every pixel in the disc, at three times the plain width.
 */
package com.teldarix.learn_to_draw.brush;

/**
 * Clears the layer under a wide stroke.
 */
public class Eraser extends Brush {
	@Override
	protected float getSizeFactor() {
		return 3f;
	}

	@Override
	protected int paint(int dst, int x, int y) {
		return 0;
	}
}
