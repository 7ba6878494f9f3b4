/*
 * Receives the frames played so far and the estimated total frame count.
 */
package com.dravivan.basePro.module.audio;

/**
 * 播放进度回调接口
 */
public interface PlayerCallback {
	
	void onProgressCallback(int curFrame, int total);
		
}
