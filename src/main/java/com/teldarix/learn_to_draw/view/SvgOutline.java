/*
 * Turns the SVG that ImageLoader reads into outlines ready to draw. parse copies the view box and
 * makes one step per path, each holding a single Shape. flatten walks the path's commands and
 * collects points, and end stores each finished run as a polyline while adding to the shape's
 * length and vertical range. fit then maps the view box onto a layer and keeps the scale it chose.
 */
package com.teldarix.learn_to_draw.view;

import androidx.core.graphics.PathParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.ImageLoader;

/**
 * The outline of a painting read from its SVG by ImageLoader: the view box and the steps of learn
 * mode, one path each, flattened to polylines.
 */
final class SvgOutline {

	/** One path, flattened to polylines in the SVG's user units. */
	static class Shape {
		final List<float[]> lines = new ArrayList<>();
		int fill;
		int stroke;
		float strokeWidth;
		float length;
		/**
		 * Extreme starting values let the first point set both bounds; a shape that gets no
		 * polyline keeps them.
		 */
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
	}

	private static final int CURVE_SEGMENTS = 16;

	final List<List<Shape>> steps = new ArrayList<>();
	float minX, minY, width, height;
	float scale = 1;

	/** Scale and offsets that fit the view box, centred, into 90% of a w x h layer. */
	float[] fit(int w, int h) {
		// Example: a box of 0 0 100 200 on a 1080 x 1920 layer gives s = min(10.8, 9.6) x 0.9 =
		// 8.64 and offsets 108 and 96.
		float s = Math.min(w / width, h / height) * 0.9f;
		scale = s;
		return new float[]{s, (w - width * s) / 2 - minX * s, (h - height * s) / 2 - minY * s};
	}

	static SvgOutline parse(InputStream in) {
		ImageLoader.Svg read = ImageLoader.getInstance().readSvg(in);
		SvgOutline svg = new SvgOutline();
		svg.minX = read.box[0];
		svg.minY = read.box[1];
		svg.width = read.box[2];
		svg.height = read.box[3];
		for (ImageLoader.SvgShape path : read.shapes) {
			Shape shape = new Shape();
			shape.fill = path.fill;
			shape.stroke = path.stroke;
			shape.strokeWidth = path.strokeWidth != null ? path.strokeWidth : 1;
			flatten(shape, path.nodes);
			svg.steps.add(Collections.singletonList(shape));
		}
		return svg;
	}

	/** The path's M, L, Q and Z commands (absolute) as polylines; each curve becomes CURVE_SEGMENTS lines. */
	private static void flatten(Shape shape, PathParser.PathDataNode[] nodes) {
		List<Float> line = new ArrayList<>();
		for (PathParser.PathDataNode node : nodes) {
			float[] p = node.mParams;
			switch (node.mType) {
				case 'Z':
					if (!line.isEmpty()) {
						// Repeats the first point so the stored polyline ends where it began.
						line.add(line.get(0));
						line.add(line.get(1));
					}
					end(shape, line);
					break;
				case 'Q':
					for (int i = 0; i + 3 < p.length; i += 4) {
						float x0 = line.get(line.size() - 2), y0 = line.get(line.size() - 1);
						for (int k = 1; k <= CURVE_SEGMENTS; k++) {
							float t = k / (float) CURVE_SEGMENTS, u = 1 - t;
							// Quadratic Bezier from the last point through the control point,
							// sampled at t = 1/16 to 1; t = 1 lands exactly on the end point, so a
							// following curve starts there.
							line.add(u * u * x0 + 2 * t * u * p[i] + t * t * p[i + 2]);
							line.add(u * u * y0 + 2 * t * u * p[i + 1] + t * t * p[i + 3]);
						}
					}
					break;
				case 'M':
					end(shape, line);
					// Further pairs after a move are lines, as in SVG.
				default:
					for (int i = 0; i + 1 < p.length; i += 2) {
						line.add(p[i]);
						line.add(p[i + 1]);
					}
			}
		}
		end(shape, line);
	}

	/** Adds the points gathered so far to the shape as one polyline, then clears them. */
	private static void end(Shape shape, List<Float> points) {
		// Fewer than two points make no line and are dropped. Example: (0,0) then (3,4) adds 5 to
		// length.
		if (points.size() >= 4) {
			float[] line = new float[points.size()];
			for (int i = 0; i < line.length; i++) {
				line[i] = points.get(i);
			}
			for (int i = 1; i < line.length; i += 2) {
				if (i >= 3) {
					shape.length += (float) Math.hypot(line[i - 1] - line[i - 3], line[i] - line[i - 2]);
				}
				shape.minY = Math.min(shape.minY, line[i]);
				shape.maxY = Math.max(shape.maxY, line[i]);
			}
			shape.lines.add(line);
		}
		points.clear();
	}
}
