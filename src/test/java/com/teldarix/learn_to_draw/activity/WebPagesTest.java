/*
 * Robolectric tests for the two bundled web pages. assertPage starts the given activity through
 * its full lifecycle, checks the toolbar title and the URL its WebView loaded, then clicks the
 * toolbar's close icon and expects the activity to be finishing.
 */
package com.teldarix.learn_to_draw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import learn.to.draw.glow.princess.R;

/** Job 12: the policy and terms pages. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private static void assertPage(Class<? extends Activity> page, String title, String url) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);
        assertEquals(title, toolbar.getTitle().toString());
        WebView webView = activity.findViewById(R.id.web_view);
        // ShadowWebView records the last URL passed to loadUrl, so this checks the requested asset
        // address without rendering anything.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The close icon is reached as an ImageButton child of the toolbar, and every such child
        // gets clicked; isFinishing then shows that a click ended the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // the close icon
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void policyPageShowsBundledPolicy() {
        assertPage(PolicyActivity.class, "Privacy Policy", "file:///android_asset/html/policy.html");
    }

    @Test
    public void termsPageShowsBundledTerms() {
        assertPage(TermsActivity.class, "Terms of Service", "file:///android_asset/html/terms.html");
    }
}
