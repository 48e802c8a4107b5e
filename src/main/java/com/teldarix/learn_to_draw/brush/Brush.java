/*
 * A caller drives a stroke with begin, then any number of lineTo calls, then end, and calls
 * takeDirty after each step to copy the changed rectangle into a bitmap. Subclasses supply paint
 * and may override getSizeFactor. dab picks the pixels whose centres lie inside the disc, passes
 * paint each pixel's value from before, and writes the result into pixels. blend and grain are
 * helpers that subclasses use in paint.
 */
package com.teldarix.learn_to_draw.brush;

import android.graphics.Rect;

/**
 * The common base of the brushes. A stroke is painted into a layer's pixels (ARGB, not
 * premultiplied) by stamping round dabs along the finger's path. Every pixel is computed from the
 * layer as it was when the stroke began, so overlapping dabs of a translucent brush do not darken
 * each other and a grain stays where it is.
 */
public abstract class Brush {
	protected int color = 0xFF000000;
	private float radius = 4f;

	private int[] pixels;
	private int[] before;
	private int width;
	private int height;
	private float lastX;
	private float lastY;
	private final Rect dirty = new Rect();

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Sets the stroke width of the plain line; each brush scales it by its own factor.
	 */
	public void setSize(float size) {
		// The radius is half the scaled width and never under 1. Size 12 with factor 2 gives 12 *
		// 2 / 2 = 12.
		radius = Math.max(1f, size * getSizeFactor() / 2f);
	}

	protected float getSizeFactor() {
		return 1f;
	}

	/**
	 * The new colour of the pixel at x, y, whose colour before the stroke was dst.
	 */
	protected abstract int paint(int dst, int x, int y);

	/**
	 * Starts a stroke at x, y on the given pixels; before holds the same pixels as they were before
	 * the stroke and is not changed.
	 */
	public void begin(int[] pixels, int[] before, int width, int height, float x, float y) {
		this.pixels = pixels;
		this.before = before;
		this.width = width;
		this.height = height;
		dirty.setEmpty();
		lastX = x;
		lastY = y;
		dab(x, y);
	}

	/**
	 * Continues the stroke to x, y with dabs a quarter of the width apart.
	 */
	public void lineTo(float x, float y) {
		// end clears pixels, so a lineTo after end, or before any begin, does nothing.
		if (pixels == null) {
			return;
		}
		float dx = x - lastX;
		float dy = y - lastY;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		// For example, a 20 px move with radius 8 gives spacing 4 and ceil(20 / 4) = 5 dabs, at 4,
		// 8, 12, 16 and 20 px along the move. A move of zero length gives no dab.
		float spacing = Math.max(1f, radius / 2f);
		int count = (int) Math.ceil(length / spacing);
		for (int i = 1; i <= count; i++) {
			dab(lastX + dx * i / count, lastY + dy * i / count);
		}
		lastX = x;
		lastY = y;
	}

	/**
	 * The area changed since the last call, empty when nothing changed.
	 */
	public Rect takeDirty() {
		Rect rect = new Rect(dirty);
		dirty.setEmpty();
		return rect;
	}

	public void end() {
		pixels = null;
		before = null;
	}

	private void dab(float cx, float cy) {
		// This is the bounding box of the disc, clipped to the layer. A dab entirely off the layer
		// leaves left > right or top > bottom and draws nothing.
		int left = Math.max(0, (int) Math.floor(cx - radius));
		int top = Math.max(0, (int) Math.floor(cy - radius));
		int right = Math.min(width - 1, (int) Math.ceil(cx + radius));
		int bottom = Math.min(height - 1, (int) Math.ceil(cy + radius));
		if (left > right || top > bottom) {
			return;
		}
		float r2 = radius * radius;
		for (int y = top; y <= bottom; y++) {
			// Pixel centres sit at +0.5, so a pixel is painted when its centre lies within the
			// radius of the dab centre.
			float dy = y + 0.5f - cy;
			for (int x = left; x <= right; x++) {
				float dx = x + 0.5f - cx;
				if (dx * dx + dy * dy <= r2) {
					int i = y * width + x;
					// begin may pass the same array as both pixels and before. In that case before
					// already holds earlier dabs, so overlapping dabs do compound.
					pixels[i] = paint(before[i], x, y);
				}
			}
		}
		// Rect.union takes an exclusive right and bottom, hence the +1.
		dirty.union(left, top, right + 1, bottom + 1);
	}

	/**
	 * Source-over of color with the given opacity (0..1) on dst, both not premultiplied.
	 */
	protected static int blend(int dst, int color, float opacity) {
		// The source alpha is the colour's alpha times opacity. An opaque colour at 0.45 over an
		// opaque dst gives sa = 0.45 and oa = 0.45 + 1 * 0.55 = 1.
		float sa = ((color >>> 24) / 255f) * opacity;
		float da = (dst >>> 24) / 255f;
		float oa = sa + da * (1f - sa);
		// When both pixels are fully transparent, oa is 0, and returning here keeps mix from
		// dividing by zero.
		if (oa <= 0f) {
			return 0;
		}
		int r = mix((color >> 16) & 0xFF, (dst >> 16) & 0xFF, sa, da, oa);
		int g = mix((color >> 8) & 0xFF, (dst >> 8) & 0xFF, sa, da, oa);
		int b = mix(color & 0xFF, dst & 0xFF, sa, da, oa);
		return (Math.round(oa * 255f) << 24) | (r << 16) | (g << 8) | b;
	}

	private static int mix(int s, int d, float sa, float da, float oa) {
		// The source-over sum is divided by oa to give a non-premultiplied channel. With s = 255,
		// d = 0, sa = 0.45, da = 1 and oa = 1, the result is round(114.75) = 115. min caps any
		// overshoot from rounding.
		return Math.min(255, Math.round((s * sa + d * da * (1f - sa)) / oa));
	}

	/**
	 * A fixed grain in 0..1 for the pixel at x, y, the same for every stroke.
	 */
	protected static float grain(int x, int y) {
		// The value depends only on x and y, and int multiplication wraps on overflow. The low 16
		// bits are scaled to the range 0..1, so 0xFFFF gives 1.0.
		int h = x * 374761393 + y * 668265263;
		h = (h ^ (h >>> 13)) * 1274126177;
		h ^= h >>> 16;
		return (h & 0xFFFF) / 65535f;
	}
}
