/*
 * Keeps link entries attached to organization content, one row per entry with content id, title,
 * poster id, link URL and owning organization id. Each write first deletes any row with the same
 * content id and title, so saving an entry again replaces it. Rows are read back per content id,
 * deleted per organization or per content id, and searched by title text. The search joins
 * TB_OrgainzeTable to add the organization name and logo.
 */
package com.dravivan.basePro.service.database.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.dravivan.basePro.service.entity.orgnaize.UrlEntry;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrganizeContentSubTable implements TableProtocol {

    protected String TAG = OrganizeContentSubTable.class.getSimpleName();

    private static final String TABLE_NAME = "TB_OrgContnetSubTable";

    private static final String ID = "ID";
    private static final String CONTENT_ID = "CONTENT_ID";
    /**
     * The index constants are positions in a "select *" row, following createTable: ID 0,
     * CONTENT_ID 1, CONTENT_DESC 2, POSTER_ID 3, LINK_URL 4, ORG_ID 5.
     */
    private static final int CONTENT_ID_INDEX = 1;
    private static final String CONTENT_DESC = "CONTENT_DESC";
    private static final int CONTENT_DESC_INDEX = 2;
    private static final String POSTER_ID = "POSTER_ID";
    private static final String LINK_URL = "LINK_URL";
    private static final String ORG_ID = "ORG_ID";
    private static final int ORG_ID_INDEX = 5;

    private static OrganizeContentSubTable instance;

    public synchronized static OrganizeContentSubTable getInstance() {
        if(instance == null) {
            instance = new OrganizeContentSubTable();
        }
        return instance;
    }

    private OrganizeContentSubTable(){}


    @Override
    public void createTable(SQLiteDatabase db) {
        String sql = String.format(Locale.getDefault(),
                "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,%s TEXT,%s TEXT, %s TEXT, %s TEXT, %s TEXT)",
                TABLE_NAME,
                ID,
                CONTENT_ID,
                CONTENT_DESC,
                POSTER_ID,
                LINK_URL,
                ORG_ID
        );

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName(), sql);
        database.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Deletes, then inserts. Saving content "c1" titled "Intro" twice leaves one row. Saving "c1"
     * as "Intro" and then as "Outro" leaves two rows. The title goes into CONTENT_DESC and the
     * logo into POSTER_ID.
     */
    public synchronized void insertContentSub(UrlEntry urlEntry,String orgId){

        String sql = String.format("delete from %s  where %s=? and %s=?",
                TABLE_NAME,
                CONTENT_ID,
                CONTENT_DESC
        );
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new Object[]{urlEntry.getContentId(),urlEntry.getTitle() });
        sql = String.format("insert into %s(%s,%s,%s,%s,%s) values(?,?,?,?,?)",
                TABLE_NAME,
                CONTENT_ID,
                CONTENT_DESC,
                POSTER_ID,
                LINK_URL,
                ORG_ID
        );
        db.execSQL(sql, new String[]{
                urlEntry.getContentId(),
                urlEntry.getTitle(),
                urlEntry.getLogo(),
                urlEntry.getUrl(),
                orgId
        });
    }

    /**
     * A null list is ignored. Each entry goes through the single-entry method, so the
     * delete-then-insert rule applies per entry.
     */
    public synchronized void insertContentSub(List<UrlEntry> urlEntries, String orgId){
        if(urlEntries != null) {
            for (UrlEntry urlEntry : urlEntries) {
                insertContentSub(urlEntry, orgId);
            }
        }
    }

    /**
     * Appends to the caller's list without clearing it. Each entry takes its content id from the
     * argument and its other fields by column name. A read error is logged and leaves only the
     * entries added before it.
     */
    public synchronized void queryContentSubs(String contentId,List<UrlEntry> urlEntries){

        String sql=String.format("select * from %s where %s=?",
                TABLE_NAME,
                CONTENT_ID
        );
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contentId)});
        try{
            if(cursor!=null&&cursor.moveToFirst()){
                do {
                    UrlEntry urlEntry = new UrlEntry();
                    urlEntry.setContentId(contentId);
                    urlEntry.setTitle(cursor.getString(cursor.getColumnIndex(CONTENT_DESC)));
                    urlEntry.setLogo(cursor.getString(cursor.getColumnIndex(POSTER_ID)));
                    urlEntry.setUrl(cursor.getString(cursor.getColumnIndex(LINK_URL)));
                    urlEntries.add(urlEntry);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            LogUtil.e(TAG, e);
        }finally {
            if(cursor!=null){
                cursor.close();
            }
        }
    }

    /**
     * 删除该组织下的所有内容
     */
    public void delteOrgSubContents(String orgId){

        String sql = String.format("delete from %s where %s =?",
                TABLE_NAME,
                ORG_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new Object[]{orgId});

    }

    /**
     * 删除指定的内容
     */
    public void delteOrgSubContent(String contentId){
        // Matches on content id alone, so every title stored under that id is removed together.
        String sql = String.format("delete from %s where %s=?",
                TABLE_NAME,
                CONTENT_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql, new Object[]{contentId});
    }

    /**
     * Builds and returns a new list, empty when nothing matches. A row is returned when its ORG_ID
     * equals some ORGAINZE_ID in TB_OrgainzeTable and its title contains the keyword.
     */
    public List<SearchOrgEntry> queryOrgByKeyWord(String keyword){

        // b.* is listed first, so b's columns keep positions 0 to 5 and the index constants still
        // hold. The two organization columns follow and are looked up by name.
        String sql=String.format(Locale.getDefault(),
                "select   b.* ,a.ORGAINZE_NAME, a.LOGO_ID from   TB_OrgainzeTable   a,%s   b   where   a.ORGAINZE_ID=b.%s and (%s like ?)",
                TABLE_NAME,
                ORG_ID,
                CONTENT_DESC
        );
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The keyword is wrapped in % wildcards, so "news" matches a title such as "Daily news".
        // An empty keyword becomes "%%" and matches every non-null title.
        Cursor cursor = db.rawQuery(sql, new String[]{"%" + keyword + "%"});
        List<SearchOrgEntry> list=new ArrayList<>();
        try{
            if(cursor != null && cursor.moveToFirst()){
                do{
                    SearchOrgEntry orgEntry=new SearchOrgEntry();
                    orgEntry.setOrgId(cursor.getString(ORG_ID_INDEX));
                    orgEntry.setOrgName(cursor.getString(cursor.getColumnIndex("ORGAINZE_NAME")));
                    orgEntry.setLogoId(cursor.getString(cursor.getColumnIndex("LOGO_ID"))) ;
                    orgEntry.setContentId(cursor.getString(CONTENT_ID_INDEX));
                    orgEntry.setContent(cursor.getString(CONTENT_DESC_INDEX));
                    orgEntry.setLinkUrl(cursor.getString(cursor.getColumnIndex(LINK_URL)));
                    list.add(orgEntry);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            // The error is logged at debug level, and the rows read before it are still returned.
            LogUtil.d(TAG, e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return list;
    }
}
