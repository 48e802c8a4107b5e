/*
 * Shows the terms of use, a local HTML asset, in a WebView under a toolbar whose close icon goes
 * back. When the window is detached, the WebView is removed from its parent, stopped, cleared and
 * destroyed.
 */
package com.teldarix.learn_to_draw.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import learn.to.draw.glow.princess.R;

public class TermsActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Toolbar topAppBar = findViewById(R.id.tool_bar);
        topAppBar.setTitle(R.string.term_title);
        setSupportActionBar(topAppBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The close icon is tinted plain black; SRC_IN keeps only its shape.
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_clear_black);
        upArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // A tap on the navigation icon behaves like the back key.
        topAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                TermsActivity.this.onBackPressed();
            }
        });

        WebView webView = findViewById(R.id.web_view);
        // The page comes from the app's assets, not the network.
        webView.loadUrl("file:///android_asset/html/terms.html");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyWebView();
    }

    private void destroyWebView() {
        // Looked up again by id since no field keeps it; a missing view skips the teardown.
        WebView webView = findViewById(R.id.web_view);
        if (webView != null) {
            ViewParent parent = webView.getParent();
            // It is detached from its parent before it is stopped and destroyed.
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // Errors from destroy are only printed and do not stop the screen from closing.
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
