/*
 * Lets the pull-to-refresh library base wrap an AnimatedExpandableListView built from the same
 * attributes, and declares that pulling is vertical.
 */
package com.dravivan.component;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh wrapper around an AnimatedExpandableListView.
 */
public class PullToRefreshAnimExpandableListView extends PullToRefreshAdapterViewBase<AnimatedExpandableListView> {

    public PullToRefreshAnimExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected AnimatedExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        AnimatedExpandableListView listView = new AnimatedExpandableListView(context, attrs);
        // Replaces any id the attributes gave the new list, so the inner list always carries
        // android.R.id.list.
        listView.setId(android.R.id.list);
        return listView;
    }
}
