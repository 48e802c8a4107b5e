/*
 * Robolectric tests of WorksActivity, the screen that lists saved drawings. setUp writes two works
 * into the app's files folder. open() starts the activity and pumps the main looper until the
 * list, which loads off the main thread, has arrived. Tests then press the screen's buttons and
 * confirm the dialog through choose. They check the files left on disk, the svg_map written out,
 * toasts, content-resolver inserts and the intents started.
 */
package com.teldarix.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.core.FileUtils;
import learn.to.draw.glow.princess.R;

/** Job 11: the works screen. */
@RunWith(RobolectricTestRunner.class)
public class WorksActivityTest {
    /**
     * older is written first and newer second; the tests expect newer (star_200) as the first work
     * in the list.
     */
    private Application app;
    private File older;
    private File newer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        older = work("star_100");
        newer = work("star_200");
    }

    /**
     * Creates one saved work called name and returns its PNG. The work is an 8x8 PNG under
     * files/images plus a folder files/<name> holding an empty track file, the layers that
     * deletion must remove with it.
     */
    private File work(String name) throws Exception {
        File images = new File(app.getFilesDir(), "images");
        images.mkdirs();
        File png = new File(images, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File layers = new File(app.getFilesDir(), name);
        layers.mkdirs();
        new File(layers, "track").createNewFile();
        return png;
    }

    /**
     * Polls up to 100 times, waiting 10 ms and running the main looper while the adapter holds
     * only its two spacers, so about a second at most. With no works it spends that whole second.
     * The final idle runs whatever the last update posted.
     */
    private WorksActivity open() throws Exception {
        WorksActivity activity = Robolectric.buildActivity(WorksActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Confirms the dialog that the button opened with its positive (or share) choice. */
    private static void choose(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Idling afterwards runs what the click posted to the main looper before the test checks
        // the results.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals text exactly; it
     * returns the first match or null, so callers that click the result rely on it existing.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listsWorksNewestFirstAndTapContinuesInColorMode() throws Exception {
        WorksActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        assertEquals(4, list.getAdapter().getItemCount()); // two works between the two spacers
        // Position 0 is the leading spacer, so 1 is the first work; its view is tagged with the
        // PNG's absolute path.
        View first = list.getLayoutManager().findViewByPosition(1);
        assertEquals(newer.getAbsolutePath(), first.getTag());

        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaintingActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is the work's name without .png, the same name as its layers folder.
        assertEquals("star_200", intent.getStringExtra("painting"));
        assertTrue(intent.getBooleanExtra("colorMode", false));
    }

    /** The width of the picture that the newest work's view shows, once it is loaded. */
    private int shownWidth() throws Exception {
        WorksActivity activity = open();
        ImageView thumb = (ImageView) ((RecyclerView) activity.findViewById(R.id.recycle_view))
                .getLayoutManager().findViewByPosition(1);
        // The activity's placeholder drawable is read by reflection so the loop can wait until the
        // loaded bitmap replaces it, up to 500 rounds of 20 ms, about 10 s.
        Object placeholder = ReflectionHelpers.getField(activity, "mDefaultBitmapDrawable");
        for (int i = 0; i < 500 && thumb.getDrawable() == placeholder; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void aWorkSavedAgainShowsItsNewPicture() throws Exception {
        // Each shownWidth call opens a new activity, so the second call checks what a fresh screen
        // shows after the rewrite: 16 rather than 8.
        assertEquals(8, shownWidth());
        try (FileOutputStream out = new FileOutputStream(newer)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Moves the modification time a second later so it surely differs from the one seen at the
        // first load, even when the rewrite fell in the same second.
        newer.setLastModified(newer.lastModified() + 1000);
        assertEquals(16, shownWidth());
    }

    @Test
    public void deleteConfirmedRemovesTheWorkItsLayersAndItsMapEntry() throws Exception {
        HashMap<String, ArrayList<String>> svgMap = new HashMap<>();
        svgMap.put("star", new ArrayList<>(Arrays.asList(newer.getAbsolutePath(), older.getAbsolutePath())));
        // The test seeds MainActivity's static svgMap with star listing both works, then checks
        // that the copy written to files/svg_map lists only the one left.
        ReflectionHelpers.setStaticField(MainActivity.class, "svgMap", svgMap);
        WorksActivity activity = open();

        // Delete acts on the newest work, star_200, as the asserts below show; the older work and
        // the two spacers remain, three items.
        activity.findViewById(R.id.delete).performClick();
        choose(R.id.dialog_positive);

        assertFalse(newer.exists());
        assertFalse(new File(app.getFilesDir(), "star_200").exists()); // its layers' folder
        assertTrue(older.exists());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycle_view)).getAdapter().getItemCount());
        @SuppressWarnings("unchecked")
        HashMap<String, ArrayList<String>> saved = (HashMap<String, ArrayList<String>>)
                FileUtils.readObject(new File(app.getFilesDir(), "svg_map").getAbsolutePath());
        assertEquals(Arrays.asList(older.getAbsolutePath()), saved.get("star"));
    }

    @Test
    public void saveWithPermissionPutsThePngInTheGallery() throws Exception {
        // With write permission granted, confirming save inserts one image row named after the
        // newest work and shows the success toast.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WorksActivity activity = open();

        activity.findViewById(R.id.save).performClick();
        choose(R.id.dialog_positive);

        assertEquals(activity.getString(R.string.success_save), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals("star_200.png", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void saveDeniedForGoodPointsToTheSettings() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WorksActivity activity = open();

        activity.findViewById(R.id.save).performClick();
        choose(R.id.dialog_positive);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request); // asked once
        // Robolectric records the permission request but never answers it, so the test delivers a
        // denial itself and idles to run the result.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());

        View root = activity.getWindow().getDecorView();
        // After the denial the permission_never_write message and a settings action appear
        // somewhere in the window, found by their text; the action opens this app's details page
        // in the system settings.
        assertNotNull(findText(root, activity.getString(R.string.permission_never_write)));
        findText(root, activity.getString(R.string.settings)).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), intent.getData());
    }

    @Test
    public void shareSendsThePngThroughTheFileProvider() throws Exception {
        WorksActivity activity = open();

        activity.findViewById(R.id.share).performClick();
        // Sharing asks for no permission. The share choice starts a chooser around an ACTION_SEND
        // whose stream is a content URI for the PNG under the file provider's images path.
        choose(R.id.export_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://learn.to.draw.glow.princess.fileprovider/images/star_200.png", stream.toString());
    }

    @Test
    public void withNoWorksTheEmptyStateShows() throws Exception {
        // Only the PNGs are removed and the layers folders stay, so the empty state depends on
        // images/ alone.
        for (File file : new File(app.getFilesDir(), "images").listFiles()) file.delete();
        WorksActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.linear).getVisibility());
    }

    @Test
    public void theListTheAdapterReadsChangesOnlyOnTheMainThread() throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        RecyclerView list;
        // The test thread is Robolectric's main thread and Java monitors are reentrant, so setup's
        // own posts still enqueue while other threads block on the queue's lock.
        synchronized (queue) { // the loading thread can hand nothing to the main thread meanwhile
            ActivityController<WorksActivity> controller = Robolectric.buildActivity(WorksActivity.class).setup();
            list = controller.get().findViewById(R.id.recycle_view);
            // Waits up to a second without idling. The count must stay 2, which shows that the
            // loaded list reaches the adapter only through a message the main thread runs.
            for (int i = 0; i < 50 && list.getAdapter().getItemCount() == 2; i++) Thread.sleep(20);
            assertEquals(2, list.getAdapter().getItemCount());
        }
        // Once the lock is released the loader's post goes through, and idling delivers the two
        // works.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, list.getAdapter().getItemCount());
    }
}
