package com.rm.sdk;

import com.lanmenix.network.PushParam;
import com.lanmenix.network.ResponseParam;

/**
 * A reply or push as the services read it. For a reply, seq is the sequence the service sent
 * the request with and errcode the reply status; for a push, seq is the push's own sequence
 * (which its ack echoes) and errcode is 0.
 */
public class RspParam {
	private int mid;
	private int cid;
	private short seq;
	private int errcode;
	private String param;

	public RspParam(ResponseParam rsp) {
		mid = rsp.getModuleId();
		cid = rsp.getCommondId();
		seq = (short) rsp.getRequestSequence();
		errcode = rsp.getRspCode();
		param = rsp.getReceiveBody();
	}

	public RspParam(PushParam push) {
		mid = push.getModuleId();
		cid = push.getCommondId();
		seq = push.getSeq();
		errcode = 0;
		param = push.getPushBody();
	}

	public int getMid() {
		return mid;
	}

	public int getCid() {
		return cid;
	}

	public short getSeq() {
		return seq;
	}

	public int getErrcode() {
		return errcode;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}
}
