package com.dravivan.basePro.service.database.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.lanmenix.util.LogUtil;

import java.util.List;
import java.util.Locale;

/**
 * 弹框推送的机构内容表: the organisation contents pushed as pop-ups (module 0xFE, cid 2). It has the
 * layout and the queries of OrganizeContentTable under its own table name.
 */
public class OrganizePopContentTable extends OrganizeContentTable {

    private static final String TABLE_NAME_POP_CONTENT = "TB_OrgPopContentTable";

    private static OrganizePopContentTable instance;

    public static synchronized OrganizePopContentTable getInstance() {
        if (instance == null) {
            instance = new OrganizePopContentTable();
        }
        return instance;
    }

    private OrganizePopContentTable() {
        mTableName = TABLE_NAME_POP_CONTENT;
    }

    /**
     * Every content of this table is pushed, so it is stored with the push flag that the inherited
     * push queries select.
     */
    @Override
    public synchronized void insertOrgContent(OrganizeContent content) {
        content.setPushFlag(OrganizeContent.FLAG_PUSH);
        super.insertOrgContent(content);
    }

    /**
     * Appends the organisation's pop-up contents, newest first; a null orgId appends those of all
     * organisations.
     */
    public synchronized void queryContents(String orgId, List<IIndexBean> mData) {
        String sql = String.format(Locale.getDefault(), "select * from %s%s order by %s desc",
                mTableName, orgId == null ? "" : " where " + ORG_ID + " = ?", TIMESTAMP);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, orgId == null ? null : new String[]{orgId});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    mData.add(loadContent(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized void clear() {
        String sql = String.format(Locale.getDefault(), "delete from %s", mTableName);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(TAG, sql);
        db.execSQL(sql);
    }
}
