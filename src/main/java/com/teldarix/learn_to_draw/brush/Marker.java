/*
 * Twice the plain width; 0.85 opacity lets 15% of an opaque pixel below show through.
 */
package com.teldarix.learn_to_draw.brush;

/**
 * A broad felt marker: nearly opaque ink.
 */
public class Marker extends Brush {
	@Override
	protected float getSizeFactor() {
		return 2f;
	}

	@Override
	protected int paint(int dst, int x, int y) {
		return blend(dst, color | 0xFF000000, 0.85f);
	}
}
