/*
 * Draws 27 index labels spaced evenly down its height and maps touches onto them. onTouchEvent
 * turns the finger's y into a label index and stores it in selected, which onDraw reads to
 * highlight that label. The optional listener hears a letter only when the index changes, and
 * hears the end on up or cancel, when the highlight is cleared.
 */
package com.dravivan.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical strip of the index letters A to Z and #. Touching or sliding over it reports the letter
 * under the finger, and lifting the finger reports the end.
 */
public class AssortView extends View {

    /**
     * Hears the letter under the finger.
     */
    public interface OnTouchAssortListener {
        void onTouchAssortListener(String letter);

        void onTouchAssortUP();
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchAssortListener listener;
    private int selected = -1;

    public AssortView(Context context) {
        super(context);
    }

    public AssortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchAssortListener(OnTouchAssortListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each label gets an equal slice of the height, for example 540 px / 27 = 20 px.
        float itemHeight = getHeight() / (float) LETTERS.length;
        // The text is 80% of the smaller of slice height and view width, so labels still fit in a
        // narrow strip.
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? 0xFF3A8EE6 : 0xFF666666);
            // The baseline sits a fifth of a slice above the slice's bottom. With 20 px slices,
            // "A" is drawn at y = 16.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y linearly to a slot. y = 250 of 540 gives 250 / 540 × 27 = 12.5, which truncates
        // to 12, "M".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A drag above or below the view gives an index outside 0..26, so it is clamped to the
        // first or last label.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Moving within one slice sends nothing. Only a new letter reaches the listener.
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchAssortListener(LETTERS[index]);
                    }
                }
                // Returning true on DOWN keeps the later MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // -1 matches no label, so nothing stays highlighted.
                selected = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchAssortUP();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
