/*
 * Hosts a DemandFragment for submitting a demand of the type given in the launching intent, and
 * titles the screen after that type. The title bar's right text sends the fragment's content with
 * the enterprise id taken from the intent. The left icon and the back key share one exit path,
 * which asks for confirmation only when the fragment reports entered data. The intent must carry
 * extras, since both values are read from them without a check.
 */
package com.dravivan.org.demand;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;
import com.lanmenix.util.DialogUtil;

/***
 * 提交需求
 */
public class DemandActivity extends SecondaryActivity {

	private TitleModule titlemodule;
	private String mEnterpriseId;
	private String mTitle;
	private int mDemandType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand_layout);

		mEnterpriseId = getIntent().getExtras().getString(
				"enterprise_id");
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		initTitleView();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// An exception from the transaction is printed and swallowed, which leaves the container
		// empty.
		try {
			ft.replace(R.id.fragment_pub_container, new DemandFragment())
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitleView() {
		mDemandType = getIntent().getExtras().getInt(
				"demand_type");
		
		// Types 1 to 6 each pick a title string; any other value leaves mTitle null.
		switch (mDemandType) {
		case 1:
			mTitle =  getString(R.string.demand_leave);
			break;
		case 2:
			mTitle = getString(R.string.demand_use);
			break;
		case 3:
			mTitle = getString(R.string.demand_repay);
			break;
		case 4:
			mTitle = getString(R.string.demand_request);
			break;
		case 5:
			mTitle = getString(R.string.demand_travel);
			break;
		case 6:
			mTitle = getString(R.string.demand_report);
			break;
		default:
			break;
		}
		
		titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(mTitle);
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleLeftClick(v);
			}
		});

		titlemodule.showActionRightText(true);
		titlemodule.setActionRightText(getString(R.string.is_sure));
		titlemodule.setRightEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fragment is looked up at click time rather than held, and must be the
				// DemandFragment placed by initView.
				DemandFragment demandFragment = (DemandFragment) getSupportFragmentManager()
						.findFragmentById(R.id.fragment_pub_container);
				demandFragment.send(mEnterpriseId);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back is always consumed here so the confirmation in onTitleLeftClick can run; other keys
		// keep the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onTitleLeftClick(null);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	};
	
	public void onTitleLeftClick(View v){
		PublishBaseFragment pubFragment = (PublishBaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_pub_container);
		// The container fragment must extend PublishBaseFragment; with entered data the user
		// confirms first, otherwise the screen closes at once.
		if (pubFragment.isHaveData()) {
			DialogUtil.showTwoButtonDialog(DemandActivity.this,
					new DialogUtil.DialogParams(null, getString(R.string.publish_exit_confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the confirm button finishes; any other button of the dialog
							// leaves the screen open.
							if (v.getId() == R.id.dialog_sure_btn) {
								finish();
							}
						}
					}));
		} else {
			finish();
		}
	}
	
	public int getDemandType() {
		return mDemandType;
	}

	public void setDemandType(int mDemandType) {
		this.mDemandType = mDemandType;
	}
	
}
