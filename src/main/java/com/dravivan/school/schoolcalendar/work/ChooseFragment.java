/*
 * Shows a single-choice list whose content depends on the request code in the host activity's
 * intent: the user's classes (or only those with a group), the subjects of one class, or time
 * options. Before the adapter is attached, the matching list is filled and the entry equal to the
 * previous value is pre-checked. mListCheck holds the checked positions; the adapter draws from
 * it, and each tap resets it. done(), called from the activity's complete action, either prompts
 * when nothing is checked or returns the chosen value under CHOOSE_CLASSID and finishes the
 * activity. In group-chat mode a tap returns the class at once.
 */
package com.dravivan.school.schoolcalendar.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.school.R;

import java.util.ArrayList;
import java.util.List;

import static com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy.CHOOSE_CLASSID;
import static com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy.LAST_INT_VALUE;
import static com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy.LAST_STRING_VALUE;
import static com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy.REQUEST_CODE;
import static com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS;
import static com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy.REQUEST_CODE_CHOOSE_CLASS_GROUP_CHAT;
import static com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy.REQUEST_CODE_CHOOSE_SUBJECT;
import static com.dravivan.school.schoolcalendar.work.ChooseClassActivitiy.REQUEST_CODE_CHOOSE_TIMER;

public class ChooseFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    protected ListView mLvGroupMember;
    protected TextView tvTip;
    /**
     * Only the list that matches mReqCode is filled, and only that list is read by the adapter and
     * by setResultAndFinish.
     */
    protected List<ClassEntity> mClasses = new ArrayList<>();
    protected List<String> mSubjects = new ArrayList<>();
    /**
     * mTimers holds the display labels and mTimerList the matching minute values. Index i refers
     * to the same option in both lists.
     */
    protected List<String> mTimers = new ArrayList<>();
    protected List<Integer> mTimerList = new ArrayList<>();
    protected GroupMemberAdapter mGroupMemberAdapter;
    private int mLastInt;
    private String mLastString;
    /**
     * Holds the positions of checked rows. The pre-check helpers add every index that matches, so
     * duplicate values would each be checked; a tap leaves exactly one.
     */
    private List<Integer> mListCheck = new ArrayList<>();
    private int mReqCode = 0;
    private int pubType;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_class, container, false);
        // Launch data comes from the host activity's intent, not from fragment arguments. Missing
        // int extras read as 0, and a missing string reads as null.
        mReqCode = getActivity().getIntent().getIntExtra(REQUEST_CODE, 0);
        mLastInt = getActivity().getIntent().getIntExtra(LAST_INT_VALUE,0);
        mLastString = getActivity().getIntent().getStringExtra(LAST_STRING_VALUE);
        pubType = getActivity().getIntent().getIntExtra("PUB_TYPE",0);
        tvTip = (TextView)view.findViewById(R.id.tv_tip);
        mLvGroupMember = (ListView) view.findViewById(R.id.lv_group_member);
        mLvGroupMember.setOnItemClickListener(this);
        mGroupMemberAdapter = new GroupMemberAdapter();
        // Time mode loads the options first, then checks the option whose minutes equal the
        // previous value. For example, mLastInt 60 checks index 1, since index 1 maps to 60
        // minutes.
        if(mReqCode == REQUEST_CODE_CHOOSE_TIMER){
            tvTip.setText(R.string.choose_timer);
            initData();
            setCheckTimer(mLastInt);
        }else if(mReqCode == REQUEST_CODE_CHOOSE_SUBJECT){
            String classId = getActivity().getIntent().getStringExtra(CHOOSE_CLASSID);
            // The subject tip is set only when a class id was passed.
            if(!TextUtils.isEmpty(classId)){
                tvTip.setText(R.string.choose_subject);
            }
            ClassEntity entry = ServiceManager.getInstance().getISchoolService().getSelfInfo().findClass(classId);
            // If the class is not found, mSubjects stays empty and the list shows no rows.
            if(null != entry){
                mSubjects = entry.getList();
            }
            setCheckString(mSubjects,mLastString);
        }else {
            // pubType only picks the tip text; any other value leaves tvTip as it is.
            if(pubType == 40){
                tvTip.setText(R.string.choose_class_act);
            }else if(pubType == 21 || pubType == 20){
                tvTip.setText(R.string.choose_class_notice);
            } else if(pubType == 10){
                tvTip.setText(R.string.choose_class_work);
            }
            // Group-chat mode lists only the classes from getHaveGroupClasses and hides the tip;
            // the other modes list every class of the user.
            if(mReqCode == REQUEST_CODE_CHOOSE_CLASS_GROUP_CHAT){
                tvTip.setVisibility(View.GONE);
                mClasses = ServiceManager.getInstance().getISchoolService().getSelfInfo().getHaveGroupClasses();
            }else {
                mClasses = ServiceManager.getInstance().getISchoolService().getSelfInfo().getClasses();
            }
            // Here mLastString is the previously chosen class id.
            setCheckClass(mClasses,mLastString);
        }
        // The adapter is attached only after the lists are filled, because getCount reads them.
        mLvGroupMember.setAdapter(mGroupMemberAdapter);
        return view;
    }

    /**
     * The previous id is the argument to equals, so a null previous id checks no row.
     */
    private void setCheckClass(List<ClassEntity> classes,String classId){
        for(int i = 0; i< classes.size(); i++){
            if(classes.get(i).getClassId().equals(classId)){
                mListCheck.add(i);
            }
        }
    }

    private void setCheckTimer(int time){
        for(int i = 0; i< mTimerList.size(); i++){
            // The Integer is unboxed against the int, so the comparison is numeric.
            if(mTimerList.get(i) ==  time){
                mListCheck.add(i);
            }
        }
    }

    private void setCheckString(List<String> list,String value){
        for(int i = 0; i< list.size(); i++){
            if(list.get(i).equals(value)){
                mListCheck.add(i);
            }
        }
    }

    /**
     * Each label gets 30 minutes per step: label i maps to 30 * (i + 1). Three labels would give
     * 30, 60 and 90.
     */
    private void initData(){
        String[] times = getResources().getStringArray(R.array.timer);
        for (int i = 0; i < times.length;i++){
            mTimers.add(times[i]);
            mTimerList.add(30 * (i + 1));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //只有发送群消息使用
        if(REQUEST_CODE_CHOOSE_CLASS_GROUP_CHAT == mReqCode){
            // The tapped class id goes back as RESULT_OK right away, with no check state and no
            // done() step.
            String classId = mClasses.get(position).getClassId();
            Intent data = new Intent();
            data.putExtra(CHOOSE_CLASSID,classId);
            getActivity().setResult(Activity.RESULT_OK,data);
            getActivity().finish();
        }else {
            // The other modes keep one selection: the old position is cleared, the tapped one is
            // added, and a redraw removes the old check mark.
            mListCheck.clear();
            mListCheck.add(position);
            mGroupMemberAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Returns the first checked position. The only caller is setResultAndFinish, which runs only
     * after done() has seen a non-empty mListCheck.
     */
    int getSelectIndex(){
        return mListCheck.get(0);
    }

    /**
     * The value type depends on the mode: a class id String, a subject String or an int of
     * minutes, all under CHOOSE_CLASSID. The caller must read it with the matching getter.
     */
    private void setResultAndFinish() {
        switch (mReqCode) {
            case REQUEST_CODE_CHOOSE_CLASS:
            case REQUEST_CODE_CHOOSE_CLASS_GROUP_CHAT: {
                String value = mClasses.get(getSelectIndex()).getClassId();
                Intent data = new Intent();
                data.putExtra(CHOOSE_CLASSID, value);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
            break;
            case REQUEST_CODE_CHOOSE_SUBJECT: {
                String value = mSubjects.get(getSelectIndex());
                Intent data = new Intent();
                data.putExtra(CHOOSE_CLASSID, value);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
            break;
            case REQUEST_CODE_CHOOSE_TIMER: {
                int value = mTimerList.get(getSelectIndex());
                Intent data = new Intent();
                data.putExtra(CHOOSE_CLASSID, value);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
            break;
            default:
                break;
        }
    }

    public boolean done() {
        // The prompt text follows the mode. For any other request code no prompt is shown, but the
        // method still returns false.
        if (mListCheck.isEmpty()) {
            switch (mReqCode) {
                case REQUEST_CODE_CHOOSE_CLASS:
                case REQUEST_CODE_CHOOSE_CLASS_GROUP_CHAT:
                    showAlertConfirmTip(getString(R.string.choose_confirm_class), null);
                    break;
                case REQUEST_CODE_CHOOSE_SUBJECT:
                    showAlertConfirmTip(getString(R.string.choose_confirm_subject), null);
                    break;
                case REQUEST_CODE_CHOOSE_TIMER:
                    showAlertConfirmTip(getString(R.string.choose_confirm_time), null);
                    break;
            }
            return false;
        } else {
            setResultAndFinish();
            return true;
        }
    }

    /**
     * Row count and row text come from the list that mReqCode selects. In getCount any unlisted
     * code falls back to the time labels.
     */
    class GroupMemberAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            int count = 0;
            switch (mReqCode) {
                case REQUEST_CODE_CHOOSE_CLASS:
                case REQUEST_CODE_CHOOSE_CLASS_GROUP_CHAT:
                    count = mClasses.size();
                    break;
                case REQUEST_CODE_CHOOSE_SUBJECT:
                    count = mSubjects.size();
                    break;
                default:
                    count = mTimers.size();
                    break;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView ==null){
                convertView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.choose_class_item, parent, false);
                holder = new Holder();
                holder.tvNick = (TextView)convertView.findViewById(R.id.title);
                holder.checkMember = (CheckBox)convertView.findViewById(R.id.member_check);
                // The checkbox takes no focus or clicks, so taps reach the ListView's item
                // listener and the check state comes only from mListCheck.
                holder.checkMember.setFocusable(false);
                holder.checkMember.setFocusableInTouchMode(false);
                holder.checkMember.setClickable(false);
                convertView.setTag(holder);
            }else{
                holder = (Holder)convertView.getTag();
            }
            // The state is set both ways because a recycled row keeps the check state of the row
            // it showed before.
            if(mListCheck.contains(position)){
                holder.checkMember.setChecked(true);
            }else{
                holder.checkMember.setChecked(false);
            }
            switch (mReqCode){
                case REQUEST_CODE_CHOOSE_CLASS:
                    holder.tvNick.setText(mClasses.get(position).getClassName());
                    break;
                case REQUEST_CODE_CHOOSE_CLASS_GROUP_CHAT:
                    holder.tvNick.setText(mClasses.get(position).getClassName());
                    // Group-chat rows hide the checkbox, since a tap returns straight away.
                    holder.checkMember.setVisibility(View.GONE);
                    break;
                case REQUEST_CODE_CHOOSE_SUBJECT:
                    holder.tvNick.setText(mSubjects.get(position));
                    break;
                case REQUEST_CODE_CHOOSE_TIMER:
                    holder.tvNick.setText(mTimers.get(position));
                    break;
            }
            return convertView;

        }

        class Holder{
            TextView tvNick;
            CheckBox checkMember;
        }
    }
}
