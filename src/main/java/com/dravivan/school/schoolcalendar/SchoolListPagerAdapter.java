/*
 * Backs a ViewPager of school-content lists keyed by calendar day, and reports user swipes to a
 * Handler. Callers store per-day items with addItemData, choose the day to show with setShowIndex,
 * and step pages with toLeft or toRight. Page positions are not tied to days: only the page at the
 * pager's current item gets data, taken from the list stored under showIndex. When a swipe
 * settles, onPageScrollStateChanged compares the new position with the last one and posts a
 * direction message. Programmatic moves clear isNeedHandleScrollEvent first, so their settle posts
 * nothing.
 */
package com.dravivan.school.schoolcalendar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravivan.basePro.service.entity.school.SchoolContent;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SchoolListPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private static final String TAG = SchoolListPagerAdapter.class.getSimpleName();
	/**
	 * Passed to each SchoolAdapter built in instantiateItem and recomputed by setShowIndex.
	 */
	private boolean isShowToday = true;
	private Context context;
	private ViewPager pager;
	/**
	 * Date key, from obtainIndexByday, of the day whose list fills the current page.
	 */
	private int showIndex;

	/**
	 * Created on the first addItemData call and null until then; getDatasByIndex reports that null
	 * as null data.
	 */
	private Map<Integer, List<SchoolContent>> pages;
	/**
	 * Cleared by toLeft and toRight so the next idle scroll state is treated as programmatic; set
	 * back to true when that state arrives.
	 */
	private boolean isNeedHandleScrollEvent = true;
	/**
	 * Pager position at the last idle state, the baseline for deciding swipe direction.
	 */
	private int lastPageIndex = CalandarAdapter.DEFAULT_CURRENT_PAGE;

	private AdapterView.OnItemClickListener onItemClickListener;
	private Handler handler;

	public SchoolListPagerAdapter(Context context, ViewPager pager, Handler handler) {
		super();
		this.context = context;
		this.pager = pager;
		this.handler = handler;
		pager.setOnPageChangeListener(this);
	}

	/**
     * 设置列表项点击事件
     * @param itemClick
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClick) {
    	this.onItemClickListener = itemClick;
    }

	/**
	 * 添加数据项
	 * @param day
	 * @param data
	 */
    public void addItemData(SchoolCalendar.Day day, SchoolContent data) {
    	int index = obtainIndexByday(day);
    	LogUtil.printInfo(TAG, "index"+index+" data:"+data);
    	if (pages == null) {
    		pages = new HashMap<Integer, List<SchoolContent>>();
    	}

    	List<SchoolContent> contents = pages.get(index);
    	if (contents != null) {
    		// An item equal to a stored one is an update. A non-zero count copies count and
    		// unReadCount onto every stored item of the same type, and a zero count removes items
    		// of that type.
    		if (contents.contains(data)) {
				// 统计更新
				if (data.count != 0) {
					SchoolContent ct;
					for (Iterator<SchoolContent> iter = contents.iterator(); iter.hasNext();) {
						ct = iter.next();
						if (data.type == ct.type) {
							ct.count = data.count;
							ct.unReadCount = data.unReadCount;
						}
					}
				} else {
					SchoolContent ct;
					for (int i = 0; i < contents.size(); i++) {
						ct = contents.get(i);
						if (ct.type == data.type) {
							contents.remove(i);
						}
					}
				}
			} else {
				// A zero count is never stored, so a day only gets a list once it has an item with
				// a non-zero count.
				if (data.count != 0) {
					contents.add(data);
				}
			}
    	} else {
    		if (data.count != 0) {
    			contents = new ArrayList<SchoolContent>();
        		contents.add(data);
        		pages.put(Integer.valueOf(index), contents);
    		}
    	}
    }

    public void toRight() {
    	isNeedHandleScrollEvent = false;
    	// The flag was cleared first, so the settle that follows this move posts no switch
    	// message.
    	pager.setCurrentItem(pager.getCurrentItem()+1);
    }

    public void toLeft() {
    	isNeedHandleScrollEvent = false;
    	pager.setCurrentItem(pager.getCurrentItem()-1);
    }

    public static class PagerContent {
    	int index;
    	List<SchoolContent> data;
		public PagerContent(int index, List<SchoolContent> data) {
			super();
			this.index = index;
			this.data = data;
		}
    }

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is how a
		// new showIndex reaches the visible page.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		// The count is fixed and very large, so the pager can move far in either direction; page
		// content never depends on position.
		return 10000000;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	private int obtainIndexByday(SchoolCalendar.Day day) {
		// year, month and day in fixed-width positions so that different dates never share a key
		int index = day.year * 10000 + day.month * 100 + day.day;
		return index;
	}

	public void setShowIndex(SchoolCalendar.Day day, boolean isRefresh) {
		this.showIndex = obtainIndexByday(day);
		this.isShowToday = DateUtil.isToday(day.year, day.month, day.day);
		if (isRefresh) {
			// Rebuilds every page through getItemPosition returning POSITION_NONE; without it the
			// new day shows only when the page is next rebuilt.
			this.notifyDataSetChanged();
		}
	}


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item = LayoutInflater.from(context).inflate(R.layout.school_list_content, container, false);

        List<SchoolContent> data = null;
        // Neighbour pages built ahead of a swipe get a null list; they show data only after a
        // later setShowIndex refresh rebuilds them as the current page.
        if (position == pager.getCurrentItem()) {
        	data = getDatasByIndex(showIndex);
        }

        LogUtil.printInfo(TAG, "getDatasByIndex:"+position+"|showIndex:"+showIndex+" data:"+data);
    	// For example, position 7 gets the tag "container7".
    	item.setTag("container"+position);
        ListView schoolListView = (ListView) item.findViewById(R.id.item_list);
        SchoolAdapter schoolAdapter = new SchoolAdapter(context, data, isShowToday);
        schoolListView.setAdapter(schoolAdapter);
        schoolListView.setOnItemClickListener(onItemClickListener);
        schoolListView.setSelector(R.color.transparent);
        container.addView(item);

        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
        	container.removeView((View)object);
        }
    }

    private List<SchoolContent> getDatasByIndex(int position) {
    	return pages == null ? null : pages.get(Integer.valueOf(position));
    }

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			int curItem = pager.getCurrentItem();
			LogUtil.printInfo(TAG, "onPageScrollStateChanged:"+curItem+" last:"+lastPageIndex);
			if (isNeedHandleScrollEvent) {
				// Example: lastPageIndex 5 and curItem 6 posts SWITCH_TO_RIGHT; equal positions
				// post nothing.
				if (curItem > lastPageIndex) {
					sendMessageSwitchContent(CalandarAdapter.SWITCH_TO_RIGHT);
				} else if (curItem < lastPageIndex){
					sendMessageSwitchContent(CalandarAdapter.SWITCH_TO_LEFT);
				}
			} else {
				isNeedHandleScrollEvent = true;
			}
			// Updated on every idle state, including programmatic moves, so the next swipe is
			// measured from the real position.
			lastPageIndex = curItem;

		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

	}


	public void sendMessageSwitchContent(int args) {
    	// Message what 2 carries the direction in arg1 to the handler given to the constructor.
    	Message msg = this.handler.obtainMessage(2);
		msg.arg1 = args;
		msg.sendToTarget();
	}
}
