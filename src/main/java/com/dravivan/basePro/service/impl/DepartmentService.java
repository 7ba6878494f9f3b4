/*
 * Keeps a device's enterprise, department, staff, attendance, demand and shared-file data in step
 * with a server over message id 33, with staff detail lookups sent on message id 99. Each request
 * is built as a ReqParam and sent with JBusiService.asyncRequest; the returned sequence number
 * keys the request context in params and the caller's callback, and the handler reads them back
 * with getParam and getCallback. Responses arrive through callback and server pushes through
 * notify, and both go to invokeMethod, where each @InjectHandle handler carries the command id it
 * serves. Enterprise ids and sync stamps live in SharedPreferences, and records go into the table
 * singletons. The department load needs an enterprise id first, so it runs loginPost, then
 * getDepartment, then batchQueryInfo, and notifyEnd reports the finish to type 1 notifiers.
 */
package com.dravivan.basePro.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IDepartmentService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.LeaveMessageTable;
import com.dravivan.basePro.service.database.department.DemandAttachTable;
import com.dravivan.basePro.service.database.department.DemandHandlePushTable;
import com.dravivan.basePro.service.database.department.DemandPushTable;
import com.dravivan.basePro.service.database.department.DepartmentTable;
import com.dravivan.basePro.service.database.department.EnterpriseTable;
import com.dravivan.basePro.service.database.department.StuffTable;
import com.dravivan.basePro.service.entity.LeaveMessage;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.AttendanceClassifyEntry;
import com.dravivan.basePro.service.entity.department.AttendanceHistoryEntry;
import com.dravivan.basePro.service.entity.department.AttendancePunchEntry;
import com.dravivan.basePro.service.entity.department.AttendanceSummaryEntry;
import com.dravivan.basePro.service.entity.department.AttendanceTheDayEntry;
import com.dravivan.basePro.service.entity.department.DemandEntry;
import com.dravivan.basePro.service.entity.department.DemandHandleEntry;
import com.dravivan.basePro.service.entity.department.DemandHandlePushEntry;
import com.dravivan.basePro.service.entity.department.DemandPushEntry;
import com.dravivan.basePro.service.entity.department.DemandUnandleBatchEntry;
import com.dravivan.basePro.service.entity.department.DemandUnhandlePushEntry;
import com.dravivan.basePro.service.entity.department.DepartEmployeeAddEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeDelEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeSyncEntity;
import com.dravivan.basePro.service.entity.department.DepartmentAddEntity;
import com.dravivan.basePro.service.entity.department.DepartmentDelEntity;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.dravivan.basePro.service.entity.department.DepartmentSyncEntity;
import com.dravivan.basePro.service.entity.department.EnterpriseAuthEntity;
import com.dravivan.basePro.service.entity.department.EnterprisePostEntity;
import com.dravivan.basePro.service.entity.department.NameIdPair;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.json.AttendancePackage;
import com.dravivan.basePro.service.json.AttendanceParser;
import com.dravivan.basePro.service.json.DemandPackage;
import com.dravivan.basePro.service.json.DemandParser;
import com.dravivan.basePro.service.json.DepartmentPackage;
import com.dravivan.basePro.service.json.DepartmentParser;
import com.dravivan.basePro.service.json.FileSharePackage;
import com.dravivan.basePro.service.json.FileShareParser;
import com.dravivan.basePro.service.xml.BatchPushParser;
import com.dravivan.basePro.util.HandlerUtil;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.InjectHandle;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.PinyinUtil;
import com.lanmenix.util.XmlUtil;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the IRequestCallback for every request it sends, so its responses come back through
 * callback. As a JTcpNotifier it also takes unsolicited server pushes through notify.
 */
class DepartmentService extends BaseService implements JTcpNotifier,
        IRequestCallback, IDepartmentService {

    /**
     * Key suffixes are appended to a user id, so uid 42 stores its enterprise under
     * "42SHARE_SUFF_ENTERPRISE" in the SHARE_NAME_DEPARTMENT preferences file. Each user on the
     * device keeps separate values.
     */
    private static final String SHARE_SUFF_ENTERPRISE = "SHARE_SUFF_ENTERPRISE";

    private static final String SHARE_SUFF_LONGITUDE = "SHARE_SUFF_LONGITUDE";

    private static final String SHARE_SUFF_LATITUDE = "SHARE_SUFF_LATITUDE";

    /**
     * Holds the timestamp the server returned with the last department list. getDepartment sends
     * it back as "t", and it stays empty until a response carries one.
     */
    private static final String SHARE_SUFF_TIMESTAMP = "SHARE_SUFF_TIMESTAMP";

    private static final String SHARE_NAME_DEPARTMENT = "SHARE_NAME_DEPARTMENT";

    private boolean needSyncDepartmentEmployees = false;

    /**
     * Returns an empty string when no enterprise has been stored for this user. getDepartment and
     * refreshDepartment treat that as "not yet known".
     */
    @Override
    public String getEnterpriseId(int uid) {
        return getShare().getString(uid + SHARE_SUFF_ENTERPRISE, "");
    }

    /**
     * Reads the current-enterprise file, which is written by handleEnterprisePost and not by the
     * login-post path.
     */
    public String getCurrentEnterpriseId(int uid) {
        return getShareCurEnterprise().getString(uid + "SHARE_CURRENT_ENTERPRISE_ID", "");
    }

    /**
     * Asks the server which enterprise the user belongs to by sending the numeric product id as
     * "p". handlePostResponse stores the answer and then goes on to getDepartment.
     */
    @Override
    public void loginPost(int uid) {
        ReqParam param = getReqParam(1);
        JSONObject jc = new JSONObject();
        try {
            jc.put("p", Integer.parseInt(Resource.PRODUCT_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // asyncRequest returns -1 or -2 when the send fails, and no context is kept then. The uid
        // is stored as a String because handlePostResponse casts it back to String and parses it.
        if (ret != -1 && ret != -2) {
            this.params.put(ret, String.valueOf(uid));
        }
        //清除未审批的数据
        DemandPushTable.getInstance().clearUnapprovedData();
    }

    /**
     * If any staff rows of the stored enterprise lack full details, it fetches those details first
     * and does not reload departments. With no such rows it falls through to a normal department
     * fetch. Either path ends in notifyEnd.
     */
    @Override
    public void refreshDepartment(int uid) {
        String enterpriseId = getShare().getString(uid + SHARE_SUFF_ENTERPRISE, "");
        List<String> users = new ArrayList<String>();
        StuffTable.getInstance().queryNotFullStuffs(users, enterpriseId);
        if (!users.isEmpty()) {
            batchQueryInfo(users);
        } else {
            getDepartment(uid);
        }
    }

    /**
     * With no stored enterprise id it runs loginPost, which calls back into this method once an id
     * arrives. Otherwise it requests the department list for that enterprise, passing the saved
     * timestamp.
     */
    @Override
    public void getDepartment(int uid) {
        String enterpriseId = getShare().getString(uid + SHARE_SUFF_ENTERPRISE, "");
        if (TextUtils.isEmpty(enterpriseId)) {
            loginPost(uid);
        } else {
            // The timestamp is an empty string on the first fetch for a user, and that is sent
            // as-is.
            String timestamp = getShare().getString(uid + SHARE_SUFF_TIMESTAMP, "");
            JSONObject msg = new JSONObject();
            try {
                msg.put("t", timestamp);
                msg.put("e", enterpriseId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ReqParam param = getReqParam(4);
            param.setParam(msg.toString());
            int ret = JBusiService.getInstance().asyncRequest(param, this);
            if (ret != -1 && ret != -2) {
                this.params.put(ret, String.valueOf(uid));
            }
        }
    }

    /**
     * Splits the user ids into requests of at most 20, and only the last request is flagged as the
     * end. An empty list reports completion at once, since no batch response would ever arrive to
     * do it.
     */
    private void batchQueryInfo(List<String> users) {
        if (users.isEmpty()) {
            notifyEnd();
        } else {
            // This is a ceiling division: 20 ids give (19)/20+1 = 1, and 45 ids give (44)/20+1 =
            // 3.
            int batchTimes = (users.size() - 1) / 20 + 1;
            if (batchTimes == 1) {
                batchQueryInfoImpl(users, true);
            } else if (batchTimes > 1) {
                List<String> temp = null;
                for (int i = 0; i < users.size(); i++) {
                    // A new chunk starts at indexes 0, 20 and 40, and the previous full chunk is
                    // sent with end=false. For 45 ids this sends ids 0–19 and 20–39 as non-final.
                    if (i % 20 == 0) {
                        if (temp != null) {
                            batchQueryInfoImpl(temp, false);
                        }
                        temp = new ArrayList<String>();
                    }
                    temp.add(users.get(i));
                }
                // The chunk left after the loop holds the remaining 1 to 20 ids and is the only
                // one sent with end=true, so the last 5 of 45 ids carry the flag.
                if (temp.size() > 0) {
                    batchQueryInfoImpl(temp, true);
                }
            }
        }
    }

    /**
     * Wraps each id in an "i" node inside an "r" node and sends the XML under message id 99 with
     * command id 10.
     */
    private void batchQueryInfoImpl(List<String> users, boolean end) {
        StringBuffer data = new StringBuffer(XmlUtil.createNodePre("r"));
        for (int i = 0; i < users.size(); i++) {
            data.append(XmlUtil.createNode("i", users.get(i)));
        }
        data.append(XmlUtil.createNodeSuf("r"));
        LogUtil.printInfo(this.getClass().getName(), data.toString());
        // Because this uses message id 99 and not 33, callback accepts mid 99 too, so that these
        // responses reach handleBatchResponse.
        ReqParam param = getReqParam(99, 10);
        param.setParam(data.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // Only the end flag is kept under the sequence number, and handleBatchResponse uses it to
        // decide whether to call notifyEnd.
        if (ret >= 0) {
            this.params.put(ret, end);
        }
    }

    /**
     * Sends a reply to a stored leave message as JSON, with "d" for the message id and "c" for the
     * text. On success the local record is marked replied in handleReplyResponse.
     */
    @Override
    public void replyLeaveMessage(String messageId, String replyContent,
                                  JBusiCallback callback) {
        JSONObject jc = new JSONObject();
        try {
            jc.put("d", messageId);
            jc.put("c", replyContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.printInfo(this.getClass().getName(), jc.toString());
        ReqParam param = getReqParam(12);
        param.setParam(jc.toString());
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        // A LeaveMessage holding just the id and reply text is kept for the handler, which needs
        // both to update the table. A failed send goes to onReqSend with the negative code and the
        // message id.
        if (ret >= 0) {
            LeaveMessage msg = new LeaveMessage();
            msg.setMessageId(messageId);
            msg.setReplyContent(replyContent);
            this.params.put(ret, msg);
            this.callbacks.put(ret, callback);
        } else {
            onReqSend(messageId, ret, 33, callback, 3);
        }
    }

    /**
     * Only message ids 33 and 99 are handled here. Responses with any other message id are logged
     * and dropped.
     */
    @Override
    public void callback(ResponseParam rspParam) {
        LogUtil.printInfo(TAG, "callback  rspParam:" + rspParam);
        RspParam param = new RspParam(rspParam);
        if (param.getMid() == 33 || param.getMid() == 99) {
            if (param.getMid() == 33
                    || param.getMid() == 99) {
                invokeMethod(param);
            }
        }
    }

    /**
     * Handles the answer to loginPost. On success it stores the first enterprise id with its
     * longitude and latitude, then starts the department fetch. Empty data, a missing id or an
     * error code all end the load with notifyEnd.
     */
    @InjectHandle(cid = 1)
    private void handlePostResponse(RspParam param) {
        if (param.getErrcode() == 0) {
            String data = param.getParam();
            // This is the uid that loginPost stored as a String under this sequence number.
            String uid = (String) getParam(param.getSeq());
            if (TextUtils.isEmpty(data)) {
                notifyEnd();
            } else {
                String enterpriseId = null;
                float longitude = 0;
                float latitude = 0;
                try {
                    JSONObject obj = new JSONObject(data);
                    enterpriseId = obj.optString("e");
                    // optDouble gives NaN for a missing key, and that value is stored as the
                    // float.
                    longitude = (float) obj.optDouble("g");
                    latitude = (float) obj.optDouble("l");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(enterpriseId)) {
                    // Takes the first id from a comma-separated list, so "e1,e2" stores "e1". If
                    // parsing threw, enterpriseId is still null and the else branch ends the load.
                    String[] enterpriseIds = enterpriseId.split(",");
                    enterpriseId = enterpriseIds[0]; //目前只需要架构第一个企业ID
                    getShare().edit().putString(uid + SHARE_SUFF_ENTERPRISE, enterpriseId).
                            commit();
                    getShare().edit().putFloat(uid + SHARE_SUFF_LONGITUDE, longitude).
                            commit();
                    getShare().edit().putFloat(uid + SHARE_SUFF_LATITUDE, latitude).
                            commit();

                    // The stored enterprise id now lets getDepartment take its request branch and
                    // not loop back to loginPost.
                    getDepartment(Integer.parseInt(uid));
                } else {
                    notifyEnd();
                }
            }

        } else {
            notifyEnd();
        }
    }

    /**
     * Department preferences file that holds the enterprise id, location and department timestamp
     * for each user.
     */
    private SharedPreferences getShare() {
        return JBusiService.getInstance().getContext()
                .getSharedPreferences(SHARE_NAME_DEPARTMENT, Context.MODE_PRIVATE);
    }

    /**
     * Separate preferences file for the enterprise picked in handleEnterprisePost, its name,
     * location and department sync stamps.
     */
    private SharedPreferences getShareCurEnterprise() {
        return JBusiService.getInstance().getContext().getSharedPreferences("SHARE_FILE_CURRENT_ENTERPRISE",
                Context.MODE_PRIVATE);
    }

    /**
     * Preferences file for the authority key and the time it was obtained, per user and
     * enterprise.
     */
    private SharedPreferences getShareEnterpriseAuth() {
        return JBusiService.getInstance().getContext().getSharedPreferences("SHARE_FILE_ENTERPRISE_AUTH",
                Context.MODE_PRIVATE);
    }

    /**
     * Parses departments as "d" and timestamp as "t". Each department has an id "d", a name "n"
     * and member objects "u" with user id "i". Departments are stored, then member details are
     * fetched in batches. Only the id is set on each member, so batchQueryInfo fills in the rest.
     */
    @InjectHandle(cid = 4)
    private void handleGetDepartmentResponse(RspParam param) {
        if (param.getErrcode() == 0) {
            String data = param.getParam();
            String uid = (String) getParam(param.getSeq());
            if (TextUtils.isEmpty(data)) {
                notifyEnd();
            } else {
                String timestamp = null;
                List<DepartmentEntity> departments = new ArrayList<DepartmentEntity>();
                List<String> users = new ArrayList<String>();
                try {
                    JSONObject obj = new JSONObject(data);
                    JSONArray depts = obj.optJSONArray("d");
                    // The new timestamp is read before the array loop, so it is kept even if a
                    // later department entry throws during parsing.
                    timestamp = obj.optString("t");
                    if (depts != null) {
                        for (int i = 0; i < depts.length(); i++) {
                            JSONObject dept = depts.getJSONObject(i);
                            DepartmentEntity department = new DepartmentEntity();
                            department.setDepartmentId(dept.optString("d"));
                            department.setDepartmentName(dept.optString("n"));
                            JSONArray us = dept.optJSONArray("u");
                            if (us != null) {
                                for (int j = 0; j < us.length(); j++) {
                                    JSONObject u = us.getJSONObject(j);
                                    int uid2 = u.optInt("i");
                                    UserEntity user = new UserEntity();
                                    user.setUserId(uid2);
                                    // A user in several departments is added to each department's
                                    // staff list but queried only once. If ids 7 and 7 both
                                    // appear, one "7" is sent.
                                    if (!users.contains(String.valueOf(user.getUserId()))) {
                                        users.add(String.valueOf(uid2));
                                    }
                                    department.getStuffs().add(user);
                                }
                            }
                            departments.add(department);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The timestamp is saved only when present, so an empty reply keeps the previous
                // value for the next incremental request.
                if (!TextUtils.isEmpty(timestamp)) {
                    getShare().edit().putString(uid + SHARE_SUFF_TIMESTAMP, timestamp).
                            commit();
                }
                // No departments, whether none came back or parsing failed, means nothing further
                // to fetch, so completion is reported here.
                if (departments.isEmpty()) {
                    notifyEnd();
                } else {
                    String enterpriseId = getShare().getString(uid + SHARE_SUFF_ENTERPRISE, "");
                    DepartmentTable.getInstance().insertDepartments(departments, enterpriseId);
                    // notifyEnd is fired later by the batch response that carries end=true, or at
                    // once by batchQueryInfo when users is empty.
                    batchQueryInfo(users);
                }
            }
        }
    }

    /**
     * Parses a batch of user details from XML and stores them in the staff table. The end flag
     * saved at send time decides whether this response closes the load.
     */
    @InjectHandle(cid = 10)
    private void handleBatchResponse(RspParam param) {
        if (param.getErrcode() == 0) {
            // The Boolean stored by batchQueryInfoImpl is unboxed here. Only the final chunk's
            // response calls notifyEnd.
            boolean end = (Boolean) getParam(param.getSeq());
            String data = param.getParam();
            if (TextUtils.isEmpty(data)) {
                if (end) {
                    notifyEnd();
                }
            } else {
                List<UserEntity> users = new ArrayList<UserEntity>();
                BatchPushParser.parseBatchUsers(data, users);
                for (int i = 0; i < users.size(); i++) {
                    UserEntity user = users.get(i);
                    // The pinyin form of each display name is computed before storage, so the
                    // staff rows carry it with the name.
                    user.setPinyin(PinyinUtil.cn2py(user.getActUserName()));
                }
                StuffTable.getInstance().updateStuffs(users);
                if (end) {
                    notifyEnd();
                }
            }
        }
    }

    /**
     * Completes replyLeaveMessage. On success the message row gets status 1 and the reply text.
     * The callback receives the pending message and either 0 or the error resource from
     * getErrorMsgRes.
     */
    @InjectHandle(cid = 12)
    private void handleReplyResponse(RspParam rsp) {
        LeaveMessage message = (LeaveMessage) getParam(rsp.getSeq());
        JBusiCallback callback = getCallback(rsp.getSeq());
        int error = 0;
        if (rsp.getErrcode() == 0) {
            LeaveMessageTable.getInstance().updateMessageStatus(1,
                    message.getReplyContent(), message.getMessageId());
        } else {
            error = getErrorMsgRes(rsp.getErrcode());
        }
        if (callback != null) {
            callback.callback(message, 33,
                    3, error);
        }
    }

    /**
     * Tells every type 1 notifier that a department or staff load has finished. No data is passed,
     * so listeners must reread the tables.
     */
    private void notifyEnd() {
        List<JBusiNotifier> notifyList = getNotifierList(1);
        if (notifyList != null) {
            for (int i = 0; i < notifyList.size(); i++) {
                notifyList.get(i).notify(null,
                        33,
                        1);
            }
        }
    }

    /**
     * Server pushes take the same dispatch path as responses, so each push is handled by the
     * method whose InjectHandle cid matches.
     */
    @Override
    public void notify(RspParam param) {
        invokeMethod(param);
    }

    /**
     * A pushed leave message is acknowledged, stored and announced at once. A payload that is
     * empty or fails to parse is neither acknowledged nor stored.
     */
    @InjectHandle(cid = 11)
    private void handleLeaveMessagePush(RspParam param) {
        LeaveMessage message = parseMessage(param.getParam());
        if (message != null) {
            // The acknowledgement echoes the push's message id, command id and sequence number.
            ackMessage(param);
            LeaveMessageTable.getInstance().insertMessage(message);
            notifyLeaveMessage();
        }
    }

    /**
     * Leave messages pushed under command id 13 are buffered and written in groups by the poster
     * runnable, not one at a time. They are not acknowledged.
     */
    @InjectHandle(cid = 13)
    private void handleLeaveMessagePushUnderline(RspParam param) {
        LeaveMessage message = parseMessage(param.getParam());
        if (message != null) {
            // This locks the same monitor as the synchronized startBatchHanlder and the poster's
            // block, so adding a message cannot interleave with a flush.
            synchronized (DepartmentService.this) {
                this.cacheMessages.add(message);
            }
            startBatchHanlder();
        }
    }

    /**
     * Maps the JSON keys "d", "n", "t" and "c" to the message id, sender, timestamp and content.
     * It returns null for empty input or malformed JSON, which makes both push handlers ignore the
     * payload.
     */
    private LeaveMessage parseMessage(String data) {
        LeaveMessage message = null;
        if (TextUtils.isEmpty(data)) {
            message = null;
        } else {
            message = new LeaveMessage();
            try {
                JSONObject obj = new JSONObject(data);
                message.setMessageId(obj.optString("d"));
                message.setSenderName(obj.optString("n"));
                message.setTimestamp(obj.optString("t"));
                message.setMessageContent(obj.optString("c"));
            } catch (JSONException e) {
                e.printStackTrace();
                message = null;
            }
        }
        return message;
    }

    /**
     * Buffer of messages waiting for the next poster run. It is read and cleared only under the
     * DepartmentService monitor.
     */
    private List<LeaveMessage> cacheMessages = new ArrayList<LeaveMessage>();
    /**
     * True while a poster run is scheduled. startBatchHanlder checks it so only one chain of runs
     * exists at a time.
     */
    private boolean batched = false;
    /**
     * Counts consecutive poster runs that found nothing, and a flush resets it to zero.
     */
    private int batchTime = 0;
    /**
     * Runs on the main handler: it drains the buffer, writes any messages in one insert and
     * notifies listeners, then reschedules itself every 1500 ms. Say a message arrives and the
     * first run at 2 s flushes it: ten empty runs follow at 3.5 s, 5 s and so on up to 17 s, and
     * the tenth clears batched.
     */
    private Runnable poster = new Runnable() {

        @Override
        public void run() {
            List<LeaveMessage> msgs = new ArrayList<LeaveMessage>();
            synchronized (DepartmentService.this) {
                msgs.addAll(cacheMessages);
                cacheMessages.clear();
                if (msgs.isEmpty()) {
                    batchTime++;
                } else {
                    batchTime = 0;
                    LeaveMessageTable.getInstance().insertMessage(msgs);
                    //notify
                    notifyLeaveMessage();
                }
                // After ten empty runs in a row the chain stops and batched is cleared, so the
                // next buffered message starts a new chain through startBatchHanlder.
                if (batchTime < 10) {
                    HandlerUtil.getMainHandler().postDelayed(poster, 1500);
                } else {
                    batched = false;
                    batchTime = 0;
                }
            }
        }

    };

    /**
     * Starts the poster chain with a 2000 ms first delay unless one is already running. Messages
     * that arrive while it runs are picked up by the scheduled runs.
     */
    private synchronized void startBatchHanlder() {
        if (!batched) {
            batched = true;
            HandlerUtil.getMainHandler().postDelayed(poster, 2000);
        }
    }

    /**
     * Tells type 2 notifiers that new leave messages were stored. Like notifyEnd, it passes no
     * data.
     */
    private void notifyLeaveMessage() {
        List<JBusiNotifier> notifyList = getNotifierList(2);
        if (notifyList != null) {
            for (int i = 0; i < notifyList.size(); i++) {
                notifyList.get(i).notify(null,
                        33,
                        2);
            }
        }
    }

    /**
     * Builds a message id 33 request for the given command id, with request type -1 and length 0.
     * The caller sets the body afterwards.
     */
    private ReqParam getReqParam(int cid) {
        ReqParam param = new ReqParam();
        param.setMid(33);
        param.setCid(cid);
        param.setReqType(-1);
        param.setLen(0);
        return param;
    }

    /**
     * Same as the single-argument form, but for requests that need another message id, such as the
     * mid 99 batch user query.
     */
    private ReqParam getReqParam(int mid, int cid) {
        ReqParam param = new ReqParam();
        param.setMid(mid);
        param.setCid(cid);
        param.setReqType(-1);
        param.setLen(0);
        return param;
    }

    /**
     * Builds an acknowledgement for a push: request type 0, an empty body, and the push's own
     * message id, command id and sequence number echoed back. It is sent with no callback.
     */
    private void ackMessage(RspParam param, int fromId) {
        ReqParam rparam = new ReqParam();
        rparam.setMid(param.getMid());
        rparam.setCid(param.getCid());
        rparam.setSeq(param.getSeq());
        LogUtil.d(TAG, "ackSeq" + (int) param.getSeq());
        rparam.setReqType(0);
        StringBuffer buffer = new StringBuffer();
        rparam.setParam(buffer.toString());
        rparam.setLen(0);
        JBusiService.getInstance().asyncRequest(rparam, null);
    }


    /**
     * Requests a month's attendance summary for one user and page. The request object is stored
     * under the returned sequence number, and the caller's callback is registered for command id
     * 18.
     */
    @Override
    public void reqAttendanceSummary(AttendanceSummaryEntry request, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(33);
        param.setCid(18);
        param.setReqType(-1);
        param.setParam(AttendancePackage.getSummaryBody(request.getEnterPriseId(), request.getUserId(),
                request.getYearAndMonth(), request.getPage()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 18);
    }

    /**
     * On success the callback receives the parsed summary list, and on error null with the message
     * resource from getErrorMsgRes. Both calls use the callback found under the response's
     * sequence number.
     */
    @InjectHandle(cid = 18)
    private void handleAttendanceSummary(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            List<AttendanceSummaryEntry> dataList = AttendanceParser.parseAttendanceSummary(param.getParam());
            callback.callback(dataList, 33, 18, 0);
        } else {
            callback.callback(null, 33, 18, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Requests attendance entries of one type for a user and month, as command id 19.
     */
    @Override
    public void reqAttendanceClassify(AttendanceClassifyEntry request, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(33);
        param.setCid(19);
        param.setReqType(-1);
        param.setParam(AttendancePackage.getClassifyBody(request.getEnterPriseId(), request.getUserId(),
                request.getYearAndMonth(), request.getType()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 19);
    }

    /**
     * Hands the parsed classify list or the error resource to the caller's callback.
     */
    @InjectHandle(cid = 19)
    private void handleAttendanceClassify(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            List<AttendanceClassifyEntry> dataList = AttendanceParser.parseAttendanceClassify(param.getParam());
            callback.callback(dataList, 33, 19, 0);
        } else {
            callback.callback(null, 33, 19, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Requests one day's attendance history for a user and month, paged, as command id 17.
     */
    @Override
    public void reqAttendanceHistory(AttendanceHistoryEntry request, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(33);
        param.setCid(17);
        param.setReqType(-1);
        param.setParam(AttendancePackage.getHistoryBody(request.getEnterPriseId(), request.getUserId(),
                request.getYearAndMonth(), request.getDay(), request.getPage()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 17);
    }

    /**
     * Hands the parsed history list or the error resource to the caller's callback.
     */
    @InjectHandle(cid = 17)
    private void handleAttendanceHistory(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            List<AttendanceHistoryEntry> dataList = AttendanceParser.parseAttendanceHistory(param.getParam());
            callback.callback(dataList, 33, 17, 0);
        } else {
            callback.callback(null, 33, 17, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Sends a punch with its type, longitude, latitude and device id as command id 15. The parsed
     * reply is a single entry, not a list.
     */
    @Override
    public void reqAttendancePunch(AttendancePunchEntry request, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(33);
        param.setCid(15);
        param.setReqType(-1);
        param.setParam(AttendancePackage.getPunchBody(request.getEnterPriseId(), request.getPunchType(),
                request.getLongitude(), request.getLatitude(), request.getDeviceId()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 15);
    }

    /**
     * Passes the single parsed punch entry, or null with the error resource, to the callback.
     */
    @InjectHandle(cid = 15)
    private void handleAttendancePunch(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            AttendancePunchEntry data = AttendanceParser.parseAttendancePunch(param.getParam());
            callback.callback(data, 33, 15, 0);
        } else {
            callback.callback(null, 33, 15, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Variant of reqAttendancePunch on command id 29 whose body also carries an explicit time, day
     * and month from the request.
     */
    @Override
    public void reqAttendancePunchForTest(AttendancePunchEntry request, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(33);
        param.setCid(29);
        param.setReqType(-1);
        param.setParam(AttendancePackage.getPunchBodyForTest(request.getEnterPriseId(), request.getPunchType(),
                request.getLongitude(), request.getLatitude(), request.getDeviceId(),request.getTime(),request.getDay(),request.getMonth()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 29);
    }

    /**
     * Same shape as handleAttendancePunch, but parsed with the matching parser for command id 29.
     */
    @InjectHandle(cid = 29)
    private void handleAttendancePunchForTest(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            AttendancePunchEntry data = AttendanceParser.parseAttendancePunchForTest(param.getParam());
            callback.callback(data, 33, 29, 0);
        } else {
            callback.callback(null, 33, 29, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Requests the current day's attendance entries for a user, paged, as command id 16.
     */
    @Override
    public void reqAttendanceTheDay(AttendanceTheDayEntry request, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(33);
        param.setCid(16);
        param.setReqType(-1);
        param.setParam(AttendancePackage.getTheDayBody(request.getEnterPriseId(), request.getUserId(),
                request.getPage()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 16);
    }

    /**
     * Hands the parsed day list or the error resource to the caller's callback.
     */
    @InjectHandle(cid = 16)
    private void handleAttendanceTheDay(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            List<AttendanceTheDayEntry> dataList = AttendanceParser.parseAttendanceTheDay(param.getParam());
            callback.callback(dataList, 33, 16, 0);
        } else {
            callback.callback(null, 33, 16, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Submits a new demand with its type, description, handler and attachments as command id 20.
     */
    @Override
    public void reqDemand(DemandEntry request, JBusiCallback callback) {
        ReqParam param = getReqParam(20);
        param.setParam(DemandPackage.getDemandBody(request.getEnterPriseId(), request.getType(),
                request.getDesc(), request.getHandler(), request.getAttaths()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 20);
    }

    /**
     * The callback receives the parsed demand on success, or null with the error resource.
     */
    @InjectHandle(cid = 20)
    private void handleDemand(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            DemandEntry data = DemandParser.parseDemand(param.getParam());
            callback.callback(data, 33, 20, 0);
        } else {
            callback.callback(null, 33, 20, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * A demand pushed to this user is acknowledged, then stored in the approvals list with its
     * attachments, and the UI is notified on command id 21. A payload that does not parse is
     * ignored without an acknowledgement.
     */
    @InjectHandle(cid = 21)
    private void handleDemandPush(RspParam param) {
        DemandPushEntry entry = DemandParser.parseDemandPush(param.getParam());
        if (entry != null) {
            ackMessage(param);
            int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
            // 自己发起的申请不入审批列表
            if (entry.getOriginator() != selfId) {
                // The local user is recorded as the handler, because this push is what routes the
                // demand to them.
                entry.setHandlerId(selfId);
                DemandPushTable.getInstance().insertToMyApproved(entry);
                DemandAttachTable.getInstance().insertAttachs(entry.getDemandId(), entry.getAttaths());
                notifyUI(33, entry, 21);
            }

        }
    }

    /**
     * Sends the user's decision on a demand as command id 22. The request is kept so the handler
     * can write the same decision locally.
     */
    @Override
    public void reqDemandHandle(DemandHandleEntry request, JBusiCallback callback) {
        ReqParam param = getReqParam(22);
        param.setParam(DemandPackage.getDemandHandleBody(request.getEnterPriseId(), request.getHandleId(),
                request.getHandleResult()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 22);
    }

    /**
     * On success the local approval row is updated from the values the user sent, not from the
     * parsed reply. The parsed reply goes to the callback.
     */
    @InjectHandle(cid = 22)
    private void handleDemandHandle(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            DemandHandleEntry data = DemandParser.parseDemandHandle(param.getParam());
            DemandHandleEntry requsetParam = (DemandHandleEntry) getParam(param.getSeq());
            DemandPushTable.getInstance().updateHandleResult(requsetParam.getHandleId(), requsetParam.getHandleResult());
            callback.callback(data, 33, 22, 0);
        } else {
            callback.callback(null, 33, 22, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Handles the push telling an originator their demand was decided. It is acknowledged first,
     * then either creates or updates the local launched record and notifies the UI on command id
     * 23.
     */
    @InjectHandle(cid = 23)
    private void handleDemandPushHandle(RspParam param) {
        DemandHandlePushEntry entry = DemandParser.parseDemandHandledPush(param.getParam());
        if (entry != null) {
            ackMessage(param);
            // An unknown demand id gets a new row, and its full details are fetched by
            // reqDemandUnhandleBatch, whose handler fills in the originator, description, handler,
            // type, time and attachments. A known id is updated in place.
            if(!DemandHandlePushTable.getInstance().exist(entry.getDemandId())){
                DemandHandlePushTable.getInstance().insertToILaunched(entry);
                List<String> request = new ArrayList<String>();
                request.add(entry.getDemandId());
                reqDemandUnhandleBatch(request, null);
            }else{
                // isRead is set to 0 so the updated decision shows as unread.
                DemandHandlePushTable.getInstance().updateIsRead(entry.getDemandId(), 0);
                DemandHandlePushTable.getInstance().updateHandleResult(entry.getDemandId(), entry.getHandleResult());
                DemandHandlePushTable.getInstance().updateDemandTime(entry.getDemandId(), entry.getHandleTime());
            }
            notifyUI(33, entry, 23);
        }
    }

    /**
     * Pushes a list of demand ids and fetches their details as a batch with no callback. It goes
     * through ServiceManager's department service, not this instance directly.
     */
    @InjectHandle(cid = 30)
    private void handleDemandUnhandlePush(RspParam param) {
        DemandUnhandlePushEntry entry = DemandParser.parseDemandUnhandlePush(param.getParam());
        if (entry != null) {
            ServiceManager.getInstance().getIDepartmentService().reqDemandUnhandleBatch(entry.getDemandUnhandle(), null);
        }
    }

    /**
     * Requests details for the given demand ids as command id 31. The callback may be null, as it
     * is for both internal callers, and the handler checks for that.
     */
    @Override
    public void reqDemandUnhandleBatch(List<String> request, JBusiCallback callback) {
        ReqParam param = getReqParam(31);
        param.setParam(DemandPackage.getDemandUnhandleBatchBody(request));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 31);
    }

    /**
     * Sorts each returned demand by the local user's role. Demands the user must approve go into
     * the approvals table. Demands the user launched update the launched record. Others are
     * skipped. The callback, if any, then receives the whole batch.
     */
    @InjectHandle(cid = 31)
    private void handleDemandUnhandleBatch(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            DemandUnandleBatchEntry data = DemandParser.parseDemandUnhandleBatch(param.getParam());
            // A reply that parses to null stores nothing and only reaches a caller-supplied
            // callback.
            if (data == null) {
                if (callback != null) {
                    callback.callback(data, 33, 31, 0);
                }
                return;
            } else {
                int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
                String enterpriseId = ServiceManager.getInstance().getIDepartmentService().getEnterpriseId(selfId);
                for (int i = 0; i < data.getDemandUnhandle().size(); i++) {
                    // Checks the handler role first. A demand whose handler and originator are
                    // both the local user is skipped by the continue, and never reaches the
                    // originator branch either.
                    if (selfId == data.getDemandUnhandle().get(i).getHandler()) {
                        if(data.getDemandUnhandle().get(i).getOriginator() == selfId){
                            continue;
                        }
                        DemandPushEntry demandPushEntry = new DemandPushEntry();
                        demandPushEntry.setDemandId(data.getDemandUnhandle().get(i).getDemandId());
                        demandPushEntry.setEnterPriseId(enterpriseId);
                        demandPushEntry.setDemandType(data.getDemandUnhandle().get(i).getDemandType());
                        demandPushEntry.setDesc(data.getDemandUnhandle().get(i).getContentDesc());
                        demandPushEntry.setOriginator(data.getDemandUnhandle().get(i).getOriginator());
                        demandPushEntry.setLunchTime(data.getDemandUnhandle().get(i).getLaunchTime());
                        // Every entry from this batch is stored as undecided, with a handle result
                        // of 0.
                        demandPushEntry.setHandleResult(0);//because it is unhandle
                        demandPushEntry.setHandlerId(data.getDemandUnhandle().get(i).getHandler());
                        DemandPushTable.getInstance().insertToMyApproved(demandPushEntry);
                        DemandAttachTable.getInstance().insertAttachs(data.getDemandUnhandle().get(i).getDemandId(), data.getDemandUnhandle().get(i).getAttaths());
                        // The UI is notified once per stored approval, each time with the whole
                        // batch, not the single entry.
                        notifyUI(33, data, 21);
                    }
                    else if (selfId == data.getDemandUnhandle().get(i).getOriginator()) {
                        DemandHandlePushTable.getInstance().updateOriginator(data.getDemandUnhandle().get(i).getDemandId(), data.getDemandUnhandle().get(i).getOriginator());
                        DemandHandlePushTable.getInstance().updateDesc(data.getDemandUnhandle().get(i).getDemandId(),data.getDemandUnhandle().get(i).getContentDesc());
                        DemandHandlePushTable.getInstance().updateHandlerId(data.getDemandUnhandle().get(i).getDemandId(),data.getDemandUnhandle().get(i).getHandler());
                        DemandHandlePushTable.getInstance().updateDemandType(data.getDemandUnhandle().get(i).getDemandId(),data.getDemandUnhandle().get(i).getDemandType());
                        DemandHandlePushTable.getInstance().updateLaunchTime(data.getDemandUnhandle().get(i).getDemandId(),data.getDemandUnhandle().get(i).getLaunchTime());
                        DemandAttachTable.getInstance().insertAttachs(data.getDemandUnhandle().get(i).getDemandId(), data.getDemandUnhandle().get(i).getAttaths());
                        notifyUI(33, data, 23);
                    }
                }
                if (callback != null) {
                    callback.callback(data, 33, 31, 0);
                }
            }
        } else {
            if (callback != null) {
                callback.callback(null, 33, 31, getErrorMsgRes(param.getErrcode()));
            }
        }
    }

    /**
     * Lists the shared-file directories of an enterprise as command id 24. The enterprise id is
     * kept for the handler, because the parser needs it.
     */
    @Override
    public void reqListDir(String enterpriseId, JBusiCallback callback) {
        ReqParam param = getReqParam(24);
        param.setParam(FileSharePackage.getListDir(enterpriseId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, enterpriseId);
        onReqSend(ret, 33, callback, 24);
    }

    /**
     * The list stays null on an error code. onReqHandle receives a pair of the enterprise id and
     * that list, along with the raw response.
     */
    @InjectHandle(cid = 24)
    private void handleReqListDir(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        String enterpriseId = (String) getParam(param.getSeq());
        List<ShareFileDir> list = null;
        if (param.getErrcode() == 0) {
            list = FileShareParser.parseShareFileDir(enterpriseId,param.getParam());
        }
        Pair<String, List<ShareFileDir>> p = Pair.create(enterpriseId, list);
        onReqHandle(33, callback, param, 24, p);
    }

    /**
     * Lists the files of one directory, paged, as command id 26. The enterprise id, directory id
     * and page are packed into nested pairs, because only one context object is stored per
     * sequence number.
     */
    @Override
    public void reqListFile(String enterpriseId,String dirId,int page,JBusiCallback callback) {
        ReqParam param = getReqParam(26);
        param.setParam(FileSharePackage.getListFile(enterpriseId, dirId, page));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        Pair<String,Integer> secPair = new Pair<String, Integer>(dirId,page);
        Pair<String,Pair<String,Integer>> firstPair = new Pair<String, Pair<String, Integer>>(enterpriseId,secPair);

        params.put(ret, firstPair);
        onReqSend(ret, 33, callback, 26);
    }

    /**
     * Unpacks the nested pairs stored by reqListFile, so the parser can tag files with their
     * enterprise and directory.
     */
    @InjectHandle(cid = 26)
    private void handleReqListFile(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        Pair<String,Pair<String,Integer>> firstPair = (Pair<String, Pair<String, Integer>>) getParam(param.getSeq());
        String enterpriseId = firstPair.first.toString();
        Pair<String,Integer> secPair = (Pair<String, Integer>) firstPair.second;
        String dirId = secPair.first.toString();
        Integer page = secPair.second;
        List<ShareFile> list = null;
        if (param.getErrcode() == 0) {
            list = FileShareParser.parseShareFile(enterpriseId,dirId,param.getParam());
        }
        // The page number is handed back with the list, so the caller can tell which page arrived.
        // The list is null on error.
        Pair<Integer,List<ShareFile>> data = Pair.create(page, list);
        onReqHandle(33, callback, param, 26, data);
    }

    /**
     * Deletes a shared file as command id 27. Only the file id is kept for the handler.
     */
    @Override
    public void reqDelFile(ShareFile file, JBusiCallback callback) {
        ReqParam param = getReqParam(27);
        param.setParam(FileSharePackage.getDelFile(file.getEnterpriseId(), file.getDirId(), file.getId()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, file.getId());
        onReqSend(ret, 33, callback, 27);
    }

    /**
     * Passes the deleted file's id through onReqHandle, together with the response and its error
     * code.
     */
    @InjectHandle(cid = 27)
    private void handleReqDelFile(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        String id = (String) getParam(param.getSeq());
        onReqHandle(33, callback, param, 27, id);
    }

    /**
     * Asks for an upload key for a new shared file, by directory, name and type, as command id 25.
     * The ShareFile object itself is kept.
     */
    @Override
    public void reqGetShareFileUpId(ShareFile file, JBusiCallback callback) {
        ReqParam param = getReqParam(25);
        param.setParam(FileSharePackage.getUploadShareFileKey(file.getEnterpriseId(),file.getDirId(),file.getName(),file.getFileType()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, file);
        onReqSend(ret, 33, callback, 25);
    }

    /**
     * On success the parser writes the key into the stored ShareFile in place, and that same
     * object goes to onReqHandle either way.
     */
    @InjectHandle(cid = 25)
    private void handleReqGetShareFileUpId(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        ShareFile file = (ShareFile)getParam(param.getSeq());
        if(param.getErrcode() == 0){
            FileShareParser.parserGetUpFileKey(file,param.getParam());
        }
        onReqHandle(33, callback, param, 25, file);
    }

    /**
     * Asks for a download key for an existing shared file as command id 28, keeping the ShareFile
     * for the handler.
     */
    @Override
    public void reqGetShareFileDownId(ShareFile file, JBusiCallback callback) {
        ReqParam param = getReqParam(28);
        param.setParam(FileSharePackage.getDownloadShareFileKey(file.getEnterpriseId(),file.getDirId(),file.getId()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, file);
        onReqSend(ret, 33, callback, 28);
    }

    /**
     * Fills the stored ShareFile from the reply with the same parser the upload path uses, then
     * passes it to onReqHandle.
     */
    @InjectHandle(cid = 28)
    private void handleReqGetShareFileDownId(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        ShareFile file = (ShareFile)getParam(param.getSeq());
        if(param.getErrcode() == 0){
            FileShareParser.parserGetUpFileKey(file,param.getParam());
        }
        onReqHandle(33, callback, param, 28, file);
    }

    /**
     * Local query only: the demand table fills dataSearch from the keyword, status, type, order,
     * user and enterprise filters.
     */
    @Override
    public void queryByConditions(List<DemandPushEntry> dataSearch, String keyword, int status, int type, int order, int userId,String enterpriseId) {
        DemandPushTable.getInstance().queryByConditions(dataSearch, keyword, status, type, order, userId, enterpriseId);
    }

    /**
     * Builds the user id and name pairs for demands with the given status. The ids come from the
     * demand table, and each name comes from the friend service's getUserNick.
     */
    @Override
    public void queryUserNamesByStatus(List<NameIdPair> userNames, int status, String enterpriseId) {
        List<Integer> userIds = new ArrayList<Integer>();
        DemandPushTable.getInstance().queryUserIdsByStatus(userIds, status, enterpriseId);
        // The output list is cleared after the id query and before filling, so anything the caller
        // left in it is discarded.
        userNames.clear();
        for(int i = 0; i < userIds.size(); i++){
            NameIdPair item = new NameIdPair();
            item.setUserId(userIds.get(i));
            String name = ServiceManager.getInstance().getIFriendService().getUserNick(userIds.get(i));
            item.setName(name);
            userNames.add(item);
        }
    }

    /**
     * Requests the staff of one department since the given sync time, as command id 33.
     * handleDepartmentSync calls this with a sync time of 0.
     */
    @Override
    public void reqDepartEmployeeSync(DepartEmployeeSyncEntity request, JBusiCallback callback) {
        ReqParam param = getReqParam(33);
        param.setParam(DepartmentPackage.getDepartEmployeeSyncBody(request.getSyncTime(),request.getDepartmentId(),request.getEnterpriseId()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 33);
    }

    /**
     * On success the department's staff rows are replaced with the returned users. Their details
     * are then fetched in batches of 20, and the list goes to the callback if one was given.
     */
    @InjectHandle(cid = 33)
    private void handleDepartEmployeeSync(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            List<UserEntity> entityList = DepartmentParser.parseDepartEmployeeSync(param.getParam());
            DepartEmployeeSyncEntity request = (DepartEmployeeSyncEntity) getParam(param.getSeq());
            String departmentId = request.getDepartmentId();
            String enterpriseId = request.getEnterpriseId();
            // The department's old rows are cleared before insertion, so staff the server no
            // longer lists are removed locally.
            StuffTable.getInstance().clearAndinsertStuffs(entityList, departmentId, enterpriseId);
            List<String> userIds = new ArrayList<String>();
            for (int i = 0; i < entityList.size(); i++) {
                if (!userIds.contains(String.valueOf(entityList.get(i).getUserId()))) {
                    userIds.add(String.valueOf(entityList.get(i).getUserId()));
                }
            }
            // Distinct ids are sent to batchQueryInfo, whose final response fires notifyEnd. With
            // no users it calls notifyEnd at once.
            batchQueryInfo(userIds);
            if (callback != null) {
                callback.callback(entityList, 33,
                        33, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, 33,
                        33, getErrorMsgRes(param.getErrcode()));
            }
        }
    }


    /**
     * Creates a department by name, with the request's key, as command id 34.
     */
    @Override
    public void reqDepartmentAdd(DepartmentAddEntity request, JBusiCallback callback) {
        ReqParam param = getReqParam(34);
        param.setParam(DepartmentPackage.getDepartmentAddBody(request.getEnterpriseId(), request.getDepartmentName(), request.getKey()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 34);
    }

    /**
     * On success it stores one department row, taking the id from the parsed reply's
     * getEnterpriseId and the name from the original request, under the request's enterprise.
     */
    @InjectHandle(cid = 34)
    private void handleDepartmentAdd(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            DepartmentAddEntity data = DepartmentParser.parseDepartmentAdd(param.getParam());
            DepartmentAddEntity requset = (DepartmentAddEntity) (getParam(param.getSeq()));
            DepartmentEntity entity = new DepartmentEntity();
            entity.setDepartmentId(data.getEnterpriseId());
            entity.setDepartmentName(requset.getDepartmentName());
            List<DepartmentEntity> entities = new ArrayList<DepartmentEntity>();
            entities.add(entity);
            DepartmentTable.getInstance().insertDepartments(entities, requset.getEnterpriseId());
            callback.callback(data, 33,
                    34, 0);
        } else {
            callback.callback(null, 33,
                    34, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Adds an employee to a department as command id 35.
     */
    @Override
    public void reqDepartEmployeeAdd(DepartEmployeeAddEntity request, JBusiCallback callback) {
        ReqParam param = getReqParam(35);
        param.setParam(DepartmentPackage.getDepartEmployeeAddBody(request.getEnterpriseId(), request.getDepartmentId(), request.getEmployeeId(), request.getKey()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 35);
    }

    /**
     * On success it inserts a staff row carrying only the employee id. Its other details can later
     * be filled by a refreshDepartment batch query.
     */
    @InjectHandle(cid = 35)
    private void handleDepartEmployeeAdd(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            DepartEmployeeAddEntity data = DepartmentParser.parseDepartEmployeeAdd(param.getParam());
            DepartEmployeeAddEntity request = (DepartEmployeeAddEntity) (getParam(param.getSeq()));
            List<UserEntity> users = new ArrayList<UserEntity>();
            UserEntity user = new UserEntity();
            user.setUserId(request.getEmployeeId());
            users.add(user);
            StuffTable.getInstance().insertStuffs(users, request.getDepartmentId(), request.getEnterpriseId());
            callback.callback(data, 33,
                    35, 0);
        } else {
            callback.callback(null, 33,
                    35, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Deletes a department as command id 36. The request keeps the enterprise and department ids
     * for the local delete.
     */
    @Override
    public void reqDepartmentDel(DepartmentDelEntity request, JBusiCallback callback) {
        ReqParam param = getReqParam(36);
        param.setParam(DepartmentPackage.getDepartmentDelBody(request.getEnterpriseId(), request.getDepartmentId(), request.getKey()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 36);
    }

    /**
     * Removes the local department row only after the server reports success.
     */
    @InjectHandle(cid = 36)
    private void handleDepartmentDel(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            DepartmentDelEntity data = DepartmentParser.parseDepartmentDel(param.getParam());
            DepartmentDelEntity entity = (DepartmentDelEntity) getParam(param.getSeq());
            DepartmentTable.getInstance().deleteDepartment(entity.getEnterpriseId(), entity.getDepartmentId());
            callback.callback(data, 33,
                    36, 0);
        } else {
            callback.callback(null, 33,
                    36, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Removes an employee from a department as command id 37.
     */
    @Override
    public void reqDepartEmployeeDel(DepartEmployeeDelEntity request, JBusiCallback callback) {
        ReqParam param = getReqParam(37);
        param.setParam(DepartmentPackage.getDepartEmployeeDelBody(request.getEnterpriseId(), request.getDepartmentId(), request.getEmployeeId(), request.getKey()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 37);
    }

    /**
     * Deletes the matching local staff row, by employee, enterprise and department, only on
     * success.
     */
    @InjectHandle(cid = 37)
    private void handleDepartEmployeeDel(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            DepartEmployeeDelEntity data = DepartmentParser.parseDepartEmployeeDel(param.getParam());
            DepartEmployeeDelEntity entity = (DepartEmployeeDelEntity) getParam(param.getSeq());
            StuffTable.getInstance().deleteStuff(entity.getEmployeeId(), entity.getEnterpriseId(), entity.getDepartmentId());
            callback.callback(data, 33,
                    37, 0);
        } else {
            callback.callback(null, 33,
                    37, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Authenticates with a user name and password for an enterprise, as command id 38. The reply
     * carries a key.
     */
    @Override
    public void reqEnterpriseAuth(EnterpriseAuthEntity request, JBusiCallback callback) {
        ReqParam param = getReqParam(38);
        param.setParam(DepartmentPackage.getEnterpriseAuthBody(request.getUserName(), request.getPassword(), request.getEnterpriseId()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 38);
    }

    /**
     * Stores the returned key and the current time in the authority preferences. Both are keyed by
     * the local user id and the current enterprise id, for example "42_SHARE_AUTHORITY_KEY_e1".
     */
    @InjectHandle(cid = 38)
    private void handleEnterpriseAuth(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            EnterpriseAuthEntity data = DepartmentParser.parseEnterpriseAuth(param.getParam());
            int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
            String enterpriseId = getCurrentEnterpriseId(userId);
            getShareEnterpriseAuth().edit().putString(userId + "_SHARE_AUTHORITY_KEY_" + enterpriseId, data.getKey()).commit();
            getShareEnterpriseAuth().edit().putLong(userId + "_SHARE_AUTHORITY_TIME_" + enterpriseId, DateUtil.currentTime()).commit();
            callback.callback(data, 33,
                    38, 0);
        } else {
            callback.callback(null, 33,
                    38, getErrorMsgRes(param.getErrcode()));
        }
    }

    /**
     * Asks for the enterprises linked to a product id, as command id 39. reqDepartmentSync sends
     * it when no enterprise is known.
     */
    @Override
    public void reqEnterprisePost(EnterprisePostEntity request, JBusiCallback callback) {
        ReqParam param = getReqParam(39);
        param.setParam(DepartmentPackage.getEnterprisePostBody(request.getProductId()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, request);
        onReqSend(ret, 33, callback, 39);
    }

    /**
     * Stores the enterprise list and makes its first entry the current enterprise. An empty reply
     * only fires notifyEnd and does not reach the callback.
     */
    @InjectHandle(cid = 39)
    private void handleEnterprisePost(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            String data = param.getParam();
            if (TextUtils.isEmpty(data)) {
                notifyEnd();
            } else {
                EnterprisePostEntity entity = DepartmentParser.parseEnterprisePost(param.getParam());
                EnterpriseTable.getInstance().insertEnterprises(entity.getEnterpriseList());
                int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
                // The first enterprise's id, name and location become the user's current values.
                getShareCurEnterprise().edit().putString(userId + "SHARE_CURRENT_ENTERPRISE_ID", entity.getEnterpriseList().get(0).getEnterpriseId()).commit();
                getShareCurEnterprise().edit().putString(userId + "SHARE_CURRENT_ENTERPRISE_NAME", entity.getEnterpriseList().get(0).getEnterpriseName()).commit();
                getShareCurEnterprise().edit().putFloat(userId + "SHARE_ENTERPRISE_LONGITUDE", entity.getEnterpriseList().get(0).getLongitude()).commit();
                getShareCurEnterprise().edit().putFloat(userId + "SHARE_ENTERPRISE_LATITUDE", entity.getEnterpriseList().get(0).getLatitude()).commit();
                // Both department sync stamps are reset to 0. The next handleDepartmentSync
                // therefore sees a later stamp, or a zero one, and resyncs every department's
                // staff.
                getShareCurEnterprise().edit().putLong(userId + "SHARE_DEPARTMENT_LAST_SYNCTIME", 0).commit();
                getShareCurEnterprise().edit().putLong(userId + "SHARE_DEPARTMENT_CURRENT_SYNCTIME", 0).commit();
                // Command id 241 tells UI listeners that the current enterprise changed.
                notifyUI(33, null, 241);
                // The same id is copied into the department preferences, so getEnterpriseId and
                // getDepartment see the new enterprise too.
                getShare().edit().putString(userId + SHARE_SUFF_ENTERPRISE, entity.getEnterpriseList().
                        get(0).getEnterpriseId()).commit();
                notifyEnd();
                if (callback != null) {
                    callback.callback(entity, 33, 39, 0);
                }
            }
        } else {
            if (callback != null) {
                callback.callback(null, 33, 39, getErrorMsgRes(param.getErrcode()));
            }
        }
    }

    /**
     * With no enterprise id it requests the enterprise list and ignores the callback. The sync
     * itself is not retried, so the caller has to call this again once an enterprise is stored.
     */
    @Override
    public void reqDepartmentSync(DepartmentSyncEntity request, JBusiCallback callback) {
        if (TextUtils.isEmpty(request.getEnterpriseId())) {
            EnterprisePostEntity entity = new EnterprisePostEntity();
            entity.setProductId(Integer.parseInt(Resource.PRODUCT_ID));
            ServiceManager.getInstance().getIDepartmentService().reqEnterprisePost(entity, null);
        } else {
            ReqParam param = getReqParam(40);
            param.setParam(DepartmentPackage.getSyncDepartmentBody(request.getSyncTime(), request.getEnterpriseId()));
            int ret = JBusiService.getInstance().asyncRequest(param, this);
            params.put(ret, request);
            onReqSend(ret, 33, callback, 40);
        }
    }

    /**
     * Stores the departments and records the reply's sync stamp. When the stamp is newer it asks
     * for every department's staff. An empty department list ends with notifyEnd and skips the
     * callback.
     */
    @InjectHandle(cid = 40)
    private void handleDepartmentSync(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            DepartmentSyncEntity entity = DepartmentParser.parseSyncDepartment(param.getParam());
            if (entity.getDepartmentList().isEmpty()) {
                notifyEnd();
            } else {
                // The enterprise id comes from the stored request, not from the reply.
                String enterpriseId = ((DepartmentSyncEntity) getParam(param.getSeq())).getEnterpriseId();
                DepartmentTable.getInstance().insertDepartments(entity.getDepartmentList(), enterpriseId);
                int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
                // The current stamp is written before it is read back, so currentSyncTime equals
                // the reply's stamp.
                getShareCurEnterprise().edit().putLong(userId + "SHARE_DEPARTMENT_CURRENT_SYNCTIME",
                        entity.getSyncTime()).commit();
                long lastSyncTime = getShareCurEnterprise().getLong(userId + "SHARE_DEPARTMENT_LAST_SYNCTIME", 0);
                long currentSyncTime = getShareCurEnterprise().getLong(userId + "SHARE_DEPARTMENT_CURRENT_SYNCTIME", 0);
                // If the last stamp is 0, as after handleEnterprisePost, and the reply says 500,
                // staff syncs run and last becomes 500. A second reply of 500 skips them, while a
                // reply of 0 always runs them.
                if (currentSyncTime == 0 || currentSyncTime > lastSyncTime) {
                    getShareCurEnterprise().edit().putLong(userId + "SHARE_DEPARTMENT_LAST_SYNCTIME", currentSyncTime).commit();
                    for (int i = 0; i < entity.getDepartmentList().size(); i++) {
                        DepartEmployeeSyncEntity departEmployeeSyncEntity = new DepartEmployeeSyncEntity();
                        // A sync time of 0 asks for the department's full staff list, which
                        // handleDepartEmployeeSync then uses to replace the local rows.
                        departEmployeeSyncEntity.setSyncTime(0);
                        departEmployeeSyncEntity.setDepartmentId(entity.getDepartmentList().get(i).getDepartmentId());
                        departEmployeeSyncEntity.setEnterpriseId(enterpriseId);
                        reqDepartEmployeeSync(departEmployeeSyncEntity, null);
                    }
                }
                if (callback != null) {
                    callback.callback(entity, 33, 40, 0);
                }
            }
        } else {
            if (callback != null) {
                callback.callback(null, 33, 40, getErrorMsgRes(param.getErrcode()));
            }
        }
    }

    /**
     * Sets needSyncDepartmentEmployees to the given value.
     */
    public void setNeedSyncDepartmentEmployees(boolean needSyncDepartmentEmployees) {
        this.needSyncDepartmentEmployees = needSyncDepartmentEmployees;
    }
}
