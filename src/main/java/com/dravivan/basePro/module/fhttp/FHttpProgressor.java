package com.dravivan.basePro.module.fhttp;

/**
 * Progress of an FHttpUtil transfer, reported on the transfer's own thread.
 */
public interface FHttpProgressor {

	/**
	 * @param fileId   the file id the transfer was started with
	 * @param progress percent done, 0 to 100; reported each time it changes
	 */
	public void publicProgress(String fileId, int progress);
}
