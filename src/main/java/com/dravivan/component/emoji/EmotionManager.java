package com.dravivan.component.emoji;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The emotion sets of the product, registered at start (ProductIniter) in the order the face panel
 * shows them. A gif set is keyed by its number, a static set by its first drawable; registering a
 * key again replaces that set in its place.
 */
public class EmotionManager {

    private static final Map<String, IEmotion> emotions = new LinkedHashMap<String, IEmotion>();

    public static synchronized void addGifEmotion(int vid, int keyArrayResId, int faceIconId) {
        emotions.put("gif" + vid, new GifEmotion(vid, keyArrayResId, faceIconId));
    }

    public static synchronized void addStaticEmotion(int startId, int count, int... keyArrayIds) {
        emotions.put("static" + startId, new StaticEmotion(startId, count, keyArrayIds));
    }

    /**
     * Every set, gif and static, in the order first registered.
     */
    public static synchronized List<IEmotion> getGiflist() {
        return new ArrayList<IEmotion>(emotions.values());
    }
}
