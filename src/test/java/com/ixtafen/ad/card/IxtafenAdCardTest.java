/*
 * Exercises IxtafenAdCard from loading its config, either the bundled asset or a download from a
 * URL in the manifest metadata, through the show rules to the NativeCardDialog and the events it
 * reports to YFDataAgent. IxtafenAdCard keeps its state in static fields, so reset() restores each
 * one before every test and clears the recorded events; showCount goes back to its value when the
 * class first loaded. Work that ends off the test thread, such as config downloads, image loads
 * and dialog posts, is awaited by polling with short sleeps for up to about ten seconds. The
 * adapter tests check that destroying one CardPagerAdapter releases its own players and leaves
 * other adapters' thumbnails alone.
 */
package com.ixtafen.ad.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.ixtafen.ad.card.adapter.CardPagerAdapter;
import com.ixtafen.ad.core.FileUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileDescriptor;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.AdConfig;
import app.core.NativeCardDialog;
import app.core.SdkXIntegration;

/** Job 18: the promo card, from the bundled config to the card dialog and its events. */
@RunWith(RobolectricTestRunner.class)
public class IxtafenAdCardTest {
    /**
     * Read once, when the test class loads and before any test changes it, so reset can restore
     * the starting count.
     */
    private static final int FRESH_SHOW_COUNT = IxtafenAdCard.showCount;
    private Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        IxtafenAdCard.cardConfig = null;
        IxtafenAdCard.isConfigSuccess = false;
        // Cleared together with the config fields, so each test starts as if init had never run.
        IxtafenAdCard.initStarted.set(false);
        IxtafenAdCard.lastShowTime = 0;
        IxtafenAdCard.showCount = FRESH_SHOW_COUNT;
        YFDataAgent.events.clear();
        // Runs after the event list is cleared, so each test reads only events it caused.
        IxtafenAdCard.initYFDataAgent();
    }

    /**
     * Properties of every recorded event with the given name, in recording order; the shared list
     * is locked while it is copied, because events can be added from other threads.
     */
    private static List<Map<String, Object>> events(String name) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (YFDataAgent.events) {
            for (YFDataAgent.Event event : YFDataAgent.events) {
                if (event.name.equals(name)) found.add(event.properties);
            }
        }
        return found;
    }

    /**
     * Polls up to 200 times, 50 ms apart, running main-looper tasks each round, until the latest
     * dialog is a NativeCardDialog; it fails after about ten seconds.
     */
    private static NativeCardDialog awaitDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getLatestDialog() instanceof NativeCardDialog) {
                return (NativeCardDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the card dialog did not show");
    }

    @Test
    public void withoutRemoteAddressBundledConfigIsParsedAndHasAd() {
        // The first call answers false but leaves the bundled config parsed, so the second call
        // answers true.
        assertFalse(IxtafenAdCard.hasAd(app));
        assertTrue(IxtafenAdCard.hasAd(app));
        assertEquals("More games for you", IxtafenAdCard.cardConfig.title);
        assertEquals(2, IxtafenAdCard.cardConfig.cards.size());
        assertEquals("card_puzzle", IxtafenAdCard.cardConfig.cards.get(0).adId);
    }

    @Test
    public void showAdCardShowsCardsAndReportsCallShowClickAndCancel() throws Exception {
        // The SDK start (run by the manifest's start-up provider, once per JVM) loads the card config.
        SdkXIntegration.INSTANCE.init(app);
        Robolectric.buildActivity(AppCompatActivity.class).setup(); // the screen the card shows over
        assertTrue(SdkXIntegration.INSTANCE.hasAdCard());
        Map<String, Object> params = new HashMap<>();
        params.put("scene", "home");
        SdkXIntegration.INSTANCE.showAdCard(params);
        NativeCardDialog dialog = awaitDialog();
        assertTrue(dialog.isShowing());

        // has_ad is the flag ad_call carries when a card can be shown; scene is copied from the
        // params given to showAdCard.
        assertEquals("has_ad", events("ad_call").get(0).get("flags"));
        assertEquals("home", events("ad_call").get(0).get("scene"));
        List<Map<String, Object>> shows = events("ad_show");
        // The first ad_show is for the card as a whole (ad_id card), the second for the first
        // page; its material id is local because the picture is bundled.
        assertEquals(2, shows.size());
        assertEquals("card", shows.get(0).get("ad_id"));
        assertEquals("card_puzzle", shows.get(1).get("ad_id"));
        assertEquals("local", shows.get(1).get("ad_material_id"));

        RecyclerView pager = dialog.findViewById(R.id.nacPager);
        // Page 0 holds the first card after sorting, card_puzzle in the bundled config.
        View page = pager.getLayoutManager().findViewByPosition(0);
        assertEquals("Jigsaw Puzzles", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Get it", ((TextView) page.findViewById(R.id.tvGo)).getText().toString());
        // The bundled picture reaches the page through Glide; a failed load shows the no-image icon centred.
        ImageView picture = page.findViewById(R.id.ivImage);
        // The picture loads asynchronously, so the loop sleeps and idles up to 200 times until a
        // drawable appears.
        for (int i = 0; i < 200 && picture.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(picture.getDrawable());
        // FIT_XY rather than a centred scale type means the real picture loaded, not the fallback
        // icon.
        assertEquals(ImageView.ScaleType.FIT_XY, picture.getScaleType());
        page.findViewById(R.id.tvGo).performClick();
        // Go starts a view intent for the card's store page, and the next started activity is read
        // from the shadow application.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.kids.puzzle", intent.getDataString());
        assertEquals("card_puzzle", events("ad_click").get(0).get("ad_id"));

        View close = dialog.findViewById(R.id.nacClose);
        // The close button starts hidden and appears after two seconds of main-looper time.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Closing reports exactly one ad_cancel.
        assertEquals(1, events("ad_cancel").size());
    }

    @Test
    public void parseSkipsCardsWithoutPkgOrLocaleSortsByWeightAndRejectsBrokenConfig() {
        // Template for one card: ad id, weight, an optional pkg fragment and a locales object.
        String card = "{\"ad_id\":\"%s\",\"adgroup_id\":\"g\",\"ad_type\":\"card\",\"file_id\":\"f\",\"weight\":%d%s,"
                + "\"locales\":%s}";
        String locale = "{\"caption\":\"%s\",\"alternativeText\":\"a\",\"mime\":\"image/png\",\"url\":\"u-%s\",\"hash\":\"%s\"}";
        String base = String.format(locale, "base text", "base", "h-base");
        String english = String.format(locale, "english text", "en", "h-en");
        String french = String.format(locale, "texte", "fr", "h-fr");
        // Five cards. nopkg has no pkg and french has only a fr locale, and both are expected to
        // be dropped; high, mid and low remain with weights 50, 30 and 10.
        String json = "{\"title\":{\"base\":\"T\",\"en\":\"Title en\"},\"button\":{\"base\":\"Go\"},\"cdTime\":30,"
                + "\"isOpen\":true,\"offset\":1,\"maxShow\":3,\"loopCount\":1,\"closeStartDelay\":2,\"configs\":["
                + String.format(card, "low", 10, ",\"pkg\":\"p.low\"", "{\"base\":" + base + "}") + ","
                + String.format(card, "high", 50, ",\"pkg\":\"p.high\"", "{\"base\":" + base + ",\"en\":" + english + "}") + ","
                + String.format(card, "nopkg", 90, "", "{\"base\":" + base + "}") + ","
                + String.format(card, "french", 80, ",\"pkg\":\"p.fr\"", "{\"fr\":" + french + "}") + ","
                + String.format(card, "mid", 30, ",\"pkg\":\"p.mid\"", "{\"base\":" + base + "}") + "]}";
        IxtafenAdCard.parseConfig(app, json);
        AdConfig config = IxtafenAdCard.cardConfig;
        assertTrue(IxtafenAdCard.isConfigSuccess);
        // The title's en entry wins over base under the test's English locale.
        assertEquals("Title en", config.title);
        assertEquals(3, config.cards.size());
        // Sorted by weight, highest first: high 50, mid 30, low 10.
        assertEquals("high", config.cards.get(0).adId);
        assertEquals("mid", config.cards.get(1).adId);
        assertEquals("low", config.cards.get(2).adId);
        assertEquals("english text", config.cards.get(0).content);
        // Content comes from the en locale, but localHash is h-base, so the hash is taken from the
        // base locale.
        assertEquals("h-base", config.cards.get(0).localHash);
        // button has only a base entry, so Go is used.
        assertEquals("Go", config.cards.get(0).buttonText);
        // No card's media is on the device: not ready.
        assertFalse(config.isReady(app));

        // Without maxShow the config is rejected, and the previously parsed cardConfig object is
        // kept.
        IxtafenAdCard.parseConfig(app, json.replace("\"maxShow\":3,", ""));
        assertSame(config, IxtafenAdCard.cardConfig);
    }

    @Test
    public void canShowNeedsOffsetCoolDownAndFewerThanMaxShows() {
        IxtafenAdCard.loadAssetConfig(app);
        AdConfig config = IxtafenAdCard.cardConfig;
        assertNotNull(config);
        // The argument to canShow is compared with offset: 1 is below 2 and refused, 2 is allowed.
        config.offset = 2;
        config.cdTime = 30;
        config.maxShow = 2;
        assertFalse(IxtafenAdCard.canShow(1));
        assertTrue(IxtafenAdCard.canShow(2));
        // 29 s since the last show is inside the 30 s cool-down and refused; 31 s is past it and
        // allowed.
        IxtafenAdCard.lastShowTime = System.currentTimeMillis() - 29_000;
        assertFalse(IxtafenAdCard.canShow(5));
        IxtafenAdCard.lastShowTime = System.currentTimeMillis() - 31_000;
        assertTrue(IxtafenAdCard.canShow(5));
        // showCount 1 is below maxShow 2, so shows are still allowed; at 2 the limit is reached.
        IxtafenAdCard.showCount = 1;
        assertTrue(IxtafenAdCard.canShow(5));
        IxtafenAdCard.showCount = 2;
        assertFalse(IxtafenAdCard.canShow(5));

        // An automatic show that the rules refuse reports ad_call with no_ad and shows nothing.
        IxtafenAdCard.showOnResume(app, 5);
        assertEquals("no_ad", events("ad_call").get(0).get("flags"));
        // The refused automatic show put up no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void remoteConfigIsDownloadedAndAFailedDownloadFallsBackToBundled() throws Exception {
        // The served config is the bundled one with only its title changed, so the title shows
        // which source was used.
        String bundled = FileUtils.Text.readStream(app.getAssets().open("ixtafen_ad_card_config.json"));
        byte[] remote = bundled.replace("More games for you", "Remote cards").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port on the loopback interface.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/card.json", exchange -> {
            exchange.sendResponseHeaders(200, remote.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(remote);
            }
        });
        server.start();
        try {
            String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
            Bundle metaData = new Bundle();
            // Gives the app's package info a metadata bundle the test can edit; the loop puts the
            // config URL into it under ixtafen_ad_card_url.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
            // First a path the server answers, then one it has no context for, which must fall
            // back to the bundled title.
            for (String[] path : new String[][]{{"/card.json", "Remote cards"}, {"/gone.json", "More games for you"}}) {
                // Cleared every round so that the wait below sees only this round's result.
                IxtafenAdCard.cardConfig = null;
                IxtafenAdCard.isConfigSuccess = false;
                metaData.putString("ixtafen_ad_card_url", base + path[0]);
                IxtafenAdCard.init(app);
                // Polls up to about ten seconds for the background load to mark the config as
                // loaded.
                for (int i = 0; i < 200 && !IxtafenAdCard.isConfigSuccess; i++) Thread.sleep(50);
                assertEquals(path[1], IxtafenAdCard.cardConfig.title);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void automaticShowsStopAtMaxShow() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IxtafenAdCard.loadAssetConfig(app);
        // With lastShowTime reset every round the cool-down never blocks, so calls 0 to 2 report
        // has_ad and the fourth, call 3, reports no_ad.
        IxtafenAdCard.cardConfig.maxShow = 3;
        for (int i = 0; i < 4; i++) {
            IxtafenAdCard.lastShowTime = 0;
            IxtafenAdCard.showAdIfReady(false, 5, activity, null, true);
        }
        List<Map<String, Object>> calls = events("ad_call");
        assertEquals("has_ad", calls.get(2).get("flags"));
        assertEquals("no_ad", calls.get(3).get("flags"));
    }

    @Test
    public void destroyingTheAdapterReleasesItsVideoPlayers() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        IxtafenAdCard.loadAssetConfig(app);
        CardPagerAdapter adapter = new CardPagerAdapter(IxtafenAdCard.cardConfig.cards, IxtafenAdCard.cardConfig);
        // View type 0 creates a video holder, whose media player is kept to check its state after
        // destroy.
        MediaPlayer player = ((CardPagerAdapter.VideoViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0)).mediaPlayer;
        adapter.onDestroy();
        // END is the state a MediaPlayer enters once released, so onDestroy released it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void destroyingOneAdapterKeepsAnotherAdaptersThumbnail() {
        IxtafenAdCard.loadAssetConfig(app);
        FileDescriptor fd = new FileDescriptor();
        // Registers a 2x2 frame at time 0 for this descriptor, so getVideoThumb has a frame to
        // return.
        ShadowMediaMetadataRetriever.addFrame(fd, 0, 1, 1, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        CardPagerAdapter shown = new CardPagerAdapter(IxtafenAdCard.cardConfig.cards, IxtafenAdCard.cardConfig);
        Bitmap thumb = shown.getVideoThumb("video", fd, 0, 1);
        // Destroying a second adapter must not recycle the bitmap the first one handed out.
        new CardPagerAdapter(IxtafenAdCard.cardConfig.cards, IxtafenAdCard.cardConfig).onDestroy();
        assertFalse(thumb.isRecycled());
    }
}
