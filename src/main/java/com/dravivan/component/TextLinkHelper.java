package com.dravivan.component;

import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * Turns the web addresses in a text into tappable links.
 */
public class TextLinkHelper {

    /**
     * A null text gives an empty string.
     */
    public static SpannableString obtainShowText(String text) {
        SpannableString ss = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(ss, Linkify.WEB_URLS);
        return ss;
    }
}
