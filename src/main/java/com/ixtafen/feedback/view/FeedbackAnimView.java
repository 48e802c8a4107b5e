/*
 * Draws either a full ring or, while loading, a quarter arc whose start angle follows the uptime
 * clock. showLoading and hideLoading flip the flag and redraw, and onDraw keeps scheduling frames
 * only while loading.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;

import app.core.FeedbackUtils;

/**
 * A ring in the theme's primary colour. While loading only a quarter of it is drawn, turning once
 * a second.
 */
public class FeedbackAnimView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean loading;

    public FeedbackAnimView(Context context) {
        this(context, null);
    }

    public FeedbackAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(FeedbackUtils.resolveColor(context, R.attr.feedbackPrimaryColor, Color.WHITE));
    }

    public boolean isLoading() {
        return loading;
    }

    public void showLoading() {
        loading = true;
        invalidate();
    }

    public void hideLoading() {
        loading = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by it; for example, a
        // 100×100 view gets a 10px stroke and bounds from 10 to 90.
        final float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        if (loading) {
            // Each millisecond of the 1000ms cycle adds 0.36°; for example, 250ms in gives a start
            // of 90°, so the arc makes one turn per second.
            canvas.drawArc(bounds, (SystemClock.uptimeMillis() % 1000) * 0.36f, 90f, false, paint);
            // Asking for the next frame from onDraw keeps the arc turning; after hideLoading, no
            // more frames are requested.
            postInvalidateOnAnimation();
        } else {
            canvas.drawOval(bounds, paint);
        }
    }
}
