package com.dravivan.basePro.module.audio;

/**
 * 
 * 录音回调接口
 */
public interface RecordStatusCallback extends RecordCallback{
	
	/**
	 * 录音开始
	 */
	void onRecordStart();
}
