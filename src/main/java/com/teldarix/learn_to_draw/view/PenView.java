/*
 * Draws a toolbar pen as up to three stacked drawables chosen by its PenEnum, with only the middle
 * layer tinted in the pen's colour, and slides the pen up or down as a selection cue. The
 * constructor reads the type and colour from the layout, loads the layers and parks the pen a
 * third of its height down once it has a size. A tap slides it back to zero offset and hands the
 * pen to the RequestListener, while hideTool lowers every other PenView in the same parent.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.teldarix.learn_to_draw.widget.PenEnum;

import learn.to.draw.glow.princess.R;

/**
 * A pen of the toolbars, drawn from its PenEnum's drawables (bottom, the colour part tinted in the
 * pen's colour, top). Its type and colour are set in the layout (penType, penColor). A tap raises
 * it and asks the RequestListener to use it; hideTool lowers the other pens beside it.
 */
public class PenView extends View implements View.OnClickListener {

	public interface RequestListener {
		boolean onRequestAnimationStart(PenEnum type, PenView view);
	}

	private static final long ANIMATION_MS = 200;

	private final PenEnum pen;
	private int color;
	private final Drawable bottom;
	private final Drawable colorPart;
	private final Drawable top;
	private RequestListener requestListener;
	private boolean animating;

	public PenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PenView);
		// An id that getPenEnum doesn't map gives null, which falls back to Pencil_Line below, as
		// does an absent attribute.
		PenEnum type = PenEnum.getPenEnum(a.getInt(R.styleable.PenView_penType, PenEnum.Pencil_Line.getId()));
		pen = type != null ? type : PenEnum.Pencil_Line;
		color = a.getColor(R.styleable.PenView_penColor, 0xFF000000);
		a.recycle();
		bottom = load(pen.getBottomResId());
		colorPart = load(pen.getColorResId());
		top = load(pen.getTopResId());
		setColor(color);
		setOnClickListener(this);
		// The height is still 0 while the view is built, so the lowering is posted; at a height of
		// 90 px the pen ends 30 px down.
		post(new Runnable() {
			@Override
			public void run() {
				setTranslationY(loweredY());
			}
		});
	}

	private Drawable load(int resId) {
		// A resource id of 0 means the pen has no such layer and gives null, which setColor and
		// onDraw skip; mutate gives this view its own drawable state, so its tint does not reach
		// other drawables from the same resource.
		return resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId).mutate();
	}

	/** The brush class name of this pen; null for the bucket. */
	public String getPenName() {
		return pen.getClsName();
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		if (colorPart != null) {
			// SRC_IN keeps the layer's shape and alpha and replaces its colours with this one.
			colorPart.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		invalidate();
	}

	public void setRequestListener(RequestListener requestListener) {
		this.requestListener = requestListener;
	}

	/** True while the pen is not moving. */
	public boolean isReady() {
		return !animating;
	}

	@Override
	public void onClick(View v) {
		move(0);
		if (requestListener != null) {
			requestListener.onRequestAnimationStart(pen, this);
		}
	}

	/** Lowers the other pens of this pen's toolbar. */
	public void hideTool() {
		ViewGroup parent = (ViewGroup) getParent();
		if (parent == null) {
			return;
		}
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child != this && child instanceof PenView) {
				((PenView) child).move(((PenView) child).loweredY());
			}
		}
	}

	private float loweredY() {
		return getHeight() / 3f;
	}

	private void move(float translationY) {
		// Cleared only by the end action, so isReady is false for the 200 ms slide.
		animating = true;
		animate().translationY(translationY).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				animating = false;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fixed order: the colour part goes over the bottom and under the top, each stretched to
		// the whole view.
		for (Drawable d : new Drawable[]{bottom, colorPart, top}) {
			if (d != null) {
				d.setBounds(0, 0, getWidth(), getHeight());
				d.draw(canvas);
			}
		}
	}
}
