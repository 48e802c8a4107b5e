/*
 * 0.6 of the plain width; the opacity changes per pixel from 0.65 to 1.0 with the grain.
 */
package com.teldarix.learn_to_draw.brush;

/**
 * A thin pencil line whose lead leaves a light grain.
 */
public class Pencil extends Brush {
	@Override
	protected float getSizeFactor() {
		return 0.6f;
	}

	@Override
	protected int paint(int dst, int x, int y) {
		return blend(dst, color | 0xFF000000, 0.65f + 0.35f * grain(x, y));
	}
}
