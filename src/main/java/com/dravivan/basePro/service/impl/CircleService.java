/*
 * Implements the circle feed service. It builds requests for sharing, forwarding, deleting,
 * praising, collecting, reporting, commenting and refreshing, and sends them through JBusiService.
 * Each send stores the caller's callback and any request context in the inherited callbacks and
 * params maps under the returned sequence number. callback() later routes each reply by cid to a
 * handle method, which reads that context back by seq and updates ShareTable, SharePariseTable or
 * CircleCommentTable. Server pushes arrive through notify() and reach registered JBusiNotifier
 * listeners. The list loaders run on the single pool, answer first from the database, then request
 * only the index gaps the local rows leave.
 */
package com.dravivan.basePro.service.impl;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.ICircleService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.ReqTimeLogService;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.circle.CircleCommentTable;
import com.dravivan.basePro.service.database.circle.SharePariseTable;
import com.dravivan.basePro.service.database.circle.ShareTable;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.dravivan.basePro.service.json.CirclePackge;
import com.dravivan.basePro.service.json.CircleParser;
import com.dravivan.basePro.service.xml.MultiRequester;
import com.dravivan.config.ConfigRuntime;
import com.lanmenix.network.IRequestCallback;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.InjectHandle;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.ThreadPoolManager;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 朋友圈接口实现
 * 
 */
class CircleService extends BaseService implements IRequestCallback,ICircleService {

	protected CircleService() {
	}

	
	/**
	 * Loads the first feed page for userId and type on the single pool. It reads local rows,
	 * decides whether to ask the server for newer items, and then checks the rows for gaps before
	 * delivering them. The callback can fire several times: once for the request decision, and
	 * once or more for the data.
	 */
	@Override
	public void loadShareListShow(final int type, final int userId,final JBusiCallback callback) {
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			
			@Override
			public void run() {
				// Integer.MAX_VALUE means the first query is not bounded by any real stored index,
				// so it starts from the top of the table.
				int sqlStartIndex = Integer.MAX_VALUE;
				List<IIndexBean> srcData = new ArrayList<IIndexBean>();
				List<IIndexBean> viewData = new ArrayList<IIndexBean>();
				ShareTable.getInstance().queryShares(srcData, userId, type, sqlStartIndex, false, 10);
				
				// Stays 0 when the table has no rows, so the refresh request then carries start
				// index 0.
				int reqStartIndex = 0;
				
				if(srcData.size() > 0){
					// The first row is used as the newest index for the server request, and the
					// last row as the start of the next, older query.
					reqStartIndex = srcData.get(0).getIndex();
					int c = getValidCount(srcData);
					List<IIndexBean> srcTempData = new ArrayList<IIndexBean>();
					sqlStartIndex = srcData.get(srcData.size()-1).getIndex();
					// Keeps reading older batches until 10 non-deleted rows are gathered or a
					// query comes back empty. Example: the first batch has 10 rows with 4 deleted,
					// so c = 6. The next batch from the last index adds its valid count, and the
					// loop ends once c >= 10. Deleted rows are still appended, so the index
					// sequence used by the gap check stays unbroken.
					while(c < 10){
						srcTempData.clear();
						ShareTable.getInstance().queryShares(srcTempData, userId, type, sqlStartIndex, false, 10);
						if(srcTempData.isEmpty()){
							break;
						}
						c += getValidCount(srcTempData);
						srcData.addAll(srcTempData);
						sqlStartIndex = srcTempData.get(srcTempData.size()-1).getIndex();
					}
				}
				
				// Skips the network only when the time log reports nothing new for the "userId t
				// type" key and local rows exist. An empty table always triggers a request.
				if(!isHaveNew(userId,type) && !srcData.isEmpty()){
					callbackNotNeedReq(callback, 23);
				} else {
					// Asks for items above the newest local index with up = true and no lower
					// bound (0).
					refreshShareListWithComm(type, userId,reqStartIndex,0, true, callback);
				}
				
				// Runs whichever branch was taken above. It delivers the local rows now, or first
				// fetches the gap below them.
				viewCcListData(srcData,viewData,type, userId,false, callback);
			}
		});
	}

	/**
	 * Counts entries whose isDeleted() is false. Example: [kept, deleted, kept] gives 2.
	 */
	private int getValidCount(List<IIndexBean> srcData) {
		int i = 0;
		for(IIndexBean bean:srcData){
			if( !bean.isDeleted()){
				i++;
			}
		}
		return i;
	}
	
	/**
	 * A null callback stops here, so no gap request is sent at all. Otherwise viewData is
	 * delivered with funcId 2234117 once checkDataCompletion reports it complete. When it is
	 * incomplete, the request callback inside checkDataCompletion merges the reply and calls this
	 * method again. The cycle repeats until the data is complete, a reply is empty, or a request
	 * fails.
	 */
	private void viewCcListData(final List<IIndexBean> srcData,final List<IIndexBean> viewData,final int type, final int userId,final boolean up,final JBusiCallback callback){
		if(null == callback) {
			return;
		}

		if( checkDataCompletion(srcData, viewData, type, userId, up, callback)){
			LogUtil.d(TAG, "viewData.size() = " + viewData.size());
			callback.callback(viewData, 34, 2234117, 0);
		}
	}
	
	/**
	 * Rebuilds viewData from srcData using getDownIndex, which also returns the start and end
	 * indices of the range to request. Returns true when the caller should deliver viewData now,
	 * and false when a request was sent and delivery will happen from its callback.
	 */
	private boolean checkDataCompletion(final List<IIndexBean> srcData,
			final List<IIndexBean> viewData, final int type, final int userId,final boolean up,
			final JBusiCallback callback) {
		if(null != callback && srcData.size() > 0 ){
			viewData.clear();
			int[] indexs = getDownIndex(srcData, viewData,srcData.get(0).getIndex());
			// Fewer than 10 rows to show while the oldest shown index is still above 1 means older
			// items may exist, so the range reported by getDownIndex is requested.
			if(viewData.size() < 10 && viewData.get(viewData.size()-1).getIndex() > 1){
				int startIndex = indexs[0];
				int endIndex = indexs[1];
				refreshShareListWithComm(type, userId, startIndex, endIndex, up, new JBusiCallback() {
					
					@Override
					public void callback(Object object, int serviceId, int funcId,
							int errorDesc) {
						// refreshShareListWithComm answers at once with funcId 2234116 when up is
						// false, only to say the request was queued. That notice is skipped here
						// so only the real reply is merged. A non-zero errorDesc, including the -1
						// and -2 send failures, delivers viewData unchanged.
						if (errorDesc == 0) {				
							if(2234116 != funcId) {
								// An empty reply means the server has nothing more for this range.
								// Delivering here ends the recursion instead of requesting the
								// same gap again.
								if(null == object || ((List<?>)object).isEmpty()) {
									callback.callback(viewData, 34, 2234117, 0);
									return;
								}
								if(null != object) {
									@SuppressWarnings("unchecked")
									List<IIndexBean> results = (List<IIndexBean>)object;
									srcData.addAll(results);
									// Re-sorts newest first with the comparator, so getDownIndex
									// sees the merged rows in order on the next pass.
									Collections.sort(srcData, comparator);
								}
								viewCcListData(srcData,viewData,type, userId,up, callback);
							}
						} else {
							LogUtil.d(TAG, "checkDataCompletion viewData.size() = " + viewData.size());
							callback.callback(viewData, 34, 2234117, 0);
						} 
					}
				});
				return false;
			}
		}
		// Also returns true when srcData is empty or the callback is null; viewCcListData then
		// delivers an empty viewData.
		return true;
	}
	
	/**
	 * 本地数据无需再请求时回调
	 */
	private void callbackNotNeedReq(JBusiCallback callback, int funcIdOgzDetail) {
		// Tells the caller the cached rows are enough: data is null and the error code is 11001
		// under the given funcId.
		if (null != callback) {
			callback.callback(null, 34, funcIdOgzDetail,
					11001);
		}
	}
	
	
	
	/**
	 * The key joins userId, "t" and type; for example, user 5 with type 2 gives "5t2".
	 * handleRefreshRspJson writes a log entry under the same key format after each successful
	 * refresh.
	 */
	private boolean isHaveNew(int userid,int type){
		
		return ReqTimeLogService.getInstance().needReq((byte) 34, (byte) 23, String.valueOf(userid)+"t"+type);
	}
	
	/**
	 * Pull-down refresh from startIndex. Local rows are split into a contiguous run, which is
	 * delivered at once with 2234117, and a list of missing ranges. The missing ranges are then
	 * sent as separate refresh requests through a MultiRequester. Each reply is stored by
	 * handleRefreshRspJson, and multiCallback re-reads the table and delivers again.
	 */
	@Override
	public void onPullToRefreshDown(final int type, final int userId, final int startIndex,final JBusiCallback callback) {
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			
			@Override
			public void run() {
				int sqlStartIndex = startIndex;
				List<IIndexBean> mData = new ArrayList<IIndexBean>();
				List<IIndexBean> cData = new ArrayList<IIndexBean>();
				ShareTable.getInstance().queryShares(mData, userId, type, sqlStartIndex, false, 10);
				List<MultiRequester.IMultiReqParam> reqPs = new ArrayList<MultiRequester.IMultiReqParam>();
				
				// Requests the gap between the caller's start and the first local row. Example:
				// startIndex 50 and first row 47 gives a request for (50, 47). A first row of 49
				// sends nothing, because 50 > 50 is false.
				if(mData.size() > 0 && startIndex > mData.get(0).getIndex() + 1){
					RefreshShareParam param = new RefreshShareParam(type,userId,startIndex,mData.get(0).getIndex(),false);
					reqPs.add(param);
				} 
				
				// No local rows at all: the request covers everything below startIndex, with lower
				// bound 0.
				if(mData.isEmpty()) {
					RefreshShareParam param = new RefreshShareParam(type,userId,startIndex,0,false);
					reqPs.add(param);
				}
				else if(mData.size() == 1) {
					cData.addAll(mData);
					// A single row above index 1 may still have older items below it, so they are
					// requested.
					if(mData.get(0).getIndex() > 1) {
						RefreshShareParam param = new RefreshShareParam(type, userId, mData.get(0).getIndex(), 0, false);
						reqPs.add(param);						
					}
				} 
				else if(mData.size() > 1) {
					cData.add(mData.get(0));
					for (int i = 1; i < mData.size(); i++) {
						// Example: indices 20, 19, 16. Rows 20 and 19 join cData, and the step
						// from 19 to 16 adds a request for (19, 16) instead of adding 16.
						if(mData.get(i-1).getIndex() - mData.get(i).getIndex() > 1){
							RefreshShareParam param = new RefreshShareParam(type,userId,mData.get(i-1).getIndex(),mData.get(i).getIndex(),false);
							reqPs.add(param);
						}else{
							cData.add(mData.get(i));
						}
					}
					
					//最后一条是否有缺口
					if(cData.size() < 10 && mData.get(mData.size()-1).getIndex() > 1) {
						RefreshShareParam param = new RefreshShareParam(type,userId,mData.get(mData.size()-1).getIndex(),0,false);
						reqPs.add(param);						
					}
				}
				LogUtil.d(TAG, "onPullToRefreshDown cData.size() = " + cData.size());
				
				if(null != callback){
					// Cached rows reach the caller before any network reply, so the list can show
					// something right away.
					callback.callback(cData, 34, 2234117, 0);
				}
				
				MultiRequester multiReq = new MultiRequester(){
					@Override
					public void singleCallback(ResponseParam rspParam) {
						// Each reply is wrapped and stored through handleRefreshRspJson. That
						// method reads the context map that sendSingleReq put under the same seq.
						RspParam param = new RspParam(rspParam);
						handleRefreshRspJson(param);
					}
					@Override
					public void multiCallback(ResponseParam rspParam) {
						// After the requests, the table is re-queried from the same startIndex.
						// Rows are kept when they sit at most 1 below their predecessor, and no
						// further gap requests are made.
						if(callback != null){
							List<IIndexBean> mData = new ArrayList<IIndexBean>();
							ShareTable.getInstance().queryShares(mData, userId, type, startIndex, false, 10);
							List<IIndexBean> cData = new ArrayList<IIndexBean>();
							
							if(mData.size() == 1) {
								cData.addAll(mData);
							} 
							else if(mData.size() > 1) {
								cData.add(mData.get(0));
								for (int i = 1; i < mData.size(); i++) {
									if(mData.get(i-1).getIndex() - mData.get(i).getIndex() <= 1){
										cData.add(mData.get(i));
									}
								}
							}
							
							callback.callback(cData, 34, 2234117, 0);
						}
					}
					@Override
					public int sendSingleReq(MultiRequester.IMultiReqParam param,IRequestCallback callback) {
						RefreshShareParam ref = (RefreshShareParam)param;
						ReqParam reqParamparam = createRefreshReqParam(ref.type, ref.userId, ref.startIndex, ref.endIndex, ref.up);
						int ret = JBusiService.getInstance().asyncRequest(reqParamparam, callback);
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("up", ref.up);
						map.put("type", ref.type);
						map.put("userId", ref.userId);
						params.put(ret,map);
						return ret;
					}
				};
				
				multiReq.sendRequest(reqPs);
			}
		});
	}
	
	/**
	 * Describes one missing range to fetch: feed type, user, start and end index, and direction.
	 * endIndex is 0 when no local row bounds the range. sendSingleReq turns it into a request.
	 */
	class RefreshShareParam implements MultiRequester.IMultiReqParam{

		int type;
		int startIndex;
		int endIndex;
		boolean up;
		int userId;
		
		RefreshShareParam(int type,int userId,int startIndex,int endIndex, boolean up){
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.type = type;
			this.up = up;
			this.userId = userId;
		}
	}

	/**
	 * Pull-up refresh, the mirror of onPullToRefreshDown. It queries with up = true, treats the
	 * last row as the highest index, and walks toward the first. Contiguous rows are delivered at
	 * once with 2234114. The missing ranges are fetched through a MultiRequester, and
	 * multiCallback re-reads and delivers again with 2234114.
	 */
	@Override
	public void onPullToRefreshUp(final int type,final int userId,final int startIndex,final JBusiCallback callback) {
		
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			
			@Override
			public void run() {
				int sqlStartIndex = startIndex;
				List<IIndexBean> mData = new ArrayList<IIndexBean>();
				List<IIndexBean> cData = new ArrayList<IIndexBean>();
				ShareTable.getInstance().queryShares(mData, userId, type, sqlStartIndex, true, 10);
				List<MultiRequester.IMultiReqParam> reqPs = new ArrayList<MultiRequester.IMultiReqParam>();
				
				// Requests the range between the caller's start and the first row above it.
				// Example: start 10 and first row 14 gives a request for (10, 14).
				if(mData.size() > 0 && startIndex+1 < mData.get(0).getIndex()){
					RefreshShareParam param = new RefreshShareParam(type,userId,startIndex,mData.get(0).getIndex(),true);
					reqPs.add(param);
				} 
				
				if(mData.isEmpty()) {
					RefreshShareParam param = new RefreshShareParam(type,userId,startIndex,0,true);
					reqPs.add(param);
				}
				else if(mData.size() == 1) {
					cData.addAll(mData);
					// Unlike the down direction, a single row always requests everything above it,
					// since there is no upper limit to stop at.
					RefreshShareParam param = new RefreshShareParam(type,userId,mData.get(0).getIndex(),0,true);
					reqPs.add(param);		
				}
				else if(mData.size() > 1) {
					cData.add(mData.get(mData.size()-1));
					for (int i = mData.size() - 2; i > -1; i--) {
						// Example: adjacent rows 12 and 15 differ by 3, so (12, 15) is requested
						// with up = true.
						if(mData.get(i+1).getIndex() - mData.get(i).getIndex() > 1){
							RefreshShareParam param = new RefreshShareParam(type,userId,mData.get(i).getIndex(),mData.get(i+1).getIndex(),true);
							reqPs.add(param);
						}else{
							cData.add(mData.get(i));
						}
					}
					
					// With fewer than 10 contiguous rows, everything above the highest local row
					// is also requested, with no index check.
					if(cData.size() < 10) {
						RefreshShareParam param = new RefreshShareParam(type,userId,mData.get(mData.size()-1).getIndex(),0,true);
						reqPs.add(param);		
					}
				}
				
				LogUtil.d(TAG, "onPullContentToRefreshUp cData.size() = " + cData.size());
				if(null != callback){
					callback.callback(cData, 34, 2234114, 0);
				}
				
				MultiRequester multiReq = new MultiRequester(){
					@Override
					public void singleCallback(ResponseParam rspParam) {
						RspParam param = new RspParam(rspParam);
						handleRefreshRspJson(param);
					}
					
					@Override
					public void multiCallback(ResponseParam rspParam) {

						if(callback != null){
							List<IIndexBean> mData = new ArrayList<IIndexBean>();
							ShareTable.getInstance().queryShares(mData, userId, type, startIndex, true, 10);
							List<IIndexBean> cData = new ArrayList<IIndexBean>();
							
							if(mData.size() == 1) {
								cData.addAll(mData);
							} 
							else if(mData.size() > 1) {
								cData.add(mData.get(mData.size()-1));
								for (int i = mData.size() - 2; i > -1; i--) {
									if(mData.get(i+1).getIndex() - mData.get(i).getIndex() <= 1){
										cData.add(mData.get(i));
									} else {
										break;
									}
								}
							}
							
							callback.callback(cData, 34, 2234114, 0);
						}
					}
					@Override
					public int sendSingleReq(MultiRequester.IMultiReqParam param,IRequestCallback callback) {
						RefreshShareParam ref = (RefreshShareParam)param;
						ReqParam reqParamparam = createRefreshReqParam(ref.type, ref.userId, ref.startIndex, ref.endIndex, ref.up);
						int ret = JBusiService.getInstance().asyncRequest(reqParamparam, callback);
						Map<String,Object> map = new HashMap<String, Object>();
						map.put("up", ref.up);
						map.put("type", ref.type);
						map.put("userId", ref.userId);
						params.put(ret,map);
						return ret;
					}
				};
				
				multiReq.sendRequest(reqPs);
			}
		});
	}
	
	/**
	 * Orders beans by descending index as rhs minus lhs. Example: lhs 5 and rhs 8 returns 3, so 8
	 * is placed before 5. Equal indices give 0 in both branches.
	 */
	Comparator<IIndexBean> comparator = new Comparator<IIndexBean>() {

		@Override
		public int compare(IIndexBean lhs, IIndexBean rhs) {
			int i = rhs.getIndex() - lhs.getIndex();
			if(i == 0){
				return Long.valueOf(rhs.getIndex()).longValue() - Long.valueOf(lhs.getIndex()).longValue() > 0 ? 1:0;
			}
			
			return i;
		}
	};

	/**
	 * Asks the server for a file id and key, using cid 15 with an empty body. initParam is kept
	 * under seq only when ret > 1. Both send failures (-1 and -2) report 10004 with initParam. On
	 * success the reply fills the same initParam object in handleGetFileId.
	 */
	@Override
	public void getFileParam(FileParam initParam,JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(15);
		param.setReqType(-1);
		param.setParam("");
		param.setLen(0);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(ret > 1){
			params.put(ret, initParam);
		}
		if(callback != null){
			if(ret == -1){
				callback.callback(initParam, 34, 2228239, 10004);
			}else if(ret == -2){
				callback.callback(initParam, 34, 2228239, 10004);
			}else{
				callbacks.put(ret,callback);
			}
		}
	}


	/**
	 * On success the parsed fileId and fileKey are copied onto the caller's original FileParam. A
	 * parse result of null leaves it unchanged. onReqHandle then receives that object, even on
	 * error.
	 */
	private void handleGetFileId(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		FileParam initParam = (FileParam)getParam(param.getSeq());
		if(param.getErrcode() == 0){
			FileParam fparam = CircleParser.parseFileParam(param.getParam());
			if(fparam != null){
				initParam.setFileId(fparam.getFileId());
				initParam.setFileKey(fparam.getFileKey());
			}
		}
		onReqHandle(34, callback, param, 2228239, initParam);
	}


	@Override
	public void callback(ResponseParam rspParam) {
		LogUtil.printInfo(TAG,"callback  rspParam:" + rspParam);
		if (rspParam.getModuleId() == 34) {
		    RspParam param = new RspParam(rspParam);
			switch (param.getCid()) {
			case 1:
				handleShareRspJson(param);
				break;
			case 2:
				handleCircleDelJson(param);
				break;
			case 4:
				handleRefreshRspJson(param);
				break;
			case 6:
				handlePraiseRspJson(param);
				break;
			case 7:
				handleCancelPraiseRspJson(param);
				break;
			case 9:
				handleForwardRspJson(param);
				break;
			case 12:
				handleCollectRspJson(param);
				break;
			case 13:
				handledelCollectRspJson(param);
				break;
			case 14:
				handleCircleContent(param);
				break;
			case 23:
				invokeMethod(param);
				break;
			case 17:
				handleReqComment(param);
				break;
			case 20:
				handleRefreshShareComm(param);
				break;
			case 24:
				handleReportRspJson(param);
				break;
			case 19:
				handleReqGetCommentAddtion(param);
				break;
			case 21:
				handleDelComment(param);
				break;
			case 15:
				handleGetFileId(param);
				break;
			case 16:
				handleReport(param);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Server pushes for mid 34. Praise (8), share delete (10), comment (18) and comment delete
	 * (22) are acknowledged with ackMessage after handling; new-share pushes (3) are not.
	 */
	@Override
	public void notify(RspParam param) {
		LogUtil.printInfo(TAG,"notify  rspParam:" + param);
		if (param.getMid() == 34) {
			switch (param.getCid()) {
			case 3:
				handlePushShareJson(param);
				break;
			case 8:
				handlePushPraiseJson(param);
				ackMessage(param);
				break;
			case 10:
				handleCircleDelPush(param);
				ackMessage(param);
			break;
			case 18:
				handlePushComment(param);
				ackMessage(param);
				break;
			case 22:
				handleDelCommentPush(param);
				ackMessage(param);
				break;
			default:
				break;
			}
		}	
	}

	/**
	 * 发起分享
	 */
	@Override
	public void shareJson(String title,String pContent,String fContent, String linkUrl,
			List<FileParam> files,JBusiCallback callback) {
		
		// The entity built below mirrors the request fields. handleShareRspJson completes it with
		// the parsed reply and stores it, so it is kept in params only when a callback exists,
		// which is the only case the handler reads it.
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(1);
		param.setReqType(-1);
		param.setParam(CirclePackge.getShareReqBody(title,pContent,fContent, linkUrl, files));
		
		ShareCircleEntity circleEntity = new ShareCircleEntity();
		circleEntity.setTitle(title);
		circleEntity.setpContent(pContent);
		circleEntity.setfContnet(fContent);
		circleEntity.setLink(linkUrl);
		circleEntity.setAttaths(files);
		// flagContent is 1 when pContent has text and 0 when it is empty or null.
		circleEntity.setFlagContent(TextUtils.isEmpty(pContent) ? 0 : 1);
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback != null){
			if(ret == -1){
				callback.callback(null, 34, 1, 11000);
			}else if(ret == -2){
				callback.callback(null, 34, 1, 11001);
			}else{
				callbacks.put(ret,callback);
				params.put(ret, circleEntity);
			}
		}
	}

	/**
	 * Does nothing without a callback. On success it fills the stored entity from the reply, sets
	 * the sponsor to the current user, and inserts it only if its circleId is not already in
	 * ShareTable. The UI notice 2233089 is sent only on that insert. It then calls setLog with 0
	 * for the same 34/23 pair that isHaveNew consults.
	 */
	private void handleShareRspJson(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(callback != null) {
			if(param.getErrcode() == 0) {
				ShareCircleEntity circleEntity = (ShareCircleEntity)getParam(param.getSeq());
				CircleParser.parseCirclePublish(param.getParam(), circleEntity);
				circleEntity.setSponsorUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
				if(!ShareTable.getInstance().exist(circleEntity.getCircleId())) {
					ShareTable.getInstance().insertShare(circleEntity,1);
					notifyUI(34, circleEntity, 2233089);
				}				
				ReqTimeLogService.getInstance().setLog((byte) 34, (byte) 23, 0L);
				callback.callback(null, 34, 1, 0);
			} else {
				callback.callback(null, 34, 1, getErrorMsgRes(param.getErrcode()));
			}
		} 
	}

	/**
	 * 删除某条分享 2228226
	 * @param shareId 分享ID
	 */
	@Override
	public void delShareJson(String shareId, JBusiCallback callback) {
		
		// Body is {"f":"shareId"}. shareId is stored only when a callback exists, and
		// handleCircleDelJson reads it only in that case.
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(2);
		param.setReqType(-1);
		param.setParam(String.format("{\"f\":\"%s\"}", shareId));
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback != null) {
			if(ret == -1){
				callback.callback(null, 34, 2228226, 11000);
			}else if(ret == -2){
				callback.callback(null, 34, 2228226, 11001);
			}else{
				callbacks.put(ret,callback);
				params.put(ret, shareId);
			}
		}
	}

	/**
	 * Success marks the share as deleted through updateFlagDelete rather than removing the row.
	 * Loaders therefore still see it, and getValidCount skips it. An empty id skips the update but
	 * still reports success with that id.
	 */
	private void handleCircleDelJson(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(callback != null) {
			if(param.getErrcode() == 0) {
				String circleId = (String)params.get(param.getSeq());
				if(!TextUtils.isEmpty(circleId)){
					ShareTable.getInstance().updateFlagDelete(circleId,ShareCircleEntity.DeleteStatus.STATUS_DELETED);
				}
				callback.callback(circleId, 34, 2228226, 0);
			} else {
				callback.callback(null, 34, 2228226, getErrorMsgRes(param.getErrcode()));
			}
		} 
	}
	
	/**
	 * A push with an empty id does nothing. Otherwise the share is marked deleted and the id is
	 * passed to every listener registered for 2228234.
	 */
	private void handleCircleDelPush(RspParam param) {
		String circleId = CircleParser.parseShareDelPushJson(param.getParam());
		if(!TextUtils.isEmpty(circleId)) {
			ShareTable.getInstance().updateFlagDelete(circleId,ShareCircleEntity.DeleteStatus.STATUS_DELETED);
			List<JBusiNotifier> notifyList = getNotifierList(2228234);
			if(notifyList != null) {
				for (int i = 0; i < notifyList.size(); i++) {
					notifyList.get(i).notify(circleId,34, 2228234);
				}
			}
		}
	}
	
	/**
	 * Parsed user ids -1 and 1 never set the flag. Any other user who is not the current one turns
	 * on the circle push flag in ConfigRuntime. The time log reset and the cid-3 listener notices
	 * happen for every push, with null data.
	 */
	public void handlePushShareJson(RspParam param) {
		int userId = CircleParser.parseSharePushJson(param.getParam());	
		if(userId != -1 && userId != 1) {
			if(userId != ServiceManager.getInstance().getIAuthService().getSelfId()) {
				ConfigRuntime.getInstance().configCirclePush(ServiceManager.getInstance().getContext(), true);
			}
		}
		
		ReqTimeLogService.getInstance().setLog((byte) 34, (byte) 23, 0L);

		List<JBusiNotifier> notifyList = getNotifierList(3);
		if(notifyList != null) {
			for (int i = 0; i < notifyList.size(); i++) {
				notifyList.get(i).notify(null, 34, 3);
			}
		}
	}
	
	/**
	 * Echoes the push's mid, cid and seq with reqType 0 and body {"f":"shareId"}. No callback is
	 * passed, so no reply is routed back.
	 */
	public void ackSharePushJson(String shareId, RspParam param) {
		ReqParam rparam = new ReqParam();
		rparam.setMid(param.getMid());
		rparam.setCid(param.getCid());
		rparam.setSeq(param.getSeq());
		rparam.setReqType(0);
		LogUtil.printInfo(TAG, "ackSeq = " + (int) param.getSeq());
		rparam.setParam(String.format("{\"f\":\"%s\"}", shareId));
		rparam.setLen(0);
		JBusiService.getInstance().asyncRequest(rparam, null);
	}


	/**
	 * 刷新朋友圈
	 * @param type 刷新类型
	 * @param userId 刷新用户ID
	 * @param startIndex 当前最大的发起ID
	 * @return 请求序号，无回调时为0
	 */
	public int refreshShareListWithComm(int type, int userId, int startIndex, int endIndex,boolean up, JBusiCallback callback){
		// The context map (up, type, userId) under seq is what handleRefreshRspJson reads to pick
		// the row type, the log key and the reply funcId.
		ReqParam param = createRefreshReqParam(type, userId, startIndex, endIndex, up);
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("up", up);
		map.put("type", type);
		map.put("userId", userId);
		params.put(ret,map);
		// Without a callback the method returns 0, as its doc says. With one, a queued request
		// gets an immediate null-data notice: 2234113 for up or 2234116 for down. The real rows
		// come later as 2234112 or 2234115.
		if(null == callback){
			ret = 0;
		} else if(ret == -1) {
			callback.callback(null, 34, 2234115, 11000);
		}else if(ret == -2){
			callback.callback(null, 34, 2234115, 11001);
		}else{
			callbacks.put(ret,callback);
			if(up)
				callback.callback(null, 34, 2234113, 0);
			else
				callback.callback(null, 34, 2234116, 0);
		}
		
		return ret;
	}
	
	/**
	 * Refresh requests use cid 23 with the common header from getReqParam.
	 */
	private ReqParam createRefreshReqParam(int type, int userId, int startIndex, int endIndex, boolean up){
		ReqParam param = getReqParam(23);
		param.setParam(CirclePackge.getRefreshShareBody(type, userId, startIndex,endIndex, up));
		return param;
	}
	
	@InjectHandle(cid = 23)
	private void handleRefreshRspJson(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(param.getErrcode() == 0) {
			List<ShareCircleEntity> results = CircleParser.parseRefreshRspJson(param.getParam());
			if(results == null){
				results = new ArrayList<ShareCircleEntity>();
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> p = (Map<String, Object>)getParam(param.getSeq());
			int type = (Integer)p.get("type");
			if(type == 2 || type == 3) {
				for (ShareCircleEntity entry : results) {
					if(entry.isDeleted()) {
						entry.setSponsorUserId((Integer)p.get("userId"));
					}
				}
			}
			
			ShareTable.getInstance().insertShares(results, type);
			
			//保存请求数据时间
			ReqTimeLogService.getInstance().addLog((byte)param.getMid(), (byte)param.getCid(),(Integer)p.get("userId")+"t"+(Integer)p.get("type"));
			   
			boolean b = (Boolean) p.get("up");
			if(b == true){
				if(null!=callback) callback.callback(results, 34, 2234112, 0);
			}else{
				if(null!=callback) callback.callback(results, 34, 2234115, 0);
			}
		} else {
			if(null!=callback) callback.callback(null, 34, 2234115, getErrorMsgRes(param.getErrcode()));
		}
	}

	/**
	 * 点赞 2228230
	 * @param shareId
	 * @param senderId
	 */
	@Override
	public void praiseJson(String shareId, int senderId, JBusiCallback callback) {
		// shareId is stored under seq whether or not a callback exists; the handler reads it
		// before checking the callback.
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(6);
		param.setReqType(-1);
		param.setParam(CirclePackge.getPariseBody(shareId, senderId));
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret,shareId);
		if(callback != null){
			if(ret == -1){
				callback.callback(shareId, 34, 2228230, 11000);
			}else if(ret == -2){
				callback.callback(shareId, 34, 2228230, 11001);
			}else{
				callbacks.put(ret,callback);
			}
		}
	}

	/**
	 * Success marks the share as praised by the current user, adds the praise row, and raises the
	 * stored count by one (for example 4 becomes 5). It then sends a type-3 Parise with the new
	 * count to the 2228232 listeners before answering the caller.
	 */
	private void handlePraiseRspJson(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String shareId = (String)getParam(param.getSeq());
		if(callback != null){
			if(param.getErrcode() == 0){
				int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
				ShareTable.getInstance().updateFlagPariseme(shareId,ShareCircleEntity.PariseStatus.STATUS_PARISED);
				SharePariseTable.getInstance().insertParise(shareId, selfId);
				int pariseCount = ShareTable.getInstance().queryPariseCount(shareId);
				pariseCount++;
				ShareTable.getInstance().updatePariseCount(shareId, pariseCount);
				
				Parise parise = new Parise();
				parise.setShareId(shareId);
				parise.setUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
				parise.setType(3);
				parise.setPariseCount(pariseCount);
				
				List<JBusiNotifier> notifyList = getNotifierList(2228232);
				if(notifyList != null) {
					for (int i = 0; i < notifyList.size(); i++) {
						notifyList.get(i).notify(parise,34, 2228232);
					}
				}
				callback.callback(shareId, 34, 2228230, 0);
			}else{
				callback.callback(shareId, 34, 2228230, getErrorMsgRes(param.getErrcode()));
			}
		}
	}

	/**
	 * 取消点赞 2228231
	 * @param shareId
	 * @param senderId
	 */
	@Override
	public void cancelPraiseJson(String shareId, int senderId, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(7);
		param.setReqType(-1);
		param.setParam(CirclePackge.getPariseBody(shareId, senderId));
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret,shareId);
		if(callback != null){
			if(ret == -1){
				callback.callback(shareId, 34, 2228231, 11000);
			}else if(ret == -2){
				callback.callback(shareId, 34, 2228231, 11001);
			}else{
				callbacks.put(ret,callback);
			}
		}
	}

	
	/**
	 * Reverses a praise: clears the flag, removes the current user's praise row, and lowers the
	 * count clamped at 0 (0 becomes -1, then 0). Listeners get a type-4 Parise.
	 */
	private void handleCancelPraiseRspJson(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		String shareId = (String)getParam(param.getSeq());
		if(callback != null) {
			if(param.getErrcode() == 0) {
				int selfId = ServiceManager.getInstance().getIAuthService().getSelfId();
				ShareTable.getInstance().updateFlagPariseme(shareId,ShareCircleEntity.PariseStatus.STATUS_NO_PARISED);
				SharePariseTable.getInstance().deleteParise(shareId, selfId);
				int pariseCount = ShareTable.getInstance().queryPariseCount(shareId);
				pariseCount--;
				pariseCount = pariseCount < 0 ? 0 : pariseCount;
				ShareTable.getInstance().updatePariseCount(shareId, pariseCount);
				
				Parise parise = new Parise();
				parise.setShareId(shareId);
				parise.setUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
				parise.setType(4);
				parise.setPariseCount(pariseCount);
				
				List<JBusiNotifier> notifyList = getNotifierList(2228232);
				if(notifyList != null) {
					for (int i = 0; i < notifyList.size(); i++) {
						notifyList.get(i).notify(parise,34, 2228232);
					}
				}
				callback.callback(shareId, 34, 2228231, 0);
			} else {
				callback.callback(shareId, 34, 2228231, getErrorMsgRes(param.getErrcode()));
			}
		} 
	}

	/**
	 * Type 3 adds the sender's praise row and counts up. Type 4 removes it and counts down,
	 * clamped at 0. Any other type writes the unchanged count back. Listeners on 2228232 are
	 * notified in every case.
	 */
	private void handlePushPraiseJson(RspParam param) {
		Parise parise = CircleParser.parseParisePushJson(param.getParam());
		if(parise != null) {
			int pariseCount = ShareTable.getInstance().queryPariseCount(parise.getShareId());
			int type = parise.getType();
			if(type == 3) {
				SharePariseTable.getInstance().insertParise(parise.getShareId(), parise.getUserId());
				pariseCount++;
			} else if(type == 4)	{
				SharePariseTable.getInstance().deleteParise(parise.getShareId(), parise.getUserId());
				pariseCount--;
				pariseCount = pariseCount < 0 ? 0 : pariseCount;
			}
			parise.setPariseCount(pariseCount);
			ShareTable.getInstance().updatePariseCount(parise.getShareId(), pariseCount);
			List<JBusiNotifier> notifyList = getNotifierList(2228232);
			if(notifyList != null) {
				for (int i = 0; i < notifyList.size(); i++) {
					notifyList.get(i).notify(parise,34, 2228232);
				}
			}
		}		
	}
	
	/**
	 * 转发朋友圈消息
	 */
	@Override
	public void forwardJson(String selfTitle,String title,String logo,String url, int sourceFrom,
			String sourceNo, String sourceNmae, JBusiCallback callback) {
		// Keeps the forward fields in an entity for handleForwardRspJson, only when a callback
		// exists and the send succeeded.
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(9);
		param.setReqType(-1);
		param.setParam(CirclePackge.getForwardBody(selfTitle,title, logo, url, sourceFrom, sourceNo, sourceNmae));
		
		ShareCircleEntity circleEntity = new ShareCircleEntity();
		circleEntity.setForwardTitle(selfTitle);
		circleEntity.setTitle(title);
		circleEntity.setLogo(logo);
		circleEntity.setLink(url);
		circleEntity.setFrom(sourceFrom);
		circleEntity.setFromNo(sourceNo);
		circleEntity.setFromName(sourceNmae);
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback != null) {
			if(ret == -1){
				callback.callback(null, 34, 2228233, 11000);
			}else if(ret == -2){
				callback.callback(null, 34, 2228233, 11001);
			}else{
				callbacks.put(ret,callback);
				params.put(ret, circleEntity);
			}
		}
	}

	/**
	 * Stores the forwarded entry like a new share: the reply is parsed into the entity, the
	 * sponsor is the current user, and the entry is inserted and announced with 2233089 only if
	 * new. Unlike handleShareRspJson, it does not touch the time log.
	 */
	private void handleForwardRspJson(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(callback != null) {
			if(param.getErrcode() == 0) {
				ShareCircleEntity circleEntity = (ShareCircleEntity)getParam(param.getSeq());
				CircleParser.parseCirclePublish(param.getParam(), circleEntity);
				circleEntity.setSponsorUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
				if(!ShareTable.getInstance().exist(circleEntity.getCircleId())) {
					ShareTable.getInstance().insertShare(circleEntity,1);
					notifyUI(34, circleEntity, 2233089);
				}
				callback.callback(null, 34, 2228233, 0);
			} else {
				callback.callback(null, 34, 2228233, getErrorMsgRes(param.getErrcode()));
			}
		} 
	}

	/**
	 * 举报朋友圈
	 * @param shareId 举报消息ID
	 */
	@Override
	public void reportJson(String shareId,JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(24);
		param.setReqType(-1);
		param.setParam(CirclePackge.getReportBody(shareId));
		
    	int ret = JBusiService.getInstance().asyncRequest(param, this);
    	if(callback != null){
    		if(ret == -1){
    			callback.callback(null, 34, 2228248, 11000);
    		}
    		else if(ret == -2){
    			callback.callback(null, 34, 2228248, 11001);
    		} else {
    			callbacks.put(ret,callback);
    			params.put(ret, shareId);
    		}
    	}		
	}
	
	/**
	 * Reports only the result code; no local table changes.
	 */
	private void handleReportRspJson(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(callback != null) {
			if(param.getErrcode() == 0) {
				callback.callback(null, 34, 2228248, 0);				
			} else {
				callback.callback(null, 34, 2228248, getErrorMsgRes(param.getErrcode()));
			}
		} 
	}

	/**
	 * 收藏朋友圈
	 * @param shareId 分享ID
	 */
	@Override
	public void collectJson(String shareId, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(12);
		param.setReqType(-1);
		param.setParam(String.format("{\"f\":\"%s\"}", shareId));
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback != null){
			if(ret == -1){
				callback.callback(null, 34, 2228236, 11000);
			}else if(ret == -2){
				callback.callback(null, 34, 2228236, 11001);
			}else{
				callbacks.put(ret,callback);
				params.put(ret, shareId);
			}
		}
	}	

	/**
	 * Collect replies change no local state; only the result code reaches the callback.
	 */
	private void handleCollectRspJson(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(param.getErrcode() == 0) {
			if(callback != null){
				callback.callback(null, 34, 2228236, 0);
			}
		} else {
			if(callback != null){
				callback.callback(null, 34, 2228236, getErrorMsgRes(param.getErrcode()));
			}
		}
	}

	/**
	 * 取消收藏
	 * @param shareId 分享ID
	 */
	@Override
	public void delCollectJson(String shareId, JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(13);
		param.setReqType(-1);
		param.setParam(String.format("{\"f\":\"%s\"}", shareId));
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		if(callback != null){
			if(ret == -1){
				callback.callback(null, 34, 2228237, 11000);
			}else if(ret == -2){
				callback.callback(null, 34, 2228237, 11001);
			}else{
				callbacks.put(ret,callback);
				params.put(ret, shareId);
			}
		}
	}	

	private void handledelCollectRspJson(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(param.getErrcode() == 0) {
			if(callback != null){
				callback.callback(null, 34, 2228237, 0);
			}
		} else {
			if(callback != null){
				callback.callback(null, 34, 2228237, getErrorMsgRes(param.getErrcode()));
			}
		}
	}
	
	@Override
	public void reqComment(String shareId,String title,String pContent, int toUser, JBusiCallback callback){
		// title becomes the comment content and pContent its extra text. haveMore is 1 when
		// pContent is non-empty. The comment is stored under seq whether or not a callback exists.
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(17);
		param.setReqType(-1);
		param.setParam(CirclePackge.getComentReqBody(shareId,title, pContent, toUser));
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		ShareComment comment = new ShareComment();
		comment.setContent(title);
		comment.setAddtion(pContent);
		comment.setShareId(shareId);
		comment.setToUser(toUser);
		comment.setHaveMore(TextUtils.isEmpty(pContent) ? 0 : 1);
		params.put(ret, comment);
		
		if(callback != null){
			if(ret == -1){
				callback.callback(null, 34, 2228241, 11000);
			}else if(ret == -2){
				callback.callback(null, 34, 2228241, 11001);
			}else{
				callbacks.put(ret,callback);
			}
		}
	}
	
	/**
	 * The current user is set before parsing, so the parsed reply fills in the rest, such as the
	 * comment id. The comment is inserted and announced with 2236673 only if new. The share's
	 * comment index is always raised by one (7 becomes 8) and sent as (shareId, value) with
	 * 572663297.
	 */
	private void handleReqComment(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(callback != null){
			if(param.getErrcode() == 0){
				ShareComment comment = (ShareComment)params.get(param.getSeq());
				comment.setUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
				CircleParser.parseCommentPublish(param.getParam(), comment);
				if(!CircleCommentTable.getInstance().exist(comment.getCommentId())){
					CircleCommentTable.getInstance().insertComment(comment);
					notifyUI(34, comment, 2236673);
				}
				
				int i = ShareTable.getInstance().queryMaxCommnentIndex(comment.getShareId());
				i++;
				ShareTable.getInstance().updateMaxCommnentIndex(comment.getShareId(), i);
				notifyUI(34, Pair.create(comment.getShareId(), i), 572663297);
				
				callback.callback(null, 34, 2228241, 0);
			}else{
				callback.callback(null, 34, 2228241, getErrorMsgRes(param.getErrcode()));
			}
		}
	}
	
	/**
	 * The share's comment index is raised and announced before the insert, even when the comment
	 * already exists.
	 */
	private void handlePushComment(RspParam param) {
		final ShareComment parise = CircleParser.commentPushJson(param.getParam());
		if(parise != null){
			
			int i = ShareTable.getInstance().queryMaxCommnentIndex(parise.getShareId());
			i++;
			ShareTable.getInstance().updateMaxCommnentIndex(parise.getShareId(), i);
			notifyUI(34, Pair.create(parise.getShareId(), i), 572663297);
			
			if(!CircleCommentTable.getInstance().exist(parise.getCommentId())) {
				CircleCommentTable.getInstance().insertComment(parise);
			}
			
			// 评论附加内容缺失时先请求，收到后再通知界面
			if(parise.isHaveMore() && TextUtils.isEmpty(parise.getAddtion())){
				// One-shot listener: it removes itself after the first 2228243 notification for
				// its comment.
				registNotifier(2228243, new JBusiNotifier() {
					@Override
					public void notify(Object object, int serviceId, int notifyId) {
						@SuppressWarnings("unchecked")
						Pair<String,String> p = (Pair<String, String>)object;
						if(!TextUtils.equals(parise.getCommentId(), p.first)) {
							return;
						}
						String addation = p.second;
						parise.setAddtion(addation);
						notifyUI(34, parise, 2228242);
						unRegistNotifier(2228243, this);
					}
				});
				reqGetCommentAddtion(parise.getCommentId(), null);
			}
		}
	}
	
	private boolean isHaveNewComment(){
		return true;
	}
	
	/**
	 * Loads a comment page from startIndex on the single pool. Rows are checked in order, and each
	 * must be exactly one above the one before it. Example: start 0 and rows 1, 2, 3, 6 gives
	 * cData [1, 2, 3] and a request for (3, 6). With fewer than 10 contiguous rows the gap is
	 * fetched and cData is reported as 2233345. Otherwise no request is made and cData is reported
	 * as 2228244.
	 */
	@Override
	public void onPullToRefreshCommentDown(final String shareId, final int startIndex,final JBusiCallback callback){
		ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
			
			@Override
			public void run() {
				int sqlStartIndex = startIndex;
				List<IIndexBean> mData = new ArrayList<IIndexBean>();
				List<IIndexBean> cData = new ArrayList<IIndexBean>();
				// endIndex stays 0 unless a gap is found, and 0 is passed on as no upper bound.
				int reqStartIndex, endIndex = 0;
				CircleCommentTable.getInstance().queryComments(mData, shareId, sqlStartIndex, false);

				// Records a gap between the caller's start and the first row, for example start 4
				// and first row 8. A later gap inside the rows overrides it.
				if(mData.size() > 0 && startIndex+1 < mData.get(0).getIndex()){
					endIndex = mData.get(0).getIndex();
				}
				
				if(mData.size() > 1){
					cData.clear();
					cData.add(mData.get(0));
					reqStartIndex = mData.get(mData.size()-1).getIndex();
					for (int i = 1; i < mData.size(); i++) {
						if(mData.get(i).getIndex() - mData.get(i-1).getIndex() > 1){
							reqStartIndex = mData.get(i-1).getIndex();
							endIndex = mData.get(i).getIndex();
							break;
						}
						cData.add(mData.get(i));
					}
				} else {
					// With one row or none, cData shares the same list as mData.
					cData = mData;
					if(cData.isEmpty()){
						reqStartIndex = startIndex;
					}else {
						reqStartIndex = mData.get(0).getIndex();
					}
				}
				
				if(cData.size() < 10) {
					refreshShareComm(shareId, reqStartIndex, endIndex, false, callback);
					if(null != callback){
						callback.callback(cData, 34, 2233345, 0);
					}
				} else {
					LogUtil.d(TAG, "cData.size() = " + cData.size() + " reqStartIndex = " + reqStartIndex + " req ignore");
					if(null != callback){
						callback.callback(cData, 34, 2228244, 0);
					}
				}
				
				// Every loaded row, not only the contiguous ones, is checked. Missing addition
				// text is requested for comments that are not deleted and have haveMore set.
				for (IIndexBean com1 : mData) {
					ShareComment comment = (ShareComment)com1;
					if(!comment.isDeleted() && comment.isHaveMore() && TextUtils.isEmpty(comment.getAddtion())){
						reqGetCommentAddtion(comment.getCommentId(), null);						
					}
				}

				LogUtil.d(TAG, "onPullToRefreshCommentDown cData.size() = " + cData.size());
			}
		});
	}

	@Override
	public int refreshShareComm(String shareId, int startIndex, int endIndex,boolean up,JBusiCallback callback){
		// The context is a Pair of up and shareId, stored even without a callback. Send failures
		// report 11000 for -1 and 11001 for -2, both under 2228244.
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(20);
		param.setReqType(-1);
		param.setParam(CirclePackge.getRefreshCommentBody(shareId, startIndex,endIndex, up));
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		Pair p = Pair.create(up, shareId);
		params.put(ret,p);
		
		if(callback != null){
			if(ret == -1){
				callback.callback(null, 34, 2228244, 11000);
			}else if(ret == -2){
				callback.callback(null, 34, 2228244, 11001);
			}else{
				callbacks.put(ret,callback);
			}
		}
		return ret;
	}

	
	@InjectHandle(cid = 20)
	protected void handleRefreshShareComm(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(callback != null) {
			if(param.getErrcode() == 0){
				List<ShareComment> results = CircleParser.parseRefreshCommnentRspJson(param.getParam());
				if(results == null){
					results = new ArrayList<ShareComment>();
				}
				Collections.sort(results);
				Pair p = (Pair)getParam(param.getSeq());
				if(!results.isEmpty()){
					SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
					database.beginTransaction();
					try {
						for (ShareComment entry : results) {
							ShareComment commentTemp = CircleCommentTable.getInstance().queryComment(entry.getCommentId());
							if(commentTemp == null){
								if(entry.isHaveMore()){
									reqGetCommentAddtion(entry.getCommentId(), null);
								}
								CircleCommentTable.getInstance().insertComment(entry);
								continue;
							}
							
							if(entry.isDeleted()){
								CircleCommentTable.getInstance().updateDeleteFlag(entry.getCommentId());
								continue;
							}	
							
							if(entry.isDeleted()){
								LogUtil.d(TAG, "handleRefreshShareComm error " + entry.getCommentId());
								continue;
							}
						}
						database.setTransactionSuccessful();
					} catch(Exception e) {
						LogUtil.e(TAG, e);
					}
					finally {
						database.endTransaction();
					}
				}
				
				boolean b = (Boolean) p.first;
				if(b == true){
					callback.callback(results, 34, 2228244, 0);
				}else{
					callback.callback(results, 34, 2228244, 0);
				}
			} else {
				callback.callback(null, 34, 2228244, getErrorMsgRes(param.getErrcode()));
			}
		} 
	}
	

	/**
	 * The comment id is stored under seq, and the result is broadcast to 2228243 listeners by
	 * handleReqGetCommentAddtion. The callers here pass a null callback.
	 */
	private void reqGetCommentAddtion(String commentId,JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(19);
		param.setReqType(-1);
		param.setParam(CirclePackge.getReqCommentAddtion(commentId));
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		params.put(ret, commentId);
		onReqSend(ret, 34, callback, 2228243);
	}
	
	/**
	 * Success stores the text and broadcasts (commentId, text). Failure broadcasts (commentId,
	 * null) and stores nothing. The listener list is copied first, because listeners such as the
	 * one in handlePushComment unregister themselves while being notified.
	 */
	private void handleReqGetCommentAddtion(RspParam param) {
		String comId = (String)getParam(param.getSeq());
		if(param.getErrcode() == 0 ){
			String str = CircleParser.parseCommnentAddtion(param.getParam());
			CircleCommentTable.getInstance().updateAddtion(comId, str);
			Pair pair = Pair.create(comId, str);
			List<JBusiNotifier> notifys = getNotifierList(2228243);
			if(null != notifys){
				for (JBusiNotifier notifier : new ArrayList<JBusiNotifier>(notifys)) {
						notifier.notify(pair, 34,2228243);
				}
			}
		} else {
			List<JBusiNotifier> notifys = getNotifierList(2228243);
			if(null != notifys){
				for (JBusiNotifier notifier : new ArrayList<JBusiNotifier>(notifys)) {
					notifier.notify(Pair.create(comId, (String)null), 34,2228243);
				}
			}
		}
	}

	@Override
	public void reqCircleContent(String circleId,JBusiCallback callback){
		// Fetches a share's content with cid 14 and body {"f":"circleId"}. circleId is kept under
		// seq for the reply.
		ReqParam reParam = getReqParam(14);
		reParam.setParam(String.format("{\"f\":\"%s\"}", circleId));
		int ret = JBusiService.getInstance().asyncRequest(reParam, this);
		params.put(ret, circleId);
		if(callback != null){
			if(ret == -1){
				callback.callback(null, 34, 2228238, 11000);
			}else if(ret == -2){
				callback.callback(null, 34, 2228238, 11001);
			}else{
				callbacks.put(ret,callback);
			}
		}
	}
	
	/**
	 * Success saves the content on the share row when the id is non-empty and answers with
	 * (circleId, content). Failure answers with the circleId alone.
	 */
	private void handleCircleContent(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(callback != null) {
			String circleId = (String)params.get(param.getSeq());
			if(param.getErrcode() == 0) {
				String content = CircleParser.parseCircleContent(param.getParam());
				if(!TextUtils.isEmpty(circleId)) {
					ShareTable.getInstance().updateContent(circleId, content);
				}
				Pair pair = Pair.create(circleId, content);
				callback.callback(pair, 34, 2228238, 0);
			} else {
				callback.callback(circleId, 34, 2228238, getErrorMsgRes(param.getErrcode()));
			}
		} 
	}

	@Override
	public void reqDelComment(String circleId,String commentId,JBusiCallback callback){
		// Body carries the comment id in "m" and the share id in "f". The Pair (commentId,
		// circleId) is stored for handleDelComment.
		ReqParam reParam = getReqParam(21);
		reParam.setParam(String.format("{\"m\":\"%s\",\"f\":\"%s\"}", commentId,circleId));
		int ret = JBusiService.getInstance().asyncRequest(reParam, this);
		params.put(ret, Pair.create(commentId,circleId));
		if(callback != null){
			if(ret == -1){
				callback.callback(null, 34, 2228245, 11000);
			}else if(ret == -2){
				callback.callback(null, 34, 2228245, 11001);
			}else{
				callbacks.put(ret,callback);
			}
		}
	}
	
	/**
	 * Success flags the comment deleted and answers the caller. It then lowers the share's comment
	 * index by one, clamped at 0 (1 becomes 0, 0 stays 0), and sends (circleId, value) with
	 * 572663297.
	 */
	private void handleDelComment(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		if(callback != null) {
			if(param.getErrcode() == 0) {
				Pair pair = (Pair)params.get(param.getSeq());
				String commentId = (String)pair.first;
				String circleId = (String) pair.second;
				if(!TextUtils.isEmpty(commentId)) {
					CircleCommentTable.getInstance().updateDeleteFlag(commentId);
				}
				callback.callback(commentId, 34, 2228245, 0);
				
				int commentCount = ShareTable.getInstance().queryMaxCommnentIndex(circleId);
				commentCount --;
				if(commentCount < 0) {
					commentCount = 0;
				}
				ShareTable.getInstance().updateMaxCommnentIndex(circleId, commentCount);
				notifyUI(34, Pair.create(circleId, commentCount), 572663297);
				
			} else {
				callback.callback(null, 34, 2228245, getErrorMsgRes(param.getErrcode()));
			}
		} 
	}
	
	/**
	 * Runs only for a push with errcode 0 and a parsed pair. The first element is the comment id
	 * and the second the share id. The same flag, clamped decrement and UI notice are applied as
	 * in handleDelComment.
	 */
	private void handleDelCommentPush(RspParam param) {
		if(param.getErrcode() == 0){
			Pair pair = CircleParser.parseDelCommentPush(param.getParam());
			if(null != pair){
				String commentId = pair.first.toString();
				String circleId = pair.second.toString();
				CircleCommentTable.getInstance().updateDeleteFlag(commentId);
				
				int commentCount = ShareTable.getInstance().queryMaxCommnentIndex(circleId);
				commentCount --;
				if(commentCount < 0) {
					commentCount = 0;
				}
				ShareTable.getInstance().updateMaxCommnentIndex(circleId, commentCount);
				notifyUI(34, Pair.create(circleId, commentCount), 572663297);
			}
		}
	}
	
	@Deprecated
	private void reqReport(JBusiCallback callback) {
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(16);
		param.setReqType(-1);
		
		int ret = JBusiService.getInstance().asyncRequest(param, this);
		onReqSend(ret, 34, callback, 2228240);
	}

	/**
	 * A failed reply sends the report again with the same callback before logging. onReqHandle
	 * then runs for the current reply in both cases.
	 */
	private void handleReport(RspParam param) {
		JBusiCallback callback = getCallback(param.getSeq());
		
		if(param.getErrcode() == 0){
			LogUtil.d(TAG, "cc report ok");
		} else {
			reqReport(callback);			
			LogUtil.d(TAG, "cc report error");
		}
		
		onReqHandle(34, callback, param, 2228240, null);
	}
	
	@Override
	public String getUserNick(int toUser) {
		// Looks the nickname up through the friend service.
		return ServiceManager.getInstance().getIFriendService().getUserNick(toUser);
	}
	
	/**
	 * Shared request header: mid 34, the given cid, reqType -1 and length 0. Used for refresh
	 * (23), content (14) and comment delete (21).
	 */
	private ReqParam getReqParam(int cid){
		ReqParam param = new ReqParam();
		param.setMid(34);
		param.setCid(cid);
		param.setReqType(-1);
		param.setLen(0);
		return param;
	}
	
}
