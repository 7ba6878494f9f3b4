package com.dravivan.basePro.service.impl;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.ReqTimeLogService;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.entity.department.DepartmentSyncEntity;

/**
 * The data a client fetches once it is logged in: first the school report (0x81/1, which also
 * releases the school pushes held back until then), then, once it is answered, the own profile
 * (99/11), the friend list (99/19), the groups (98/9), the organisations (32/1), the enterprise
 * report (33/1) and list (33/39, both on the products that have the enterprise work platform) and
 * the waiting chat messages (97/0xFF). JBusiService starts it on each connect, before the login
 * has opened the user's database; the answer comes on the protocol's thread after that, so the
 * later requests read and clear the right user's tables. The message and organisation lists start
 * it on a pull. The status is {@link #STATUS_REFRESHING} until the school report is answered.
 */
public class BaseDataService implements JBusiCallback {

    /**
     * Hears the status: {@link #STATUS_NORMAL} or {@link #STATUS_REFRESHING}.
     */
    public interface StatusListener {
        void onStatusChanged(int curStatus);
    }

    public static final int STATUS_NORMAL = 0;

    public static final int STATUS_REFRESHING = 10;

    private static BaseDataService instance;

    private int curStatus = STATUS_NORMAL;

    private StatusListener statusListener;

    private StatusListener refreshListener;

    private BaseDataService() {
    }

    public static synchronized BaseDataService getInstance() {
        if (instance == null) {
            instance = new BaseDataService();
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    public int getCurStatus() {
        return curStatus;
    }

    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    /**
     * The same user logged in again on this device within a day: the stored data stands.
     */
    public void onSameDeviceLoginOk() {
        setStatus(STATUS_NORMAL);
    }

    /**
     * Sends the school report; the listener, when given, hears the status besides the one set by
     * setStatusListener.
     */
    public void refreshOfflineData(StatusListener listener) {
        refreshListener = listener;
        setStatus(STATUS_REFRESHING);
        ServiceManager.getInstance().getISchoolService().loginPost(this);
    }

    /**
     * The school report is answered (or failed): the other requests go out, and the time is logged
     * as the (101, 127) request that JBusiService.notifyConnectOk asks ReqTimeLogService about.
     */
    @Override
    public void callback(Object obj, int serviceId, int funcId, int errorDesc) {
        ServiceManager manager = ServiceManager.getInstance();
        manager.getIFriendService().getBaseMaterial(manager.getIAuthService().getSelfId(), null);
        manager.getIFriendService().refreshFriends(ConfigTable.getInstance().getTimestamp());
        manager.getIGroupService().getMyGroups(null);
        manager.getIOrganizeService().syncOrganizeList(null);
        // the enterprise tables exist only on the products that are not kcb (DatabaseManager)
        if (!ProductConfig.isKCB()) {
            manager.getIDepartmentService().loginPost(manager.getIAuthService().getSelfId());
            // with no enterprise id it asks for the enterprise list (33/39)
            manager.getIDepartmentService().reqDepartmentSync(new DepartmentSyncEntity(), null);
        }
        manager.getIImService().postIm();
        ReqTimeLogService.getInstance().addLog((byte) 101, (byte) 127, "");
        setStatus(STATUS_NORMAL);
    }

    private void setStatus(int status) {
        curStatus = status;
        StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(status);
        }
        listener = refreshListener;
        if (listener != null && listener != statusListener) {
            listener.onStatusChanged(status);
        }
        if (status == STATUS_NORMAL) {
            refreshListener = null;
        }
    }
}
