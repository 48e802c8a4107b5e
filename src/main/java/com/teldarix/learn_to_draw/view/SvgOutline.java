package com.teldarix.learn_to_draw.view;

import android.graphics.Color;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The outline of a painting read from its SVG: the view box and the steps of learn mode, each a
 * list of shapes flattened to polylines. Reads path, line, polyline, polygon, rect, circle and
 * ellipse with fill, stroke, stroke-width (as attributes or in style) and transform, inherited
 * through groups.
 */
final class SvgOutline {

	/** One drawable element, flattened to polylines in the SVG's user units. */
	static class Shape {
		final List<float[]> lines = new ArrayList<>();
		int fill;
		int stroke;
		float strokeWidth;
		float length;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
	}

	private static class Style {
		int fill = Color.BLACK;
		int stroke;
		float strokeWidth = 1;
		float[] m = {1, 0, 0, 1, 0, 0};

		Style copy() {
			Style s = new Style();
			s.fill = fill;
			s.stroke = stroke;
			s.strokeWidth = strokeWidth;
			s.m = m.clone();
			return s;
		}
	}

	final List<List<Shape>> steps = new ArrayList<>();
	float minX, minY, width = 100, height = 100;
	float scale = 1;

	/** Scale and offsets that fit the view box, centred, into 90% of a w x h layer. */
	float[] fit(int w, int h) {
		float s = Math.min(w / width, h / height) * 0.9f;
		scale = s;
		return new float[]{s, (w - width * s) / 2 - minX * s, (h - height * s) / 2 - minY * s};
	}

	static SvgOutline parse(InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		SvgOutline svg = new SvgOutline();
		List<Shape> shapes = new ArrayList<>();
		List<int[]> places = new ArrayList<>();
		ArrayDeque<Style> styles = new ArrayDeque<>();
		// Per open element, how many children it has had so far; place is the path of indices.
		ArrayDeque<int[]> counters = new ArrayDeque<>();
		ArrayList<Integer> place = new ArrayList<>();
		int skipDepth = 0;
		counters.push(new int[]{0});
		for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
			if (ev == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (skipDepth > 0 || tag.equals("defs") || tag.equals("clipPath") || tag.equals("mask")
						|| tag.equals("symbol") || tag.equals("pattern") || tag.equals("marker")) {
					skipDepth++;
					continue;
				}
				boolean root = styles.isEmpty();
				Style style = applyStyle(parser, root ? new Style() : styles.peek().copy());
				if (root) {
					svg.readViewBox(parser);
				} else {
					place.add(counters.peek()[0]++);
				}
				styles.push(style);
				counters.push(new int[]{0});
				Shape shape = readShape(parser, tag, style);
				if (shape != null && !shape.lines.isEmpty()) {
					shapes.add(shape);
					int[] p = new int[place.size()];
					for (int i = 0; i < p.length; i++) {
						p[i] = place.get(i);
					}
					places.add(p);
				}
			} else if (ev == XmlPullParser.END_TAG) {
				if (skipDepth > 0) {
					skipDepth--;
					continue;
				}
				styles.pop();
				counters.pop();
				if (!place.isEmpty()) {
					place.remove(place.size() - 1);
				}
			}
		}
		svg.group(shapes, places);
		return svg;
	}

	/** Groups the shapes by their place under the outermost element that holds more than one. */
	private void group(List<Shape> shapes, List<int[]> places) {
		if (shapes.isEmpty()) {
			return;
		}
		int level = 0;
		int[] first = places.get(0);
		while (true) {
			boolean same = true;
			for (int[] p : places) {
				if (p.length <= level + 1 || first.length <= level + 1 || p[level] != first[level]) {
					same = false;
					break;
				}
			}
			if (!same) {
				break;
			}
			level++;
		}
		int last = Integer.MIN_VALUE;
		for (int i = 0; i < shapes.size(); i++) {
			int[] p = places.get(i);
			int key = p.length > level ? p[level] : -1;
			if (key != last || steps.isEmpty()) {
				steps.add(new ArrayList<Shape>());
				last = key;
			}
			steps.get(steps.size() - 1).add(shapes.get(i));
		}
	}

	private void readViewBox(XmlPullParser parser) {
		float[] v = numbers(parser.getAttributeValue(null, "viewBox"));
		if (v.length == 4 && v[2] > 0 && v[3] > 0) {
			minX = v[0];
			minY = v[1];
			width = v[2];
			height = v[3];
			return;
		}
		float[] w = numbers(parser.getAttributeValue(null, "width"));
		float[] h = numbers(parser.getAttributeValue(null, "height"));
		if (w.length > 0 && h.length > 0 && w[0] > 0 && h[0] > 0) {
			width = w[0];
			height = h[0];
		}
	}

	private static Style applyStyle(XmlPullParser parser, Style style) {
		String css = parser.getAttributeValue(null, "style");
		String[] names = {"fill", "stroke", "stroke-width"};
		for (String name : names) {
			String value = parser.getAttributeValue(null, name);
			if (css != null) {
				for (String decl : css.split(";")) {
					int colon = decl.indexOf(':');
					if (colon > 0 && decl.substring(0, colon).trim().equals(name)) {
						value = decl.substring(colon + 1).trim();
					}
				}
			}
			if (value == null) {
				continue;
			}
			if (name.equals("stroke-width")) {
				float[] n = numbers(value);
				if (n.length > 0) {
					style.strokeWidth = n[0];
				}
			} else if (name.equals("fill")) {
				style.fill = color(value, style.fill);
			} else {
				style.stroke = color(value, style.stroke);
			}
		}
		String transform = parser.getAttributeValue(null, "transform");
		if (transform != null) {
			style.m = multiply(style.m, transform(transform));
		}
		return style;
	}

	/** 0 for none, the colour otherwise; an unreadable colour keeps the inherited one. */
	private static int color(String value, int inherited) {
		value = value.trim();
		if (value.equals("none") || value.equals("transparent")) {
			return 0;
		}
		if (value.equals("currentColor")) {
			return Color.BLACK;
		}
		try {
			if (value.length() == 4 && value.charAt(0) == '#') {
				char r = value.charAt(1), g = value.charAt(2), b = value.charAt(3);
				value = "#" + r + r + g + g + b + b;
			}
			return Color.parseColor(value) | 0xFF000000;
		} catch (IllegalArgumentException e) {
			return inherited;
		}
	}

	private static float[] transform(String text) {
		float[] m = {1, 0, 0, 1, 0, 0};
		int i = 0;
		while (true) {
			int open = text.indexOf('(', i);
			int close = text.indexOf(')', open + 1);
			if (open < 0 || close < 0) {
				return m;
			}
			String name = text.substring(i, open).replace(",", " ").trim();
			float[] v = numbers(text.substring(open + 1, close));
			float[] t = null;
			if (name.equals("matrix") && v.length == 6) {
				t = v;
			} else if (name.equals("translate") && v.length > 0) {
				t = new float[]{1, 0, 0, 1, v[0], v.length > 1 ? v[1] : 0};
			} else if (name.equals("scale") && v.length > 0) {
				t = new float[]{v[0], 0, 0, v.length > 1 ? v[1] : v[0], 0, 0};
			} else if (name.equals("rotate") && v.length > 0) {
				double a = Math.toRadians(v[0]);
				float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
				float cx = v.length > 2 ? v[1] : 0, cy = v.length > 2 ? v[2] : 0;
				t = new float[]{cos, sin, -sin, cos, cx - cos * cx + sin * cy, cy - sin * cx - cos * cy};
			}
			if (t != null) {
				m = multiply(m, t);
			}
			i = close + 1;
		}
	}

	/** The matrix p * q: q applies to a point first, then p. */
	private static float[] multiply(float[] p, float[] q) {
		return new float[]{
				p[0] * q[0] + p[2] * q[1], p[1] * q[0] + p[3] * q[1],
				p[0] * q[2] + p[2] * q[3], p[1] * q[2] + p[3] * q[3],
				p[0] * q[4] + p[2] * q[5] + p[4], p[1] * q[4] + p[3] * q[5] + p[5]};
	}

	private static float attr(XmlPullParser parser, String name) {
		float[] v = numbers(parser.getAttributeValue(null, name));
		return v.length > 0 ? v[0] : 0;
	}

	private static Shape readShape(XmlPullParser parser, String tag, Style style) {
		Builder b = new Builder(style);
		switch (tag) {
			case "path":
				String d = parser.getAttributeValue(null, "d");
				if (d != null) {
					b.path(d);
				}
				break;
			case "line":
				b.moveTo(attr(parser, "x1"), attr(parser, "y1"));
				b.lineTo(attr(parser, "x2"), attr(parser, "y2"));
				break;
			case "polyline":
			case "polygon":
				float[] pts = numbers(parser.getAttributeValue(null, "points"));
				for (int i = 0; i + 1 < pts.length; i += 2) {
					if (i == 0) {
						b.moveTo(pts[0], pts[1]);
					} else {
						b.lineTo(pts[i], pts[i + 1]);
					}
				}
				if (tag.equals("polygon")) {
					b.close();
				}
				break;
			case "rect":
				float x = attr(parser, "x"), y = attr(parser, "y");
				float w = attr(parser, "width"), h = attr(parser, "height");
				b.moveTo(x, y);
				b.lineTo(x + w, y);
				b.lineTo(x + w, y + h);
				b.lineTo(x, y + h);
				b.close();
				break;
			case "circle":
			case "ellipse":
				float cx = attr(parser, "cx"), cy = attr(parser, "cy");
				float rx = tag.equals("circle") ? attr(parser, "r") : attr(parser, "rx");
				float ry = tag.equals("circle") ? rx : attr(parser, "ry");
				int n = 48;
				for (int i = 0; i <= n; i++) {
					double a = 2 * Math.PI * i / n;
					float px = cx + rx * (float) Math.cos(a), py = cy + ry * (float) Math.sin(a);
					if (i == 0) {
						b.moveTo(px, py);
					} else {
						b.lineTo(px, py);
					}
				}
				break;
			default:
				return null;
		}
		return b.finish();
	}

	/** Reads the numbers of a list such as "1.5.5-2e1,3"; null gives none. */
	static float[] numbers(String text) {
		if (text == null) {
			return new float[0];
		}
		PathReader r = new PathReader(text);
		float[] out = new float[8];
		int n = 0;
		while (r.hasNumber()) {
			if (n == out.length) {
				out = java.util.Arrays.copyOf(out, n * 2);
			}
			out[n++] = r.number();
		}
		return java.util.Arrays.copyOf(out, n);
	}

	/** A cursor over path data. */
	private static class PathReader {
		private final String s;
		private int i;

		PathReader(String s) {
			this.s = s;
		}

		private void skip() {
			while (i < s.length() && (Character.isWhitespace(s.charAt(i)) || s.charAt(i) == ',')) {
				i++;
			}
		}

		boolean hasNumber() {
			skip();
			if (i >= s.length()) {
				return false;
			}
			char c = s.charAt(i);
			return (c >= '0' && c <= '9') || c == '-' || c == '+' || c == '.';
		}

		/** The next command letter, or 0 at the end or before a number. */
		char command() {
			skip();
			if (i < s.length() && Character.isLetter(s.charAt(i)) && s.charAt(i) != 'e' && s.charAt(i) != 'E') {
				return s.charAt(i++);
			}
			if (i < s.length() && !hasNumber()) {
				i++; // an unknown character
				return command();
			}
			return 0;
		}

		float number() {
			skip();
			int start = i;
			if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
				i++;
			}
			boolean dot = false;
			while (i < s.length()) {
				char c = s.charAt(i);
				if (c >= '0' && c <= '9') {
					i++;
				} else if (c == '.' && !dot) {
					dot = true;
					i++;
				} else if ((c == 'e' || c == 'E') && i > start) {
					i++;
					if (i < s.length() && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
						i++;
					}
					dot = true;
				} else {
					break;
				}
			}
			try {
				return Float.parseFloat(s.substring(start, i));
			} catch (NumberFormatException e) {
				i = Math.max(i, start + 1);
				return 0;
			}
		}

		/** An arc flag, which may be written without a separator: "0" or "1". */
		boolean flag() {
			skip();
			return i < s.length() && s.charAt(i++) == '1';
		}
	}

	/** Builds a shape's polylines, transformed, from drawing commands in user units. */
	private static class Builder {
		private final Style style;
		private final Shape shape = new Shape();
		private float[] line = new float[16];
		private int n;
		private float startX, startY, curX, curY;

		Builder(Style style) {
			this.style = style;
			shape.fill = style.fill;
			shape.stroke = style.stroke;
			float[] m = style.m;
			shape.strokeWidth = style.strokeWidth * (float) Math.sqrt(Math.abs(m[0] * m[3] - m[1] * m[2]));
		}

		void moveTo(float x, float y) {
			flush();
			startX = curX = x;
			startY = curY = y;
			add(x, y);
		}

		void lineTo(float x, float y) {
			if (n == 0) {
				add(curX, curY);
			}
			curX = x;
			curY = y;
			add(x, y);
		}

		void close() {
			if (n > 0) {
				lineTo(startX, startY);
			}
			flush();
			curX = startX;
			curY = startY;
		}

		private void add(float x, float y) {
			if (n + 2 > line.length) {
				line = java.util.Arrays.copyOf(line, line.length * 2);
			}
			float[] m = style.m;
			line[n++] = m[0] * x + m[2] * y + m[4];
			line[n++] = m[1] * x + m[3] * y + m[5];
		}

		private void flush() {
			if (n >= 4) {
				float[] l = java.util.Arrays.copyOf(line, n);
				for (int i = 0; i < l.length; i += 2) {
					if (i >= 2) {
						shape.length += (float) Math.hypot(l[i] - l[i - 2], l[i + 1] - l[i - 1]);
					}
					shape.minY = Math.min(shape.minY, l[i + 1]);
					shape.maxY = Math.max(shape.maxY, l[i + 1]);
				}
				shape.lines.add(l);
			}
			n = 0;
		}

		Shape finish() {
			flush();
			return shape;
		}

		void cubicTo(float x1, float y1, float x2, float y2, float x, float y) {
			float x0 = curX, y0 = curY;
			for (int k = 1; k <= 16; k++) {
				float t = k / 16f, u = 1 - t;
				lineTo(u * u * u * x0 + 3 * u * u * t * x1 + 3 * u * t * t * x2 + t * t * t * x,
						u * u * u * y0 + 3 * u * u * t * y1 + 3 * u * t * t * y2 + t * t * t * y);
			}
		}

		void quadTo(float x1, float y1, float x, float y) {
			float x0 = curX, y0 = curY;
			for (int k = 1; k <= 12; k++) {
				float t = k / 12f, u = 1 - t;
				lineTo(u * u * x0 + 2 * u * t * x1 + t * t * x, u * u * y0 + 2 * u * t * y1 + t * t * y);
			}
		}

		/** The elliptical arc of SVG path data, from its end-point form to its centre form. */
		void arcTo(float rx, float ry, float angle, boolean large, boolean sweep, float x, float y) {
			float x0 = curX, y0 = curY;
			rx = Math.abs(rx);
			ry = Math.abs(ry);
			if (rx == 0 || ry == 0 || (x0 == x && y0 == y)) {
				lineTo(x, y);
				return;
			}
			double phi = Math.toRadians(angle), cos = Math.cos(phi), sin = Math.sin(phi);
			double dx = (x0 - x) / 2.0, dy = (y0 - y) / 2.0;
			double x1 = cos * dx + sin * dy, y1 = -sin * dx + cos * dy;
			double lambda = x1 * x1 / (rx * rx) + y1 * y1 / (ry * ry);
			if (lambda > 1) {
				rx *= (float) Math.sqrt(lambda);
				ry *= (float) Math.sqrt(lambda);
			}
			double num = rx * rx * ry * ry - rx * rx * y1 * y1 - ry * ry * x1 * x1;
			double den = rx * rx * y1 * y1 + ry * ry * x1 * x1;
			double k = Math.sqrt(Math.max(0, num / den)) * (large == sweep ? -1 : 1);
			double cx1 = k * rx * y1 / ry, cy1 = -k * ry * x1 / rx;
			double cx = cos * cx1 - sin * cy1 + (x0 + x) / 2.0, cy = sin * cx1 + cos * cy1 + (y0 + y) / 2.0;
			double a1 = Math.atan2((y1 - cy1) / ry, (x1 - cx1) / rx);
			double a2 = Math.atan2((-y1 - cy1) / ry, (-x1 - cx1) / rx);
			double da = a2 - a1;
			if (sweep && da < 0) {
				da += 2 * Math.PI;
			} else if (!sweep && da > 0) {
				da -= 2 * Math.PI;
			}
			int steps = Math.max(4, (int) Math.ceil(Math.abs(da) / (Math.PI / 16)));
			for (int i = 1; i <= steps; i++) {
				double a = a1 + da * i / steps;
				double ex = rx * Math.cos(a), ey = ry * Math.sin(a);
				lineTo(i == steps ? x : (float) (cos * ex - sin * ey + cx),
						i == steps ? y : (float) (sin * ex + cos * ey + cy));
			}
		}

		void path(String d) {
			PathReader r = new PathReader(d);
			char cmd = 0;
			float lastCx = 0, lastCy = 0;
			char prev = 0;
			while (true) {
				char c = r.command();
				if (c != 0) {
					cmd = c;
				} else if (cmd == 0 || !r.hasNumber()) {
					break;
				}
				boolean rel = Character.isLowerCase(cmd);
				float ox = rel ? curX : 0, oy = rel ? curY : 0;
				switch (Character.toUpperCase(cmd)) {
					case 'M':
						moveTo(ox + r.number(), oy + r.number());
						// Further pairs after a moveto are lines.
						cmd = rel ? 'l' : 'L';
						break;
					case 'L':
						lineTo(ox + r.number(), oy + r.number());
						break;
					case 'H':
						lineTo(ox + r.number(), curY);
						break;
					case 'V':
						lineTo(curX, oy + r.number());
						break;
					case 'C': {
						float x1 = ox + r.number(), y1 = oy + r.number();
						float x2 = ox + r.number(), y2 = oy + r.number();
						float x = ox + r.number(), y = oy + r.number();
						cubicTo(x1, y1, x2, y2, x, y);
						lastCx = x2;
						lastCy = y2;
						break;
					}
					case 'S': {
						boolean after = "CcSs".indexOf(prev) >= 0;
						float x1 = after ? 2 * curX - lastCx : curX, y1 = after ? 2 * curY - lastCy : curY;
						float x2 = ox + r.number(), y2 = oy + r.number();
						float x = ox + r.number(), y = oy + r.number();
						cubicTo(x1, y1, x2, y2, x, y);
						lastCx = x2;
						lastCy = y2;
						break;
					}
					case 'Q': {
						float x1 = ox + r.number(), y1 = oy + r.number();
						float x = ox + r.number(), y = oy + r.number();
						quadTo(x1, y1, x, y);
						lastCx = x1;
						lastCy = y1;
						break;
					}
					case 'T': {
						boolean after = "QqTt".indexOf(prev) >= 0;
						float x1 = after ? 2 * curX - lastCx : curX, y1 = after ? 2 * curY - lastCy : curY;
						float x = ox + r.number(), y = oy + r.number();
						quadTo(x1, y1, x, y);
						lastCx = x1;
						lastCy = y1;
						break;
					}
					case 'A': {
						float rx = r.number(), ry = r.number(), angle = r.number();
						boolean large = r.flag(), sweep = r.flag();
						arcTo(rx, ry, angle, large, sweep, ox + r.number(), oy + r.number());
						break;
					}
					case 'Z':
						close();
						break;
					default:
						return;
				}
				prev = cmd;
				if (Character.toUpperCase(cmd) == 'Z') {
					cmd = 0;
					prev = 'Z';
				}
			}
		}
	}
}
