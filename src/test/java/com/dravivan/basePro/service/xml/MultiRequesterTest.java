/*
 * Checks that MultiRequester sends each request of a batch, passes every reply to singleCallback,
 * and calls multiCallback once, after the last reply. The subclass below records what it receives
 * instead of touching the network. The test then plays the replies by hand through the callbacks
 * it stored.
 */
package com.dravivan.basePro.service.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A job of several requests reports each reply, then one summary after the last. */
public class MultiRequesterTest {

    /**
     * Holds the value sendSingleReq reports for this request; in this test a positive value means
     * the request went out.
     */
    static class Param implements MultiRequester.IMultiReqParam {
        final int ret;

        Param(int ret) {
            this.ret = ret;
        }
    }

    static class Requester extends MultiRequester {
        /**
         * Callbacks of the requests that went out, in send order; the tests reply through them.
         */
        final List<IRequestCallback> sent = new ArrayList<IRequestCallback>();
        final List<ResponseParam> singles = new ArrayList<ResponseParam>();
        final List<ResponseParam> multis = new ArrayList<ResponseParam>();

        @Override
        public void singleCallback(ResponseParam rspParam) {
            singles.add(rspParam);
        }

        @Override
        public void multiCallback(ResponseParam rspParam) {
            multis.add(rspParam);
        }

        @Override
        public int sendSingleReq(IMultiReqParam param, IRequestCallback callback) {
            // Only a positive result keeps the callback, so a request reporting -1 never gets a
            // reply through sent.
            if (((Param) param).ret > 0) {
                sent.add(callback);
            }
            return ((Param) param).ret;
        }
    }

    @Test
    public void summaryComesOnceAfterTheLastReply() {
        Requester req = new Requester();
        req.sendRequest(Arrays.<MultiRequester.IMultiReqParam>asList(new Param(5), new Param(6)));
        ResponseParam first = new ResponseParam((byte) 0, (byte) -127, (byte) 20);
        ResponseParam failed = new ResponseParam((byte) 7, (byte) -127, (byte) 20);
        req.sent.get(0).callback(first);
        // After one of two replies there is no summary yet.
        assertEquals(0, req.multis.size());
        req.sent.get(1).callback(failed);
        // Both replies reach singleCallback in arrival order, and the single summary is the last
        // reply itself, here the one with the non-zero first byte.
        assertEquals(Arrays.asList(first, failed), req.singles);
        assertEquals(1, req.multis.size());
        assertSame(failed, req.multis.get(0));
    }

    @Test
    public void unsentRequestCountsAsFailedAnswer() {
        Requester req = new Requester();
        // The first request reports -1 and is not kept; after the one kept request replies, a
        // summary still arrives.
        req.sendRequest(Arrays.<MultiRequester.IMultiReqParam>asList(new Param(-1), new Param(5)));
        req.sent.get(0).callback(new ResponseParam((byte) 0, (byte) 34, (byte) 23));
        assertEquals(1, req.singles.size());
        assertEquals(1, req.multis.size());
        // The summary's code is -114, not the code of the reply that was received.
        assertEquals(-114, req.multis.get(0).getRspCode());
    }
}
