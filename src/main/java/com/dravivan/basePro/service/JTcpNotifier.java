package com.dravivan.basePro.service;

import com.rm.sdk.RspParam;

/**
 * Receiver of the server pushes of one module, registered on JBusiService by module id.
 */
public interface JTcpNotifier {

    void notify(RspParam param);
}
