package com.teldarix.learn_to_draw.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.teldarix.learn_to_draw.brush.ChuSeXian;
import com.teldarix.learn_to_draw.brush.Crayon;
import com.teldarix.learn_to_draw.brush.Eraser;
import com.teldarix.learn_to_draw.brush.Fluorescence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;



/** The drawing rules of PaintingView: undo and redo codes, the bucket, the brushes. */
@RunWith(RobolectricTestRunner.class)
public class PaintingViewTest {
	private static final int SIZE = 300;
	private static final int RED = 0xFFE53935;

	private PaintingView view;
	private final StringBuilder heard = new StringBuilder();

	@Before
	public void setUp() {
		view = new PaintingView(RuntimeEnvironment.getApplication());
		view.setPaintingListener(new PaintingView.PaintingListener() {
			@Override
			public void onComeToColor() {
				heard.append("color ");
			}

			@Override
			public void onDrawOver() {
				heard.append("over ");
			}

			@Override
			public void hideSkipToEnd() {
				heard.append("hide ");
			}

			@Override
			public void showNextStep() {
				heard.append("next ");
			}
		});
	}

	private void layout() {
		view.measure(SIZE | 0x40000000, SIZE | 0x40000000);
		view.layout(0, 0, SIZE, SIZE);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	private void stroke(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	private static int[] pixels(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	@Test
	public void strokeChangesTheTrackLayerAndUndoRedoRestoreIt() {
		layout();
		assertNull(view.getTrackBitmap()); // nothing coloured yet
		Bitmap track = view.getColorBitmap();
		int[] blank = pixels(track);
		view.setColor(RED);
		stroke(50, 50, 150, 50);
		assertEquals("over ", heard.toString());
		assertEquals(RED, track.getPixel(100, 50));
		int[] one = pixels(track);
		stroke(50, 120, 150, 120);
		int[] two = pixels(track);

		assertEquals(3, view.undo());
		assertArrayEquals(one, pixels(track));
		assertEquals(2, view.undo());
		assertArrayEquals(blank, pixels(track));
		assertEquals(1, view.undo());
		assertEquals(3, view.redo());
		assertArrayEquals(one, pixels(track));
		assertEquals(2, view.redo());
		assertArrayEquals(two, pixels(track));
		assertEquals(1, view.redo());

		// A new stroke after an undo leaves nothing to redo.
		view.undo();
		stroke(50, 200, 150, 200);
		assertEquals(1, view.redo());
	}

	@Test
	public void bucketFillsOnlyTheClosedAreaUnderTheTap() {
		view.setSvgResId("svg/castle.svg");
		view.setColorMode(true);
		view.redraw();
		layout();
		Bitmap color = view.getColorBitmap();
		view.setColor(RED);
		view.setBucketMode(true);
		// The castle's left window, (120..150, 200..230) in the SVG, fitted: scale 0.675, offset 15.
		touch(MotionEvent.ACTION_DOWN, 106, 160);
		assertEquals("over ", heard.toString());
		assertEquals(RED, color.getPixel(106, 160));
		assertEquals(0, color.getPixel(82, 217)); // in the castle, outside the window
		assertEquals(0, color.getPixel(5, 5));
		// A tap on the outline itself fills nothing.
		heard.setLength(0);
		touch(MotionEvent.ACTION_DOWN, 75, 223); // the castle's left wall at x = 90
		assertEquals("", heard.toString());

		// Strokes on the colour layer close an area too.
		view.setBucketMode(false);
		view.setBrushName(ChuSeXian.class.getName());
		view.setColor(0xFF1E88E5);
		stroke(5, 5, 40, 5, 40, 40, 5, 40, 5, 5);
		view.setBucketMode(true);
		view.setColor(RED);
		touch(MotionEvent.ACTION_DOWN, 22, 22);
		assertEquals(RED, color.getPixel(22, 22));
		assertEquals(0, color.getPixel(60, 22));
	}

	@Test
	public void eachBrushPaintsItsOwnKindOfStroke() {
		layout();
		Bitmap track = view.getColorBitmap();
		view.setColor(RED);
		view.setBrushName(Fluorescence.class.getName());
		stroke(20, 40, 280, 40);
		int highlight = track.getPixel(150, 40);
		assertTrue((highlight >>> 24) < 0xFF && (highlight >>> 24) > 0);
		assertEquals(RED & 0xFFFFFF, highlight & 0xFFFFFF);

		view.setBrushName(Crayon.class.getName());
		stroke(20, 100, 280, 100);
		int bare = 0;
		for (int x = 30; x < 270; x++) {
			if (track.getPixel(x, 100) == 0) {
				bare++;
			}
		}
		assertTrue(bare > 10 && bare < 200); // the grain leaves gaps

		view.setBrushName(Eraser.class.getName());
		stroke(150, 20, 150, 120);
		assertEquals(0, track.getPixel(150, 40));
		assertEquals(0, track.getPixel(150, 100));
		assertNotEquals(0, track.getPixel(60, 40));
	}
}
