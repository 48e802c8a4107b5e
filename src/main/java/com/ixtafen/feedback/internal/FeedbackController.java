/*
 * Drives the feedback page. It reads the selected FeedbackReason from the current FeedbackSession,
 * builds one button per scene and per subtype, and records the user's choices in session.request.
 * The page has two steps. The select panel swaps its scene and subtype lists through
 * ExpandCollapseAnimator, and the submit panel holds a description, a contact field and screenshot
 * cards. Picking a screenshot derives an attachment name from its URI and decodes the image on
 * session.executor's background thread. The bitmap is kept in bitmapCache and the card update is
 * posted back to the UI thread. loadConfig has to run first, since the other methods read session
 * and reason without checks.
 */
package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackMainPage.CustomSubmitLayout;
import com.ixtafen.feedback.internal.FeedbackMainPage.SelectLayout;
import com.ixtafen.feedback.internal.FeedbackMainPage.ShotCard;
import com.ixtafen.feedback.internal.FeedbackRequest.Attachment;
import com.ixtafen.feedback.view.CheckedButton;

import app.core.FeedbackSdk;
import app.core.FeedbackSession;
import app.core.FeedbackUtils;
import app.core.PanelSlider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class FeedbackController implements View.OnClickListener {

  public final FeedbackMainPage page;
  /**
   * Decoded screenshots keyed by attachment name. Background loads fill it, and refreshShotCards
   * reads it on the UI thread. Entries stay after a shot is removed, so picking the same image
   * again reuses the bitmap.
   */
  public final Map<String, Bitmap> bitmapCache = FeedbackUtils.newMap(4);
  /**
   * One item per scene button of the current reason, walked to keep a single scene checked.
   */
  public final List<SceneItem> sceneItems = new ArrayList<>();

  public FeedbackReason reason;
  public FeedbackSession session;
  public List<String> locales;
  /**
   * The running list swap, or null. animateSelectPanel cancels it before starting another, and the
   * animator clears it when it ends or is cancelled.
   */
  public ExpandCollapseAnimator currentAnimator;

  public FeedbackController(FeedbackMainPage page) {
    this.page = page;
  }

  /**
   * Returns early and leaves the page unbound when there is no session, no saved state for this
   * layout, or no reason in that state.
   */
  public void loadConfig() {
    session = FeedbackSdk.getInstance().getSession();
    if (session == null) return;
    // [0]: the selected reason, [1]: whether to go straight to the submit page
    Object[] pageState = (Object[]) session.getPageState(FeedbackMainPage.getLayoutRes());
    if (pageState == null) return;

    reason = (FeedbackReason) pageState[0];
    if (reason == null) return;

    // Locale list used to choose each button's text from a descriptions map.
    locales = session.locales;

    // pageState[1] is unboxed, so a null there throws NullPointerException.
    bindReasons((Boolean) pageState[1]);
  }

  /**
   * Precondition: session and reason are set, because reason.getId() is read on the first line.
   */
  public void bindReasons(boolean autoSubmit) {
    session.request.setFeedbackType(reason.getId());
    final SelectLayout layout = page.getSelectLayout();
    final ViewGroup sceneContainer = layout.scene;
    final ViewGroup subtypeContainer = layout.subtype;
    // Clearing both containers and sceneItems lets a rebind start fresh instead of adding buttons
    // beside the old ones.
    sceneContainer.removeAllViews();
    subtypeContainer.removeAllViews();

    if (reason == null) return;

    sceneItems.clear();
    final LayoutInflater inflater = LayoutInflater.from(page.getContext());
    // Each SceneItem inflates its own button into the scene container. Subtype buttons are only
    // made once a scene is clicked.
    for (FeedbackReason.Scene scene : reason.getScenes()) {
      sceneItems.add(new SceneItem(scene, inflater));
    }

    layout.sceneButton.setOnClickListener(this);
    layout.subtypeButton.setOnClickListener(this);

    page.getCustomSubmitLayout().submit.setOnClickListener(this);
    page.getCustomSubmitLayout().prev.setOnClickListener(this);
    for (ShotCard shotCard : page.getCustomSubmitLayout().shotCards) {
      shotCard.container.setOnClickListener(this);
    }

    // Shows whatever screenshots session.request already holds.
    refreshShotCards();

    // autoSubmit skips the select step and moves straight to the submit panel.
    if (autoSubmit) showSubmitPage();
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    // The scene button reopens the scene list only while it is hidden; a click while the list
    // shows does nothing.
    if (id == R.id.feedback_scene_button) {
      if (page.getSelectLayout().scene.getVisibility() == View.GONE) {
        animateSelectPanel(true);
      }
    } else if (id == R.id.feedback_subtype_button) {
      // The subtype button returns to the subtype list only when some scene is checked, because
      // only a checked scene has built subtype buttons.
      if (page.getSelectLayout().scene.getVisibility() == View.VISIBLE) {
        for (SceneItem sceneItem : sceneItems) {
          if (sceneItem.button.isChecked()) {
            animateSelectPanel(false);
          }
        }
      }
    } else if (id == R.id.feedback_submit) {
      final CustomSubmitLayout layout = page.getCustomSubmitLayout();
      final String description = layout.userInput.getText().toString();
      // An empty description stops the submit with a toast. The contact is optional, and an empty
      // field is stored as null.
      if (description.isEmpty()) {
        Toast.makeText(page.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
        return;
      }
      final String contact = layout.contact.getText().toString();
      session.request.setContact(contact.isEmpty() ? null : contact);
      session.request.setDesc(description);
      // Hands the filled request to the session to send.
      session.submit();
    } else if (id == R.id.feedback_prev) {
      showSelectPage();
    } else if (id == R.id.feedback_shot_card_1) {
      // The four card ids map to indices 0 to 3 of shotCards.
      pickShot(page.getCustomSubmitLayout().shotCards[0], 0);
    } else if (id == R.id.feedback_shot_card_2) {
      pickShot(page.getCustomSubmitLayout().shotCards[1], 1);
    } else if (id == R.id.feedback_shot_card_3) {
      pickShot(page.getCustomSubmitLayout().shotCards[2], 2);
    } else if (id == R.id.feedback_shot_card_4) {
      pickShot(page.getCustomSubmitLayout().shotCards[3], 3);
    }
  }

  public final void pickShot(ShotCard shotCard, int index) {
    final Context context = page.getContext();
    // The first callback receives the picked URI; the second runs when the image permission is
    // refused.
    session.imageLauncher.launchForImage(
            uri -> cachePickedShot(context, shotCard, index, uri),
            () -> showPermissionDenied(context));
  }

  public static void showPermissionDenied(Context context) {
    Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show();
  }

  public final void showSelectPage() {
    // Returns the indicator to step 1 and slides both panels back, undoing showSubmitPage.
    page.getIndicator().setCurrentState(1);
    PanelSlider.slideBack(page.getCustomSubmitLayout().panel, (short) 2, 200);
    PanelSlider.slideBack(page.getSelectLayout().panel, (short) 1, 200);
  }

  public final void showSubmitPage() {
    // Marks step 2 on the indicator and slides both panels forward.
    page.getIndicator().setCurrentState(2);
    PanelSlider.slideForward(page.getSelectLayout().panel, (short) 3, 200);
    PanelSlider.slideForward(page.getCustomSubmitLayout().panel, (short) 1, 200);
  }

  private void cachePickedShot(
          Context context,
          ShotCard shotCard,
          int index,
          Uri uri) {
    // A null URI means nothing was picked.
    if (uri == null) return;
    // The attachment name is derived from the URI text, and an image whose name is already
    // attached is ignored.
    final String name = (FeedbackUtils.hash(uri.toString().getBytes(StandardCharsets.UTF_8))) + ".png";
    List<Attachment> attachments = session.request.getAttachments();
    for (Attachment attachment : attachments) {
      if (attachment.name.equals(name)) return;
    }
    // Decoding runs off the UI thread through the session's executor.
    session.executor.runInBackground(() -> loadShotBitmap(name, context, shotCard, index, uri));
  }

  /**
   * It runs in a background thread.
   */
  private void loadShotBitmap(
          String name, Context context, ShotCard shotCard, int index, Uri uri) {
    // Looks in memory first, then for a cache file under the same name. Either hit is stored with
    // a null file, so storeShot looks up the cache file itself.
    Bitmap bitmap = bitmapCache.get(name);
    try {
      if (bitmap == null) bitmap = FeedbackUtils.loadBitmap(context, name);
      if (bitmap != null) {
        storeShot(shotCard, bitmap, name, index, null);
        return;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    // Reached when no cached copy loaded. The picked image is decoded from the URI into a new
    // cache file, and only a non-null bitmap becomes an attachment.
    try {
      final File file = FeedbackUtils.getCacheFile(context, name, true);
      bitmap = FeedbackUtils.decodeToFile(context, uri, file);
      if (bitmap != null) storeShot(shotCard, bitmap, name, index, file);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Lays out the cards from the attachment list. With two attachments and four cards, cards 0 and
   * 1 show bitmaps, card 2 shows the add placeholder and card 3 is hidden. Attachments beyond the
   * card count are not shown.
   */
  public final void refreshShotCards() {
    List<Attachment> attachments = session.request.getAttachments();
    ShotCard[] shotCards = page.getCustomSubmitLayout().shotCards;
    int index = 0;
    for (ShotCard shotCard : shotCards) {
      int size = attachments.size();
      if (size > index) {
        String name = attachments.get(index).name;
        Bitmap bitmap = bitmapCache.get(name);
        // A bitmap missing from memory is loaded from its cache file on this thread. If that
        // fails, the card is shown with a null bitmap.
        if (bitmap == null) {
          try {
            bitmap = FeedbackUtils.loadBitmap(page.getContext(), name);
            if (bitmap != null) bitmapCache.put(name, bitmap);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        shotCard.showBitmap(bitmap);
        // The close button removes the attachment by name, not by position.
        shotCard.closeButton.setOnClickListener(view -> onRemoveShot(name, view));
      } else if (size == index) {
        shotCard.showAddPlaceholder();
      } else {
        shotCard.hide();
      }
      index++;
    }
  }

  /**
   * It runs in a background thread.
   */
  public final void storeShot(
          ShotCard shotCard,
          Bitmap shotBitmap,
          String name,
          int index,
          File file) {
    bitmapCache.remove(name); // Remove old image snapshot
    bitmapCache.put(name, shotBitmap); // Cache the image snapshot

    // Update user view of this shot
    session.executor.runOnUiThread(() -> bindShotView(shotCard, shotBitmap, name, index));

    // A non-null file was just decoded from the URI and is marked for deletion when the VM exits.
    // Otherwise the existing cache file for this name is looked up.
    if (file != null) {
      file.deleteOnExit();
    } else {
      final Context context = shotCard.image.getContext();
      file = FeedbackUtils.getCacheFile(context, name, false);
    }
    Attachment attachment = new Attachment(name, file);

    // The attachment is added from the background thread, after the card update has been queued
    // for the UI thread.
    List<Attachment> attachments = session.request.getAttachments();
    attachments.add(attachment);
  }

  /**
   * Runs on the UI thread. It shows the bitmap and, unless this is the last card, turns the next
   * card into the add placeholder; index 1, for example, makes card 2 the placeholder.
   */
  private void bindShotView(ShotCard shotCard, Bitmap shotBitmap, String name, int index) {
    shotCard.showBitmap(shotBitmap);
    shotCard.closeButton.setOnClickListener(view -> onRemoveShot(name, view));
    if (index < 3) {
      page.getCustomSubmitLayout().shotCards[index + 1].showAddPlaceholder();
    }
  }

  /**
   * Click adapter for a card's close button.
   */
  private void onRemoveShot(final String shotName, View view) {
    removeShot(shotName);
  }

  /**
   * It removes the image snapshot from the attachments and refreshes the shot cards.
   *
   * @param shotName The snapshot's name
   */
  public final void removeShot(String shotName) {
    // Only the first attachment with this name is removed, and its bitmap stays in bitmapCache.
    List<Attachment> attachments = session.request.getAttachments();
    Iterator<Attachment> iterator = attachments.iterator();
    while (iterator.hasNext()) {
      Attachment attachment = iterator.next();
      if (attachment.name.equals(shotName)) {
        iterator.remove();
        break;
      }
    }

    // Re-lays all cards, so later shots move up one card and the placeholder follows them.
    refreshShotCards();
  }

  /**
   * true opens the scene list and closes the subtype list; false does the reverse. The indicators
   * swap to match.
   */
  public void animateSelectPanel(boolean expand) {
    // Read into a local first, because cancel() runs the animator's cancel listener, which sets
    // the field back to null.
    Animator currentAnimator = this.currentAnimator;
    if (currentAnimator != null) currentAnimator.cancel();

    final SelectLayout sl = page.getSelectLayout();

    this.currentAnimator = new ExpandCollapseAnimator(expand);
    this.currentAnimator.start();

    // An invisible subtype button is revealed by the first swap and stays visible afterwards.
    if (sl.subtypeButton.getVisibility() == View.INVISIBLE) {
      sl.subtypeButton.setVisibility(View.VISIBLE);
    }
    if (expand) {
      sl.sceneIndicator.setVisibility(View.INVISIBLE);
      sl.subtypeIndicator.setVisibility(View.VISIBLE);
    } else {
      sl.sceneIndicator.setVisibility(View.VISIBLE);
      sl.subtypeIndicator.setVisibility(View.INVISIBLE);
    }
  }

  public final class SubtypeItem implements View.OnClickListener {

    public final FeedbackReason.Subtype subtype;

    /**
     * The button is inflated without attaching and then added to the subtype container explicitly.
     * Its text is chosen from the subtype's descriptions by the session locales.
     */
    public SubtypeItem(FeedbackReason.Subtype subtype, LayoutInflater inflater) {
      this.subtype = subtype;
      final CheckedButton button = (CheckedButton) inflater
              .inflate(R.layout.feedback_check_button, page.getSelectLayout().subtype, false);
      page.getSelectLayout().subtype.addView(button);
      button.setOnClickListener(this);

      final String description = FeedbackUtils.getLocalizedText(locales, subtype.getDescriptions());
      button.setText(description);
    }

    @Override
    public void onClick(View v) {
      // Replaces the scene id set earlier with the subtype id. The others subtype opens the submit
      // page for a description; any other submits at once.
      session.request.setFeedbackType(subtype.getId());

      if (subtype.isOthers()) {
        showSubmitPage();
      } else {
        session.submit();
      }
    }
  }

  public final class SceneItem implements View.OnClickListener {

    public final FeedbackReason.Scene scene;
    public final LayoutInflater inflater;
    public final CheckedButton button;

    public SceneItem(FeedbackReason.Scene scene, LayoutInflater inflater) {
      this.scene = scene;
      this.inflater = inflater;
      this.button = (CheckedButton) inflater
              .inflate(R.layout.feedback_check_button, page.getSelectLayout().scene, false);
      page.getSelectLayout().scene.addView(button);
      button.setOnClickListener(this);

      final String description = FeedbackUtils.getLocalizedText(locales, scene.getDescriptions());
      button.setText(description);
    }

    @Override
    public void onClick(View v) {
      // Whether this scene was already selected decides below between rebuilding the subtypes and
      // only collapsing again.
      final boolean wasChecked = button.isChecked();
      button.setChecked(true);
      // Unchecking every other item keeps at most one scene checked, which the subtype button
      // depends on.
      for (SceneItem item : sceneItems) {
        if (item != this) item.button.setChecked(false);
      }

      session.request.setFeedbackType(scene.getId());
      // The others scene is not left checked and goes straight to the submit page, without
      // subtypes.
      if (scene.isOthers()) {
        button.setChecked(false);
        showSubmitPage();
        return;
      }

      final LinearLayout subtypeContainer = page.getSelectLayout().subtype;

      // A newly picked scene replaces the subtype buttons with its own. Each SubtypeItem adds
      // itself to the container, so the objects are not kept. The collapse is posted, so it starts
      // on a later pass of the UI thread after the new buttons are in place.
      if (!wasChecked) {
        subtypeContainer.removeAllViews();
        for (FeedbackReason.Subtype subtype : scene.getSubtypes()) {
          new SubtypeItem(subtype, inflater);
        }
        subtypeContainer.post(this::hideSubtypes);
      } else {
        // Clicking the already checked scene only switches back to its subtype list.
        animateSelectPanel(false);
      }
    }

    private void hideSubtypes() {
      animateSelectPanel(false);
    }
  }

  /**
   * Swaps the select panel's two lists by animating their heights in opposite directions. Forward
   * grows the scene list and shrinks the subtype list; backward does the reverse.
   */
  public final class ExpandCollapseAnimator extends ValueAnimator
          implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    public final float collapsedHeight;
    public final float expandedHeight;
    public final View expandingView;
    public final View collapsingView;

    public ExpandCollapseAnimator(boolean forward) {
      super();
      final SelectLayout sl = page.getSelectLayout();

      expandingView = forward ? sl.scene : sl.subtype;
      collapsingView = !forward ? sl.scene : sl.subtype;

      // The growing view is made visible first, so it is laid out from the first frame.
      expandingView.setVisibility(View.VISIBLE);

      // Both lists are measured at the panel's exact width with unbounded height, giving their
      // full content heights as end points.
      int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(sl.panel.getWidth(), View.MeasureSpec.EXACTLY);
      int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

      expandingView.measure(widthMeasureSpec, heightMeasureSpec);
      expandedHeight = expandingView.getMeasuredHeight();

      collapsingView.measure(widthMeasureSpec, heightMeasureSpec);
      collapsedHeight = collapsingView.getMeasuredHeight();

      addUpdateListener(this);
      addListener(this);
      setDuration(200L);
      // Progress runs from 0 to 1 over 200 ms.
      setFloatValues(0f, 1f);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      // Clears the controller's currentAnimator and hides the shrunk view. Its height is reset
      // from the final 0 to WRAP_CONTENT, so a later show is not stuck at zero.
      currentAnimator = null;
      collapsingView.setVisibility(View.GONE);
      ViewGroup.LayoutParams lp = collapsingView.getLayoutParams();
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      collapsingView.setLayoutParams(lp);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      // Same cleanup as onAnimationEnd, so a swap cut short by animateSelectPanel still leaves the
      // shrinking view hidden.
      currentAnimator = null;
      collapsingView.setVisibility(View.GONE);
      ViewGroup.LayoutParams lp = collapsingView.getLayoutParams();
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      collapsingView.setLayoutParams(lp);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
      // Heights scale with progress. For example, expanded 300, collapsed 120 and progress 0.25
      // give 75 and 90 pixels. The growing view ends at a fixed height equal to its measured
      // height.
      float progress = (float) valueAnimator.getAnimatedValue();
      ViewGroup.LayoutParams lp = expandingView.getLayoutParams();
      lp.height = (int) (expandedHeight * progress);
      expandingView.setLayoutParams(lp);

      lp = collapsingView.getLayoutParams();
      lp.height = (int) (collapsedHeight * (1f - progress));
      collapsingView.setLayoutParams(lp);
    }
  }

}
