/*
 * A RelativeLayout for the main feedback page. On inflation it wraps groups of child views in two
 * holder objects, then asks its FeedbackController to load configuration. SelectLayout only
 * gathers the scene and subtype lists, buttons and indicators. CustomSubmitLayout binds two text
 * fields to the shared FeedbackSdk session, so typed text goes straight into the session's request
 * and the SDK's contact field, and it recolors each field on focus. ShotCard wraps one of four
 * screenshot slots and switches it between hidden, an add placeholder and a bitmap. The controller
 * is built in every constructor, so it exists before the view fields are set.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackIndicator;

import app.core.FeedbackUtils;
import app.core.FeedbackSdk;
import app.core.FeedbackSession;
import app.core.FeedbackPage;
import app.core.LayoutHolder;

import java.util.Objects;

public class FeedbackMainPage extends RelativeLayout implements FeedbackPage<FeedbackMainPage> {

    /**
     * Created in each constructor with this page, so it is never null, unlike the view fields
     * below.
     */
    public final FeedbackController controller;

    public TextView title;

    public FeedbackIndicator indicator;

    /**
     * Set in onFinishInflate; null before that, which the getters check.
     */
    public SelectLayout selectLayout;

    public CustomSubmitLayout customSubmitLayout;

    public FeedbackMainPage(@NonNull Context context) {
        super(context);
        this.controller = new FeedbackController(this);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        this.controller = new FeedbackController(this);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.controller = new FeedbackController(this);
    }

    @LayoutRes
    public static int getLayoutRes() {
        return R.layout.feedback_page_main;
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
        T view = findViewById(id);
        Objects.requireNonNull(view, "View is null");
        return view;
    }

    @NonNull
    public FeedbackController getController() {
        return this.controller;
    }

    @NonNull
    public SelectLayout getSelectLayout() {
        return Objects.requireNonNull(selectLayout, "Call must be after onFinishInflate.");
    }

    @NonNull
    public CustomSubmitLayout getCustomSubmitLayout() {
        return Objects.requireNonNull(customSubmitLayout, "Call must be after onFinishInflate.");
    }

    @NonNull
    public TextView getTitle() {
        return Objects.requireNonNull(title, "Call must be after onFinishInflate.");
    }

    @NonNull
    public FeedbackIndicator getIndicator() {
        return Objects.requireNonNull(indicator, "Call must be after onFinishInflate.");
    }

    /**
     * Holds references to the scene and subtype selection views, looked up once when the holder is
     * built.
     */
    @SuppressWarnings("checkstyle:VisibilityModifier")
    public static final class SelectLayout extends LayoutHolder<NestedScrollView> {

        public final LinearLayout scene;

        public final LinearLayout subtype;

        public final View sceneButton;

        public final View subtypeButton;

        public final View sceneIndicator;

        public final View subtypeIndicator;

        public SelectLayout(NestedScrollView view) {
            super(view);
            // These casts throw ClassCastException if the layout declares another view type for
            // these ids.
            scene = (LinearLayout) findView(R.id.feedback_scene);
            subtype = (LinearLayout) findView(R.id.feedback_subtype);

            sceneButton = findView(R.id.feedback_scene_button);
            sceneIndicator = findView(R.id.feedback_scene_indicator);

            subtypeIndicator = findView(R.id.feedback_subtype_indicator);
            subtypeButton = findView(R.id.feedback_subtype_button);
        }
    }

    /**
     * Wires the description and contact fields to the current session and keeps the four
     * screenshot slots. It also colors whichever field has focus.
     */
    @SuppressWarnings({"checkstyle:VisibilityModifier"})
    public static final class CustomSubmitLayout extends LayoutHolder<LinearLayout> implements View.OnFocusChangeListener {

        public final EditText userInput;

        public final EditText contact;

        public final Button submit;

        public final Button prev;

        // Fixed order: index 0 is feedback_shot_card_1 through index 3 for feedback_shot_card_4.
        public final ShotCard[] shotCards;

        // Applied to a field when it gains focus; secondaryTextColor when it loses focus.
        @ColorInt
        public final int primaryTextColor;

        @ColorInt
        public final int secondaryTextColor;

        // Private, so only the outer page builds it, which it does in onFinishInflate.
        private CustomSubmitLayout(@NonNull LinearLayout layout) {
            super(layout);
            this.userInput = (EditText) findView(R.id.feedback_user_input);
            this.contact = (EditText) findView(R.id.feedback_contact);
            this.submit = (Button) findView(R.id.feedback_submit);
            this.prev = (Button) findView(R.id.feedback_prev);
            this.shotCards = new ShotCard[]{
                new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_1)),
                new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_2)),
                new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_3)),
                new ShotCard((ViewGroup) findView(R.id.feedback_shot_card_4)),
            };

            // Theme attributes are resolved once here, with Color.WHITE passed as the fallback
            // value.
            this.primaryTextColor = FeedbackUtils.resolveColor(layout.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
            this.secondaryTextColor = FeedbackUtils.resolveColor(layout.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);

            FeedbackSdk sdk = FeedbackSdk.getInstance();
            // A session must exist when the page is inflated; otherwise this throws
            // NullPointerException and inflation fails.
            FeedbackSession session = Objects.requireNonNull(sdk.getSession());

            // The fields are prefilled before the watchers are attached, so these setText calls do
            // not write back into the session.
            userInput.setText(session.request.getDesc());
            contact.setText(sdk.contact);

            // No color is set up front, so each field keeps its layout color until its first focus
            // change.
            userInput.setOnFocusChangeListener(this);
            contact.setOnFocusChangeListener(this);

            userInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit copies the whole text, so the request always holds the current
                    // description; clearing the field stores an empty string, not null.
                    session.request.setDesc(s.toString());
                }
            });

            contact.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Contact is kept on the SDK instance, not on the request; the request's
                    // contact only changes through its own setter.
                    sdk.contact = s.toString();
                }
            });
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The listener is only registered on the two EditTexts; this guard skips any other
            // view.
            if(!(v instanceof EditText)) return;

            ((EditText) v).setTextColor(hasFocus ? primaryTextColor : secondaryTextColor);
        }
    }

    /**
     * Wraps one screenshot slot. The image and close-button ids are searched only inside its own
     * container, so all four cards can reuse the same ids.
     */
    public static final class ShotCard {

        @NonNull
        public final ViewGroup container;

        @NonNull
        public final ImageView image;

        @NonNull
        public final ImageView closeButton;

        public ShotCard(@NonNull ViewGroup container) {
            this.container = container;
            // findViewById gives null if the container lacks the id, even though these fields are
            // marked NonNull.
            this.image = container.findViewById(R.id.feedback_shot_image);
            this.closeButton = container.findViewById(R.id.feedback_shot_close);
        }

        public void hide() {
            // INVISIBLE keeps the slot's space in the layout, so the other cards do not shift.
            container.setVisibility(INVISIBLE);
        }

        /**
         * Placeholder mode: the container takes clicks, and the close button is hidden and not
         * clickable. The image shows the add drawable centered and tinted with the theme's primary
         * color.
         */
        public void showAddPlaceholder() {
            container.setVisibility(VISIBLE);

            container.setClickable(true);

            closeButton.setClickable(false);
            closeButton.setVisibility(INVISIBLE);

            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(R.drawable.feedback_add);

            ImageViewCompat.setImageTintList(
                image,
                ColorStateList.valueOf(FeedbackUtils.resolveColor(
                    image.getContext(), R.attr.feedbackPrimaryColor, Color.WHITE))
            );
        }

        public void showBitmap(@Nullable Bitmap bitmap) {
            // A recycled bitmap cannot be drawn, so null or recycled input leaves the card
            // unchanged.
            if(bitmap == null || bitmap.isRecycled()) return;

            // Clicks move from the container to the close button.
            container.setClickable(false);

            closeButton.setClickable(true);
            closeButton.setVisibility(VISIBLE);

            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Clears the placeholder tint so it does not color the screenshot.
            ImageViewCompat.setImageTintList(image, null);
            image.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: all fields are set before loadConfig runs, so the controller can reach
        // them through the getters.
        this.title = requireView(R.id.feedback_title);
        this.indicator = requireView(R.id.feedback_indicator);
        // Building this holder reads the live session and SDK contact to prefill the fields.
        this.customSubmitLayout = new CustomSubmitLayout(requireView(R.id.feedback_custom_layout));
        this.selectLayout = new SelectLayout(requireView(R.id.feedback_select_layout));
        controller.loadConfig();
    }

    @Override
    public void refresh() {
    }

    @NonNull
    @Override
    public FeedbackMainPage getPage() {
        return this;
    }
}
