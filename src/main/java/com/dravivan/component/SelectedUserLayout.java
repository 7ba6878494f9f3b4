package com.dravivan.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Row of the chosen users' heads, rebuilt from its adapter on every change.
 */
public class SelectedUserLayout extends HorizontalListllView {

    public SelectedUserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
