/*
 * Shows groups and child rows like a plain ExpandableListView, adding nothing but its constructor.
 * Its nested adapter seals getChildView and getChildrenCount as final, and each forwards unchanged
 * to getRealChildView and getRealChildrenCount, which subclasses must implement.
 */
package com.dravivan.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose adapter gives its child rows through getRealChildView and
 * getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adapter for AnimatedExpandableListView: subclasses give the real child rows.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Being final, this cannot be overridden. Every child row the list asks for comes from
         * getRealChildView, with the same positions, last-child flag, recycled view and parent.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        /**
         * Final for the same reason. The list's count of children in a group is always what
         * getRealChildrenCount returns.
         */
        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
