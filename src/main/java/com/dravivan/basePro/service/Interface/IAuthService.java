/*
 * Declares the login and account service: sign-in, registration, verification codes, password
 * recovery, logout and app-version checks, with results delivered through JBusiCallback. Because
 * it extends JTcpNotifier and INotifyHanlder, each implementation also receives TCP notifications
 * for service 0x65.
 */
package com.dravivan.basePro.service.Interface;

import android.content.Context;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.UserEntity;
import com.lanmenix.networkbase.protocol.VersionInfo;

public interface IAuthService extends JTcpNotifier, INotifyHanlder{
    static final String TAG = IAuthService.class.getSimpleName();

    static final int SERVICE_ID = 0x65;
    /**
     * 0x65 << 16 = 0x650000, which puts the service id above the low 16 bits. The FUNC_ID_* values
     * below are bare low codes and are not combined with this base.
     */
    static final int FUNC_ID_BASE       = (SERVICE_ID << 16);
    static final int FUNC_ID_AUTH       = 0x01;
    static final int FUNC_ID_GETCODE    = 0x02;
    static final int FUNC_ID_REGIST     = 0x03;
    static final int FUNC_ID_FIND_PASSWORD     = 0x04;
    static final int FUNC_ID_CHECK_VERSION       = 0x01;

    static final int ACCESS_SERVICE_ID       = 0x60;

    /**
     * 0x650000 | 0x1000 = 0x651000, so notification codes of this service sit in a range apart
     * from its function codes.
     */
    static final int NOTIFY_ID_BASE   = (SERVICE_ID << 16) | 0x1000;
    static final int NOTIFY_ID_KICKED = 0x2;
    static final int NOTIFY_ID_VERSION   = 0x01;

    /**
     * String keys grouped for update data: main version, sub version, URL and description.
     */
    static final String kUpdateConfig = "kUpdateConfig";
    static final String kPushUpdateMainVer = "kPushUpdateMainVer";
    static final String kPushUpdateSubVer = "kPushUpdateSubVer";
    static final String kPushUpdateUrl = "kPushUpdateUrl";
    static final String kPushUpdateDesc = "kPushUpdateDesc";

    int getSelfId();
    void setSelfId(int id);
    UserEntity getSelfInfo();
    String getSelfName();
    void login(String account, String pwd, boolean needRemember, boolean autoLogin, JBusiCallback callback);
    boolean hasUpdate(Context context);
    void regist(String areaCode, String account, String invite, String pwd, JBusiCallback callback);
    void regist2(String areaCode, String account, String invite, String pwd, String nickname, String extra,JBusiCallback callback);
    void getCode(String areaCode, String account, String invite, int type, String extra, JBusiCallback callback);
    void findPassword(String account, String pwd, String code, JBusiCallback callback);
    void releaseUserInfo();
    void autoLogin();
    void logout();
    String getUpdateUrl(Context context);
    VersionInfo getNewVersionInfo();
    void setLastSerialLoged(int serialLast, boolean serialFirst);
    boolean isLastSerialLoged();

}
