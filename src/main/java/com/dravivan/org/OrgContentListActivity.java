/*
 * Hosts an organisation's content list in one fragment, started through actionLuanch overloads
 * that put the org id, the need-request flag and optionally type, name or a pop-push flag into the
 * intent. The fragment is rebuilt from the current intent both on create and on each new intent. A
 * name or type missing from the intent is looked up from the organise service by org id. Activity
 * results go to visible fragments, and the clear-chat broadcast finishes the activity.
 */
package com.dravivan.org;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.LogUtil;

import java.util.List;

public class OrgContentListActivity extends SecondaryActivity {

	private static final String TAG = OrgContentListActivity.class.getSimpleName();
	public static final String NEED_REQ = "NEED_REQ";
	public static final String ORG_ID = "ORG_ID";
	public static final String ORG_TYPE = "ORG_TYPE";
	public static final String ORG_NAME = "ORG_NAME";
	public static final String IS_POP_PUSH = "IS_POP_PUSH";
	public static void actionLuanch(Activity activity,String orgId,boolean needReq,boolean isPopPush){
		activity.startActivity(new Intent(activity.getBaseContext(), OrgContentListActivity.class).putExtra(ORG_ID, orgId)
				.putExtra(NEED_REQ, needReq).putExtra(IS_POP_PUSH, isPopPush));
	}
	/**
	 * Without ORG_TYPE or ORG_NAME, initFragment looks both up from the organise service.
	 */
	public static void actionLuanch(Activity activity,String orgId,boolean needReq){
		activity.startActivity(new Intent(activity.getBaseContext(), OrgContentListActivity.class).putExtra(ORG_ID, orgId).
				putExtra(NEED_REQ, needReq));
	}
	public static void actionLuanch(Activity activity,String orgId,int orgType,String orgName,boolean needReq){
		activity.startActivity(new Intent(activity.getBaseContext(), OrgContentListActivity.class).putExtra(ORG_ID, orgId)
				.putExtra(ORG_TYPE, orgType).putExtra(ORG_NAME, orgName).putExtra(NEED_REQ, needReq));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contentlist_layout);
		initFragment();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so initFragment reads the new extras instead of those of the first
		// launch.
		setIntent(intent);
		initFragment();
	}
	private void initFragment(){
		// needReq is false when the caller did not set it.
		boolean needReq = getIntent().getBooleanExtra(NEED_REQ, false);
		final String orgId = getIntent().getStringExtra(ORG_ID);
		String orgName = getIntent().hasExtra(ORG_NAME) ?
				getIntent().getStringExtra(ORG_NAME):
				ServiceManager.getInstance().getIOrganizeService().queryOrgainzeName(orgId);
		int orgType = getIntent().hasExtra(ORG_TYPE)?
				getIntent().getIntExtra(ORG_TYPE, 0 ):
				ServiceManager.getInstance().getIOrganizeService().queryOrgainzeType(orgId);
		LogUtil.printInfo(TAG, "orgContentList orgId:"+orgId+"  type:"+orgType+" needReq:"+needReq);
		// The official fragment is used for every org type; orgType is only passed on as a
		// parameter.
		OrgContentListBaseFragment orgContentListFragment = new OrgContentListOfficialFragment();
		if(null == orgContentListFragment){
			showTip("orgtype "+orgType +" is not supported");
		}else {
			orgContentListFragment.setOrgParams(orgId, orgType,orgName,needReq);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// replace with a fixed tag swaps out any fragment already in the container, so a new
			// intent does not stack a second list.
			ft.replace(R.id.content_container, orgContentListFragment,
					String.valueOf(R.id.content_container)).commit();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only visible fragments receive the result; when the manager reports no fragments,
		// nothing is forwarded.
		final List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments == null)
			return ;
		for (Fragment f : fragments) {
			if (f.isVisible()) {
				f.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void addAction(IntentFilter filter) {
		// The base class hook collects actions to listen for; doOtherAction below receives them
		// and finishes the activity on a clear-chat broadcast.
		filter.addAction("com.dravivan.basePro.module.chat.ACTION_CLEAR_CHAT");
	}

	@Override
	protected void doOtherAction(Intent intent) {
		if("com.dravivan.basePro.module.chat.ACTION_CLEAR_CHAT".equals(intent.getAction())){
			finish();
		}
	}

}
