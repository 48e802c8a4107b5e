/*
 * Draws STEPS dots spaced evenly across the width and colours those whose index is below
 * currentState as done; setCurrentState redraws.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixtafen.android.feedback.R;

import app.core.FeedbackUtils;

/**
 * The step marks of the main page (1: choose, 2: describe): the steps up to the current one in the
 * theme's primary colour, the rest in the secondary text colour.
 */
public class FeedbackIndicator extends View {

    private static final int STEPS = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int doneColor;
    private final int todoColor;
    /**
     * Starts at step 1, so the first dot shows as done before any call.
     */
    private int currentState = 1;

    public FeedbackIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        doneColor = FeedbackUtils.resolveColor(context, R.attr.feedbackPrimaryColor, Color.WHITE);
        todoColor = FeedbackUtils.resolveColor(context, R.attr.feedbackTextSecondaryColor, Color.GRAY);
    }

    public void setCurrentState(int state) {
        currentState = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each step gets an equal slot with its dot centred in it; for example, width 200 and
        // height 40 give slots of 100, centres at 50 and 150, and radius 10.
        final float step = getWidth() / (float) STEPS;
        final float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < STEPS; i++) {
            // With currentState 1 only the first dot is done; 0 leaves both to do, and 2 or more
            // marks both done.
            paint.setColor(i < currentState ? doneColor : todoColor);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
