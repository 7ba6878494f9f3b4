/*
 * Shows a horizontally paged week calendar in which each ViewPager page is a seven-column GridView
 * of one week's days, and reports the user's choices through a Handler. instantiateItem builds
 * each page from a SchoolCalendar moved away from the current week by the page's distance from
 * DEFAULT_CURRENT_PAGE, and tags the grid "container"+position so later lookups can find it. A
 * single currentWeekSelect column index is shared by every page: it is updated by cell clicks or
 * by the owning widget, and it drives the highlight in DateAdapter. Message code 1 carries the
 * selected Day in obj, and message code 3 carries a SWITCH_TO_LEFT or SWITCH_TO_RIGHT direction in
 * arg1.
 */
package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.school.schoolcalendar.SchoolCalendar.Day;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;

import java.util.List;

public class CalandarAdapter extends PagerAdapter {

	private static final String TAG = CalandarAdapter.class.getSimpleName();
	public static int SWITCH_TO_LEFT = 0;
	public static int SWITCH_TO_RIGHT = 1;
	/**
	 * Page index that stands for the current week; pages above it are later weeks and pages below
	 * it are earlier weeks, so 10000 weeks are reachable backwards.
	 */
	public static int DEFAULT_CURRENT_PAGE = 10000;
	private Context context;
	/**
	 * Grid column of the selected day, shared by all pages rather than kept per page; it starts at
	 * DateUtil.getIndexToDayInWeek().
	 */
	private int currentWeekSelect = 0;
	private ViewPager pager;
	private Handler msgHandler;
	public CalandarAdapter(Context context,ViewPager pager,Handler msgHandler) {
		this.context = context;
		this.pager = pager;
		this.msgHandler = msgHandler;
		this.currentWeekSelect = DateUtil.getIndexToDayInWeek();
	}
	
	public int getCurrentWeekSelect(){
		return currentWeekSelect;
	}
	public void setCurrentWeekSelect(int index){
		this.currentWeekSelect = index ;
	}
	public void sendMessageRefresh(Day day){
		Message msg = msgHandler.obtainMessage(1);
		msg.obj = day;
		msg.sendToTarget();
	}
	/**
	 * Looks up the grid of the page now shown through its "container" tag and sends the Day at the
	 * shared selected column; if that grid is not attached or has no adapter, no message is sent.
	 */
	public void sendMessageRefresh(){
		int curPage = pager.getCurrentItem();
		GridView gv = (GridView) pager.findViewWithTag("container"+curPage);
		if(gv != null){
			DateAdapter adapter = (DateAdapter)gv.getAdapter();
			if(adapter != null){
				Day day  = adapter.getItem(currentWeekSelect);
				Message msg = msgHandler.obtainMessage(1);
				msg.obj = day;
				msg.sendToTarget();
			}
		}
	}
	public void sendMessageSwitchContent(int args){
		Message msg = msgHandler.obtainMessage(3);
		msg.arg1 = args;
		msg.sendToTarget();
	}
	/**
	 * Redraws only the current page's grid so its highlight follows currentWeekSelect; other
	 * attached pages keep their old drawing until they are rebuilt.
	 */
	public void refreshAfterPageChange(){
		int curPage = pager.getCurrentItem();
		GridView gv = (GridView) pager.findViewWithTag("container"+curPage);
		if(gv != null){
			DateAdapter adapter = (DateAdapter)gv.getAdapter();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public int getCount() {
		// Very large count so the user can page forward a long way from DEFAULT_CURRENT_PAGE.
		return 10000000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		List<Day> days = getDataByPage(position);
		GridView grid = newGridView();
		// This tag is what sendMessageRefresh and refreshAfterPageChange search for, so it must
		// stay in step with their "container"+getCurrentItem() lookups.
		grid.setTag("container"+position);
		DateAdapter dateAdapter = new DateAdapter(days);
		grid.setAdapter(dateAdapter);
		container.addView(grid);
		return grid;
	}

	/**
	 * Builds a fresh calendar and steps it once per page of distance, for example index 10003
	 * gives offset 3 and three toNextWeek calls, and 9998 gives two toLastWeek calls; the loop
	 * runs offset times, so pages far from the centre take longer to build.
	 */
	private List<Day> getDataByPage(int index){
		SchoolCalendar sc = new SchoolCalendar();
		int offset = Math.abs(index - DEFAULT_CURRENT_PAGE);
		if(index > DEFAULT_CURRENT_PAGE){
			for(int i = 0; i < offset ; i++){
				sc.toNextWeek();
			}
		}else if (index < DEFAULT_CURRENT_PAGE){
			for(int i = 0; i < offset ; i++){
				sc.toLastWeek();
			}
		}
		return sc.generateWeekListData();
	}
	private GridView newGridView(){
		LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
		GridView gridView = new GridView(context);
		gridView.setNumColumns(7);
		gridView.setGravity(Gravity.CENTER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The direction is worked out against the previous selection, before
				// setCurrentWeekSelect overwrites it; clicking the cell that is already selected
				// sends no switch message.
				if(position > currentWeekSelect){
					sendMessageSwitchContent(SWITCH_TO_RIGHT);
				}else if(position < currentWeekSelect){
					sendMessageSwitchContent(SWITCH_TO_LEFT);
				}
				setCurrentWeekSelect(position);
				DateAdapter dateAdapter = (DateAdapter) parent.getAdapter();
				dateAdapter.notifyDataSetChanged();
				Day day = (Day) parent.getAdapter().getItem(position);
				sendMessageRefresh(day);
				
			}
		});
		gridView.setLayoutParams(mParam);
		return gridView;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof View) {
            container.removeView((View) object);
        }
	}

	/**
	 * Feeds one week's Day list to a page grid and highlights the cell whose position equals the
	 * shared currentWeekSelect.
	 */
	class DateAdapter extends BaseAdapter{
		private List<Day> data;

		public DateAdapter(List<Day> data) {
			this.data = data;
		}
		
		public void setData(List<Day> data){
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Day getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar,
						parent,false);
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_calendar);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.tv.setText(String.valueOf(getItem(position).day));
			// The background is reset first because recycled cells may still carry the selection
			// drawable from an earlier position.
			holder.tv.setBackgroundColor(Color.TRANSPARENT);
			
			Day day = getItem(position);
			// Today's cell gets black text and, when selected, the bg_today background; other
			// selected cells get bg_notoday.
			boolean isToday = DateUtil.isToday(day.year, day.month, day.day);
			if (isToday) {
				if(currentWeekSelect == position)
					holder.tv.setBackgroundResource(R.drawable.bg_today);
				holder.tv.setTextColor(context.getResources().getColor(R.color.black));
			} else {
				if(currentWeekSelect == position)
					holder.tv.setBackgroundResource(R.drawable.bg_notoday);
				holder.tv.setTextColor(context.getResources().getColor(R.color.color_477188));
			}
			return convertView;
		}
		
		class ViewHolder {
			TextView tv;
		}
	}


	
	
}
