/*
 * Declares the contract of the K12 school service as integer ids and method signatures; no
 * behaviour lives here. Request function ids sit at small offsets above FUNC_ID_BASE, and notify
 * ids sit above NOTIFY_ID_BASE, 0x1000 higher. Methods split into asynchronous calls, which take a
 * JBusiCallback and return void, and direct queries, which return entities, lists, counts or flags
 * with no callback. The interface also inherits the JTcpNotifier, IRequestCallback and
 * INotifyHanlder contracts, so an implementation must satisfy all of them together.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.service.entity.school.ExamEntity;
import com.dravivan.basePro.service.entity.school.ExamResultNotify;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.RemindEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.entity.school.StUser;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.lanmenix.network.IRequestCallback;
import com.rm.sdk.RspParam;

import java.util.List;

/**
 * K12服务接口
 */
public interface ISchoolService extends JTcpNotifier,IRequestCallback,INotifyHanlder {

    /**
     * Evaluated once when the interface is initialised, giving the plain string "ISchoolService".
     */
    String TAG = ISchoolService.class.getSimpleName();
    /**
     * FUNC_ID_BASE below is this id multiplied by 0x10000: -0x7F × 0x10000 = -0x7F0000.
     */
    int SERVICE_ID_SCHOOL = -0x7F;

    //request响应
    int NOTIFY_ID_BASE = -0x7EF000;
    //校园推送
    int NOTIFY_ID_SCHOOL_PUSH = -0x7EEBFF;
    /**
     * NOTIFY_ID_BASE is FUNC_ID_BASE + 0x1000. Counting up from it, the school push is +0x401
     * (-0x7EF000 + 0x401 = -0x7EEBFF) and homework is +4.
     */
    int NOTIFY_ID_SCHOOL_HOMEWORK = -0x7EEFFC;
    //校园服务ID段
    int FUNC_ID_BASE = -0x7F0000;
    /**
     * Request ids in this file are FUNC_ID_BASE plus a small offset. Login report is +1 (-0x7F0000
     * + 1 = -0x7EFFFF), GET_DB is +0x200 and GET_USE_BASE_INFO is +0x30.
     */
    int FUNC_ID_SCHMG_LOGIN_REPORT = -0x7EFFFF;
    //基础数据
    int FUNC_ID_SCHMG_GET_DB = -0x7EFE00;
    int FUNC_ID_SCHMG_GET_USE_BASE_INFO = -0x7EFFD0;
    int FUNC_ID_SCHMG_GET_SCH_INFO = -0x7EFFD1;
    /**
     * Same value, -0x7EFFD3, as FUNC_ID_SCHOOL_QUERY_FILEID further down. A switch over ids can
     * hold only one case label for both, so code must treat them as one id.
     */
    int FUNC_ID_SCHMG_GET_FILE_ID = -0x7EFFD3;
    //结点接口
    int FUNC_ID_SCHMG_TIME_NOTE_DEL = -0x7EFFC6;//删除
    int FUNC_ID_SCHMG_TIME_NOTE_DETAIL = -0x7EFFC7;//结点详情
    int FUNC_ID_SCHMG_TIME_NOTE_LIST = -0x7EFFC8;
    int FUNC_ID_SCHMG_TIME_NOTE_ADD = -0x7EFFC9;//添加结点

    //考试成绩
    int FUNC_SCHMG_PUB_EXAM_RESULT = -0x7EFFC0;
    /**
     * Despite its FUNC prefix, this value falls in the notify range at NOTIFY_ID_BASE + 0x41. The
     * exam-result request just above is FUNC_ID_BASE + 0x40.
     */
    int FUNC_SCHMG_PUB_EXAM_RESULT_PUSH = -0x7EEFBF;//成绩推送

    int FUNC_SCHMG_EAXM_LIST = -0x7EFFC2;
    /**
     * NOTIFY_ID_BASE + 8, exactly 0x1000 above FUNC_ID_SCHMG_PUB_HK_CM_PUSH (-0x7EFFF8). The
     * request form and notify form of the comment push differ only by that step.
     */
    int NOTIFY_ID_SCHOOL_PUB_HK_CM_PUSH = -0x7EEFF8;//作业点评

    int FUNC_SCHMG_GET_SUBJECT_ACHIEVEMENT = -0x7EFFBD;
    int FUNC_SCHMG_GET_SUBJECT = -0x7EFFBE;

    //家校
    int FUNC_ID_SCHMG_PB_TH = -0x7EFFCA;//老师列表
    int FUNC_ID_SCHMG_PB_PARENT = -0x7EFFCB;//家长列表
    int FUNC_ID_SCHOOL_CAMPUS_REMIND = -0x7EFFCD;
    /**
     * Unlike the comment push above, this push id stays in the request range, one above the remind
     * query: +0x34 against +0x33.
     */
    int FUNC_ID_CAMPUS_REMIND_PUSH = -0x7EFFCC;
    int FUNC_ID_SCHMG_PUB_NOTICE_PUSH = -0x7EFFC5;//家校推送


    //个人接口
    int FUNC_ID_SCHMG_PERSON_DEL_LICHB = -0x7EFFD4;
    int FUNC_ID_SCHMG_PERSON_GET_LICHB = -0x7EFFD6;
    int FUNC_ID_SCHMG_PERSON_PUS_LICHB = -0x7EFFD5;
    int FUNC_ID_SCHMG_PERSON_ADD_LICHB = -0x7EFFD7;
    int FUNC_ID_SCHOOL_CLASSES_QUERY = -0x7EFFD2;
    int FUNC_ID_SCHOOL_QUERY_FILEID= -0x7EFFD3;

    //通知动态刷新
    int REFRESH_UP = 1;
    /**
     * These values overlap numerically with REFRESH_TYPE_DYNAMIC_AND_NOTICE (1), so a direction
     * and a refresh type must never be compared with each other.
     */
    int REFRESH_DOWN = 2;
    int FUNC_ID_SCHMG_PERSON_GET_FOOT = -0x7EFFDA;
    int FUNC_ID_SCHMG_PERSON_PUS_FOOT = -0x7EFFD9;
    int FUNC_ID_SCHMG_PERSON_DEL_FOOT = -0x7EFFD8;
    int FUNC_ID_SCHMG_PERSON_ADD_FOOT = -0x7EFFDB;

    //管理员
    int FUNC_ID_SCHMG_PRI_GET_EXPT_INFO = -0x7EFFF0;//获取二级权限下的exprotInfo
    int FUNC_ID_SCHMG_PUB_GET_KEMU = -0x7EFFF1;


    //时光机
    int FUNC_ID_SCHMG_HK_COUNT_GET_T = -0x7EFFF2;
    int FUNC_ID_SCHMG_HK_COUNT_GET = -0x7EFFF3;
    int FUNC_ID_SCHMG_HK_COUNT_PUSH = -0x7EFFF4;
    /**
     * Equal to FUNC_ID_SCHMG_HK_TIME_REPORT on the next line (FUNC_ID_BASE + 0x0B), so both names
     * reach the same handling.
     */
    int CMD_SCHMG_HK_TIME_REPORT = -0x7EFFF5;
    int FUNC_ID_SCHMG_HK_TIME_REPORT = -0x7EFFF5;


   //作业
    int FUNC_ID_SCHMG_PUB_HK_EX_INPUT = -0x7EFFF9;//批改提交
    int FUNC_ID_SCHMG_PUB_HK_LIST = -0x7EFFFE;
    int FUNC_ID_SCHMG_PUB_HK_RESE = -0x7EFFFD;
    int FUNC_ID_SCHMG_PUB_HK_COMMENT = -0x7EFFFA;
    int FUNC_ID_SCHMG_PUB_HK_CM_PUSH = -0x7EFFF8;//点评推送
    /**
     * Same value as FUNC_ID_SCHMG_PUB_HK_COMMENT, -0x7EFFFA. Only one of the two can appear as a
     * case label in a given switch.
     */
    int FUNC_ID_SCHOOL_HOMEWORK_COMMENT = -0x7EFFFA;
    int FUNC_ID_SCHOOL_HOMEWORK_COMMENT_REFRESH = -0x7EFFF6;
    int FUNC_ID_SCHOOL_HOMEWORK_DETAIL = -0x7EFFFB;
    int FUNC_ID_SCHOOL_HOMEWORK_GREAT_REFRESH = -0x7EFFF7;



    //班级通知
    int FUNC_ID_SCHMG_CLS_NOTICE_RECEIPT_COUNT = -0x7EFFE8;
    int FUNC_ID_SCHMG_CLS_NOTICE_RECEIPT = -0x7EFFE9;
    int FUNC_ID_SCHMG_CLS_NOTICE_PUSH = -0x7EFFEA;


    //基距信息，下拉新数据
    int FUNC_ID_SCHMG_NOTICE_REFRESH = -0x7EFFEC;
    int FUNC_ID_SCHMG_NOTICE_LIST = -0x7EFFED;
    int FUNC_ID_SCHOOL_CNOTICE_PUBLISH = -0x7EFFEB;

    //活动分享
    int FUNC_ID_SCHMG_ACTI_COMMET = -0x7EFFE2;
    int FUNC_ID_SCHMG_ACTI_DETAIL = -0x7EFFE3;
    int FUNC_ID_SCHMG_ACTI_PUSH = -0x7EFFE4;
    int FUNC_ID_SCHMG_ACTI_RESE = -0x7EFFE5;
    int FUNC_ID_SCHMG_ACTI_LIST_PUSH = -0x7EFFE6;
    int FUNC_ID_SCHMG_ACTI_GET_LIST = -0x7EFFE7;
    int FUNC_ID_SCHMG_ACTI_CM_PUSH_LI = -0x7EFFDF;
    int FUNC_ID_SCHMG_ACTI_CM_GET_LIST = -0x7EFFE0;
    int FUNC_ID_SCHMG_ACTI_TXT_REPORT = -0x7EFFDD;
    int FUNC_ID_SCHMG_ACTI_COUT_GET = -0x7EFFDC;

    /**
     * Fields in an interface are implicitly public static final, so these modifiers change
     * nothing. The same holds for ACTION_SCHOOL_NOTIFY.
     */
    public static final int CLASS_ADMIN_ID = 10001;

    public static final String ACTION_SCHOOL_NOTIFY = "com.dravivan.basePro.service.ACTION_school";

    String ENTRY = "ENTRY";

    //刷新类型定义
    int REFRESH_TYPE_DYNAMIC_AND_NOTICE = 0x01;
    /**
     * 0x03 contains the 0x01 bit of REFRESH_TYPE_DYNAMIC_AND_NOTICE, so a bitwise test for 0x01
     * matches both types, while an equality test tells them apart.
     */
    int REFRESH_TYPE_TOP_AND_TEACHERSTUDENTS = 0x03;

    String getCurSchooolId();

    /**
     * Each method here that takes a JBusiCallback returns void, so its result can reach the caller
     * only through that callback, never as a return value.
     */
    void queryPushHomeworks(JBusiCallback callback);
    //查询单个作业详情
    void queryHomeworkDetailJson(String id, JBusiCallback callback);
    //作业点评刷信息
    void refreshHomeworkCommentJson(String homeworkId, int direction,long timestamp, JBusiCallback callback);

    /**
     * The ChatBox, list and count queries take no callback and hand their result back directly, so
     * a caller gets the value on the calling thread.
     */
    ChatBox queryLastHomeworkPushMsg();

    /**
     * Returns nothing, so any comments can reach the caller only through the list the caller
     * passes in. That list must therefore be non-null and modifiable by the implementation.
     */
    void queryHomeWorkComments(List<HomeworkComment> comments, String homeworkId);

    //更新未读数
    void notifySchoolMsgStatusChange();

    //未读校园消息个数
    int queryUnReadSchoolMsgCount();

    void getThList(String classId, JBusiCallback callback);

    /**
     * Synchronous counterpart in shape to getThList above. It takes the same classId but returns
     * the list instead of using a callback.
     */
    List<UserEntity> getThListFromDB(String classId);

    void commentHomeworkJson(String homeworkId, String commentInfo, String status, List<FileParam> files, JBusiCallback callback);

    //更新发布作业
    void refreshHomeworkJson(int direction, long timeStamp, int classId, JBusiCallback callback);
    //作业列表刷新
    void queryHomeworkByUid(int sourceId, JBusiCallback callback);
     //发布作业
    void publishHomeworkJson(Homework entity, JBusiCallback callback);

    ChatBox queryLastActivePushMsg();

    void queryGreatHomeworkJson(String classid, JBusiCallback callback);

    ChatBox queryLastNoticePushMsg();

    void reqStudentList(String classid, JBusiCallback callback);

    void loginPost(JBusiCallback callback);

    List<RemindEntity> queryPushReminds();

    int getK12UserId();

    void publishExamResult(String examId,int status,String content,JBusiCallback callback);

    ChatBox queryLastRemingPushMsg();

    List<CampusEntity> queryCampusEntrys(int id);

    //查看学校信息
    void querySchoolDetailJson(String schoolId, JBusiCallback callback);

    void queryClassDetailJson(String classId, String schoolId, JBusiCallback callback);

    void queryFileId(FileParam file,JBusiCallback callback);

    void reqClassNoticeReceiptCountJson(String classId,String userId,String noticeId,JBusiCallback callback);

    void reqClassNoticeReceiptJson(String classId,String userId,String noticeId,JBusiCallback callback);

    List<CampusEntity> searchCampusContentByKeyword(String content);

    void setSchoolNoticeRead(String Id);

    void reqClassActivesListJson(int direction,int type,long timeStamp,JBusiCallback callback);
    void reqClassActivesDetailJson(String classId,String studentId,String activeId,JBusiCallback callback);
    void reqActiveParticipateListJson(String classId,String activeId,int participatetype,String participateId, long timeStamp, JBusiCallback callback);
    void pubClassActivesPublishJson(ActiveEntity activeEntity,JBusiCallback callback);
    void pubActiveParticipateJson(ActiveParticipate activeParticipate,JBusiCallback callback);

    void delChatById(int reqId);

    Homework queryHomeworkById(String homeworkId);

    /**
     * Direction is a boolean here, while refreshHomeworkJson, refreshSchoolNoticeList and the list
     * requests take an int direction. Callers must convert between the two forms themselves.
     */
    void refreshSchoolNotices(JBusiCallback callback, boolean up);

    List<NoticeEntity> querySchoolNotices();

    void callRoll(String classid, List<Integer> studentId,JBusiCallback callback);

    List<CampusEntity> queryCampusPushEntrys(int id);

    void publishClassNoticeJson(NoticeEntity noticeEntity,JBusiCallback callback);

    ActiveEntity queryActiveById(String activeId);

    boolean isNeedReqDiaryDetail(String diaryid);//根据diaryId 判断是否需要网络请求详情接口

    /**
     * Takes an already-received RspParam rather than a callback. It is the only method here that
     * accepts a raw response object.
     */
    void handleClassActivesDetailJson(RspParam rspParam);

    List<ActiveEntity> queryPushActives();

    //上传时光机计时
    void uploadWokeAccountingJson(WorkTimerEntity workTimerEntity, String devtype, JBusiCallback callback);

    List<ExamResultNotify> queryPushAchievements();

    void loadSchoolNoticeList(int type, JBusiCallback callback);
    List<ExamEntity> loadExamList(String type);
    /**
     * The parameter named upordown is an int, unlike the boolean in refreshSchoolNotices. The
     * timesamp argument is a long, matching the other paged requests.
     */
    void refreshSchoolNoticeList(int upordown, int type, long timesamp, JBusiCallback callback);
    //查询时光机计时
    void reqWokeAccountingJson(String startTime, String endTime, JBusiCallback callback);
    //查询时光机计时详情
    void reqWokeAccountingDetailJson(String id,JBusiCallback callback);
    //用户自己的信息
    SchoolUser getSelfInfo();
    void reqUserBaseInfoJson(String userId,JBusiCallback callback);

    //动态列表
    List<DiaryEntity> loadMyNoteListJson();

    void reqMyNoteListJson(int type, long timeStamp,JBusiCallback callback);
    void reqMyNoteDetail(String diaryId,int userId,JBusiCallback callback);
    void reqSendMyNoteEntry(DiaryEntity diaryEntity,JBusiCallback callback);
    void reqDeleteMyNoteJson(String homeworkId,int sourceId,JBusiCallback callback);
    void reqUserSchoolDetailJson(int  userId,JBusiCallback callback);
    /**
     * The public modifier is implicit in interfaces. The final on the parameter is not part of the
     * signature, so implementations may declare it with or without final.
     */
    public void deleteMyNote(final String homeworkId);
    //刷新上传动态
    public  void reUpLoadMyNotes();

    void configCurSchooolId(String id);

    void reqSchoolNoticeReceiptCountJson(String schoolId, String noticeId, JBusiCallback callback);

    void reqFootListJson(int direction, int type, long timeStamp ,JBusiCallback callback);
    void reqFootDeleteJson(String footId,int userId,JBusiCallback callback);
    void reqFootNewJson(FootEntity footEntity,JBusiCallback callBack);

    String getUserNick(int userid);

    boolean hasMultiSchools();

    /**
     * Mixes both paging styles: it takes a timeStamp like the list requests, but signals direction
     * with a boolean, as refreshSchoolNotices does.
     */
    void getExamList(String classId,int type, long timeStamp,boolean up,JBusiCallback callback);

    void reqMilePostListJson(int direction, int type, long timeStamp,JBusiCallback callback);
    void reqMilePostDeleteJson(String milestoneId,int type,JBusiCallback callback);
    void reqMilePostNewJson(MilepostEntity milepostEntity,JBusiCallback callback);


    void releaseUserInfo();

    int queryUnreadCount(int servceId);

    // 查询学科和成绩明细
    void getSubjects(String classId, boolean refresh, JBusiCallback callback);

    //查询考试成绩的查询
   void getExamAchievement(String examId, boolean refresh, JBusiCallback callback);

    /**
     * Returns students for the class directly, pairing with reqStudentList, which delivers its
     * result through a callback instead.
     */
    List<StUser> getStudentFromDB(String classId);

    void reqClassSubjectsJson(String classid, JBusiCallback callback);

    boolean isSelf(int activeId);

}
