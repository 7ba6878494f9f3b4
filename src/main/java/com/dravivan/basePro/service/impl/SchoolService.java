/*
 * Implements the client side of a school module that uses module id -127. Each request method
 * builds a ReqParam with a command id and a JSON body and sends it through
 * JBusiService.asyncRequest. It files the caller's callback and any context in the inherited
 * callbacks and params maps, under the sequence number that call returns. Replies come back
 * through callback(ResponseParam), which dispatches on cid to a handler; the handler recovers
 * callback and context by sequence, writes parsed entities to local tables, and reports to the
 * caller or to registered notifiers. Server pushes enter through notify and wait in cachePush
 * until the cached profile in mUser has a school; mUser also decides receivers, schools and
 * classes for many handlers. Diary notes with attachments are sent only after a chain of file id
 * lookup, local rename and HTTP upload has finished for every attachment.
 */
package com.dravivan.basePro.service.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.ISchoolService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.ReqTimeLogService;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.ChatboxTable;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.school.CampusPushTable;
import com.dravivan.basePro.service.database.school.CampusRemindTable;
import com.dravivan.basePro.service.database.school.CampusTable;
import com.dravivan.basePro.service.database.school.ClassTable;
import com.dravivan.basePro.service.database.school.FootTable;
import com.dravivan.basePro.service.database.school.HomeWorkTimeLogTable;
import com.dravivan.basePro.service.database.school.HomeWorkTimeTable;
import com.dravivan.basePro.service.database.school.HomeworkCommentTable;
import com.dravivan.basePro.service.database.school.MilepostTable;
import com.dravivan.basePro.service.database.school.MyNoteAttachTable;
import com.dravivan.basePro.service.database.school.MyNoteTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.database.school.Partake_Table;
import com.dravivan.basePro.service.database.school.SchoolTable;
import com.dravivan.basePro.service.database.school.SchoolUserTable;
import com.dravivan.basePro.service.database.school.StUserTable;
import com.dravivan.basePro.service.database.school.TBAchievementPushTable;
import com.dravivan.basePro.service.database.school.TBActiveDetailTable;
import com.dravivan.basePro.service.database.school.TBActivePushTable;
import com.dravivan.basePro.service.database.school.TBActiveTable;
import com.dravivan.basePro.service.database.school.TBExamListTable;
import com.dravivan.basePro.service.database.school.TBHomeworkDetailTable;
import com.dravivan.basePro.service.database.school.TBHomeworkPushTable;
import com.dravivan.basePro.service.database.school.TBHomeworkTable;
import com.dravivan.basePro.service.database.school.TB_ClassSubjectTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.ExamEntity;
import com.dravivan.basePro.service.entity.school.ExamResultEntity;
import com.dravivan.basePro.service.entity.school.ExamResultNotify;
import com.dravivan.basePro.service.entity.school.ExamSubjectEntity;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.entity.school.HomeworkOperate;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.RemindEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.entity.school.SchoolUserExtrasInfo;
import com.dravivan.basePro.service.entity.school.StTchUser;
import com.dravivan.basePro.service.entity.school.StUser;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.dravivan.basePro.service.json.SchoolPackge;
import com.dravivan.basePro.service.json.SchoolParser;
import com.dravivan.basePro.service.xml.MultiRequester;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.InjectHandle;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every outgoing request uses module id -127. The number asyncRequest returns keys the callbacks
 * and params maps, and the reply handler sees the same number through getSeq, so it can recover
 * the caller's callback and whatever context was stored when sending. A return of -1 or -2 means
 * nothing went out, and a non-null caller is told at once with error 11001.
 */
class SchoolService extends BaseService implements ISchoolService {

    /**
     * Cached self profile. getSelfInfo fills it lazily from SchoolUserTable, a successful login
     * reply replaces it, releaseUserInfo clears it, and class detail replies patch its class list
     * in place.
     */
    private SchoolUser mUser;

    /**
     * Module -127 pushes that arrive while the profile has no school id; notifyCachePush replays
     * them once getSchoolId is non-empty.
     */
    private List<RspParam> cachePush = new ArrayList<RspParam>();
    /**
     * Maps a diary note id to a marker. reUpLoadMyNotes writes 4 so a note already being resent is
     * skipped. The entry is removed when sendMyNoteImpl fails to send or when the add reply
     * succeeds, which lets the note be tried again.
     */
    private Map<String, Integer> diaryStatus = new HashMap<String, Integer>();
    /**
     * Page size used to tell a full first page from a partial one: school notice lists compare
     * against it, exam lists against twice it.
     */
    private int ONE_PAGE = 10;

    protected SchoolService() {
    }


    /**
     * Resolves the child a parent acts for by looking only at the first school and its first
     * class. Returns -1 when there is no user, no school or no class; otherwise returns whatever
     * getFirstChildId gives for that class.
     */
    private int getChildId() {
        SchoolUser user = getSelfInfo();
        if (user != null) {
            List<SchoolEntity> schools = user.getSchools();
            if (schools != null && schools.size() > 0) {
                List<ClassEntity> classes = schools.get(0).getClasses();
                if (classes != null && classes.size() > 0) {
                    ClassEntity classE = classes.get(0);
                    return classE.getFirstChildId();
                }
            }
        }

        return -1;
    }

    @Override
    public int getK12UserId() {
        // getSelfInfo must not be null here, since its result is dereferenced at once. Parents map
        // to the child id from getChildId, students and teachers to their own id, and any other
        // role to -1.
        SchoolUser user = getSelfInfo();
        return user.isParent() ? getChildId() : user.isStudent() ? user.getUserId()
                : user.isTeacher() ? user.getUserId() : -1;
    }

    /**
     * Returns the first school's id, or null when there is no user or no school. notify holds back
     * pushes while this is empty. callRoll, reqStudentList, getThList and refreshSchoolNoticeList
     * put it into their request bodies.
     */
    private String getSchoolId() {
        SchoolUser user = getSelfInfo();
        if (user != null) {
            List<SchoolEntity> schools = user.getSchools();
            if (schools != null && schools.size() > 0) {
                return schools.get(0).getSchoolId();
            }
        }
        return null;
    }

    /**
     * Receives the replies to the getFileParam calls made by resendMyNote. Only the two listed
     * funcIds go on to handleGetFileParam, which renames and uploads the attachment; any other
     * funcId is ignored.
     */
    private JBusiCallback mFileIdCallback = new JBusiCallback() {
        @Override
        public void callback(Object object, int serviceId, int funcId, int errorDesc) {
            switch (funcId) {
                case -8323027:
                case 2228239:
                    handleGetFileParam(object, errorDesc);
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    public void loginPost(JBusiCallback callback) {
        // The login post has an empty body and cid 1. Its reply goes to handleLoginPostRsp, which
        // calls this method again with a null callback when the server answers with error code -2.
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(1);
        param.setReqType(-1);
        param.setParam("");
        param.setLen(0);
        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);

        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323071, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323071, 11001);
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handleLoginPostRsp(RspParam param) {
        // On success the parsed profile is saved and becomes mUser before any follow-up request is
        // sent, so getSelfInfo, getSchoolId and the class lookups in the follow-up handlers all
        // see the new user.
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            SchoolUser user = SchoolParser.parseUserInfo(param.getParam());
            if (user != null) {
                // 将用户数据写入数据库中
                SchoolUserTable.getInstance().insertUserInfo(user);
                mUser = user;

                // Each school gets a detail request. Each class of that school gets a subject list
                // request, a nickname lookup per child and a class detail request. None of these
                // have callbacks, so their handlers only update tables and the cached profile. A
                // school whose class list is null still gets its own detail request.
                if (null != user.getSchools()) {
                    for (int i = 0; i < user.getSchools().size(); i++) {
                        SchoolEntity school = user.getSchools().get(i);
                        // 请求学校详细信息
                        querySchoolDetailJson(school.getSchoolId(), null);
                        if (school.getClasses() == null) {
                            continue;
                        }
                        for (int j = 0; j < school.getClasses().size(); j++) {
                            ClassEntity classE = school.getClasses().get(j);
                            // 加载课程列表
                            reqClassSubjectsJson(classE.getClassId(), null);

                            List<Integer> listChildren = classE.getChildren();
                            // 根据孩子列表，请求孩子的信息
                            for (Integer integer : listChildren) {
                                ServiceManager.getInstance()
                                        .getIFriendService()
                                        .getUserExNick(integer);
                            }

                            queryClassDetailJson(classE.getClassId(), school.getSchoolId(), null);
                        }

                    }
                }

                // Cached pushes are replayed only after mUser is set, because notify keeps
                // queueing while getSchoolId is empty; notifyUI then announces the finished login.
                // A profile that parses to null skips both steps, yet the caller is still told of
                // success.
                notifyCachePush();
                notifyUI(-127, null, -8323071);
            }

            if (callback != null) {
                callback.callback(null, -127, -8323071, 0);
            }
        } else {
            // Error code -2 triggers one more login post without a callback; the original caller
            // is still told of failure with 11001.
            if (param.getErrcode() == -2) {
                loginPost(null);
            }
            if (callback != null) {
                callback.callback(null, -127, -8323071,
                        11001);
            }
        }

    }

    @Override
    public SchoolUser getSelfInfo() {
        // SchoolUserTable is read only while mUser is null, so after a successful load the table
        // is not consulted again until releaseUserInfo. A stored user id of 0 is replaced with the
        // id from ConfigTable when that table has a user; this check repeats on every call until
        // the id is non-zero.
        if (mUser == null) {
            mUser = SchoolUserTable.getInstance().queryUserInfo();
        }

        if (mUser != null && mUser.getUserId() == 0) {
            UserEntity user = ConfigTable.getInstance()
                    .getUserInfo();
            if (user != null) {
                mUser.setUserId(user.getUserId());
            }
        }


        LogUtil.print("updateRule", "schoolservice getSelfInfo info:" + (mUser == null ? null : mUser.toString()), true);
        return mUser;
    }

    @Override
    public String getUserNick(int userID) {
        String strNick = null;
        // The own nickname comes from the cached profile, and every other id is looked up through
        // the friend service. Handlers below call this for publishers, commenters and participants
        // and discard the returned string. getSelfInfo must not be null.
        if (isSelf(userID)) {
            strNick = getSelfInfo().getNickName();
        } else {
            strNick = ServiceManager.getInstance()
                    .getIFriendService()
                    .getUserNick(userID);
        }

        return strNick;

    }

    @Override
    public boolean isSelf(int userID) {
        // Compares against the cached profile's id, so getSelfInfo must not return null when this
        // runs.
        return userID == getSelfInfo().getUserId();
    }

    @Override
    public void releaseUserInfo() {
        // Only drops the cached reference; the next getSelfInfo reloads the profile from
        // SchoolUserTable.
        mUser = null;
    }

    /**
     * The user id is recorded for the reply.
     * handleRefreshHomeworkRsp reads it back as the receiver of every homework returned.
     */
    @Override
    public void refreshHomeworkJson(int userID, long timeStamp, int getType, JBusiCallback callback) {
        ReqParam param = getReqParam(2);
        param.setParam(SchoolPackge.getWorkRefreshBody(userID, timeStamp, getType));

        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);

        params.put(ret, userID);
        if (callback != null) {


            if (ret == -1) {
                callback.callback(
                        null,
                        -127,
                        -8323070,
                        11001);
            } else if (ret == -2) {
                callback.callback(
                        null,
                        -127,
                        -8323070,
                        11001);
            } else {
                callbacks.put(ret, callback);
            }
        }

    }

    private void handleRefreshHomeworkRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            // The user id stored at send time is stamped as receiver on each parsed homework
            // before it is inserted, so the rows are filed under the user the refresh was made
            // for.
            int receiver = (Integer) getParam(param.getSeq());
            List<Homework> homeworks = new ArrayList<Homework>();
            SchoolParser.parseHomeworks(param.getParam(), homeworks);

            for (Homework homework : homeworks) {
                homework.setReceiverId(receiver);
                TBHomeworkTable.getInstance().insertHomework(homework);
                getUserNick(homework.getPublisherId());
            }

            if (callback != null) {
                callback.callback(
                        homeworks,
                        -127,
                        -8323070,
                        0);
            }
        } else {
            if (callback != null) {
                callback.callback(
                        null,
                        -127,
                        -8323070,
                        11001);
            }

        }
    }

    @Override
    public void publishHomeworkJson(Homework entry, JBusiCallback callback) {
        ReqParam param = getReqParam(3);
        param.setParam(SchoolPackge.getWorkPublishBody(entry.getClassId(), entry.getWordContent(), entry.getAttachs(),
                entry.getSubject(), entry.getExpectTime()));

        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);

        params.put(ret, entry);

        if (callback != null) {
            if (ret == -1) {
                callback.callback(
                        null,
                        -127,
                        -8323069,
                        11001);
            } else if (ret == -2) {
                callback.callback(
                        null,
                        -127,
                        -8323069,
                        11001);
            } else {
                callbacks.put(ret, callback);
            }
        }

    }

    private void handlePublishHomeworkRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        Homework work = null;
        if (param.getErrcode() == 0) {
            work = (Homework) getParam(param.getSeq());

            // The reply carries only the new homework id and publish time. Both are copied onto
            // the entry the caller built, which was kept in params, so the saved row keeps the
            // caller's content, attachments and subject. The receiver is set to the sender's own
            // id.
            Homework homework = SchoolParser
                    .parseHomeworkPub(param.getParam());
            work.setHomeworkId(homework.getHomeworkId());
            work.setPublishTimestamp(homework.getPublishTimestamp());
            work.setReceiverId(getSelfInfo().getUserId());
            // The entry goes into both the homework table and the push table, and is passed to the
            // message handler and the UI the same way an incoming homework push is.
            TBHomeworkTable.getInstance().insertHomework(work);
            TBHomeworkPushTable.getInstance().insertPushHomework(work);

            ServiceManager.getInstance().getMessageExternHandle().onReceiveMessage(work);

            //刷新聊天消息列表
            notifyUI(-127, work, -8318972);
        }

        // onReqHandle gets the updated entry on success and null on failure.
        onReqHandle(-127, callback, param, -8323069, work);

    }

    @Override
    public void queryHomeworkDetailJson(String homeworkId,
                                        JBusiCallback callback) {
        // The body is a one-key JSON object holding the homework id, for example {"d":"w1"} for id
        // w1. The id is inserted by String.format without escaping, so it must not contain quotes.
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(5);
        param.setReqType(-1);
        param.setParam(String.format("{\"d\":\"%s\"}", homeworkId));
        param.setLen(0);
        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);

        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323067,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323067,
                        11001);
            } else {
                callbacks.put(ret, callback);
            }
        }

    }

    /**
     * Synchronized on the service instance, so two detail replies are never handled at the same
     * time.
     */
    private synchronized void handlequeryHomeworkDetailRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            Homework homework = SchoolParser.parseHomeworkDetail(param.getParam());
            // A null parse leaves the tables untouched, but the callback still reports success
            // with a null homework. The counting callbacks in queryHomeworkByUid and
            // queryPushHomeworks count such replies like any other.
            if(homework != null) {
                TBHomeworkDetailTable.getInstance().insertHomeworkDetail(homework);
                getUserNick(homework.getPublisherId());
            }

            if (callback != null) {
                callback.callback(homework, -127,
                        -8323067, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323067,
                        11001);
            }
        }
    }

    @Override
    public void commentHomeworkJson(String classId, String homeworkId,
                                    String wordContent, List<FileParam> attach, JBusiCallback callback) {
        // getWorkCommentBody takes the homework id first and the class id second, the reverse of
        // this method's parameter order.
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(6);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getWorkCommentBody(
                homeworkId, classId, wordContent, attach));
        param.setLen(0);
        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127,
                        -8323066,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127,
                        -8323066,
                        11001);
            } else {
                callbacks.put(ret, callback);
            }
        }

    }

    /**
     * A comment reply writes no local table. Comments reach HomeworkCommentTable through
     * refreshHomeworkCommentJson or through an operation push of type 2.
     */
    private void handleCommentHomeRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323066,
                        0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323066,
                        11001);
            }
        }

    }

    @Override
    public void queryGreatHomeworkJson(String homeworkId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(9);
        param.setReqType(-1);
        param.setParam(String.format("{\"d\":\"%s\"}", homeworkId));
        param.setLen(0);
        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);

        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127,
                        -8323063, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127,
                        -8323063, 11001);
            } else {
                callbacks.put(ret, callback);
                params.put(ret, homeworkId);
            }
        }

    }

    private void handleQueryGreatHomeworkRsp(RspParam param) {
    }

    @Override
    public void refreshHomeworkCommentJson(String workId, int type, long timestmp, JBusiCallback callback) {
        // An empty string is sent as the class id in the body. The homework id is kept in params
        // so the reply handler knows which homework the parsed comments belong to.
        LogUtil.d(TAG, "queryHomeworkCommentJson:" + workId);
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(10);
        param.setParam(SchoolPackge.refreshWorkCommentBody("", workId, type, timestmp));
        param.setLen(0);
        param.setReqType(-1);
        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);
        params.put(ret, workId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127,
                        -8323062, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127,
                        -8323062, 11001);
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handlequeryHomeworkCommentRsp(RspParam param) {
        LogUtil.d(TAG, "handlequeryHomeworkCommentRsp..");
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        // The homework id is read before the error check. On failure comments stays null and only
        // onReqHandle runs, so nothing is written.
        List<HomeworkComment> comments = null;
        String homeworkId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            comments = new ArrayList<HomeworkComment>();
            SchoolParser.parseHomeworkComments(param.getParam(),
                    comments);
            HomeworkCommentTable.getInstance().insertHomeworkComments(
                    comments, homeworkId);

            for (HomeworkComment comment : comments) {
                getUserNick(comment.getPubUserId());
            }

        }
        onReqHandle(-127, callback, param,
                -8323062, comments);
    }

    @Override
    public void queryHomeWorkComments(List<HomeworkComment> greatHomeworks, String homeworkId) {
        // Fills the caller's list from HomeworkCommentTable, then looks up each commenter's
        // nickname; the list passed in must not be null.
        HomeworkCommentTable.getInstance().queryHomeWorkComments(greatHomeworks, homeworkId);

        for (HomeworkComment comment : greatHomeworks) {
            getUserNick(comment.getPubUserId());
        }
    }

    @Override
    public void uploadWokeAccountingJson(WorkTimerEntity entry, String classId, JBusiCallback callback) {
        // The new operation is logged first, so the query that follows returns at least this entry
        // and reading the last element has something to read.
        HomeWorkTimeTable.getInstance().insertOperationLog(entry);
        List<WorkTimerEntity> timeLogs = new ArrayList<WorkTimerEntity>();
        HomeWorkTimeTable.getInstance().queryHomeWorkOperationLog(timeLogs, entry.getHomeworkId());
        // The last element of the returned list is taken as the start of the work, and the elapsed
        // time is this entry's time minus that one's. When the log holds only the new entry, both
        // are the same row and the time is 0.
        WorkTimerEntity firstEnety = timeLogs.get(timeLogs.size() - 1);

        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(11);
        param.setReqType(-1);
        // Worked example: 150000 ms is 2 whole minutes with 30000 ms left, which is over 1000, so
        // 3 is sent; 60800 ms is 1 minute with 800 ms left, which is not over 1000, so 1 is sent.
        long time = (entry.getOperationTime() - firstEnety.getOperationTime());
        // 用时按分钟上报，余数超过一秒时进一
        param.setParam(SchoolPackge.getUploadWorkAccountingBody(
                entry.getHomeworkId(),
                classId,
                getSelfInfo().getUserId(),
                (int) (time / 60000L + ((time % 60000L) > 1000L ? 1 : 0))
        ));
        param.setLen(0);

        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);

        // The homework id is stored only for returns above 1, so the reply handler can log an
        // UPLOAD operation against it.
        if (ret > 1) {
            params.put(ret, entry.getHomeworkId());
        }
        onReqSend(ret, -127, callback, -8323061);
    }

    private void handleWokeAccountingRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        String homeWorkId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            // A successful upload is recorded as an UPLOAD entry in HomeWorkTimeTable, stamped
            // with the current time.
            WorkTimerEntity entry = new WorkTimerEntity();
            entry.setHomeworkId(homeWorkId);
            entry.setWorkTimerOperation(WorkTimerEntity.WorkTimerOperation.UPLOAD);
            entry.setOperationTime(DateUtil.currentTime());
            HomeWorkTimeTable.getInstance().insertOperationLog(entry);
        }
        onReqHandle(-127, callback, param,
                -8323061, null);
    }

    @Override
    public void reqWokeAccountingJson(String homeworkId, String userId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(13);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getWorkAccountingBody(
                homeworkId, userId
        ));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                // On a send failure the funcId given is 13, while the reply handler reports
                // -8323059, so a caller matching on funcId has to accept both.
                callback.callback(null, -127, 13,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127, 13,
                        11001);
            } else {
                callbacks.put(ret, callback);
                params.put(ret, homeworkId);
            }
        }

    }

    private void handleWokeAccountingInfoRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        // The reply is neither parsed nor stored here; onReqHandle receives a null result.
        onReqHandle(-127, callback, param, -8323059, null);
    }

    @Override
    public void reqWokeAccountingDetailJson(String homeworkId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(14);
        param.setReqType(-1);
        param.setParam(String.format("{\"d\":\"%s\"}", homeworkId));
        param.setLen(0);
        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);

        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323058,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323058,
                        11001);
            } else {
                callbacks.put(ret, callback);
                params.put(ret, homeworkId);
            }
        }
    }

    private void handleWokeAccountingDetailRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        // Parsing, nickname lookups and inserts into HomeWorkTimeLogTable happen only when a
        // callback was registered; with none, a successful reply writes nothing.
        String workId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            List<WorkTimeUseEntity> results = null;
            if (callback != null) {
                results = SchoolParser.parseTimeAccountDetail(param.getParam(), workId);

                if (results != null && !results.isEmpty()) {

                    for (WorkTimeUseEntity wt : results) {
                        // 同步更新用户信息
                        ServiceManager.getInstance().getISchoolService().getUserNick(
                                wt.getUserId());

                        HomeWorkTimeLogTable.getInstance().insertTimeLog(wt);
                    }
                }
                callback.callback(results, -127, -8323058,
                        0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323058, 11001);
            }
        }

    }

    @Override
    public void reqClassSubjectsJson(String classId, JBusiCallback callback) {
        // An empty class id returns without sending and without calling the callback.
        // handleLoginPostRsp calls this for every class with a null callback.
        if (TextUtils.isEmpty(classId)) {
            return;
        }
        ReqParam param = getReqParam(15);
        param.setParam(String.format("{\"c\":\"%s\"}", classId));

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323057, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323057, 11001);
            } else {
                callbacks.put(ret, callback);
                params.put(ret, classId);
            }
        }
    }

    @Override
    public void reqUserSchoolDetailJson(int userId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(16);
        param.setReqType(-1);
        // The user id is written as a bare number, for example {"i":42}. A send failure reports
        // funcId 16, while the reply handler reports -8323056.
        param.setParam(String.format("{\"i\":%d}", userId));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, 16,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127, 16,
                        11001);
            } else {
                callbacks.put(ret, callback);
                params.put(ret, userId);
            }
        }

    }

    @Override
    public void reqSchoolNoticeReceiptCountJson(String noticeId, String schoolId, JBusiCallback callback) {
        // This request uses cid 10 and the same funcIds as refreshHomeworkCommentJson, so its
        // reply goes through the cid 10 branch of callback.
        ReqParam param = getReqParam(10);
        param.setParam(SchoolPackge.getNoticeReceiptBody(noticeId, schoolId, null));

        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(
                        null,
                        -127,
                        -8323062,
                        11001);
            } else if (ret == -2) {
                callback.callback(
                        null,
                        -127,
                        -8323062,
                        11001);
            } else {
                callbacks.put(ret, callback);
                params.put(ret, schoolId);
            }
        }

    }

    @Override
    public void publishClassNoticeJson(NoticeEntity entry, JBusiCallback callback) {
        // Every notice field, attachments included, goes into the body. The reply reaches
        // handlepublishClassNoticeRsp, which only reports the result and stores nothing.
        ReqParam param = getReqParam(21);
        param.setParam(SchoolPackge.getNoticePublishBody(
                entry.getSchoolId(),
                entry.getClassId(),
                entry.getNoticeName(),
                entry.getType(),
                entry.getNoticeContent(),
                entry.getFileId(),
                entry.getNoticeLink(),
                entry.getPlayNo(),
                entry.getAttachs()));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        onReqSend(ret, -127, callback, -8323051);

    }

    private void handlepublishClassNoticeRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        onReqHandle(-127, callback, param, -8323051, null);

    }

    @Override
    public void reqClassNoticeReceiptJson(String noticeId, String schoolId, String classId, JBusiCallback callback) {
        // The notice id kept in params lets handleSchoolNoticeReceipt mark that notice as
        // receipted in NoticeTable once the server accepts.
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(23);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getNoticeReceiptBody(noticeId, schoolId, classId));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, noticeId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127,
                        -8323049,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127,
                        -8323049,
                        11001);
            } else {
                callbacks.put(ret, callback);
            }
        }

    }

    /**
     * The callback's funcId is the reply's raw cid, not a negative funcId. The stored value is
     * passed on both success and failure.
     */
    private void handleSchoolNoticeReceipt(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        String noticeId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            NoticeTable.getInstance().updateNoticeReceipted(noticeId);
            if (callback != null) {
                callback.callback(noticeId, -127, param.getCid(),
                        0);
            }

        } else {
            if (callback != null) {
                callback.callback(noticeId, -127, param.getCid(),
                        11001);
            }
        }

    }

    @Override
    public void reqClassNoticeReceiptCountJson(String noticeId, String schoolId, String classId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(23);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getNoticeReceiptBody(noticeId, schoolId, classId));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323062,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323062,
                        11001);
            } else {
                callbacks.put(ret, callback);
                params.put(ret, schoolId);
            }
        }
    }

    @Override
    public void reqClassActivesListJson(int userId, int type, long timeStamp, JBusiCallback callback) {
        // The user id stored with the request becomes the receiver of every activity in the reply.
        // It is stored only in the branch that registers the callback.
        ReqParam param = getReqParam(25);
        param.setParam(SchoolPackge.getClassActivesListBody(userId, type, timeStamp));
        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323047, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323047, 11001);
            } else {
                callbacks.put(ret, callback);
                params.put(ret, userId);
            }
        }
    }

    private void handleReqClassActivesListJson(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            int userId = (Integer) getParam(param.getSeq());
            // Each parsed activity is written with its receiver set; the callback receives null
            // rather than the list.
            List<ActiveEntity> list = SchoolParser.parseActiveList(param.getParam());
            if (list != null) {
                for (ActiveEntity entry : list) {
                    entry.setReceiverId(userId);
                    TBActiveTable.getInstance().insertAtive(entry);
                }
            }

            if (callback != null) {
                callback.callback(null, -127, -8323047, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127, -8323047, 11001);
            }
        }
    }

    @Override
    public void pubClassActivesPublishJson(ActiveEntity entry, JBusiCallback callback) {
        ReqParam param = getReqParam(27);
        // An empty string fills the body field between the file id and the attachments.
        param.setParam(SchoolPackge.getClassActivesPublishBody(entry.getSchoolId(),
                entry.getClassId(), entry.getActiveName(), entry.getStartTime(), entry.getEndTime(),
                entry.getWordContent(), entry.getFileId(), "", entry.getAttachs()));

        int ret = JBusiService.getInstance()
                .asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323045, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323045, 11001);
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handlePubClassActivesPublishJson(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            //活动发表成功
            if (callback != null) {
                callback.callback(null, -127, -8323045, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127, -8323045, 11001);
            }
        }

    }

    /**
     * The push is acknowledged with the activity id, and the full detail is then requested with no
     * callback. When that detail arrives, handleClassActivesDetailJson stores it and notifies the
     * same -8323044 listeners again, this time with the detailed entry.
     */
    private void handleClassActivesPush(RspParam param) {
        ActiveEntity entry = SchoolParser.parseActivePush(param.getParam());
        if (entry != null) {
            ackMessage(param, String.format("{\"g\":\"%s\"}", entry.getActiveId()));

            reqClassActivesDetailJson(entry.getSchoolId(),
                    entry.getClassId(), entry.getActiveId(), null);

            TBActivePushTable.getInstance().insertPushActive(entry);

            ServiceManager.getInstance().getMessageExternHandle().onReceiveMessage(entry);
            List<JBusiNotifier> notifyList = getNotifierList(-8323044);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(entry, -127,
                            -8323044);
                }
            }

        }

    }

    @Override
    public void reqClassActivesDetailJson(String schoolId, String classId, String activeId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(29);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getClassActiveDetailBody(schoolId, classId, activeId));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323043, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323043, 11001);
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    @Override
    public void handleClassActivesDetailJson(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            ActiveEntity entry = SchoolParser.parseActiveDetail(param.getParam());
            if (entry != null) {
                getUserNick(entry.getPubId());
                // findChild returns 0 when the user has no child in the activity's class; the row
                // is then filed under the user's own id, and otherwise under the child's id.
                int child = getSelfInfo().findChild(entry.getClassId());
                if (child == 0) {
                    entry.setReceiverId(getSelfInfo().getUserId());
                } else {
                    entry.setReceiverId(child);
                }

                TBActiveDetailTable.getInstance().insertAtiveDetail(entry);
                List<JBusiNotifier> notifyList = getNotifierList(-8323044);
                if (notifyList != null) {
                    for (int i = 0; i < notifyList.size(); i++) {
                        notifyList.get(i).notify(entry, -127,
                                -8323044);
                    }
                }

                // When a successful reply parses to null, the callback is not called at all.
                if (callback != null) {
                    callback.callback(entry, -127, -8323043, 0);
                }
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127, -8323043, 11001);
            }
        }
    }

    @Override
    public void pubActiveParticipateJson(ActiveParticipate entry, JBusiCallback callback) {
        ReqParam param = getReqParam(30);
        param.setParam(SchoolPackge.getActiveParticipateBody(entry.getSchoolId(), entry.getClassId(),
                entry.getActiveId(), entry.getContentName(), entry.getWordContent(), entry.getFileId(),
                entry.getAttachs()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323042, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323042, 11001);
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handlepubActiveParticipateJson(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            // Listeners for -8323042 are notified only after a successful reply that had a
            // callback, so a publish made with a null callback notifies no one.
            if (callback != null) {
                callback.callback(null, -127, -8323042, 0);
                List<JBusiNotifier> notifyList = getNotifierList(-8323042);
                if (notifyList != null) {
                    for (int i = 0; i < notifyList.size(); i++) {
                        notifyList.get(i).notify(null, -127, -8323042);
                    }
                }

            }
        } else {
            if (callback != null) {
                callback.callback(null, -127, -8323042, 11001);
            }
        }

    }

    @Override
    public void reqActiveParticipateListJson(String schoolId, String classId, int type, String activeId, long timeStamp, JBusiCallback callback) {
        LogUtil.d(TAG, "reqActiveParticipateListJson," + DateUtil.formatMDHM(timeStamp));
        ReqParam param = getReqParam(32);
        param.setParam(SchoolPackge.getActiveParticipateListBody(schoolId, classId, type, activeId, timeStamp));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323040, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323040, 11001);
            } else {
                // The activity id is stored only for a time stamp of 0, which the reply handler
                // treats as a full reload and answers by deleting the local participation rows of
                // that activity. Later pages with a non-zero time stamp keep the existing rows.
                // This storing happens only in the branch that registers the callback.
                if (0L == timeStamp) {
                    params.put(ret, activeId);
                }
                callbacks.put(ret, callback);
            }
        }
    }

    private void handleActiveParticipateListJson(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            // The reply body is not parsed here; the rows arrive as cid 33 pushes, which
            // handleActiveParticipateListPush inserts.
            String activeId = (String) getParam(param.getSeq());
            if (!TextUtils.isEmpty(activeId)) {
                // 删除本地数据
                Partake_Table.getInstance().deletePartake(activeId);
            }
            if (callback != null) {
                callback.callback(null, -127, -8323040, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127, -8323040, 11001);
            }
        }
    }

    private void handleActiveParticipateListPush(RspParam param) {
        // Each participation row is inserted and its user's nickname looked up, then listeners
        // receive the whole parsed list in one notification.
        List<ActiveParticipate> list = SchoolParser.parseActivePaticiList(param.getParam());
        if (list != null) {
            for (ActiveParticipate activeParticipate : list) {
                LogUtil.d(TAG,"handleActiveParticipateListPush activeParticipate pub time"+ DateUtil.formatMDHM(activeParticipate.getDisposeTime()));
                Partake_Table.getInstance().insertActivePartake(activeParticipate);

                //获取昵称
                getUserNick(activeParticipate.getUser());
            }

            List<JBusiNotifier> notifyList = getNotifierList(-8323039);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(list, -127,
                            -8323039);
                }
            }
        }
    }


    @Override
    public void reqSendMyNoteEntry(DiaryEntity entity, JBusiCallback callback) {
        // The note gets a temporary id of initId_ followed by the current time, for example
        // initId_5000 for a time of 5000; handleAddMyNoteRsp later swaps it for the server id. The
        // attachment list must not be null.
        entity.setId("initId_" + DateUtil.currentTime());
        entity.setUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
        entity.setDisposeTime(DateUtil.currentTime());

        long time = DateUtil.currentTime();
        List<FileParam> list = entity.getAttachs();
        // Each attachment gets initId_ followed by a separately read time with its index appended
        // as text. With a time of 5000, the first two become initId_50000 and initId_50001.
        for (int i = 0; i < list.size(); i++) {
            FileParam param = list.get(i);
            param.setFileId("initId_" + time + i);
        }

        resendMyNote(entity, callback);
    }


    /**
     * The note is written to MyNoteTable on every call. It is sent directly when it has no
     * attachments or every attachment is at status 17. Otherwise each attachment not at 17 is
     * handed to the circle service for a file id; the send then happens later from uploadCallback,
     * and the callback given here is not used.
     */
    private void resendMyNote(DiaryEntity entity, JBusiCallback callback) {
        List<FileParam> list = entity.getAttachs();
        MyNoteTable.getInstance().insertAtive(entity);
        if (entity.getAttachs().size() != 0 && !isAllUpload(list)) {
            for (FileParam param : list) {
                if (param.getUpStatus() != 17) {
                    ServiceManager
                            .getInstance()
                            .getICircleService()
                            .getFileParam(param, mFileIdCallback);
                }
            }
        } else {
            sendMyNoteImpl(entity, callback);
        }
    }

    /**
     * The location is sent as latitude and longitude joined by a comma, for example 30.5,114.3.
     * When the request goes out, the temporary note id is stored for the reply; when it does not,
     * the note's diaryStatus mark is dropped so reUpLoadMyNotes may try again.
     */
    private void sendMyNoteImpl(DiaryEntity entity, JBusiCallback callback) {
        ReqParam param = getReqParam(55);
        param.setParam(SchoolPackge.createMyNoteBody(entity.getName(),
                entity.getLatitude() + "," + entity.getLongtitude(),
                entity.getAddress(),
                entity.getContent(),
                entity.getFileId(),
                entity.getAttachs()));

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret > 1) {
            params.put(ret, entity.getId());
        } else {
            diaryStatus.remove(entity.getId());
        }

        onReqSend(ret, -127, callback, -8323017);
    }

    @InjectHandle(cid = 55)
    private void handleAddMyNoteRsp(RspParam param) {
        Pair rspPair = null;
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        // On success the temporary id is replaced by the server id in both the note table and the
        // attachment table, the server's dispose time is stored, and the resend mark is cleared.
        if (param.getErrcode() == 0) {
            String id = (String) getParam(param.getSeq());
            FootEntity footEntity = SchoolParser.parseAddFootResp(param.getParam());
            MyNoteTable.getInstance().updateEntryIdAndTime(id, footEntity.getId(), footEntity.getDisposeTime());
            MyNoteAttachTable.getInstance().updateEntryId(id, footEntity.getId());
            rspPair = new Pair(id, footEntity.getId());
            diaryStatus.remove(id);
        }
        onReqHandle(-127, callback, param, -8323035, null);

        // Listeners receive a Pair of the temporary id and the server id, after the caller's
        // callback has run; on failure no one is notified.
        if(null != rspPair) {
            List<JBusiNotifier> notifyList = getNotifierList(-8323035);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(rspPair, -127, -8323035);
                }
            }
        }
    }

    @Override
    public List<DiaryEntity> loadMyNoteListJson() {
        List<DiaryEntity> list = new ArrayList<DiaryEntity>();
        MyNoteTable.getInstance().queryList(list);
        return list;
    }

    @Override
    public void reqMyNoteListJson(int type, long timeStamp, JBusiCallback callback) {
        // Uses the auth service's self id rather than the school profile id, and the same body
        // builder as the foot and milepost lists.
        ReqParam param = getReqParam(56);
        int userId = ServiceManager.getInstance().getIAuthService().getSelfId();
        param.setParam(SchoolPackge.getFootMilePostListBody(userId, type, timeStamp));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        onReqSend(ret, -127, callback, -8323016);
    }

    @InjectHandle(cid = 56)
    private void handleMyNoteListJson(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        List<DiaryEntity> list = null;
        if (param.getErrcode() == 0) {
            list = SchoolParser.parseDiaryList(param.getParam());
            if (list != null && !list.isEmpty()) {
                // Every note from the server is marked with status 17 before it is stored;
                // reUpLoadMyNotes picks only notes at status 10, so downloaded notes are not
                // picked up for resending.
                for (DiaryEntity entity : list) {
                    entity.setStatus(17);
                }
                MyNoteTable.getInstance().insertAtive(list);
            }
        }

        onReqHandle(-127, callback, param, -8323016, list);
    }

    @Override
    public void reqDeleteMyNoteJson(String footId, int userId, JBusiCallback callback) {
        ReqParam param = getReqParam(58);
        // The local row is deleted only after the server confirms, using the id stored here;
        // deleteMyNote removes a row locally without any request.
        param.setParam(SchoolPackge.getFootMilePostDeleteBody(footId, userId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret > 1) {
            params.put(ret, footId);
        }
        onReqSend(ret, -127, callback, -8323014);

    }

    @InjectHandle(cid = 58)
    private void handleMyNoteDel(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        String id = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            MyNoteTable.getInstance().delNote(id);
        }
        onReqHandle(-127, callback, param, -8323014, id);
    }

    @Override
    public void reqMyNoteDetail(String footId, int userId, JBusiCallback callback) {
        // Built with the same body as the delete request, the foot id plus the user id; only the
        // cid differs.
        ReqParam param = getReqParam(57);
        param.setParam(SchoolPackge.getFootMilePostDeleteBody(footId, userId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (ret > 1) {
            params.put(ret, footId);
        }
        onReqSend(ret, -127, callback, -8323015);
    }

    @InjectHandle(cid = 57)
    private void handleMyNoteDetail(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        String id = (String) getParam(param.getSeq());
        // The parsed detail is inserted into MyNoteTable, and the callback receives the note id
        // rather than the entity. isNeedReqDiaryDetail reports whether that detail is still
        // missing.
        if (param.getErrcode() == 0) {
            DiaryEntity entity = SchoolParser.parseDiaryEntity(param.getParam());
            MyNoteTable.getInstance().insertAtive(entity);
        }
        onReqHandle(-127, callback, param, -8323015, id);
    }

    @Override
    public void reqFootNewJson(FootEntity entity, JBusiCallback callback) {
        ReqParam param = getReqParam(37);
        // The whole entity is kept in params so handleFootAddRsp can copy the server id and time
        // onto it and save it in FootTable.
        param.setParam(SchoolPackge.getFootMilepostNewBody(
                entity.getUserId(),
                entity.getName(),
                entity.getLatitude() + "," + entity.getLongtitude(),
                entity.getAddress(),
                entity.getContent(),
                entity.getFileId(),
                entity.getAttachs()
        ));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, entity);
        onReqSend(ret, -127, callback, -8323035);

    }


    @Override
    public void reqFootListJson(int userId, int type, long timeStamp, JBusiCallback callback) {
        // The reply carries only a count, which handleFootGetRsp returns; the foot items arrive as
        // cid 39 pushes, which handleFootListPush passes to listeners without storing them.
        ReqParam param = getReqParam(38);
        param.setParam(SchoolPackge.getFootMilePostListBody(userId, type, timeStamp));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323034, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323034, 11001);
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    @Override
    public void reqFootDeleteJson(String footId, int userId, JBusiCallback callback) {
        // The foot id is kept so the reply can delete the local row and tell the UI which id was
        // removed.
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(40);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getFootMilePostDeleteBody(footId, userId));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, footId);
        onReqSend(ret, -127, callback, -8323032);

    }

    @Override
    public void reqMilePostNewJson(MilepostEntity entity, JBusiCallback callback) {
        // Nothing happens when callback is null. A null entity leaves ret at -1 and reports
        // failure at once. The location and address fields are sent as null.
        if (callback != null) {
            int ret = -1;
            if (entity != null) {
                ReqParam param = getReqParam(41);
                param.setParam(SchoolPackge.getFootMilepostNewBody(entity.getUserId(), entity.getName(), null, null,
                        entity.getContent(), entity.getFileId(), entity.getAttachs()));
                ret = JBusiService.getInstance().asyncRequest(param, this);
            }
            if (ret == -1) {
                callback.callback(null, -127, -8323031, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323031, 11001);
            } else {
                params.put(ret, entity);
                callbacks.put(ret, callback);
            }
        }
    }

    private void handleMilePostAddRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        // The stored entity is read before the error check, so the callback receives it on failure
        // too. On success it takes the server id and time and is inserted; listeners get the
        // parsed reply item, while the caller gets the updated entity.
        MilepostEntity mEntity = (MilepostEntity) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            MilepostEntity item = SchoolParser.parseAddMilepostResp(param.getParam());
            mEntity.setId(item.getId());
            mEntity.setDisposeTime(item.getDisposeTime());
            MilepostTable.getInstance().insertAtive(mEntity);

            List<JBusiNotifier> notifyList = getNotifierList(-8323031);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(item, -127,
                            -8323031);
                }
            }

            if (callback != null) {
                callback.callback(mEntity, -127, -8323031,
                        0);
            }
        } else {
            if (callback != null) {
                callback.callback(mEntity, -127, -8323031,
                        11001);
            }
        }
    }


    @Override
    public void reqMilePostListJson(int userId, int type, long timeStamp, JBusiCallback callback) {
        // The time stamp kept in params tells handleMilePostGetRsp whether this is a first page
        // (0), in which case it clears MilepostTable. The items then arrive as cid 43 pushes,
        // which handleMilePostListPush inserts.
        ReqParam param = getReqParam(42);

        param.setParam(SchoolPackge.getFootMilePostListBody(userId, type, timeStamp));
        int ret = JBusiService.getInstance().asyncRequest(param, this);

        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323030,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323030,
                        11001);
            } else {
                params.put(ret, timeStamp);
                callbacks.put(ret, callback);
            }
        }

    }

    @Override
    public void reqMilePostDeleteJson(String footId, int userId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(44);
        param.setReqType(-1);
        param.setParam(SchoolPackge.getFootMilePostDeleteBody(footId, userId));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, footId);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127,
                        -8323028, 11001);
            } else if (ret == -2) {
                callback.callback(null, -127,
                        -8323028, 11001);
            } else {
                callbacks.put(ret, callback);
            }

        }
    }

    private void handleMilePostDelRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            // The local row is deleted by the id kept at send time, and only on success.
            String strId = (String) getParam(param.getSeq());
            MilepostTable.getInstance().delMilePost(strId);

            if (callback != null) {
                callback.callback(null, -127,
                        -8323028, 0);
            }

        } else {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323028, 11001);
            }

        }
    }


    /**
     * Parses a notice detail and passes it to the callback under funcId -8323051 without storing
     * it.
     */
    private void handlequeryClassNoticeDetailRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            NoticeEntity notice = SchoolParser
                    .parseNoticeDetail(param.getParam());

            if (callback != null) {
                callback.callback(notice, -127,
                        -8323051, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323051,
                        11001);
            }
        }
    }

    /**
     * The body is an empty string. The caller's FileParam is kept so the reply can copy the new
     * file id and key onto that same object, which the callback then receives on both success and
     * failure.
     */
    @Override
    public void queryFileId(FileParam initParam, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(45);
        param.setReqType(-1);
        StringBuffer data = new StringBuffer("");
        param.setParam(data.toString());
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);

        params.put(ret, initParam);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(initParam, -127,
                        -8323027, 11001);
            } else if (ret == -2) {
                callback.callback(initParam, -127,
                        -8323027, 11001);
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handlequeryFileIdRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        FileParam initParam = (FileParam) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            FileParam fparam = SchoolParser.parseFileParam(param.getParam());
            if (fparam != null) {
                initParam.setFileId(fparam.getFileId());
                initParam.setFileKey(fparam.getFileKey());
            }

            if (callback != null) {
                callback.callback(initParam, -127,
                        -8323027, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(initParam, -127,
                        -8323027, 11001);
            }
        }
    }

    @Override
    public void querySchoolDetailJson(String schoolId, JBusiCallback callback) {
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(47);
        param.setReqType(-1);
        // The login handler sends this for every school with a null callback. On success the reply
        // updates SchoolTable and notifies -8323025 listeners with no payload.
        param.setParam(String.format("{\"x\":\"%s\"}", schoolId));
        param.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323025,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323025,
                        11001);
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handlequerySchoolDetailRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            SchoolEntity school = SchoolParser.parseSchool(param.getParam());
            if (school != null) {
                SchoolTable.getInstance().updateSchool(school);
                List<JBusiNotifier> notifys = getNotifierList(-8323025);
                if (notifys != null) {
                    for (JBusiNotifier notifyer : notifys) {
                        notifyer.notify(null, -127, -8323025);
                    }
                }
            }

            if (callback != null) {
                callback.callback(school, -127,
                        -8323025, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323025, 11001);
            }
        }
    }

    @Override
    public void queryClassDetailJson(String classId, String shcoolId, JBusiCallback callback) {
        // Positional format fields put the class id under c and the school id under x, for example
        // {"c":"7","x":"3"}. The school id is kept so the reply can file the class under that
        // school.
        ReqParam param = getReqParam(46);
        String strParam = String.format(
                "{\"c\":\"%1$s\",\"x\":\"%2$s\"}", classId, shcoolId);
        param.setParam(strParam);

        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, shcoolId);
        onReqSend(ret, -127, callback, -8323026);
    }


    @Override
    public void reqUserBaseInfoJson(String userId, JBusiCallback callback) {
        ReqParam param = getReqParam(48);
        // The id string goes into the body unquoted, so it must be numeric text; for example "42"
        // gives {"i":42}. The parsed entity is only passed to the callback and is not stored.
        String strParam = String.format(
                "{\"i\":%1$s}", userId);
        param.setParam(strParam);
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if (callback != null) {
            if (ret == -1) {
                callback.callback(null, -127, -8323024,
                        11001);
            } else if (ret == -2) {
                callback.callback(null, -127, -8323024,
                        11001);
            } else {
                callbacks.put(ret, callback);
            }
        }
    }

    private void handlequeryUserBaseInfoRspJson(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            UserEntity entity = SchoolParser.parseUserBaseInfoResp(param.getParam());
            if (callback != null) {
                callback.callback(entity, -127,
                        -8323024, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323024, 11001);
            }
        }
    }


    private void handlequeryClassDetailRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        String schoolId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {

            // The class is stored under the school id from params and then merged into the cached
            // profile. An unknown class is appended to the first school's class list; a known one
            // takes the new group id and name. When mUser is null nothing is merged.
            ClassEntity classE = SchoolParser.parseClass(param.getParam());
            if (classE != null) {
                ClassTable.getInstance().updateClass(schoolId, classE);
            }

            if (mUser != null && classE != null) {
                ClassEntity entity = mUser.findClass(classE.getClassId());
                if (entity == null && mUser.getSchools().size() > 0) {
                    LogUtil.i("not find school");
                    mUser.getSchools().get(0).getClasses().add(classE);
                } else if (entity != null) {
                    entity.setGroupId(classE.getGroupId());
                    entity.setClassName(classE.getClassName());
                }
            }
        }

        // The callback receives the school id rather than the class.
        onReqHandle(-127, callback, param, -8323026, schoolId);

    }


    private void handleFootAddRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            // The caller's entity takes the server's id and dispose time before it is stored; the
            // callback receives the parsed reply, not the stored entity.
            FootEntity item = (FootEntity) getParam(param.getSeq());
            FootEntity footEntity = SchoolParser.parseAddFootResp(param.getParam());
            item.setId(footEntity.getId());
            item.setDisposeTime(footEntity.getDisposeTime());
            FootTable.getInstance().insertAtive(item);

            if (callback != null) {
                callback.callback(footEntity, -127,
                        -8323035, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323035,
                        11001);
            }
        }
    }


    private void handleFootGetRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                // Only a count is parsed, and only when a callback is present; on failure the
                // callback gets 0.
                int count = SchoolParser.parseFootListResp(param.getParam());

                callback.callback(count, -127,
                        -8323034, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(0, -127,
                        -8323034, 11001);
            }
        }
    }

    private void handleFootDelRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        String strId = (String) getParam(param.getSeq());
        if (param.getErrcode() == 0) {
            // The UI notification carrying the deleted id is sent after the caller's callback, and
            // only on success.
            FootTable.getInstance().delActive(strId);
        }
        onReqHandle(-127, callback, param,
                -8323032, strId);
        if (param.getErrcode() == 0) {
            notifyUI(-127, strId, -8323032);
        }
    }

    /**
     * The pushed foot items are handed to -8323033 listeners without being written to any table.
     */
    private void handleFootListPush(RspParam param) {
        List<FootEntity> items = SchoolParser.parseFootList(param.getParam());
        if (items != null) {
            List<JBusiNotifier> notifyList = getNotifierList(-8323033);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(items, -127,
                            -8323033);
                }
            }

        }
    }

    private void handleMilePostGetRsp(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                // The time stamp is read only when a callback exists, so the first-page clear of
                // MilepostTable also depends on a callback having been given.
                long timeStmp = (Long) getParam(param.getSeq());
                if (0L == timeStmp) {
                    MilepostTable.getInstance().delActives();
                }
                callback.callback(null, -127,
                        -8323030, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127,
                        -8323030, 11001);
            }
        }
    }

    private void handleMilePostListPush(RspParam param) {
        // Pushed mileposts are inserted into MilepostTable before listeners are told, so a
        // listener reading the table sees them.
        List<MilepostEntity> items = SchoolParser.parseMilepostList(param.getParam());
        if (items != null) {
            MilepostTable.getInstance().insertAtive(items);
            List<JBusiNotifier> notifyList = getNotifierList(-8323029);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(items, -127,
                            -8323029);
                }
            }

        }
    }

    @Override
    public void notify(RspParam param) {
        if (param.getMid() == -127) {
            String schoolId = getSchoolId();
            if (TextUtils.isEmpty(schoolId)) {
                // 用户学校信息尚未就绪，先缓存推送
                cachePush.add(param);
            } else {
                notifyCachePush();
                // Cids 4, 8 and 12 are acknowledged after their handler runs, and 18, 59, 60 and
                // 61 before it. The class notice, activity and list handlers acknowledge inside
                // themselves, if at all. Unlisted cids go to invokeMethod; the InjectHandle
                // methods below name cids that appear in neither switch.
                switch (param.getCid()) {
                    case 4:
                        handleHomeworkPush(param);
                        ackMessage(param);
                        break;
                    case 8:
                        handleOpratePush(param);
                        ackMessage(param);
                        break;
                    case 12:
                        handleTimerPush(param);
                        ackMessage(param);
                        break;
                    case 18:
                    case 59:
                    case 60:
                    case 61:
                        ackMessage(param);
                        handleSchoolNoticePush(param);
                        break;
                    case 22:
                        handleClassNoticePush(param);
                        break;
                    case 28:
                        handleClassActivesPush(param);
                        break;
                    case 33:
                        handleActiveParticipateListPush(param);
                        break;
                    case 39:
                        handleFootListPush(param);
                        break;
                    case 43:
                        handleMilePostListPush(param);
                        break;
                    default:
                        invokeMethod(param);
                        break;
                }
            }

        }
    }

    /**
     * The queue is copied and cleared on the calling thread before the replay thread starts, so
     * each cached push is replayed once. The replay calls notify again, so a push is queued anew
     * if the school id is empty at that moment.
     */
    private void notifyCachePush() {
        if (cachePush.size() > 0) {
            final List<RspParam> tmp = new ArrayList<RspParam>(cachePush.size());
            tmp.addAll(cachePush);
            cachePush.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < tmp.size(); i++) {
                        SchoolService.this.notify(tmp.get(i));
                    }
                    tmp.clear();
                }
            }).start();
        }
    }

    private void onAutoLoginOK() {
    }

    private void handleTimerPush(RspParam param) {
        // A parsed time-use record is logged in HomeWorkTimeLogTable and then handed to -8323060
        // listeners. The push itself is acknowledged by notify after this returns.
        WorkTimeUseEntity homeWork = SchoolParser.parseUseTimePush(param.getParam());
        LogUtil.d(TAG, "handleTimerPush homework:" + homeWork);
        if (homeWork != null) {
            HomeWorkTimeLogTable.getInstance().insertTimeLog(homeWork);

            List<JBusiNotifier> notifyList = getNotifierList(-8323060);
            if (notifyList != null) {
                for (int i = 0; i < notifyList.size(); i++) {
                    notifyList.get(i).notify(homeWork, -127,
                            -8323060);
                }
            }
        }
    }

    @Override
    public void callback(ResponseParam rspParam) {
        // Entry point for replies to this service's own requests. The raw response is wrapped in
        // RspParam and dispatched on its cid; cid 7 is ignored, and any cid not listed, such as
        // those of the InjectHandle methods, goes to invokeMethod.
        if (rspParam.getModuleId() == -127) {
            RspParam param = new RspParam(rspParam);
            switch (param.getCid()) {
                case 1:
                    handleLoginPostRsp(param);
                    break;
                case 2:
                    handleRefreshHomeworkRsp(param);
                    break;
                case 3:
                    handlePublishHomeworkRsp(param);
                    break;
                case 5:
                    handlequeryHomeworkDetailRsp(param);
                    break;
                case 6:
                    handleCommentHomeRsp(param);
                    break;
                case 7:
                    break;
                case 9:
                    handleQueryGreatHomeworkRsp(param);
                    break;
                case 10:
                    handlequeryHomeworkCommentRsp(param);
                    break;
                case 11:
                    handleWokeAccountingRsp(param);
                    break;
                case 13:
                    handleWokeAccountingInfoRsp(param);
                    break;
                case 14:
                    handleWokeAccountingDetailRsp(param);
                    break;
                case 15:
                    handleClassSubjectReq(param);
                    break;
                case 16:
                    handleUserSchoolDetailReq(param);
                    break;
                case 21:
                    handlepublishClassNoticeRsp(param);
                    break;
                case 23:
                    handleSchoolNoticeReceipt(param);
                    break;
                case 25:
                    handleReqClassActivesListJson(param);
                    break;
                case 27:
                    handlePubClassActivesPublishJson(param);
                    break;
                case 29:
                    handleClassActivesDetailJson(param);
                    break;
                case 30:
                    handlepubActiveParticipateJson(param);
                    break;
                case 32:
                    handleActiveParticipateListJson(param);
                    break;
                case 37:
                    handleFootAddRsp(param);
                    break;
                case 38:
                    handleFootGetRsp(param);
                    break;
                case 40:
                    handleFootDelRsp(param);
                    break;
                case 41:
                    handleMilePostAddRsp(param);
                    break;
                case 42:
                    handleMilePostGetRsp(param);
                    break;
                case 44:
                    handleMilePostDelRsp(param);
                    break;
                case 45:
                    handlequeryFileIdRsp(param);
                    break;
                case 46:
                    handlequeryClassDetailRsp(param);
                    break;
                case 47:
                    handlequerySchoolDetailRsp(param);
                    break;
                case 48:
                    handlequeryUserBaseInfoRspJson(param);
                    break;
                default:
                    invokeMethod(param);
                    break;
            }
        }
    }


    private void handleHomeworkPush(RspParam param) {
        final Homework homeWork = SchoolParser.parseHomeworkPush(param
                .getParam());
        LogUtil.d(TAG, "handleHomeworkPush homework:" + homeWork);
        if (homeWork != null) {
            // The receiver is the child enrolled in the homework's class, or the user's own id
            // when findChild returns 0.
            int userId = getSelfInfo().findChild(homeWork.getClassId());
            if (userId == 0) {
                userId = getSelfInfo().getUserId();
            }
            homeWork.setReceiverId(userId);
            TBHomeworkPushTable.getInstance().insertPushHomework(homeWork);

            ServiceManager
                    .getInstance()
                    .getMessageExternHandle()
                    .onReceiveMessage(homeWork);
            getUserNick(homeWork.getPublisherId());

            // The full detail is fetched right away. The UI is refreshed with the push entry once
            // that reply or a send failure comes back, whatever its error code.
            queryHomeworkDetailJson(homeWork.getHomeworkId(), new JBusiCallback() {
                @Override
                public void callback(Object object, int serviceId, int funcId, int errorDesc) {
                    SchoolService.this.notifyUI(-127, homeWork, -8318972);
                }
            });
        }
    }

    private void handleSchoolNoticePush(RspParam param) {
        CampusEntity notice = SchoolParser.parsePushSchoolNotice(param
                .getParam());
        if (notice != null) {
            // The push cid decides the stored type: 18 gives 1, 59 gives 2, 60 gives 3 and 61
            // gives 4. notify has already acknowledged these cids, and a parsed notice is
            // acknowledged again with its id. The UI is notified even when parsing returns null.
            switch (param.getCid()) {
                case 18:
                    notice.setType(1);
                    break;
                case 59:
                    notice.setType(2);
                    break;
                case 60:
                    notice.setType(3);
                    break;
                case 61:
                    notice.setType(4);
                    break;
                default:
                    break;
            }
            // 写入本地库
            CampusPushTable.getInstance().insertEntry(notice);
            ackMessage(param, String.format("{\"g\":\"%s\"}", notice.getNoticeId()));
        }
        notifyUI(-127, notice, -8323013);
    }

    private void handleClassNoticePush(RspParam param) {
        // The notice is stored, forwarded to the message handler and acknowledged with its id only
        // when parsing succeeds; cid 69 pushes also end up here.
        NoticeEntity notice = SchoolParser.parseClassNotice(param
                .getParam());

        if (notice != null) {
            NoticeTable.getInstance().insertClassNotice(notice);
            ServiceManager.getInstance().getMessageExternHandle().onReceiveMessage(notice);
            ackMessage(param, String.format("{\"g\":\"%s\"}", notice
                    .getNoticeId()));
        }
        notifyUI(-127, notice, -8323050);
    }

    private void handleOpratePush(RspParam param) {
        HomeworkOperate homeWork = SchoolParser
                .parseHomeworkOperate(param.getParam());
        LogUtil.d(TAG, "handleOpratePush homework:" + homeWork);
        if (homeWork != null) {
            // Only operation type 2 is acknowledged and recorded in HomeworkCommentTable. Other
            // types are neither acknowledged nor stored, but every parsed operation reaches the
            // UI.
            switch (homeWork.getOprateType()) {
                case 2:// 评论
                    ackWorkOperation(param);
                    HomeworkCommentTable.getInstance().insertHomeworkComment(homeWork.getHomeworkId());
                    getUserNick(homeWork.getPublisherId());
                    break;
                default:
                    break;
            }
            notifyUI(-127, homeWork, -8318968);
        }
    }

    private void handleClassSubjectReq(RspParam param) {
        List<String> list = new ArrayList<String>();
        // The subjects are parsed, copied into the cached class and written to
        // TB_ClassSubjectTable before the error code is checked. The class id comes from the reply
        // body, not from params.
        String classId = SchoolParser.parseClassSubjects(param.getParam(), list);

        ClassEntity entry = getSelfInfo().findClass(classId);
        if (entry != null) {
            // Clearing and refilling the list in place keeps the same ClassEntity that mUser
            // holds.
            entry.getList().clear();
            entry.getList().addAll(list);
        }
        TB_ClassSubjectTable.getInstance().insertClass(classId, list);

        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        if (param.getErrcode() == 0) {
            if (callback != null) {
                callback.callback(null, -127, -8323057, 0);
            }
        } else {
            if (callback != null) {
                callback.callback(null, -127, -8323057, 11001);
            }
        }

    }


    private void handleUserSchoolDetailReq(RspParam param) {
        // The reply is parsed before the error code is checked, and the result goes straight to
        // onReqHandle without being stored.
        SchoolUserExtrasInfo info = SchoolParser.parseUserSchoolDetail(param.getParam());
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        onReqHandle(-127, callback, param, -8323056, info);
    }


    private void ackWorkOperation(RspParam param) {
        // Echoes the push's module, cid and sequence back with request type 0 and no callback, so
        // no reply handler is registered.
        ReqParam rparam = new ReqParam();
        rparam.setMid(param.getMid());
        rparam.setCid(param.getCid());
        rparam.setSeq(param.getSeq());
        rparam.setReqType(0);
        LogUtil.d(TAG, "ackWorkOperation = " + (int) param.getSeq());
        JBusiService.getInstance().asyncRequest(rparam, null);
    }


    /**
     * 根据uid获取家校作业
     */
    @Override
    public void queryHomeworkByUid(final int userId, final JBusiCallback callBack) {

        // Runs on the single-thread pool, so the table reads happen off the caller's thread.
        // Homeworks whose detail is missing are fetched first, and the result list is built only
        // after each of those requests has answered.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                final List<String> emptyIds = TBHomeworkTable.getInstance().queryEmptyHomeworks();
                if (emptyIds == null || emptyIds.isEmpty()) {
                    //直接返回
                    List<Homework> works = new ArrayList<Homework>();
                    TBHomeworkTable.getInstance().queryHomework(works, userId);
                    if (callBack != null) {
                        callBack.callback(works, -127, -8322560, 0);
                    }
                } else {

                    JBusiCallback deitalCallback = new JBusiCallback() {

                        // rsp counts both detail replies and immediate send failures. The list is
                        // read and returned once the count equals the number of missing ids; for
                        // example, after the third call when three ids were missing. Each answer
                        // counts whatever its error code, so the list may still hold homeworks
                        // without detail.
                        int rsp = 0;

                        @Override
                        public void callback(Object object, int serviceId, int funcId, int errorDesc) {
                            rsp++;
                            if (rsp == emptyIds.size()) {
                                List<Homework> works = new ArrayList<Homework>();
                                TBHomeworkTable.getInstance().queryHomework(works, userId);
                                if (callBack != null) {
                                    callBack.callback(works, -127, -8322560, 0);
                                }
                            }
                        }
                    };

                    for (String id : emptyIds) {
                        SchoolService.this.queryHomeworkDetailJson(id, deitalCallback);
                    }
                }
            }
        });

    }

    @InjectHandle(cid = 52)
    private void handleCampusRemindPush(RspParam param) {
        // The push is acknowledged before it is parsed, so one that fails to parse is still
        // acknowledged. A parsed reminder is stored, forwarded to the message handler and shown.
        ackMessage(param);
        RemindEntity remindEntity = SchoolParser.parseCampusRemindPush(param.getParam());
        if (remindEntity != null) {
            CampusRemindTable.getInstance().insertPushRemind(remindEntity);
            ServiceManager.getInstance().getMessageExternHandle().onReceiveMessage(remindEntity);
            notifyUI(-127, remindEntity, -8323020);
        }
    }

    @Override
    public int queryUnreadCount(int type) {
        int queryUnReadCount;
        // Types 6 to 10 select the homework, class notice, activity, reminder and achievement push
        // tables in that order; any other type gives 0.
        switch (type) {
            case 6:
                queryUnReadCount = TBHomeworkPushTable.getInstance().queryUnReadCount();
                break;
            case 7:
                queryUnReadCount = NoticeTable.getInstance().queryUnReadCount();
                break;
            case 8:
                queryUnReadCount = TBActivePushTable.getInstance().queryUnReadCount();
                break;
            case 9:
                queryUnReadCount = CampusRemindTable.getInstance().queryUnReadCount();
                break;
            case 10:
                queryUnReadCount = TBAchievementPushTable.getInstance().queryUnReadCount();
                break;
            default:
                queryUnReadCount = 0;
                break;
        }

        return queryUnReadCount;
    }


    @Override
    public int queryUnReadSchoolMsgCount() {
        int count = 0;
        // A table's unread count is added only when a chat box of the matching type exists, so a
        // cleared box stops counting even if its table still holds unread rows.
        ChatBox entry = ChatboxTable.getInstance().queryChatboxByType(6);
        if (entry != null) {
            count = count + TBHomeworkPushTable.getInstance().queryUnReadCount();
        }
        entry = ChatboxTable.getInstance().queryChatboxByType(8);
        if (entry != null) {
            count = count + TBActivePushTable.getInstance().queryUnReadCount();
        }
        entry = ChatboxTable.getInstance().queryChatboxByType(7);
        if (entry != null) {
            count = count + NoticeTable.getInstance().queryUnReadCount();
        }

        entry = ChatboxTable.getInstance().queryChatboxByType(9);
        if (entry != null) {
            count = count + CampusRemindTable.getInstance().queryUnReadCount();
        }
        entry = ChatboxTable.getInstance().queryChatboxByType(10);
        if (entry != null) {
            count = count + TBAchievementPushTable.getInstance().queryUnReadCount();
        }
        return count;
    }

    @Override
    public ChatBox queryLastHomeworkPushMsg() {
        // The publish timestamp is held as a string and parsed with Long.parseLong, so it must be
        // all digits. Unlike the other last-message builders, no chat content is set.
        Homework work = TBHomeworkPushTable.getInstance().queryLastPushHomework();
        int unReadCount = TBHomeworkPushTable.getInstance().queryUnReadCount();
        ChatBox chatBox = null;
        if (work != null) {
            chatBox = new ChatBox();
            chatBox.setChatId("0");
            chatBox.setChatType(6);
            chatBox.setTimestamp(Long.parseLong(work.getPublishTimestamp()));
            chatBox.setUnreadCounte(unReadCount);
        }
        return chatBox;
    }

    @Override
    public ChatBox queryLastActivePushMsg() {
        // The activity's name becomes the chat content, and its publish time is used as a number
        // with no parsing.
        ActiveEntity active = TBActivePushTable.getInstance().queryLastPushActive();
        int unReadCount = TBActivePushTable.getInstance().queryUnReadCount();
        ChatBox chatBox = null;
        if (active != null) {
            chatBox = new ChatBox();
            chatBox.setChatId("0");
            chatBox.setChatType(8);
            chatBox.setTimestamp(active.getPubTime());
            chatBox.setChatContent(active.getActiveName());
            chatBox.setUnreadCounte(unReadCount);
        }
        return chatBox;
    }

    @Override
    public ChatBox queryLastNoticePushMsg() {
        // Uses the same string-to-long parse as the homework version, here on the notice
        // timestamp.
        NoticeEntity notice = NoticeTable.getInstance().queryLastPushNotice();
        int unReadCount = NoticeTable.getInstance().queryUnReadCount();
        ChatBox chatBox = null;
        if (notice != null) {
            chatBox = new ChatBox();
            chatBox.setChatId("0");
            chatBox.setChatType(7);
            chatBox.setTimestamp(Long.parseLong(notice.getNoticeTimestamp()));
            chatBox.setChatContent(notice.getNoticeName());
            chatBox.setUnreadCounte(unReadCount);
        }
        return chatBox;
    }

    @Override
    public ChatBox queryLastRemingPushMsg() {
        // The chat content is the reminder's user id written as text.
        RemindEntity remind = CampusRemindTable.getInstance().queryLastPushRemind();
        int unReadCount = CampusRemindTable.getInstance().queryUnReadCount();
        ChatBox chatBox = null;
        if (remind != null) {
            chatBox = new ChatBox();
            chatBox.setChatId("0");
            chatBox.setChatType(9);
            chatBox.setTimestamp(remind.getTimeStamp());
            chatBox.setChatContent(String.valueOf(remind.getUserId()));
            chatBox.setUnreadCounte(unReadCount);
        }
        return chatBox;
    }

    @Override
    public void queryPushHomeworks(final JBusiCallback callBack) {
        // Uses the same count-then-read scheme as queryHomeworkByUid, but on the caller's thread
        // and over the push table.
        final List<String> emptyIds = TBHomeworkPushTable.getInstance().queryEmptyHomeworks();
        if (emptyIds == null || emptyIds.isEmpty()) {
            //直接返回
            List<Homework> works = TBHomeworkPushTable.getInstance().queryPushHomeworks();
            if (callBack != null) {
                callBack.callback(works, -127, -8322560, 0);
            }
        } else {

            JBusiCallback deitalCallback = new JBusiCallback() {

                int rsp = 0;

                @Override
                public void callback(Object object, int serviceId, int funcId, int errorDesc) {
                    rsp++;
                    if (rsp == emptyIds.size()) {
                        List<Homework> works = TBHomeworkPushTable.getInstance().queryPushHomeworks();
                        if (callBack != null) {
                            callBack.callback(works, -127, -8322560, 0);
                        }
                    }
                }
            };

            for (String id : emptyIds) {
                queryHomeworkDetailJson(id, deitalCallback);
            }
        }
    }

    @Override
    public List<ActiveEntity> queryPushActives() {
        return TBActivePushTable.getInstance().queryPushActives();
    }

    @Override
    public List<NoticeEntity> querySchoolNotices() {
        return NoticeTable.getInstance().querySchoolNotices();
    }

    @Override
    public List<RemindEntity> queryPushReminds() {
        return CampusRemindTable.getInstance().queryPushReminds();
    }

    @Override
    public List<ExamResultNotify> queryPushAchievements() {
        return TBAchievementPushTable.getInstance().queryAchievements();
    }

    @Override
    public Homework queryHomeworkById(String workId) {
        // The push table is searched first, and the general homework table only when it has no
        // row. The entry found is then filled from TBHomeworkDetailTable; null is returned when
        // neither table has it.
        Homework work = TBHomeworkPushTable.getInstance().queryHomeworkNotDetail(workId);
        if (work == null) {
            work = TBHomeworkTable.getInstance().queryHomeworkNotDetail(workId);
        }

        if (work == null) {
            work = null;
        } else {
            TBHomeworkDetailTable.getInstance().queryHomeworkDetail(work);
        }

        return work;
    }

    @Override
    public ActiveEntity queryActiveById(String activeId) {
        // Same lookup order as queryHomeworkById: the activity push table first, then
        // TBActiveTable, then the detail from TBActiveDetailTable.
        ActiveEntity work = TBActivePushTable.getInstance().queryActByIdNotDetail(activeId);
        if (work == null) {
            work = TBActiveTable.getInstance().queryActByIdNotDetail(activeId);
        }

        if (work == null) {
            work = null;
        } else {
            TBActiveDetailTable.getInstance().queryActiveDetail(work);
        }

        return work;
    }


    @Override
    public void callRoll(String classId, List<Integer> list, JBusiCallback callback) {
        // The cellphone comes from the auth service's profile, and the school id from the first
        // school of the cached profile.
        UserEntity info = ServiceManager.getInstance().getIAuthService().getSelfInfo();

        ReqParam param = getReqParam(51);

        param.setParam(SchoolPackge.getCallRoll(getSchoolId(), classId, list, info.getCellPhone()));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        onReqSend(ret, -127, callback, -8323021);

    }

    @InjectHandle(cid = 51)
    private void handcallRoll(RspParam param) {
        JBusiCallback callback = getCallback(param.getSeq());
        onReqHandle(-127, callback, param, -8323021, null);
    }

    @Override
    public void reqStudentList(final String classId, final JBusiCallback callback) {
        if (TextUtils.isEmpty(classId)) {
            LogUtil.d(TAG, "class id is null");
        } else {
            ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
                @Override
                public void run() {
                    // When ReqTimeLogService says this class was fetched recently and StUserTable
                    // has rows for it, those rows are returned and nothing is sent. An empty local
                    // result falls through to a request.
                    boolean needReq = ReqTimeLogService.getInstance().needReq((byte) -127, (byte) 53, classId);
                    if (!needReq) {
                        //从本地读取
                        List<StUser> users = getStudentFromDB(classId);
                        if (!users.isEmpty()) {
                            LogUtil.d(ISchoolService.TAG, "db data size = " + users.size());
                            if (callback != null) {
                                callback.callback(users, -127, -8323019, 0);
                            }
                            return;
                        }
                    }
                    ReqParam param = getReqParam(53);
                    param.setParam(SchoolPackge.getParentList(getSchoolId(), classId));
                    int ret = JBusiService.getInstance().asyncRequest(param, SchoolService.this);
                    onReqSend(ret, -127, callback, -8323019);
                    params.put(ret, classId);
                }
            });
        }
    }

    @Override
    public List<StUser> getStudentFromDB(String classId) {
        return StUserTable.getInstance().queryStUser(classId);
    }

    @InjectHandle(cid = 53)
    private void handGetParentList(RspParam param) {
        // A non-empty reply replaces the whole StUserTable, not only the requested class; an empty
        // or unparsed reply leaves it as it is. The fetch is logged for the class whatever the
        // error code, so needReq then treats it as fresh.
        List<StUser> list = SchoolParser.parseStUserList(param.getParam());
        if (list != null && !list.isEmpty()) {
            StUserTable.getInstance().clear();
            StUserTable.getInstance().insertStUsers(list);
        }

        String classId = (String) getParam(param.getSeq());
        ReqTimeLogService.getInstance().addLog((byte) -127, (byte) 53, classId);
        onReqHandle(-127, getCallback(param.getSeq()), param, -8323019, list);
    }

    @Override
    public void getThList(String classId, JBusiCallback callback) {
        // Uses the same body builder as the student list, with cid 54; no class id is stored.
        ReqParam param = getReqParam(54);
        param.setParam(SchoolPackge.getParentList(getSchoolId(), classId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        onReqSend(ret, -127, callback, -8323018);
    }

    @Override
    public List<UserEntity> getThListFromDB(String classId) {
        // Reads user ids for the class from tb_tch_user through a bound parameter and builds one
        // UserEntity per row, taken from the friend service or, failing that, a new entity holding
        // only the id. Returns null when no database is available, the cursor is null, or the
        // query throws before the list exists. The cursor is closed whenever one was opened.
        DbUtils db = DatabaseManager.getInstance().getDbUtil();
        List<UserEntity> list = null;
        if (db != null) {
            SqlInfo querySql = new SqlInfo("select * from tb_tch_user where classId=?", classId);
            Cursor cursor = null;
            try {
                cursor = db.execQuery(querySql);
                if (cursor != null) {
                    list = new ArrayList<UserEntity>();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        {
                            int uid = cursor.getInt(cursor.getColumnIndex("userId"));
                            UserEntity tmpInfo = ServiceManager.getInstance().getIFriendService().getUserInfo(uid);
                            if(tmpInfo == null) {
                                tmpInfo = new UserEntity();
                            }
                            tmpInfo.setUserId(uid);
                            list.add(tmpInfo);
                        }
                    }
                }
            } catch (Exception ex) {
                LogUtil.d(TAG, ex.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    @InjectHandle(cid = 54)
    private void handGetThList(RspParam param) {
        // A non-empty reply deletes every StTchUser row and then saves the new ones. A DbException
        // is only logged, and the callback still receives the parsed list.
        List<StTchUser> list = SchoolParser.parseStTchUserList(param.getParam());
        DbUtils db = DatabaseManager.getInstance().getDbUtil();
        if (list != null && !list.isEmpty()) {
            try {
                db.deleteAll(StTchUser.class);
                db.saveOrUpdateAll(list);
            } catch (DbException e) {
                LogUtil.d(TAG, e);
            }
        }
        onReqHandle(-127, getCallback(param.getSeq()), param, -8323018, list);
    }

    @Override
    public void refreshSchoolNoticeList(int type, int upDown, long timestmp, JBusiCallback callback) {
        // The direction is kept with the request so the reply handler can decide whether to
        // replace the stored entries or merge into them.
        ReqParam param = getReqParam(19);
        param.setParam(SchoolPackge.refreshSchoolNoticeList(getSchoolId(), type, upDown, timestmp));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(ret > 1) {
            params.put(ret, upDown);
        }
        onReqSend(ret, -127, callback, -8323053);
    }

    @InjectHandle(cid = 19)
    private void handRefreshSchoolNoticeList(RspParam param) {
        List<CampusEntity> list = null;
        if(param.getErrcode() == 0) {
            Integer upOrDown = (Integer) getParam(param.getSeq());
            list = SchoolParser.parseSchoolNoticeList(param.getParam());
            if (list != null && !list.isEmpty()) {
                // A direction-1 reply holding a full page of ONE_PAGE (10) items first deletes
                // stored entries of the first item's type: 10 items clear and refill, while 7
                // items are only added. The type is taken from the first item alone.
                if(1 == upOrDown.intValue() && list.size() == ONE_PAGE) {
                    CampusTable.getInstance().deleteEntitys(list.get(0).getType());
                }
                CampusTable.getInstance().insertEntrys(list);
            }
        }
        onReqHandle(-127, getCallback(param.getSeq()), param, -8323053, list);
    }

    @Override
    public void loadSchoolNoticeList(int type, JBusiCallback callback) {
        // Does nothing, not even call the callback, until configCurSchooolId has set a school. It
        // asks in direction 1 from the newest stored time for the type, so a full page in the
        // reply replaces the stored entries as described above.
        if(TextUtils.isEmpty(curSchoolId)){return;}
        ReqParam param = getReqParam(19);
        long maxTime = CampusTable.getInstance().getMaxTime(type);
        param.setParam(SchoolPackge.refreshSchoolNoticeList(curSchoolId, type, 1, maxTime));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        params.put(ret, 1);
        onReqSend(ret, -127, callback, -8323053);
    }

    @Override
    public void refreshSchoolNotices(final JBusiCallback callback, final boolean isUserRefresh) {
        // Sends two cid 20 requests, for types 3 and 1, through a MultiRequester. Each reply is
        // stored by handRefreshSchoolNotices, and the combined result goes to the caller once.
        List<MultiRequester.IMultiReqParam> reqPs = new ArrayList<MultiRequester.IMultiReqParam>();
        RefreshShareParam param = new RefreshShareParam(3);
        reqPs.add(param);
        RefreshShareParam param1 = new RefreshShareParam(1);
        reqPs.add(param1);
        MultiRequester multiReq = new MultiRequester() {
            @Override
            public void singleCallback(ResponseParam rspParam) {
                RspParam param = new RspParam(rspParam);
                SchoolService.this.handRefreshSchoolNotices(param);
            }

            @Override
            public void multiCallback(ResponseParam rspParam) {
                // callback is called directly, so it must not be null. The UI is notified only for
                // a successful refresh that the user did not start.
                callback.callback(rspParam, -127, -8323052, rspParam.getRspCode());
                if(rspParam.getRspCode() == 0 && !isUserRefresh){
                    SchoolService.this.notifyUI(-127, null, -8323052);
                }
            }

            @Override
            public int sendSingleReq(MultiRequester.IMultiReqParam param, IRequestCallback reqCallback) {
                int ret;
                RefreshShareParam type = (RefreshShareParam) param;
                ReqParam sParam = SchoolService.this.getReqParam(20);
                // With no current school, 11001 is returned in place of a sequence number and
                // nothing is sent.
                if(TextUtils.isEmpty(SchoolService.this.curSchoolId)){
                    ret = 11001;
                } else {
                    sParam.setParam(SchoolPackge.refreshSchoolNotices(SchoolService.this.curSchoolId, type.type));
                    ret = JBusiService.getInstance().asyncRequest(sParam, reqCallback);
                    // The type is stored under ret so handRefreshSchoolNotices can file the parsed
                    // entries under it.
                    SchoolService.this.params.put(ret, type.type);
                    SchoolService.this.onReqSend(ret, -127, callback, 20);
                }
                return ret;
            }
        };
        multiReq.sendRequest(reqPs);
    }

    @InjectHandle(cid = 20)
    private void handRefreshSchoolNotices(RspParam param) {
        List<CampusEntity> list = SchoolParser.parseSchoolNoticeList(param.getParam());
        // params.get is used here instead of getParam; a missing or non-Integer value leaves the
        // type at -1.
        Object obj = params.get(param.getSeq());
        int type = -1;
        if(obj instanceof Integer) {
           type = (Integer) obj;
        }
        CampusPushTable.getInstance().insertEntrys(list, type);
        onReqHandle(-127, getCallback(param.getSeq()), param, -8323052, list);
    }

    @Override
    public void setSchoolNoticeRead(String noticeId) {
        CampusPushTable.getInstance().setEntryRead(noticeId);
    }

    @Override
    public List<CampusEntity> queryCampusEntrys(int type) {
        return CampusTable.getInstance().queryEntrys(type);
    }

    @Override
    public List<CampusEntity> queryCampusPushEntrys(int type) {
        // Push entries are filtered by curSchoolId, not by the first school of the profile.
        return CampusPushTable.getInstance().queryEntrys(type, curSchoolId);
    }

    //用来请求数据
    private ReqParam getReqParam(int cid) {
        // Builds the common request header: module -127, the given cid, request type -1 and length
        // 0. Callers add the body.
        ReqParam param = new ReqParam();
        param.setMid(-127);
        param.setCid(cid);
        param.setReqType(-1);
        param.setLen(0);
        return param;
    }


    private void sendMessageBroadcast(ChatBox box) {
        // Broadcasts the chat box to the app with the product id as an extra and also tells
        // in-process listeners; nothing happens without a context.
        Context context = JBusiService.getInstance().getContext();
        if (context != null) {
            Intent intent = new Intent("com.dravivan.basePro.service.ACTION_school");
            intent.putExtra("EXTRA_PRODUCTID", Resource.PRODUCT_ID);
            intent.putExtra("ENTRY", box);
            context.sendBroadcast(intent);

            notifyUI(-127, box, -8317951);
        }
    }

    @Override
    public List<CampusEntity> searchCampusContentByKeyword(String keyword) {
        List<CampusEntity> listCampus = null;
        // Returns null for a null or blank keyword; the keyword passed to the table is not
        // trimmed.
        if (keyword != null) {
            if (!TextUtils.isEmpty(keyword.trim())) {
                listCampus = CampusPushTable.getInstance().queryCampusByKeyWord(keyword);
            }
        }
        return listCampus;
    }

    @Override
    public void deleteMyNote(String id) {
        MyNoteTable.getInstance().delNote(id);
    }


    /**
     * On success the attachment file is renamed from its local name to one derived from its file
     * id and type: 2 audio, 1 photo, 3 video, 7 text. Any other type leaves the new name null. The
     * attachment row takes the new name, the status is set to 13, and the upload starts. A failed
     * reply does nothing, so the note waits for reUpLoadMyNotes.
     */
    private void handleGetFileParam(Object object, int errorMsg) {
        LogUtil.d(TAG, "handleGetFileParam errorMsg=" + errorMsg);
        FileParam fileParam = (FileParam) object;
        if (errorMsg == 0) {
            // fileParam and param are the same object, cast twice.
            FileParam param = (FileParam) object;
            String newName = null;
            String oldName = param.getFileName();
            if (fileParam.getFileType() == 2) {
                newName = FileUtil.getAudioName(param.getFileId());
            } else if (fileParam.getFileType() == 1) {
                newName = FileUtil.getPhotoName(param.getFileId());
            } else if (fileParam.getFileType() == 3) {
                newName = FileUtil.getVideoName(param.getFileId());
            } else if (fileParam.getFileType() == 7) {
                newName = FileUtil.getTxtName(param.getFileId());
            }
            LogUtil.d(TAG, "oldName = " + oldName + " newName = " + newName);
            FileUtil.renameFile(oldName, newName);
            //更新文件名
            MyNoteAttachTable.getInstance().updateAttachByName(param.getFileId(), newName, param.getFileName());
            param.setFileName(newName);
            param.setUpStatus(13);//未上传
            uploadFile(param, fileParam.getFileType(), newName);
        }
    }

    private FileParam findFileParam(String id) {
        FileParam param = MyNoteAttachTable.getInstance().queryAttachById(id);
        return param;
    }

    private void uploadFile(FileParam param, int type, String newName) {
        // The upload URL is built from the file id, type, own id and file key. The renamed file is
        // uploaded with uploadCallback, and the upload starts only when that file exists.
        File file = FileUtil.getFileByName(newName);
        if (null != file && file.exists()) {
            String path = FileUtil.getFileByName(newName).getAbsolutePath();
            int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
            String url = FileUpDownUtil.getUploadUrl(param.getFileId(), type, myId, param.getFileKey(), 2);
            FHttpUtil.getInstance().upload(param.getFileId(), path, url, null, uploadCallback);
        } else {
            MyNoteAttachTable.getInstance().queryAttachById(param.getFileId());
        }
    }

    private boolean isAllUpload(List<FileParam> attachs) {
        // Status 17 marks an uploaded attachment; an empty list counts as all uploaded.
        for (FileParam param : attachs) {
            if (param.getUpStatus() != 17) {
                return false;
            }
        }
        return true;
    }

    /**
     * On a successful upload the attachment is set to 17 in the table, its note is found through
     * the attachment, and the note is sent once every one of its attachments is at 17. The upload
     * that finishes last is the one that triggers the send.
     */
    FHttpCallback uploadCallback = new FHttpCallback() {
        @Override
        public void callback(boolean upload, String fileId, int errorDesc) {
            LogUtil.d(TAG, "FHttpCallback callback errorDesc =" + errorDesc);
            //判断是否所有的文件都已经上传
            if (errorDesc == 0) {
                FileParam file = findFileParam(fileId);
                if (file != null) {
                    file.setUpStatus(17);
                }
                MyNoteAttachTable.getInstance().updateAttachStausById(fileId, 17);

                String id = MyNoteAttachTable.getInstance().queryActiveId(fileId);
                DiaryEntity entry = MyNoteTable.getInstance().queryActive(id);
                if (null != entry && isAllUpload(entry.getAttachs())) {
                    sendMyNoteImpl(entry, null);
                }
            } else {
                LogUtil.d(TAG, "find fileparam error" + fileId);
            }
        }

    };

    @Override
    public boolean isNeedReqDiaryDetail(String noteId) {
        // Delegates to MyNoteTable, which decides whether the note's stored detail is empty.
        return MyNoteTable.getInstance().isDetailEmpty(noteId);
    }


    @Override
    public void reUpLoadMyNotes() {
        // Resends each note at status 10 unless diaryStatus already marks it with 4, then marks it
        // 4. Example: a first call resends note A; a second call before A's reply skips it; once
        // sendMyNoteImpl fails to send or the add reply succeeds, the mark is removed and a later
        // call may resend A.
        List<DiaryEntity> list = new ArrayList<DiaryEntity>();
        MyNoteTable.getInstance().queryListWithStatus(list, 10);
        for (DiaryEntity entry : list) {
            if (!diaryStatus.containsKey(entry.getId()) || (diaryStatus.containsKey(entry.getId()) && diaryStatus.get(entry.getId()).intValue() != 4)) {
                resendMyNote(entry, null);
            }
            diaryStatus.put(entry.getId(), 4);
        }
    }

    /**
     * The school chosen through configCurSchooolId, used by the notice list and notice push
     * queries. It is separate from getSchoolId, which takes the first school of the profile.
     */
    private String curSchoolId;

    @Override
    public void configCurSchooolId(String schoolId) {
        curSchoolId = schoolId;
    }

    @Override
    public String getCurSchooolId() {
        return curSchoolId;
    }

    /**
     * Carries the notice type for one request of refreshSchoolNotices.
     */
    class RefreshShareParam implements MultiRequester.IMultiReqParam {
        int type;

        RefreshShareParam(int type) {
            this.type = type;
        }
    }

    @Override
    public void delChatById(int type) {
        // Clears the push table for chat types 6, 8, 7, 9 or 10; any other type does nothing.
        if(type == 6){
            TBHomeworkPushTable.getInstance().clear();
        } else if(type == 8) {
            TBActivePushTable.getInstance().clear();
        } else if(type == 7) {
            NoticeTable.getInstance().clear();
        } else if(type == 9){
            CampusRemindTable.getInstance().clear();
        } else if(type == 10){
            TBAchievementPushTable.getInstance().clear();
        }
    }

    @Override
    public boolean hasMultiSchools() {
        // True only when SchoolTable holds two or more schools.
        return SchoolTable.getInstance().querySchoolCount() > 1;
    }

    @Override
    public void notifySchoolMsgStatusChange() {
        notifyUI(-127, null, -8318972);
    }

    @Override
    public void getExamList(String classId, int upOrDown, long timestamp, boolean isAutoRefresh, JBusiCallback callback) {
        // The ReqTimeLogService key joins the class id and user id as text; for example, class c1
        // and user 42 give c142.
        String keyParam = classId + getSelfInfo().getUserId();

        // An auto refresh first purges the class's exams older than now. If the exam table is not
        // empty, the class's stored exams go to the callback at once, so the callback must then be
        // non-null, and the request is skipped unless ReqTimeLogService says it is due. The
        // emptiness check covers the whole table, so a class with no rows can get an empty list.
        if(isAutoRefresh) {
            checkOverDateExamData(classId);
            boolean isDbEmpty = TBExamListTable.getInstance().isDBEmpty();
            boolean isNeedReq = ReqTimeLogService.getInstance().needReq((byte) -127, (byte) 62, keyParam);
            if (!isDbEmpty) {
                List<ExamEntity> results = loadExamList(classId);
                callback.callback(results, -127, -8323010, 0);
            }

            if (!isDbEmpty && !isNeedReq) {
                return;
            }
        }

        ReqParam param = getReqParam(62);
        param.setParam(SchoolPackge.createExamList(classId, upOrDown, timestamp));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(ret > 1) {
            // Direction and key are kept as a Pair so the reply handler can both decide on
            // clearing and log the fetch.
            params.put(ret, new Pair(upOrDown, keyParam));
        }
        onReqSend(ret, -127, callback, -8323010);
    }


    @InjectHandle(cid = 62)
    private void handleExamListResp(RspParam param) {
        List<ExamEntity> list = null;
        if(param.getErrcode() == 0) {
            Pair pair = (Pair) getParam(param.getSeq());
            Integer upOrDown = (Integer) pair.first;
            String keyParam = (String) pair.second;
            list = SchoolParser.parseExamList(param.getParam());
            if (list != null && !list.isEmpty()) {
                // Direction 1 with exactly 20 items, twice ONE_PAGE, clears the entire exam table
                // for every class before inserting; 19 items are only added. Any successful reply
                // logs the fetch, empty or not.
                if(1 == upOrDown.intValue() && list.size() == ONE_PAGE * 2) {
                    TBExamListTable.getInstance().clear();
                }
                TBExamListTable.getInstance().insertEXAMList(list);
            }
            ReqTimeLogService.getInstance().addLog((byte) -127, (byte) 62, keyParam);
        }
        onReqHandle(-127, getCallback(param.getSeq()), param, -8323010, list);
    }

    @Override
    public List<ExamEntity> loadExamList(String classId) {
        return TBExamListTable.getInstance().queryExams(classId);
    }

    private void checkOverDateExamData(String classId){
        // Removes the class's exam rows that TBExamListTable judges over date relative to the
        // current time.
        TBExamListTable.getInstance().clearOverData(DateUtil.currentTime(), classId);
    }

    @Override
    public void publishExamResult(String classId, int flagInfo, String examId, JBusiCallback callback) {
        // Sends the class id, flag and exam id with cid 64; the reply handler only reports the
        // result.
        ReqParam param = getReqParam(64);
        param.setParam(SchoolPackge.createExamResultPublish(classId, flagInfo, examId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        onReqSend(ret, -127, callback, -8323008);
    }

    @InjectHandle(cid = 64)
    private void handlepublishExamResult(RspParam param) {
        JBusiCallback callback = (JBusiCallback) getCallback(param.getSeq());
        onReqHandle(-127, callback, param, -8323008, null);
    }


    @InjectHandle(cid = 65)
    private void handlepublishExamResultPush(RspParam param) {
        // The push is acknowledged before parsing, and the UI is notified even when parsing
        // returns null.
        ackMessage(param);
        ExamResultNotify examResultNotify = SchoolParser.parseExamResultPush(param.getParam());
        if(examResultNotify != null) {
            TBAchievementPushTable.getInstance().insertAchievement(examResultNotify);
            ServiceManager.getInstance().getMessageExternHandle().onReceiveMessage(examResultNotify);
        }
        notifyUI(-127, examResultNotify, -8318911);
    }

    /**
     * In-memory cache of subjects per exam id. It is created on the first successful reply and is
     * not persisted.
     */
    private Map<String, List<ExamSubjectEntity>> examSubjects;

    @Override
    public void getSubjects(String examId, boolean isAutoRefresh, JBusiCallback callback) {
        // Without auto refresh the request is always sent. With auto refresh, cached subjects go
        // to the callback at once and the request is skipped unless ReqTimeLogService marks it
        // due; an empty cache always leads to a request.
        boolean isLocalDataEmpty = false;
        if(isAutoRefresh) {
            List<ExamSubjectEntity> localData = null;
            if(examSubjects == null) {
                localData = null;
            } else {
                localData = examSubjects.get(examId);
            }
            isLocalDataEmpty = (localData == null || localData.isEmpty());
            boolean isNeedReq = ReqTimeLogService.getInstance().needReq((byte) -127, (byte) 66, examId);
            if (!isLocalDataEmpty) {
                callback.callback(localData, -127, -8323006, 0);
            }

            if (!isLocalDataEmpty && !isNeedReq) {
                return;
            }
        }

        ReqParam param = getReqParam(66);
        param.setParam(String.format("{\"a\":\"%s\"}", examId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(ret > 1) {
            params.put(ret, examId);
        }
        onReqSend(ret, -127, callback, -8323006);
    }

    @InjectHandle(cid = 66)
    public void handleGetSubjects(RspParam param) {
        List<ExamSubjectEntity> list = null;
        if(param.getErrcode() == 0) {
            String examId = (String) getParam(param.getSeq());
            list = SchoolParser.parseExamSubjects(param.getParam());
            if(examSubjects == null) {
                examSubjects = new HashMap<String, List<ExamSubjectEntity>>();
            }
            // A successful reply replaces the cache entry for the exam, even with a null or empty
            // list, and logs the fetch.
            examSubjects.put(examId, list);
            ReqTimeLogService.getInstance().addLog((byte) -127, (byte) 66, examId);
        }
        onReqHandle(-127, getCallback(param.getSeq()), param, -8323006, list);
    }

    /**
     * In-memory cache of results per exam id, filled by handlegetExamAchievement and not
     * persisted.
     */
    private Map<String, List<ExamResultEntity>> examResults;

    @Override
    public void getExamAchievement(String examId, boolean isAutoRefresh, JBusiCallback callback) {
        // Uses the same scheme as getSubjects, except that the due check is made even when auto
        // refresh is off, in which case its result is not used.
        List<ExamResultEntity> localData;
        if(examResults == null) {
            localData = null;
        } else {
            localData = examResults.get(examId);
        }
        boolean isLocalDataEmpty = (localData == null || localData.isEmpty());
        boolean isNeedReq = ReqTimeLogService.getInstance().needReq((byte) -127, (byte) 67, examId);
        if(isAutoRefresh && !isLocalDataEmpty) {
            callback.callback(localData, -127, -8323005, 0);
            if(!isNeedReq) {
                return;
            }
        }

        ReqParam param = getReqParam(67);
        param.setParam(String.format("{\"a\":\"%s\"}", examId));
        int ret = JBusiService.getInstance().asyncRequest(param, this);
        if(ret > 1) {
            params.put(ret, examId);
        }
        onReqSend(ret, -127, callback, -8323005);

    }

    @InjectHandle(cid = 67)
    public void handlegetExamAchievement(RspParam param) {
        List<ExamResultEntity> list = null;
        if(param.getErrcode() == 0) {
            String examId = (String) getParam(param.getSeq());
            list = SchoolParser.parseAchievements(param.getParam());
            if(examResults == null) {
                examResults = new HashMap<String, List<ExamResultEntity>>();
            }
            examResults.put(examId, list);
            ReqTimeLogService.getInstance().addLog((byte) -127, (byte) 67, examId);
        }

        onReqHandle(-127, getCallback(param.getSeq()), param, -8323005, list);
    }


    @InjectHandle(cid = 68)
    private void handleSchoolNoticeMSMPush(RspParam param) {
        // Parsed with the school notice parser, but stored in NoticeTable and shown under the same
        // funcId as class notices. It is acknowledged only when parsing succeeds.
        NoticeEntity notice = SchoolParser.parseSchoolNotice(param
                .getParam());

        if (notice != null) {
            NoticeTable.getInstance().insertClassNotice(notice);
            ServiceManager.getInstance().getMessageExternHandle().onReceiveMessage(notice);
            ackMessage(param, String.format("{\"g\":\"%s\"}", notice
                    .getNoticeId()));
        }
        notifyUI(-127, notice, -8323050);
    }

    @InjectHandle(cid = 69)
    private void handleClassNoticeMSMPush(RspParam param) {
        // Cid 69 is handled exactly like a cid 22 class notice push.
        handleClassNoticePush(param);
    }


}
