/*
 * Checks InputTextActivity's confirm path under Robolectric. The title shows the input prompt. A
 * press on the title bar's right button with the field empty opens an alert and leaves the screen
 * open. Once text is entered, the same press finishes with RESULT_OK and the text in the
 * "word_content" extra.
 */
package com.dravivan.basePro.module.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.baseui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Entering text for a publish screen: the title bar's right button refuses empty text with an
 * alert, and hands entered text back.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTextActivityTest {

    @Test
    public void titleBarConfirmsOnlyEnteredText() {
        // An empty intent is enough to open the screen.
        InputTextActivity activity = Robolectric.buildActivity(InputTextActivity.class, new Intent())
                .setup().get();
        assertEquals(activity.getString(R.string.input_word),
                ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());

        activity.findViewById(R.id.right_txt_event_layout).performClick();
        // ShadowDialog hands back the last dialog shown, which here is the alert raised by the
        // empty press.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.please_input_word),
                ((TextView) alert.findViewById(R.id.dialog_content)).getText().toString());
        assertFalse(activity.isFinishing());
        // The sure button only dismisses the alert; the activity stays open for input.
        alert.findViewById(R.id.dialog_sure_btn).performClick();
        assertFalse(alert.isShowing());

        ((EditText) activity.findViewById(R.id.input_word)).setText("class trip on Friday");
        // The second press has text, so it finishes with the result instead of alerting.
        activity.findViewById(R.id.right_txt_event_layout).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("class trip on Friday", shadowOf(activity).getResultIntent().getStringExtra("word_content"));
    }
}
