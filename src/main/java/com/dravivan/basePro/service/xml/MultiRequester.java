package com.dravivan.basePro.service.xml;

import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;

import java.util.List;

/**
 * Sends several requests as one job. Each reply goes to singleCallback; once every request is
 * answered, multiCallback gets the first reply whose code is not 0, or else the last reply. A
 * request that sendSingleReq could not send (a return below 1) counts as answered with code -114.
 * An empty list sends nothing and calls neither.
 */
public abstract class MultiRequester implements IRequestCallback {

	/** What one request of the job needs; the subclass reads its own type back. */
	public interface IMultiReqParam {
	}

	private int waiting;
	private ResponseParam result;

	/** Sends each request through sendSingleReq, with this object as its callback. */
	public void sendRequest(List<IMultiReqParam> params) {
		synchronized (this) {
			waiting = params.size();
			result = null;
		}
		for (IMultiReqParam param : params) {
			if (sendSingleReq(param, this) < 1) {
				answered(new ResponseParam((byte) -114, (byte) 0, (byte) 0));
			}
		}
	}

	@Override
	public void callback(ResponseParam rspParam) {
		singleCallback(rspParam);
		answered(rspParam);
	}

	private void answered(ResponseParam rspParam) {
		ResponseParam done = null;
		synchronized (this) {
			if (result == null || result.getRspCode() == 0) {
				result = rspParam;
			}
			if (--waiting == 0) {
				done = result;
			}
		}
		if (done != null) {
			multiCallback(done);
		}
	}

	/** One reply of the job. */
	public abstract void singleCallback(ResponseParam rspParam);

	/** Called once, after the last reply of the job. */
	public abstract void multiCallback(ResponseParam rspParam);

	/** Sends one request with callback; returns its sequence, or a value below 1 if not sent. */
	public abstract int sendSingleReq(IMultiReqParam param, IRequestCallback callback);
}
