/*
 * Draws a white three-quarter ring and spins the whole view with a rotation animator. start()
 * begins an endless one-second turn at constant speed, and stop() cancels it, leaving the view at
 * whatever angle it had reached.
 */
package com.melsavio.nes.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Spinner of the loading dialog: an open ring that turns between start() and stop().
 */
public class CircularView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private ObjectAnimator animator;

    public CircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 4 dp stroke, converted to pixels by the display density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        animator.start();
    }

    public void stop() {
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the stroke, which is centred on the oval's edge,
        // inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Sweeps 270 degrees from 0 (three o'clock), leaving a 90-degree gap that makes the
        // turning visible.
        canvas.drawArc(bounds, 0, 270, false, paint);
    }
}
