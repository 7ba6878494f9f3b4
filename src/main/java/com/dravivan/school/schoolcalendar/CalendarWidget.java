/*
 * Combines a weekday header grid and the paged week calendar into one widget and keeps the
 * selected day in step when the user taps arrows, jumps to today or swipes between weeks. initlize
 * must be called with the Handler before any navigation method, because it creates the
 * CalandarAdapter and stores the Handler used for switch messages. toRight and toLeft move the
 * shared selection by one column and wrap onto the next or previous page at the week's edges. When
 * a swipe settles, onPageScrollStateChanged resets the selection to the first column and sends a
 * direction message. Two flags let programmatic page moves skip that reset.
 */
package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

public class CalendarWidget extends LinearLayout implements
		ViewPager.OnPageChangeListener {
	private static final String TAG = CalendarWidget.class.getSimpleName();
	private CalandarAdapter calendarAdapter;
	private WeekAdapter weekAdapter = new WeekAdapter();
	private GridView gridWeek;
	private ViewPager viewPager;
	/**
	 * Cleared by toRight and toLeft before they move the pager, so that the next idle callback
	 * leaves their chosen column in place; that callback sets it back to true.
	 */
	private boolean isNeedHandleScrollEvent = true;
	/**
	 * Cleared by switchToToday when it jumps from another page, so the idle callback after the
	 * jump keeps today's column instead of resetting it to 0; the next idle callback sets it back
	 * to true.
	 */
	private boolean isAfterScrollToMonday = true;
	/**
	 * Page that was shown at the previous idle state, which is used to tell the swipe direction.
	 */
	private int lastPageIndex = CalandarAdapter.DEFAULT_CURRENT_PAGE;
	private	Handler	handler;
	public CalendarWidget(Context context) {
		super(context);
		initView();
	}

	public CalendarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.layout_calander_navigation, this);
		gridWeek = (GridView) findViewById(R.id.grid_week);
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * Sets the pager's current item after the adapter so the pager opens on the current week; the
	 * week header adapter is attached last because its getView reads calendarAdapter.
	 */
	public void initlize(Handler msgHandler) {
		this.handler = msgHandler;
		calendarAdapter = new CalandarAdapter(getContext(), viewPager,
				msgHandler);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(calendarAdapter);
		viewPager.setCurrentItem(CalandarAdapter.DEFAULT_CURRENT_PAGE);
		gridWeek.setAdapter(weekAdapter);
	}
	
	public void needRefreshWeek(){
		weekAdapter.notifyDataSetChanged();
	}

	/**
	 * Picks the switch direction from the page first and, only on the current-week page, from the
	 * selected column against today's column; for example, on page 10002 the content switches left
	 * and the pager returns to 10000.
	 */
	public void switchToToday() {
		int todayIndex = DateUtil.getIndexToDayInWeek();
		boolean isLeft = false;
		boolean isRight = false;
		if (viewPager.getCurrentItem() > CalandarAdapter.DEFAULT_CURRENT_PAGE) {
			isAfterScrollToMonday = false;
			isLeft = true;
		} else if (viewPager.getCurrentItem() < CalandarAdapter.DEFAULT_CURRENT_PAGE) {
			isAfterScrollToMonday = false;
			isRight = true;
		} else if (calendarAdapter.getCurrentWeekSelect() > todayIndex) {
			isLeft = true;
		} else if (calendarAdapter.getCurrentWeekSelect() < todayIndex) {
			isRight = true;
		}

		if (isLeft) {
			sendMessageSwitchContent(CalandarAdapter.SWITCH_TO_LEFT);
		} else if (isRight) {
			sendMessageSwitchContent(CalandarAdapter.SWITCH_TO_RIGHT);
		}
		viewPager.setCurrentItem(CalandarAdapter.DEFAULT_CURRENT_PAGE);
		calendarAdapter.setCurrentWeekSelect(DateUtil.getIndexToDayInWeek());
		LogUtil.printInfo(TAG, "switchToToday:"+calendarAdapter.getCurrentWeekSelect());
		calendarAdapter.refreshAfterPageChange();
		calendarAdapter.sendMessageRefresh();
	}

	public void toRight() {
		// Column 6 is the last of the seven columns, so moving right from it goes to column 0 of
		// the next page.
		if (calendarAdapter.getCurrentWeekSelect() == 6) {
			isNeedHandleScrollEvent = false;
			int index = viewPager.getCurrentItem() + 1;
			viewPager.setCurrentItem(index);
			calendarAdapter.setCurrentWeekSelect(0);
			LogUtil.printInfo(TAG, "toRight:"+calendarAdapter.getCurrentWeekSelect());
			calendarAdapter.refreshAfterPageChange();
			calendarAdapter.sendMessageRefresh();
		} else {
			int index = calendarAdapter.getCurrentWeekSelect() + 1;
			calendarAdapter.setCurrentWeekSelect(index);
			LogUtil.printInfo(TAG, "toRight:"+calendarAdapter.getCurrentWeekSelect());
			calendarAdapter.refreshAfterPageChange();
			calendarAdapter.sendMessageRefresh();
		}
	}

	public void toLeft() {
		// Moving left from column 0 goes to column 6 of the previous page; without the cleared
		// flag, the idle callback would reset that 6 back to 0.
		if (calendarAdapter.getCurrentWeekSelect() == 0) {
			isNeedHandleScrollEvent = false;
			int index = viewPager.getCurrentItem() - 1;
			viewPager.setCurrentItem(index);
			calendarAdapter.setCurrentWeekSelect(6);
			LogUtil.printInfo(TAG, "toLeft:"+calendarAdapter.getCurrentWeekSelect());
			calendarAdapter.refreshAfterPageChange();
			calendarAdapter.sendMessageRefresh();
		} else {
			int index = calendarAdapter.getCurrentWeekSelect() - 1;
			calendarAdapter.setCurrentWeekSelect(index);
			LogUtil.printInfo(TAG, "toLeft:"+calendarAdapter.getCurrentWeekSelect());
			calendarAdapter.refreshAfterPageChange();
			calendarAdapter.sendMessageRefresh();
		}
	}

	/**
	 * Week header whose cell matching the selected column is drawn in white text; it inflates a
	 * new view on every call instead of reusing convertView.
	 */
	class WeekAdapter extends BaseAdapter {

		private String[] data;

		public WeekAdapter() {
			data = getContext().getResources().getStringArray(
					R.array.array_week);
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public String getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getContext()).inflate(
					R.layout.item_week, parent, false);
			TextView txt = (TextView) view.findViewById(R.id.txt);
			txt.setText(getItem(position));
			if (calendarAdapter.getCurrentWeekSelect() == position) {
				txt.setTextColor(Color.WHITE);
			} else {
				txt.setTextColor(Color.BLACK);
			}
			return view;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 0 is ViewPager.SCROLL_STATE_IDLE, so this work runs only once a swipe or page move has
		// settled.
		if(state == 0){
			int curItem = viewPager.getCurrentItem();
			LogUtil.printInfo(TAG, "onPageScrollStateChanged:" + curItem
					+ " last:" + lastPageIndex);
			if (this.isNeedHandleScrollEvent) {
				if (isAfterScrollToMonday && curItem != lastPageIndex) {
					calendarAdapter.setCurrentWeekSelect(0);
					if (curItem > lastPageIndex) { // 往右翻
						sendMessageSwitchContent(CalandarAdapter.SWITCH_TO_RIGHT);
					} else if (curItem < lastPageIndex) { // 往左翻
						sendMessageSwitchContent(CalandarAdapter.SWITCH_TO_LEFT);
					}
					calendarAdapter.refreshAfterPageChange();
					calendarAdapter.sendMessageRefresh();
				} else {
					isAfterScrollToMonday = true;
				}
			} else {
				this.isNeedHandleScrollEvent = true;
			}
			// Recorded in every branch so that the next comparison uses the page actually shown
			// now.
			lastPageIndex = curItem;
		}
	}
	
	/**
	 * 翻页
	 */
	public void sendMessageSwitchContent(int args) {
		// Code 3 with the direction in arg1, which matches
		// CalandarAdapter.sendMessageSwitchContent but goes through the Handler given to initlize.
		Message msg = handler.obtainMessage(3);
		msg.arg1 = args;
		msg.sendToTarget();
	}
}
