/*
 * Stores organization content items in one SQLite table and maps rows to and from OrganizeContent
 * objects, through a single shared instance. Every row is read by fixed column position after a
 * "select *", so the index constants, the CREATE statement and the ALTER steps in updateTable must
 * all keep the same column order. Writes check for an existing CONTENT_ID and then either update
 * that row or delete and re-insert it. Both paths also write attachments to OrgContentAttachTable.
 * Reads fill in the organization's name, logo and type from the organize service, along with
 * attachments and sub-URLs from the two companion tables. The remaining methods count rows, flip
 * flags such as PARISE_ME, STATUS and PUSH_FLAG, and delete rows by content or organization.
 */
package com.dravivan.basePro.service.database.org;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.TableProtocol;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.SearchOrgEntry;
import com.dravivan.basePro.service.entity.orgnaize.UrlEntry;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The table name is held in an instance field and the constructor is protected, so a subclass can
 * run every statement here against its own table.
 */
public class OrganizeContentTable implements TableProtocol {

    /**
     * Created lazily by getInstance; guarded by the class lock.
     */
    private  static OrganizeContentTable instance;

    /**
     * Reassigned in the constructor, so log lines carry the runtime subclass name.
     */
    protected String TAG = OrganizeContentTable.class.getSimpleName();

    private static final String TABLE_NAME_ORGCONTENT = "TB_OrgContentTable";

    /**
     * Each *_INDEX is the zero-based position of its column in the CREATE statement; loadContent
     * and the search reader rely on these positions instead of on column names.
     */
    private static final String ID = "ID";
    private static final int ID_INDEX = 0;
    protected static final String ORG_ID = "ORG_ID";
    private static final int ORG_ID_INDEX = 1;
    private static final String CONTENT_ID = "CONTENT_ID";
    private static final int CONTENT_ID_INDEX = 2;
    private static final String CONTENT_NAME = "CONTENT_NAME";
    private static final int CONTENT_NAME_INDEX = 3;
    private static final String CONTENT = "CONTENT";
    private static final int CONTENT_INDEX = 4;
    private static final String FCONTENT = "FCONTENT";
    private static final int FCONTENT_INDEX = 5;
    protected static final String TIMESTAMP = "TIMESTAMP";
    private static final int TIMESTAMP_INDEX = 6;
    private static final String PARISE_COUNT = "PARISE_COUNT";
    private static final int PARISE_COUNT_INDEX = 7;
    private static final String READ_COUNT = "READ_COUNT";
    private static final int READ_COUNT_INDEX = 8;
    private static final String STATUS = "STATUS";
    private static final int STATUS_INDEX = 9;
    private static final String USER = "USER";
    private static final int USER_INDEX = 10;
    private static final String PARISE_ME = "PARISE_ME";
    private static final int PARISE_ME_INDEX = 11;
    private static final String LINK_URL="LINK_URL";
    private static final int LINK_URL_INDEX=12;
    private static final String CONTENT_NO="CONTENT_NO";
    private static final int CONTENT_INDEX_INDEX = 13;
    private static final String POSTER_ID="POSTER_ID";
    private static final int POSTER_ID_INDEX = 14;
    private static final String FROM_PLATFORM="FROM_PLATFORM";
    private static final int FROM_PLATFORM_INDEX = 15;
    protected static final String SUB_INDEX = "SUB_INDEX";
    private static final int SUB_INDEX_INDEX = 16;
    private static final String VIP_INDEX="VIP_INDEX";
    private static final int VIP_INDEX_INDEX = 17;
    private static final String HAVE_MORE="HAVE_MORE";
    private static final int HAVE_MORE_INDEX = 18;
    private static final String STYLE="style";
    private static final int STYLE_INDEX = 19;
    private static final String ADDTION="addtion";
    private static final int ADDTION_INDEX = 20;
    private static final String PUSH_FLAG = "push_flag";
    private static final int PUSH_FLAG_INDEX = 21;

    /**
     * Read by every statement in this class except queryOrgByKeyWord, which formats in the fixed
     * table name instead.
     */
    protected String mTableName = TABLE_NAME_ORGCONTENT;

    /**
     * Synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized OrganizeContentTable getInstance(){
        if(instance == null){
            instance = new OrganizeContentTable();
        }

        return instance;
    }


    protected OrganizeContentTable(){
        TAG = getClass().getSimpleName();
    }
    /**
     * Builds the table with all 22 columns in index order. The three protected name constants are
     * declared protected, so subclasses can use the same column names.
     */
    @Override
    public void createTable(SQLiteDatabase database) {
        String orgContentTable = "CREATE TABLE IF NOT EXISTS ";
        // The placeholders line up one-to-one with the name list passed to format below, starting
        // with the table name and ID. Reordering either one shifts every *_INDEX read.
        orgContentTable += "%s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER default 0,%s INTEGER default 0,%s INTEGER default 0,%s integer,%s INTEGER default 0,%s text,%s integer,%s text,%s integer,%s integer default 0,%s integer default 0,%s integer default 0,%s integer default 0,%s text,%s integer default 0)";
        String sql = String.format(Locale.getDefault(), orgContentTable, mTableName, ID,
                ORG_ID, CONTENT_ID, CONTENT_NAME, CONTENT, FCONTENT, TIMESTAMP,
                PARISE_COUNT, READ_COUNT, STATUS, USER,PARISE_ME,LINK_URL,CONTENT_NO,POSTER_ID,FROM_PLATFORM,SUB_INDEX,VIP_INDEX,HAVE_MORE,STYLE,ADDTION,PUSH_FLAG);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        LogUtil.printInfo(getClass().getName() , sql);
        db.execSQL(sql);
    }

    @Override
    public void updateTable(SQLiteDatabase database) {
        // CREATE IF NOT EXISTS does nothing to an existing table, so each missing column is then
        // added one at a time. New columns are appended at the end, and these steps run in CREATE
        // order, so an upgraded table ends up with the same positions as a fresh one.
        createTable(database);
        if(!DatabaseManager.fieldExist(database , mTableName , LINK_URL)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(LINK_URL);
            alertSql.append(" text");
            database.execSQL(alertSql.toString());
        }
        if(!DatabaseManager.fieldExist(database , mTableName , CONTENT_NO)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(CONTENT_NO);
            alertSql.append(" integer");
            database.execSQL(alertSql.toString());
        }
        if(!DatabaseManager.fieldExist(database , mTableName , POSTER_ID)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(POSTER_ID);
            alertSql.append(" text");
            database.execSQL(alertSql.toString());
        }

        if(!DatabaseManager.fieldExist(database , mTableName , FROM_PLATFORM)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(FROM_PLATFORM);
            alertSql.append(" integer");
            database.execSQL(alertSql.toString());
        }

        // The index columns default to 0, so rows written before the upgrade count as index 0 in
        // range queries.
        if(!DatabaseManager.fieldExist(database , mTableName , SUB_INDEX)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(SUB_INDEX);
            alertSql.append(" integer default 0");

            database.execSQL(alertSql.toString());
        }

        if(!DatabaseManager.fieldExist(database , mTableName , VIP_INDEX)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(VIP_INDEX);
            alertSql.append(" integer default 0");

            database.execSQL(alertSql.toString());
        }

        if(!DatabaseManager.fieldExist(database , mTableName , HAVE_MORE)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(HAVE_MORE);
            alertSql.append(" integer default 0");

            database.execSQL(alertSql.toString());
        }
        if(!DatabaseManager.fieldExist(database , mTableName , STYLE)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(STYLE);
            alertSql.append(" integer default 0");

            database.execSQL(alertSql.toString());
        }

        if(!DatabaseManager.fieldExist(database , mTableName , ADDTION)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(ADDTION);
            alertSql.append(" text");

            database.execSQL(alertSql.toString());
        }
        if(!DatabaseManager.fieldExist(database , mTableName , PUSH_FLAG)){
            StringBuilder alertSql = new StringBuilder();
            alertSql.append("alter table ");
            alertSql.append(mTableName);
            alertSql.append(" add ");
            alertSql.append(PUSH_FLAG);
            alertSql.append(" integer default 0");

            database.execSQL(alertSql.toString());
        }

    }


    /**
     * Writes content as a new row, replacing any row with the same CONTENT_ID and ORG_ID. Any
     * exception is logged, not thrown, so callers cannot tell whether the write succeeded.
     */
    public synchronized void insertOrgContent(OrganizeContent content){

        // Deleting first keeps at most one row per content and organization pair, because the
        // table has no unique constraint on those columns.
        String delete_state_sql = "delete from "+mTableName+" where "+CONTENT_ID+"=? and "+ORG_ID+"=?";

        // There are 17 column placeholders and 17 value markers. ID, CONTENT_NO, POSTER_ID and
        // FROM_PLATFORM are left to their defaults.
        String insert_sql = "insert into "+mTableName+"(%s, %s, %s,%s, %s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) "
                +"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        // Type 2 stores content.getIndex() in VIP_INDEX, and any other type stores it in
        // SUB_INDEX. For example, type 2 with index 7 leaves SUB_INDEX at its default of 0.
        String index = SUB_INDEX;
        if(content.getType() == 2){
            index = VIP_INDEX;
        }

        String sql = String.format(insert_sql, ORG_ID, CONTENT_ID, CONTENT_NAME, CONTENT, FCONTENT, TIMESTAMP,
                PARISE_COUNT, READ_COUNT, USER,PARISE_ME,LINK_URL,PUSH_FLAG,index,HAVE_MORE,ADDTION, STYLE,STATUS);
        try {

            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

            db.execSQL(delete_state_sql, new Object[]{content.getContentId(), content.getOrgnizeId()});

            LogUtil.printInfo(getClass().getName() , sql);

            // The values follow the column list above position by position, with PARISE_ME stored
            // as 1 or 0.
            db.execSQL(sql, new Object[]{content.getOrgnizeId(), content.getContentId(), content.getName(), content.getContent(),
                    content.getfContent(), content.getTimeStamp(), content.getPariseCount(), content.getReadCount(), content.getPublishUserId(),
                    content.isPariseByMe() ? 1 : 0, content.getLinkUrl(), content.getPushFlag(), content.getIndex(),content.getHaveMore(), content.getAddtion(),content.getStyle(),content.getStatus()});

            // Runs only after both SQL statements succeed, because an exception above skips
            // straight to the catch.
            OrgContentAttachTable.getInstance().insertAttachs(content.getContentId(), content.getAttachs());

        }catch (Exception e){
            LogUtil.e(TAG, e);
        }


    }

    /**
     * Upserts each item, overwriting ORG_ID on rows that already exist. A null list does nothing,
     * and a null element is skipped by updateContentDetail.
     */
    public synchronized void insertOrgContents(List<OrganizeContent> contents){
        if(contents != null){
            for(OrganizeContent content : contents){
                updateContentDetail(content , true);
            }
        }
    }

    /**
     * Matches on CONTENT_ID alone, so a row under any organization counts as present. Returns true
     * on the first row found and false when there are none.
     */
    public boolean isOrgContentExist(String contentId){
        String state_sql = "select %s from %s where %s=?";
        String sql = String.format(state_sql, ID , mTableName , CONTENT_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{contentId});
        try{
            if(cursor != null){
                if(cursor.moveToFirst()) {
                    return true;
                }
            }
        }catch(Exception e){
            LogUtil.e(TAG, e);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return false;
    }




    /**
     * Inserts the content if no row has its CONTENT_ID; otherwise updates every row with that
     * CONTENT_ID. USER, PARISE_ME, PUSH_FLAG, STATUS and ADDTION are not in either UPDATE, so
     * their stored values survive a refresh. Unlike insertOrgContent, this path has no catch, so
     * SQL errors reach the caller.
     */
    public synchronized void updateContentDetail(OrganizeContent content , boolean isUpdateOrgId){
        if (content == null){
            return;
        }

        boolean contentExist = isOrgContentExist(content.getContentId());
        if(!contentExist){
            // The insert path writes ORG_ID no matter what isUpdateOrgId says.
            insertOrgContent(content);
            return;
        }

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        String sql = "";
        Object[] sqlParam = null;

        String index = SUB_INDEX;
        if(content.getType() == 2){
            index = VIP_INDEX;
        }

        // When true, ORG_ID is also set to the content's organization. When false, the row keeps
        // its stored ORG_ID.
        if(isUpdateOrgId){

            String update_sql = "update "+mTableName+" set %s = ?, %s = ? , %s = ? , %s = ?,%s = ?,%s = ?,%s=?,%s=?,%s=?,%s=?,%s=? where %s = ?";

            sql = String.format(update_sql, CONTENT_NAME, CONTENT, FCONTENT, TIMESTAMP,
                    PARISE_COUNT, READ_COUNT, ORG_ID,LINK_URL,index,HAVE_MORE,STYLE,CONTENT_ID);

            // The parameter order must match the formatted column order, with CONTENT_ID last for
            // the WHERE clause.
            sqlParam = new Object[]{
                    content.getName(), content.getContent(), content.getfContent(), content.getTimeStamp(),
                    content.getPariseCount(), content.getReadCount(), content.getOrgnizeId(),content.getLinkUrl() , content.getIndex(),content.getHaveMore(), content.getStyle(), content.getContentId()
            };

        }else{

            String update_sql = "update "+mTableName+" set %s = ?, %s = ? , %s = ? , %s = ?,%s = ?,%s = ?,%s = ?,%s = ?,%s = ? where %s = ?";

            sql = String.format(update_sql, CONTENT_NAME, CONTENT, FCONTENT, TIMESTAMP,
                    PARISE_COUNT, READ_COUNT, index,HAVE_MORE,STYLE,CONTENT_ID);

            sqlParam = new Object[]{
                    content.getName(), content.getContent(), content.getfContent(), content.getTimeStamp(),
                    content.getPariseCount(), content.getReadCount(), content.getIndex(),content.getHaveMore(), content.getStyle(), content.getContentId()
            };

        }

        LogUtil.printInfo(getClass().getName() , sql);

        db.execSQL(sql, sqlParam);

        // Refreshes attachments for this CONTENT_ID after the row update.
        OrgContentAttachTable.getInstance().insertAttachs(content.getContentId(), content.getAttachs());

    }


    /**
     * Sets ADDTION on every row whose CONTENT_ID equals the first argument.
     */
    public synchronized void updateAddtionByOrgId(String contentId , String addtion){

        // The literal "?" is formatted in as the value, so ADDTION is bound as a parameter like
        // the id.
        String sql = String.format("update %s set %s=%s where %s=?" , mTableName , ADDTION , "?", CONTENT_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        db.execSQL(sql , new Object[]{addtion, contentId});
    }


    /**
     * Returns one pushed row per ORG_ID, newest TIMESTAMP first, each carrying that organization's
     * unread count. Returns null, not an empty list, when no row has PUSH_FLAG 1 or an exception
     * occurs before the first row.
     */
    public synchronized List<OrganizeContent> queryPushContents(){
        // The inner query sorts pushed rows by ascending TIMESTAMP, and the outer GROUP BY
        // collapses them to one row per organization. SQLite takes the bare columns of each group
        // from one of its rows.
        String state_sql = "select * from (select * from %s where %s=%d order by %s asc) group by %s order by %s desc";
        String sql = String.format(Locale.getDefault(), state_sql, mTableName, PUSH_FLAG, 1, TIMESTAMP , ORG_ID ,TIMESTAMP);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<OrganizeContent> datas = null;
        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    datas = new ArrayList<>();
                    do{
                        OrganizeContent content = loadContent(cursor);
                        // Issues one extra count query per returned organization.
                        content.setUnReadCount(queryContentUnReadCount(content.getOrgnizeId()));
                        datas.add(content);
                    }while(cursor.moveToNext());
                }
            }
        }catch(Exception e){
            LogUtil.e(TAG, e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return datas;
    }


    /**
     * Reads only the newest pushed row and fills just id, organization, name, content and
     * timestamp. Returns null when there is no pushed row.
     */
    public synchronized OrganizeContent queryLastPushContent(){
        String state_sql = "select * from %s where %s=%d order by %s desc";
        String sql = String.format(Locale.getDefault(), state_sql, mTableName, PUSH_FLAG, 1, TIMESTAMP);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        OrganizeContent content = null;
        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    content = new OrganizeContent();
                    content.setContentId(cursor.getString(CONTENT_ID_INDEX));
                    content.setOrgnizeId(cursor.getString(ORG_ID_INDEX));
                    content.setName(cursor.getString(CONTENT_NAME_INDEX));
                    content.setContent(cursor.getString(CONTENT_INDEX));

                    long timestamp = cursor.getLong(TIMESTAMP_INDEX);
                    content.setTimeStamp(timestamp);
                    // Sub-URLs are loaded only to borrow a title. If the first entry is non-null,
                    // its title replaces the stored name.
                    OrganizeContentSubTable.getInstance().queryContentSubs(content.getContentId(), content.getUrlList());
                    if(!content.getUrlList().isEmpty()){
                        UrlEntry entry = content.getUrlList().get(0);
                        if(entry != null) content.setName(entry.getTitle());
                    }
                    // The list is emptied again, so the returned object carries no URLs.
                    content.getUrlList().clear();
                }
            }
        }catch(Exception e){
            LogUtil.e(TAG, e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return content;
    }


    /**
     * Appends a page of an organization's rows to mData, keyed on SUB_INDEX relative to fromIndex.
     * For example, fromIndex 50, queryCount 20 and upSlip false give up to 20 rows with SUB_INDEX
     * below 50, highest first: 49 down to 30 when indexes are contiguous. With upSlip true, it
     * returns rows above 50 in ascending order. mData is never cleared, and queryCount is
     * concatenated into the SQL as a number.
     */
    public synchronized void queryContentsByOrgId(String orgId , List<IIndexBean> mData , int type, int fromIndex , boolean upSlip , boolean pushOnly , int queryCount){

        String subState = "<";
        String ordInfo = "desc";

        if(upSlip){
            subState = ">";
            ordInfo = "asc";
        }

        // the range and order always use SUB_INDEX, whatever the type
        String baseSql = "select * from %s where %s=? and %s %s %d  order by %s %s LIMIT "+queryCount;
        String sql = String.format(Locale.getDefault(), baseSql, mTableName, ORG_ID, SUB_INDEX ,subState , fromIndex, SUB_INDEX, ordInfo);

        // pushOnly keeps the same range and order and adds PUSH_FLAG = 1.
        if(pushOnly){
            baseSql = "select * from %s where %s=? and %s %s %d and %s=%d order by %s %s LIMIT "+queryCount;
            sql = String.format(Locale.getDefault(), baseSql, mTableName, ORG_ID, SUB_INDEX ,subState , fromIndex , PUSH_FLAG , 1 , SUB_INDEX , ordInfo);
        }

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(orgId)});

        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    do{
                        OrganizeContent content = loadContent(cursor);
                        // Type 1 reports each row's SUB_INDEX as its index; any other type reports
                        // VIP_INDEX, while the selection still follows SUB_INDEX.
                        switch (type){
                            case 1:
                                content.setIndex(cursor.getInt(SUB_INDEX_INDEX));
                                break;
                            default:
                                content.setIndex(cursor.getInt(VIP_INDEX_INDEX));
                                break;
                        }
                        mData.add(content);
                    }while(cursor.moveToNext());

                }
            }
        }catch(Exception e){
            LogUtil.e(TAG ,e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }



    /**
     * Returns the first row with this CONTENT_ID, fully loaded, or null when none exists or
     * reading fails.
     */
    public synchronized OrganizeContent queryContentsByContentId(String contentId){

        String baseSql = "select * from %s where %s=?";
        String sql = String.format(Locale.getDefault(), baseSql, mTableName, CONTENT_ID);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contentId)});

        OrganizeContent content = null;

        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    content = loadContent(cursor);
                }
            }
        }catch(Exception e){
            LogUtil.e(TAG ,e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return content;
    }


    /**
     * Maps the cursor's current row by fixed position, so the cursor must come from a "select *"
     * on this table with columns in CREATE order. STATUS, PUSH_FLAG, the index columns and type
     * are not copied.
     */
    protected OrganizeContent loadContent(Cursor cursor){

        OrganizeContent content = null;

        content = new OrganizeContent();
        content.setContentId(cursor.getString(CONTENT_ID_INDEX));
        content.setOrgnizeId(cursor.getString(ORG_ID_INDEX));
        content.setName(cursor.getString(CONTENT_NAME_INDEX));
        content.setContent(cursor.getString(CONTENT_INDEX));
        content.setfContent(cursor.getString(FCONTENT_INDEX));
        content.setReadCount(cursor.getInt(READ_COUNT_INDEX));

        long timestamp = cursor.getLong(TIMESTAMP_INDEX);
        content.setTimeStamp(timestamp);
        content.setPublishUserId(cursor.getInt(USER_INDEX));
        // Any non-zero stored value reads as true.
        content.setPariseByMe(cursor.getInt(PARISE_ME_INDEX) == 0 ? false : true);

        content.setLinkUrl(cursor.getString(LINK_URL_INDEX));

        int parise_count = cursor.getInt(PARISE_COUNT_INDEX);
        content.setPariseCount(parise_count);

        content.setAddtion(cursor.getString(ADDTION_INDEX));
        content.setHaveMore(cursor.getInt(HAVE_MORE_INDEX));
        content.setStyle(cursor.getInt(STYLE_INDEX));

        // These three calls each run a lookup per row through the organize service, so a page of N
        // rows makes 3N such calls.
        content.setOrgnizeName(ServiceManager.getInstance().getIOrganizeService().queryOrgainzeName(content.getOrgnizeId()));
        content.setLogoId(ServiceManager.getInstance().getIOrganizeService().queryOrgainzeLogo(content.getOrgnizeId()));
        content.setOrgType(ServiceManager.getInstance().getIOrganizeService().queryOrgainzeType(content.getOrgnizeId()));

        // Attachments and sub-URLs are added to the lists the content object already holds.
        OrgContentAttachTable.getInstance().queryAttachs(content.getContentId(), content.getAttachs());

        OrganizeContentSubTable.getInstance().queryContentSubs(content.getContentId(), content.getUrlList());

        return content;
    }


    /**
     * Counts distinct USER values among one organization's rows, because the query yields one row
     * per group. For example, rows posted by users 3, 3 and 8 give 2. Returns 0 when the
     * organization has no rows.
     */
    public int queryPartcateCount(String orgId){

        int result = 0;

        String state_sql = "select %s from %s where %s=? group by %s";
        String sql = String.format(state_sql, CONTENT_ID ,mTableName , ORG_ID , USER);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(orgId)});
        try{
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    result = cursor.getCount();
                }
            }
        }catch(Exception e){
            LogUtil.e(TAG, e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Counts rows whose STATUS is 0. A null orgId counts across all organizations; otherwise it
     * counts only that organization's rows.
     */
    public synchronized int queryContentUnReadCount(String orgId){
        int count = 0;
        String sql = "";
        String[] args = null;
        if(orgId == null){
            String state_sql = "select count(%s) from %s where %s=%d";
            sql = String.format(Locale.getDefault(), state_sql, CONTENT_ID, mTableName, STATUS, 0);
        }else{
            String state_sql = "select count(%s) from %s where %s=%d and %s=?";
            sql = String.format(Locale.getDefault(), state_sql, CONTENT_ID, mTableName, STATUS, 0, ORG_ID);
            args = new String[]{orgId};
        }
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    count = cursor.getInt(0);
                }
            }
        }catch(Exception e){
            LogUtil.e(TAG, e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Sets PARISE_ME on every row with this CONTENT_ID. The status number is formatted into the
     * SQL and the id is bound.
     */
    public synchronized void updatePariseStatus(int status , String contentId){

        // Locale.US keeps the %d output in ASCII digits, whatever the device locale.
        String sql = String.format(Locale.US, "update %s set %s=%d where %s=?" , mTableName , PARISE_ME , status, CONTENT_ID);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        database.execSQL(sql, new Object[]{String.valueOf(contentId)});

    }

    /**
     * Overwrites the stored PARISE_COUNT with count; it does not add to it.
     */
    public synchronized void updatePariseCount(String contentId, int count){

        String sql = String.format(Locale.US, "update %s set %s=%d where %s=?" , mTableName , PARISE_COUNT , count, CONTENT_ID);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        database.execSQL(sql, new Object[]{String.valueOf(contentId)});

    }

    /**
     * Clears PUSH_FLAG and sets STATUS to 1 for this CONTENT_ID. That drops the row from push
     * queries and from the STATUS = 0 unread count.
     */
    public synchronized void updatePushFlag(String contentId){

        String sql = String.format("update %s set %s=?,%s=? where %s=?" , mTableName , PUSH_FLAG , STATUS , CONTENT_ID);

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        database.execSQL(sql , new Object[]{0 , 1 , contentId});

    }

    /**
     * Sets STATUS for one organization's rows, or for every row in the table when orgId is null.
     */
    public synchronized void updateContentStatus(String orgId , int status){
        String sql = "";
        // Starts as an empty array rather than null because SQLiteDatabase.execSQL rejects a null
        // bind-argument array.
        Object[] args = new Object[0];

        if(orgId != null){
            sql = String.format(Locale.US, "update %s set %s=%d where %s=?" , mTableName , STATUS , status, ORG_ID);
            args = new Object[]{orgId};
        }else{
            sql = String.format(Locale.US, "update %s set %s=%d" , mTableName , STATUS , status);
        }

        SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();

        database.execSQL(sql, args);
    }

    /**
     * Returns false when no row has this CONTENT_ID; otherwise returns the first row's PARISE_ME
     * as a boolean.
     */
    public synchronized boolean isPariseByMe(String contentId){

        boolean pariseByMe = false;
        String sql = null;
        String baseSql = "select %s from %s where %s=?";
        sql = String.format(Locale.getDefault(), baseSql, PARISE_ME, mTableName, CONTENT_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contentId)});
        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    pariseByMe = cursor.getInt(0) == 0 ? false : true;
                }
            }
        }catch (Exception e){
            LogUtil.e(TAG , e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return pariseByMe;
    }

    /**
     * Returns the first matching row's READ_COUNT, or 0 when there is no match or reading fails.
     */
    public synchronized int queryReadCount(String contentId){
        int result = 0;
        String sql = null;
        String baseSql = "select %s from %s where %s=?";
        sql = String.format(Locale.getDefault(), baseSql, READ_COUNT, mTableName, CONTENT_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(contentId)});
        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    result = cursor.getInt(0);
                }
            }
        }catch(Exception e){
            LogUtil.e(TAG, e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts all rows stored under orgId, whatever their STATUS or PUSH_FLAG.
     */
    public synchronized int queryContentCount(String orgId){
        int contentCount = 0;

        String baseSql = "select count(%s) from %s where %s=?";
        String sql = String.format(Locale.getDefault(), baseSql, CONTENT_ID, mTableName, ORG_ID);
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(orgId)});
        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    contentCount = cursor.getInt(0);
                }
            }
        }catch(Exception e){
            LogUtil.e(TAG, e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return contentCount;
    }

    /**
     * Removes every row of the organization from this table only; attachment and sub-URL tables
     * are not touched here.
     */
    public synchronized void delteOrgContents(String orgId){

        String sql = String.format(Locale.getDefault(), "delete from %s where %s=?", mTableName, ORG_ID);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        db.execSQL(sql, new Object[]{String.valueOf(orgId)});

    }


    /**
     * Removes rows with this CONTENT_ID under any organization.
     */
    public synchronized void delteOrgContent(String contentId){
        String sql = String.format(Locale.getDefault(), "delete from %s where %s=?", mTableName, CONTENT_ID);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        db.execSQL(sql, new Object[]{String.valueOf(contentId)});
    }

    public synchronized int queryMaxInexByOrgId(String orgId){
        int index = 0;
        // The highest SUB_INDEX, the index the org's list reads; 0 when the org has no content.
        String baseSql = "SELECT MAX(%s) FROM %s where %s =?";
        String sql = String.format(Locale.getDefault(), baseSql, SUB_INDEX, mTableName, ORG_ID);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(orgId)});
        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    // An aggregate query always returns one row, so moveToFirst succeeds even for
                    // an unknown organization.
                    index = cursor.getInt(0);
                }
            }
        }catch(Exception e){
            LogUtil.e(TAG, e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return index;
    }


    /**
     * Searches CONTENT_NAME and CONTENT for the keyword as a substring and returns the matches
     * with the owning organization's name and logo. Returns an empty list, never null, when
     * nothing matches or reading fails.
     */
    public List<SearchOrgEntry> queryOrgByKeyWord(String keyword){

        // b.* comes first in the select list, so this table's columns keep their usual positions.
        // The organization columns follow and are read by name.
        String baseSql = "select   b.* ,a.ORGAINZE_NAME, a.LOGO_ID from   TB_OrgainzeTable   a,%s b   where   a.ORGAINZE_ID=b."+ORG_ID+" and (CONTENT_NAME like ? or CONTENT like ?) ";

        String sql = String.format(Locale.getDefault(), baseSql, TABLE_NAME_ORGCONTENT);

        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        // Wrapping the keyword in % matches it anywhere in the text. For example, "news" matches
        // "Weekly news digest".
        Cursor cursor = db.rawQuery(sql, new String[]{"%"+keyword+"%" ,"%"+keyword+"%"});

        List<SearchOrgEntry> datas = new ArrayList<>();

        try{
            if(cursor != null){
                if(cursor.moveToFirst()){
                    do{

                        SearchOrgEntry entry = new SearchOrgEntry();
                        entry.setOrgId(cursor.getString(ORG_ID_INDEX));
                        entry.setOrgName(cursor.getString(cursor.getColumnIndex("ORGAINZE_NAME")));
                        entry.setLogoId(cursor.getString(cursor.getColumnIndex("LOGO_ID")));
                        entry.setContentId(cursor.getString(CONTENT_ID_INDEX));

                        String content = cursor.getString(CONTENT_INDEX);

                        // Falls back to CONTENT_NAME when CONTENT is null or empty, so each entry
                        // has some text to show.
                        if(TextUtils.isEmpty(content)){
                            content = cursor.getString(CONTENT_NAME_INDEX);
                        }

                        entry.setContent(content);
                        // TIMESTAMP is read as text here, while the other readers read it as a
                        // long.
                        entry.setTimestamp(cursor.getString(TIMESTAMP_INDEX));

                        datas.add(entry);

                    }while(cursor.moveToNext());
                }
            }
        }catch(Exception e){
            // Errors here are logged at debug level, and whatever entries were read before the
            // error are still returned.
            LogUtil.d(TAG , e);
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return datas;
    }
}
