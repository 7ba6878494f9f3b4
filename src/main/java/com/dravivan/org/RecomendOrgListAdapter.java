/*
 * Lays out a flat list of recommended organizations three per row, and each row uses one of three
 * layouts in turn. getCount rounds the entry count up to whole rows. getView picks the layout from
 * the row index and fills the row's three name views from source indexes row*3 to row*3+2. Tapping
 * a name opens that organization's detail screen, and a shared timestamp drops taps that come too
 * soon after the last accepted one.
 */
package com.dravivan.org;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.lanmenix.util.DateUtil;

public class RecomendOrgListAdapter extends SearchOrgListAdapter{

	/**
	 * Minimum gap between accepted taps, in DateUtil.currentTime units; every name in the list
	 * shares it.
	 */
	private static final long EVENT_DELAY = 500;
	private long lastClickTimestamp = 0;
	
	/**
	 * VIEWTYPE_COUNT is also used as the number of entries per row in loadSubPositemItem.
	 */
	private static final int VIEWTYPE_COUNT = 3;
	private static final int VIEWTYPE_ONE = 0;
	private static final int VIEWTYPE_TWO = 1;
	private static final int VIEWTYPE_THREE = 2;

	public RecomendOrgListAdapter(Context context,ListView listView) {
		super(context, listView);
		// Hides the ListView's dividers between rows.
		listView.setDividerHeight(0);
	}

	@Override
	public int getCount() {
		// Rounds size/3 up: 7 entries give (7+2)/3 = 3 rows holding 3, 3 and 1 entries, and 0
		// entries give 0 rows.
		return (mSourceList.size()+2)/3;
	}

	@Override
	public int getItemViewType(int position) {
		// Row 0 uses layout one, row 1 layout two, row 2 layout three, and row 3 uses layout one
		// again.
		return getViewTypePosition(position);
	}
	
	@Override
	public int getViewTypeCount() {
		// With three view types declared, the ListView recycles a view only into a row of the same
		// type, so convertView matches the layout for itemType.
		return VIEWTYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int itemType = getItemViewType(position);
		if(itemType == VIEWTYPE_ONE){
			convertView = loadItemView(convertView, parent,  R.layout.item_recomendorglist_one, position);
		}else if(itemType == VIEWTYPE_TWO){
			convertView = loadItemView(convertView, parent,  R.layout.item_recomendorglist_two, position);
		}else if(itemType == VIEWTYPE_THREE){
			convertView = loadItemView(convertView, parent,  R.layout.item_recomendorglist_three, position);
		}
		
		return convertView;
		
	}
	
	private View loadItemView(View convertView, ViewGroup parent, int itemRes, int position){
		// A new view gets a holder for its three name views and its bottom margin view; a recycled
		// view reuses the holder stored in its tag.
		if (convertView == null) {
			RecomendHolder holder = new RecomendHolder();
			convertView = LayoutInflater.from(mContext).inflate(itemRes, parent, false);
			holder.name1 = (TextView) convertView.findViewById(R.id.item_txt1);
			holder.name2 = (TextView) convertView.findViewById(R.id.item_txt2);
			holder.name3 = (TextView) convertView.findViewById(R.id.item_txt3);
			holder.bottomMarginView = convertView.findViewById(R.id.bottomMagin);
			convertView.setTag(holder);
		}
		RecomendHolder holder = (RecomendHolder) convertView.getTag();

		try {
			loadItemData(holder, position);
		}catch(IndexOutOfBoundsException e){
			// the last row may hold fewer than three entries
		}
	
		
		return convertView;
	}
	
	private void loadItemData(RecomendHolder holder,int position) throws IndexOutOfBoundsException{

		// Only the last row shows the bottom margin view, for example row 2 when there are 3 rows.
		if(position == (getCount()-1))
			holder.bottomMarginView.setVisibility(View.VISIBLE);
		else
			holder.bottomMarginView.setVisibility(View.GONE);
		
		loadSubPositemItem(holder.name1, position, 0);
		loadSubPositemItem(holder.name2, position, 1);
		loadSubPositemItem(holder.name3, position, 2);
		
	}
	
	
	private void loadSubPositemItem(TextView nameView,int parentPos,int subPosition){
		// Row 2, slot 1 reads entry 2*3+1 = 7. A null entry hides its name view.
		OrganizeEntry data = (OrganizeEntry) getItem(parentPos * VIEWTYPE_COUNT + subPosition);
		if(data == null){
			nameView.setVisibility(View.GONE);
		}else{
			nameView.setVisibility(View.VISIBLE);
			nameView.setText(data.getName());
			// The tag carries the entry to orgClick, so a recycled view always opens the entry of
			// the row it now shows.
			nameView.setTag(data);
			nameView.setOnClickListener(orgClick);
		}
	}
	
	private int getViewTypePosition(int position){
		return position % VIEWTYPE_COUNT;
	}

	class RecomendHolder {
		TextView name1;
		TextView name2;
		TextView name3;
		
		View bottomMarginView;
	}

	View.OnClickListener orgClick = new View.OnClickListener() {

		@Override
		public void onClick(View paramView) {
			long curTimestamp = DateUtil.currentTime();
			// Example: after an accepted tap at 1000, a tap at 1300 is dropped and one at 1500
			// opens; dropped taps leave lastClickTimestamp unchanged.
			if (curTimestamp - lastClickTimestamp >= EVENT_DELAY) {
				lastClickTimestamp = curTimestamp;
				OrganizeEntry org = (OrganizeEntry) paramView.getTag();
				if(org != null)
					OrgDetailActivity.actionLuanch(mContext, org.getId());
			}
		}
	};
}
