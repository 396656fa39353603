/*
 * Draws 28 symbols in equal cells down the view's height and turns touches into letter events for
 * one listener. onTouchEvent maps the finger's y to a cell and reports each change of cell once
 * while the finger is down. On lift or cancel it reports the last cell with isTouch false.
 * touchIndex, which is -1 when no finger is down, carries this state from one event to the next.
 */
package com.melsavio.nes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical bar of the star symbol, "#" and A to Z. Touching or sliding reports the letter under
 * the finger; lifting reports isTouch false.
 */
public class QuickIndexBar extends View {
    /**
     * Splitting on single spaces gives 28 entries: the star symbol, "#", then the 26 letters.
     */
    private static final String[] LETTERS = ("\u2606 # A B C D E F G H I J K L M N O P Q R S T U V W X Y Z").split(" ");

    public interface OnTouchLetterChangeListener {
        void onTouchLetterChange(boolean isTouch, String touchingLetter);
    }

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListener listener;
    private int touchIndex = -1;

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    private float cellHeight() {
        // Each symbol gets an equal share of the height; for example, a 560 px view gives 20 px
        // cells.
        return (float) getHeight() / LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits three quarters of the way down its cell, so with 20 px cells, cell
            // 0 is drawn at y 15.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight() * (i + 0.75f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped to 0..27, so a finger dragged above or below the bar still maps to the first or
        // last symbol; with 20 px cells, y 45 gives 45 / 20 = 2, which is "A".
        int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / cellHeight())));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of cell is reported, so moving within one letter fires no repeat
                // events.
                if (index != touchIndex) {
                    touchIndex = index;
                    if (listener != null) listener.onTouchLetterChange(true, LETTERS[index]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The -1 check skips an up or cancel that no down came before.
                if (listener != null && touchIndex != -1) listener.onTouchLetterChange(false, LETTERS[touchIndex]);
                touchIndex = -1;
                break;
        }
        // Every event is consumed so the bar keeps receiving the moves and the up of a gesture.
        return true;
    }
}
