/*
 * Declares the social circle (share feed) service: posting, deleting, forwarding, praising,
 * collecting and reporting shares, paged feed and comment loading, and posting and deleting
 * comments, all reporting through JBusiCallback. Most function codes combine the byte SERVICE_ID
 * 0x22, shifted into bits 16-23, with a low code. Codes with a four-digit low part, such as 0x1401
 * or 0x1700-0x1705, are variants of an existing request, several of them named _DB. As a
 * JTcpNotifier and INotifyHanlder, an implementation also handles pushes for this service.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;

import java.util.List;

public interface ICircleService extends JTcpNotifier, INotifyHanlder{
    static final String TAG = ICircleService.class.getSimpleName();

    public static final byte SERVICE_ID = (byte) 0x22;
    /**
     * The byte 0x22 widens to int before the shift: 0x22 << 16 = 0x220000. Because the value is
     * positive, no sign bits spread into the result.
     */
    public static final int FUNC_ID_BASE     = (SERVICE_ID << 16);


    /**
     * A bare low code that is not ORed with FUNC_ID_BASE, as are FUNC_ID_PUSHSHARE and
     * FUNC_ID_REFRESH_WITH_COMMENT.
     */
    public static final int FUNC_ID_SHARE = 0x1;

    public static final int FUNC_ID_CC_CIRCLE_COMM = (FUNC_ID_BASE | 0x11);

    public static final int FUNC_ID_PUSHSHARE = 0x03;

    public static final int FUNC_ID_DELSHARE = (FUNC_ID_BASE | 0x2);

    //下拉刷新
    public static final int FUNC_ID_REFRESH = (FUNC_ID_BASE | 0x4);


    public static final int FUNC_ID_PRAISE = (FUNC_ID_BASE | 0x6);

    public static final int FUNC_ID_CANCEL_PRAISE = (FUNC_ID_BASE | 0x7);

    public static final int FUNC_ID_PUSH_PRAISE = (FUNC_ID_BASE | 0x8);

    public static final int FUNC_ID_CC_PUSH_DEL_CIRCLE = (FUNC_ID_BASE | 0xA);

    public static final int FUNC_ID_FORWARD = (FUNC_ID_BASE | 0x09);

    public static final int FUNC_ID_COLLECT = (FUNC_ID_BASE | 0xC);

    public static final int FUNC_ID_COLLECTD = (FUNC_ID_BASE | 0xD);

    public static final int FUNC_ID_GET_CONTENT = (FUNC_ID_BASE | 0x0E);


    public static final int FUNC_ID_CMD_CC_REPORT = (FUNC_ID_BASE | 0x10);

    public static final int FUNC_ID_CC_COMM_LIST =  (FUNC_ID_BASE | 0x14);//获取社交的评论
    public static final int FUNC_ID_CC_COMM_PUSH =  (FUNC_ID_BASE | 0x12);//社交评论推送
    public static final int FUNC_ID_CC_COMM_DETAIL =(FUNC_ID_BASE | 0x13);//评论
    /**
     * 0x220000 | 0x1401 = 0x221401, kept apart from FUNC_ID_CC_COMM_LIST at 0x220014.
     */
    public static final int FUNC_ID_CC_COMM_LIST_DB = (FUNC_ID_BASE | 0x1401); //数据库查询社交的评论

    public static final int FUNC_ID_CC_COMM_DELETE =  (FUNC_ID_BASE | 0x15);//删除评论
    public static final int FUNC_ID_CC_COMM_DEL_PUSH = (FUNC_ID_BASE | 0x16);//删除评论

    public static final int FUNC_ID_QUERY_FID = FUNC_ID_BASE | 0x0F;
    public static final int FUNC_ID_CIRCLE_CONTENT_PUB_NOTIFY = FUNC_ID_BASE | 0x1301;

    /**
     * 0x220000 | 0x1000 = 0x221000.
     */
    public static final int NOTIFY_ID_BASE =  (SERVICE_ID << 16) | 0x1000;
    public static final int FUNC_ID_REFRESH_WITH_COMMENT = 0x17;//通知APP更新评论数

    public static final int FUNC_ID_REPORT = FUNC_ID_BASE | 0x18;//举报

    /**
     * Written as a full literal and not built from FUNC_ID_BASE; its top byte 0x22 still matches
     * SERVICE_ID.
     */
    static final int FUNC_ID_COMM_COUNT_CHANGE_PUSH =  0x22222601;//更新评论数

    int FUNC_ID_CIRCLE_COMMENT_NOTIFY = FUNC_ID_BASE | 0x2101;
    /**
     * The refresh-with-comment codes span 0x221700 to 0x221705. Up uses 0x1700-0x1702 and down
     * uses 0x1703-0x1705, with the _DB code last in each trio.
     */
    int FUNC_ID_REFRESH_WITH_COMMENT_UP = FUNC_ID_BASE | 0x1700;
    int FUNC_ID_REFRESH_WITH_COMMENT_UP_DB = FUNC_ID_BASE | 0x1702;
    int FUNC_ID_REFRESH_WITH_COMMENT_DOWN = FUNC_ID_BASE | 0x1703;
    int FUNC_ID_REFRESH_WITH_COMMENT_DOWN_DB = FUNC_ID_BASE | 0x1705;
    int FUNC_ID_REFRESHING_WITH_COMMENT_UP = FUNC_ID_BASE | 0x1701;
    int FUNC_ID_REFRESHING_WITH_COMMENT_DOWN = FUNC_ID_BASE | 0x1704;

    int TYPE_SHARE = 0x01;
    int TYPE_MINE = 0x02;
    int TYPE_FAV = 0x03;

    /**
     * Feed pages hold 10 items and comment pages hold 30. START_INDEX is 1, while DEFAULT_INDEX is
     * 0, which its note says must be sent as the index for non-refresh requests.
     */
    int PAGE_SIZE = 10;

    int START_INDEX =1;

    int COMMNET_PAGE_SIZE = 30;
    int DEFAULT_INDEX = 0;// 请求type未refresh时,index需传为0

    void loadShareListShow(int type, int index, JBusiCallback callback);
    void getFileParam(FileParam fileParam, JBusiCallback callback);
    void shareJson(String ownerId, String shareContent, String context, String linkUrl, List<FileParam> uploadFiles, JBusiCallback callback);
    void delShareJson(String shareId, JBusiCallback callback);
    void forwardJson(String ownerId, String forwardInfo, String shareContent, String url, int bussType, String shareId, String ownerUserId, JBusiCallback callback);
    void praiseJson(String circleId, int pageType, JBusiCallback callback);
    void cancelPraiseJson(String circleId, int pageType, JBusiCallback callback);
    void reportJson(String circleId, JBusiCallback callback);
    void collectJson(String circleId, JBusiCallback cb);
    void delCollectJson(String circleId, JBusiCallback callback);
    int refreshShareComm(String lastSeq, int seq, int pageSize, boolean refreshDb, JBusiCallback cb);
    void onPullToRefreshUp(int pageType, int lastSeq, int pageSize, JBusiCallback callback);
    void onPullToRefreshDown(int pageType, int seq, int pageSize, JBusiCallback callback);
    void onPullToRefreshCommentDown(String lastSeq, int seq, JBusiCallback callback);
    void reqComment(String  circleId, String commentStr, String respone, int respType, JBusiCallback cb);
    void reqDelComment(String  commentId, String arrfterId, JBusiCallback cb);
    void reqCircleContent(String fid, JBusiCallback callback);
    String getUserNick(int uid);

}
