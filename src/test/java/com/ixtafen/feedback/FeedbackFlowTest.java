/*
 * Drives the feedback screens from start to finish under Robolectric, against a
 * LocalFeedbackServer that each test starts fresh. setUp gives the server a reason tree for APP_ID
 * and points the feedback API at it through a system property. It does this before any page is
 * opened. tearDown closes any session that is still open, clears the property and stops the
 * server, so no state leaks into the next test. Tests click through reason, scene and subtype
 * buttons and then check what the server received or which toast appeared. page() always returns
 * the session's current page, and waitFor polls for work that finishes later or is posted to the
 * main looper.
 */
package com.ixtafen.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.startup.InitializationProvider;

import com.ixtafen.ads.UtilsKt;
import com.ixtafen.feedback.internal.FeedbackApi;
import com.ixtafen.feedback.internal.FeedbackFinishPage;
import com.ixtafen.feedback.internal.FeedbackMainPage;
import com.ixtafen.feedback.internal.FeedbackRequest;
import com.ixtafen.feedback.internal.FeedbackStartPage;
import com.ixtafen.feedback.server.LocalFeedbackServer;
import com.ixtafen.feedback.server.LocalFeedbackServer.Submission;
import com.ixtafen.sdkx.SdkXKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.FeedbackSdk;
import app.core.FeedbackSession;
import app.core.FeedbackHelper;
import learn.to.draw.glow.princess.R;

/** Job 17: the feedback flow, from SdkXIntegration.showFeedback, against the local feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {

    /**
     * The tree has two top-level reasons, "bug" and "love". "bug" has the children "drawing"
     * (which holds "crash" and "others") and "others". The tests compare against the "en" labels.
     * "love" has no children, so choosing it sends the feedback straight away.
     */
    static final String REASONS = "[{\"id\":\"bug\",\"locales\":{\"en\":\"Something is wrong\",\"de\":\"Fehler\"},"
            + "\"children\":[{\"id\":\"drawing\",\"locales\":{\"en\":\"Drawing\"},\"children\":["
            + "{\"id\":\"crash\",\"locales\":{\"en\":\"It crashes\"}},{\"id\":\"others\",\"locales\":{\"en\":\"Other\"}}]},"
            + "{\"id\":\"others\",\"locales\":{\"en\":\"Somewhere else\"}}]},"
            + "{\"id\":\"love\",\"locales\":{\"en\":\"I love it\"}}]";

    /** sdkX_ixtafen_app_id in the app's SDK settings. */
    static final String APP_ID = "standin-app";

    private LocalFeedbackServer server;
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, so runs never depend on a fixed one. getAddress then reads
        // back the address that was actually bound.
        server = LocalFeedbackServer.start(0);
        server.putReasons(APP_ID, REASONS);
        // This must happen before the start page loads, since loading talks to the server.
        System.setProperty(FeedbackApi.SERVER_PROPERTY, server.getAddress());
        // setup() brings the activity to resumed, so it can host the pages and receive picker
        // results and permission results.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The session is null once the finish button has closed the flow, as the first test
        // asserts.
        FeedbackSession session = FeedbackSdk.getInstance().getSession();
        if (session != null) session.close();
        System.clearProperty(FeedbackApi.SERVER_PROPERTY);
        server.close();
    }

    /**
     * Polls up to 500 rounds of 20 ms real sleep followed by draining the main looper, which is
     * about 10 s at most. The sleep gives other threads time to work, and the idle runs the
     * callbacks they posted. If the condition never holds, the test fails.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The page is read afresh on every call, so after a click that changes pages the cast gets the
     * new page. This needs an open session.
     */
    static View page() {
        return FeedbackSdk.getInstance().getSession().getCurrentPage().getPage();
    }

    /**
     * The reason buttons are filled only after the loading animation stops. Reading them earlier
     * would find them empty.
     */
    private static FeedbackStartPage startPageLoaded() throws InterruptedException {
        FeedbackStartPage start = (FeedbackStartPage) page();
        waitFor(() -> !start.animView.isLoading());
        return start;
    }

    /**
     * Calls FeedbackHelper directly with a fixed version and APP_ID, which skips the SDK start-up
     * that the first test goes through.
     */
    private FeedbackStartPage openStartPage() throws InterruptedException {
        FeedbackHelper.showFeedback(activity, "1.0.33", APP_ID);
        return startPageLoaded();
    }

    @Test
    public void reasonSceneOthersSubmitsDescriptionContactAndScreenshot() throws Exception {
        // The start-up provider is set up only when no component exists yet. A component left by
        // an earlier test in the same JVM is reused.
        if (SdkXKt.getSdkXComponent() == null) { // the app's start-up provider starts the SDK
            Robolectric.setupContentProvider(InitializationProvider.class, "learn.to.draw.glow.princess.androidx-startup");
        }
        // The SDK's tracker makes the resumed activity the current one, but it watches the
        // Application that the SDK started in, and each test runs in a new one.
        UtilsKt.setCurrentActivity(activity);
        // Through the SDK, the version and app id come from the app's settings. The assertions
        // below expect them to equal "1.0.33" and APP_ID.
        SdkXKt.getSdkXComponent().showFeedback();
        FeedbackStartPage start = startPageLoaded();
        assertEquals("Something is wrong", start.reasonButtons[0].getText().toString());
        assertEquals("I love it", start.reasonButtons[1].getText().toString());
        // There are only two top-level reasons, so the third button is hidden rather than left
        // blank.
        assertEquals(View.GONE, start.reasonButtons[2].getVisibility());

        start.reasonButtons[0].performClick();
        FeedbackMainPage main = (FeedbackMainPage) page();
        // Scene 0 is "drawing". Its click fills the subtype row through a main-looper post, which
        // is why the looper is idled before the row is read.
        main.getController().sceneItems.get(0).button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView others = (TextView) main.getSelectLayout().subtype.getChildAt(1);
        assertEquals("Other", others.getText().toString());
        others.performClick();

        // A screenshot, picked once the permission is granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        FeedbackMainPage.CustomSubmitLayout layout = main.getCustomSubmitLayout();
        // The permission is already granted, so the card opens the picker directly. One picture
        // reveals the second card and gives the first card a close button.
        pickShot(main, 0);
        assertEquals(View.VISIBLE, layout.shotCards[1].container.getVisibility());
        assertEquals(View.VISIBLE, layout.shotCards[0].closeButton.getVisibility());

        layout.userInput.setText("The pen stops");
        layout.contact.setText("me@example.com");
        layout.submit.performClick();
        FeedbackFinishPage finish = (FeedbackFinishPage) page();
        waitFor(() -> !finish.getAnimView().isLoading());

        // The finish page stops loading only after the upload returns, so exactly one submission
        // is there by now. The feedback type is the chosen leaf ("others"), not the parent reason
        // "bug".
        assertEquals(1, server.getSubmissions().size());
        Submission sent = server.getSubmissions().get(0);
        assertEquals(APP_ID, sent.fields.get("app_id"));
        assertEquals("1.0.33", sent.fields.get("app_version"));
        assertEquals("others", sent.fields.get("feedback_type_id"));
        assertEquals("The pen stops", sent.fields.get("feedback_desc"));
        assertEquals("me@example.com", sent.fields.get("contact"));
        assertEquals(1, sent.fileBytes.size());
        TextView message = finish.findViewById(R.id.feedback_finish_message);
        assertEquals(activity.getString(R.string.feedback_sent), message.getText().toString());

        // Finishing ends the session. This is why tearDown has to allow a null session.
        finish.getFinishButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FeedbackSdk.getInstance().getSession());
    }

    /** Picks a screenshot for card i through the image picker and waits until it is attached. */
    private void pickShot(FeedbackMainPage main, int i) throws Exception {
        // Clicking an empty card starts the picker for a result. Robolectric records that intent
        // instead of launching anything.
        main.getCustomSubmitLayout().shotCards[i].container.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // An actual 8×8 PNG is written to the cache directory, so the attachment code has a
        // decodable file behind the URI.
        File png = new File(activity.getCacheDir(), "shot" + i + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers RESULT_OK with the file URI to the activity, as a real pick
        // would.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The attachment arrives later. Counting to i + 1 only works because cards are picked in
        // order from 0.
        waitFor(() -> main.getController().session.request.getAttachments().size() == i + 1);
        shadowOf(Looper.getMainLooper()).idle(); // the card update, posted before the attachment is added
    }

    @Test
    public void closingAShiftedScreenshotCardRemovesThePictureItShows() throws Exception {
        openStartPage().reasonButtons[0].performClick();
        FeedbackMainPage main = (FeedbackMainPage) page();
        main.getController().sceneItems.get(1).button.performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Four pictures fill cards 0 to 3.
        for (int i = 0; i < 4; i++) pickShot(main, i);
        List<FeedbackRequest.Attachment> attachments = main.getController().session.request.getAttachments();
        // kept is a copy of the first two entries, while attachments stays the live list, so the
        // final comparison sees what remains after the closes.
        List<FeedbackRequest.Attachment> kept = new ArrayList<>(attachments.subList(0, 2));

        main.getCustomSubmitLayout().shotCards[2].closeButton.performClick(); // the third picture
        main.getCustomSubmitLayout().shotCards[2].closeButton.performClick(); // now the fourth
        // Closing card 2 shifts the fourth picture into card 2. The second close has to remove
        // that picture, which leaves the first two pictures in their order.
        assertEquals(kept, attachments);
    }

    @Test
    public void emptyDescriptionIsRefused() throws Exception {
        openStartPage().reasonButtons[0].performClick();
        FeedbackMainPage main = (FeedbackMainPage) page();
        main.getController().sceneItems.get(1).button.performClick(); // the "others" scene
        // The description is still empty at this point.
        main.getCustomSubmitLayout().submit.performClick();

        // The refusal is only a toast. The page stays on the main page and nothing reaches the
        // server.
        assertEquals(activity.getString(R.string.feedback_description_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(page() instanceof FeedbackMainPage);
        assertTrue(server.getSubmissions().isEmpty());
    }

    @Test
    public void deniedImagePermissionGivesToast() throws Exception {
        openStartPage().reasonButtons[0].performClick();
        FeedbackMainPage main = (FeedbackMainPage) page();
        main.getController().sceneItems.get(1).button.performClick();
        // No permission has been granted, so the click asks for READ_MEDIA_IMAGES instead of
        // opening the picker.
        main.getCustomSubmitLayout().shotCards[0].container.performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Robolectric never answers the request by itself. The test replays the recorded request
        // code and permissions with a denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(activity.getString(R.string.feedback_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getController().session.request.getAttachments().isEmpty());
    }

    @Test
    public void reasonWithoutScenesIsSentWithItsTypeAlone() throws Exception {
        // Button 1 is "love", which has no children, so the flow skips the main page and goes
        // straight to the finish page.
        openStartPage().reasonButtons[1].performClick();
        FeedbackFinishPage finish = (FeedbackFinishPage) page();
        waitFor(() -> !finish.getAnimView().isLoading());

        Submission sent = server.getSubmissions().get(0);
        assertEquals("love", sent.fields.get("feedback_type_id"));
        // The description field is left out entirely rather than sent empty.
        assertFalse(sent.fields.containsKey("feedback_desc"));
    }
}
