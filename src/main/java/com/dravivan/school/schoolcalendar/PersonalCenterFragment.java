package com.dravivan.school.schoolcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.database.org.OrganizeTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.Interface.IFriendService;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ComponentUtil;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.dravivan.config.ConfigRuntime;
import com.dravivan.org.OrgDetailActivity;
import com.dravivan.org.OrgListUI;
import com.dravivan.school.schoolcalendar.act.MyChildDetailActivity;
import com.dravivan.school.schoolcalendar.act.MyChildrenActivity;
import com.dravivan.school.schoolcalendar.diary.WorkDiaryActivity;
import com.dravivan.school.schoolcalendar.foot.FootListActivity;
import com.dravivan.school.schoolcalendar.notice.NoticeActivitiy;
import com.dravivan.school.schoolcalendar.work.WorkPublishTypeActivity;
import com.lanmenix.coreBusi.contact.ContactHeaderFragment;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;
import com.lanmenix.coreBusi.contact.PersonalInfoActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;
import com.rm.zbar.scan.ZBarCaptureActivity;

import java.util.List;

/**
 * The "mine" tab. It shows the profile header and entry rows whose visibility depends on the
 * user's school role. It listens to the school notifier -8323071 from view creation until
 * onDestroy, and to circle notify 3 only while resumed.
 */
public class PersonalCenterFragment extends BaseFragment implements FHttpCallback,
        View.OnClickListener, JBusiCallback,JBusiNotifier{

    private static final String MAIN_ACTIVITY_NAME="com.dravivan.mainPro.ui.main.MainActivity";

    private TitleModule tb;

    private ContactHeaderFragment fragmentHeader;

    private View viewQRcode;
    private View viewShare;
    private View viewOrg;
    private View viewShareTip;
    private View viewNewVersionTip;
    private View viewSet;

    private View newFunc;
    private View workPlatform;
    private View viewClass, viewFoot, viewDiary, viewActive, viewChildren;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_personal_center, container, false);

        tb= new TitleModule(view.findViewById(R.id.title_container));
        tb.setActionTitle(getString(R.string.tab_mine));

        // The header is looked up in the activity's manager first, then in the child manager. One
        // of them must hold it, because the next statements dereference it without a null check.
        fragmentHeader = (ContactHeaderFragment) getActivity().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_contact_header);
        if (fragmentHeader == null) {
            fragmentHeader = (ContactHeaderFragment) getChildFragmentManager()
                    .findFragmentById(R.id.fragment_contact_header);
        }

        fragmentHeader.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalInfoActivity.actionLuanch(getActivity());
            }
        });

        viewQRcode = view.findViewById(R.id.qrcode);
        viewQRcode.setOnClickListener(this);
        if(ProductConfig.isKCB()){
            viewQRcode.setVisibility(View.GONE);
        }else {
            viewQRcode.setVisibility(View.VISIBLE);
        }

        viewShare = view.findViewById(R.id.my_share);
        viewShare.setOnClickListener(this);

        viewSet = view.findViewById(R.id.my_set);
        viewSet.setOnClickListener(this);

        viewOrg = view.findViewById(R.id.my_org);
        viewOrg.setOnClickListener(this);

        viewShareTip = view.findViewById(R.id.share_tip);
        viewNewVersionTip = view.findViewById(R.id.new_version_tip);

        newFunc = view.findViewById(R.id.my_set1);
        newFunc.setOnClickListener(this);

        workPlatform = view.findViewById(R.id.my_set2);
        workPlatform.setOnClickListener(this);

        viewClass = ResourceUtil.findViewById(view, R.id.my_classes);
        viewClass.setOnClickListener(this);
        viewFoot = ResourceUtil.findViewById(view, R.id.my_foot);
        viewFoot.setOnClickListener(this);
        viewDiary = ResourceUtil.findViewById(view, R.id.my_diary);
        viewDiary.setOnClickListener(this);
        viewActive = ResourceUtil.findViewById(view, R.id.my_active);
        viewActive.setOnClickListener(this);
        viewChildren = ResourceUtil.findViewById(view, R.id.my_children);
        viewChildren.setOnClickListener(this);

        // initData may start a fetch whose success calls updateView again. updateView here paints
        // the cached state right away.
        initData();

        updateView();

        // This is paired with the unregistration in onDestroy, so role changes are tracked for the
        // whole fragment lifetime, not just while resumed.
        ServiceManager.getInstance()
                .getISchoolService()
                .registNotifier(-8323071, this);

        // This must run after every row view is bound, since it only toggles their visibility.
        updateRule();
        return view;
    }


    /**
     * 根据身份权限进行显示
     */
    private void updateRule(){
        // The teacher flag is tested first, so a user who is both teacher and parent gets the
        // teacher layout.
        boolean isTeacher = ServiceManager.getInstance().getISchoolService().getSelfInfo().isTeacher();
        boolean isStudent = ServiceManager.getInstance().getISchoolService().getSelfInfo().isStudent();
        boolean isParent = ServiceManager.getInstance().getISchoolService().getSelfInfo().isParent();
        boolean isNoClassRule = ServiceManager.getInstance().getISchoolService().getSelfInfo().isNoClassRule();

        LogUtil.print("updateRule","personcenterfragment updaterule",true);


        LogUtil.print("updateRule","personcenterfragment updaterule isTeacher:"+isTeacher+"  isStudent:"+isStudent+"  isParent:"+isParent+"  isNoClassRule:"+isNoClassRule,true);
        if (isTeacher || isStudent) {
            if (isTeacher) {
                //老师显示标题栏右侧按钮
                tb.initActionMode(false, false, true, false, true);

                // The title's right button click comes back through onClick as
                // right_img_event_layout.
                tb.setEvent(this);
            }
            viewShare.setVisibility(View.VISIBLE);

            viewClass.setVisibility(View.VISIBLE);
            viewFoot.setVisibility(View.VISIBLE);
            viewDiary.setVisibility(View.VISIBLE);
            viewOrg.setVisibility(View.VISIBLE);
            viewActive.setVisibility(View.GONE);
            viewChildren.setVisibility(View.GONE);
        }else if (isParent) {
            //权限为家长
            viewShare.setVisibility(View.VISIBLE);

            viewClass.setVisibility(View.GONE);
            viewFoot.setVisibility(View.GONE);
            viewDiary.setVisibility(View.VISIBLE);
            viewOrg.setVisibility(View.VISIBLE);
            viewActive.setVisibility(View.VISIBLE);
            viewChildren.setVisibility(View.VISIBLE);
        } else {
            //权限为无关系，隐藏班级圈
            if (isNoClassRule) {
                // Here the other rows keep whatever visibility they already have.
                viewClass.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The flag is stored per user, in a file named id + "EXTRA" under the key id. For id 1024 that
     * is file "1024EXTRA", key "1024". The fetch repeats on each view creation until callback
     * writes true.
     */
    private void initData(){
        int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
        SharedPreferences sp = getActivity().getSharedPreferences(myId+"EXTRA", Context.MODE_PRIVATE);
        boolean extraLoaded = sp.getBoolean(""+myId, false);
        if (!extraLoaded){
            ServiceManager.getInstance().getIFriendService().getExtraMaterial(myId, this);
        }
    }

    private void updateView() {

        UserEntity myInfo = ServiceManager.getInstance().getIAuthService().getSelfInfo();

        fragmentHeader.updateHeaderView(myInfo);
        updateCircleTip();

        boolean update = ServiceManager.getInstance().getIAuthService().hasUpdate(getActivity().getBaseContext());
        // INVISIBLE keeps the tip's space, so the row layout does not shift.
        viewNewVersionTip.setVisibility(update ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * 刷新圈子未读提示
     */
    private void updateCircleTip() {

        boolean hasUnread = ConfigRuntime.getInstance().getCirclePush(getActivity());
        viewShareTip.setVisibility(hasUnread ? View.VISIBLE : View.INVISIBLE);

        //通知主界面刷新未读数
        getActivity().getApplicationContext().sendBroadcast(new Intent(MAIN_ACTIVITY_NAME));
    }

    @Override
    public void onResume() {
        // The view is refreshed before super.onResume, so returning from settings or profile
        // screens shows current data.
        updateView();
        super.onResume();
        // Circle notify 3 only matters while visible; onPause removes it.
        ServiceManager.getInstance().getICircleService().registNotifier(3, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ServiceManager.getInstance().getICircleService().unRegistNotifier(3, this);
    }

    @Override
    public void callback(boolean upload, String fileId, int errorDesc) {

        // The upload callback can arrive after detach, and can arrive off the UI thread, hence
        // runOnUiThread.
        if (getActivity()==null){
            return;
        }
        if (errorDesc == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // The ids are tested one after another, not as else-if; at most one matches a given view.
        if(v.getId()==R.id.my_share){
            ComponentUtil.startForwardComponent(getActivity(), "com.dravivan.circle.ShareMainActivity");
        }

        if(v.getId()==R.id.my_set){
            ComponentUtil.startForwardComponent(getActivity(), "com.dravivan.mainPro.ui.setting.SettingActivity");
        }

        if(v.getId()==R.id.my_org){
            OrgListUI.actionLaunch(getActivity());
        }
        if(v.getId()==R.id.selflayout){
            PersonalInfoActivity.actionLuanch(getActivity());
        }

        if (v.getId() == R.id.qrcode) {
            Intent intent=new Intent(getActivity(), ZBarCaptureActivity.class);
            // onActivityResult does not check this request code. Any result carrying a "result"
            // extra is handled as scanned text.
            startActivityForResult(intent, 200);
        }

        //班级圈
        if (v.getId() == R.id.my_classes) {
            ClassModuleActivity.actionLunch(getActivity());
        }

        //足迹
        if (v.getId() == R.id.my_foot) {
            FootListActivity.actionLuanch(getActivity());
        }

        //工作日志
        if (v.getId() == R.id.my_diary) {
            WorkDiaryActivity.actionLuanch(getActivity());
        }

        //动态
        if (v.getId() == R.id.my_active) {
            Intent intent = new Intent(getActivity(), NoticeActivitiy.class);
            intent.putExtra("type", 5);
            intent.putExtra("IS_SHOW_ALL_ACTIVE", true);
            startActivity(intent);
        }

        //我的孩子
        if (v.getId() == R.id.my_children) {
            List<Integer> children = ServiceManager.getInstance().getISchoolService().getSelfInfo().getChildren();
            // With no children, a tip is shown. With exactly one, its detail opens directly. With
            // several, the list opens.
            if (children == null || children.isEmpty()) {
                showTip(getString(R.string.str_student_no_info));
                return;
            }
            if (children.size() > 1) {
                MyChildrenActivity.actionLuanch(getActivity());
            } else {
                MyChildDetailActivity.actionLuanch(getActivity(), children.get(0));
            }
        }


        // This is the title's right button, set up only for teachers in updateRule.
        if (v.getId() == R.id.right_img_event_layout) {


            startActivity(new Intent(getActivity(), WorkPublishTypeActivity.class));
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(data!=null){
            String text = data.getStringExtra("result");
            if(!TextUtils.isEmpty(text)){

                int id;
                String orgId;
                // The scanned text is tried in order: friend id, then organisation id, then URL,
                // and otherwise it is shown as plain text in a dialog. A friend id counts only
                // when greater than 0.
                if((id=ResourceUtil.getFriendId(getActivity(),text))>0){
                    UserEntity user = UserTable.getInstance().queryUserDetail(id);
                    if(user!=null){
                        ContactInfoActivity.actionLuanch(getActivity(), user);
                    }else{
                        // The user is not in the local table, so the friend request is sent with
                        // this fragment as callback.
                        ServiceManager.getInstance().getIFriendService().addFriendPass(id,this);
                    }
                }else if(!TextUtils.isEmpty(orgId=ResourceUtil.getOrgId(getActivity(),text))){
                    OrganizeEntry entry = OrganizeTable.getInstance().queryOrgainze(orgId);
                    if(entry!=null){
                        OrgDetailActivity.actionLuanch(getActivity(),orgId);
                    }else{
                        // The organisation is not cached locally, so it is requested with this
                        // fragment as callback.
                        ServiceManager.getInstance().getIOrganizeService().reqSubOrganize(orgId,this);
                    }

                }else if (StringCommonUtil.isUrl(text)){
                    Uri uri = Uri.parse(text);
                    Intent intent = new Intent( Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }else{
                    showAlertConfirmTip(text, new DialogListener() {
                        @Override
                        public void onDialogClick(View view) {
                        }
                    });
                }
            }
        }
    }

    @Override
    public void callback(Object object, int serviceId, int funcId, int errorDesc) {
        // Only the extra material's success marks it loaded; the scan's friend and organisation
        // requests answer here too. On failure, initData fetches again on the next view creation.
        if(errorDesc==0 && funcId==IFriendService.FUNC_ID_QUERY_EXTRA){
            Activity activity = getActivity();
            if (activity == null){
                return;
            }

            int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
            SharedPreferences sp = activity.getSharedPreferences(myId+"EXTRA", Context.MODE_PRIVATE);

            // commit writes synchronously, so the flag is on disk before the UI refresh.
            sp.edit().putBoolean(""+myId,true).commit();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateView();
                }
            });
        }
    }

    @Override
    public void notify(Object object, int serviceId, int notifyId) {
        // Service 34 with notify 3 refreshes the circle unread tip. Notify -8323071 from any other
        // service re-applies the role rules.
        if ((serviceId == 34)) {
            if (notifyId == 3) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCircleTip();
                        }
                    });
                }
            }
        }else{
            if (notifyId == -8323071){
                LogUtil.print("updateRule","personcenterfragment notify updaterule",true);

                // This skips the rule update once the fragment is no longer usable.
                if(!isInvalid()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateRule();
                        }
                    });
                }

            }
        }

    }

    @Override
    public void onDestroy() {
        // This unregisters before super.onDestroy, so the notifier no longer holds a destroyed
        // fragment.
        ServiceManager.getInstance()
                .getISchoolService()
                .unRegistNotifier(-8323071, this);
        super.onDestroy();
    }
}
