/*
 * Each pixel blends once at 0.45 from its pre-stroke value, so going over the same stroke again
 * never deepens it.
 */
package com.teldarix.learn_to_draw.brush;

/**
 * The highlighter: a wide translucent stroke through which the drawing below shows.
 */
public class Fluorescence extends Brush {
	@Override
	protected float getSizeFactor() {
		return 3f;
	}

	@Override
	protected int paint(int dst, int x, int y) {
		return blend(dst, color | 0xFF000000, 0.45f);
	}
}
