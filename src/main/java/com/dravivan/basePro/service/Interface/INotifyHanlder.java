package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;

/**
 * The part every service shares with its screens: pending request callbacks, and the notifiers
 * that hear a service's pushes, listed by notify id.
 */
public interface INotifyHanlder {

    void clearCallBack();

    void cleanCallBack(JBusiCallback callback);

    void registNotifier(int notifyId, JBusiNotifier notifier);

    void unRegistNotifier(int notifyId, JBusiNotifier notifier);
}
