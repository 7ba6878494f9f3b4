/*
 * Holds one reply. The status code, module and command are fixed by the constructor, and the two
 * sequences and the body are filled in later through setters.
 */
package com.lanmenix.network;

/**
 * One reply frame: its status code, module, command, head sequence, the caller's request
 * sequence (set when matched to its request) and the decoded body.
 */
public class ResponseParam {
	private byte rspCode;
	private byte moduleId;
	private byte commondId;
	/**
	 * The sequence byte as carried in the frame head, distinct from the caller's own request
	 * sequence.
	 */
	private byte headSequence;
	/**
	 * Stays 0 until setRequestSequence is called.
	 */
	private int requestSequence;
	private String receiveBody;

	/**
	 * Only these three fields are set here; a freshly built reply has a null body and zero
	 * sequences.
	 */
	public ResponseParam(byte rspCode, byte moduleId, byte commondId) {
		this.rspCode = rspCode;
		this.moduleId = moduleId;
		this.commondId = commondId;
	}

	public byte getRspCode() {
		return rspCode;
	}

	public byte getModuleId() {
		return moduleId;
	}

	public byte getCommondId() {
		return commondId;
	}

	public byte getHeadSequence() {
		return headSequence;
	}

	public void setHeadSequence(byte headSequence) {
		this.headSequence = headSequence;
	}

	public int getRequestSequence() {
		return requestSequence;
	}

	public void setRequestSequence(int requestSequence) {
		this.requestSequence = requestSequence;
	}

	public String getReceiveBody() {
		return receiveBody;
	}

	public void setReceiveBody(String receiveBody) {
		this.receiveBody = receiveBody;
	}

	@Override
	public String toString() {
		// Prints every field, the body included.
		return "ResponseParam[code=" + rspCode + ", module=" + moduleId + ", commond=" + commondId
				+ ", seq=" + headSequence + ", req=" + requestSequence + ", body=" + receiveBody + "]";
	}
}
