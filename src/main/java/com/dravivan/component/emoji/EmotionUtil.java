/*
 * Turns emoticon codes inside text into inline images. loadRes must run first: it stores a base
 * drawable id and one or more string arrays of codes, and builds a single alternation regex in
 * which each code is prefixed with a backslash. createRichText then uses getTags to find every
 * match, getIndex to look up each matched code's position in its array, and getEmotionImageSpan to
 * load the drawable at base id plus that position and cover the match with an ImageSpan. All of
 * this state is static, so every caller shares what the last loadRes call set.
 */
package com.dravivan.component.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionUtil {

    /**
     * Stays null until loadRes succeeds; getTags compiles it, so non-empty text must not be
     * processed before loadRes.
     */
    private static String PATTERN = null;

    /**
     * One array per resource id passed to loadRes, kept in argument order.
     */
    private static List<String[]> strings;

    /**
     * Drawable id of the first emoticon; a code's position in its array is added to this, so the
     * drawables must have consecutive ids in array order.
     */
    private static int mEmojiStart = 0;

    /**
     * The text is trimmed before matching, so span offsets refer to the trimmed text; null or
     * empty input yields an empty builder.
     */
    public static SpannableStringBuilder createRichText(String content, Context context, int wh) {
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        content = content.trim();
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        List<EmotionTag> tags = getTags(content);

        if (tags != null && !tags.isEmpty()) {
            for (EmotionTag tag : tags) {
                ImageSpan imageSpan = getEmotionImageSpan(tag.tagName, context, wh);
                if (imageSpan != null) {
                    ssb.setSpan(imageSpan, tag.beginIdx, tag.endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return ssb;
    }

    /**
     * Matches are found in content but spans are set on ssb, so both must hold the same text at
     * the same offsets; an empty ssb is returned unchanged.
     */
    public static SpannableString createRichText(SpannableString ssb, String content, Context context, int wh) {
        if (!TextUtils.isEmpty(ssb)) {
            List<EmotionTag> tags = getTags(content);
            if (tags != null && !tags.isEmpty()) {
                for (EmotionTag tag : tags) {
                    ImageSpan imageSpan = getEmotionImageSpan(tag.tagName, context, wh);
                    if (imageSpan != null) {
                        ssb.setSpan(imageSpan, tag.beginIdx, tag.endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return ssb;
    }

    private static ImageSpan getEmotionImageSpan(String key, Context context, int wh) {
        int index = getIndex(key);
        ImageSpan span;
        if (index == -1) {
            span = null;
        } else {
            // The id is base plus the position inside whichever array matched; for example, a code
            // at position 5 loads mEmojiStart + 5.
            Drawable drawable = context.getResources().getDrawable(mEmojiStart + index);
            float scale = context.getResources().getDisplayMetrics().density;
            // Bounds run from 1dp to wh + 4dp in pixels; with density 2 and wh 40 they are (2, 2,
            // 48, 48), giving a 46-pixel square.
            drawable.setBounds((int) (scale), (int) (scale), (int) (wh + 4 * scale), (int) (wh + 4 * scale));
            span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        }
        return span;
    }

    private static int getIndex(String tagName) {
        // Arrays are searched in load order and the first equal entry wins; surrounding spaces in
        // the tag are ignored.
        for (int j = 0; j < strings.size(); j++) {
            String[] array = strings.get(j);
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (tagName.trim().equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null rather than an empty list when content is empty or nothing matches, which is
     * why callers check for both.
     */
    private static List<EmotionTag> getTags(String content) {
        List<EmotionTag> tags = null;
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            Pattern urlPattern = Pattern.compile(PATTERN);
            Matcher urlMatcher = urlPattern.matcher(content);
            while (urlMatcher.find()) {
                int indexBegin = urlMatcher.start();
                int indexEnd = urlMatcher.end();
                if (tags == null) {
                    tags = new ArrayList<EmotionTag>();
                }
                EmotionTag tag = new EmotionTag();
                tag.beginIdx = indexBegin;
                tag.endIdx = indexEnd;
                // The tag name is the matched text itself, which getIndex compares against the
                // loaded arrays.
                tag.tagName = content.substring(indexBegin, indexEnd);
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Returns false and keeps the previous state when the context or array ids are missing; on
     * success it replaces both the code list and the pattern.
     */
    public static boolean loadRes(Context context, int emojStart, int... args) {
        if (args == null || context == null || args.length == 0) {
            return false;
        }
        mEmojiStart = emojStart;
        StringBuilder sbParten = new StringBuilder();
        sbParten.append("(");

        strings = new ArrayList<String[]>();

        for (int index : args) {
            String[] strs = context.getResources().getStringArray(index);
            for (int j = 0; j < strs.length; j++) {
                // Anything beyond the opening parenthesis means an entry was already added, so a
                // separator goes first; for entries A and B the result is "(\A|\B)".
                if (sbParten.length() > 1) {
                    sbParten.append("|");
                }
                sbParten.append("\\");
                sbParten.append(strs[j]);
            }
            strings.add(strs);
        }

        sbParten.append(")");

        PATTERN = sbParten.toString();
        return true;
    }
}
