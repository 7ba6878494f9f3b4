package com.dravivan.basePro.module.fhttp;

/**
 * Upload progress of one file, handed to the UI by notification.
 */
public class FileProgress {

	private String fileId;

	/**
	 * Percent done, or -1 once the upload has finished.
	 */
	private int progress;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
