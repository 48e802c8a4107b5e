/*
 * The animation is built and started in onAttachedToWindow. progress rises from 0 to 1 over
 * DURATION and drives both the circle's radius and the text's alpha. handler and activity are read
 * only when the animation ends, so setting them any time before then is enough. Detaching cancels
 * the animator, and the listener's flag then keeps onAnimationEnd from sending anything.
 */
package com.teldarix.baselibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * The launch screen's opening animation: a circle grows from the centre while the app name fades
 * in. When it ends, one empty message goes to the handler.
 */
public class SplashView extends View {
	private static final long DURATION = 1500;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler handler;
	private Activity activity;
	private ValueAnimator animator;
	private float progress = 0;

	public SplashView(Context context) {
		this(context, null);
	}

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new animator is made on every attach, so a view that is detached and attached again
		// plays the splash from the start.
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// ValueAnimator.cancel also calls onAnimationEnd, so this flag is how the end callback
			// tells a cancel apart from a natural finish.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// A cancelled animation (the view left its window) or a finishing screen sends nothing.
				if (!cancelled && handler != null && (activity == null || !activity.isFinishing())) {
					handler.sendEmptyMessage(0);
				}
			}
		});
		// The animation starts on attach, even before the first layout. While the size is still
		// zero, the frames draw nothing visible.
		animator.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		canvas.drawColor(Color.rgb(255, 236, 179));
		paint.setColor(Color.rgb(244, 143, 177));
		// The radius grows linearly to 35% of the shorter side. At progress 0.5 on a 1080x1920
		// view, it is 1080 * 0.35 * 0.5 = 189 px.
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) * 0.35f * progress, paint);
		paint.setColor(Color.WHITE);
		// The alpha follows progress, so 0.5 gives (int) 127.5 = 127.
		paint.setAlpha((int) (255 * progress));
		paint.setTextSize(Math.min(w, h) * 0.08f);
		// The app label is looked up from the PackageManager on every frame. The y given here is
		// the text baseline, so the text sits just above the centre.
		canvas.drawText(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()).toString(),
				w / 2f, h / 2f, paint);
		paint.setAlpha(255);
	}
}
