/*
 * Shows the photo attachments that participants posted to one class activity, and lets the user
 * refresh them, page through them and open them in a photo viewer. onCreate reads the activity id
 * from the intent and loads that activity's entity. It then fills mData with the participation
 * records cached in Partake_Table. addPartakeData flattens every record's attachments into
 * mImgData, which feeds ActPhotoListAdapter. Network requests go out through the school service.
 * Their answers come back either through callback, which stops the refresh spinner and swaps in
 * the detailed entity, or through mJBusiNotifier. The notifier posts to mHandler so that list
 * reloads and nickname changes run on the main thread. The three notifiers registered in onCreate
 * are removed again in onDestroy.
 */
package com.dravivan.school.schoolcalendar.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.school.Partake_Table;
import com.dravivan.basePro.service.entity.ParticipateFileParam;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.component.TitleSecondModule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmenix.school.R;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassActDetailActivitiy extends SecondaryActivity implements JBusiCallback {

    protected static final String TAG = ClassActDetailActivitiy.class.getSimpleName();

    /**
     * Intent extra key for the activity id: both launchers put a String under it and onCreate
     * reads it back.
     */
    public static final String ACT_ID = "ACT_ID";
    /**
     * Message codes handled by mHandler: UPDATE_NAME patches nicknames, UPDATE_LIST reloads from
     * the database, UPDATE_DETAIL only redraws.
     */
    protected static final int UPDATE_NAME = 10;
    protected static final int UPDATE_LIST = 20;
    protected static final int UPDATE_DETAIL = 30;

    public static void actionLuanch(Activity activity, String idx) {
        activity.startActivity(new Intent(activity.getBaseContext(), ClassActDetailActivitiy.class).
                putExtra(ACT_ID, idx));
    }
    public static void actionLuanch(Context context, String idx) {
        context.startActivity(new Intent(context, ClassActDetailActivitiy.class).
                putExtra(ACT_ID, idx));
    }


    private TitleSecondModule titleModule;

    private PullToRefreshListView listView;
    /**
     * Receives the flattened image list and the current activity entity, which is replaced when
     * the detail answer arrives.
     */
    private ActPhotoListAdapter adatper;

    private String mActID;
    String schoolId = "";
    String classId = "";
    private ActiveEntity mActiveEntry;
    /**
     * Participation records in the order Partake_Table returns them; requestList uses the first
     * and last entries as time anchors.
     */
    private List<ActiveParticipate> mData;
    /**
     * One entry per attachment across all records, rebuilt on every database reload; the photo
     * viewer gets its file ids in this order.
     */
    private List<ParticipateFileParam> mImgData;
    //这个用来下载文字附件
    MediaFileHelper mMediaFileHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_detail_img_list);

        mMediaFileHelper = new MediaFileHelper(this);

        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setRightLabel(getResources().getString(R.string.pub_img));
        initTitleParams();

        mActID = getIntent().getStringExtra(ACT_ID);
        // The entity must already exist locally, because its school and class ids are read right
        // after.
        mActiveEntry = ServiceManager.getInstance().getISchoolService().queryActiveById(mActID);

        mImgData = new ArrayList<>();
        mData = new ArrayList<>();
        schoolId = mActiveEntry.getSchoolId();
        classId = mActiveEntry.getClassId();

        listView = (PullToRefreshListView) findViewById(R.id.act_list);
        adatper = new ActPhotoListAdapter(this);
        adatper.setActiveEntry(mActiveEntry);
        listView.setAdapter(adatper);
        listView.setShowIndicator(false);
        // BOTH enables pulling from either end, which onRefresh maps to requestList(1) or
        // requestList(2).
        listView.setMode(PullToRefreshBase.Mode.BOTH);


        // Cached rows are shown before any network request goes out.
        loadListDataFromDB();

        adatper.setOnItemClickListener(onItemClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    LogUtil.d(TAG, "pull-to-refresh");
                    requestList(1);
                } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    LogUtil.d(TAG, "pull-to-load-more");
                    requestList(2);
                }

            }
        });

        // Registered before the first request: -8323039 reloads the list from the database,
        // -8323042 triggers a fresh request, and the friend service's 6488075 patches nicknames.
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323039,mJBusiNotifier);
        ServiceManager.getInstance().getIFriendService().registNotifier(6488075,mJBusiNotifier);
        ServiceManager.getInstance().getISchoolService().registNotifier(-8323042, mJBusiNotifier);
        // First page request with direction 1 and reference time 0, the same values requestList
        // sends when mData is empty.
        ServiceManager.getInstance().getISchoolService().reqActiveParticipateListJson(schoolId, classId,1, mActID,0l, this);
        // Detail is fetched only when the entity asks for it; the answer comes back in callback as
        // funcId -8323043.
        if (mActiveEntry.isNeedGetDetail()) {
            ServiceManager.getInstance().getISchoolService().reqClassActivesDetailJson(schoolId, classId, mActID, this);
        }
    }

    private MediaFileHelper.FileDownLoadCallback fileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            // The text is read from the local file named after the entity's file id on every
            // callback, but the view is redrawn only when downloadStatus is 10.
            mActiveEntry.setWordContent(readTxt(mActiveEntry.getFileId()));
            if(10 == obj.downloadStatus) {
                mHandler.sendEmptyMessage(UPDATE_DETAIL);
            }
        }
    };

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy..");
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323042, mJBusiNotifier);
        ServiceManager.getInstance().getISchoolService().unRegistNotifier(-8323039,mJBusiNotifier);
        ServiceManager.getInstance().getIFriendService().unRegistNotifier(6488075,mJBusiNotifier);
        super.onDestroy();

        // Drops the image loader's in-memory bitmaps once this screen is gone.
        ImageLoader.getInstance().clearMemoryCache();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The file id list is rebuilt on each click, and the clicked position is handed to the
            // viewer as the start index into it.
            ArrayList<String> files = new ArrayList<>();
            for(ParticipateFileParam param : mImgData){
                files.add(param.getFileId());
            }
            PhotoDisplayActivity.actionLuanch(ClassActDetailActivitiy.this,position,files,
                    String.valueOf(2), ShareCircleEntity.ShareFromType.TYPE_PERSON);
        }
    };

    /**
     * Direction 1 anchors on the first record's dispose time and 2 on the last; another value, or
     * an empty mData, sends 0. For example, with records at 500, 400 and 300, pulling from the
     * start sends 500 and pulling from the end sends 300.
     */
    private void requestList(int upOrDown){
        long refTime = 0;
        if(upOrDown == 1){
            LogUtil.d(TAG, "pull-to-refresh");
            if(mData.size() > 0){
                refTime = mData.get(0).getDisposeTime();
            }
        }else if (upOrDown == 2){
            LogUtil.d(TAG, "pull-to-load-more");
            if(mData.size() > 0){
                refTime = mData.get(mData.size()-1).getDisposeTime();
            }
        }
        ServiceManager.getInstance().getISchoolService().reqActiveParticipateListJson(schoolId, classId, upOrDown, mActID,refTime, this);
    }

    /**
     * Both lists are cleared first, so a reload fully replaces rather than appends.
     */
    private void loadListDataFromDB(){
        cleanCache();
        Partake_Table.getInstance().queryActivePartake(mData, mActID);
        LogUtil.d(TAG, "loadListDataFromDB datasize:"+(mData == null?null:mData.size()));
        addPartakeData(mData);
    }

    private void cleanCache(){
        mImgData.clear();
        mData.clear();
    }


    /**
     * Loops over the field mData rather than the parameter; the only caller passes that same list.
     * For example, two records with 3 and 1 attachments give 4 entries, each stamped with its
     * record's dispose time, user id and nickname, and the nickname is looked up once per record.
     */
    private void addPartakeData(List<ActiveParticipate> mData2) {
        for(ActiveParticipate activeParticipate:mData){
            List<FileParam> list = activeParticipate.getAttachs();
            String strNick = ServiceManager.getInstance().getISchoolService().getUserNick(activeParticipate.getUser());
            for(FileParam fileParam:list){
                ParticipateFileParam p = new ParticipateFileParam(fileParam);
                p.setPubTime(activeParticipate.getDisposeTime());
                p.setPubUser(strNick);
                p.setPubUserId(activeParticipate.getUser());
                mImgData.add(p);
            }
        }
        // The adapter is handed mImgData after every rebuild.
        adatper.setDataSource(mImgData);
    }

    private void initTitleParams() {
        titleModule.setActionTitle(getString(R.string.act_img_title));
        titleModule.setRightLabel(getString(R.string.pub_img));
    }


    public void onTitleLeftClick(View v) {

    }

    public void onTitleRightClick(View v) {
        try {
            // The publish screen is resolved by class name at runtime, so if it is absent the
            // error is only printed. Type 50 and the activity id as strWorkId are passed to it.
            Intent intent=new Intent(this,Class.forName("com.dravivan.mainPro.ui.pub.PublishActivity"));
            intent.putExtra("PUB_TYPE",50);
            intent.putExtra("strWorkId",mActID);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.d(TAG, "callback  serviceId:" + serviceId + "  funcId:" + funcId + " object:" + object);
        // Anything not from service -127, or with a non-zero error, is logged and dropped here;
        // a failed list request still resets the refresh indicator first.
        if (serviceId != -127 || errorDesc != 0) {
            LogUtil.printInfo(TAG, "callback errorDesc:" + errorDesc);
            if (serviceId == -127 && funcId == -8323040) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        listView.onRefreshComplete();
                    }
                });
            }
            return;
        }
        // For a list request, only the spinner is stopped here; the returned object is not used.
        // The rows reach the screen when notifier -8323039 posts UPDATE_LIST.
        if (funcId == -8323040) {
            runOnUiThread(new Runnable() {
                public void run() {
                    listView.onRefreshComplete();
                }
            });
        }else if (funcId == -8323043) {
            // Keeps the publish time of the entity already held, because the detailed entity that
            // replaces it gets this value written back.
            long pubTime = mActiveEntry.getPubTime();
            mActiveEntry = (ActiveEntity)object;
            mActiveEntry.setPubTime(pubTime);
            adatper.setActiveEntry(mActiveEntry);
            if(!TextUtils.isEmpty(mActiveEntry.getFileId())){
                // The download callback is attached only when the detail carries a text file id;
                // it then reads that file's text into the entity.
                mMediaFileHelper.setFileDownLoadCallback(fileDownLoadCallback);
            }
            // The redraw is posted with a short delay instead of running inline.
            mHandler.sendEmptyMessageDelayed(UPDATE_DETAIL,100);
        }
    }

    JBusiNotifier mJBusiNotifier = new JBusiNotifier() {
        @Override
        public void notify(Object object, int serviceId, int funcId) {
            LogUtil.d(TAG, "notify  serviceId:" + serviceId + "  funcId:" + funcId + " object:" + object);

            // Nickname changes come from the friend service (99), so they are checked before the
            // -127 filter below discards every other service.
            if (serviceId == 99 && funcId == 6488075 ) {
                mHandler.obtainMessage(UPDATE_NAME,object)
                        .sendToTarget();
                return;
            }
            if (serviceId != -127) {
                return;
            }
            if (funcId == -8323039) {
                mHandler.obtainMessage(UPDATE_LIST,object)
                        .sendToTarget();
            } else if (funcId == -8323042) {
                // A change notice starts a new request from the start of the list, anchored on the
                // newest cached dispose time.
                requestList(1);
            }
        }
    };

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity;
     * adapter and list changes therefore happen there.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case UPDATE_NAME:
                    UserEntity entry = (UserEntity)msg.obj;
                    for(ParticipateFileParam p:mImgData){
                        // Every attachment entry posted by the changed user gets the new name,
                        // then one redraw covers them all.
                        if(p.getPubUserId() == entry.getUserId()){
                            p.setPubUser(entry.getUserName());
                        }
                    }
                    adatper.notifyDataSetChanged();
                    break;
                case UPDATE_DETAIL:
                    adatper.notifyDataSetChanged();
                    break;
                case UPDATE_LIST:
                    loadListDataFromDB();
                    break;
            }
        }
    };


    //读取文字
    protected String readTxt(String fileId) {
        // The local file name is derived from the file id by FileUtil.getTxtName.
        return FileUtil.readTxtFileContent(FileUtil.getTxtName(fileId));
    }



}
