package com.dravivan.component.emoji;

/**
 * One set of emotions of the face panel, shown behind its icon.
 */
public interface IEmotion {

    int TYPE_STATIC = 0;

    int TYPE_GIF = 1;

    /**
     * TYPE_STATIC or TYPE_GIF.
     */
    int getType();

    /**
     * The drawable of the set's tab in the panel.
     */
    int getFaceIconId();
}
