/*
 * Implements the organization module of the client. It builds requests with mid 32, sends them
 * through JBusiService with itself as the receiver, and handles both replies and server pushes for
 * that mid. Each req method stores a context object in the inherited params map under the sequence
 * number that asyncRequest returns; callback then picks a handler by cid, and the handler reads
 * that context back with getParam along with the caller's callback, updates the local SQLite
 * tables, and reports through onReqHandle or notifyUI. Pushes arrive in notify and are stored in
 * the notification and content tables; each handled push is then acknowledged. An org's rights are
 * kept as a bit mask, in which 1, 2 and 4 come from the SUB, VIP and MINE id lists.
 */
package com.dravivan.basePro.service.impl;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.BaseService;
import com.dravivan.basePro.service.Interface.IOrganizeService;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.JBusiService;
import com.dravivan.basePro.service.ReqTimeLogService;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.KeyValueTable;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.org.OrganizeContentSubTable;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizePopContentTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.database.org.OrganizeTmpTable;
import com.dravivan.basePro.service.database.org.OrganizeUserTable;
import com.dravivan.basePro.service.entity.ChatBox;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.dravivan.basePro.service.entity.orgnaize.SignEntry;
import com.dravivan.basePro.service.entity.orgnaize.TmpNotifyData;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.json.OrganizePackge;
import com.dravivan.basePro.service.json.OrganizeParser;
import com.lanmenix.network.ResponseParam;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.PinyinUtil;
import com.lanmenix.util.ThreadPoolManager;
import com.rm.sdk.ReqParam;
import com.rm.sdk.RspParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * organize 模块
 * request and response
 * push msg request and response
 *
 */

public class OrganizeService extends BaseService implements IOrganizeService {

    /**
     * Retry counters for the three id-list types; list type t uses slot t-1. syncOrganizeList
     * replaces this array before any list request goes out, so the -2 retry branch in
     * handleGetOrganizeIds reads counters that belong to the current sync.
     */
    private int[] mTryTimeCount;
    /**
     * Recommended organizations from the last successful recommend response. Stays null until that
     * first success; getRecommendOrg returns it as is.
     */
    private List<OrganizeEntry> mRecommendOrgs;
    /**
     * Service user per organization id, filled by handleReqOrgService and read by getServiceUser.
     * A later response for the same org replaces the earlier entry.
     */
    private Map<String,UserEntity> users=new HashMap<>();
    /**
     * 正在请求信息的组织机构ID集合
     */
    private List<String> mGettingInfoIds = new ArrayList<>();


    /**
     * Protected, so instances can only be created from this package or from subclasses.
     */
    protected OrganizeService() {
    }

    /**
     * 创建组织机构
     *
     * @param org           需要创建的信息
     * @param isPrivate     是否为私有组织
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqCreateOrganize(OrganizeEntry org, boolean isPrivate, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(26);
        reqParam.setReqType(-1);
        reqParam.setParam(OrganizePackge.createOrganize(org.getName(), org.getSubject(), org.getLogoId(), isPrivate));
        reqParam.setLen(0);

        // The entry is kept under the sequence number so that handleCreateOrganize can write the
        // server-assigned id and creation time into the same object the caller passed in.
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, org);
        onReqSend(ret, 32, jBusiCallback, 2097178);
    }

    /**
     * On success the parser returns a two-element array: the new id at index 0 and the creation
     * time, as a decimal string, at index 1. The entry is completed, inserted, and pushed to the
     * 4194305 listeners. onReqHandle gets the entry on both success and failure.
     */
    private void handleCreateOrganize(RspParam rspParam) {
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        OrganizeEntry entry = (OrganizeEntry) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            String[] id = OrganizeParser.parseCreateOrganize(rspParam.getParam());
            if (id != null) {
                entry.setId(id[0]);
                entry.setCreateTime(Long.parseLong(id[1]));
                // Actor 5 is the mask 1|4, so the creator's row carries both the subscribe bit and
                // bit 4, which the quit and member-removal paths clear.
                entry.setActor(5);
                entry.setType(6);
                // Pinyin is derived from the name for every stored org, here and in the detail and
                // batch-info handlers, so any sorting or search on that column sees a value.
                entry.setPinyin(PinyinUtil.cn2py(entry.getName()));
                OrganizeTable.getInstance().insertOrgainze(entry, true);
                notifyUI(entry, 4194305);
            }
        }
        onReqHandle(32, ukCallback, rspParam, 2097178, entry);
    }

    /**
     * 请求组织机构详细信息
     *
     * @param orgid    组织ID
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqGetOrganizeDetail(final String orgid, int type, JBusiCallback jBusiCallback) {
        // The lookup runs first because it decides the throttle check below: an org with no stored
        // detail is always requested, and one that has detail is requested only when
        // ReqTimeLogService reports that enough time has passed.
        boolean isOrgDetailExisted = OrganizeTable.getInstance().isOrgDetailExisted(orgid);
        // The condition is equivalent to !isOrgDetailExisted || needReq(...). Example: detail
        // already stored and needReq false gives (false && true) || false, which is false, so no
        // request is sent.
        if (ReqTimeLogService.getInstance().needReq((byte) 32, (byte) 3, orgid) && isOrgDetailExisted || !isOrgDetailExisted) {
            ReqParam reqParam = new ReqParam();
            reqParam.setMid(32);
            reqParam.setCid(3);
            reqParam.setReqType(-1);
            reqParam.setParam(OrganizePackge.getOrganizeDetail(orgid));
            reqParam.setLen(0);

            int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
            LogUtil.d(TAG, "put ret=" + ret + " flag =" + type);
            params.put(ret, orgid);
            onReqSend(ret, 32, jBusiCallback, 2097155);
        } else {
            // No request goes out in this case; the caller gets code 11001 with a null result
            // instead of detail data.
            callbackNotNeedReq(jBusiCallback, 2097155);
        }
    }

    /**
     * Reports "no request sent" with a null payload, mid 32, the given function id and code 11001.
     * A null callback is skipped.
     */
    private void callbackNotNeedReq(JBusiCallback jBusiCallback, int funcIdOgzDetail) {
        if (jBusiCallback != null)
            jBusiCallback.callback(null, 32, funcIdOgzDetail, 11001);
    }

    /**
     * 请求组织机构详细信息回调
     *
     * @param rspParam 服务器返回结果
     *                 组织机构详细信息
     */
    private void handleGetOrganizeDetail(RspParam rspParam) {
        // The org id comes back from the params map as the request context. On success the parsed
        // entry is passed to the callback even when no local row exists, but the tables are only
        // updated for an org that is already stored.
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        String orgId = (String) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            LogUtil.print(TAG, "get param =" + (int) rspParam.getSeq(), true);
            OrganizeEntry organizeEntry = OrganizeParser.parseOrganizeEntry(rspParam.getParam());
            if (organizeEntry != null) {
                organizeEntry.setPinyin(PinyinUtil.cn2py(organizeEntry.getName()));
                // Detail for an org that has no local row is not inserted, so an org removed while
                // the request was in flight is not brought back.
                if (OrganizeTable.getInstance().exist(orgId)) {
                    OrganizeTable.getInstance().updateDetailInfo(organizeEntry);
                    // Members listed in the detail are written along with the org row. Recording
                    // the time afterwards makes the next reqGetOrganizeDetail for this id go
                    // through the needReq throttle.
                    OrganizeUserTable.getInstance().insertOrgainzeUsers(orgId, organizeEntry.getUserEntrys());
                    ReqTimeLogService.getInstance().addLog((byte) 32, (byte) 3, organizeEntry.getId());
                    notifyUI(organizeEntry, 4194305);
                }
            }
            if (jBusiCallback != null)
                jBusiCallback.callback(organizeEntry, 32, 2097155, 0);
        } else {
            // For error code 52 the local org row is deleted and listeners are told with a null
            // payload. Other error codes leave the table as it is. Either way the callback gets
            // the code mapped by getErrorMsgRes.
            if (rspParam.getErrcode() == 52) {
                OrganizeTable.getInstance().deleteOrgainze(orgId);
                notifyUI(null, 4194305);
            }
            if (jBusiCallback != null)
                jBusiCallback.callback(null, 32, 2097155, getErrorMsgRes(rspParam.getErrcode()));
        }
    }


    /**
     * 请求组织机构列表
     *
     * @param jBusiCallback 回调方法
     */
    @Override
    public void syncOrganizeList(JBusiCallback jBusiCallback) {
        // Resets the retry counters and then asks for all three id lists, in the order MINE (3),
        // VIP (2), SUB (1). All three share one callback, and each response also starts
        // checkOrgInfo.
        mTryTimeCount = new int[]{0, 0, 0};
        reqGetOrganizeIdList(3, jBusiCallback);
        reqGetOrganizeIdList(2, jBusiCallback);
        reqGetOrganizeIdList(1, jBusiCallback);
    }

    /**
     * 请求组织机构列表
     *
     * @param type          机构列表类型
     * @param jBusiCallback jBusiCallback
     */
    private void reqGetOrganizeIdList(int type, JBusiCallback jBusiCallback) {
        // Requests the org ids of one list type, sending the last stored timestamp for that type
        // so the server can answer relative to it. A type other than 1 to 3 sends timestamp 0.
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(1);
        reqParam.setReqType(-1);

        long timeStmp = 0;
        switch (type) {
            case 1:
                timeStmp = KeyValueTable.getInstance().getOrgTimestamp("ORG_TIME_SUB");
                break;
            case 2:
                timeStmp = KeyValueTable.getInstance().getOrgTimestamp("ORG_TIME_VIP");
                break;
            case 3:
                timeStmp = KeyValueTable.getInstance().getOrgTimestamp("ORG_TIME_MINE");
                break;
        }
        reqParam.setParam(OrganizePackge.getOrganizeList(type, timeStmp));
        reqParam.setLen(0);


        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The list type is the context that the handler uses to choose the right bit and the
        // timestamp key. The callback is also put straight into callbacks when the sequence is
        // valid, because the handler reads callbacks directly and passes it on to checkOrgInfo and
        // to retries.
        params.put(ret, type);
        if (ret >= 0) {
            callbacks.put(ret, jBusiCallback);
        }
        onReqSend(ret, 32, jBusiCallback, 2097153);
    }


    /**
     * 请求组织机构回调 1
     *
     * @param rspParam 服务器返回信息
     *                 更新数据库
     *                 请求最新的组织机构信息
     */
    private void handleGetOrganizeIds(RspParam rspParam) {
        // Merges the returned ids into OrganizeTable. List type 1, 2 and 3 maps to right bit 1, 2
        // and 4 and to the keys ORG_TIME_SUB, ORG_TIME_VIP and ORG_TIME_MINE. All rows and the new
        // timestamp are written in one transaction.
        int type = (int) getParam(rspParam.getSeq());
        final JBusiCallback jBusiCallback = callbacks.get(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            List<String> orgIds = new ArrayList<>();
            long stamp = OrganizeParser.parseOrganizesIds(rspParam.getParam(), orgIds);
            int type1 = 0;
            // This local String shadows the inherited params map for the rest of the method; here
            // it holds only the timestamp key name.
            String params = "";
            switch (type) {
                case 1:
                    type1 = 1;
                    params = "ORG_TIME_SUB";
                    break;
                case 2:
                    type1 = 2;
                    params = "ORG_TIME_VIP";
                    break;
                case 3:
                    type1 = 4;
                    params = "ORG_TIME_MINE";
                    break;
            }

            //更新数据库
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // The right updates and the timestamp write share one transaction. If an exception is
            // thrown, endTransaction without setTransactionSuccessful rolls back, so the stored
            // timestamp never gets ahead of rows that were not written.
            try {
                db.beginTransaction();
                for (String orgId : orgIds) {
                    OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(orgId);
                    if (entry != null) {
                        int right = entry.getActor();
                        // Bits are ORed into the existing right, so an org in several lists
                        // collects them. Example: an org stored with right 1 that appears in the
                        // MINE list (type1 = 4) becomes 1 | 4 = 5.
                        right = type1 | right;
                        OrganizeTable.getInstance().updateOrgRight(orgId, right);
                    } else {
                        // Unknown ids get a row that holds only the id and this list's bit.
                        // checkOrgInfo later finds such rows through queryNoInfoOrg and asks for
                        // their names.
                        OrganizeTable.getInstance().initOrgainze(orgId, type1);
                    }
                }
                // The stored timestamp moves forward only when the parser returned a positive
                // value; a zero or negative stamp leaves the previous one in place.
                if (stamp > 0) {
                    KeyValueTable.getInstance().updateOrgTimestamp(params, stamp);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Only the SUB list (type 1) tells the 2097409 listeners, and it passes the raw id
            // list.
            if (1 == type) {
                notifyUI(32, orgIds, 2097409);
            }
        } else if (rspParam.getErrcode() == -2) {
            // 列表类型 1..3 对应重试计数下标 0..2
            if (mTryTimeCount[type - 1] < 3) {
                reqGetOrganizeIdList(type, jBusiCallback);
                mTryTimeCount[type - 1]++;
            }
        }
        // Runs after every id-list response, successful or not, so rows still missing info are
        // asked for even when this list failed.
        checkOrgInfo(jBusiCallback);
    }

    /**
     * 请求最新的组织机构信息
     * 先从数据库查看没有信息的组织机构
     * 然后每次请求最多加载30个
     *
     * @param jBusiCallback jBusiCallback
     */
    private void checkOrgInfo(JBusiCallback jBusiCallback) {
        // Collects all org ids that have no info yet and sends them in chunks of at most 30.
        // Example: 65 ids give requests of 30, 30 and 5. Each chunk is a new list, because
        // reqBatchGetOrgName keeps a reference to it.
        List<String> mNoInfoIds = new ArrayList<>();
        OrganizeTable.getInstance().queryNoInfoOrg(mNoInfoIds);

        List<String> getIds = new ArrayList<>();
        if (!mNoInfoIds.isEmpty()) {
            for (String noId : mNoInfoIds) {
                getIds.add(noId);
                if (getIds.size() == 30) {
                    reqBatchGetOrgName(getIds, jBusiCallback);
                    getIds = new ArrayList<>();
                }
            }
        }
        if (!getIds.isEmpty()) {
            reqBatchGetOrgName(getIds, jBusiCallback);
        }
    }

    /**
     * 请求最新的组织机构信息
     * 跳过正在请求中的机构
     *
     * @param getIds        要请求的机构信息集合
     * @param jBusiCallback jBusiCallback
     */
    private void reqBatchGetOrgName(List<String> getIds, JBusiCallback jBusiCallback) {
        // Removes ids that are already being fetched, using an index that only advances when
        // nothing was removed so that no element is skipped after a removal. The list passed in is
        // changed in place.
        for (int i = 0; i < getIds.size(); ) {
            if (mGettingInfoIds.contains(getIds.get(i))) {
                getIds.remove(i);
            } else {
                i++;
            }
        }
        if (getIds.size() > 0) {
            //请求
            mGettingInfoIds.addAll(getIds);
            ReqParam reqParam = new ReqParam();
            reqParam.setMid(32);
            reqParam.setCid(2);
            reqParam.setReqType(-1);
            reqParam.setParam(OrganizePackge.getOrganizeInfos(getIds));
            reqParam.setLen(0);


            int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
            // The filtered list itself becomes the context, so the handler removes exactly these
            // ids from mGettingInfoIds.
            params.put(ret, getIds);
            if (ret >= 0) {
                callbacks.put(ret, jBusiCallback);
            }
        }
    }

    /**
     * 请求最新的组织机构回调 2
     *
     * @param rspParam 服务器返回
     *                 更新数据库
     */
    private void handleReqBatchGetOrgInfo(RspParam rspParam) {
        // Stores the returned names and info for a batch inside one transaction, reports to the
        // callback, releases the batch's ids from the in-flight set, and tells the 4194305
        // listeners. On failure entrys stays null, and that null goes to both the callback and the
        // listeners.
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        List<String> getIds = (List<String>) getParam(rspParam.getSeq());
        List<OrganizeEntry> entrys = null;
        if (rspParam.getErrcode() == 0) {
            entrys = OrganizeParser.parseBatchGetOrgInfo(rspParam.getParam());
            if (entrys != null) {
                //更新数据库
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
                try {
                    db.beginTransaction();
                    for (OrganizeEntry entry : entrys) {
                        entry.setPinyin(PinyinUtil.cn2py(entry.getName()));
                        OrganizeTable.getInstance().updateOrgInfo(entry);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

            }
        }

        onReqHandle(32, jBusiCallback, rspParam, 2097154, entrys);
        //移除该请求
        mGettingInfoIds.removeAll(getIds);
        LogUtil.d(TAG, "getting size=" + mGettingInfoIds.size());

        notifyUI(32, entrys, 4194305);
    }


    /**
     * 订阅机构
     *
     * @param orgid         机构ID
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqSubOrganize(final String orgid, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(19);
        reqParam.setReqType(-1);
        reqParam.setParam(OrganizePackge.addOrganize(orgid));
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The org id is the context, so handleSubOrganize knows which row to update.
        params.put(ret, orgid);
        onReqSend(ret, 32, jBusiCallback, 2097171);
    }

    /**
     * 订阅机构回调
     *
     * @param rspParam 服务器返回
     *                 更新数据库
     */
    private void handleSubOrganize(RspParam rspParam) {
        // On success, bit 1 is ORed into an existing row. An org not stored yet is inserted with
        // right 1 and its detail is requested with no callback. Listeners receive the entry, and
        // the callback receives the id.
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        String id = (String) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(id);
            if (entry != null) {
                int r = entry.getActor();
                // Example: a row with right 4 becomes 4 | 1 = 5.
                r = r | 1;
                OrganizeTable.getInstance().updateOrgRight(id, r);
            } else {
                entry = new OrganizeEntry();
                entry.setId(id);
                entry.setActor(1);
                OrganizeTable.getInstance().insertOrgainze(entry, false);
                // The new row holds only the id and right, so the detail request fills in the
                // rest; its reply is handled by handleGetOrganizeDetail.
                reqGetOrganizeDetail(id, 0, null);
            }
            notifyUI(entry, 4194305);
        }
        onReqHandle(32, ukCallback, rspParam, 2097171, id);
    }

    /**
     * 取消订阅机构
     *
     * @param orgid         机构Id
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqUnsubscribeOrganize(final String orgid, JBusiCallback jBusiCallback) {
        // Unsubscribe uses kind 1 and quit uses kind 3, both with cid 20; the kind is kept in the
        // pair so handleQuitOrganize knows which right bit to clear.
        ReqParam reqParam = getReqParam((byte) 20);
        reqParam.setParam(OrganizePackge.unSubOrganize(orgid, 1));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        Pair<String, Integer> p = Pair.create(orgid, 1);
        params.put(ret, p);
        onReqSend(ret, 32, jBusiCallback, 2102273);
    }

    /**
     * 请求退出机构
     *
     * @param orgid         机构Id
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqQuitOrganize(final String orgid, JBusiCallback jBusiCallback) {
        // Same request as unsubscribe but with kind 3, which handleQuitOrganize maps to right bit
        // 4 and function id 2102274.
        ReqParam reqParam = getReqParam((byte) 20);
        reqParam.setParam(OrganizePackge.unSubOrganize(orgid, 3));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        Pair<String, Integer> p = Pair.create(orgid, 3);
        params.put(ret, p);
        onReqSend(ret, 32, jBusiCallback, 2102274);
    }

    /**
     * 请求取消/退出机构回调
     *
     * @param rspParam 服务器返回
     *                 更新缓存(数据库)
     */
    private void handleQuitOrganize(RspParam rspParam) {
        // Maps the kind to the bit to clear and the function id: 1 → bit 1 and 2102273; 2 → bit 2
        // and 2102275; 3 → bit 4 and 2102274. Any other kind clears nothing and keeps 2102274.
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        Pair<String, Integer> p = (Pair<String, Integer>) getParam(rspParam.getSeq());
        int delRight = 0;
        int func = 2102274;
        switch (p.second) {
            case 1:
                delRight = 1;
                func = 2102273;
                break;
            case 2:
                delRight = 2;
                func = 2102275;
                break;
            case 3:
                delRight = 4;
                func = 2102274;
                break;
        }
        if (rspParam.getErrcode() == 0) {
            int i = OrganizeTable.getInstance().queryOrgainzeRight(p.first);
            // Example: right 5 and quit (bit 4) leaves 1, so the org stays as a subscription.
            // Right 1 and unsubscribe leaves 0, so the org is removed locally.
            i &= ~delRight;
            if (i == 0) {
                OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(p.first);
                // The row is copied to OrganizeTmpTable before deletion, so queryOrgainze,
                // queryOrgainzeName, queryOrgainzeType and queryOrgainzeLogo can still resolve
                // this org afterwards.
                OrganizeTmpTable.getInstance().insertOrgainze(entry);
                OrganizeTable.getInstance().deleteOrgainze(p.first);
                OrganizeContentTable.getInstance().delteOrgContents(p.first);
                OrganizeUserTable.getInstance().deleteOrgainzeUsers(p.first);
                // Clears the detail request log so the next detail request for an org is not held
                // back by the throttle.
                ReqTimeLogService.getInstance().setLog((byte) 32, (byte) 3, 0L);
            } else {

                // When bit 4 is gone but other bits remain, the user's own membership row is
                // removed while the org stays.
                if (!OrganizeEntry.haveRight(i, 4)) {
                    //更新离开的状态
                    OrganizeUserTable.getInstance().deleteOrgainze(p.first, ServiceManager.getInstance().getIAuthService().getSelfId());
                }
                OrganizeTable.getInstance().updateOrgRight(p.first, i);
            }
            notifyUI(null, 4194305);
            // On success the callback receives the org id paired with the current user's id
            // instead of the kind.
            p = Pair.create(p.first, ServiceManager.getInstance().getIAuthService().getSelfId());
        }
        onReqHandle(32, ukCallback, rspParam, func, p);
    }

    /**
     * 踢出部门,管理成员
     *
     * @param orgId         机构ID
     * @param userId        用户ID
     * @param userType      用户类型
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqDeleteOrganizeUser(final String orgId, final int userId, final int userType, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(24);
        reqParam.setReqType(-1);
        String body = OrganizePackge.deleteOrganizeUser(orgId, userId, userType);
        reqParam.setParam(body);
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The org id and user id are kept so the handler can delete that exact membership row;
        // userType goes only into the request body.
        Pair<String, Integer> p = new Pair<>(orgId, userId);
        params.put(ret, p);
        onReqSend(ret, 32, jBusiCallback, 2097176);
    }

    /**
     * 删除回调
     *
     * @param rspParam
     */
    private void handleDeleteOrganizeUser(RspParam rspParam) {
        // On success removes the member row for the stored org and user; the callback gets the
        // pair either way.
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        Pair<String, Integer> delPackage = (Pair<String, Integer>) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            OrganizeUserTable.getInstance().deleteOrgainze(delPackage.first, delPackage.second);
        }
        onReqHandle(32, jBusiCallback, rspParam, 2097176, delPackage);
    }

    /**
     * 处理删除组织成员通知
     *
     * @param rspParam 服务器返回
     *                 更新数据库
     *                 删除产生了通知
     */
    private void handleDelOrganizeUserPush(RspParam rspParam) {
        // A member-removal push becomes a notification of type 50 stamped with the local time.
        // Nothing is stored or sent to listeners when the org is not in OrganizeTable.
        if (rspParam.getErrcode() == 0) {
            ApplyEntry entity = OrganizeParser.parserDelOrganizeUserPush(rspParam.getParam());
            if (entity != null) {
                entity.setTimeStamp(String.valueOf(DateUtil.currentTime()));
                entity.setType(50);

                OrganizeEntry orgEntry = OrganizeTable.getInstance().queryOrgainze(entity.getOrgId());
                if (orgEntry != null) {
                    entity.setOrgName(orgEntry.getName());
                    entity.setLogoId(orgEntry.getLogoId());
                    // Clears bit 4. Example: right 5 becomes 1, so the org stays with that right;
                    // right 4 becomes 0, so the org, its contents, sub-contents and the user's
                    // membership row are deleted.
                    int right = orgEntry.getActor() & ~4;
                    if (right == 0) {
                        OrganizeTable.getInstance().deleteOrgainze(entity.getOrgId());
                        OrganizeContentTable.getInstance().delteOrgContents(entity.getOrgId());
                        OrganizeContentSubTable.getInstance().delteOrgSubContents(entity.getOrgId());
                        OrganizeUserTable.getInstance().deleteOrgainze(entity.getOrgId(), entity.getUserId());
                    } else {//退出机构
                        OrganizeTable.getInstance().updateOrgRight(entity.getOrgId(), right);
                    }

                    // The notification is written after the table changes, so listeners on 2097177
                    // already see the updated org state.
                    OrganizeNotifyTable.getInstance().insertApply(entity);
                    notifyUI(entity, 2097177);
                }
            }
        }
    }

    /**
     * 从数据库中获取组织机构成员
     *
     * @param organizeId    机构ID
     * @param jBusiCallback 回调
     */
    @Override
    public List<OrganizeMemberEntry> loadMemberFromDB(String organizeId, JBusiCallback jBusiCallback) {
        // When the member list is due for refresh, a request is sent and an empty list is returned
        // at once; the members come later through the callback. Otherwise the list is filled from
        // OrganizeUserTable.
        List<OrganizeMemberEntry> mMembers = new ArrayList<>();
        if ((isNeedReq(organizeId))) {
            reqGetOrganizeUserList(organizeId, 0, jBusiCallback);
        } else {
            OrganizeUserTable.getInstance().queryOrgainzeMembers(organizeId, mMembers);
        }
        return mMembers;
    }

    /**
     * 是否需要请求成员列表
     */
    private boolean isNeedReq(String groupId) {
        // Uses the ReqTimeLogService record for cid 21 under the org id; handleGetOrganizeUserList
        // writes that record after a successful fetch.
        return ReqTimeLogService.getInstance().needReq((byte) 32, (byte) 21, String.valueOf(groupId));
    }


    /**
     * 请求组织机构用户列表
     *
     * @param orgId         机构Id
     * @param start         请求列表的页
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqGetOrganizeUserList(final String orgId, final int start, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(21);
        reqParam.setReqType(-1);
        String body = OrganizePackge.getOrganizeUserList(orgId, start);
        reqParam.setParam(body);
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The org id and start are the context; start 1 tells the handler to clear stored members
        // before inserting.
        Pair<String, Integer> p = new Pair<>(orgId, start);
        params.put(ret, p);
        onReqSend(ret, 32, jBusiCallback, 2097173);
    }

    /**
     * 请求组织机构用户列表回调
     *
     * @param rspParam 服务器返回
     */
    private void handleGetOrganizeUserList(RspParam rspParam) {
        // Adds the returned user ids to OrganizeUserTable and records the fetch time. The callback
        // receives the pair (start, userIds), with an empty list on failure.
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        Pair<String, Integer> delPackage = (Pair<String, Integer>) getParam(rspParam.getSeq());
        List<Integer> userIds = new ArrayList<>();
        if (rspParam.getErrcode() == 0) {
            OrganizeParser.parserGetOrganizeUserList(rspParam.getParam(), userIds);
            // When start is 1 the stored members are deleted first, so the table matches the reply
            // instead of growing from it.
            if (1 == delPackage.second) {//重新加载 需要更新数据库
                OrganizeUserTable.getInstance().deleteOrgainzeUsers(delPackage.first);
            }
            OrganizeUserTable.getInstance().insertOrgainzeUserIds(delPackage.first, userIds);
            ReqTimeLogService.getInstance().addLog((byte) 32, (byte) 21, delPackage.first);
        }
        Pair<Integer, List<Integer>> pair = new Pair<>(delPackage.second, userIds);
        onReqHandle(32, jBusiCallback, rspParam, 2097173, pair);
    }


    /**
     * 请求申请加入机构
     *
     * @param orgId         机构ID
     * @param orgName       机构名称
     * @param types         加入类型
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqApplyOrganize(String orgId, String orgName, int types, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(13);
        reqParam.setReqType(-1);
        // The body carries the current user's name from the auth service along with the org id,
        // org name and join type.
        String body = OrganizePackge.applyOrganize(orgId, orgName, ServiceManager.getInstance().getIAuthService().getSelfName(), types);
        reqParam.setParam(body);
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, orgId);
        onReqSend(ret, 32, jBusiCallback, 2097165);
    }

    /*
     * 请求申请加入机构回调
     *
     * @param rspParam
     */
    private void handleApplyOrganize(RspParam rspParam) {
        // Passes the stored org id to onReqHandle; no table changes.
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        String orgId = (String) getParam(rspParam.getSeq());
        onReqHandle(32, ukCallback, rspParam, 2097165, orgId);
    }


    /**
     * 处理申请加入机构推送
     *
     * @param rspParam 服务器返回
     *                 插入数据库
     */
    private void handleApplyOrganizePush(RspParam rspParam) {
        // Stores an incoming join request as a notification of type 11 with the local time and
        // tells the 2097166 listeners.
        if (rspParam.getErrcode() == 0) {
            ApplyEntry entry = OrganizeParser.parserApplyOrganizePush(rspParam.getParam());
            if (entry != null) {
                // Requests sent by the current user are ignored, so the user does not get a
                // notification for their own request.
                if (entry.getUserId() != ServiceManager.getInstance().getIAuthService().getSelfId()) {
                    entry.setTimeStamp(String.valueOf(DateUtil.currentTime()));
                    entry.setType(11);
                    OrganizeNotifyTable.getInstance().insertApply(entry);
                    notifyUI(entry, 2097166);
                }
            }
        }
    }

    /**
     * 同意/拒绝申请加入机构
     *
     * @param notificationId id
     * @param orgId          机构ID
     * @param userID         用户ID
     * @param proc           操作
     * @param types          加入类型
     * @param jBusiCallback  回调方法
     */
    @Override
    public void reqProcOrganize(final int notificationId, final String orgId, int userID, int proc, int types, JBusiCallback jBusiCallback) {
        // The notification id and the choice are kept in TmpNotifyData so the handler can mark
        // that notification with the result.
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(15);
        reqParam.setReqType(-1);
        String body = OrganizePackge.procApplyOrganize(orgId, userID, proc, types);
        reqParam.setParam(body);
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, new TmpNotifyData(orgId, proc, notificationId)); //存储notification用于更新数据

        //判断错误
        if (jBusiCallback != null) {
            // With a callback, ret -1 is reported as 11000 and -2 as 11001, and the callback is
            // registered only for other values. The context is stored whatever ret is.
            if (ret == -1) {
                jBusiCallback.callback(orgId, 32, 2097167, 11000);
            } else if (ret == -2) {
                jBusiCallback.callback(orgId, 32, 2097167, 11001);
            } else {
                callbacks.put(ret, jBusiCallback);
            }
        }
    }

    /**
     * 请求机构服务人员信息
     *
     * @param orgid         机构ID
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqOrgService(String orgid, JBusiCallback jBusiCallback) {
        // The body is a JSON object with the org id under key z. The context and callback are
        // registered only when ret is neither -1 nor -2.
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(22);
        reqParam.setReqType(-1);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("z", orgid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqParam.setParam(jsonObject.toString());
        reqParam.setLen(0);
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        //判断错误
        if (ret == -1) {
            if (jBusiCallback != null)
                jBusiCallback.callback(orgid, 32, 2097174, 11000);
        } else if (ret == -2) {
            if (jBusiCallback != null)
                jBusiCallback.callback(orgid, 32, 2097174, 11001);
        } else {
            if (jBusiCallback != null) {
                callbacks.put(ret, jBusiCallback);
            }
            params.put(ret, orgid);
        }
    }




    /**
     * 同意/拒绝申请加入机构服务器回调
     *
     * @param rspParam 服务器返回
     *                 更新数据库标识位
     */
    private void handleProcOrganize(RspParam rspParam) {
        // On success the notification's ack is set to the stored agree value. On error code 52 the
        // ack is set to 50 before the error goes to the callback. Nothing is written unless both
        // the callback and the context are present.
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        TmpNotifyData data = (TmpNotifyData) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            if (ukCallback != null && data != null) {
                int result = data.getAgree();
                OrganizeNotifyTable.getInstance().updateAck(data.getNotificationId(), result);
                ukCallback.callback(data.getNotificationId(), 32, 2097167, 0);
            }
        } else {
            if (ukCallback != null && data != null) {
                int errCode = rspParam.getErrcode();
                if (errCode == 52) {
                    int result = 50;
                    OrganizeNotifyTable.getInstance().updateAck(data.getNotificationId(), result);
                }
                ukCallback.callback(data.getNotificationId(), 32, 2097167, getErrorMsgRes(errCode));
            }
        }
    }


    /**
     * 邀请加入机构
     *
     * @param orgId         机构ID
     * @param orgName       机构名称
     * @param selfNick      邀请人名字
     * @param joinType      加入类型
     * @param logo          logo
     * @param ukId          用户ID
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqInviteOrganize(String orgId, String orgName, String selfNick, int joinType, String logo, List<Integer> ukId, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(10);
        reqParam.setReqType(-1);
        String body = OrganizePackge.inviteOrganize(orgId, orgName, selfNick, joinType, logo, ukId);
        reqParam.setParam(body);
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The org id is both the context and the payload of the early error callbacks below.
        params.put(ret, orgId);
        //判断错误
        if (jBusiCallback != null) {
            if (ret == -1) {
                jBusiCallback.callback(orgId, 32, 2097162, 11000);
            } else if (ret == -2) {
                jBusiCallback.callback(orgId, 32, 2097162, 11001);
            } else {
                callbacks.put(ret, jBusiCallback);
            }
        }
    }

    /**
     * 邀请加入机构服务器回调
     *
     * @param rspParam
     */
    private void handleInviteOrganize(RspParam rspParam) {
        // Returns the stored org id on success or failure; no local state changes.
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        String orgId = (String) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            if (ukCallback != null) {
                ukCallback.callback(orgId, 32, 2097162, 0);
            }
        } else {
            if (ukCallback != null) {
                ukCallback.callback(orgId, 32, 2097162, getErrorMsgRes(rspParam.getErrcode()));
            }
        }
    }

    /**
     * 处理机构通知消息
     *
     * @param rspParam 服务器回调参数
     *                 保存通知到数据库
     */
    synchronized private void handleContentOrganizePush(RspParam rspParam) {
        // Stores a pushed content item as status 0 along with its sub-URLs, then brings the org
        // row up to date. A known org with type 0 gets a detail request, and bit 1 is set when it
        // is missing. An unknown org gets a row with right 1, a detail request and a rights
        // request.
        OrganizeContent content = OrganizeParser.parserContentPush(rspParam.getParam());
        if (content != null) {
            content.setStatus(0);
            OrganizeContentTable.getInstance().insertOrgContent(content);
            OrganizeContentSubTable.getInstance().insertContentSub(content.getUrlList(), content.getOrgnizeId());
            OrganizeEntry orgEntry = OrganizeTable.getInstance().queryOrgainze(content.getOrgnizeId());
            if (orgEntry != null) {
                int orgType = orgEntry.getType();
                if (orgType == 0) {
                    reqGetOrganizeDetail(content.getOrgnizeId(), -1, null);
                }
                int role = orgEntry.getActor();
                // Tests bit 1 alone. Example: role 4 gives 4 & 1 = 0, so the role becomes 5; role
                // 5 gives 1, so nothing is written.
                if (1 != (role & 1)) {
                    role = role | 1;
                    OrganizeTable.getInstance().updateOrgRight(content.getOrgnizeId(), role);
                }

                notifyUI(content, 2097158);
            } else {
                // The detail callback decides what happens to the content. Error code 52 deletes
                // the just-stored content and its sub-contents; any other result notifies
                // listeners. For a new org, listeners hear about the content only after the detail
                // reply.
                OrganizeTable.getInstance().initOrgainze(content.getOrgnizeId(), 1);
                reqGetOrganizeDetail(content.getOrgnizeId(), -1, new JBusiCallback() {
                    @Override
                    public void callback(Object param, int mid, int cid, int errCode) {
                        if (errCode == 52) {
                            OrganizeContentTable.getInstance().delteOrgContent(content.getContentId());
                            OrganizeContentSubTable.getInstance().delteOrgSubContent(content.getContentId());
                        } else {
                            notifyUI(content, 2097158);
                        }
                    }
                });
                // Initial right 1 is passed so handleGetActor ORs it into the server's rights and
                // the subscribe bit is kept.
                reqGetActor(content.getOrgnizeId(), 1, null);
            }
        }
    }

    /**
     * The body of a template content may live in a separate text file. When isYueyun is true and
     * the content names a file, processing waits until that file is present locally: at once if it
     * exists, otherwise after a download. All other cases are processed straight away.
     */
    synchronized private void handleTempleteContentOrganizePush(RspParam rspParam) {
        OrganizeContent content = OrganizeParser.parserTempleteContentPush(rspParam.getParam());
        if (content != null && ProductConfig.isYueyun()) {
            String bodyFileId = content.getFileId();
            if (!TextUtils.isEmpty(bodyFileId)) {
                if (FileUtil.txtExist(bodyFileId)) {
                    handleContentOrganizePush(content);
                } else {
                    downloadContentFile(bodyFileId, content);
                }
                return;
            }
        }
        // A null parse result also reaches here; the overload below does nothing when content is
        // null.
        handleContentOrganizePush(content);
    }

    /**
     * Downloads the body file to the local text path for its id and stores the content once the
     * download succeeds. On a nonzero error code the content is not stored.
     */
    private void downloadContentFile(String bodyFileId, final OrganizeContent content) {
        String url = FileUpDownUtil.getDownloadUrl(bodyFileId, 7, "", 2);
        String filePath = FileUtil.getFileByName(FileUtil.getTxtName(bodyFileId)).getAbsolutePath();
        FHttpUtil.getInstance().download(bodyFileId, filePath, url, null, new FHttpCallback() {
            @Override
            public void callback(boolean isDown, String param, int errCode) {
                if (errCode == 0) {
                    handleContentOrganizePush(content);
                }
            }
        }, false);
    }

    /**
     * Same flow as the push handler that takes a RspParam, except that listeners on 2098689 are
     * told as well whenever isKCB is false, in both the direct and the deferred branch.
     */
    private void handleContentOrganizePush(OrganizeContent content) {
        if (content != null) {
            content.setStatus(0);
            OrganizeContentTable.getInstance().insertOrgContent(content);
            OrganizeContentSubTable.getInstance().insertContentSub(content.getUrlList(), content.getOrgnizeId());
            OrganizeEntry orgEntry = OrganizeTable.getInstance().queryOrgainze(content.getOrgnizeId());
            if (orgEntry != null) {
                int orgType = orgEntry.getType();
                if (orgType == 0) {
                    reqGetOrganizeDetail(content.getOrgnizeId(), -1, null);
                }
                int role = orgEntry.getActor();
                if (1 != (role & 1)) {
                    role = role | 1;
                    OrganizeTable.getInstance().updateOrgRight(content.getOrgnizeId(), role);
                }

                notifyUI(content, 2097158);
                if (!ProductConfig.isKCB()) {
                    notifyUI(content, 2098689);
                }
            } else {
                OrganizeTable.getInstance().initOrgainze(content.getOrgnizeId(), 1);
                reqGetOrganizeDetail(content.getOrgnizeId(), -1, new JBusiCallback() {
                    @Override
                    public void callback(Object param, int mid, int cid, int errCode) {
                        if (errCode == 52) {
                            OrganizeContentTable.getInstance().delteOrgContent(content.getContentId());
                            OrganizeContentSubTable.getInstance().delteOrgSubContent(content.getContentId());
                        } else {
                            notifyUI(content, 2097158);
                            if (!ProductConfig.isKCB()) {
                                notifyUI(content, 2098689);
                            }
                        }
                    }
                });
                reqGetActor(content.getOrgnizeId(), 1, null);
            }
        }
    }


    /**
     * 邀请加入机构推送通知
     *
     * @param rspParam 服务器返回结果
     *                 通知放入数据库
     */
    private void handleInviteOrganizePush(RspParam rspParam) {
        if (rspParam.getErrcode() == 0) {
            final ApplyEntry entry = OrganizeParser.parserInviteOrganizePush(rspParam.getParam());
            // Invitations to an org the user already belongs to are dropped. Others are stored as
            // type 20 notifications with the local time.
            if (entry != null && !OrganizeTable.getInstance().isUserInOrg(entry.getOrgId())) {
                entry.setTimeStamp(String.valueOf(DateUtil.currentTime()));
                entry.setType(20);
                OrganizeNotifyTable.getInstance().insertApply(entry);

                //先判断是否存在机构名称
                String orgName = queryOrgainzeName(entry.getOrgId());
                // With no known org name, the 2097163 listeners are told only after the detail
                // request returns, whatever its result, so the org name can be resolved by the
                // time they run.
                if (TextUtils.isEmpty(orgName)) {
                    reqGetOrganizeDetail(entry.getOrgId(), -1, new JBusiCallback() {
                        @Override
                        public void callback(Object param, int mid, int cid, int errCode) {
                            List<JBusiNotifier> list2 = getNotifierList(2097163);
                            if (list2 != null) {
                                for (int i = 0; i < list2.size(); i++) {
                                    list2.get(i).notify(entry, 32, 2097163);
                                }
                            }
                        }
                    });
                } else {
                    List<JBusiNotifier> list = getNotifierList(2097163);
                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).notify(entry, 32, 2097163);
                        }
                    }
                }
            }
        }
    }

    /**
     * 同意/拒绝机构邀请
     *
     * @param notificationId 通知Id
     * @param orgId          机构ID
     * @param createUserId   创建用户
     * @param result         结果
     * @param types          加入类型
     * @param jBusiCallback  回调方法
     */
    @Override
    public void reqAnsInviteOrganize(int notificationId, String orgId, int createUserId, int result, int types, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(12);
        reqParam.setReqType(-1);
        String body = OrganizePackge.ansInviteOrganize(orgId, createUserId, result, types);
        reqParam.setParam(body);
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // Same context shape as reqProcOrganize: org id, choice and notification id, used by
        // handleAnsInviteOrganize.
        params.put(ret, new TmpNotifyData(orgId, result, notificationId));
        onReqSend(ret, 32, jBusiCallback, 2097164);
    }


    /**
     * @param rspParam 服务器返回结果
     *                 更新数据库标志位
     */
    private void handleAnsInviteOrganize(RspParam rspParam) {
        // On success, an agree value of 2 joins the org: a new row with right 5 plus a detail
        // request, or bit 4 ORed into the existing right. The notification's ack is then set to
        // the agree value. Error code 52 sets the ack to 50. Writes and callbacks need both the
        // callback and the context.
        JBusiCallback callback = getCallback(rspParam.getSeq());
        TmpNotifyData data = (TmpNotifyData) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            if (data != null && 2 == data.getAgree()) {
                OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(data.getOrgId());
                if (entry == null) {//之前没有记录
                    entry = new OrganizeEntry();
                    entry.setId(data.getOrgId());
                    entry.setActor(5);
                    OrganizeTable.getInstance().insertOrgainze(entry, false);
                    reqGetOrganizeDetail(data.getOrgId(), 0, null);
                } else {
                    int right = entry.getActor();
                    // Example: a subscriber with right 1 who accepts becomes 1 | 4 = 5, the same
                    // right a new row gets.
                    right = right | 4;
                    LogUtil.printInfo(TAG, "handleAnsInviteOrganize: update right:" + entry.getActor() + "->" + right);
                    OrganizeTable.getInstance().updateOrgRight(data.getOrgId(), right);
                }
            }
            if (callback != null && data != null) {
                int result = data.getAgree();
                OrganizeNotifyTable.getInstance().updateAck(data.getNotificationId(), result);
                callback.callback(data.getNotificationId(), 32, 2097164, 0);
            }
        } else {
            if (callback != null && data != null) {
                int errCode = rspParam.getErrcode();
                if (errCode == 52) {
                    int result = 50;
                    OrganizeNotifyTable.getInstance().updateAck(data.getNotificationId(), result);
                }
                callback.callback(data.getNotificationId(), 32, 2097164, getErrorMsgRes(errCode));
            }
        }
    }

    /**
     * 请求删除机构
     *
     * @param orgId      机构ID
     * @param orgName    删除验证
     * @param adminName  删除验证
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqDelOrg(String orgId, String orgName, String adminName, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(27);
        reqParam.setReqType(-1);
        reqParam.setParam(OrganizePackge.delOrg(orgId, orgName, adminName));
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The org id is kept so handleDelOrg can delete the matching local row.
        params.put(ret, orgId);
        onReqSend(ret, 32, jBusiCallback, 2097179);

    }

    /**
     * 服务器结果回调
     *
     * @param rspParam 回调结果
     *                 删除基础表内容
     */
    private void handleDelOrg(RspParam rspParam) {
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        String id = (String) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            OrganizeTable.getInstance().deleteOrgainze(id);
        }
        onReqHandle(32, ukCallback, rspParam, 2097179, id);
        // Listeners on 4194331 get the id whether or not the server accepted the deletion.
        notifyUI(id, 4194331);
    }

    /**
     * 编辑机构专题
     *
     * @param orgId         机构ID
     * @param subject       机构专题
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqUpdteOrgSubject(String orgId, String subject, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(31);
        reqParam.setReqType(-1);
        // Only the subject is changed; null is passed as the third update value.
        reqParam.setParam(OrganizePackge.updateOrg(orgId, subject, null));
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        Pair<String, String> p = new Pair<>(orgId, subject);
        params.put(ret, p);
        onReqSend(ret, 32, jBusiCallback, 2097183);

    }

    /**
     * On success stores the new subject and tells the 2097183 listeners. The callback receives the
     * subject in both cases.
     */
    private void handleUpdteOrgSubject(RspParam rspParam) {
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        Pair<String, String> p = (Pair<String, String>) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            OrganizeTable.getInstance().updateOrgSubject(p.first, p.second);
            notifyUI(p.second, 2097183);
        }
        onReqHandle(32, ukCallback, rspParam, 2097183, p.second);
    }

    /**
     * 发布机构消息
     *
     * @param orgid         机构ID
     * @param title         标题
     * @param hContent      头部内容
     * @param bContent      身体内容
     * @param fContent      底部内容
     * @param attachs       附件
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqPubOrgnizationContent(String orgid, String title, String hContent, String bContent, String fContent, List<FileParam> attachs, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(5);
        reqParam.setReqType(-1);
        // A local copy of the published content is built from the same values as the request body,
        // so it can be stored under the server's content id once the reply arrives.
        OrganizeContent content = new OrganizeContent();
        content.setOrgnizeId(orgid);
        content.setName(title);
        content.setContent(hContent);
        content.setAddtion(bContent);
        content.setfContent(fContent);
        content.setStyle(1);
        // HaveMore is 1 only when there is body content. Example: an empty bContent gives 0.
        content.setHaveMore(TextUtils.isEmpty(bContent) ? 0 : 1);
        content.setAttachs(attachs);
        content.setPublishUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
        content.setTimeStamp(DateUtil.currentTime());
        reqParam.setParam(OrganizePackge.getContentReqBody(1, 0, 1, orgid, title, hContent, bContent, fContent, attachs));

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, content);
        onReqSend(ret, 32, jBusiCallback, 2097157);
    }

    synchronized private void handlePubOrgnizationContent(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {//插入数据库
            String strContentId = OrganizeParser.parserPubContent(rspParam.getParam());
            OrganizeContent content = (OrganizeContent) getParam(rspParam.getSeq());
            content.setContentId(strContentId);
            // The index is the one after the maximum stored for this org, read before the insert.
            content.setIndex(OrganizeContentTable.getInstance().queryMaxInexByOrgId(content.getOrgnizeId()) + 1);
            // Insertion is skipped when a row with this content id already exists, such as one
            // written by the push handler, so no duplicate row is created.
            if (!OrganizeContentTable.getInstance().isOrgContentExist(strContentId)) {
                OrganizeContentTable.getInstance().insertOrgContent(content);
                notifyUI(content, 2098689);
            }

        }
        onReqHandle(32, jBusiCallback, rspParam, 2097157, 0);
    }

    @Override
    public void reqTempletePubOrgnizationContent(String orgid, String title, List<FileParam> attachs, String bodyFileId, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(47);
        reqParam.setReqType(-1);
        // Template content uses style 3 and carries the body as a file id instead of inline text.
        // The reply goes to handleTempletePubOrgnizationContent, which stores nothing locally.
        OrganizeContent content = new OrganizeContent();

        content.setOrgnizeId(orgid);
        content.setName(title);
        content.setStyle(3);
        content.setAttachs(attachs);

        content.setPublishUserId(ServiceManager.getInstance().getIAuthService().getSelfId());
        content.setTimeStamp(DateUtil.currentTime());
        content.setFileId(bodyFileId);
        reqParam.setParam(OrganizePackge.getTempleteContentReqBody(0, orgid, title, attachs, bodyFileId));

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, content);
        onReqSend(ret, 32, jBusiCallback, 2097157);
    }

    synchronized private void handleTempletePubOrgnizationContent(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
        }
        onReqHandle(32, jBusiCallback, rspParam, 2097157, 0);
    }

    /**
     * 获得组织机构消息详情
     *
     * @param contentId     消息Id
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqGetContentDetail(String contentId, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(7);
        reqParam.setReqType(-1);
        // The body is a one-key JSON object with the content id under c.
        reqParam.setParam(String.format("{\"c\":\"%s\"}", contentId));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, contentId);
        onReqSend(ret, 32, jBusiCallback, 2097159);
    }

    /**
     * 获得组织机构消息详情 回调
     *
     * @param rspParam 服务器结果
     *                 更新数据库
     */
    private void handleReqGetContentDetail(RspParam rspParam) {
        // On success writes the returned detail text into the stored content row for this content
        // id and returns it; on failure the callback gets null.
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        String contendId = (String) params.get(rspParam.getSeq());
        String content = null;
        if (rspParam.getErrcode() == 0) {
            content = OrganizeParser.parserContentDetail(rspParam.getParam());
            OrganizeContentTable.getInstance().updateAddtionByOrgId(contendId, content);
        }
        onReqHandle(32, ukCallback, rspParam, 2097159, content);
    }

    /**
     * 拉取组织机构消息
     *
     * @param orgid         机构Id
     * @param startIndex    开始的位置
     * @param endIndex      结束的位置
     * @param up            加载方向
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqGetOrgContentList(String orgid, int type, int startIndex, int endIndex, boolean up, final JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        // Type 2 uses cid 9 and any other type uses cid 8; callback sends both cids to
        // handleGetOrgContentList.
        int cid = 8;
        if (type == 2) {
            cid = 9;
        }
        reqParam.setCid(cid);
        reqParam.setReqType(-1);
        String body = OrganizePackge.getOrgContentList(orgid, startIndex, endIndex, up);
        reqParam.setParam(body);
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The direction and type are kept; the type is needed to parse the reply and the direction
        // decides which function id reports the result.
        Pair<Boolean, Integer> p = Pair.create(up, type);
        params.put(ret, p);
        onReqSend(ret, 32, jBusiCallback, 2097160);
    }

    /**
     * 拉取组织机构消息回调
     *
     * @param rspParam 服务器返回结果
     *                 更新数据库
     */
    private void handleGetOrgContentList(RspParam rspParam) {
        // Stores the fetched contents and their sub-URLs and sets each content's org name from the
        // local tables or the tmp table. Up-direction results are reported as 538970116 and
        // down-direction ones as 538970115, with an empty list on failure.
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        Pair<Boolean, Integer> p = (Pair<Boolean, Integer>) getParam(rspParam.getSeq());
        List<OrganizeContent> contents = new ArrayList<>();
        if (rspParam.getErrcode() == 0) {
            OrganizeParser.parserOrgContentList(rspParam.getParam(), contents, p.second);
            if (contents != null) {
                /**
                 * 更新数据库
                 */
                OrganizeContentTable.getInstance().insertOrgContents(contents);
                for (OrganizeContent content : contents) {
                    OrganizeContentSubTable.getInstance().insertContentSub(content.getUrlList(), content.getOrgnizeId());
                    content.setOrgnizeName(queryOrgainzeName(content.getOrgnizeId()));
                }
            }
        }
        if (p.first) {
            onReqHandle(32, jBusiCallback, rspParam, 538970116, contents);
        } else {
            onReqHandle(32, jBusiCallback, rspParam, 538970115, contents);
        }
    }


    /**
     * 请求消息的阅读情况
     *
     * @param orgID         组织机构ID
     * @param contentID     消息ID
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqReadReport(String orgID, String contentID, JBusiCallback jBusiCallback) {

    }

    /**
     * 请求消息的阅读情况回调
     *
     * @param rspParam 服务器返回信息
     */
    private void handleReadReport(RspParam rspParam) {

    }

    /**
     * 获得机构权限
     *
     * @param orgID         机构ID
     * @param jBusiCallback 回调方法
     */
    @Override
    public void reqGetActor(String orgID, int initRight, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(4);
        reqParam.setReqType(-1);
        reqParam.setParam(OrganizePackge.getActor(orgID));
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The initial right is kept so the handler can OR it into the server's answer.
        Pair<String, Integer> p = Pair.create(orgID, initRight);
        params.put(ret, p);
        onReqSend(ret, 32, jBusiCallback, 2097156);
    }

    /**
     * 获得机构权限回调
     *
     * @param rspParam 服务器返回信息
     *                 更新数据库权限
     */
    private void handleGetActor(RspParam rspParam) {
        // On success the stored right is replaced by initial right | server right; the existing
        // stored bits are not read. Example: initial right 1 and server right 4 store 5. The
        // callback gets the server right, or 0 on failure.
        JBusiCallback ukCallback = getCallback(rspParam.getSeq());
        int act = 0;
        if (rspParam.getErrcode() == 0) {
            Pair<String, Integer> p = (Pair<String, Integer>) getParam(rspParam.getSeq());
            act = OrganizeParser.parserOrgActor(rspParam.getParam());
            OrganizeTable.getInstance().updateOrgRight(p.first, p.second | act);
        }
        onReqHandle(32, ukCallback, rspParam, 2097156, act);
    }

    /**
     * 处理机构审批结果推送通知
     *
     * @param rspParam 服务器返回参数
     *                 更新数据库
     */
    private void handleOrgResultPush(RspParam rspParam) {
        // Writes the ack from the push into the matching stored notification for this org and
        // user. The 2097168 listeners are called for every successful push, with a null entry when
        // parsing failed.
        if (rspParam.getErrcode() == 0) {
            final ApplyEntry applyEntry = OrganizeParser.parserOrgResultPush(rspParam.getParam());
            if (applyEntry != null) {
                OrganizeNotifyTable.getInstance().updateApplyAck(applyEntry.getOrgId(), applyEntry.getUserId(), applyEntry.getAck());
            }
            List<JBusiNotifier> listNotifier = getNotifierList(2097168);
            if (listNotifier != null) {
                for (int i = 0; i < listNotifier.size(); i++) {
                    listNotifier.get(i).notify(applyEntry, 32, 2097168);
                }
            }

        }
    }

    /**
     * 处理机构邀请回复结果推送通知
     *
     * @param rspParam
     */
    private void handleOrgInviteAnsResultPush(RspParam rspParam) {
        if (rspParam.getErrcode() == 0) {
            final ApplyEntry applyEntry = OrganizeParser.parserOrgInviteAnsResultPush(rspParam.getParam());
            if (applyEntry != null) {
                // Every join-request notification (type 11) for this org and user that has no ack
                // yet gets the ack from the push, so duplicate requests all show the same outcome.
                List<NotifyEntry> datas = OrganizeNotifyTable.getInstance().queryNotAckNotify(
                        11,
                        applyEntry.getOrgId(),
                        applyEntry.getUserId());
                if (datas != null && !datas.isEmpty()) {
                    for (NotifyEntry entity : datas) {
                        OrganizeNotifyTable.getInstance().updateAck(entity.getId(), applyEntry.getAck());
                    }
                }
                applyEntry.setTimeStamp(String.valueOf(DateUtil.currentTime()));
                OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(applyEntry.getOrgId());
                if (entry != null) {
                    applyEntry.setOrgName(entry.getName());
                }
                // The result is stored as its own notification, with the org name added when the
                // org is known locally.
                OrganizeNotifyTable.getInstance().insertApply(applyEntry);
            }
            List<JBusiNotifier> list = getNotifierList(2097181);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).notify(applyEntry, 32, 2097181);
                }
            }
        }
    }

    /**
     * 处理审批加入机构结果推送通知
     *
     * @param rspParam
     */
    private void handleOrgApplyAnsResultPush(RspParam rspParam) {
        // Handles the result of the user's own join request. It acks pending type 20 notifications
        // for this org and user, sets up membership when the request was approved, stores the push
        // as a notification and tells the 2097169 listeners.
        if (rspParam.getErrcode() == 0) {
            final ApplyEntry applyEntry = OrganizeParser.parserOrgApplyAnsResultPush(rspParam.getParam());
            if (applyEntry != null) {
                List<NotifyEntry> datas = OrganizeNotifyTable.getInstance().queryNotAckNotify(
                        20,
                        applyEntry.getOrgId(),
                        applyEntry.getUserId());
                if (datas != null && !datas.isEmpty()) {
                    for (NotifyEntry entity : datas) {
                        OrganizeNotifyTable.getInstance().updateAck(entity.getId(), applyEntry.getAck());
                    }
                }
                // Only type 70 with ack 2 changes membership.
                if (70 == applyEntry.getType() && 2 == applyEntry.getAck()) {
                    //申请加入被同意
                    if (OrganizeTable.getInstance().exist(applyEntry.getOrgId())) {
                        // An existing row gets right 5 directly, replacing its previous bits. A
                        // missing row is created with right 5 and the push's time and logo, then
                        // detail is requested.
                        OrganizeTable.getInstance().updateOrgRight(applyEntry.getOrgId(), 5);
                    } else {
                        OrganizeEntry entry = new OrganizeEntry();
                        entry.setId(applyEntry.getOrgId());
                        entry.setCreateTime(Long.parseLong(applyEntry.getTimeStamp()));
                        entry.setLogoId(applyEntry.getLogoId());
                        entry.setActor(5);
                        OrganizeTable.getInstance().insertOrgainze(entry, true);
                        reqGetOrganizeDetail(applyEntry.getOrgId(), 0, null);
                    }
                }
                if (TextUtils.isEmpty(applyEntry.getTimeStamp())) {
                    applyEntry.setTimeStamp(String.valueOf(DateUtil.currentTime()));
                }
                OrganizeNotifyTable.getInstance().insertApply(applyEntry);
                // Listeners always receive the pair (orgId, 5), whatever the ack was.
                Pair<String, Integer> p = Pair.create(applyEntry.getOrgId(), 5);
                List<JBusiNotifier> list = getNotifierList(2097169);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).notify(p, 32, 2097169);
                    }
                }
            }
        }
    }

    /**
     * 处理机构删除结果推送通知
     *
     * @param rspParam
     */
    private void handleOrgDelPush(RspParam rspParam) {
        if (rspParam.getErrcode() == 0) {
            final ApplyEntry applyEntry = OrganizeParser.parserOrgDelPush(rspParam.getParam());
            if (applyEntry != null) {
                //判断是否存在
                boolean isMsgExist = OrganizeNotifyTable.getInstance().existNofify(80, applyEntry.getOrgId(), applyEntry.getUserId());
                boolean isMyInfo = ServiceManager.getInstance().getIAuthService().getSelfId() == applyEntry.getUserId();
                if (!isMyInfo && !isMsgExist) {
                    applyEntry.setType(80);
                    applyEntry.setTimeStamp(String.valueOf(DateUtil.currentTime()));
                    OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(applyEntry.getOrgId());
                    if (entry != null) {
                        applyEntry.setOrgName(entry.getName());
                        applyEntry.setLogoId(entry.getLogoId());
                        OrganizeNotifyTable.getInstance().insertApply(applyEntry);
                        notifyUI(applyEntry, 2097180);
                    }
                }
                // The org, its members and its contents are deleted even when no notification was
                // stored.
                OrganizeTable.getInstance().deleteOrgainze(applyEntry.getOrgId());
                OrganizeUserTable.getInstance().deleteOrgainzeUsers(applyEntry.getOrgId());
                OrganizeContentTable.getInstance().delteOrgContents(applyEntry.getOrgId());
            }
        }
    }

    @Override
    public OrganizeContent queryLastPushContent() {
        return OrganizeContentTable.getInstance().queryLastPushContent();
    }

    @Override
    public int queryPopPushContentUnReadCount() {
        // A null argument is passed to the unread count, as in hasUnReadContent.
        return OrganizePopContentTable.getInstance().queryContentUnReadCount(null);
    }


    @Override
    public OrganizeContent queryLastPopPushContent() {
        return OrganizePopContentTable.getInstance().queryLastPushContent();
    }

    @Override
    public void loadPopPushContentList(final String orgId, final JBusiCallback callback) {
        // Reads the pop-up contents for the org on the single-thread pool and returns them through
        // the callback as 538970113. The callback runs on that pool thread.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                List<IIndexBean> mData = new ArrayList<>();
                OrganizePopContentTable.getInstance().queryContents(orgId, mData);
                LogUtil.d(TAG, "mData.size() = " + mData.size());
                if (callback != null) {
                    callback.callback(mData, 32, 538970113, 0);
                }
            }
        });
    }

    @Override
    public void handlePopPushOrgContent(String strBody) {
        // A pop-up push is stamped with the local time, status 0 and style 2, stored in
        // OrganizePopContentTable with its sub-URLs, handed to the external message handler and
        // sent to the 2098689 listeners.
        OrganizeContent content = OrganizeParser.parserPopContentPush(strBody);
        if (content != null) {
            content.setTimeStamp(DateUtil.currentTime());
            content.setStatus(0);
            content.setStyle(2);
            OrganizePopContentTable.getInstance().insertOrgContent(content);
            OrganizeContentSubTable.getInstance().insertContentSub(content.getUrlList(), content.getOrgnizeId());
            ServiceManager.getInstance().getMessageExternHandle().onReceiveMessage(content);
            notifyUI(content, 2098689);
        }
    }

    @Override
    public List<SearchOrgEntry> searchOrgContentByKeyword(String keyword) {
        LogUtil.d(TAG, "searchOrgContentByKeyword start");
        List<SearchOrgEntry> list = new ArrayList<>();
        // A null or all-whitespace keyword returns an empty list. Otherwise results from the
        // content table come first, then those from the sub-content table; both searches use the
        // untrimmed keyword.
        if (keyword != null && !TextUtils.isEmpty(keyword.trim())) {
            list.addAll(OrganizeContentTable.getInstance().queryOrgByKeyWord(keyword));
            list.addAll(OrganizeContentSubTable.getInstance().queryOrgByKeyWord(keyword));
        }
        LogUtil.d(TAG, "searchOrgContentByKeyword start end size = " + list.size());
        return list;
    }

    @Override
    public boolean hasUnReadContent() {
        return OrganizeContentTable.getInstance().queryContentUnReadCount(null) > 0;
    }


    @Override
    public OrganizeEntry queryOrgainze(String orgId) {
        // Falls back to OrganizeTmpTable, where handleQuitOrganize keeps rows of orgs the user has
        // fully left.
        OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(orgId);
        if (entry == null) {
            entry = OrganizeTmpTable.getInstance().queryOrgainze(orgId);
        }
        return entry;
    }


    @Override
    public String queryOrgainzeName(String oragnizeId) {
        String name = OrganizeTable.getInstance().queryOrgainzeName(oragnizeId);
        // Besides an empty name, the literal text "null" also counts as missing and triggers the
        // tmp-table lookup.
        if (TextUtils.isEmpty(name) || "null".equals(name)) {//先从正向表中查看没有，在去临时表中查看
            name = OrganizeTmpTable.getInstance().queryOrgainzeName(oragnizeId);
        }
        return name;
    }

    @Override
    public int queryOrgainzeType(String oragnizeId) {
        int type = OrganizeTable.getInstance().queryOrgainzeType(oragnizeId);
        // Type 0 is treated as unknown and triggers the tmp-table lookup.
        if (type == 0) {
            type = OrganizeTmpTable.getInstance().queryOrgainzeType(oragnizeId);
        }
        return type;
    }

    @Override
    public String queryOrgainzeLogo(String oragnizeId) {
        String logo = OrganizeTable.getInstance().queryOrgainzeLogo(oragnizeId);
        // An empty logo triggers the tmp-table lookup.
        if (TextUtils.isEmpty(logo)) {
            logo = OrganizeTmpTable.getInstance().queryOrgainzeLogo(oragnizeId);
        }
        return logo;
    }

    @Override
    public void callback(ResponseParam response) {
        RspParam rspParam = new RspParam(response);
        // Replies for other modules are ignored. Each cid is sent to its handler, and cids 8 and
        // 9, and 45 and 46, share one handler each. A cid with no case is dropped.
        if (rspParam.getMid() != 32)
            return;
        switch (rspParam.getCid()) {
            case -1: {
                handleReport(rspParam);
                break;
            }
            case 1: {
                handleGetOrganizeIds(rspParam);
                break;
            }
            case 2: {
                handleReqBatchGetOrgInfo(rspParam);
                break;
            }
            case 3: {
                handleGetOrganizeDetail(rspParam);
                break;
            }
            case 4: {
                handleGetActor(rspParam);
                break;
            }
            case 5: {
                handlePubOrgnizationContent(rspParam);
                break;
            }
            case 7: {
                handleReqGetContentDetail(rspParam);
                break;
            }
            case 8:
            case 9: {
                handleGetOrgContentList(rspParam);
                break;
            }
            case 10: {//邀请加入机构
                handleInviteOrganize(rspParam);
                break;
            }
            case 12: {//同意/拒绝机构邀请
                handleAnsInviteOrganize(rspParam);
                break;
            }
            case 13: {//申请加入组织机构
                handleApplyOrganize(rspParam);
                break;
            }
            case 15: {//同意/拒绝申请加入机构
                handleProcOrganize(rspParam);
                break;
            }
            case 18: {
                handleReqSearchOrgByName(rspParam);
                break;
            }
            case 19: {
                handleSubOrganize(rspParam);
                break;
            }
            case 20: {
                handleQuitOrganize(rspParam);
                break;
            }
            case 21: {
                handleGetOrganizeUserList(rspParam);
                break;
            }
            case 22: {
                handleReqOrgService(rspParam);
                break;
            }
            //删除组织机构用户
            case 24: {
                handleDeleteOrganizeUser(rspParam);
                break;
            }
            case 26: {
                handleCreateOrganize(rspParam);
                break;
            }
            case 27: {//删除机构
                handleDelOrg(rspParam);
                break;
            }
            case 31: {//编辑机构
                handleUpdteOrgSubject(rspParam);
                break;
            }
            case 32: {
                handleOrgContnetJubao(rspParam);
                break;
            }
            case 33: {
                handleReqGetOrgMemberDetail(rspParam);
                break;
            }
            case 34: {
                handleReqGetOrgMemberTitle(rspParam);
                break;
            }
            case 35: {
                handleReqCreateFolder(rspParam);
                break;
            }
            case 36: {
                handleReqUpdateFolderRight(rspParam);
                break;
            }
            case 37: {
                handleReqListDir(rspParam);
                break;
            }
            case 38: {
                handleReqGetShareFileUpId(rspParam);
                break;
            }
            case 39: {
                handleReqDelDir(rspParam);
                break;
            }
            case 40: {
                handleReqListFile(rspParam);
                break;
            }
            case 41: {
                handleReqDelFile(rspParam);
                break;
            }
            case 42: {
                handleReqGetShareFileDownId(rspParam);
                break;
            }
            case 43: {
                handleReqGetRecommendOrg(rspParam);
                break;
            }
            case 44: {
                handleReqSign(rspParam);
                break;
            }
            case 45:
            case 46: {
                handleReqGetSignList(rspParam);
                break;
            }
            case 47: {
                handleTempletePubOrgnizationContent(rspParam);
                break;
            }
        }
    }

    @Override
    public void notify(RspParam rspParam) {
        if (rspParam.getMid() != 32) return;
        switch (rspParam.getCid()) {
            case 11:
                handleInviteOrganizePush(rspParam);
                // Each handled push is acknowledged after its handler returns; cids not listed
                // here are neither handled nor acknowledged.
                ackMessage(rspParam);
                break;
            case 14:
                handleApplyOrganizePush(rspParam);
                ackMessage(rspParam);
                break;
            case 6://组织机构通知推送
                // Under isYueyun, content pushes go through the template handler, which may wait
                // for a body file download before storing.
                if (ProductConfig.isYueyun()) {
                    handleTempleteContentOrganizePush(rspParam);
                } else {
                    handleContentOrganizePush(rspParam);
                }
                ackMessage(rspParam);
                break;
            case 25:
                handleDelOrganizeUserPush(rspParam);
                ackMessage(rspParam);
                break;
            case 16:
                handleOrgResultPush(rspParam);
                ackMessage(rspParam);
                break;
            case 17:
                handleOrgApplyAnsResultPush(rspParam);
                ackMessage(rspParam);
                break;
            case 28:
                handleOrgDelPush(rspParam);
                ackMessage(rspParam);
                break;
            case 29:
                handleOrgInviteAnsResultPush(rspParam);
                ackMessage(rspParam);
                break;
        }
    }

    /**
     * 判断是否为本人
     *
     * @param ukId 用户Id
     * @return 是否为本人
     */
    @Override
    public boolean isSelf(int ukId) {
        // Compares with the logged-in user's id from the auth service.
        return ukId == ServiceManager.getInstance().getIAuthService().getSelfId();
    }

    /**
     * 获得本人Nick
     *
     * @return nick
     */
    @Override
    public String getSelfNick() {
        return ServiceManager.getInstance().getIAuthService().getSelfName();
    }

    private void onAutoLoginOK() {
        // Starts a full sync of the three id lists with no caller callback.
        syncOrganizeList(null);
    }

    /**
     * Sends the object to every notifier registered for cid, with mid 32. No notifiers means
     * nothing happens.
     */
    private void notifyUI(Object t, int cid) {
        List<JBusiNotifier> jBusiNotifiers = getNotifierList(cid);
        if (jBusiNotifiers != null) {
            for (int i = 0; i < jBusiNotifiers.size(); i++) {
                jBusiNotifiers.get(i).notify(t, 32, cid);
            }
        }
    }


    @Override
    public List<OrganizeEntry> getALLVelidateOrgainzes() {
        // Leaves out orgs with an empty name.
        List<OrganizeEntry> list = new ArrayList<OrganizeEntry>();
        List<OrganizeEntry> listTmp = new ArrayList<OrganizeEntry>();
        OrganizeTable.getInstance().queryOrgainzes(listTmp);
        for (OrganizeEntry entry : listTmp) {
            if (!TextUtils.isEmpty(entry.getName()))
                list.add(entry);
        }
        return list;
    }

    /**
     * 通过orgId 获取通知列表
     */
    @Override
    public void loadPushContentList(final String oragnizeId, final int type, final JBusiCallback jBusiCallback) {

        // Loads the org's push contents on the single-thread pool with start index
        // Integer.MAX_VALUE and a limit of 20, then returns them as 538970113. Nothing is asked of
        // the server.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                int sqlStartIndex = Integer.MAX_VALUE;
                List<IIndexBean> mData = new ArrayList<>();
                OrganizeContentTable.getInstance().queryContentsByOrgId(oragnizeId, mData, type, sqlStartIndex, false, true, 20);
                LogUtil.d(TAG, "mData.size() = " + mData.size());
                if (jBusiCallback != null) {
                    jBusiCallback.callback(mData, 32, 538970113, 0);
                }
            }
        });
    }

    /**
     * 刷新公告(主要用于下拉刷新)
     */
    @Override
    public void onPullDownPushContentToRefresh(final String oragnizeId, final int type, final int startIndex, final JBusiCallback jBusiCallback) {
        // Same local query as loadPushContentList but from the caller's start index with a limit
        // of 10.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                int sqlStartIndex = startIndex;
                List<IIndexBean> mData = new ArrayList<>();
                OrganizeContentTable.getInstance().queryContentsByOrgId(oragnizeId, mData, type, sqlStartIndex, false, true, 10);
                LogUtil.d(TAG, "onPullToRefreshDown mData.size() = " + mData.size());
                if (jBusiCallback != null) {
                    jBusiCallback.callback(mData, 32, 538970113, 0);
                }
            }
        });
    }

    /**
     * 刷新公告(主要用于上拉刷新)
     */
    @Override
    public void onPullUpPushContentToRefresh(final String oragnizeId, final int type, final int startIndex, final JBusiCallback jBusiCallback) {
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                int sqlStartIndex = startIndex;
                List<IIndexBean> mData = new ArrayList<>();
                OrganizeContentTable.getInstance().queryContentsByOrgId(oragnizeId, mData, type, sqlStartIndex, true, true, 10);
                LogUtil.d(TAG, "onPullContentToRefreshUp cData.size() = " + mData.size());
                // The up-direction query sets the direction flag to true; its results are sorted
                // with Collections.sort before being returned as 538970114, so they arrive in the
                // beans' natural order.
                Collections.sort(mData);
                if (jBusiCallback != null) {
                    jBusiCallback.callback(mData, 32, 538970114, 0);
                }
            }
        });
    }

    /**
     * 加载机构消息列表, 并向服务器请求新消息
     */
    @Override
    public void loadContentList(final String oragnizeId, final int type, final JBusiCallback jBusiCallback) {
        // Reads up to 20 stored contents, drops invalid ones, and gets from getLoadIndex both the
        // list for the caller and the index to fetch newer contents from. The server request goes
        // out whenever isHaveNew is true, and the local list is returned only when it is not
        // empty.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                int sqlStartIndex = Integer.MAX_VALUE;
                List<IIndexBean> mData = new ArrayList<>();
                List<IIndexBean> cData = new ArrayList<>();
                OrganizeContentTable.getInstance().queryContentsByOrgId(oragnizeId, mData, type, sqlStartIndex, false, false, 20);
                // Beans with index 0 are removed before getLoadIndex runs, so they cannot affect
                // the computed start index.
                checkContentEffective(mData);
                int reqStartIndex = getLoadIndex(mData, cData);
                if (isHaveNew()) {
                    reqGetOrgContentList(oragnizeId, type, reqStartIndex, 0, true, jBusiCallback);
                }
                LogUtil.d(TAG, "cData.size() = " + cData.size());
                if (jBusiCallback != null && !cData.isEmpty()) {
                    jBusiCallback.callback(cData, 32, 538970113, 0);
                }
            }
        });
    }

    /**
     * Removes every bean whose index is 0, moving the cursor on only when nothing was removed, so
     * that two such beans in a row are both removed. Null beans stay in the list.
     */
    private void checkContentEffective(List<IIndexBean> list) {
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); ) {
                IIndexBean bean = list.get(i);
                if (bean != null) {
                    if (bean.getIndex() == 0) {//无效数据
                        list.remove(i);
                        continue;
                    }
                }
                i++;
            }
        }
    }

    private boolean isHaveNew() {
        return true;
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onPullContentToRefreshDown(final String oragnizeId, final int type, final int startIndex, final JBusiCallback jBusiCallback) {
        // Reads up to 10 stored contents below the start index and lets getDownIndex choose the
        // list to show and the server range to ask for. The local list is always returned as
        // 538970113.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                int sqlStartIndex = startIndex;
                List<IIndexBean> mData = new ArrayList<>();
                List<IIndexBean> cData = new ArrayList<>();
                OrganizeContentTable.getInstance().queryContentsByOrgId(oragnizeId, mData, type, sqlStartIndex, false, false, 10);
                int[] indexs = getDownIndex(mData, cData, startIndex);
                int reqStartIndex = indexs[0];
                int endIndex = indexs[1];
                // The server is asked only when fewer than 10 local items were found and the start
                // index is above 1. Example: 4 items and start 37 send a request; 4 items and
                // start 1 do not.
                if ((cData.size() < 10 && reqStartIndex > 1)) {
                    reqGetOrgContentList(oragnizeId, type, reqStartIndex, endIndex, false, jBusiCallback);
                } else {
                    LogUtil.d(TAG, "cData.size() = " + cData.size() + " reqStartIndex = " + reqStartIndex + " req ignore");
                }
                LogUtil.d(TAG, "onPullToRefreshDown cData.size() = " + cData.size());
                if (jBusiCallback != null) {
                    jBusiCallback.callback(cData, 32, 538970113, 0);
                }
            }
        });
    }

    /**
     * 上拉刷新
     */
    @Override
    public void onPullContentToRefreshUp(final String oragnizeId, final int type, final int startIndex, final JBusiCallback jBusiCallback) {
        // Like the pull-down variant, but upward: the query uses the up flag, the range comes from
        // getUpIndex, and results return as 538970114.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                int sqlStartIndex = startIndex;
                List<IIndexBean> mData = new ArrayList<>();
                List<IIndexBean> cData = new ArrayList<>();

                OrganizeContentTable.getInstance().queryContentsByOrgId(oragnizeId, mData, type, sqlStartIndex, true, false, 10);
                int[] indexs = getUpIndex(mData, cData, startIndex);
                int reqStartIndex = indexs[0];
                int endIndex = indexs[1];
                // Unlike the pull-down path there is no start index check; fewer than 10 local
                // items is enough to ask the server.
                if (cData.size() < 10) {
                    reqGetOrgContentList(oragnizeId, type, reqStartIndex, endIndex, true, jBusiCallback);
                } else {
                    LogUtil.d(TAG, "cData.size() = " + cData.size() + " reqStartIndex = " + reqStartIndex + " req ignore");
                }
                LogUtil.d(TAG, "onPullContentToRefreshUp cData.size() = " + cData.size());
                if (jBusiCallback != null) {
                    jBusiCallback.callback(cData, 32, 538970114, 0);
                }
            }
        });
    }


    @Override
    public void searchOrgByName(final String keyWord, final int page, final JBusiCallback jBusiCallback) {
        // Runs on the single-thread pool. For page 1 it first returns local name matches as the
        // pair (0, list), then asks the server for that page in every case, so page 1 produces two
        // callbacks.
        ThreadPoolManager.getIns().executeInSiglePool(new Runnable() {
            @Override
            public void run() {
                if (1 == page) {
                    List<OrganizeEntry> mData = OrganizeTable.getInstance().searchOrgainzeBName(keyWord);
                    Pair<Integer, List<OrganizeEntry>> pair = Pair.create(0, mData);
                    if (jBusiCallback != null)
                        jBusiCallback.callback(pair, 32, 2097170, 0);
                }
                // The server result comes back through handleReqSearchOrgByName tagged with the
                // requested page, which tells it apart from the local pair tagged 0.
                reqSearchOrgByName(keyWord, page, jBusiCallback);
            }
        });

    }

    private void reqSearchOrgByName(final String keyWord, final int page, final JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(18);
        reqParam.setReqType(-1);
        reqParam.setParam(OrganizePackge.getSearchOrg(keyWord, page));
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The page number is the context so replies can be matched to their page.
        params.put(ret, page);

        onReqSend(ret, 32, jBusiCallback, 2097170);
    }

    /**
     * 响应搜索组织机构
     *
     * @param rspParam
     */
    private void handleReqSearchOrgByName(RspParam rspParam) {
        // On success a failed parse becomes an empty list, so callers see null only when the
        // request itself failed.
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        int page = (int) getParam(rspParam.getSeq());
        List<OrganizeEntry> entrys = null;
        if (rspParam.getErrcode() == 0) {
            entrys = OrganizeParser.parseBatchGetOrgInfo(rspParam.getParam());
            if (entrys == null)
                entrys = new ArrayList<>();
        }
        Pair<Integer, List<OrganizeEntry>> pair = Pair.create(page, entrys);
        onReqHandle(32, jBusiCallback, rspParam, 2097170, pair);
    }

    @Override
    public void reqOrgContnetJubao(String orgid, String contentid, JBusiCallback jBusiCallback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(32);
        reqParam.setReqType(-1);
        // The body is a two-key JSON object with the org id under z and the content id under c; no
        // context is stored.
        reqParam.setParam(String.format("{\"z\":\"%s\",\"c\":\"%s\"}", orgid, contentid));
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        onReqSend(ret, 32, jBusiCallback, 2097184);
    }

    private void handleOrgContnetJubao(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        onReqHandle(32, jBusiCallback, rspParam, 2097184, null);
    }

    @Override
    public void reqReport() {
    }

    /**
     * Logs the result and calls reqReport again after a failure.
     */
    private void handleReport(RspParam param) {
        if (param.getErrcode() == 0) {
            LogUtil.d(TAG, "org report ok");
        } else {
            reqReport();
            LogUtil.d(TAG, "org report error");
        }
    }

    @Override
    public void reqGetOrgMemberDetail(String orgid, int userid, JBusiCallback callback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(33);
        reqParam.setReqType(-1);
        reqParam.setParam(OrganizePackge.getOrgMemberDetail(orgid, userid));
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The org id and user id are kept so the returned detail can be saved to that member's
        // row.
        Pair<String, Integer> p = Pair.create(orgid, userid);
        params.put(ret, p);
        onReqSend(ret, 32, callback, 2097185);
    }

    private void handleReqGetOrgMemberDetail(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        Pair<String, Integer> p = (Pair<String, Integer>) getParam(rspParam.getSeq());
        String detail = null;
        if (rspParam.getErrcode() == 0) {
            // The detail string is read with the same parser used for published content ids, then
            // saved to the member row. The callback receives (userId, detail), with detail null on
            // failure.
            detail = OrganizeParser.parserPubContent(rspParam.getParam());
            OrganizeUserTable.getInstance().updateOrgainzeUserDetail(p.first, p.second, detail);
        }
        Pair<Integer, String> pair = Pair.create(p.second, detail);
        onReqHandle(32, jBusiCallback, rspParam, 2097185, pair);
    }

    @Override
    public void reqGetOrgMemberTitle(String orgId, List<Integer> userIds, JBusiCallback callback) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(34);
        reqParam.setReqType(-1);
        reqParam.setParam(OrganizePackge.getOrgMembersSubject(orgId, userIds));
        reqParam.setLen(0);

        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, orgId);
        onReqSend(ret, 32, callback, 2097186);
    }

    /**
     * Parses member info on success and passes the result, null on failure, to
     * updateOrgainzeUserInfos. The callback receives (orgId, entries).
     */
    private void handleReqGetOrgMemberTitle(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        String orgId = (String) getParam(rspParam.getSeq());
        List<OrganizeMemberEntry> entrys = null;
        if (rspParam.getErrcode() == 0) {
            entrys = OrganizeParser.parseBatchGetMemberInfo(rspParam.getParam());
        }
        OrganizeUserTable.getInstance().updateOrgainzeUserInfos(orgId, entrys);
        Pair<String, List<OrganizeMemberEntry>> pari = Pair.create(orgId, entrys);
        onReqHandle(32, jBusiCallback, rspParam, 2097186, pari);
    }

    @Override
    public void reqCreateFolder(ShareFileDir entry, JBusiCallback jBusiCallback) {
        // Builds the default header for cid 35; the body holds the folder name and its three
        // permission values.
        ReqParam reqParam = getReqParam((byte) 35);
        reqParam.setParam(OrganizePackge.getCreateShareFolder(entry.getOrgId(), entry.getName(), entry.getPermissionMem(),
                entry.getPermissionVip(), entry.getPermissionSub()));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, entry);
        onReqSend(ret, 32, jBusiCallback, 2097187);
    }

    private void handleReqCreateFolder(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        ShareFileDir entry = (ShareFileDir) getParam(rspParam.getSeq());
        // On success the parser writes the server's reply into the same ShareFileDir object, which
        // the callback then receives.
        if (rspParam.getErrcode() == 0)
            OrganizeParser.parserCreateFolder(entry, rspParam.getParam());
        onReqHandle(32, jBusiCallback, rspParam, 2097187, entry);
    }

    @Override
    public void reqUpdateFolderRight(ShareFileDir entry, JBusiCallback jBusiCallback) {
        ReqParam reqParam = getReqParam((byte) 36);
        reqParam.setParam(OrganizePackge.getUpdateFolderRight(entry.getOrgId(), entry.getId(), entry.getPermissionMem(),
                entry.getPermissionVip(), entry.getPermissionSub()));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, entry);
        onReqSend(ret, 32, jBusiCallback, 2097188);
    }

    private void handleReqUpdateFolderRight(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        ShareFileDir entry = (ShareFileDir) getParam(rspParam.getSeq());
        // Returns the folder entry that was sent; no local state is updated.
        onReqHandle(32, jBusiCallback, rspParam, 2097188, entry);
    }

    @Override
    public void reqListDir(String orgId, JBusiCallback jBusiCallback) {
        ReqParam reqParam = getReqParam((byte) 37);
        reqParam.setParam(OrganizePackge.getListDir(orgId));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, orgId);
        onReqSend(ret, 32, jBusiCallback, 2097189);
    }

    private void handleReqListDir(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        String orgId = (String) getParam(rspParam.getSeq());
        // The parser receives the org id so each parsed folder can be tied to it. The callback
        // gets (orgId, dirs), with dirs null on failure.
        List<ShareFileDir> entry = null;
        if (rspParam.getErrcode() == 0) {
            entry = OrganizeParser.parseShareFileDir(orgId, rspParam.getParam());

        }
        Pair<String, List<ShareFileDir>> p = Pair.create(orgId, entry);
        onReqHandle(32, jBusiCallback, rspParam, 2097189, p);
    }

    @Override
    public void reqDelDir(String orgId, String dirId, JBusiCallback jBusiCallback) {
        ReqParam reqParam = getReqParam((byte) 39);
        reqParam.setParam(OrganizePackge.getDelDir(orgId, dirId));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, dirId);
        onReqSend(ret, 32, jBusiCallback, 2097191);
    }

    private void handleReqDelDir(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        String dirID = (String) getParam(rspParam.getSeq());
        onReqHandle(32, jBusiCallback, rspParam, 2097191, dirID);
    }

    @Override
    public void reqListFile(String orgId, String dirId, int page, JBusiCallback jBusiCallback) {
        ReqParam reqParam = getReqParam((byte) 40);
        reqParam.setParam(OrganizePackge.getListFile(orgId, dirId, page));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // Raw nested pairs carry (orgId, (dirId, page)) so the handler can restore all three
        // values.
        Pair secPair = new Pair<>(dirId, page);
        Pair firstPair = new Pair<>(orgId, secPair);
        params.put(ret, firstPair);
        onReqSend(ret, 32, jBusiCallback, 2097192);
    }

    /**
     * Unpacks the nested context, parses the files for that org and folder, and returns (page,
     * files), with files null on failure.
     */
    private void handleReqListFile(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        Pair firstPair = (Pair) getParam(rspParam.getSeq());
        String orgId = firstPair.first.toString();
        Pair secPair = (Pair) firstPair.second;
        String dirId = secPair.first.toString();
        Integer page = (Integer) secPair.second;
        List<ShareFile> entry = null;
        if (rspParam.getErrcode() == 0) {
            entry = OrganizeParser.parseShareFile(orgId, dirId, rspParam.getParam());
        }
        Pair<Integer, List<ShareFile>> data = Pair.create(page, entry);
        onReqHandle(32, jBusiCallback, rspParam, 2097192, data);
    }

    @Override
    public void reqDelFile(ShareFile entry, JBusiCallback jBusiCallback) {
        ReqParam reqParam = getReqParam((byte) 41);
        reqParam.setParam(OrganizePackge.getDelFiel(entry.getOrgId(), entry.getDirId(), entry.getId()));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // Only the file id is kept; the handler returns it as the payload.
        params.put(ret, entry.getId());
        onReqSend(ret, 32, jBusiCallback, 2097193);
    }

    private void handleReqDelFile(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        String id = (String) getParam(rspParam.getSeq());
        onReqHandle(32, jBusiCallback, rspParam, 2097193, id);
    }

    @Override
    public void reqGetShareFileUpId(ShareFile entry, JBusiCallback jBusiCallback) {
        ReqParam reqParam = getReqParam((byte) 38);
        reqParam.setParam(OrganizePackge.getShareFileKey(entry.getOrgId(), entry.getDirId(), entry.getName(), entry.getFileType()));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, entry);
        onReqSend(ret, 32, jBusiCallback, 2097190);
    }

    private void handleReqGetShareFileUpId(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        ShareFile entry = (ShareFile) getParam(rspParam.getSeq());
        // On success the key from the reply is written into the same ShareFile object before it
        // goes to the callback.
        if (rspParam.getErrcode() == 0)
            OrganizeParser.parserGetUpFileKey(entry, rspParam.getParam());
        onReqHandle(32, jBusiCallback, rspParam, 2097190, entry);
    }

    @Override
    public void reqGetShareFileDownId(ShareFile entry, JBusiCallback jBusiCallback) {
        ReqParam reqParam = getReqParam((byte) 42);
        reqParam.setParam(OrganizePackge.getDownloadShareFileKey(entry.getOrgId(), entry.getDirId(), entry.getId()));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, entry);
        onReqSend(ret, 32, jBusiCallback, 2097194);
    }

    private void handleReqGetShareFileDownId(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        ShareFile entry = (ShareFile) getParam(rspParam.getSeq());
        // Uses the same parser as the upload-key handler to write the download key into the entry.
        if (rspParam.getErrcode() == 0)
            OrganizeParser.parserGetUpFileKey(entry, rspParam.getParam());
        onReqHandle(32, jBusiCallback, rspParam, 2097194, entry);
    }

    @Override
    public UserEntity getServiceUser(String orgId) {
        // Returns null until handleReqOrgService has stored a service user for this org.
        return users.get(orgId);
    }

    /**
     * On success with a parsed user, writes the user to TmpUserTable (insert by id, then base
     * info) and caches it under the org id. The callback gets no payload.
     */
    private void handleReqOrgService(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        String orgId = (String) getParam(rspParam.getSeq());
        if (rspParam.getErrcode() == 0) {
            UserEntity entity = OrganizeParser.parseOrgService(rspParam.getParam());
            if (entity != null) {
                TmpUserTable.getInstance().insertUser(entity.getUserId());
                TmpUserTable.getInstance().updateBaseInfo(entity);
                users.put(orgId, entity);
            }
        }
        onReqHandle(32, jBusiCallback, rspParam, 2097174, null);
    }

    @Override
    public void reqGetRecommendOrg(int productId, JBusiCallback jBusiCallback) {
        // The body is a JSON object with the product id under p. A JSONException is only logged,
        // leaving the object empty.
        ReqParam reqParam = getReqParam((byte) 43);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p", productId);
        } catch (JSONException e) {
            LogUtil.d(TAG, "reqGetRecommendOrg", e);
        }
        reqParam.setParam(jsonObject.toString());
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        onReqSend(ret, 32, jBusiCallback, 2097195);
    }

    @Override
    public List<OrganizeEntry> getRecommendOrg() {
        return mRecommendOrgs;
    }

    /**
     * On success a null parse result becomes an empty list; that list is cached in mRecommendOrgs
     * and returned as the pair (0, list). On failure the cache keeps its previous value and the
     * callback gets null.
     */
    private void handleReqGetRecommendOrg(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        Pair<Integer, List<OrganizeEntry>> pair = null;
        if (rspParam.getErrcode() == 0) {
            List<OrganizeEntry> list = OrganizeParser.parseRecommandOrgInfo(rspParam.getParam());
            if (list == null)
                list = new ArrayList<>();
            pair = Pair.create(0, list);
            mRecommendOrgs = list;
        }
        onReqHandle(32, jBusiCallback, rspParam, 2097195, pair);
    }

    @Override
    public void reqSign(String orgid, String sign, String addr, JBusiCallback jBusiCallback) {
        ReqParam reqParam = getReqParam((byte) 44);
        reqParam.setParam(OrganizePackge.getSign(orgid, sign, addr));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        // The address is the context and becomes the callback payload when the sign-in succeeds.
        params.put(ret, addr);
        onReqSend(ret, 32, jBusiCallback, 2097196);
    }

    private void handleReqSign(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        String addr = null;
        if (rspParam.getErrcode() == 0) {
            // The address is read from the context only on success; on failure the callback gets
            // null.
            addr = (String) getParam(rspParam.getSeq());
            OrganizeParser.parserSign(rspParam.getParam());
        }
        onReqHandle(32, jBusiCallback, rspParam, 2097196, addr);
    }

    @Override
    public void reqGetSignList(String date, String orgid, int page, JBusiCallback jBusiCallback) {
        ReqParam reqParam;
        // A non-empty date uses cid 46, otherwise cid 45; both replies go to handleReqGetSignList.
        if (!TextUtils.isEmpty(date)) {
            reqParam = getReqParam((byte) 46);
        } else {
            reqParam = getReqParam((byte) 45);
        }
        reqParam.setParam(OrganizePackge.getSignList(date, orgid, page));
        int ret = JBusiService.getInstance().asyncRequest(reqParam, this);
        params.put(ret, page);
        onReqSend(ret, 32, jBusiCallback, 2097197);
    }

    private void handleReqGetSignList(RspParam rspParam) {
        JBusiCallback jBusiCallback = getCallback(rspParam.getSeq());
        Pair<Integer, List<SignEntry>> p = null;
        if (rspParam.getErrcode() == 0) {
            List<SignEntry> entrys = OrganizeParser.parseSignList(rspParam.getParam());
            // Pairs the requested page with the parsed entries; on failure the whole payload is
            // null.
            p = Pair.create((Integer) getParam(rspParam.getSeq()), entrys);
        }
        onReqHandle(32, jBusiCallback, rspParam, 2097197, p);
    }

    /**
     * Fills the fields shared by every request here: mid 32, request type -1 and length 0, with
     * the given cid. The caller still has to set the body.
     */
    private ReqParam getReqParam(byte cid) {
        ReqParam reqParam = new ReqParam();
        reqParam.setMid(32);
        reqParam.setCid(cid);
        reqParam.setReqType(-1);
        reqParam.setLen(0);
        return reqParam;
    }

    @Override
    public void deletePushContent(String contentId) {
        // Updates the push flag of the stored content instead of deleting the row.
        OrganizeContentTable.getInstance().updatePushFlag(contentId);
    }

    /**
     * Sends a broadcast with the product id and the chat box entry as extras. Nothing is sent when
     * JBusiService has no context.
     */
    private void sendMessageBroadcast(final ChatBox entry) {
        Context context = JBusiService.getInstance().getContext();
        if (context != null) {
            Intent intent = new Intent("com.dravivan.basePro.service.ACTION_school");
            intent.putExtra("EXTRA_PRODUCTID", Resource.PRODUCT_ID);
            intent.putExtra("ENTRY", entry);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void delOrgPopContent() {
        // Clears all rows of OrganizePopContentTable.
        OrganizePopContentTable.getInstance().clear();
    }


}
