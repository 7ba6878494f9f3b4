/*
 * Throttles repeated server requests. Each command, built from a module byte and a command byte,
 * keeps the time and key parameter of its last send, and needReq decides whether it may be sent
 * again. The in-memory map is filled once from the database when the singleton is created, and
 * addLog or setLog update it. Only the commands in SAVE_LOGS_CMD are also written back to the
 * database, so all others start empty on each process start.
 */
package com.dravivan.basePro.service;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.simple.ReqTimeLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lanmenix.util.CharacterUtil;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: ReqTimeLogService.java
 * @Package com.dravivan.basePro.service
 * @Description: 请求间隔
 */
public class ReqTimeLogService {
    private static final String TAG = ReqTimeLogService.class.getSimpleName();
    /**
     * Created on the first getInstance call; the constructor reads the database, so that first
     * call bears the cost.
     */
    static ReqTimeLogService instance;

    /**
     * (byte) 129 wraps to -127 in Java; the keys here are built with the same cast, so they still
     * match.
     */
    static short[] SAVE_LOGS_CMD = new short[]{
            CharacterUtil.getShort((byte) 101, (byte) 127),//获取下载ID
            CharacterUtil.getShort((byte) 32, (byte) 3),//评论列表
            CharacterUtil.getShort((byte) 129, (byte) 53),//获取客户端版本信息
    };

    /**
     * 间隔时间
     */
    private static Map<Short, Long> reqGap = new HashMap<Short, Long>();

    static {
        //一天
        reqGap.put(CharacterUtil.getShort((byte) 101, (byte) 127), (long) 24 * 60 * 60 * 1000);
        //10分钟
        reqGap.put(CharacterUtil.getShort((byte) 34, (byte) 23), (long) 10 * 60 * 1000);
        //10分钟
        reqGap.put(CharacterUtil.getShort((byte) 32, (byte) 3), (long) 10 * 60 * 1000);
        //两天
        reqGap.put(CharacterUtil.getShort((byte) 32, (byte) 21), (long) 2 * 24 * 60 * 60 * 1000);
        //一周
        reqGap.put(CharacterUtil.getShort((byte) 129, (byte) 53), (long) 7 * 24 * 60 * 60 * 1000);
        //十分钟
        reqGap.put(CharacterUtil.getShort((byte) 129, (byte) 62), (long) 10 * 60 * 1000);
        //10分钟
        reqGap.put(CharacterUtil.getShort((byte) 129, (byte) 66), (long) 10 * 60 * 1000);
        //10分钟
        reqGap.put(CharacterUtil.getShort((byte) 129, (byte) 67), (long) 10 * 60 * 1000);

    }

    /**
     * Last request per command key; needReq reads only this map, whether an entry came from the
     * database or from this run.
     */
    private Map<Short, ReqTimeLog> logs;

    private ReqTimeLogService() {
        logs = new HashMap<Short, ReqTimeLog>();
        DbUtils db = DatabaseManager.getInstance().getDbUtil();
        try {
            List<ReqTimeLog> dbLog = db.findAll(Selector.from(ReqTimeLog.class));
            if (dbLog != null) {
                for (ReqTimeLog log : dbLog) {
                    logs.put(log.getReqCmd(), log);
                }
            }
        } catch (DbException e) {
            // findAll failed, so the map stays empty and needReq returns true for every command
            // until logs are added.
            LogUtil.e(TAG, "ReqTimeLogService", e);
        }
    }

    public static ReqTimeLogService getInstance() {
        if (instance == null) {
            instance = new ReqTimeLogService();
        }
        return instance;
    }

    /**
     * Stamps the command with the current time and key. The map is updated before the save, so a
     * failed database write still throttles requests for this run.
     */
    public void addLog(byte mid, byte cid, String keyParam) {
        short reqCmd = CharacterUtil.getShort(mid, cid);
        ReqTimeLog reqTimeLog = logs.get(reqCmd);
        if (reqTimeLog == null) {
            reqTimeLog = new ReqTimeLog();
            reqTimeLog.setReqTime(DateUtil.currentTime());
            reqTimeLog.setReqCmd(reqCmd);
            reqTimeLog.setKeyParam(keyParam);
        } else {
            reqTimeLog.setReqTime(DateUtil.currentTime());
            reqTimeLog.setKeyParam(keyParam);
        }
        logs.put(reqCmd, reqTimeLog);
        if (saveCmdContain(reqCmd)) {
            DbUtils db = DatabaseManager.getInstance().getDbUtil();
            /**
             * logs保存缓存，需要特殊处理的数据保存到数据库
             */
            try {
                db.saveOrUpdate(reqTimeLog);
            } catch (DbException e) {
                LogUtil.d(TAG, "save log");
            }
        }
    }

    /**
     * Sets an explicit time but leaves any stored key unchanged. A new entry gets no key, and
     * needReq then treats any non-null keyParam as different from it.
     */
    public void setLog(byte mid, byte cid, long time) {
        short reqCmd = CharacterUtil.getShort(mid, cid);
        ReqTimeLog reqTimeLog = logs.get(reqCmd);
        if (reqTimeLog == null) {
            reqTimeLog = new ReqTimeLog();
            reqTimeLog.setReqTime(time);
            reqTimeLog.setReqCmd(reqCmd);

        } else {
            reqTimeLog.setReqTime(time);
        }
        logs.put(reqCmd, reqTimeLog);

        if (saveCmdContain(reqCmd)) {
            DbUtils db = DatabaseManager.getInstance().getDbUtil();
            /**
             * logs保存缓存，需要特殊处理的数据保存到数据库
             */
            try {
                db.saveOrUpdate(reqTimeLog);
            } catch (DbException e) {
                LogUtil.d(TAG, "save log");
            }
        }

    }

    /**
     * Returns true when there is no log, keyParam is null, or keyParam differs from the stored
     * key; otherwise it returns true only once the command's gap has elapsed. Commands with no
     * reqGap entry use a gap of 0. Example: (32,3) has 10*60*1000 = 600,000 ms; logged at t with
     * key "a", a call at t+300,000 with "a" returns false, and one at t+600,000 returns true.
     */
    public boolean needReq(byte mid, byte cid, String keyParam) {
        short reqCmd = CharacterUtil.getShort(mid, cid);
        Long l = reqGap.get(reqCmd);
        long gap = 0;
        if (l != null) {
            gap = l.longValue();
        }
        ReqTimeLog reqTimeLog = logs.get(reqCmd);
        if (reqTimeLog == null) {
            return true;
        } else if (keyParam == null) {
            return true;
        } else if (reqTimeLog.getKeyParam() != keyParam && !keyParam.equals(reqTimeLog.getKeyParam())) {
            return true;
        } else if (DateUtil.currentTime() - reqTimeLog.getReqTime() >= gap) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Linear scan over the three persisted commands; it keeps looping after a match, which does
     * not change the result.
     */
    private boolean saveCmdContain(short reqCmd) {
        boolean contain = false;
        for (int i = 0; i < SAVE_LOGS_CMD.length; i++) {
            if (reqCmd == SAVE_LOGS_CMD[i])
                contain = true;
        }
        return contain;
    }

}
