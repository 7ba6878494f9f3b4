package com.dravivan.basePro.module.fhttp;

/**
 * Result of an FHttpUtil transfer, reported once per transfer on the transfer's own thread.
 */
public interface FHttpCallback {

	/**
	 * @param upload    true for an upload, false for a download
	 * @param fileId    the file id the transfer was started with
	 * @param errorDesc 0 on success; 10001 when the server has no such file; 10000 for any other
	 *                  failure
	 */
	public void callback(boolean upload, String fileId, int errorDesc);
}
