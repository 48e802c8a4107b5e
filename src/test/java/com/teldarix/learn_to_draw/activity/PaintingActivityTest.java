/*
 * Runs PaintingActivity through learn mode, colouring, saving and reopening a saved work. It
 * drives the activity with clicks, synthetic touch strokes and simulated main-looper time. setUp
 * uses reflection to put a fresh map in place of MainActivity's static svgMap, so every save lands
 * where the test can read it. Helpers build the launching intent, advance the looper, draw
 * three-event strokes, read bitmaps as pixel arrays for exact comparison and find a pen by brush
 * class name. awaitDialog polls for the dialog that a save ends in. The tests depend on the
 * activity's timings: a default pen after about a second, and learn steps that need up to 3 s.
 */
package com.teldarix.learn_to_draw.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.RecyclerView;

import com.teldarix.learn_to_draw.bean.Group;
import com.teldarix.learn_to_draw.brush.ChuSeXian;
import com.teldarix.learn_to_draw.brush.Crayon;
import com.teldarix.learn_to_draw.brush.Eraser;
import com.teldarix.learn_to_draw.brush.Marker;
import com.teldarix.learn_to_draw.view.ColorSelectorView;
import com.teldarix.learn_to_draw.view.PaintingView;
import com.teldarix.learn_to_draw.view.PenView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import app.core.AdFlags;
import app.core.ChoiceDialog;
import app.core.ExitDialog;
import app.core.FileUtils;
import app.core.GroupRepository;
import app.core.JsonResourceParser;
import app.core.PrefsHelper;
import app.core.SaveChoiceDialog;
import learn.to.draw.glow.princess.R;

/** Jobs 7 to 10: learn mode, colouring, saving and continuing a saved work. */
@RunWith(RobolectricTestRunner.class)
public class PaintingActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private HashMap<String, ArrayList<String>> svgMap;

	@Before
	public void setUp() throws Exception {
		// The works map MainActivity loads from files/svg_map after its first layout.
		svgMap = new HashMap<>();
		// svgMap is a private static field. That is why reflection is used, and why set takes null
		// as its target.
		Field field = MainActivity.class.getDeclaredField("svgMap");
		field.setAccessible(true);
		field.set(null, svgMap);
		AdFlags.showEvaluate = false;
	}

	/**
	 * resId is the SVG's asset path and resName is its key in svgMap. The save test expects pos 1
	 * back on "New work".
	 */
	private Intent learn(String svg) {
		return new Intent(app, PaintingActivity.class).putExtra("resId", "svg/" + svg + ".svg")
				.putExtra("resName", svg).putExtra("colorMode", false).putExtra("pos", 1);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static PaintingActivity open(Intent intent) {
		PaintingActivity activity = Robolectric.buildActivity(PaintingActivity.class, intent).setup().get();
		idle(1500); // the default pen is picked after a second
		return activity;
	}

	/**
	 * Down time equals event time and metaState is 0. The event is recycled after dispatch because
	 * obtain takes it from a pool.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * One move at the midpoint is enough to draw a line. For example, 40,40 to 200,60 passes
	 * through 120,50.
	 */
	private static void stroke(View view, float x0, float y0, float x1, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		touch(view, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(view, MotionEvent.ACTION_UP, x1, y1);
	}

	/**
	 * The pixels are row-major ARGB ints with a stride equal to the width. Two arrays compare
	 * equal only when the size and every pixel match.
	 */
	private static int[] pixels(Bitmap b) {
		int[] p = new int[b.getWidth() * b.getHeight()];
		b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return p;
	}

	private static int[] pixels(File file) {
		return pixels(BitmapFactory.decodeFile(file.getAbsolutePath()));
	}

	/**
	 * Robolectric records the resource a drawable was created from, so the undo and redo icons can
	 * be told apart by id.
	 */
	private static int resIdOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Pens are matched on getPenName, which the tests pass as a brush class name. The bucket's
	 * name is null, and Objects.equals lets pen(activity, null) find it. When nothing matches, an
	 * AssertionError carries the asked-for name.
	 */
	private static PenView pen(Activity activity, String brush) {
		ViewGroup pens = activity.findViewById(R.id.pen_linear);
		for (int i = 0; i < pens.getChildCount(); i++) {
			PenView pen = (PenView) pens.getChildAt(i);
			if (Objects.equals(brush, pen.getPenName())) {
				return pen;
			}
		}
		throw new AssertionError(brush);
	}

	/** Waits for the save thread and the dialog it ends in. */
	private static Dialog awaitDialog(Class<?> type) throws InterruptedException {
		for (int i = 0; i < 500; i++) { // up to 10 s for the save thread on a busy machine
			idle(50);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// isShowing skips an older dialog of the same type that was already dismissed, as
			// happens after saveNewWork.
			if (type.isInstance(dialog) && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Draws a stroke in learn mode and saves it with the camera button; returns the work's name. */
	private String saveNewWork(String svg) throws InterruptedException {
		PaintingActivity activity = open(learn(svg));
		// nextstep begins the first learn step. The 3 s idle lets its animation finish before the
		// stroke is drawn.
		activity.findViewById(R.id.nextstep).performClick();
		idle(3000);
		stroke(activity.findViewById(R.id.painting_view), 40, 40, 200, 60);
		activity.findViewById(R.id.camera).performClick();
		// The dialog is dismissed so that a later save's dialog is the one that gets found.
		awaitDialog(SaveChoiceDialog.class).dismiss();
		// A new work goes to the front of its list. Its name is the image file name without
		// ".png", and the same name is used as its folder name.
		return new File(svgMap.get(svg).get(0)).getName().replace(".png", "");
	}

	@Test
	public void learnModeFromThePaintingListTracesEveryStepThenGoesColoring() {
		// The painting list reads its paintings from GroupRepository.groups.
		GroupRepository.groups = JsonResourceParser.parseList(app, R.raw.resourse, Group.class);
		Activity list = Robolectric.buildActivity(PaintingListActivity.class,
				new Intent(app, PaintingListActivity.class).putExtra("colorMode", false).putExtra("pos", 0)).setup().get();
		idle(100);
		RecyclerView cells = list.findViewById(R.id.recyclerView);
		cells.getChildAt(0).performClick(); // the group's first painting, free
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(PaintingActivity.class.getName(), started.getComponent().getClassName());
		PaintingActivity activity = open(started);

		TextView next = activity.findViewById(R.id.nextstep);
		assertEquals(app.getString(R.string.start_draw), next.getText().toString());
		// Each click shows the next outline path. The loop stops when the button reads go_coloring
		// or is hidden, or after 20 clicks as a guard.
		int steps = 0;
		while (View.VISIBLE == next.getVisibility() && steps < 20
				&& !app.getString(R.string.go_coloring).equals(next.getText().toString())) {
			next.performClick();
			// skip_to_end stays visible while steps remain, and it is hidden once all of them are
			// shown.
			assertEquals(View.VISIBLE, activity.findViewById(R.id.skip_to_end).getVisibility());
			idle(3000);
			steps++;
		}
		assertEquals(5, steps); // the crown's five paths
		assertEquals(app.getString(R.string.go_coloring), next.getText().toString());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.skip_to_end).getVisibility());

		// A stroke changes the track layer and enables undo; undo takes it back.
		PaintingView painting = activity.findViewById(R.id.painting_view);
		// In learn mode the colour bitmap is the track layer. The same object comes back from
		// getTrackBitmap in colouring, as assertSame checks below.
		Bitmap track = painting.getColorBitmap();
		int[] before = pixels(track);
		ImageView camera = activity.findViewById(R.id.camera);
		// The camera is disabled until there is a stroke, and disabled again once undo removes the
		// stroke.
		assertFalse(camera.isEnabled());
		stroke(painting, 20, 20, 200, 20);
		assertFalse(Arrays.equals(before, pixels(track)));
		assertEquals(R.drawable.ic_undo_selector, resIdOf(activity.findViewById(R.id.undo)));
		assertTrue(camera.isEnabled());
		activity.findViewById(R.id.undo).performClick();
		// Undo restores the exact pixels. It disables undo because nothing is left, and it enables
		// redo.
		assertArrayEquals(before, pixels(track));
		assertEquals(R.drawable.ic_undo_disable, resIdOf(activity.findViewById(R.id.undo)));
		assertEquals(R.drawable.ic_redo_selector, resIdOf(activity.findViewById(R.id.redo)));
		assertFalse(camera.isEnabled());
		activity.findViewById(R.id.redo).performClick();
		assertFalse(Arrays.equals(before, pixels(track)));
		assertEquals(R.drawable.ic_redo_disable, resIdOf(activity.findViewById(R.id.redo)));

		// After three bounces the button flies into the tocolor icon, which leads to colouring.
		idle(8000);
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tocolor).getVisibility());
		activity.findViewById(R.id.tocolor).performClick();
		idle(1500);
		assertNotNull(((ViewSwitcher) activity.findViewById(R.id.tools)).getCurrentView().findViewById(R.id.pen_linear));
		assertEquals(View.GONE, next.getVisibility());
		// Colouring starts on a fresh colour layer, with every pixel 0.
		assertSame(track, painting.getTrackBitmap());
		for (int p : pixels(painting.getColorBitmap())) {
			assertEquals(0, p);
		}
	}

	@Test
	public void skipToEndShowsTheWholeOutlineAndGoesColoring() {
		PaintingActivity activity = open(learn("castle"));
		PaintingView painting = activity.findViewById(R.id.painting_view);
		activity.findViewById(R.id.nextstep).performClick();
		// createBitmap(false) renders the picture as shown. After one step it holds part of the
		// outline, and after skip_to_end it holds all of it, so the two differ.
		int[] oneStep = pixels(painting.createBitmap(false));
		activity.findViewById(R.id.skip_to_end).performClick();
		assertFalse(Arrays.equals(oneStep, pixels(painting.createBitmap(false))));
		TextView next = activity.findViewById(R.id.nextstep);
		assertEquals(app.getString(R.string.go_coloring), next.getText().toString());
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.skip_to_end).getVisibility());
	}

	@Test
	public void backToDrawReturnsToTheTrackLayerAndTocolorComesBack() {
		PaintingActivity activity = open(learn("star"));
		activity.findViewById(R.id.nextstep).performClick();
		activity.findViewById(R.id.skip_to_end).performClick();
		activity.findViewById(R.id.nextstep).performClick(); // go coloring
		idle(100);
		PaintingView painting = activity.findViewById(R.id.painting_view);
		ViewSwitcher tools = activity.findViewById(R.id.tools);
		Bitmap track = painting.getTrackBitmap();

		// back_to_draw swaps the tools back to the drawing pens and makes the track layer the
		// drawing layer again. The activity stays open.
		activity.findViewById(R.id.back_to_draw).performClick();
		assertNotNull(tools.getCurrentView().findViewById(R.id.draw_pen_1));
		assertSame(track, painting.getColorBitmap());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tocolor).getVisibility());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.tocolor).performClick();
		idle(100);
		assertNotNull(tools.getCurrentView().findViewById(R.id.pen_linear));
		assertSame(track, painting.getTrackBitmap());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tocolor).getVisibility());
	}

	@Test
	public void pensAndTheColourSelectorSetTheNextStroke() {
		// colorMode true opens the activity straight in colouring, with the pen toolbar.
		PaintingActivity activity = open(learn("castle").putExtra("colorMode", true));
		PaintingView painting = activity.findViewById(R.id.painting_view);
		Bitmap color = painting.getColorBitmap();

		pen(activity, Marker.class.getName()).performClick();
		stroke(painting, 10, 20, 200, 20);
		// Masking with 0xFFFFFF compares RGB only, so any alpha the brush applies does not matter.
		assertEquals(0xFF1E88E5 & 0xFFFFFF, color.getPixel(100, 20) & 0xFFFFFF);

		pen(activity, Crayon.class.getName()).performClick();
		stroke(painting, 10, 60, 200, 60);
		// The crayon leaves gaps. Every pixel on its row is either transparent or the crayon
		// colour, and at least one pixel is transparent.
		int grained = 0;
		for (int x = 20; x < 190; x++) {
			int p = color.getPixel(x, 60);
			assertTrue(p == 0 || (p & 0xFFFFFF) == (0xFF43A047 & 0xFFFFFF));
			grained += p == 0 ? 1 : 0;
		}
		assertTrue(grained > 0);

		// The eraser keeps the colour: after it, the selector still shows the crayon's.
		pen(activity, Eraser.class.getName()).performClick();
		// The vertical eraser stroke at x = 100 crosses both earlier lines, so their pixels there
		// return to 0.
		stroke(painting, 100, 0, 100, 80);
		assertEquals(0, color.getPixel(100, 20));
		assertEquals(0, color.getPixel(100, 60));

		// A swatch colours every pen and the next stroke.
		ColorSelectorView selector = activity.findViewById(R.id.color_selector);
		int[] palette = app.getResources().getIntArray(R.array.palette_colors);
		// Swatches split the width into equal slices, so 6.5/length of the width is the centre of
		// swatch 6. With 12 colours on 360 px, x is 195.
		float x = selector.getWidth() * 6.5f / palette.length;
		touch(selector, MotionEvent.ACTION_DOWN, x, 5);
		touch(selector, MotionEvent.ACTION_UP, x, 5);
		// The swatch recolours every pen. The marker then draws in palette[6].
		assertEquals(palette[6], pen(activity, Marker.class.getName()).getColor());
		pen(activity, Marker.class.getName()).performClick();
		stroke(painting, 10, 100, 200, 100);
		assertEquals(palette[6] & 0xFFFFFF, color.getPixel(100, 100) & 0xFFFFFF);
	}

	@Test
	public void theBucketFillsOnlyTheClosedAreaUnderTheTap() {
		PaintingActivity activity = open(learn("cat").putExtra("colorMode", true));
		PaintingView painting = activity.findViewById(R.id.painting_view);
		Bitmap color = painting.getColorBitmap();
		pen(activity, null).performClick(); // the bucket has no brush
		// The outline fills 90% of the view, centred: (200, 300) of the SVG is in the cat's body.
		float s = Math.min(painting.getWidth(), painting.getHeight()) * 0.9f / 400;
		float left = (painting.getWidth() - 400 * s) / 2;
		float top = (painting.getHeight() - 400 * s) / 2;
		// The bucket fills on ACTION_DOWN alone. No UP is sent.
		touch(painting, MotionEvent.ACTION_DOWN, left + 200 * s, top + 300 * s);
		// Only the region under the tap is filled. The separate closed areas, the head at y 180
		// and the background at x 20, stay transparent.
		assertNotEquals(0, color.getPixel((int) (left + 200 * s), (int) (top + 300 * s)));
		assertEquals(0, color.getPixel((int) (left + 200 * s), (int) (top + 180 * s))); // the head
		assertEquals(0, color.getPixel((int) (left + 20 * s), (int) (top + 300 * s))); // the background

		// A tap on the outline itself fills nothing.
		int[] before = pixels(color);
		touch(painting, MotionEvent.ACTION_DOWN, left + 200 * s, top + 340 * s);
		assertArrayEquals(before, pixels(color));
	}

	@Test
	public void saveWritesThePictureLayersAndMapThenOffersChoices() throws Exception {
		PrefsHelper.putInt(app, "counter", 2); // this save is the third: the rating dialog comes first
		PaintingActivity activity = open(learn("cat"));
		activity.findViewById(R.id.nextstep).performClick();
		idle(3000);
		PaintingView painting = activity.findViewById(R.id.painting_view);
		stroke(painting, 40, 40, 200, 60);
		activity.findViewById(R.id.camera).performClick();

		// The rating dialog is a ChoiceDialog but not a SaveChoiceDialog. The save choice appears
		// only after it is dismissed.
		Dialog rating = awaitDialog(ChoiceDialog.class);
		assertFalse(rating instanceof SaveChoiceDialog);
		rating.dismiss();
		Dialog choice = awaitDialog(SaveChoiceDialog.class);

		// A save writes images/<name>.png and a folder <name> holding the track and color layer
		// files. It also rewrites svg_map with the whole map.
		File images = new File(app.getFilesDir(), "images");
		String[] pngs = images.list();
		assertEquals(1, pngs.length);
		String name = pngs[0].replace(".png", "");
		assertEquals(Arrays.asList(new File(images, pngs[0]).getAbsolutePath()), svgMap.get("cat"));
		assertEquals(svgMap, FileUtils.readObject(new File(app.getFilesDir(), "svg_map").getAbsolutePath()));
		// In learn mode the drawn layer is the track layer, so it equals the saved track file.
		assertArrayEquals(pixels(painting.getColorBitmap()), pixels(new File(app.getFilesDir(), name + "/track")));
		for (int p : pixels(new File(app.getFilesDir(), name + "/color"))) {
			assertEquals(0, p); // nothing coloured yet
		}
		// The PNG is the flattened picture that createBitmap(false) renders.
		assertArrayEquals(pixels(painting.createBitmap(false)), pixels(new File(images, pngs[0])));

		choice.findViewById(R.id.dialog_positive).performClick(); // New work
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaintingListActivity.class.getName(), next.getComponent().getClassName());
		// pos carries the group position from the launching intent back to the list.
		assertEquals(1, next.getIntExtra("pos", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theRatingDialogIsDueOnTheThirdSaveAndItsDoublings() throws Exception {
		PaintingActivity activity = open(learn("star"));
		// isEvaluate is private and takes no arguments. The loop treats each call as one further
		// save, so the expected list is 3 and then each doubling up to 100.
		Method isEvaluate = PaintingActivity.class.getDeclaredMethod("isEvaluate");
		isEvaluate.setAccessible(true);
		ArrayList<Integer> due = new ArrayList<>();
		for (int save = 1; save <= 100; save++) {
			if ((Boolean) isEvaluate.invoke(activity)) {
				due.add(save);
			}
		}
		assertEquals(Arrays.asList(3, 6, 12, 24, 48, 96), due);
	}

	@Test
	public void continuingAWorkLoadsItsLayersAndSavesItBackFirst() throws Exception {
		PrefsHelper.putInt(app, "counter", 6); // saves 7 to 9: no rating dialog
		String first = saveNewWork("cat");
		String second = saveNewWork("cat");
		assertEquals(2, svgMap.get("cat").size());
		// The second save is newer, so it is first in the list.
		assertTrue(svgMap.get("cat").get(0).endsWith(second + ".png"));

		// The painting extra names a saved work's folder. Both layers are loaded from the track
		// and color files inside it.
		PaintingActivity activity = open(new Intent(app, PaintingActivity.class)
				.putExtra("painting", first).putExtra("colorMode", true).putExtra("pos", 1));
		PaintingView painting = activity.findViewById(R.id.painting_view);
		File folder = new File(app.getFilesDir(), first);
		assertArrayEquals(pixels(new File(folder, "track")), pixels(painting.getTrackBitmap()));
		assertArrayEquals(pixels(new File(folder, "color")), pixels(painting.getColorBitmap()));

		pen(activity, ChuSeXian.class.getName()).performClick(); // opaque, so the PNG keeps it exactly
		stroke(painting, 30, 100, 200, 100);
		activity.findViewById(R.id.camera).performClick();
		awaitDialog(SaveChoiceDialog.class);
		// Saving a continued work moves it back to the front and rewrites its files in place. It
		// adds no new map entry and no new image.
		assertTrue(svgMap.get("cat").get(0).endsWith(first + ".png"));
		assertEquals(2, svgMap.get("cat").size());
		assertEquals(2, new File(app.getFilesDir(), "images").list().length);
		assertArrayEquals(pixels(painting.getColorBitmap()), pixels(new File(folder, "color")));
	}

	@Test
	public void backBeforeTheFirstStepLeavesWithOk() {
		PaintingActivity activity = open(learn("moon"));
		// With no step started there is nothing to lose, so back finishes at once with RESULT_OK.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	private PaintingActivity strokeThenBack() {
		PaintingActivity activity = open(learn("moon"));
		activity.findViewById(R.id.nextstep).performClick();
		idle(3000);
		stroke(activity.findViewById(R.id.painting_view), 40, 40, 200, 60);
		// A stroke has been drawn and not saved, so back shows the exit dialog instead of
		// finishing.
		activity.onBackPressed();
		return activity;
	}

	@Test
	public void backWithUnsavedStrokesAsksAndDontSaveLeavesNoFiles() {
		PaintingActivity activity = strokeThenBack();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof ExitDialog && exit.isShowing());
		assertFalse(activity.isFinishing());
		exit.findViewById(R.id.dialog_negative).performClick(); // Don't save
		assertTrue(activity.isFinishing());
		// "Don't save" finishes without writing the images folder.
		assertFalse(new File(app.getFilesDir(), "images").exists());
	}

	@Test
	public void saveInTheExitPromptSavesThenLeavesWithOk() throws Exception {
		PaintingActivity activity = strokeThenBack();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick(); // Save
		// Saving runs while the looper is idled. Polling stops once the activity finishes, or
		// after 500 rounds.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			idle(50);
			Thread.sleep(20);
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, svgMap.get("moon").size());
		assertTrue(new File(svgMap.get("moon").get(0)).exists());
	}

	@Test
	public void closingBeforeTheFirstStepEndsTheBounceLoop() {
		ActivityController<PaintingActivity> controller = Robolectric.buildActivity(PaintingActivity.class, learn("moon")).setup();
		idle(1500);
		// mHandler carries the next button's bounce as JUMP_ANIMATOR messages. It is captured
		// before destroy so the test can check that no such message remains.
		Handler handler = ReflectionHelpers.getField(controller.get(), "mHandler");
		controller.get().onBackPressed();
		// After back and a full teardown, 3 s of idle plus five checks 500 ms apart show that no
		// bounce message is queued again.
		controller.pause().stop().destroy();
		idle(3000);
		for (int i = 0; i < 5; i++) {
			assertFalse(handler.hasMessages(PaintingActivity.JUMP_ANIMATOR));
			idle(500);
		}
	}
}
