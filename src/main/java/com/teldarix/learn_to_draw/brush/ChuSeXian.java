/*
 * Ignores dst and the grain, and forcing the alpha byte makes a translucent pen colour opaque.
 */
package com.teldarix.learn_to_draw.brush;

/**
 * The plain line: an even, opaque stroke in the pen's colour.
 */
public class ChuSeXian extends Brush {
	@Override
	protected int paint(int dst, int x, int y) {
		return color | 0xFF000000;
	}
}
