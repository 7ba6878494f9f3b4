package com.dravivan.component.emoji;

import java.util.ArrayList;
import java.util.List;

/**
 * Emotions typed into the text as keys: the i-th key of the key arrays is drawn by the drawable
 * startId + i, so the drawables must have consecutive ids. The first one is the set's icon.
 */
public class StaticEmotion implements IEmotion {

    private final int startId;

    private final int emotionCount;

    private final List<Integer> emotionKeyIds = new ArrayList<Integer>();

    public StaticEmotion(int startId, int emotionCount, int... keyArrayIds) {
        this.startId = startId;
        this.emotionCount = emotionCount;
        for (int id : keyArrayIds) {
            emotionKeyIds.add(id);
        }
    }

    @Override
    public int getType() {
        return TYPE_STATIC;
    }

    @Override
    public int getFaceIconId() {
        return startId;
    }

    public int getStartId() {
        return startId;
    }

    public int getEmotionCount() {
        return emotionCount;
    }

    /**
     * The string arrays that hold the keys, in order.
     */
    public List<Integer> getEmotionKeyIds() {
        return emotionKeyIds;
    }
}
