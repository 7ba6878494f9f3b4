package com.lanmenix.network;

/**
 * One push from the server: module, command, the head sequence (echoed by the ack) and the
 * decoded body.
 */
public class PushParam {
	private Byte moduleId;
	private byte commondId;
	private byte seq;
	private String pushBody;

	public PushParam() {
	}

	public Byte getModuleId() {
		return moduleId;
	}

	public void setModuleId(Byte moduleId) {
		this.moduleId = moduleId;
	}

	public byte getCommondId() {
		return commondId;
	}

	public void setCommondId(byte commondId) {
		this.commondId = commondId;
	}

	public byte getSeq() {
		return seq;
	}

	public void setSeq(byte seq) {
		this.seq = seq;
	}

	public String getPushBody() {
		return pushBody;
	}

	public void setPushBody(String pushBody) {
		this.pushBody = pushBody;
	}

	@Override
	public String toString() {
		return "PushParam[module=" + moduleId + ", commond=" + commondId + ", seq=" + seq
				+ ", body=" + pushBody + "]";
	}
}
