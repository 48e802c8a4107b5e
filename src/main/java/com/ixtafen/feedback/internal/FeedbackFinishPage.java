/*
 * A RelativeLayout page holding a button and an animation view, which it looks up by id once the
 * framework finishes inflating its children and caches in public fields. It reports its layout
 * resource through getLayoutId so the page can be inflated from it. The getters throw if called
 * before onFinishInflate has run. refresh does nothing.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import app.core.FeedbackPage;

import java.util.Objects;

public class FeedbackFinishPage extends RelativeLayout implements FeedbackPage<FeedbackFinishPage> {

    public Button finishButton;

    public FeedbackAnimView animView;

    public FeedbackFinishPage(Context context) {
        super(context);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackFinishPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Static, so the resource can be read without an instance; getLayoutId returns the same value.
     */
    @LayoutRes
    public static int getLayoutRes() {
        return R.layout.feedback_page_finish;
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes();
    }

    /**
     * Finds a descendant view by its id.
     *
     * @return The view with the given ID.
     * @throws NullPointerException If this view does not have a descendant with the given ID
     */
    @NonNull
    public final <T extends View> T requireView(@IdRes int id) {
        // findViewById searches this view and its descendants and yields null for an unknown id,
        // which requireNonNull turns into the documented exception.
        T view = findViewById(id);
        Objects.requireNonNull(view, "View is null");
        return view;
    }

    @NonNull
    public FeedbackAnimView getAnimView() {
        // animView stays null until onFinishInflate runs, so this fails fast with a message
        // instead of returning null.
        return Objects.requireNonNull(animView, "Call must be after onFinishInflate.");
    }

    @NonNull
    public Button getFinishButton() {
        return Objects.requireNonNull(finishButton, "Call must be after onFinishInflate.");
    }

    @Override
    public void onFinishInflate() {
        // Both lookups throw if the inflated layout lacks either id.
        super.onFinishInflate();
        finishButton = requireView(R.id.feedback_finish_button);
        animView = requireView(R.id.feedback_finish_anim);
    }

    @Override
    public void refresh() {
    }

    @NonNull
    @Override
    public FeedbackFinishPage getPage() {
        return this;
    }
}
