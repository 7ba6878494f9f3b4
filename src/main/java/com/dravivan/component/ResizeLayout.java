package com.dravivan.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the chat screen. The window resizes it when the soft keyboard opens or closes,
 * and the screen watches that through its layout-change listener.
 */
public class ResizeLayout extends LinearLayout {

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
