/*
 * Shows one footprint record, read from the local FootTable by the id passed in the launching
 * intent. It fills the address, time, content text and a media fragment with the record's
 * attachments. The title's right icon opens a two-entry menu, and choosing delete sends a delete
 * request to the school service with this activity as the callback. The callback does not touch
 * views itself: it posts messages to uiHandler, which shows an error tip or, after a successful
 * delete, closes the screen.
 */
package com.dravivan.school.schoolcalendar.foot;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.school.FootTable;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.MediaViewFragment;
import com.dravivan.component.TextLinkHelper;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.bdmap.RMMarker;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ PackageName:com.dravivan.school.schoolcalendar.foot
 * @ NOTE:FootDetailActivity
 */
public class FootDetailActivity extends SecondaryActivity implements JBusiCallback,View.OnClickListener{

    /**
     * Intent extra key: actionLuanch stores the footprint id under it and onCreate reads it back.
     */
    public static final String FOOT_ID = "FOOT_ID";

    /**
     * Value getWorkType returns when an entry has no attachments.
     */
    private static final int TYPE_NO = -10;

    private ImageView ivPicture;
    private TextView tvTime;
    private TextView tvAddress;
    private TextView tvContent;
    private String mFootId;
    private FootEntity mFootEntity;

    private TitleSecondModule titleModule;

    private List<RMMarker> mMarkerList = new ArrayList<RMMarker>();
    private List<FootEntity> mDataList = new ArrayList<>();
    private static final int MSG_SHOW_TIP = 1;
    private static final int MSG_REFRESH_DATA = 2;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * callback results are handled there. MSG_SHOW_TIP needs a non-null obj because toString is
     * called on it.
     */
    private Handler uiHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MSG_SHOW_TIP){
                showTip(msg.obj.toString());
            }else if(msg.what==MSG_REFRESH_DATA){
                refreshListData();
            }

        };
    };

    /**
     * The id may be null or empty, in which case onCreate inflates the layout but binds nothing.
     */
    public static void actionLuanch(Context context,String footId){
        context.startActivity(new Intent(context,FootDetailActivity.class).putExtra(FOOT_ID,footId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foot_detail_layout);
        titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
        titleModule.setActionTitle(this.getString(R.string.str_foot_detail));
        titleModule.setActionRightIcon(R.drawable.more);
        mFootId = getIntent().getStringExtra(FOOT_ID);

        // Without an id no views are looked up and no query runs, so every later step depends on
        // this check.
        if(!TextUtils.isEmpty(mFootId)) {
            initView();
            // queryActive can yield null when no row matches; each init method below checks for
            // that before reading fields.
            mFootEntity = FootTable.getInstance().queryActive(mFootId);
            initTitleText();
            initImage();
            initContent();
            MediaViewFragment f = (MediaViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_media);
            // Attachments reach the media fragment only when the entity exists and has at least
            // one file.
            if(mFootEntity!=null && mFootEntity.getAttachs().size()>0){
                f.setFileList(mFootEntity.getAttachs());
            }
        }
    }

    private void initView() {
        tvAddress = (TextView)findViewById(R.id.address);
        tvTime = (TextView)findViewById(R.id.time);
        ivPicture = (ImageView)findViewById(R.id.image);
        tvContent = (TextView)findViewById(R.id.detail);
        tvAddress.setOnClickListener(this);

    }

    /**
     * Address and time rows are hidden when their text is empty, so a record without a place or a
     * formatted time shows no blank line.
     */
    private void initTitleText() {
        if(mFootEntity!=null){
            tvAddress.setText(mFootEntity.getAddress());
            if(TextUtils.isEmpty(mFootEntity.getAddress())){
                tvAddress.setVisibility(View.GONE);
            }
            String timeStr = DateUtil.getDateByteTime(mFootEntity.getDisposeTime());
            tvTime.setText(timeStr);
            if(TextUtils.isEmpty(timeStr)){
                tvTime.setVisibility(View.GONE);
            }
        }

    }

    private void initImage() {
        if (mFootEntity == null) return;
    }

    private void initContent() {
        if(mFootEntity!=null){
            String content = mFootEntity.getContent();
            // TextLinkHelper builds the displayed text, and LinkMovementMethod makes any clickable
            // spans in it respond to taps.
            tvContent.setText(TextLinkHelper.obtainShowText(content));
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }


    /**
     * Kept in a field so the menu's click listener can dismiss the dialog it belongs to.
     */
    private Dialog bottomDialog;
    public void onTitleRightClick(View v){
        LogUtil.d(this,"onTitleRightClick");

        // The labels are delete then cancel, and the listener treats item1 as delete and item2 as
        // cancel.
        bottomDialog = DialogUtil.showMenuDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.item1) {
                    if(mFootEntity!=null){
                        // With a null entity nothing happens and the menu stays open.
                        bottomDialog.dismiss();
                        // Sends the footprint id and the signed-in user's id; the outcome arrives
                        // later through callback.
                        ServiceManager.getInstance().getISchoolService().reqFootDeleteJson(mFootEntity.getId(),ServiceManager.getInstance().getISchoolService().getSelfInfo().getUserId(),FootDetailActivity.this);
                    }
                } else if (v.getId() == R.id.item2) {
                    //cancel
                    bottomDialog.dismiss();
                }
            }
        }, new String[]{getString(R.string.delete), getString(R.string.cancel)});
    }

    /**
     * Refreshing here just closes the screen, so the caller's list shows again.
     */
    private void refreshListData(){
        finish();
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        LogUtil.d(this,"callback");
        // school service
        if(serviceId == -127){
            // Any nonzero errorDesc becomes a localized tip and the screen stays open.
            if(errorDesc != 0){
                String str = ResourceUtil.getErrorString(errorDesc);
                uiHandler.obtainMessage(MSG_SHOW_TIP, str).sendToTarget();
            }else{
                // foot delete
                if(funcId == -8323032){
                    LogUtil.d(this,"success");
                    // Posting to uiHandler instead of calling finish directly keeps the close on
                    // the handler's thread.
                    uiHandler.obtainMessage(MSG_REFRESH_DATA).sendToTarget();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Gives the first attachment's file type, or TYPE_NO when the list is null or empty.
     */
    private int getWorkType(FootEntity work){
        int type = TYPE_NO;
        List<FileParam> att = work.getAttachs();
        if(att != null && !att.isEmpty()){
            type  = att.get(0).getFileType();
        }
        return type;
    }

    /**
     * Gives the first attachment's file id, or null when there is none.
     */
    private String getAttFileId(FootEntity work){
        String type = null;
        List<FileParam> att = work.getAttachs();
        if(att != null && !att.isEmpty()){
            type  = att.get(0).getFileId();
        }
        return type;
    }

    private void addMarker(View v,FootEntity item){
    }
}
