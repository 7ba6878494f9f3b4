/*
 * Builds an ExpandableText by hand with the two child TextViews it works on and gives it a
 * six-line text holding a web address. A measure must fold it to three lines behind a toggle, a
 * tap must expand it, and the address must stay one link.
 */
package com.dravivan.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.baseui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A long post in a list is folded to three lines with a toggle, and its web address is a link.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpandableTextTest {

    @Test
    public void longTextFoldsTogglesAndKeepsItsLink() {
        // setup() takes the activity through create, start and resume so it can host the view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableText view = new ExpandableText(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setId(R.id.expandable_text);
        TextView toggle = new TextView(activity);
        toggle.setId(R.id.expand_collapse);
        view.addView(text);
        view.addView(toggle);
        // Called directly because nothing is inflated from XML; the two children with the expected
        // ids are added first.
        view.onFinishInflate();
        activity.setContentView(view, new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Six lines, more than the three the view keeps when folded.
        view.setText(TextLinkHelper.obtainShowText("one\ntwo\nthree\nfour\nfive\nsee www.example.com/a"), false);
        // The fold is asserted only after this measure, at the same 600 px width given to the
        // layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(3, text.getMaxLines());
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(activity.getString(R.string.str_expand), toggle.getText().toString());
        toggle.performClick();
        // Expanded, the limit becomes Integer.MAX_VALUE and the toggle's label switches to the
        // shrink text.
        assertEquals(Integer.MAX_VALUE, text.getMaxLines());
        assertEquals(activity.getString(R.string.str_shrink), toggle.getText().toString());

        // Read after the toggle, so expanding must keep the span that obtainShowText put on the
        // address.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), URLSpan.class);
        assertEquals(1, links.length);
        assertTrue(links[0].getURL().endsWith("www.example.com/a"));
        assertTrue(text.getMovementMethod() instanceof LinkHelperMethod);
    }
}
