/*
 * Shows a menu of five entry rows for the signed-in user and opens the matching school screen when
 * a row is tapped. onCreateView builds each row's icon, title and click listener through
 * setTimeIcon. Each time the fragment resumes, updateView reads the user's role from the school
 * service's self info and hides rows that do not fit that role. Rows are only ever set to GONE
 * here and never made visible again. onClick routes taps by view id, and the child and milestone
 * rows branch on how many children the user has. notify and callback have empty bodies.
 */
package com.lanmenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.school.schoolcalendar.act.MyChildDetailActivity;
import com.dravivan.school.schoolcalendar.act.MyChildrenActivity;
import com.dravivan.school.schoolcalendar.foot.FootListActivity;
import com.dravivan.school.schoolcalendar.milepost.MileListActivity;
import com.dravivan.school.schoolcalendar.notice.NoticeActivitiy;
import com.dravivan.school.schoolcalendar.work.WorkShowActivity;
import com.lanmenix.kcb.R;
import com.lanmenix.util.LogUtil;

import java.util.List;

public class PersonInfoExternalFragment extends BaseFragment implements View.OnClickListener ,JBusiCallback, JBusiNotifier {

    View mRootView;
    private static final String TAG = PersonInfoExternalFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_kcb_exten_personinfo, container, false);

        // All five rows need setTimeIcon, because it is the only place a row gets its click
        // listener.
        setTimeIcon(mRootView, R.id.id_item_class_act);
        setTimeIcon(mRootView, R.id.id_item_history_work);
        setTimeIcon(mRootView, R.id.id_item_my_child);
        setTimeIcon(mRootView, R.id.id_item_mile);
        setTimeIcon(mRootView, R.id.id_item_foot);
        return mRootView;
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG,"onResume");
        super.onResume();

        updateView();


    }


    /**
     * For example, a parent who is not a student keeps only class activities and my children,
     * while a user who is neither a parent nor a student keeps class activities, work history and
     * footprints.
     */
    private void updateView() {
        if(ServiceManager.getInstance().getISchoolService().getSelfInfo().isParent()){
            mRootView.findViewById(R.id.id_item_history_work).setVisibility(View.GONE);
        }

        if(!ServiceManager.getInstance().getISchoolService().getSelfInfo().isParent()){
            mRootView.findViewById(R.id.id_item_my_child).setVisibility(View.GONE);
        }

        if(!ServiceManager.getInstance().getISchoolService().getSelfInfo().isStudent()){
            mRootView.findViewById(R.id.id_item_mile).setVisibility(View.GONE);
        }

        if(ServiceManager.getInstance().getISchoolService().getSelfInfo().isParent()){
            mRootView.findViewById(R.id.id_item_foot).setVisibility(View.GONE);
        }
    }

    /**
     * The row must be a LinearLayout that holds both the icon and the title child; an id not
     * listed below still gets the listener but keeps its layout's default icon and text.
     */
    private void setTimeIcon(View view, int id){
        View itemView = view.findViewById(id);
        LinearLayout layout = (LinearLayout)itemView;
        layout.setOnClickListener(this);
        ImageView iv = (ImageView)itemView.findViewById(R.id.id_external_item_icon);
        TextView tv = (TextView)itemView.findViewById(R.id.id_external_item_title);
        if(id==R.id.id_item_class_act){
            iv.setImageResource(R.drawable.class_act);
            tv.setText(R.string.act_list_title);
        }else if(id==R.id.id_item_history_work){
            iv.setImageResource(R.drawable.lszy);
            tv.setText(R.string.str_title_work_history);
        }else if(id==R.id.id_item_my_child){
            iv.setImageResource(R.drawable.hz);
            tv.setText(R.string.str_my_children);
        }else if(id==R.id.id_item_mile){
            iv.setImageResource(R.drawable.lcb);
            tv.setText(R.string.pub_milepost_title);
        }else if(id==R.id.id_item_foot){
            iv.setImageResource(R.drawable.zj);
            tv.setText(R.string.str_foot);
        }

    }

    /**
     * Notifications arrive here but are not handled.
     */
    @Override
    public void notify(Object object, int serviceId, int notifyId) {

    }
    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc){

    }

    @Override
    public void onClick(View arg0) {
        int viewId = arg0.getId();
        if(viewId==R.id.id_item_class_act){
            Intent intent = new Intent(getActivity(),NoticeActivitiy.class);
            intent.putExtra("type", 5);
            intent.putExtra("IS_SHOW_ALL_ACTIVE", true);
            startActivity(intent);
        }else if(viewId==R.id.id_item_my_child){
            List<Integer> lst = ServiceManager.getInstance().getISchoolService().getSelfInfo().getChildren();
            // A null or empty child list does nothing; more than one child opens the children
            // list, and exactly one opens that child's detail.
            if(lst!=null&&!lst.isEmpty()){
                if(lst.size()>1){
                    MyChildrenActivity.actionLuanch(getActivity());
                }else{
                    MyChildDetailActivity.actionLuanch(getActivity(), lst.get(0));
                }
            }

        }else if(viewId==R.id.id_item_mile){
            // A parent with one child goes to that child's milestones, and with several children
            // to the children list; a non-parent sees their own milestones, using the auth
            // service's self id.
            if(ServiceManager.getInstance().getISchoolService().getSelfInfo().isParent()){
                List<Integer> lst = ServiceManager.getInstance().getISchoolService().getSelfInfo().getChildren();
                if(lst!=null&&!lst.isEmpty()){
                    if(lst.size()>1){
                        MyChildrenActivity.actionLuanch(getActivity());
                    }else{
                        MileListActivity.actionLuanch(getActivity(),lst.get(0));
                    }
                }
            }else{
                MileListActivity.actionLuanch(getActivity(), ServiceManager.getInstance().getIAuthService().getSelfId());
            }

        }else if(viewId==R.id.id_item_foot){
            FootListActivity.actionLuanch(getActivity());
        }else if(viewId==R.id.id_item_history_work){
            // Work history uses the user id from the school service's self info, while the
            // milestone branch uses the auth service's self id.
            WorkShowActivity.actionLunch(getActivity(), ServiceManager.getInstance().getISchoolService().getSelfInfo().getUserId());
        }
    }
}
