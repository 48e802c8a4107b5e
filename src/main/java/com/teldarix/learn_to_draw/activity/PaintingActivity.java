/*
 * Runs a two-stage drawing screen. In the tracing stage the painting view draws steps one at a
 * time, and in the coloring stage the user fills the picture with its own pens and color selector;
 * a ViewSwitcher swaps the tool sets. onCreate reads intent extras, sets up the pens and tools,
 * and may show an interstitial ad. Click handlers and the painting-view callbacks share the flags
 * startColor, saved, beforeStart and jumpCounter. A main-thread Handler runs the button bounce
 * loop, the redraw when coloring starts, and the dialogs that follow a save done on a background
 * thread.
 */
package com.teldarix.learn_to_draw.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldarix.learn_to_draw.brush.Eraser;
import com.teldarix.learn_to_draw.view.ColorSelectorView;
import com.teldarix.learn_to_draw.view.PaintingView;
import com.teldarix.learn_to_draw.view.PenView;
import com.teldarix.learn_to_draw.view.ScaleChildFrameLayout;
import com.teldarix.learn_to_draw.widget.PenEnum;
import com.ixtafen.sdkx.AdType;
import com.umeng.analytics.MobclickAgent;

import app.core.AdFlags;
import app.core.AdsManager;
import app.core.AnimatorEndListener;
import app.core.ChoiceDialog;
import app.core.RatePrompt;
import app.core.ExitDialog;
import app.core.ExportHelper;
import app.core.FileUtils;
import app.core.ImageLoader;
import app.core.PrefsHelper;
import app.core.SaveChoiceDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import learn.to.draw.glow.princess.R;

public class PaintingActivity extends BaseActivity implements PenView.RequestListener, PaintingView.PaintingListener,
		ColorSelectorView.OnColorChangeListener, View.OnClickListener {
	private static final String TAG = "PaintingActivity";

	/**
	 * Message codes handled by mHandler. AFTER_SAVED and EXIT are sent from the save thread, and
	 * JUMP_ANIMATOR drives the repeating bounce of the next-step button.
	 */
	public static final int START_COLOR = 0x3;
	public static final int AFTER_SAVED = 0x4;
	public static final int JUMP_ANIMATOR = 0x5;
	public static final int FINISH = 0x6;
	public static final int EXIT = 0x7;

	private PaintingView mPaintingView;
	private PenView curPen;
	/**
	 * Filled by initToolBar with every child of pen_linear plus draw_pen_1 and draw_pen_2. Because
	 * it is a set, a pen added twice is held once, and onColorChange recolors each pen in it.
	 */
	private Set<PenView> penSet;

	private ColorSelectorView mColorSelectorView;

	/**
	 * Name of the saved work, null for a new one. The save thread sets it to the name it wrote, so
	 * later saves overwrite the same files and the export path in showSaveDialog matches.
	 */
	private String painting;
	private String resName;

	/**
	 * Cleared by onDrawOver and set after saving; onBackPressed offers the save dialog only while
	 * this is false.
	 */
	private boolean saved = false;

	/**
	 * Stays true until the first next-step tap in tracing mode; onCreate clears it at once in
	 * color mode. While true, back exits without asking to save.
	 */
	private boolean beforeStart = true;
	private boolean colorMode;
	/**
	 * True while the coloring stage is active; it picks which bitmap is saved as "color" and which
	 * as "track".
	 */
	private boolean startColor = false;

	private ProgressDialog mProgressDialog;

	/**
	 * Set by finish(); both click paths return early afterwards, so a tap landing during close
	 * does nothing.
	 */
	private boolean finish = false;
	private boolean ok_enable = false;

	private String resId;//svg resid
	private int groupPos; //Category position

	/**
	 * Created on the main thread, so messages sent from the save thread run their dialog and UI
	 * work there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case START_COLOR:
					mPaintingView.redraw();
					break;
				case AFTER_SAVED:
					mProgressDialog.dismiss();
					// The rating prompt appears at most once per qualifying save; the save dialog
					// follows when the prompt is dismissed.
					if (AdFlags.showEvaluate) {
						RatePrompt.show(PaintingActivity.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								showSaveDialog();
							}
						});
						AdFlags.showEvaluate = false;
					} else {
						showSaveDialog();
					}
					saved = true;
					break;
				case FINISH:
					mProgressDialog.dismiss();
					finish();
					break;
				case EXIT:
					mProgressDialog.dismiss();
					// Marking the work saved first makes onBackPressed take its plain exit branch
					// instead of asking to save again.
					saved = true;
					onBackPressed();
					break;
				case JUMP_ANIMATOR:
					jumpUpAnimator();
					break;
			}
		}
	};

	/**
	 * Flies the go-coloring button onto the to-color icon. It first scales the button to 1.2 over
	 * 100 ms, then over 200 ms moves its center onto the icon's center, shrinks it to the icon's
	 * size and fades it to half alpha. Example: with an icon 60 wide and a button 200 wide, sx =
	 * 1.2 - 0.3 = 0.9, so at r = 1 the scale is 0.3, which is 60/200.
	 */
	private void hideJumpAnimator() {
		if (startColor) {
			return;
		}
		final View icon = findViewById(R.id.tocolor);
		final View button = findViewById(R.id.nextstep);

		AnimatorSet animatorSet = new AnimatorSet();
		ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1f, 1.2f);
		scaleAnimator.setDuration(100L);
		scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float value = (float) animation.getAnimatedValue();
				button.setScaleX(value);
				button.setScaleY(value);
			}
		});
		// Offsets between the two view centers, taken from the current layout positions.
		final float tx = (icon.getLeft() + icon.getWidth() / 2) - (button.getLeft() +
				button.getWidth() / 2);
		final float ty = (icon.getTop() + icon.getHeight() / 2) - (button.getTop() + button
				.getHeight()
				/ 2);
		final float sx = 1.2f - (float) icon.getWidth() / button.getWidth();
		final float sy = 1.2f - (float) icon.getHeight() / button.getHeight();

		ValueAnimator translateAnimator = ValueAnimator.ofFloat(0, 1f);
		translateAnimator.setDuration(200L);
		translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final float r = (float) animation.getAnimatedValue();
				button.setTranslationX(tx * r);
				button.setTranslationY(ty * r);
				button.setScaleX(1.2f - sx * r);
				button.setScaleY(1.2f - sy * r);
				button.setAlpha(1f - 0.5f * r);
			}
		});

		animatorSet.addListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				showJumpAnimator = false;
				button.setVisibility(View.GONE);

				// Coloring may have started during the animation. In that case the icon stays
				// hidden. Otherwise onComeToColor shows it, because jumpCounter is no longer
				// negative.
				if (startColor) {
					findViewById(R.id.tocolor).setVisibility(View.INVISIBLE);
				} else {
					onComeToColor();
				}
			}
		});

		// The scale-up plays to its end before the move starts.
		animatorSet.play(scaleAnimator).before(translateAnimator);
		animatorSet.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_painting);

		// Shared by undo, redo, camera, next-step, skip-to-end and back-to-draw. Each case that
		// sets id also sends an analytics event with that name.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finish) {
					return;
				}
				String id = null;
				switch (v.getId()) {
					case R.id.nextstep:
						// The first tap starts drawing: it relabels the button and stops its
						// bounce. Each later tap advances one step.
						if (beforeStart) {
							beforeStart = false;
							TextView nextstep = findViewById(R.id.nextstep);
							nextstep.setText(R.string.next_step);
							nextstep.setBackgroundResource(R.drawable.btn_nextstep_selector);

							showJumpAnimator = false;
							id = "start_draw";
						} else {
							id = "next_step";
						}
						findViewById(R.id.skip_to_end).setVisibility(View.VISIBLE);
						v.setVisibility(View.INVISIBLE);
						// The button stays hidden until the painting view calls showNextStep.
						mPaintingView.startTrack();
						break;
					case R.id.redo:
						// Only the codes 3, 2 and 1 change icons. On 3, undo and camera are
						// enabled; on 2, redo is also disabled; on 1, only redo is disabled.
						int redo = mPaintingView.redo();
						if (redo == 3) {
							((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
							((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_selector);
							findViewById(R.id.camera).setEnabled(true);
						} else if (redo == 2) {
							((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
							((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
							((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_selector);
							findViewById(R.id.camera).setEnabled(true);
						} else if (redo == 1) {
							((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
						}
						id = "redo";
						break;
					case R.id.undo:
						// Mirrors redo. On 3, redo is enabled; on 2, undo and camera are disabled
						// and redo is enabled; on 1, undo and camera are disabled.
						int undo = mPaintingView.undo();
						if (undo == 3) {
							((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_selector);
						} else if (undo == 2) {
							((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
							((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_selector);
							((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_disable);
							findViewById(R.id.camera).setEnabled(false);
						} else if (undo == 1) {
							((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
							((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_disable);
							findViewById(R.id.camera).setEnabled(false);
						}
						id = "undo";
						break;
					case R.id.camera:
						// A save without leaving, which ends in the AFTER_SAVED dialogs.
						saveWork(false);
						id = "camera";
						break;
					case R.id.back_to_draw:
						if (startColor) {
							// Setting 1000 keeps jumpCounter non-negative, so onComeToColor shows
							// the small to-color icon instead of the bouncing go-coloring button
							// again.
							jumpCounter = 1000;
							changeColorMode(false);
							mPaintingView.resetToTrack();
							onComeToColor();
							id = "back_to_draw";
						} else {
							onBackPressed();
							id = "back_to_list";
						}
						break;
					case R.id.skip_to_end:
						v.setVisibility(View.INVISIBLE);
						findViewById(R.id.nextstep).setVisibility(View.INVISIBLE);
						mPaintingView.skipToEnd();
						break;
				}
				if (id != null) {
					MobclickAgent.onEvent(PaintingActivity.this, id);
				}
			}
		};
		findViewById(R.id.undo).setOnClickListener(onClickListener);
		findViewById(R.id.redo).setOnClickListener(onClickListener);
		findViewById(R.id.camera).setOnClickListener(onClickListener);
		// Stays disabled until onDrawOver reports a stroke.
		findViewById(R.id.camera).setEnabled(false);
		findViewById(R.id.nextstep).setOnClickListener(onClickListener);
		findViewById(R.id.skip_to_end).setOnClickListener(onClickListener);
		findViewById(R.id.back_to_draw).setOnClickListener(onClickListener);

		mPaintingView = findViewById(R.id.painting_view);

		// When the extras are missing, pos defaults to 0 and colorMode to true.
		groupPos = getIntent().getIntExtra("pos", 0);
		colorMode = getIntent().getBooleanExtra("colorMode", true);
		resId = getIntent().getStringExtra("resId");
		resName = getIntent().getStringExtra("resName");

		painting = getIntent().getStringExtra("painting");

		initToolBar();

		if (colorMode) {
			beforeStart = false;
			// Color mode needs either an svg resource or a saved painting; with neither, the
			// activity closes and returns before the views are configured.
			if (resId == null && painting == null) {
				finish();
				return;
			}
			// A saved painting is loaded only when no svg resource is given.
			if (resId == null) {
				mPaintingView.setPainting(painting);
			}
			findViewById(R.id.nextstep).setVisibility(View.GONE);
		}
		resetTools(colorMode);
		mPaintingView.setColorMode(colorMode);
		mPaintingView.setSvgResId(resId);
		mPaintingView.setPaintingListener(this);

		if (colorMode) {
			changeColorMode(true);
		}

		if (resId == null) {
			findViewById(R.id.nextstep).setVisibility(View.GONE);
		} else {
			// The first bounce of the start button fires after one second; jumpUpAnimator then
			// repeats it.
			mHandler.sendEmptyMessageDelayed(JUMP_ANIMATOR, 1000);
		}
		// An interstitial is shown only when no ad wait or block is set, one is loaded, and more
		// than 30000 ms have passed since the last one. The time is kept in static AdFlags, so the
		// gap holds across screens.
		if (!AdFlags.waitForAd && !AdFlags.adsBlocked && AdsManager.INSTANCE.hasAd(AdType.INTERSTITIAL)) {
			long time = System.currentTimeMillis();
			if (time - AdFlags.lastInterstitialTime > 30000) {
				AdsManager.INSTANCE.showAd(AdType.INTERSTITIAL, null);
				AdFlags.lastInterstitialTime = time;
				Adjust.trackEvent(new AdjustEvent(getString(R.string.adjust_interstitial)));
			}
		}
	}

	@Override
	public void onComeToColor() {
		if (jumpCounter < 0 && resId != null) {
			final TextView v = findViewById(R.id.nextstep);
			findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
			v.setText(R.string.go_coloring);
			v.setBackgroundResource(R.drawable.btn_gocoloring_selector);
			v.setOnClickListener(this);
			v.setVisibility(View.VISIBLE);
			showJumpAnimator = true;
			jumpCounter = 0;
			jumpUpAnimator();
		} else {
			ImageView v = findViewById(R.id.tocolor);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onColorChange(int color) {
		for (PenView pen : penSet) {
			pen.setColor(color);
		}
		mPaintingView.setColor(color);
	}

	private void initToolBar() {
		penSet = new HashSet<>();
		LinearLayout penLayout = findViewById(R.id.pen_linear);
		for (int i = 0; i < penLayout.getChildCount(); i++) {
			penSet.add((PenView) penLayout.getChildAt(i));
		}
		penSet.add(findViewById(R.id.draw_pen_1));
		penSet.add(findViewById(R.id.draw_pen_2));
		for (PenView pen : penSet) {
			pen.setRequestListener(this);
		}
		ViewSwitcher switcher = findViewById(R.id.tools);
		switcher.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_in));
		switcher.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.toolbar_out));
	}

	// Counts saves; true on the 3rd, 6th, 12th, 24th, 48th and 96th one
	private boolean isEvaluate() {
		// The count is stored in preferences under "counter", so it keeps growing across launches;
		// 3 << i covers i = 0 to 5, and no count above 96 returns true. Example: a count of 12
		// matches 3 << 2.
		int counter = PrefsHelper.getInt(this, "counter", 0) + 1;
		PrefsHelper.putInt(this, "counter", counter);
		for (int i = 0; i < 6; i++) {
			if (counter == 3 << i) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects the first pen and the color selector of the requested stage. showNext moves to the
	 * coloring tools and showPrevious back to the drawing tools. The delayed task reads curPen
	 * when it runs, so if another pen was picked within the second, that pen gets the call.
	 */
	private void resetTools(boolean changeToColor) {
		ViewSwitcher switcher = findViewById(R.id.tools);
		curPen = findViewById(changeToColor ? R.id.color_pen_1 : R.id.draw_pen_1);
		mColorSelectorView = findViewById(changeToColor ? R.id.color_selector : R.id.color_selector_draw);
		mColorSelectorView.setOnColorChangeListener(this);

		if (changeToColor) {
			switcher.showNext();
			mPaintingView.setBrushName(curPen.getPenName());
		} else {
			mPaintingView.setBrushName(curPen.getPenName());
			switcher.showPrevious();
		}
		mPaintingView.setBucketMode(false);
		mPaintingView.setColor(curPen.getColor());

		switcher.postDelayed(new Runnable() {
			@Override
			public void run() {
				curPen.onClick(null);
			}
		}, 1000);
	}

	public boolean onHideAnimationEnd(int type) {
		curPen.hideTool();
		return false;
	}

	@Override
	public boolean onRequestAnimationStart(PenEnum type, PenView view) {
		boolean eraser = false;
		if (type == PenEnum.Eraser) {
			mPaintingView.setEraserMode(true);
			mPaintingView.setBrushName(Eraser.class.getName());
			eraser = true;
		} else {
			if (type == PenEnum.Bucket) {
				mPaintingView.setBucketMode(true);
			} else {
				mPaintingView.setBrushName(type.getClsName());
				mPaintingView.setBucketMode(false);
			}
		}
		boolean isReady = false;
		for (PenView penView : penSet) {
			if (!penView.isReady() && !isReady) {
				continue;
			}
			isReady = true;
		}
		// Later hideTool calls and the delayed task in resetTools target this pen.
		curPen = view;

		// The eraser leaves the current color untouched; other pens push their own color to the
		// view and the selector.
		if (!eraser) {
			mPaintingView.setColor(curPen.getColor());
			mColorSelectorView.changeColor(curPen.getColor());
		}
		curPen.hideTool();
		return false;
	}

	@Override
	public void onBackPressed() {
		// Saving from this dialog passes back = true, so the save ends with the EXIT message and
		// closes the screen.
		if (!saved && !beforeStart) {
			ExitDialog dialog = new ExitDialog(this);
			dialog.setTitleText(R.string.save);
			dialog.setMessage(R.string.is_save_draw);
			dialog.setPositiveText(R.string.save);
			dialog.setNegativeText(R.string.not_save);
			dialog.setListener(new ChoiceDialog.Listener() {
				@Override
				public void onChoice(int id) {
					if (id == R.id.dialog_positive) {
						saveWork(true);
					} else if (id == R.id.dialog_negative) {
						MobclickAgent.onEvent(PaintingActivity.this, "exit_without_save");
						finish();
					}
				}
			});
			dialog.show();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		this.finish = true;
		((ScaleChildFrameLayout) mPaintingView.getParent()).release();
	}

	private void showSaveDialog() {
		// The positive button opens the painting list for the same mode and category, and the
		// negative button opens the works list; both clear the stack above the target and close
		// this screen. Any other id exports the saved PNG and leaves this screen open.
		ChoiceDialog dialog = new SaveChoiceDialog(this);
		dialog.setListener(new ChoiceDialog.Listener() {
			@Override
			public void onChoice(int id) {
				Intent intent = null;
				switch (id) {
					case R.id.dialog_positive:
						MobclickAgent.onEvent(PaintingActivity.this, "save_new_work");
						intent = new Intent(PaintingActivity.this, PaintingListActivity.class);
						intent.putExtra("colorMode", colorMode);
						intent.putExtra("pos", groupPos);
						break;
					case R.id.dialog_negative:
						MobclickAgent.onEvent(PaintingActivity.this, "save_my_work");
						intent = new Intent(PaintingActivity.this, WorksActivity.class);
						break;
					default:
						if (!TextUtils.isEmpty(painting)) {
							File imageFolder = new File(getFilesDir(), "images");
							if (!imageFolder.exists()) {
								return;
							}
							ExportHelper.export(id, PaintingActivity.this, imageFolder.getAbsolutePath() +
									File.separator + painting + ".png");
						}
						return;
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		dialog.setPositiveText(R.string.new_work);
		dialog.setNegativeText(R.string.my_work_Lower);
		dialog.show();
	}

	@Override
	public void onDrawOver() {
		// A finished stroke makes the work unsaved, enables undo and camera, and disables redo.
		saved = false;
		((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_selector);
		((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
		((ImageView) findViewById(R.id.camera)).setImageResource(R.drawable.ic_camera_selector);
		findViewById(R.id.camera).setEnabled(true);
	}

	/**
	 * Each bounce checks this flag, so setting it false ends the loop after the bounce that is
	 * running.
	 */
	private boolean showJumpAnimator = true;
	/**
	 * It stays negative until onComeToColor sets it to 0; the bounce end then counts to 3, and at
	 * 3 the button flies off. back_to_draw sets 1000 so it never goes negative again.
	 */
	private int jumpCounter = -100000;

	/**
	 * One 1000 ms bounce through the translationY keyframes 0, 0, -40, 10, 0. Its end schedules
	 * the next bounce one second later.
	 */
	private void jumpUpAnimator() {
		if (!showJumpAnimator) {
			return;
		}
		View v = findViewById(R.id.nextstep);
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", new float[]{0f, 0f, -40f, 10f, 0f});
		animator.setInterpolator(new AccelerateInterpolator());
		animator.setDuration(1000);
		animator.addListener(new AnimatorEndListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mHandler.sendEmptyMessageDelayed(JUMP_ANIMATOR, 1000);
				jumpCounter++;

				// The message just queued is removed, so the fly-off animation replaces any
				// further bounce.
				if (jumpCounter == 3) {
					mHandler.removeMessages(JUMP_ANIMATOR);
					hideJumpAnimator();
				}
			}
		});
		animator.start();
	}

	/**
	 * Swaps the stage: sets startColor, hides the to-color icon while coloring and shows it while
	 * tracing, and resets the tools. START_COLOR is posted, so the redraw runs after the current
	 * callback returns.
	 */
	public void changeColorMode(boolean colorMode) {
		((ImageView) findViewById(R.id.undo)).setImageResource(R.drawable.ic_undo_disable);
		((ImageView) findViewById(R.id.redo)).setImageResource(R.drawable.ic_redo_disable);
		this.startColor = colorMode;
		findViewById(R.id.tocolor).setVisibility(colorMode ? View.INVISIBLE : View.VISIBLE);
		resetTools(colorMode);
		if (colorMode) {
			mHandler.sendEmptyMessage(START_COLOR);
		}
	}

	public void saveDrawingBitmap(final boolean back) {
		// The save runs on a new thread; only the final message returns to the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String name;

				if (painting == null) {
					// A new work is named by the current time in milliseconds.
					name = System.currentTimeMillis() + "";
				} else {
					name = painting;
				}
				File folderFile = new File(getFilesDir(), "images");
				if (!folderFile.exists()) {
					folderFile.mkdir();
				}
				File file = new File(folderFile, name + ".png");
				FileUtils.saveBitmap(mPaintingView.createBitmap(startColor), file);

				HashMap<String, ArrayList<String>> svgMap = MainActivity.getSvgMap();
				if (svgMap != null) {
					// For a new work, the PNG path is put at the front of resName's list, and a
					// list is created if none exists. For an existing work, the matching path
					// moves to the front of each list that holds it; break leaves only the inner
					// loop.
					if (painting == null) {
						ArrayList<String> list = svgMap.get(resName);
						if (list == null) {
							list = new ArrayList<>();
							svgMap.put(resName, list);
						}
						list.add(0, file.getAbsolutePath());
					} else {
						String absolutePath = file.getAbsolutePath();
						Set<String> svgNames = svgMap.keySet();

						for (String svgName : svgNames) {
							ArrayList<String> svgList = svgMap.get(svgName);
							for (int i = 0; i < svgList.size(); i++) {
								if (absolutePath.equals(svgList.get(i))) {
									svgList.add(0, svgList.remove(i));
									break;
								}
							}
						}
					}
					File infoFile = new File(getFilesDir(), "svg_map");
					if (!infoFile.exists()) {
						try {
							infoFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The whole map is written to files/svg_map after each save.
					FileUtils.writeObject(svgMap, infoFile.getAbsolutePath());
				}

				File folder = new File(getFilesDir(), name);
				folder.mkdir();

				File trackFile = new File(folder, "track");
				File colorFile = new File(folder, "color");

				// While coloring, the color bitmap is saved as "color" and the track bitmap as
				// "track". While tracing, the two are saved the other way round. If tracing and no
				// track bitmap exists, a blank ARGB_8888 bitmap the size of the color bitmap is
				// saved as "color".
				FileUtils.saveBitmap(mPaintingView.getColorBitmap(), startColor ? colorFile : trackFile);
				if (!startColor && mPaintingView.getTrackBitmap() == null) {
					FileUtils.saveBitmap(Bitmap.createBitmap(mPaintingView.getColorBitmap().getWidth(), mPaintingView
							.getColorBitmap().getHeight(), Bitmap.Config.ARGB_8888), colorFile);
				} else {
					FileUtils.saveBitmap(mPaintingView.getTrackBitmap(), !startColor ? colorFile : trackFile);
				}

				ImageLoader.getInstance().notifyMediaScan(PaintingActivity.this, file.getAbsolutePath());
				// Later saves reuse this name and overwrite the same files.
				PaintingActivity.this.painting = name;
				mHandler.sendEmptyMessage(back ? EXIT : AFTER_SAVED);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (finish) {
			return;
		}
		showJumpAnimator = false;

		changeColorMode(true);
		MobclickAgent.onEvent(this, "to_color");
		findViewById(R.id.tocolor).setOnClickListener(null);
		findViewById(R.id.nextstep).setOnClickListener(null);
		findViewById(R.id.nextstep).setVisibility(View.GONE);
	}

	@Override
	public void hideSkipToEnd() {
		findViewById(R.id.skip_to_end).setVisibility(View.INVISIBLE);
	}

	@Override
	public void showNextStep() {
		findViewById(R.id.nextstep).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the bounce loop: a bounce still running posts once more, and that message stops.
		showJumpAnimator = false;
		mHandler.removeMessages(JUMP_ANIMATOR);
		mPaintingView.release();
	}

	public void saveWork(boolean back) {
		// Every save advances the rating counter, so the prompt follows the 3rd, 6th, 12th save
		// and so on.
		AdFlags.showEvaluate = isEvaluate();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.saving));
		// Only outside touches are blocked; mHandler dismisses the dialog when the save thread
		// reports back.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();

		saveDrawingBitmap(back);
	}
}
