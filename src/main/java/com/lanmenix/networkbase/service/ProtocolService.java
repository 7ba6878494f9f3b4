/*
 * Bound Android service that owns one native network protocol instance and fans its push messages
 * out to per-module listeners. onCreate builds the protocol and registers the service itself as
 * the protocol's single push callback, so every push arrives in notify. Clients bind, call
 * ProtocolBinder.getService, then use getProtocol for requests and registPushCallback to receive
 * pushes for their module id.
 */
package com.lanmenix.networkbase.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.lanmenix.network.PushCallback;
import com.lanmenix.network.PushParam;
import com.lanmenix.networkbase.protocol.impl.NetProtocol;
import com.lanmenix.networkbase.protocol.impl.NetProtocolNativeImpl;

import java.util.HashMap;
import java.util.Map;

public class ProtocolService extends Service implements PushCallback{

    private NetProtocolNativeImpl protocol          = null;
    private ProtocolBinder binder                   = new ProtocolBinder();
    /**
     * One listener per module id; registering the same id again replaces the earlier listener.
     */
    private Map<Byte,PushCallback> pushCallbacks    = new HashMap<Byte, PushCallback>();

    @Override
    public void onCreate() {
        super.onCreate();
        protocol = new NetProtocolNativeImpl(getApplicationContext());
        protocol.registPushCallback(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registPushCallback(Byte moduleId,PushCallback callback){
        pushCallbacks.put(moduleId, callback);
    }

    public NetProtocol getProtocol(){
        return protocol;
    }
    @Override
    public void notify(PushParam pushParam) {
        // Pushes whose module id has no registered listener are dropped silently.
        PushCallback callback = pushCallbacks.get(pushParam.getModuleId());
        if (callback != null){
            callback.notify(pushParam);
        }
    }

    public class ProtocolBinder extends Binder {
        public ProtocolService getService(){
            return ProtocolService.this;
        }
    }
}
