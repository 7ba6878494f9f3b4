package com.dravivan.mainPro.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.R;
import com.dravivan.mainPro.ui.workplatfrom.WorkPlatformFragment;
import com.dravivan.school.schoolcalendar.PersonalCenterFragment;
import com.dravivan.school.schoolcalendar.SchoolCalandarFragment;
import com.dravivan.school.schoolcalendar.campus.CampusFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen after login: the product's tab pages above a tab bar. KCB (school) shows messages,
 * contacts, the school calendar, the campus page and "me"; other products show the work platform
 * in place of calendar and campus. The tabs' broadcast of this class name (BaseActivity's
 * ACTION_REFRESH) recounts the unread messages shown on the message tab.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private final List<Fragment> pages = new ArrayList<Fragment>();
	private final List<TextView> tabs = new ArrayList<TextView>();
	private final List<Integer> labels = new ArrayList<Integer>();
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are rebuilt here, so no saved fragment is restored.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		addTab(new TabFragmentMessage(), R.string.main_tab_message);
		addTab(new TabFragmentPhonebook(), R.string.main_tab_contacts);
		if (ProductConfig.isKCB()) {
			addTab(new SchoolCalandarFragment(), R.string.main_tab_calendar);
			addTab(new CampusFragment(), R.string.main_tab_campus);
		} else {
			addTab(new WorkPlatformFragment(), R.string.main_tab_work);
		}
		addTab(new PersonalCenterFragment(), R.string.main_tab_mine);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment page : pages) {
			ft.add(R.id.main_container, page).hide(page);
		}
		ft.commitNow();
		doRefresh();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The pages have their views from onStart on, so the current one is chosen here.
		select(0);
	}

	private void addTab(Fragment page, int label) {
		TextView tab = new TextView(this);
		tab.setGravity(Gravity.CENTER);
		tab.setText(label);
		tab.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.main_tab_bar)).addView(tab,
				new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		pages.add(page);
		tabs.add(tab);
		labels.add(label);
	}

	@Override
	public void onClick(View v) {
		select(tabs.indexOf(v));
	}

	/** Shows the page of tab index and tells the pages that care whether they are the current one. */
	private void select(int index) {
		if (index < 0 || index >= pages.size() || index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(pages.get(current));
		}
		ft.show(pages.get(index)).commitNow();
		current = index;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setTextColor(getResources().getColor(
					i == index ? R.color.main_tab_text_selected : R.color.main_tab_text));
			Fragment page = pages.get(i);
			if (page instanceof CampusFragment) {
				((CampusFragment) page).setShowStatus(i == index);
			}
		}
		if (pages.get(index) instanceof TabFragmentMessage) {
			((TabFragmentMessage) pages.get(index)).onCurrentSelected();
		}
	}

	/** Recounts the unread messages for the message tab's label. */
	@Override
	protected void doRefresh() {
		int unread = ServiceManager.getInstance().getIImService().queryUnreadmessageCount();
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i) instanceof TabFragmentMessage) {
				String label = getString(labels.get(i));
				tabs.get(i).setText(unread > 0 ? label + " (" + unread + ")" : label);
			}
		}
	}
}
