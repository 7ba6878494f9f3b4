package com.dravivan.basePro.service.entity;

/**
 * A third-party (P2P) message received: the same fields as the ones sent with
 * ThPartMessagePackage.createP2p (sender uid, third-party id tid, message id and body).
 */
public class ThPartMessageEntry {

	private int uid;
	private int tid;
	private String msgId;
	private String msgBody;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
}
