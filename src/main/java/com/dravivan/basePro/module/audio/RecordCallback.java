package com.dravivan.basePro.module.audio;

/**
 * 
 * 录音回调接口
 */
public interface RecordCallback {
	
	/**
	 * 结束录音
	 * @param fileName 录音文件名称
	 * @param duration 录音时长
	 */
	public void handleRecordEnd(String fileName, long duration);

}
