/*
 * One ValueAnimator runs from 0 to 1 every 8 seconds and repeats without end. Each frame stores
 * the value in phase and invalidates the view, and onDraw places one circle for each entry of
 * COLORS from that phase. startAnimator does nothing while the animator is running. stopAnimator
 * cancels the animator and drops it, and detaching from the window stops it too. setActivity lets
 * frames cancel the animation once that screen is finishing.
 */
package com.teldarix.baselibrary;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The main screen's background animation: coloured bubbles rise and sway while the screen is
 * visible (startAnimator in onStart, stopAnimator in onStop).
 */
public class HomeAnimatorView extends View {
	private static final int[] COLORS = {0x80F48FB1, 0x80A5D6A7, 0x8090CAF9, 0x80FFE082, 0x80CE93D8};
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator;
	private Activity activity;
	private float phase = 0;

	public HomeAnimatorView(Context context) {
		this(context, null);
	}

	public HomeAnimatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void startAnimator() {
		if (animator != null && animator.isRunning()) {
			return;
		}
		// A fresh animator is made on each start, so a start after stopAnimator begins again from
		// phase 0 on its next frame.
		animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(8000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Frames stop once the screen is finishing.
				if (activity != null && activity.isFinishing()) {
					animation.cancel();
					return;
				}
				phase = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void stopAnimator() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimator();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		for (int i = 0; i < COLORS.length; i++) {
			// Each circle is shifted by i/5 of a cycle so the circles stay spread out. With phase
			// 0.9, circle 1 gets t = (0.9 + 0.2) % 1 = 0.1.
			float t = (phase + i / (float) COLORS.length) % 1f;
			// The x position is the centre of column i plus a sideways sway of up to 4% of the
			// width, one full sine swing per cycle.
			float x = w * (i + 0.5f) / COLORS.length + (float) Math.sin(t * 2 * Math.PI) * w * 0.04f;
			// y runs from 1.1h at t = 0 to -0.1h at t = 1. The radius is at most 0.05h, so each
			// circle starts fully below the bottom edge and ends fully above the top edge, and its
			// jump back is never seen.
			float y = h * (1.1f - 1.2f * t);
			paint.setColor(COLORS[i]);
			canvas.drawCircle(x, y, Math.min(w, h) * 0.05f, paint);
		}
	}
}
