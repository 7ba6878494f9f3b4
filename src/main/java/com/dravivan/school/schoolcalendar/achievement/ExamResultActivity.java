/*
 * Shows one exam's results for a class as a pull-to-refresh expandable list, with an average-score
 * line and a title-bar action to publish the results. onCreate requests the result list from the
 * school service. Every service reply comes back through callback, which turns it into a message
 * for msgHandler, and handleMessage does all the view work. A successful list gets missing pupil
 * names from the friend service cache and an average score, and is then handed to
 * ExamResultAdapter; names fetched later in a batch are applied when that reply arrives.
 * checkEmptyViewShow switches between a loading state, an empty tip header and the data header.
 */
package com.dravivan.school.schoolcalendar.achievement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.ExamResultEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.AnimatedExpandableListView;
import com.dravivan.component.PullToRefreshAnimExpandableListView;
import com.dravivan.component.TitleModule;
import com.lanmenix.school.R;
import com.lanmenix.util.CharacterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the title bar and as the service callback for every request
 * it sends, so the list, publish and user-info replies all arrive in callback.
 */
public class ExamResultActivity extends BaseActivity implements View.OnClickListener,JBusiCallback{

    /**
     * Message codes for msgHandler, 1 to 4; they must stay distinct because handleMessage tells
     * messages apart only by msg.what.
     */
    private static int MSG_REFRESH_DONE = 1;
    private static int MSG_REFRESH_ERROR = MSG_REFRESH_DONE+1;
    private static int MSG_REFRESH_UPDATEINFO = MSG_REFRESH_ERROR+1;
    private static int MSG_PUB_EXAM_RESULT = MSG_REFRESH_UPDATEINFO+1;

    private TitleModule                             titleModule;
    private TextView                                viewAverScore;
    private View                                    viewDataTip;
    private TextView                                viewEmptyTip;
    private PullToRefreshAnimExpandableListView     pullListView;
    private AnimatedExpandableListView              listView;
    private ExamResultAdapter                       adapter;
    private String                                  examId;
    private int                                     type;
    private String                                  examName;
    private String                                  classId;
    private Dialog                                  publishDialog;

    /**
     * The extra keys here must match the ones onCreate reads; when the scoretype extra is absent,
     * onCreate falls back to 1.
     */
    public static void actionLunch(Context context,String examId,String classId,int type,String examName){
        context.startActivity(new Intent(context,ExamResultActivity.class)
                .putExtra("id",examId).putExtra("class_id",classId).putExtra("scoretype",type)
                .putExtra("exam_name",examName));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate runs; initLayout reads examName for the
        // title, so keep them ahead of anything that builds the layout.
        examId = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("scoretype",1);
        classId = getIntent().getStringExtra("class_id");
        examName = getIntent().getStringExtra("exam_name");
        super.onCreate(savedInstanceState);
        // The progress dialog stays up until the first list reply, success or error, reaches
        // msgHandler.
        showProgress(getString(R.string.load_wait));
        ServiceManager.getInstance().getISchoolService().getExamAchievement(examId,true ,this);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_examresult_layout);
        //init action bar
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.initActionMode(true,false,true,false,false);
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        titleModule.setActionTitle(examName);
        titleModule.setEvent(this);
        //average score text view
        viewAverScore = (TextView) ResourceUtil.findViewById(this,R.id.txt_aver_score);
        //pull list view
        pullListView = (PullToRefreshAnimExpandableListView) ResourceUtil.findViewById(this,R.id.act_list);
        // Only pull-from-start is enabled, so onPullUpToRefresh below is not reached in this mode
        // and is left empty.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<AnimatedExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<AnimatedExpandableListView> refreshView) {
                // A pull re-requests the same exam; the reply goes through callback, and
                // handleMessage ends the refresh animation.
                ServiceManager.getInstance().getISchoolService().getExamAchievement(
                        examId,false,ExamResultActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<AnimatedExpandableListView> refreshView) {

            }
        });
        pullListView.setShowIndicator(false);
        //list view
        listView = pullListView.getRefreshableView();
        // Returning false leaves the click to the list, so tapping a group row expands or collapses
        // it to the pupil's subject scores.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        // Expand and collapse swap the arrow image on the group row, found by the "group"+position
        // tag that the adapter sets in loadGroupItem.
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                udpateGroupIndicator(true, groupPosition);
            }
        });
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                udpateGroupIndicator(false, groupPosition);
            }
        });
        // Starts in the loading state: the list stays hidden until the first reply is handled.
        checkEmptyViewShow(false, true);
    }

    /**
     * Looks the arrow up by tag among the list's current child views; a group row that is not
     * currently laid out is not found and is skipped.
     */
    private void udpateGroupIndicator(boolean isExpand,int position){
        ImageView indicatorView = (ImageView) listView.findViewWithTag("group"+position);
        if(indicatorView != null){
            //update indicator view image
            if(isExpand){
                indicatorView.setImageResource(R.drawable.icon_up_arrow_exam);
            }else {
                indicatorView.setImageResource(R.drawable.icon_down_arrow_exam);
            }
        }
    }

    /**
     * isLoading takes priority over isShow: while loading, the list is only hidden. Otherwise just
     * one of the two headers is kept. The empty tip removes the data header and hides the average
     * line, and the data case does the reverse. Each header is inflated only when it is missing,
     * so repeated calls do not stack copies.
     */
    private void checkEmptyViewShow(boolean isShow,boolean isLoading){
        if(isLoading){//is loading data
            pullListView.setVisibility(View.GONE);
        }else{
            pullListView.setVisibility(View.VISIBLE);
            if(adapter == null){
                adapter = new ExamResultAdapter(this);
            }
            if(isShow){//is show empty tip view
                if(viewDataTip != null){
                    pullListView.getRefreshableView().removeHeaderView(viewDataTip);
                    viewDataTip = null;
                }
                if(viewEmptyTip == null){
                    viewEmptyTip = (TextView) LayoutInflater.from(this).inflate(R.layout.item_empty_tip,
                            pullListView.getRefreshableView(),false);
                    viewEmptyTip.setText(getString(R.string.str_examlist_empty));
                    listView.addHeaderView(viewEmptyTip);
                }
                viewAverScore.setVisibility(View.GONE);
            }else{//not show empty tip view,show data list
                if(viewEmptyTip != null){
                    pullListView.getRefreshableView().removeHeaderView(viewEmptyTip);
                    viewEmptyTip = null;
                }
                if(viewDataTip == null){
                    viewDataTip = LayoutInflater.from(this).inflate(R.layout.item_examresult_header,
                            pullListView.getRefreshableView(),false);
                    listView.addHeaderView(viewDataTip);
                }
                viewAverScore.setVisibility(View.VISIBLE);
            }
            // The adapter is set again after the header change so the list wraps it together with
            // the headers attached at that point.
            listView.setAdapter(adapter);
        }
    }

    /**
     * Any previous dialog is dismissed first, so publishDialog holds at most one publish dialog.
     */
    private void showPublishDialog(){
        clasePublishDialog();
        publishDialog = new Dialog(this,R.style.normal_dialog);
        publishDialog.setContentView(R.layout.item_dialog_exam_publish);
        Window window = publishDialog.getWindow();
        WindowManager.LayoutParams param = window.getAttributes();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        float radio = getResources().getDisplayMetrics().density;
        // The width leaves a 30dp margin on each side. For example, on a 1080 px screen at density
        // 3 this is 1080 - 30*3*2 = 900 px.
        param.width = Math.round(screenWidth-30*radio*2);
        param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(param);
        //set title
        TextView titleTxt = (TextView) publishDialog.findViewById(R.id.dialog_title);
        titleTxt.setText(getString(R.string.str_examresultsend));
        //set content
        TextView contentTxt = (TextView) publishDialog.findViewById(R.id.dialog_content);
        contentTxt.setText(getString(R.string.str_examresultsend_tip));
        publishDialog.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent before the dialog closes; its outcome is reported later via
                // callback as MSG_PUB_EXAM_RESULT.
                sendPublishRequest();
                clasePublishDialog();
            }
        });

        publishDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clasePublishDialog();
            }
        });
        //show dialog
        publishDialog.show();
    }

    /**
     * Does nothing when no dialog is held; clearing the field lets showPublishDialog and both
     * buttons call this repeatedly.
     */
    private void clasePublishDialog(){
        if(publishDialog != null){
            publishDialog.dismiss();
            publishDialog = null;
        }
    }

    private void sendPublishRequest(){
        ServiceManager.getInstance().getISchoolService().publishExamResult(classId,type,examId,this);
    }

    @Override
    public void onClick(View v) {
        // The left icon leaves the screen. The right text is filled in only after a non-empty list
        // has loaded; see MSG_REFRESH_DONE.
        if(v.getId() == R.id.left_img_event_layout){
            finish();
        }else if(v.getId() == R.id.right_txt_event_layout){
            //show dialog point out whether to publish this exam result
            showPublishDialog();
        }
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        if(funcId == -8323005){//exam result list
            if(errorDesc == 0){
                msgHandler.obtainMessage(MSG_REFRESH_DONE,object).sendToTarget();
            }else{
                msgHandler.obtainMessage(MSG_REFRESH_ERROR,ResourceUtil.getErrorString(errorDesc)).sendToTarget();
            }
        }else if(funcId == -8323008){//publish exam result
            msgHandler.obtainMessage(MSG_PUB_EXAM_RESULT,errorDesc).sendToTarget();
        }else if(serviceId == 99 && funcId == 6488074){
            //refresh list
            msgHandler.obtainMessage(MSG_REFRESH_UPDATEINFO,ResourceUtil.getErrorString(errorDesc)).sendToTarget();
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity, and handleMessage runs on that thread.
     */
    Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(MSG_REFRESH_DONE == msg.what){
                dismissProgress();
                pullListView.onRefreshComplete();
                // A null or empty list shows the empty tip; the publish action text is added only
                // when there is data.
                List<ExamResultEntity> dataSource = (List<ExamResultEntity>) msg.obj;
                boolean isShowEmpty = dataSource == null || dataSource.isEmpty()?true:false;
                checkEmptyViewShow(isShowEmpty, false);
                if(!isShowEmpty){
                    titleModule.setActionRightText(getString(R.string.app_write));
                }
                // checkEmptyViewShow with isLoading false has just created the adapter if it was
                // missing. Names and the average are applied to the entities before setDataSource
                // copies, sorts and ranks them.
                if(adapter != null){
                    procExamResultInfos(dataSource);
                    procAverScore(dataSource);
                    adapter.setDataSource(dataSource);
                }
            }else if(MSG_REFRESH_ERROR == msg.what){
                dismissProgress();
                pullListView.onRefreshComplete();
                String errDesc = msg.obj.toString();
                showTip(errDesc);
                // After an error, the empty tip is shown only if no rows were loaded before, so an
                // earlier list stays visible after a failed pull.
                checkEmptyViewShow(adapter == null || adapter.isEmpty()?true:false, false);
            }else if(MSG_PUB_EXAM_RESULT == msg.what){//publish exam result done
                int errCode = (Integer) msg.obj;
                if(errCode == 0){
                    showTip(getString(R.string.exam_result_push_ok));
                }else{
                    showTip(ResourceUtil.getErrorString(errCode));
                }
            }else if(MSG_REFRESH_UPDATEINFO == msg.what){
                // Reapplies names from the friend service cache to rows that still have none.
                if(adapter != null){
                    adapter.updateUserInfos();
                }
            }
        }
    };

    /**
     * Copies each pupil's name from the friend service cache. Ids that are not cached are
     * collected and fetched in one batch request, whose reply returns through callback, so those
     * rows show no name until then.
     */
    private void procExamResultInfos(List<ExamResultEntity> dataSource){
        if(dataSource != null){
            List<String> userIds = new ArrayList<String>();
            for(ExamResultEntity item:dataSource){
                UserEntity userInfo = ServiceManager.getInstance().getIFriendService().getUserInfo(item.getUserId());
                if(userInfo == null){
                    userIds.add(String.valueOf(item.getUserId()));
                }else{
                    item.setUserName(userInfo.getUserName());
                }
            }
            if(!userIds.isEmpty()){
                ServiceManager.getInstance().getIFriendService().getUserInfoByBatch(userIds,false,this);
            }
        }
    }

    private void procAverScore(List<ExamResultEntity> dataSource){
        // The count is kept as a float so the division below is not integer division. Example:
        // scores 80, 90 and 95 sum to 265 over 3 rows, giving 88.333..., which
        // CharacterUtil.getAccuracyValue formats. A null or empty list yields 0.
        float size = dataSource == null || dataSource.isEmpty() ? 0:dataSource.size() ;
        float averScore = 0;
        if(size != 0){
            float totcalScore = 0;
            for(ExamResultEntity entity:dataSource){
                totcalScore += entity.getScore();
            }
            averScore = totcalScore/size;
        }
        viewAverScore.setText(getString(R.string.str_examresult_aver, CharacterUtil.getAccuracyValue(averScore)));
    }

}
