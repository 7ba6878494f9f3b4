package com.dravivan.component.emoji;

/**
 * Emotions sent as a message of their own. The set's number (vid) travels with the message; each
 * name of the key array is drawn in the panel by the drawable "name_vid".
 */
public class GifEmotion implements IEmotion {

    private final int vid;

    private final int keyArrayResId;

    private final int faceIconId;

    public GifEmotion(int vid, int keyArrayResId, int faceIconId) {
        this.vid = vid;
        this.keyArrayResId = keyArrayResId;
        this.faceIconId = faceIconId;
    }

    @Override
    public int getType() {
        return TYPE_GIF;
    }

    @Override
    public int getFaceIconId() {
        return faceIconId;
    }

    public int getVid() {
        return vid;
    }

    public int getKeyArrayResId() {
        return keyArrayResId;
    }
}
