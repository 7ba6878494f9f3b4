package com.rm.sdk;

/**
 * A service request as JBusiService takes it: module, command, the service's own sequence, the
 * request type (-1 a request that gets a new sequence, 0 an ack that keeps the acked sequence)
 * and the body.
 */
public class ReqParam {
	private int mid;
	private int cid;
	private short seq;
	private int reqType;
	private String param;
	private int len;

	public ReqParam() {
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public short getSeq() {
		return seq;
	}

	public void setSeq(short seq) {
		this.seq = seq;
	}

	public int getReqType() {
		return reqType;
	}

	public void setReqType(int reqType) {
		this.reqType = reqType;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	public void setLen(int len) {
		this.len = len;
	}
}
