/*
 * Manages two Android SQLite databases: a per-user main database, paired with an xUtils DbUtils
 * handle, and a shared login-record database. getDatabase and getDbUtil open the record database
 * lazily, read the id of the latest login record, and pass that id as the main database's name to
 * initDatabase, so the record database must open before the main one can. initDatabase either
 * creates the tables (stored version 0) or runs every table's updateTable (stored version below
 * CURRENT_VERSION), all in one transaction, and then stamps the version. Debug builds keep both
 * databases in files resolved through FileUtil; other builds use app-private databases. Two static
 * helpers check whether a table or a column exists.
 */
package com.dravivan.basePro.service.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.database.circle.CircleCommentTable;
import com.dravivan.basePro.service.database.circle.ShareAttachTable;
import com.dravivan.basePro.service.database.circle.SharePariseTable;
import com.dravivan.basePro.service.database.circle.ShareTable;
import com.dravivan.basePro.service.database.department.DemandAttachTable;
import com.dravivan.basePro.service.database.department.DemandHandlePushTable;
import com.dravivan.basePro.service.database.department.DemandPushTable;
import com.dravivan.basePro.service.database.department.DepartmentTable;
import com.dravivan.basePro.service.database.department.EnterpriseTable;
import com.dravivan.basePro.service.database.department.StuffTable;
import com.dravivan.basePro.service.database.org.OrgAttachTable;
import com.dravivan.basePro.service.database.org.OrgContentAttachTable;
import com.dravivan.basePro.service.database.org.OrganizeContentSubTable;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.database.org.OrganizeNotifyTable;
import com.dravivan.basePro.service.database.org.OrganizePopContentTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.database.org.OrganizeTmpTable;
import com.dravivan.basePro.service.database.org.OrganizeUserTable;
import com.dravivan.basePro.service.database.org.ShareFileTable;
import com.dravivan.basePro.service.database.school.ActiveAttachTable;
import com.dravivan.basePro.service.database.school.CacheTable;
import com.dravivan.basePro.service.database.school.CampusPushTable;
import com.dravivan.basePro.service.database.school.CampusRemindTable;
import com.dravivan.basePro.service.database.school.CampusTable;
import com.dravivan.basePro.service.database.school.ClassTable;
import com.dravivan.basePro.service.database.school.FootAttachTable;
import com.dravivan.basePro.service.database.school.FootTable;
import com.dravivan.basePro.service.database.school.HomeWorkCommentAttachTable;
import com.dravivan.basePro.service.database.school.HomeWorkTimeLogTable;
import com.dravivan.basePro.service.database.school.HomeWorkTimeTable;
import com.dravivan.basePro.service.database.school.HomeworkAttachTable;
import com.dravivan.basePro.service.database.school.HomeworkCommentTable;
import com.dravivan.basePro.service.database.school.MileAttachTable;
import com.dravivan.basePro.service.database.school.MilepostTable;
import com.dravivan.basePro.service.database.school.MyNoteAttachTable;
import com.dravivan.basePro.service.database.school.MyNoteTable;
import com.dravivan.basePro.service.database.school.NoticeAttachTable;
import com.dravivan.basePro.service.database.school.NoticeTable;
import com.dravivan.basePro.service.database.school.PartakeAttachTable;
import com.dravivan.basePro.service.database.school.Partake_Table;
import com.dravivan.basePro.service.database.school.SchoolTable;
import com.dravivan.basePro.service.database.school.SchoolUserClassTable;
import com.dravivan.basePro.service.database.school.SchoolUserTable;
import com.dravivan.basePro.service.database.school.StUserTable;
import com.dravivan.basePro.service.database.school.TBAchievementPushTable;
import com.dravivan.basePro.service.database.school.TBActiveDetailTable;
import com.dravivan.basePro.service.database.school.TBActivePushTable;
import com.dravivan.basePro.service.database.school.TBActiveTable;
import com.dravivan.basePro.service.database.school.TBExamListTable;
import com.dravivan.basePro.service.database.school.TBHomeworkDetailTable;
import com.dravivan.basePro.service.database.school.TBHomeworkPushTable;
import com.dravivan.basePro.service.database.school.TBHomeworkTable;
import com.dravivan.basePro.service.database.school.TB_ClassSubjectTable;
import com.dravivan.basePro.service.entity.LoginRecord;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lidroid.xutils.DbUtils;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.File;

/**
 * Process-wide singleton reached through getInstance; it holds the open handles, so closing or
 * releasing them here affects every caller.
 */
public class DatabaseManager {

	/**
	 * Main per-user database; null until initDatabase succeeds and again after releaseDatabase.
	 */
	private SQLiteDatabase database;
    /**
     * Created by initDatabase together with database, using the file name name + "temp.db";
     * getDbUtil opens the main database only while this is null.
     */
    private DbUtils db;
	private static DatabaseManager instance;
    /**
     * Login-record database named "logrecord", shared by all users; null until initRecordDatabase
     * and again after closeRecordDatabase or releaseRecordDatabase.
     */
    private SQLiteDatabase recordDatabase;
	/**
	 * Schema version stamped on both databases; a stored version below it makes the next open run
	 * updateTable on every table, so raising it forces one upgrade pass on existing installs.
	 */
	private final static int CURRENT_VERSION = 23;
	
	/**
	 * Makes repeat initDatabase calls return the already open database; only releaseDatabaseImpl
	 * clears it.
	 */
	private boolean inited = false;
	
	private static final String TAG = DatabaseManager.class.getSimpleName();
	/**
	 * Private so that instances come only from getInstance.
	 */
	private DatabaseManager(){

	}

	/**
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized DatabaseManager getInstance(){
		if(instance == null){
			instance = new DatabaseManager();
		}
		return instance;
	}
	/**
	 * Opens the main database called name (getDatabase passes a user id as text), builds or
	 * upgrades its schema and returns it. Once inited, later calls return the open database
	 * whatever name they pass, so switching to another name requires releaseDatabase first.
	 */
	public synchronized SQLiteDatabase initDatabase(String name){
		if(inited){
			return database;
		}
		LogUtil.d("init database");
        // Debug builds create the file through FileUtil if it is missing, place the DbUtils file
        // under FileUtil's base folder and turn on its debug logging. Other builds use app-private
        // storage. For example, name "42" gives database "42" and DbUtils file "42temp.db".
        if(LogUtil.DEBUG){
            final File databaseFilename;
            if (!FileUtil.exist(name)) {
                databaseFilename = FileUtil.newFileByName(name);
            } else {
                databaseFilename =  FileUtil.getFileByName(name);
            }
            database = SQLiteDatabase.openOrCreateDatabase(
                    databaseFilename, null);

            db = DbUtils.create(ServiceManager.getInstance().getContext(), FileUtil.getBaseRoutFile().getAbsolutePath(), name+"temp.db");
            db.configAllowTransaction(true);
            db.configDebug(true);
        }else{
            database = ServiceManager.getInstance().getContext().getApplicationContext().openOrCreateDatabase(
                    name, Context.MODE_PRIVATE, null);

            db = DbUtils.create(ServiceManager.getInstance().getContext(), name+"temp.db");
            db.configAllowTransaction(true);
        }

		
		// The whole create or upgrade pass is one transaction. If any table call throws,
		// endTransaction runs without setTransactionSuccessful, so every change and the version
		// stamp roll back. inited also stays false, so the next call retries from scratch.
		database.beginTransaction();
		try{
			// A stored version of 0 means the file has never been stamped, which happens for a
			// newly created database; only then do the create calls run.
			if(database.getVersion() == 0){
				
				//创建表
				CacheTable.getInstance().createTable(database);
				ConfigTable.getInstance().createTable(database);
				FriendInviteTable.getInstance().createTable(database);
				new MessageTable().createTable(database);
                GroupTable.getInstance().createTable(database);
                CircleCommentTable.getInstance().createTable(database);
				UserTable.getInstance().createTable(database);
				TmpUserTable.getInstance().createTable(database);
				ChatboxTable.getInstance().createTable(database);
                GroupMemberTable.getInstance().createTable(database);
                ClassTable.getInstance().createTable(database);
                HomeworkCommentTable.getInstance().createTable(database);
                HomeworkAttachTable.getInstance().createTable(database);
                NoticeAttachTable.getInstance().createTable(database);
                SchoolUserTable.getInstance().createTable(database);
                NoticeTable.getInstance().createTable(database);
                SchoolTable.getInstance().createTable(database);
                HomeWorkCommentAttachTable.getInstance().createTable(database);
                MyNoteTable.getInstance().createTable(database);
                MyNoteAttachTable.getInstance().updateTable(database);
                TB_ClassSubjectTable.getInstance().createTable(database);
                HomeWorkTimeTable.getInstance().createTable(database);
                SchoolUserClassTable.getInstance().createTable(database);
                HomeWorkTimeLogTable.getInstance().createTable(database);
				ActiveAttachTable.getInstance().createTable(database);
				PartakeAttachTable.getInstance().createTable(database);
				FootTable.getInstance().createTable(database);
				MilepostTable.getInstance().createTable(database);
				MileAttachTable.getInstance().createTable(database);
				FootAttachTable.getInstance().createTable(database);
				Partake_Table.getInstance().createTable(database);
				PartakeAttachTable.getInstance().createTable(database);
                ShareTable.getInstance().createTable(database);
                ShareAttachTable.getInstance().createTable(database);
				SharePariseTable.getInstance().createTable(database);
				CircleCommentTable.getInstance().createTable(database);
				OrganizeTable.getInstance().createTable(database);
				OrganizeNotifyTable.getInstance().createTable(database);
				OrganizeUserTable.getInstance().createTable(database);
				OrganizeContentTable.getInstance().createTable(database);
				OrganizePopContentTable.getInstance().createTable(database);
				OrgContentAttachTable.getInstance().createTable(database);
				OrganizeTmpTable.getInstance().createTable(database);
				OrgAttachTable.getInstance().createTable(database);
				OrganizeContentSubTable.getInstance().createTable(database);
				KeyValueTable.getInstance().createTable(database);
				LeaveMessageTable.getInstance().createTable(database);
				InterfaceTimestampTable.getInstance().createTable(database);
                DepartmentTable.getInstance().createTable(database);
                StuffTable.getInstance().createTable(database);
				ShareFileTable.getInstance().createTable(database);
				TBHomeworkTable.getInstance().createTable(database);
				TBHomeworkPushTable.getInstance().createTable(database);
				TBHomeworkDetailTable.getInstance().createTable(database);
				TBActiveTable.getInstance().createTable(database);
				TBActivePushTable.getInstance().createTable(database);
				TBActiveDetailTable.getInstance().createTable(database);
				CampusRemindTable.getInstance().createTable(database);
				CampusPushTable.getInstance().createTable(database);
				CampusTable.getInstance().createTable(database);
				StUserTable.getInstance().createTable(database);
				TBAchievementPushTable.getInstance().createTable(database);
				TBExamListTable.getInstance().createTable(database);

                // Demand and enterprise tables exist only when ProductConfig.isKCB() is false; the
                // same check guards their upgrade calls further down.
                if(!ProductConfig.isKCB()){
                    DemandPushTable.getInstance().updateTable(database);
                    DemandHandlePushTable.getInstance().updateTable(database);

                    DemandAttachTable.getInstance().createTable(database);

                    EnterpriseTable.getInstance().createTable(database);
                }

			}else{
				
				//升级表
				if(CURRENT_VERSION > database.getVersion()){
						CacheTable.getInstance().updateTable(database);
						LoginRecordTable.getInstance().updateTable(database);
						ConfigTable.getInstance().updateTable(database);
						FriendInviteTable.getInstance().updateTable(database);
                        new MessageTable().updateTable(database);
                        GroupTable.getInstance().updateTable(database);
                        GroupMemberTable.getInstance().updateTable(database);
                        CircleCommentTable.getInstance().updateTable(database);
						UserTable.getInstance().updateTable(database);
						TmpUserTable.getInstance().updateTable(database);
						ChatboxTable.getInstance().updateTable(database);
                        ClassTable.getInstance().updateTable(database);
                        HomeworkCommentTable.getInstance().updateTable(database);
                        HomeworkAttachTable.getInstance().updateTable(database);
                        NoticeAttachTable.getInstance().updateTable(database);
                        SchoolUserTable.getInstance().updateTable(database);
                        NoticeTable.getInstance().updateTable(database);
                        SchoolTable.getInstance().updateTable(database);
                        HomeWorkCommentAttachTable.getInstance().updateTable(database);
                        MyNoteTable.getInstance().updateTable(database);
                        MyNoteAttachTable.getInstance().updateTable(database);
                        TB_ClassSubjectTable.getInstance().updateTable(database);
                        HomeWorkTimeTable.getInstance().updateTable(database);
                        SchoolUserClassTable.getInstance().updateTable(database);
                        HomeWorkTimeLogTable.getInstance().updateTable(database);
						ActiveAttachTable.getInstance().updateTable(database);
						PartakeAttachTable.getInstance().updateTable(database);
						FootTable.getInstance().updateTable(database);
						MilepostTable.getInstance().updateTable(database);
						MileAttachTable.getInstance().updateTable(database);
						FootAttachTable.getInstance().updateTable(database);
						Partake_Table.getInstance().updateTable(database);
						PartakeAttachTable.getInstance().updateTable(database);
                        ShareTable.getInstance().updateTable(database);
                        ShareAttachTable.getInstance().updateTable(database);
						SharePariseTable.getInstance().updateTable(database);
						CircleCommentTable.getInstance().updateTable(database);
						OrganizeTable.getInstance().updateTable(database);
						OrganizeNotifyTable.getInstance().updateTable(database);
						OrganizeUserTable.getInstance().updateTable(database);
						OrganizeContentTable.getInstance().updateTable(database);
						OrganizePopContentTable.getInstance().updateTable(database);
						OrgContentAttachTable.getInstance().updateTable(database);
						OrganizeTmpTable.getInstance().updateTable(database);
						OrgAttachTable.getInstance().updateTable(database);
						OrganizeContentSubTable.getInstance().updateTable(database);
						KeyValueTable.getInstance().updateTable(database);
						LeaveMessageTable.getInstance().updateTable(database);
						InterfaceTimestampTable.getInstance().updateTable(database);
                        DepartmentTable.getInstance().updateTable(database);
                        StuffTable.getInstance().updateTable(database);
						ShareFileTable.getInstance().updateTable(database);
						TBHomeworkTable.getInstance().updateTable(database);
						TBHomeworkPushTable.getInstance().updateTable(database);
						TBHomeworkDetailTable.getInstance().updateTable(database);
						TBActiveTable.getInstance().updateTable(database);
						TBActivePushTable.getInstance().updateTable(database);
						TBActiveDetailTable.getInstance().updateTable(database);
						CampusRemindTable.getInstance().updateTable(database);
						CampusPushTable.getInstance().updateTable(database);
						CampusTable.getInstance().updateTable(database);
						StUserTable.getInstance().updateTable(database);
						TBAchievementPushTable.getInstance().updateTable(database);
						TBExamListTable.getInstance().updateTable(database);

                    if(!ProductConfig.isKCB()){
                        DemandPushTable.getInstance().updateTable(database);
                        DemandHandlePushTable.getInstance().updateTable(database);

                        DemandAttachTable.getInstance().updateTable(database);

                        EnterpriseTable.getInstance().updateTable(database);
                    }
				}
			}
			// Stamped even when no upgrade ran, so this file never reports version 0 again and the
			// create branch runs only once per database. A stored version above CURRENT_VERSION is
			// also set to CURRENT_VERSION, with no table calls.
			database.setVersion(CURRENT_VERSION);
			
			database.setTransactionSuccessful();
		}finally{
			database.endTransaction();
		}
		LogUtil.d("init database end ");
		// Set only after the transaction has ended normally, so an exception above leaves the
		// manager uninitialised.
		inited = true;		
		return database;
	}
	
	/**
	 * Opens the login-record database once; while recordDatabase is non-null the call does
	 * nothing. No transaction is used, unlike initDatabase.
	 */
	public synchronized void initRecordDatabase(){
		if(recordDatabase==null){
		    // In debug builds, whether the file exists decides between createTable and
		    // updateTable, and the version is never read or stamped. Other builds use the same
		    // version-0 / older-version rule as initDatabase and then stamp CURRENT_VERSION.
		    if(LogUtil.DEBUG){
		    	if(!FileUtil.exist("logrecord")){
		    		recordDatabase = SQLiteDatabase.openOrCreateDatabase(
                            FileUtil.newFileByName("logrecord"), null);
		    		LoginRecordTable.getInstance().createTable(recordDatabase);
		    	}else{
		    		recordDatabase = SQLiteDatabase.openOrCreateDatabase(
                            FileUtil.getFileByName("logrecord"), null);
		    		LoginRecordTable.getInstance().updateTable(recordDatabase);
		    	}
		    }else{
		    	recordDatabase =  ServiceManager.getInstance().getContext().getApplicationContext().openOrCreateDatabase(
                    "logrecord", Context.MODE_PRIVATE, null);
		    	// 判断是否第一次使用应用程序
				if (recordDatabase.getVersion() == 0) {
					LoginRecordTable.getInstance().createTable(recordDatabase);
				}else{
					//升级版本，升级表
					if(recordDatabase.getVersion() < CURRENT_VERSION){
						LoginRecordTable.getInstance().updateTable(recordDatabase);
					}
				}
				recordDatabase.setVersion(CURRENT_VERSION);
		    }
		}
	}
	
	/**
	 * After this, the next getRecordDatabase, getDatabase or getDbUtil call reopens the record
	 * database.
	 */
	public synchronized void closeRecordDatabase(){
		if(recordDatabase!=null){
		    recordDatabase.close();
			recordDatabase = null;
		}
	}
	
	/**
	 * If database is already set it is returned directly. Otherwise the method opens the record
	 * database and asks for the latest login record. For example, id 42 leads to
	 * initDatabase("42"). When the id is -1, no database is opened, the case is logged to the SD
	 * card and null is returned, so callers must handle null.
	 */
	public SQLiteDatabase getDatabase(){
	    if(database==null){
	    	initRecordDatabase();
			LoginRecord record = LoginRecordTable.getInstance().queryLatestUserId();
			if(-1!=record.getId()){
				initDatabase(String.valueOf(record.getId()));
			}else{
				LogUtil.logcatTOSDCard("getDatabase  uid is -1");
			}
    	}
		return database;
	}

    /**
     * Same lazy path as getDatabase, but keyed on the DbUtils handle. initDatabase sets both
     * fields together, so either method opens both. With id -1 the method logs and returns null.
     */
    public DbUtils getDbUtil(){
        if(db == null){
            initRecordDatabase();
            LoginRecord record = LoginRecordTable.getInstance().queryLatestUserId();
            if(-1!=record.getId()){
                initDatabase(String.valueOf(record.getId()));
            }else{
                LogUtil.logcatTOSDCard("getUtilDb  uid is -1");
            }
        }
        return db;
    }
	
	/**
	 * Package-private accessor that opens the record database on first use; it never returns a
	 * closed handle left by closeRecordDatabase, because that method nulls the field.
	 */
	SQLiteDatabase getRecordDatabase(){
	    if(recordDatabase==null){
	    	initRecordDatabase();
	    }
		return recordDatabase;
	}
	
	
	/**
	 * Takes the same lock as initDatabase, so a release cannot interleave with an open or schema
	 * pass in progress.
	 */
	public synchronized void releaseDatabase(){
		releaseDatabaseImpl();
	}

    /**
     * Same effect as closeRecordDatabase, except that it does not take the instance lock.
     */
    public void releaseRecordDatabase(){
        if(recordDatabase != null){
            recordDatabase.close();
        }
        recordDatabase = null;
    }
	
	/**
	 * Clearing inited lets the next initDatabase open a file again, possibly under another user
	 * id; the DbUtils handle in db is left as it is.
	 */
	private void releaseDatabaseImpl(){
		if(database!=null){
			database.close();
		}
		database = null;
		inited = false;
	}
	
	/**
	 * Runs select * on the table only to read the cursor's column names, so the result is correct
	 * even when the table has no rows. tableName is concatenated into the SQL and must be a valid
	 * table name; for a table that does not exist, rawQuery throws rather than returning false.
	 */
	public static boolean fieldExist(SQLiteDatabase db, String tableName, String fieldName)
    {
        boolean ret = false;
        String sql = "select * from "+tableName;
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor != null){
        	int index = cursor.getColumnIndex(fieldName);
    		if(-1!=index){
    			ret = true;	
    		}else{
    			ret = false;
    		}
    		cursor.close();
        }
		return ret;
    }
	
	/**
	 * Counts sqlite_master entries of type table with the given name, passed as a bound argument.
	 * A null name returns false without querying.
	 */
	public static boolean tableExist(SQLiteDatabase db, String tabName)
    {
		boolean result = false;
        if(tabName == null){
                return false;
        }
        Cursor cursor = null;
        String sql = "select count(*) from sqlite_master   where type ='table' and name =? ";
        cursor = db.rawQuery(sql, new String[]{tabName});
        // count(*) yields exactly one row, so moveToFirst fails only on an unusual cursor; result
        // then stays false.
        if(cursor != null && cursor.moveToFirst()){
        		int count = cursor.getInt(0);
        		if(count>0){
        			result = true;
        		}
        }
        if(cursor!=null){
                cursor.close();
        }
        return result;
    }

}
