/*
 * There are three Layer objects, each an int array mirrored into a bitmap. They hold the guide
 * (the steps traced so far), the track and the colour work. onSizeChanged creates them once, at
 * the first non-zero size, and every later call reuses them. Touches act on the active layer: in
 * bucket mode a press runs fill, and otherwise a Brush stroke runs from ACTION_DOWN to ACTION_UP
 * with strokeBefore as its snapshot. Every finished edit pushes its pre-edit array onto undoStack
 * and empties redoStack. After release the view draws only white until a new size arrives.
 */
package com.teldarix.learn_to_draw.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teldarix.learn_to_draw.brush.Brush;
import com.teldarix.learn_to_draw.brush.ChuSeXian;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AnimatorEndListener;

/**
 * The drawing surface. In learn mode (draw mode) the SVG's outline is shown faded, one step after
 * another, and the child draws on the track layer; in colour mode the outline is added to the track
 * layer as line art and the child colours the colour layer below it. Brushes, the bucket and the
 * eraser work on the pixels of the layer in use, so undo and redo keep whole copies of it.
 */
public class PaintingView extends View {

	/**
	 * showNextStep comes after a traced step when more steps remain. hideSkipToEnd and then
	 * onComeToColor come once all steps are shown. onDrawOver comes after each finished stroke or
	 * successful fill.
	 */
	public interface PaintingListener {
		void onComeToColor();

		void onDrawOver();

		void hideSkipToEnd();

		void showNextStep();
	}

	/** Opacity of the outline while it is traced in learn mode. */
	private static final float GUIDE_OPACITY = 0.4f;
	/**
	 * Older snapshots beyond this count are dropped. Each snapshot is a full copy of the layer,
	 * width * height ints, so about 4 MB at 1000x1000.
	 */
	private static final int MAX_UNDO = 10;

	private PaintingListener listener;
	/**
	 * Holds one Brush for each class name, so switching back to a brush reuses the same instance.
	 */
	private final Map<String, Brush> brushes = new HashMap<>();
	private Brush brush;
	private int color = Color.BLACK;
	private boolean bucketMode;
	private boolean colorMode;
	private String painting;

	private SvgOutline svg;
	/**
	 * The number of steps already shown whole on the guide layer. onSizeChanged redraws this many
	 * steps when it builds the layers.
	 */
	private int stepIndex;
	private ValueAnimator trackAnimator;

	private Layer guide;
	private Layer track;
	private Layer colorLayer;

	/**
	 * A copy of the active layer taken at ACTION_DOWN. The brush reads from it, undo stores it,
	 * and ACTION_CANCEL restores it. It is null when no stroke is in progress.
	 */
	private int[] strokeBefore;
	private final ArrayDeque<int[]> undoStack = new ArrayDeque<>();
	private final ArrayDeque<int[]> redoStack = new ArrayDeque<>();

	private final Paint guidePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PaintingView(Context context) {
		this(context, null);
	}

	public PaintingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The guide bitmap holds full-strength outlines. The fade is applied only when the guide
		// is drawn to the screen and in createBitmap.
		guidePaint.setAlpha(Math.round(255 * GUIDE_OPACITY));
		// The default brush is the plain line, created by reflection like any other brush.
		setBrushName(ChuSeXian.class.getName());
	}

	public void setPaintingListener(PaintingListener listener) {
		this.listener = listener;
	}

	/**
	 * Loads the SVG at this asset path; its steps are its paths, one each. Null leaves the view
	 * without an outline.
	 */
	public void setSvgResId(String resId) {
		// Tracing starts again from the first step. If parsing fails, the stack trace is printed
		// and svg stays null.
		svg = null;
		stepIndex = 0;
		if (resId == null) {
			return;
		}
		try (InputStream in = getContext().getAssets().open(resId)) {
			svg = SvgOutline.parse(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Before the first size there are no layers. onSizeChanged later draws from svg itself.
		if (track != null) {
			// The steps already traced on the guide are cleared. The track layer is not cleared,
			// so in colour mode the new line art is stroked over whatever is already there.
			guide.clear();
			if (colorMode) {
				drawLineArt();
			}
			invalidate();
		}
	}

	/**
	 * Continues the saved work of this name: its track and colour layers are loaded from
	 * files/&lt;name&gt;/track and files/&lt;name&gt;/color.
	 */
	public void setPainting(String painting) {
		this.painting = painting;
		// Before layout only the name is kept, and onSizeChanged loads the files once the layers
		// exist.
		if (track != null) {
			loadPainting();
			invalidate();
		}
	}

	/** The brush by class name, as PenEnum stores them; an unknown name keeps the brush. */
	public void setBrushName(String name) {
		if (name == null) {
			return;
		}
		Brush b = brushes.get(name);
		if (b == null) {
			try {
				// The class needs a public no-argument constructor. A class that is not a Brush
				// fails the cast, and that failure is caught and handled like an unknown name.
				b = (Brush) Class.forName(name).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			brushes.put(name, b);
		}
		brush = b;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setEraserMode(boolean eraserMode) {
		if (eraserMode) {
			bucketMode = false;
		}
	}

	/** In bucket mode a tap fills the closed area under it instead of drawing. */
	public void setBucketMode(boolean bucketMode) {
		this.bucketMode = bucketMode;
	}

	public void setColorMode(boolean colorMode) {
		this.colorMode = colorMode;
		// The colour layer is created on the first entry to colour mode after layout, at the size
		// of track.
		if (colorMode && track != null && colorLayer == null) {
			colorLayer = new Layer(track.width, track.height);
		}
		invalidate();
	}

	/** Goes to colour mode: the whole outline becomes line art on the track layer. */
	public void redraw() {
		setColorMode(true);
		// Undo and redo act on whichever layer is active, so snapshots taken from the other layer
		// are dropped here.
		clearHistory();
		if (track != null) {
			drawLineArt();
		}
		invalidate();
	}

	/** Goes back to drawing on the track layer. */
	public void resetToTrack() {
		setColorMode(false);
		clearHistory();
	}

	/** The layer being drawn on now: the colour layer in colour mode, else the track layer. */
	public Bitmap getColorBitmap() {
		Layer layer = activeLayer();
		return layer == null ? null : layer.bitmap;
	}

	/** The other layer; null in learn mode before anything was coloured. */
	public Bitmap getTrackBitmap() {
		// In colour mode this is track, with the line art; in learn mode it is the colour layer.
		Layer layer = colorMode ? track : colorLayer;
		return layer == null ? null : layer.bitmap;
	}

	/**
	 * Animates the next step of the outline being traced. When it ends the listener hears
	 * showNextStep, or after the last step hideSkipToEnd and onComeToColor.
	 */
	public void startTrack() {
		if (trackAnimator != null && trackAnimator.isRunning()) {
			return;
		}
		// With no outline, or with every step done, completion is reported straight away.
		if (svg == null || stepIndex >= svg.steps.size()) {
			onStepsDone();
			return;
		}
		final List<SvgOutline.Shape> step = svg.steps.get(stepIndex);
		float length = 0;
		for (SvgOutline.Shape shape : step) {
			length += shape.length;
		}
		final float total = length;
		// A one-element array, so the anonymous listener can record how far the trace has got.
		final float[] drawn = {0};
		// 4 ms for each unit of scaled length, held between 0.6 s and 2 s. A step of length 300 at
		// scale 1.2 takes 1440 ms, and one of length 100 takes 600 ms.
		long duration = (long) Math.max(600, Math.min(2000, total * svg.scale * 4));
		trackAnimator = ValueAnimator.ofFloat(0f, total);
		trackAnimator.setDuration(duration);
		trackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				// Only the new stretch since the last frame, from drawn to value, is stroked.
				if (guide != null && value > drawn[0]) {
					strokePart(guide, step, drawn[0], value);
					invalidate();
				}
				drawn[0] = value;
			}
		});
		trackAnimator.addListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				trackAnimator = null;
				if (guide != null) {
					// The whole step is drawn at the end, so its fills, which the trace itself
					// never paints, appear now.
					drawStep(guide, step);
					invalidate();
				}
				stepIndex++;
				if (stepIndex < svg.steps.size()) {
					if (listener != null) {
						listener.showNextStep();
					}
				} else {
					onStepsDone();
				}
			}
		});
		trackAnimator.start();
	}

	/** Shows every remaining step at once and ends the tracing. */
	public void skipToEnd() {
		if (trackAnimator != null) {
			// Removing the listeners first matters because cancel also calls onAnimationEnd. With
			// them gone, that call cannot advance stepIndex or fire showNextStep.
			trackAnimator.removeAllListeners();
			trackAnimator.cancel();
			trackAnimator = null;
		}
		if (svg != null) {
			for (; stepIndex < svg.steps.size(); stepIndex++) {
				if (guide != null) {
					drawStep(guide, svg.steps.get(stepIndex));
				}
			}
			invalidate();
		}
		// The completion callbacks fire even when there is no outline.
		onStepsDone();
	}

	private void onStepsDone() {
		if (listener != null) {
			listener.hideSkipToEnd();
			listener.onComeToColor();
		}
	}

	/**
	 * Undoes the last stroke or fill. Returns 1 when there was nothing to undo, 2 when this was the
	 * last one, else 3.
	 */
	public int undo() {
		Layer layer = activeLayer();
		if (layer == null || undoStack.isEmpty()) {
			return 1;
		}
		// The current pixels go to redo before the snapshot replaces them.
		redoStack.push(layer.pixels.clone());
		layer.set(undoStack.pop());
		invalidate();
		return undoStack.isEmpty() ? 2 : 3;
	}

	/**
	 * Redoes the last undone stroke or fill. Returns 1 when there was nothing to redo, 2 when this
	 * was the last one, else 3.
	 */
	public int redo() {
		Layer layer = activeLayer();
		if (layer == null || redoStack.isEmpty()) {
			return 1;
		}
		// Goes through pushUndo, so the MAX_UNDO cap applies here too.
		pushUndo(layer.pixels.clone());
		layer.set(redoStack.pop());
		invalidate();
		return redoStack.isEmpty() ? 2 : 3;
	}

	/** The picture as shown, on white: for colour mode the colours under the line art. */
	public Bitmap createBitmap(boolean colorMode) {
		if (track == null) {
			return null;
		}
		int[] out = new int[track.pixels.length];
		// Starting from opaque white lets over treat the destination as opaque.
		java.util.Arrays.fill(out, Color.WHITE);
		if (colorMode) {
			if (colorLayer != null) {
				over(out, colorLayer.pixels, 1f);
			}
		} else {
			// Learn mode bakes in the guide at the same 0.4 fade that is used on screen.
			over(out, guide.pixels, GUIDE_OPACITY);
		}
		over(out, track.pixels, 1f);
		return Bitmap.createBitmap(out, track.width, track.height, Bitmap.Config.ARGB_8888);
	}

	public void release() {
		if (trackAnimator != null) {
			trackAnimator.removeAllListeners();
			trackAnimator.cancel();
			trackAnimator = null;
		}
		// A recycled bitmap cannot be drawn, so the fields are set to null right away, and onDraw
		// and onTouchEvent then find no layer.
		for (Layer layer : new Layer[]{guide, track, colorLayer}) {
			if (layer != null) {
				layer.bitmap.recycle();
			}
		}
		guide = track = colorLayer = null;
		clearHistory();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Layers are made once, at the first non-zero size. Later size changes keep the old layers
		// and their pixels.
		if (track != null || w <= 0 || h <= 0) {
			return;
		}
		guide = new Layer(w, h);
		track = new Layer(w, h);
		if (colorMode) {
			colorLayer = new Layer(w, h);
		}
		// loadInto overwrites every pixel of track, so the saved work must go in before the line
		// art is drawn over it.
		loadPainting();
		if (svg != null) {
			for (int i = 0; i < stepIndex; i++) {
				drawStep(guide, svg.steps.get(i));
			}
			if (colorMode) {
				drawLineArt();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layers are transparent where nothing is drawn, so this white shows through as the paper.
		canvas.drawColor(Color.WHITE);
		if (track == null) {
			return;
		}
		if (colorMode) {
			if (colorLayer != null) {
				canvas.drawBitmap(colorLayer.bitmap, 0, 0, null);
			}
		} else {
			// In colour mode the line art is already on track, so the guide is drawn only in learn
			// mode.
			canvas.drawBitmap(guide.bitmap, 0, 0, guidePaint);
		}
		canvas.drawBitmap(track.bitmap, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Layer layer = activeLayer();
		if (layer == null) {
			// Before layout, or after release, touches are not consumed.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (bucketMode) {
					// The fill happens on the press. The rest of that gesture reaches MOVE and UP
					// with strokeBefore null and is ignored.
					if (fill(layer, (int) x, (int) y) && listener != null) {
						listener.onDrawOver();
					}
					return true;
				}
				// Taken before the stroke: the brush blends from this copy, and it becomes the
				// undo entry.
				strokeBefore = layer.pixels.clone();
				brush.setColor(color);
				// The base width is 6 dp, and each brush scales it. At density 3, a factor of 2
				// gives 6 * 3 * 2 = 36 px.
				brush.setSize(6 * getResources().getDisplayMetrics().density);
				brush.begin(layer.pixels, strokeBefore, layer.width, layer.height, x, y);
				layer.sync(brush.takeDirty());
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (strokeBefore == null) {
					return true;
				}
				// Batched historical points are joined one by one, so a fast stroke follows the
				// finger instead of cutting corners between reported positions.
				for (int i = 0; i < event.getHistorySize(); i++) {
					brush.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				brush.lineTo(x, y);
				layer.sync(brush.takeDirty());
				invalidate();
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					brush.end();
					// The pre-stroke copy itself becomes the undo entry, with no further clone.
					pushUndo(strokeBefore);
					// A new edit drops anything that was undone.
					redoStack.clear();
					strokeBefore = null;
					if (listener != null) {
						listener.onDrawOver();
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				// The parent took the touch for zooming: the stroke begun is dropped.
				if (strokeBefore != null) {
					brush.end();
					layer.set(strokeBefore);
					strokeBefore = null;
					invalidate();
				}
				return true;
		}
		return true;
	}

	private Layer activeLayer() {
		return colorMode ? colorLayer : track;
	}

	private void pushUndo(int[] pixels) {
		undoStack.push(pixels);
		while (undoStack.size() > MAX_UNDO) {
			undoStack.removeLast();
		}
	}

	private void clearHistory() {
		undoStack.clear();
		redoStack.clear();
		strokeBefore = null;
	}

	/**
	 * Fills the area around x, y that has the colour of that pixel and is not covered by the
	 * outline (the line art in colour mode, the traced steps in learn mode). False when nothing
	 * changed.
	 */
	private boolean fill(Layer layer, int x, int y) {
		int w = layer.width;
		int h = layer.height;
		if (x < 0 || y < 0 || x >= w || y >= h) {
			return false;
		}
		int[] px = layer.pixels;
		// A pixel counts as outline when its alpha here is at least 0x80, about half opaque.
		int[] bound = colorMode ? track.pixels : guide.pixels;
		int seed = px[y * w + x];
		int fillColor = color | 0xFF000000;
		// A fill in the seed's own colour would never stop, because every pixel would still match
		// seed, so it is refused here along with a seed on the outline.
		if (seed == fillColor || (bound[y * w + x] >>> 24) >= 0x80) {
			return false;
		}
		// The undo snapshot is taken only once the fill is sure to run.
		int[] before = px.clone();
		// A scanline flood fill with its own growable stack, so a large area cannot overflow the
		// call stack.
		int[] stack = new int[64];
		int size = 0;
		stack[size++] = y * w + x;
		while (size > 0) {
			int p = stack[--size];
			// An entry can be stale, because a run pushed earlier may already have been filled.
			if (px[p] != seed || (bound[p] >>> 24) >= 0x80) {
				continue;
			}
			// The start index of p's row. left and right widen the run along that row but never
			// past its ends.
			int row = p / w * w;
			int left = p;
			while (left > row && px[left - 1] == seed && (bound[left - 1] >>> 24) < 0x80) {
				left--;
			}
			int right = p;
			while (right < row + w - 1 && px[right + 1] == seed && (bound[right + 1] >>> 24) < 0x80) {
				right++;
			}
			for (int i = left; i <= right; i++) {
				px[i] = fillColor;
			}
			// Checks the rows above and below the run and pushes one seed for each stretch of open
			// pixels. For example, open, open, closed, open pushes two seeds.
			for (int next : new int[]{-w, w}) {
				if (row + next < 0 || row + next >= px.length) {
					continue;
				}
				boolean inRun = false;
				for (int i = left + next; i <= right + next; i++) {
					boolean open = px[i] == seed && (bound[i] >>> 24) < 0x80;
					if (open && !inRun) {
						if (size == stack.length) {
							stack = java.util.Arrays.copyOf(stack, size * 2);
						}
						stack[size++] = i;
					}
					inRun = open;
				}
			}
		}
		pushUndo(before);
		redoStack.clear();
		// The filled area's extent is not tracked, so the whole layer is synced.
		layer.sync(new Rect(0, 0, w, h));
		invalidate();
		return true;
	}

	private void loadPainting() {
		if (painting == null) {
			return;
		}
		File folder = new File(getContext().getFilesDir(), painting);
		// A missing or undecodable file leaves the layer as it is.
		loadInto(track, new File(folder, "track"));
		// Loading a painting always creates a colour layer, even in learn mode, so getTrackBitmap
		// then returns non-null.
		if (colorLayer == null) {
			colorLayer = new Layer(track.width, track.height);
		}
		loadInto(colorLayer, new File(folder, "color"));
	}

	private static void loadInto(Layer layer, File file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return;
		}
		if (bitmap.getWidth() != layer.width || bitmap.getHeight() != layer.height) {
			// A saved image of another size is stretched to the layer, with filtering.
			bitmap = Bitmap.createScaledBitmap(bitmap, layer.width, layer.height, true);
		}
		bitmap.getPixels(layer.pixels, 0, layer.width, 0, 0, layer.width, layer.height);
		layer.sync(new Rect(0, 0, layer.width, layer.height));
	}

	private void drawLineArt() {
		if (svg == null) {
			return;
		}
		for (List<SvgOutline.Shape> step : svg.steps) {
			drawStep(track, step);
		}
	}

	/** Draws the shapes of a step whole: fills first, then strokes. */
	private void drawStep(Layer layer, List<SvgOutline.Shape> step) {
		// fit holds the scale and the x and y offsets in fit[0], fit[1] and fit[2]; a point maps
		// to offset + coordinate * scale.
		float[] fit = svg.fit(layer.width, layer.height);
		for (SvgOutline.Shape shape : step) {
			if (shape.fill != 0) {
				fillShape(layer, shape, fit);
			}
		}
		for (SvgOutline.Shape shape : step) {
			if (shape.stroke != 0) {
				// The range from 0 to MAX_VALUE covers any length, so each stroke is drawn whole.
				strokeShape(layer, shape, fit, 0, Float.MAX_VALUE, shape.stroke);
			}
		}
	}

	/** The part of a step's outline between the lengths from and to, as it is being traced. */
	private void strokePart(Layer layer, List<SvgOutline.Shape> step, float from, float to) {
		float[] fit = svg.fit(layer.width, layer.height);
		// start is where each shape begins in the step's combined length, so from and to become
		// lengths within that shape.
		float start = 0;
		for (SvgOutline.Shape shape : step) {
			// A shape with only a fill is traced in its fill colour.
			int c = shape.stroke != 0 ? shape.stroke : shape.fill;
			strokeShape(layer, shape, fit, from - start, to - start, c);
			start += shape.length;
		}
	}

	private final ChuSeXian outlinePen = new ChuSeXian();

	private void strokeShape(Layer layer, SvgOutline.Shape shape, float[] fit, float from, float to, int c) {
		// A shape wholly outside the window is skipped.
		if (to <= 0 || from >= shape.length) {
			return;
		}
		float s = fit[0];
		outlinePen.setColor(c);
		// The stroke width is scaled to the view, with a minimum of 1.5 px.
		outlinePen.setSize(Math.max(1.5f, shape.strokeWidth * s));
		float done = 0;
		for (float[] line : shape.lines) {
			boolean begun = false;
			// Each subpath is a flat array x0, y0, x1, y1, ..., and each step of the loop takes
			// one segment.
			for (int i = 2; i < line.length; i += 2) {
				float x0 = line[i - 2], y0 = line[i - 1], x1 = line[i], y1 = line[i + 1];
				float seg = (float) Math.hypot(x1 - x0, y1 - y0);
				// The segment is clipped to the window by length. With done = 10, seg = 5 and a
				// window of 12 to 20, a = 12, b = 15, t0 = 0.4 and t1 = 1.
				float a = Math.max(from, done), b = Math.min(to, done + seg);
				if (b >= a && seg > 0) {
					float t0 = (a - done) / seg, t1 = (b - done) / seg;
					float sx = fit[1] + (x0 + (x1 - x0) * t0) * s, sy = fit[2] + (y0 + (y1 - y0) * t0) * s;
					if (!begun) {
						// The same array is passed as both pixels and before, and the pen is
						// opaque and ignores dst, so the result is the same as with a separate
						// copy.
						outlinePen.begin(layer.pixels, layer.pixels, layer.width, layer.height, sx, sy);
						begun = true;
					}
					outlinePen.lineTo(fit[1] + (x0 + (x1 - x0) * t1) * s, fit[2] + (y0 + (y1 - y0) * t1) * s);
				} else {
					// A segment outside the window breaks the pen's path, so the next visible part
					// starts with a fresh begin.
					begun = false;
				}
				done += seg;
			}
		}
		outlinePen.end();
		// One sync covers everything this shape changed.
		layer.sync(outlinePen.takeDirty());
	}

	/** Nonzero-winding scanline fill of all the shape's subpaths, each taken as closed. */
	private static void fillShape(Layer layer, SvgOutline.Shape shape, float[] fit) {
		float s = fit[0];
		int w = layer.width;
		int h = layer.height;
		// Only rows within the shape's y range are visited, mapped to view space and clipped to
		// the layer.
		int top = Math.max(0, (int) Math.floor(fit[2] + shape.minY * s));
		int bottom = Math.min(h - 1, (int) Math.ceil(fit[2] + shape.maxY * s));
		int c = shape.fill | 0xFF000000;
		float[] xs = new float[16];
		int[] dirs = new int[16];
		for (int y = top; y <= bottom; y++) {
			// The row's centre is mapped back into SVG coordinates to test it against the edges.
			float cy = (y + 0.5f - fit[2]) / s;
			int n = 0;
			for (float[] line : shape.lines) {
				int count = line.length / 2;
				for (int i = 0; i < count; i++) {
					float x0 = line[2 * i], y0 = line[2 * i + 1];
					// Wrapping to the first point closes every subpath.
					int j = (i + 1) % count;
					float x1 = line[2 * j], y1 = line[2 * j + 1];
					// The test is half-open: a vertex exactly on the row counts for one edge only,
					// and horizontal edges never count.
					if ((y0 <= cy && y1 > cy) || (y1 <= cy && y0 > cy)) {
						if (n == xs.length) {
							xs = java.util.Arrays.copyOf(xs, n * 2);
							dirs = java.util.Arrays.copyOf(dirs, n * 2);
						}
						xs[n] = fit[1] + (x0 + (cy - y0) / (y1 - y0) * (x1 - x0)) * s;
						// +1 for an edge going down the screen, -1 for one going up.
						dirs[n++] = y1 > y0 ? 1 : -1;
					}
				}
			}
			// Sorts the crossings by x, keeping each one's direction.
			for (int i = 1; i < n; i++) {
				for (int k = i; k > 0 && xs[k - 1] > xs[k]; k--) {
					float tx = xs[k]; xs[k] = xs[k - 1]; xs[k - 1] = tx;
					int td = dirs[k]; dirs[k] = dirs[k - 1]; dirs[k - 1] = td;
				}
			}
			int winding = 0;
			// The gap between crossings i and i+1 is filled while the running sum is non-zero. A
			// square inside another square wound the same way fills solid, and one wound the
			// opposite way leaves a hole.
			for (int i = 0; i < n - 1; i++) {
				winding += dirs[i];
				if (winding != 0) {
					// Pixels whose centres lie in [xs[i], xs[i+1]) are filled. Crossings at 10.2
					// and 14.7 give from 10 and to 14.
					int from = Math.max(0, (int) Math.ceil(xs[i] - 0.5f));
					int to = Math.min(w - 1, (int) Math.ceil(xs[i + 1] - 0.5f) - 1);
					for (int x = from; x <= to; x++) {
						layer.pixels[y * w + x] = c;
					}
				}
			}
		}
		// Syncs the rows that were visited, and syncs nothing when bottom < top.
		layer.sync(new Rect(0, Math.max(0, top), w, Math.max(top, bottom + 1)));
	}

	/** Source-over of src, at the given opacity, onto out (both not premultiplied; out opaque). */
	private static void over(int[] out, int[] src, float opacity) {
		for (int i = 0; i < out.length; i++) {
			int sp = src[i];
			// A straight alpha mix onto an opaque pixel. An opaque black source at opacity 0.4
			// over white gives 255 * 0.6 = 153 in each channel.
			float a = (sp >>> 24) / 255f * opacity;
			if (a <= 0f) {
				continue;
			}
			int d = out[i];
			int r = Math.round(((sp >> 16) & 0xFF) * a + ((d >> 16) & 0xFF) * (1 - a));
			int g = Math.round(((sp >> 8) & 0xFF) * a + ((d >> 8) & 0xFF) * (1 - a));
			int b = Math.round((sp & 0xFF) * a + (d & 0xFF) * (1 - a));
			out[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
	}

	/** A layer's pixels, with the bitmap that shows them kept in step. */
	private static class Layer {
		final int width;
		final int height;
		/**
		 * The pixels are the source of truth: code edits them and then calls sync, and the bitmap
		 * is used only for drawing.
		 */
		final int[] pixels;
		final Bitmap bitmap;

		Layer(int width, int height) {
			this.width = width;
			this.height = height;
			pixels = new int[width * height];
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		void sync(Rect r) {
			if (!r.isEmpty()) {
				// Copies only the rectangle; the offset is the index of its top-left pixel in the
				// row-major array.
				bitmap.setPixels(pixels, r.top * width + r.left, width, r.left, r.top, r.width(), r.height());
			}
		}

		void set(int[] src) {
			// src must hold at least width * height ints; snapshots are full copies of this
			// layer's pixels, so they do.
			System.arraycopy(src, 0, pixels, 0, pixels.length);
			sync(new Rect(0, 0, width, height));
		}

		void clear() {
			java.util.Arrays.fill(pixels, 0);
			sync(new Rect(0, 0, width, height));
		}
	}
}
