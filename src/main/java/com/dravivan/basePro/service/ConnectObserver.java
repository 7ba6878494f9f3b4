package com.dravivan.basePro.service;

/**
 * Observer of the connection to the server: JBusiService tells it of every protocol event, with true
 * only while connected.
 */
public interface ConnectObserver {

    void onConnectStatusChanged(boolean connected);
}
