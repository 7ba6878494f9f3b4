package com.dravivan.component;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens the links of a text on a tap, and leaves every other touch to the text view, so that its
 * long press (copy) and the row around it still work.
 */
public class LinkHelperMethod extends LinkMovementMethod {

    private static LinkHelperMethod sInstance;

    public static LinkHelperMethod getInstance() {
        if (sInstance == null) {
            sInstance = new LinkHelperMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            links[0].onClick(widget);
        }
        return true;
    }
}
