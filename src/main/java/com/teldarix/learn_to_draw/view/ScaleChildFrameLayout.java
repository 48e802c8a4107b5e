/*
 * Passes one-finger touches through to the first child and turns two-finger gestures into a zoom
 * and pan of that child, through its scale and translation. As soon as a second finger is down,
 * onInterceptTouchEvent takes over the gesture. begin records the finger distance, midpoint, scale
 * and translation that each later move is measured against. release undoes the whole transform.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The parent of the painting: one finger goes to the child, two fingers zoom (1x to 4x) and pan it.
 */
public class ScaleChildFrameLayout extends FrameLayout {
	private static final float MAX_SCALE = 4f;

	private boolean scaling;
	private float startDistance;
	private float startMidX;
	private float startMidY;
	private float startScale;
	private float startTx;
	private float startTy;

	public ScaleChildFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
		// child.
		if (ev.getPointerCount() >= 2 && getChildCount() > 0) {
			begin(ev);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		if (child == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// A further finger re-bases the gesture on the current transform, so the child
				// doesn't jump.
				begin(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (scaling && ev.getPointerCount() >= 2) {
					// Example: scale 1 with fingers 200 px apart spreading to 400 px gives 2, and
					// a 1000 px wide child may then move 500 px either way, its overhang on each
					// side with the default centre pivot.
					float scale = startScale * distance(ev) / startDistance;
					scale = Math.max(1f, Math.min(MAX_SCALE, scale));
					float maxX = child.getWidth() * (scale - 1) / 2;
					float maxY = child.getHeight() * (scale - 1) / 2;
					child.setScaleX(scale);
					child.setScaleY(scale);
					child.setTranslationX(clamp(startTx + midX(ev) - startMidX, maxX));
					child.setTranslationY(clamp(startTy + midY(ev) - startMidY, maxY));
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The count still includes the finger going up, so 2 means only one will remain.
				if (ev.getPointerCount() <= 2) {
					scaling = false;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				scaling = false;
				break;
		}
		return true;
	}

	/** Puts the child back to its normal size and place. */
	public void release() {
		scaling = false;
		View child = getChildAt(0);
		if (child != null) {
			child.animate().cancel();
			child.setScaleX(1f);
			child.setScaleY(1f);
			child.setTranslationX(0f);
			child.setTranslationY(0f);
		}
	}

	private void begin(MotionEvent ev) {
		View child = getChildAt(0);
		if (ev.getPointerCount() < 2 || child == null) {
			return;
		}
		scaling = true;
		// At least 1, so fingers at the same point never divide by zero in onTouchEvent.
		startDistance = Math.max(1f, distance(ev));
		startMidX = midX(ev);
		startMidY = midY(ev);
		startScale = child.getScaleX();
		startTx = child.getTranslationX();
		startTy = child.getTranslationY();
	}

	private static float clamp(float value, float max) {
		return Math.max(-max, Math.min(max, value));
	}

	private static float distance(MotionEvent ev) {
		return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
	}

	private static float midX(MotionEvent ev) {
		return (ev.getX(0) + ev.getX(1)) / 2;
	}

	private static float midY(MotionEvent ev) {
		return (ev.getY(0) + ev.getY(1)) / 2;
	}
}
