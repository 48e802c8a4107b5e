/*
 * The colours come from the paletteColors attribute, falling back to R.array.palette_colors, and
 * are fixed for the life of the view. selected is an index into colors, or -1 for none, and onDraw
 * reads it to put a white ring round the chosen swatch and draw it larger. A colour is reported to
 * the listener only when a finger lifts; changeColor never calls the listener.
 */
package com.teldarix.learn_to_draw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import learn.to.draw.glow.princess.R;

/**
 * A palette: a row of colour swatches (the colors array of the layout). A tap selects a swatch and
 * reports its colour; changeColor selects a colour from outside.
 */
public class ColorSelectorView extends View {

	public interface OnColorChangeListener {
		void onColorChange(int color);
	}

	/**
	 * Read once in the constructor; an empty array draws nothing and ignores taps.
	 */
	private final int[] colors;
	private int selected = -1;
	private OnColorChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSelectorView);
		int arrayId = a.getResourceId(R.styleable.ColorSelectorView_paletteColors, R.array.palette_colors);
		a.recycle();
		colors = getResources().getIntArray(arrayId);
	}

	public void setOnColorChangeListener(OnColorChangeListener listener) {
		this.listener = listener;
	}

	/** Selects the swatch of this colour, or none when the palette lacks it. */
	public void changeColor(int color) {
		selected = -1;
		for (int i = 0; i < colors.length; i++) {
			// There is no break, so when a colour is listed twice the last match is selected.
			if (colors[i] == color) {
				selected = i;
			}
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The width check keeps the division below from dividing by zero before layout.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && colors.length > 0 && getWidth() > 0) {
			// The cells are equal slices of the width. With 5 colours on 500 px, x = 260 gives
			// (int) 2.6 = 2. A lift past the right edge gives an index beyond the end, which the
			// check below ignores.
			int index = (int) (event.getX() * colors.length / getWidth());
			if (index >= 0 && index < colors.length) {
				selected = index;
				invalidate();
				if (listener != null) {
					listener.onColorChange(colors[index]);
				}
			}
		}
		// Every event is consumed, so the view keeps getting the gesture through to ACTION_UP.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (colors.length == 0) {
			return;
		}
		float cell = (float) getWidth() / colors.length;
		// The swatch radius is 40% of the smaller of cell width and height. Unselected swatches
		// are drawn at 0.8 of it, and the selected one at full size over a white ring of 1.2 times
		// the radius.
		float radius = Math.min(cell, getHeight()) * 0.4f;
		for (int i = 0; i < colors.length; i++) {
			float cx = cell * (i + 0.5f);
			float cy = getHeight() / 2f;
			if (i == selected) {
				paint.setColor(Color.WHITE);
				canvas.drawCircle(cx, cy, radius * 1.2f, paint);
			}
			paint.setColor(colors[i]);
			canvas.drawCircle(cx, cy, i == selected ? radius : radius * 0.8f, paint);
		}
	}
}
