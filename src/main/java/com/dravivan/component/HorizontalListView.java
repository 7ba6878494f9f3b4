package com.dravivan.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * One horizontal row of the adapter's items, divided by a fixed gap, that scrolls sideways. Its
 * owner can also move it step by step: a MyScroller runs from 0 to its final x, and the row
 * follows that progress from startX to xDistance, then reports the end to the ScrollerEvent.
 */
public class HorizontalListView extends HorizontalScrollView {

    /**
     * Hears the end of a step started with setScroller.
     */
    public interface ScrollerEvent {
        void onScrollerEnd();
    }

    /**
     * Even-paced scroller for one step.
     */
    public static class MyScroller extends Scroller {
        private boolean finish;

        public MyScroller(Context context) {
            super(context, new LinearInterpolator());
        }

        /**
         * Whether the step is over: it reached its end, or its owner stopped it.
         */
        public boolean isFinish() {
            return finish || isFinished();
        }

        public void setFinish(boolean finish) {
            this.finish = finish;
        }
    }

    private LinearLayout row;
    private ListAdapter adapter;
    private int dividerWidth;
    private MyScroller scroller;
    private ScrollerEvent scrollerEvent;
    private int startX;
    private int xDistance;

    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        fillRow();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setDividerWidth(int width) {
        dividerWidth = width;
    }

    private void fillRow() {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, row);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = dividerWidth;
            }
            row.addView(item, params);
        }
    }

    public void scrollTo(int x) {
        scrollTo(x, 0);
    }

    /**
     * The step's start and end offsets, in pixels.
     */
    public void setScrollXParams(int startX, int xDistance) {
        this.startX = startX;
        this.xDistance = xDistance;
    }

    public void setScroller(MyScroller scroller, ScrollerEvent event) {
        this.scroller = scroller;
        this.scrollerEvent = event;
    }

    @Override
    public void computeScroll() {
        if (scroller == null) {
            super.computeScroll();
            return;
        }
        if (scroller.computeScrollOffset()) {
            float progress = scroller.getFinalX() == 0 ? 1 : scroller.getCurrX() / (float) scroller.getFinalX();
            scrollTo((int) (startX + (xDistance - startX) * progress));
            postInvalidate();
        } else {
            scroller.setFinish(true);
            scroller = null;
            if (scrollerEvent != null) {
                scrollerEvent.onScrollerEnd();
            }
        }
    }
}
