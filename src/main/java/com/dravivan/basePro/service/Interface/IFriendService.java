/*
 * Declares the friend and profile service: adding, removing and answering friend requests, search,
 * user-info lookup singly, in batches or from the database, and profile edits such as nickname,
 * password, phone binding, birthday, signature and sex, with results through JBusiCallback.
 * Function codes are 0x63 << 16 = 0x630000 ORed with a low code, and notify codes start at
 * 0x631000.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.UserEntity;

import java.util.List;

public interface IFriendService extends JTcpNotifier, INotifyHanlder {
    int SERVICE_ID  = 0x63;

    int FUNC_ID_BASE        = (SERVICE_ID << 16);
    /**
     * For example, FUNC_ID_ADD_FRIEND = 0x630000 | 0x01 = 0x630001. The codes run to 0x630015,
     * skipping 0x03, 0x04, 0x06, 0x08, 0x09 and 0x14.
     */
    int FUNC_ID_ADD_FRIEND   = FUNC_ID_BASE | 0x01;
    int FUNC_ID_DEL_FRIEND   = FUNC_ID_BASE | 0x02;
    int FUNC_ID_SEARCH_FRIEND   = FUNC_ID_BASE | 0x05;
    int FUNC_ID_REPLY_FRIEND_INVITE   = FUNC_ID_BASE | 0x07;
    int FUNC_ID_FRIEND_GETINFOS   = FUNC_ID_BASE | 0xA;
    int FUNC_ID_QUERY_BASE   = FUNC_ID_BASE | 0xB;
    int FUNC_ID_QUERY_EXTRA   = FUNC_ID_BASE | 0xC;
    int FUNC_ID_GET_CODE   = FUNC_ID_BASE | 0xD;
    int FUNC_ID_MODIFY_EXTRA   = FUNC_ID_BASE | 0xE;
    int FUNC_ID_MODIFY_PWD   = FUNC_ID_BASE | 0xF;

    int FUNC_ID_GET_HEADID = FUNC_ID_BASE | 0x10;
    int FUNC_ID_BIND_PHONE = FUNC_ID_BASE | 0x11;
    int FUNC_ID_MODIFY_NICKNAME = FUNC_ID_BASE | 0x12;
    int FUNC_ID_QUERY_FRIEND = FUNC_ID_BASE | 0x13;

    int FUNC_ID_ADD_FRIEND_PASS   = FUNC_ID_BASE | 0x15;

    int NOTIFY_ID_BASE       = (SERVICE_ID << 16) | 0x1000;
    /**
     * 0x631000 | 0x1 = 0x631001; the low value 0x3 is not used here.
     */
    int NOTIFY_ID_FULL_SYNC   = NOTIFY_ID_BASE | 0x1;
    int NOTIFY_ID_ADD_INVITE   = NOTIFY_ID_BASE | 0x2;
    int NOTIFY_ID_STATUS = NOTIFY_ID_BASE | 0x4;
    int NOTIFY_ID_UPDATE_USER_INFO   = NOTIFY_ID_BASE | 0x5;




    void addFriend(int userId, String remark, JBusiCallback callback);
    void delFriend(int userId, JBusiCallback callback);
    void addFriendPass(int userId, JBusiCallback callback);
    void replyFriendInvite(boolean keepFriend, int recFriendUserId, String remark, String keyword, JBusiCallback callback);
    void searchFriend(String type, JBusiCallback callback);
    void getHeadFileParam(JBusiCallback callback);

    UserEntity getUserInfo(int userId);
    /**
     * Like getUserInfo, this returns a UserEntity for an int id. The batch forms take ids as
     * Strings, and the second overload adds a callback.
     */
    UserEntity getUserInfoAsyncIfNeed(int userId);
    void getUserInfoByBatch(List<String> userIds, boolean cache);
    void getUserInfoByBatch(List<String> userIds, boolean cache, JBusiCallback callback);
    void loadUsersFromDb(List<UserEntity> in);
    void getValidateCode(String phoneNum, JBusiCallback callback);
    void bindCellPhone(String phoneNum, String code, JBusiCallback callback);
    void modifyPassword(String oldPwd, String newPwd, JBusiCallback callback);
    void modifyBirthday(int userId, String date, JBusiCallback callback);
    void modifyNickname(String nickname, JBusiCallback callback);
    void modifySignature(int userId, String signature, JBusiCallback callback);
    void modifySex(int userId, int sex, JBusiCallback callback);
    void getBaseMaterial(int userId, JBusiCallback callback);
    void getExtraMaterial(int userId, JBusiCallback callback);
    String getUserNick(int userId);
    String getUserExNick(int userId);

    String getUserPhoneNumer(int userId);
    boolean userExist(int userId);
    boolean isSelf(int userId);
    void refreshFriends(String keyword);

}
