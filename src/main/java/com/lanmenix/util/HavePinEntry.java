package com.lanmenix.util;

/**
 * An entry that list adapters sort and group by the pinyin of its name.
 */
public interface HavePinEntry {
    /**
     * 名称的拼音
     */
    String getPinyin();
}
