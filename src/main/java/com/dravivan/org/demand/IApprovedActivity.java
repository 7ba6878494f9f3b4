/*
 * Hosts two list fragments declared in the layout, one for approved and one for unapproved
 * demands, and shows one at a time. Switching hides both and shows the chosen one in a single
 * transaction. curIndex tracks which list is visible and guards the switch methods. While the
 * visible fragment is in mode 2, the back key is routed to it. The enterprise id arrives as the
 * "enterprise_id" extra set by actionLuanch.
 */
package com.dravivan.org.demand;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.org.R;

import java.util.List;

/**
 * @ 名称: 我批准的activity
 */
public class IApprovedActivity extends SecondaryActivity {
    public static int INDEX_APPROVED = 0;
    public static int INDEX_UNAPPROVED = 1;
    private int curIndex = INDEX_APPROVED;
    private String mEnterpriseId;

    /** 已批准的 */
    private ApprovedFragment approvedFragment;
    /** 未批准的 */
    private UnapprovedFragment unapprovedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iapproved_layout);


        initView();

        mEnterpriseId = getIntent().getStringExtra("enterprise_id");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        approvedFragment = (ApprovedFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_demand_approved);
        unapprovedFragment = (UnapprovedFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_demand_unapproved);
        // Setting the approved index first lets switchToUnhandled's guard pass, so the screen
        // opens on the unapproved list.
        curIndex = INDEX_APPROVED;
        switchToUnhandled();
    }



    /**
     * 跳转页面
     *
     */
    public static void actionLuanch(Activity activity, String enterpriseId) {
        activity.startActivity(new Intent(activity.getBaseContext(), IApprovedActivity.class)
                .putExtra("enterprise_id",enterpriseId));
    }

    /**
     * 转换到未批准
     */
    public void switchToUnhandled() {
        // Calling this while that list is already visible does nothing.
        if (curIndex != INDEX_UNAPPROVED) {
            curIndex = INDEX_UNAPPROVED;
            showFragment(unapprovedFragment);
        }
    }

    /**
     * 转换到已批准
     */
    public void switchToHandled() {
        if (curIndex != INDEX_APPROVED) {
            curIndex = INDEX_APPROVED;
            showFragment(approvedFragment);
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Every fragment the manager holds is scanned, but only the two demand lists are hidden.
        List<Fragment> list = getSupportFragmentManager().getFragments();
        for (int i = 0; i < list.size(); i++) {
            Fragment frag = list.get(i);
            if (R.id.fragment_demand_approved == frag.getId() || R.id.fragment_demand_unapproved == frag.getId()) {
                fragmentTransaction.hide(frag);
            }
        }
        fragmentTransaction.show(fragment).commit();
    }

    @Override
    public void onBackPressed() {
        //子fragment处理长按编辑后,back事件
        if(curIndex==INDEX_UNAPPROVED&& unapprovedFragment.mCurrentMode==2){
            unapprovedFragment.onBackPressed();
            return;
        }
        if(curIndex==INDEX_APPROVED&& approvedFragment.mCurrentMode==2){
            approvedFragment.onBackPressed();
            return;
        }

        super.onBackPressed();
    }

    /**
     * 获取企业id
     */
    public String getEnterpriseId(){
        // Null if the launching intent carried no "enterprise_id" extra.
        return this.mEnterpriseId;
    }
}
