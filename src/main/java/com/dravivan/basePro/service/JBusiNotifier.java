package com.dravivan.basePro.service;

/**
 * Listener of a service's notifications (pushes and data changes), registered per notify id through
 * the services' registNotifier.
 */
public interface JBusiNotifier {

    void notify(Object obj, int serviceId, int notifyId);
}
