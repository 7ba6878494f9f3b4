package com.dravivan.component.emoji;

/**
 * One emotion key found in a text: its span [beginIdx, endIdx) and the key itself.
 */
public class EmotionTag {

    public int beginIdx;

    public int endIdx;

    public String tagName;
}
