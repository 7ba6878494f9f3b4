package com.dravivan.basePro.service;

/**
 * Result of a business request: the services call it once the server has answered (or the request
 * failed), with the parsed result, the service id, the function id and the error code (0 = success).
 */
public interface JBusiCallback {

    void callback(Object obj, int serviceId, int funcId, int errorDesc);
}
