/*
 * Declares the organization service contract: integer IDs for organization requests and pushes,
 * paging and type codes, and operations grouped as network requests, database reads and direct
 * queries. Most function IDs put the 0x20 service code in the upper 16 bits and add an offset.
 * Some push IDs are built on 1 << 21 or 1 << 22 instead, and the four refresh IDs are full
 * literals. Request methods mostly return void and report through a JBusiCallback, while the
 * business queries return their values directly. It also extends JTcpNotifier, IRequestCallback
 * and INotifyHanlder.
 */
package com.dravivan.basePro.service.Interface;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JTcpNotifier;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.impl.OrganizeService;
import com.lanmenix.network.IRequestCallback;

import java.util.List;

public interface IOrganizeService extends JTcpNotifier, IRequestCallback,
		INotifyHanlder {

	/**
	 * This code is declared as a byte, where the other services use an int SERVICE_ID.
	 * FUNC_ID_BASE repeats the literal 0x20 rather than shifting this field.
	 */
	public static final byte SERVICE_ID_ORGANIZE = 0x20;

	/**
	 * 0x20 << 16 = 0x200000, so FUNC_ID_OGZ_DETAIL is 0x200003. The offsets below are not listed
	 * in numeric order: 0x0006 comes before 0x0005, and 0x001D before 0x001C. Check the whole list
	 * for a free offset before adding an ID.
	 */
	public static final int FUNC_ID_BASE = (0X20 << 16);

	/*************************** 功能ID *************************/
	/** 我关注的组织列表 */
	public static final int FUNC_ID_OGZ_MY_LIST = FUNC_ID_BASE + 0x0001;
	public static final int FUNC_ID_OGZ_LIST_INFO = FUNC_ID_BASE + 0x0002;
	/** 组织详情 */
	public static final int FUNC_ID_OGZ_DETAIL = FUNC_ID_BASE + 0x0003;
	/** 查询成员标签 */
	public static final int FUNC_ID_OGZ_CUS_ROLE = FUNC_ID_BASE + 0x0004;
	public static final int FUNC_ID_OGZ_CONTENT_PUSH = FUNC_ID_BASE + 0x0006;
	public static final int FUNC_ID_OGZ_CONTENT_DIS = FUNC_ID_BASE + 0x0005;
	public static final int FUNC_ID_OGZ_CONTENT_DET = FUNC_ID_BASE + 0x0007;
	public static final int FUNC_ID_OGZ_AL_HIS_CONT = FUNC_ID_BASE + 0x0008;

	/**
	 * 查询vip组织
	 */
	public static final int FUNC_ID_OGZ_VIP_HIS_CONT = FUNC_ID_BASE + 0x0009;
	public static final int FUNC_ID_OGZ_YAOQING_ADD = FUNC_ID_BASE + 0x000A;
	public static final int FUNC_ID_OGZ_PUSH_YAOQING = FUNC_ID_BASE + 0x000B;

	public static final int FUNC_ID_OGZ_YAOQING_ANS = FUNC_ID_BASE + 0x000C;
	public static final int FUNC_ID_OGZ_APPLY_ADD = FUNC_ID_BASE + 0x000D;
	public static final int FUNC_ID_OGZ_APPLY_PUSH = FUNC_ID_BASE + 0x000E;
	public static final int FUNC_ID_OGZ_APPLY_ANS = FUNC_ID_BASE + 0x000F;
	public static final int FUNC_ID_OGZ_APPLY_ANS_PUSH = FUNC_ID_BASE + 0x0010;

	public static final int FUNC_ID_OGZ_APPLY_ANS_PUSH_U = FUNC_ID_BASE + 0x0011;

	public static final int FUNC_ID_OGZ_YAOOING_ANS_PUSH = FUNC_ID_BASE + 0x001D;

	public static final int FUNC_ID_OGZ_DEL_PUSH = FUNC_ID_BASE + 0x001C;

	public static final int FUNC_ID_OGZ_MEM_DEL = FUNC_ID_BASE + 0x0018;
	public static final int FUNC_ID_OGZ_MEM_DEL_PUSH = FUNC_ID_BASE + 0x0019;

	public static final int FUNC_ID_OGZ_HUMBER = FUNC_ID_BASE + 0x0016;

	public static final int FUNC_ID_OGZ_MEM_INNER = FUNC_ID_BASE + 0x0015;

	public static final int FUNC_ID_OGZ_USER_ATTENTION = FUNC_ID_BASE + 0x0013;
	public static final int FUNC_ID_OGZ_SEARCH = FUNC_ID_BASE + 0x0012;

	public static final int FUNC_ID_OGZ_UPDATE_SUBJECT = FUNC_ID_BASE + 0x001F;

	public static final int FUNC_ID_OGZ_OGZ_CONTENET_JUBAO = FUNC_ID_BASE
			+ 0x0020;

	public static final int FUNC_ID_OGZ_MEMBER_DETAIL = FUNC_ID_BASE + 0x0021;
	public static final int FUNC_ID_OGZ_MEMBER_TITLE = FUNC_ID_BASE + 0x0022;

	/** 创建文件夹 */
	public static final int FUNC_ID_OGZ_CREATE_FOLDER = FUNC_ID_BASE + 0x0023;
	/** 获取文件夹列表 */
	public static final int FUNC_ID_OGZ_LIST_FOLDER = FUNC_ID_BASE + 0x0025;
	/** 设置文件夹权限 */
	public static final int FUNC_ID_OGZ_SET_FOLDER_RIGHT = FUNC_ID_BASE + 0x0024;

	/** 获取上传文件的ID */
	public static final int FUNC_ID_OGZ_GET_FILE_UP_KEY = FUNC_ID_BASE + 0x0026;

	/** 文件列表 */
	public static final int FUNC_ID_OGZ_LIST_FILE = FUNC_ID_BASE + 0x0028;

	public static final int FUNC_ID_OGZ_DEL_FOLDER = FUNC_ID_BASE + 0x0027;

	public static final int FUNC_ID_OGZ_CREATE = FUNC_ID_BASE + 0x001A;

	public static final int FUNC_ID_OGZ_DEL_FILE = FUNC_ID_BASE + 0X0029;

	/**
	 * This gives 0x20002A. The recommend ID (0x2B) and the three sign IDs (0x2C to 0x2E) below
	 * continue the sequence.
	 */
	public static final int FUNC_ID_OGZ_GET_FILE_DOWN_KEY = FUNC_ID_BASE + 0x002A;

	/** 获取推荐组织列表 */
	public static int FUNC_ID_OGZ_GET_RECOMMOND_ORG = FUNC_ID_BASE + 0x2B;
	/**
	 * These fields omit final, but every interface field is implicitly public static final, so
	 * they are still constants and cannot be assigned. This one is 0x201403. Because 1 << 21
	 * equals FUNC_ID_BASE, it sits directly after FUNC_ID_OGZ_QUITE (0x201402) and
	 * FUNC_ID_OGZ_UN_SUB (0x201401).
	 */
	public static int FUNC_ID_OGZ_QUITE_VIP = FUNC_ID_BASE + 0x1403;
	public static int FUNC_ID_OGZ_SIGN = FUNC_ID_BASE + 0x2C;
	public static int FUNC_ID_OGZ_SIGN_LIST = FUNC_ID_BASE + 0x2D;
	public static int FUNC_ID_OGZ_SIGN_HISTORY_LIST = FUNC_ID_BASE + 0x2E;

	/** OGZ我邀请列表变更通知 */
	public static final int FUNC_ID_OGZ_LIST_CHANGE = (1 << 22) + 1;
	/** OGZ我关注子组变更通知 */
	public static final int FUNC_ID_OGZ_MY_SUB_LIST_NOTIFY = (1 << 21) + 0X101;

	/**
	 * This is built on 1 << 22 = 0x400000, giving 0x40011B. Like FUNC_ID_OGZ_LIST_CHANGE
	 * (0x400001), its upper 16 bits read 0x40, not the service code 0x20.
	 */
	public static final int FUNC_ID_OGZ_DEL_NOTIFY = (1 << 22) + 0X11b;

	/**
	 * 1 << 21 is 0x200000, the same as FUNC_ID_BASE, so this ID is 0x200601 and falls inside the
	 * service's own range. FUNC_ID_OGZ_MY_SUB_LIST_NOTIFY and FUNC_ID_ORG_SERVICE are built the
	 * same way.
	 */
	public static final int FUNC_ID_OGZ_POP_CONTENT_PUSH = (1 << 21) + 0x601;
	public static final int FUNC_ID_OGZ_CONTENT_PUB_NOTIFY = (1 << 21) + 0x601;

	/***** ORG 扩增服务 */
	public static final int FUNC_ID_ORG_SERVICE = (1 << 21) + 0X16;

	/* ORG取消关注 */
	public static final int FUNC_ID_OGZ_QUITE = (1 << 21) + 0x1402;

	/* ORG 取消订阅 */
	public static final int FUNC_ID_OGZ_UN_SUB = (1 << 21) + 0x1401;

	/**
	 * 刷新 数据库向下翻页
	 */
	public static final int FUNC_ID_REFRESH_CONTENT_DOWN_DB = 0x20200801;
	/**
	 * 刷新 数据库向上翻页
	 */
	public static final int FUNC_ID_REFRESH_CONTENT_UP_DB = 0x20200802;
	/**
	 * 更新 服务器向下翻页
	 */
	public static final int FUNC_ID_REFRESH_CONTENT_DOWN = 0x20200803;
	/**
	 * 更新 服务器向上翻页
	 */
	public static final int FUNC_ID_REFRESH_CONTENT_UP = 0x20200804;

	/*************************** NOTIFY_ID ************************/
	public static final int NOTIFY_ID_BASE = (0x20 << 16) + 0x1000;

	/**
	 * This takes the simple name of the implementing class, not of this interface, so the tag text
	 * is "OrganizeService".
	 */
	public static final String TAG = OrganizeService.class.getSimpleName();

	/** 每页数量 */
	static final int PAGE_SIZE = 10;

	/** 我关注的 */
	public static final int MY_TYPE_SUB = 1;

	/** vip 组织 */

	public static final int MY_TYPE_VIP = 2;

	/** 绑定组织 */
	public static final int MY_TYPE_ORG = 3;

	/** 取消订阅操作类型 —— 取消订阅 */

	public static final int UN_SUB_TYPE_SUB = 1;
	/** 取消订阅操作类型 —— 取消关注 */

	public static final int UN_SUB_TYPE_VIP = 2;

	/** 取消订阅操作类型 —— 取消关注 */

	public static final int UN_SUB_TYPE_USER = 3;

	/** 拉取组织内容 订阅 */
	public static final int CONTENT_TYPE_SUB = 1;

	/** 组织号 */
	public static final int CONTENT_TYPE_VIP = 2;

	public static final int START_INDEX = 1;

	public static final int ONE_PACKGE_IDS = 30;

	/*************************** 请求接口 *************************/

	void reqOrgContnetJubao(String orgId, String contentId, JBusiCallback callback);
	void reqGetOrgMemberDetail(String orgId, int userId,JBusiCallback callback);
	void reqGetOrgMemberTitle(String mUserId, List<Integer> list, JBusiCallback callback);
	void syncOrganizeList(JBusiCallback callback);
	void reqGetOrganizeDetail(String orgid, int type, JBusiCallback callback);
	void reqGetActor(String orgId, int type, JBusiCallback callback);
	void reqGetOrgContentList(String id,int contentType, int startIndex, int contentId,boolean isPull,JBusiCallback callback);
	void reqInviteOrganize(String content, String id,String name, int type,
			 String url, List<Integer>users,JBusiCallback callback);
	void reqDeleteOrganizeUser(String msg, int type, int state,JBusiCallback callback);
	void reqAnsInviteOrganize(int answer, String orgId,int type,int flag, int userId,JBusiCallback callback);	
	void reqProcOrganize(int answer, String orgId,int type,	int flag, int userId,JBusiCallback callback);
	void searchOrgByName(String keyword,int startIndex,JBusiCallback callback);
	void reqUpdteOrgSubject(String content, String id,JBusiCallback callback);
	void reqOrgService(String orgid,JBusiCallback callback);
	void reqPubOrgnizationContent(String content, String id, String type,String title,String extra,List<FileParam>params,JBusiCallback callback);
	void reqGetContentDetail(String contentId,JBusiCallback callback);
	void loadPushContentList(String mId,int startId,JBusiCallback callback);
	void onPullDownPushContentToRefresh(String mId, int index,int type, JBusiCallback callback);
	void onPullUpPushContentToRefresh(String mId, int id, int type,JBusiCallback callback);
	void onPullContentToRefreshDown(String orgId, int index, int type, JBusiCallback callback);
	void onPullContentToRefreshUp(String orgId, int id, int type, JBusiCallback callback);
	void loadContentList(String orgId, int index, JBusiCallback callback);
	void loadPopPushContentList(String id, JBusiCallback callback);
	/**
	 * delOrgPopContent, handlePopPushOrgContent, deletePushContent and reqReport take no
	 * JBusiCallback, unlike the request methods around them. Callers get no completion signal from
	 * them through this interface.
	 */
	void delOrgPopContent();
	void handlePopPushOrgContent(String cId);
    /* 查询组织列表 */
	List<OrganizeEntry>getALLVelidateOrgainzes();
	/* 删除组织的推送内容 */
	void deletePushContent(String orgId);
	void reqCreateFolder(ShareFileDir dir, JBusiCallback callback);
	void reqListDir(String url, JBusiCallback callback);
	void reqDelDir(String id,String code,JBusiCallback callback);
	void reqUpdateFolderRight(ShareFileDir dir, JBusiCallback callback);
	void reqGetShareFileUpId(ShareFile file, JBusiCallback callback);
	void reqListFile(String id, String fId,int code, JBusiCallback callback);
	void reqDelFile(ShareFile file, JBusiCallback callback);
	void reqGetShareFileDownId(ShareFile file, JBusiCallback callback);
	void reqCreateOrganize(OrganizeEntry entry, boolean isSub,JBusiCallback callback);
	void reqDelOrg(String id, String code,String msg, JBusiCallback callback);
	void reqGetRecommendOrg(int flag, JBusiCallback callback);
	void reqSign(String lati, String content, String longti,JBusiCallback callback);
	void reqGetSignList(String count, String id,int page, JBusiCallback callback);
	void reqApplyOrganize(String content, String id,int flag, JBusiCallback callback);
	void reqReport();
	void reqQuitOrganize(String orgId, JBusiCallback callback);
	void reqTempletePubOrgnizationContent(String content, String id,List<FileParam>files,String type,JBusiCallback callback);
	void reqReadReport(String orgId, String reportId, JBusiCallback callback);
	void reqGetOrganizeUserList(String id, int pageSize, JBusiCallback callback);
	void reqUnsubscribeOrganize(String sub, JBusiCallback callback);
	void reqSubOrganize(String sub, JBusiCallback callback);
	/*************************** 数据库接口 *************************/
	
	OrganizeEntry queryOrgainze(String mId);
	
	/**
	 * This method both returns a list and takes a JBusiCallback, so data may reach the caller
	 * through either path.
	 */
	List<OrganizeMemberEntry> loadMemberFromDB(String source, JBusiCallback callback);
	
	/*************************** 业务接口 *************************/

	OrganizeContent queryLastPopPushContent();
	
	/**
	 * From here to the end, each method returns its value directly and takes no callback.
	 */
	String getSelfNick();
	UserEntity getServiceUser(String source);
	boolean isSelf(int userId);
	/** 获取未读弹出推送条数 */
	int queryPopPushContentUnReadCount();
	OrganizeContent queryLastPushContent();
	List<OrganizeEntry> getRecommendOrg();
	List<SearchOrgEntry> searchOrgContentByKeyword(String keyword);
	boolean hasUnReadContent();
	String queryOrgainzeName(String orgId);
	String queryOrgainzeLogo(String orgId);
	int queryOrgainzeType(String orgId);

}
