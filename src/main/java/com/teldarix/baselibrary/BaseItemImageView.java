/*
 * Whatever AppCompatImageView draws comes first, and the bitmap from setSvgImageBitmap is drawn on
 * top of it. The bitmap is scaled to fit the padded content box without cropping and centred
 * there. Each call to the setter invalidates the view. onDraw works out the destination rectangle
 * again on every frame, so a change of size or padding needs no extra call.
 */
package com.teldarix.baselibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A list item's picture: the painting's SVG image, with the saved work (if any) drawn over it,
 * fitted into the view's content area.
 */
public class BaseItemImageView extends AppCompatImageView {
	private Bitmap svgImageBitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dst = new Rect();

	public BaseItemImageView(Context context) {
		super(context);
	}

	public BaseItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** The saved work to draw over the image; null shows the image alone. */
	public void setSvgImageBitmap(Bitmap bitmap) {
		svgImageBitmap = bitmap;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (svgImageBitmap == null) {
			return;
		}
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		// The smaller ratio wins, so the whole bitmap fits. For example, a 200x100 area and a
		// 400x400 bitmap give min(0.5, 0.25) = 0.25, which draws the bitmap at 100x100.
		float scale = Math.min((float) w / svgImageBitmap.getWidth(), (float) h / svgImageBitmap.getHeight());
		int bw = (int) (svgImageBitmap.getWidth() * scale);
		int bh = (int) (svgImageBitmap.getHeight() * scale);
		// The leftover space is split evenly on both sides. With w = 200 and bw = 100, left is
		// paddingLeft + 50.
		int left = getPaddingLeft() + (w - bw) / 2;
		int top = getPaddingTop() + (h - bh) / 2;
		dst.set(left, top, left + bw, top + bh);
		// A null source rectangle takes the whole bitmap into dst, and the filter flag smooths the
		// scaling.
		canvas.drawBitmap(svgImageBitmap, null, dst, paint);
	}
}
