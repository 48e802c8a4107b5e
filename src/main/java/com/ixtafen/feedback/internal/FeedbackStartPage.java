/*
 * A page that shows up to four reason buttons filled from the SDK's reason list. A click either
 * goes straight to the session or starts reason selection. onFinishInflate caches the buttons and
 * the animation view, shows loading while no reasons are known, then populates. refresh
 * repopulates, so reasons that arrive later fill the buttons and stop the loading animation.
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
import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackAnimView;

import app.core.FeedbackUtils;
import app.core.FeedbackSdk;
import app.core.FeedbackSession;
import app.core.FeedbackPage;

public final class FeedbackStartPage extends RelativeLayout implements FeedbackPage<FeedbackStartPage> {

    /**
     * The four buttons in layout order; populateReasons fills them by index.
     */
    public Button[] reasonButtons;

    public FeedbackAnimView animView;

    public FeedbackStartPage(Context context) {
        super(context);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackStartPage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @LayoutRes
    public static int getLayoutRes() {
        return R.layout.feedback_page_start;
    }

    @Override
    public int getLayoutId() {
        return getLayoutRes();
    }

    /**
     * Finds a descendant view by its id.
     *
     * @return The view with the given ID.
     * @throws IllegalArgumentException If this view does not have a descendant with the given ID
     */
    @NonNull
    public final <T extends View> T requireView(@IdRes int id) {
        // Unlike the other pages' helpers, a missing id throws IllegalArgumentException here.
        T view = findViewById(id);
        if (view == null)
            throw new IllegalArgumentException("ID does not reference a View inside this View");
        return view;
    }

    @Override
    public void refresh() {
        populateReasons();
    }

    public final void populateReasons() {
        FeedbackSdk sdk = FeedbackSdk.getInstance();
        FeedbackSession session = sdk.getSession();

        // Without a session there is no language for the texts and nothing to hand clicks to, so
        // the buttons stay as inflated.
        if(session == null) {
            return;
        }

        // At most four reason buttons exist in the layout
        int i = 0;
        for (FeedbackReason reason : sdk.getReasons()) {
            // Buttons past the number of reasons are not touched; with two reasons, the third and
            // fourth keep their layout visibility.
            Button button = reasonButtons[i];
            button.setVisibility(VISIBLE);
            button.setText(FeedbackUtils.getLocalizedText(session.language, reason.getDescriptions()));
            // The lambda captures this reason and session, so a later refresh replaces the
            // listener with current values.
            button.setOnClickListener(v -> onReasonClicked(reason, session, v));

            ++i;
            // The cap is checked after use, so with six reasons, indexes 0 to 3 are filled and the
            // loop stops when i reaches 4.
            if (i >= 4) {
                break;
            }
        }

        // Loading is only hidden here, never shown again.
        if (!sdk.getReasons().isEmpty()) {
            animView.hideLoading();
        }
    }

    public static void onReasonClicked(
        @NonNull FeedbackReason reason,
        @NonNull FeedbackSession session,
        @SuppressWarnings("unused") View view
    ) {
        // A reason without scenes needs no further choice: its id becomes the feedback type and
        // the session moves on. Otherwise the session handles the reason through selectReason.
        if (reason.hasNoScenes()) {
            session.request.setFeedbackType(reason.getId());
            session.proceed();
        } else {
            session.selectReason(reason, false);
        }
    }

    @Override
    @NonNull
    public FeedbackStartPage getPage() {
        return this;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        reasonButtons = new Button[]{
                requireView(R.id.feedback_reason_1),
                requireView(R.id.feedback_reason_2),
                requireView(R.id.feedback_reason_3),
                requireView(R.id.feedback_reason_4)
        };

        animView = requireView(R.id.feedback_start_anim);
        // Reasons may load after inflation, so the loading state is shown until refresh populates
        // them.
        if (FeedbackSdk.getInstance().getReasons().isEmpty()) {
            animView.showLoading();
        } else {
            animView.hideLoading();
        }

        // Fills the buttons at once when reasons are already present.
        populateReasons();
    }
}
