package com.lanmenix.network;

/**
 * One request frame to send. The status byte goes on the wire as is: requests keep the non-zero
 * default, so the head carries the module counter the reply is matched by; acks set 0, so the
 * head carries the acked push sequence (getReq).
 */
public class RequestParam {
	/** Status of an ordinary request. */
	public static final int STATUS_REQUEST = 1;
	/** About 950 ms pass per addRequestTime call, so a request times out after about 15 s. */
	private static final int TIMEOUT_COUNT = 16;

	private byte moduleId;
	private byte commondId;
	private int req;
	private int status = STATUS_REQUEST;
	private String requestBody;
	private int requestTime;

	public RequestParam() {
	}

	public RequestParam(byte moduleId, byte commondId) {
		this.moduleId = moduleId;
		this.commondId = commondId;
	}

	public byte getModuleId() {
		return moduleId;
	}

	public void setModuleId(byte moduleId) {
		this.moduleId = moduleId;
	}

	public byte getCommondId() {
		return commondId;
	}

	public void setCommondId(byte commondId) {
		this.commondId = commondId;
	}

	/** The caller's own sequence, handed back on the reply as its request sequence. */
	public int getReq() {
		return req;
	}

	public void setReq(short req) {
		this.req = req;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	/** Counts one timer tick; true once the request has waited too long for its reply. */
	public boolean addRequestTime() {
		return ++requestTime >= TIMEOUT_COUNT;
	}

	public String timeoutDesc() {
		return "request timeout: " + toString();
	}

	@Override
	public String toString() {
		return "RequestParam[module=" + moduleId + ", commond=" + commondId + ", req=" + req
				+ ", status=" + status + ", body=" + requestBody + "]";
	}
}
