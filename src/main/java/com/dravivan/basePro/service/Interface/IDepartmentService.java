/*
 * Declares the organisation service: department and employee sync, add and delete; attendance
 * punch, daily, history, summary and classification queries; demand (application) submission,
 * handling, batch ignore and message reply; shared-file directory listing, upload and download
 * ids, and deletion; and enterprise authentication and material submission. Most requests take an
 * entity that describes the call and a JBusiCallback for the result, while getDepartment,
 * refreshDepartment and loginPost take only ids. The string constants are key names for stored
 * enterprise, authority and sync-time values, and the int constants are command codes of service
 * 0x21. As a JTcpNotifier and INotifyHanlder, an implementation also receives this service's
 * pushes.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.department.AttendanceClassifyEntry;
import com.dravivan.basePro.service.entity.department.AttendanceHistoryEntry;
import com.dravivan.basePro.service.entity.department.AttendancePunchEntry;
import com.dravivan.basePro.service.entity.department.AttendanceSummaryEntry;
import com.dravivan.basePro.service.entity.department.AttendanceTheDayEntry;
import com.dravivan.basePro.service.entity.department.DemandEntry;
import com.dravivan.basePro.service.entity.department.DemandHandleEntry;
import com.dravivan.basePro.service.entity.department.DemandPushEntry;
import com.dravivan.basePro.service.entity.department.DepartEmployeeAddEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeDelEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeSyncEntity;
import com.dravivan.basePro.service.entity.department.DepartmentAddEntity;
import com.dravivan.basePro.service.entity.department.DepartmentDelEntity;
import com.dravivan.basePro.service.entity.department.DepartmentSyncEntity;
import com.dravivan.basePro.service.entity.department.EnterpriseAuthEntity;
import com.dravivan.basePro.service.entity.department.EnterprisePostEntity;
import com.dravivan.basePro.service.entity.department.NameIdPair;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;

import java.util.List;

public interface IDepartmentService extends JTcpNotifier, INotifyHanlder{

    static final String TAG = IDepartmentService.class.getSimpleName();

    /**
     * Key names for the authority value and its time, enterprise auth, the current enterprise id
     * and name, the enterprise's longitude and latitude, and the last and current department sync
     * times.
     */
    public static final String SHARE_AUTHORITY_KEY = "_SHARE_AUTHORITY_KEY_";

    public static final String SHARE_AUTHORITY_TIME = "_SHARE_AUTHORITY_TIME_";

    public static final String SHARE_FILE_ENTERPRISE_AUTH = "SHARE_FILE_ENTERPRISE_AUTH";

    public static final String SHARE_CURRENT_ENTERPRISE_ID = "SHARE_CURRENT_ENTERPRISE_ID";

    public static final String SHARE_CURRENT_ENTERPRISE_NAME = "SHARE_CURRENT_ENTERPRISE_NAME";

    public static final String SHARE_ENTERPRISE_LONGITUDE = "SHARE_ENTERPRISE_LONGITUDE";

    public static final String SHARE_ENTERPRISE_LATITUDE = "SHARE_ENTERPRISE_LATITUDE";

    public static final String SHARE_DEPARTMENT_LAST_SYNCTIME = "SHARE_DEPARTMENT_LAST_SYNCTIME";

    public static final String SHARE_DEPARTMENT_CURRENT_SYNCTIME = "SHARE_DEPARTMENT_CURRENT_SYNCTIME";

    public static final String SHARE_FILE_CURRENT_ENTERPRISE = "SHARE_FILE_CURRENT_ENTERPRISE";

    /**
     * Unlike the auth, friend and circle services, these codes are plain command numbers and are
     * not shifted into a FUNC_ID_BASE. The service id 0x21 has the same value as
     * FUNC_ID_SYNC_DEPARTMENT_EMPLOYEE.
     */
    public static final int SERVICE_ID_DEPARTMENT =0x21;

    public static final int FUNC_ID_SYNC_DEPARTMENT_EMPLOYEE = 0x21;

    public static final int FUNC_ID_ORG_CONTENT_SYNC = 0x20;//全量组织架构同步

    public static final int NOTIFY_UPDATE = 0x01;

    /**
     * File commands run 0x18 directory list, 0x19 upload, 0x1a file list, 0x1b delete and 0x1c
     * download.
     */
    public static final int FUNC_ID_FILE_DOWNLOAD = 0x1c;

    public static final int FUNC_ID_FILE_DELETE = 0x1b;

    public static final int FUNC_ID_FILE_LIST = 0x1a;

    public static final int FUNC_ID_DIR_LIST = 0x18;

    public static final int FUNC_ID_FILE_UPLOAD = 0x19;

    /**
     * Demand commands are 0x14 submit, 0x15 push, 0x16 handle and 0x17 handle push; the attendance
     * commands count down from 0x13 to 0x0f below.
     */
    public static final int FUNC_ID_DEMAND_HANDLE_PUSH = 0x17;

    public static final int FUNC_ID_DEMAND_HANDLE = 0x16;

    public static final int FUNC_ID_DEMAND_PUSH=0x15;



    public static final int FUNC_ID_DEMAND = 0x14;



    public static final int FUNC_ID_ATTENDANCE_CLASSIFY = 0x13;

    public static final int FUNC_ID_ATTENDANCE_SUMMARY = 0x12;

    public static final int FUNC_ID_ATTENDANCE_HISTORY = 0x11;

    public static final int FUNC_ID_ATTENDANCE_THE_DAY = 0x10;



    /**
     * Counting the test variant at 0x1d and the decimal codes 30 and 31 further down (0x1e and
     * 0x1f), the FUNC_ID codes fill 0x0f through 0x28 with no gaps, plus 0xf1.
     */
    public static final int FUNC_ID_ATTENDANCE_PUNCH = 0x0f;

    //test no push result
    public static final int FUNC_ID_ATTENDANCE_PUNCH_FOR_TEST=0x1d;

    //新建部门
    public static final int FUNC_ID_ADD_DEPARTMENT = 0x22;

    //添加部门员工
    public static final int FUNC_ID_ADD_DEPARTMENT_EMPLOYEE = 0x23;

    //删除部门员工
    public static final int FUNC_ID_DELETE_DEPARTMENT_EMPLOYEE = 0x25;

    //删除部门
    public static final int FUNC_ID_DELETE_DEPARTMENT = 0x24;

    //组织认证
    public static final int FUNC_ID_ENTERPRISE_AUTH = 0x26;

    //第一次需要提交材料
    public static final int FUNC_ID_ENTERPRISE_POST = 0x27;

    //提交之后再次完成之后必须提交一次材料需要通知接口
    public static final int FUNC_ID_ENTERPRISE_POST_COMPLETE = 0xf1;
    //推送接口  不需要流水号

    public static final int FUNC_ID_DEMAND_UNHANDLE_PUSH = 30;

    //请求批量忽略application
    public static final int FUNC_ID_DEMAND_UNHANDLE_BATCH=31;


    /**
     * These are small type values, not command codes like the hex entries above: REQUEST_POST is
     * 1, and REQUEST_GET_DEPARTMENT and NOTIFY_LEAVE_MESSAGE both equal 2.
     */
    public static final int REQUEST_GET_DEPARTMENT = 2;

    public static final int REQUEST_POST = 1;

    public static final int NOTIFY_LEAVE_MESSAGE = 2;
    public static final int REQUEST_REPLY_MESSAGE = 3;

    /**
     * 获取部门中群主，群成员信息
     */
    public static final int FUNC_ID_DEPARTMENT_SYNC=0x28;

    void getDepartment(int org_id);
    void refreshDepartment(int org_id);
    /**
     * The list comes first, then department id, type, handle type, time, state and an orderBy
     * string. The method returns void, so any result can only come back through the list or the
     * implementation's own state.
     */
    void queryByConditions(List<DemandPushEntry> in,String departmentId,int type,int handleType,int time,int state,String orderBy);
    void queryUserNamesByStatus(List<NameIdPair> in,int currentIndex,String currentDepartmenId);


    void reqAttendancePunch(AttendancePunchEntry entry, JBusiCallback callback);

    void reqAttendanceTheDay(AttendanceTheDayEntry entry,JBusiCallback callback);

    void reqAttendanceHistory(AttendanceHistoryEntry entry, JBusiCallback callback);

    void reqAttendanceSummary(AttendanceSummaryEntry entry,JBusiCallback callback);

    void reqAttendanceClassify(AttendanceClassifyEntry entry,JBusiCallback callback);
    void reqDemand(DemandEntry entry, JBusiCallback callback);

    void reqDemandHandle(DemandHandleEntry entry,JBusiCallback callback);


    /**
     * File calls are keyed in different ways: directories by company id, files by directory,
     * department and a page index, and upload ids, download ids and deletion by a ShareFile.
     */
    void reqListDir(String companyId, JBusiCallback callback);

    void reqListFile(String directory, String departmentId, int index, JBusiCallback cb);

    void reqGetShareFileUpId(ShareFile company, JBusiCallback callback);

    void reqGetShareFileDownId(ShareFile company, JBusiCallback callback);

    void reqDelFile(ShareFile shareFile, JBusiCallback callback);

    void reqAttendancePunchForTest(AttendancePunchEntry entry, JBusiCallback callback);

    String getEnterpriseId(int cid);

    void reqDepartmentSync(DepartmentSyncEntity departmentSyncEntity,JBusiCallback callback);

    void reqDepartmentAdd(DepartmentAddEntity departmentAddEntity, JBusiCallback callback);

    void reqDepartEmployeeAdd(DepartEmployeeAddEntity departEmployeeAddEntity,JBusiCallback callback);

    void reqDepartmentDel(DepartmentDelEntity departmentDelEntity,JBusiCallback callback);

    void reqDepartEmployeeDel(DepartEmployeeDelEntity departEmployeeDelEntity,JBusiCallback callback);

    void reqEnterpriseAuth(EnterpriseAuthEntity enterpriseAuthEntity,JBusiCallback callback);

    void reqEnterprisePost(EnterprisePostEntity enterprisePostEntity,JBusiCallback callback);

    /**
     * Batch ignore takes a list of demand ids in a single call.
     */
    void reqDemandUnhandleBatch(List<String> demandIds,JBusiCallback callback);

    void replyLeaveMessage(String demandUserMsgId,String content,JBusiCallback callback);

    void loginPost(int enterpriseId);

    public void reqDepartEmployeeSync(DepartEmployeeSyncEntity departEmployeeSyncEntity, JBusiCallback callback);

}
