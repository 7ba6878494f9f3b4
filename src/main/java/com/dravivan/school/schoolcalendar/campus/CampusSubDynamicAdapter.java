/*
 * Binds campus entries into list rows, each with an optional year-month header, a title, a
 * formatted publish time and a logo image. setDataSource merges new entries into one list kept
 * sorted newest first, and getView reuses row views through a tagged ViewHolder. Logos not yet
 * stored locally are downloaded, and onFileDownload rebinds the rows once a file arrives.
 */
package com.dravivan.school.schoolcalendar.campus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.module.baseUI.BaseFileListAdapter;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CampusSubDynamicAdapter extends BaseFileListAdapter {

	/**
	 * Null until the first setDataSource call; getCount reports 0 until then.
	 */
	private List<CampusEntity> data;

	public CampusSubDynamicAdapter(Context mContext) {
		super(mContext);
		
	}

	/**
	 * Adds only entries not already in the list, judged by contains, so repeated pages from
	 * refreshes do not duplicate rows. Nothing is ever removed, and a null list only re-sorts.
	 */
	public void setDataSource(List<CampusEntity> newData){
		if(data == null){
			data = new ArrayList<CampusEntity>();
		}
		if(newData != null){
			for (CampusEntity entity : newData) {
				if(!data.contains(entity)){
					data.add(entity);
				}
			}
		}

		sortData();
		
	}

	/**
	 * 按照 时间 倒序排序
	 */
	private void sortData() {
		Collections.sort(data, new Comparator<CampusEntity>() {

			@Override
			public int compare(CampusEntity lhs, CampusEntity rhs) {
				if (lhs != null && rhs != null) {
					// Sign of rhs minus lhs, so a later publish time sorts first; null entries
					// compare as equal.
					return rhs.getPubTime() - lhs.getPubTime() > 0 ? 1 :(rhs.getPubTime() - lhs.getPubTime() < 0 ? -1 : 0);
				}
				return 0;
			}
		});
	}

	@Override
	protected void onFileDownload(MediaFileHelper.UiParams obj) {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/**
	 * Entry count, which equals getCount here. CampusSubTeacStuAdapter overrides getCount to count
	 * rows, so callers that need entries use this.
	 */
	public int getRealCount(){
		return getCount();
	}

	@Override
	public CampusEntity getItem(int position) {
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_campussub_dynamic, parent,false);
			holder.titleTxt = (TextView) ResourceUtil.findViewById(convertView,R.id.title);
			holder.nameTxt = (TextView) ResourceUtil.findViewById(convertView,R.id.name_txt);
			holder.timeTxt = (TextView) ResourceUtil.findViewById(convertView,R.id.time_txt);
			
			holder.img = (ImageView) ResourceUtil.findViewById(convertView,R.id.img);
			holder.icon = (ImageView) ResourceUtil.findViewById(convertView,R.id.icon);
			
			convertView.setTag(holder);
		}
		  ViewHolder holder = (ViewHolder) convertView.getTag();
		 loadItemData(holder,position);
		return convertView;
	}

	class ViewHolder {
		TextView titleTxt;
		TextView nameTxt;
		TextView timeTxt;
		ImageView img;
		ImageView icon;
	}

	private void loadItemData(ViewHolder holder, int position) {
		String title = getItemTitle(position);
		if (TextUtils.isEmpty(title)) {
			holder.titleTxt.setVisibility(View.GONE);
		} else {
			holder.titleTxt.setText(title);
			holder.titleTxt.setVisibility(View.VISIBLE);
		}
		
		CampusEntity data = getItem(position);
		
		holder.nameTxt.setText(data.getNoticeTitle());
		holder.timeTxt.setText(DateUtil.formatMDW(data.getPubTime()));
		// Placeholder background chosen by position, seen while the image is transparent or still
		// loading.
		holder.img.setBackgroundResource(ResourceUtil.getOccupyRes(position));
		String imgLogo = data.getLogo();
		if (!TextUtils.isEmpty(imgLogo)) {
			// A stored logo is shown directly. Otherwise the icon is shown and a download starts,
			// and onFileDownload redraws the list so the next bind finds the file.
			if (FileUtil.photoExist(imgLogo)) {
				showImgFile(imgLogo, 1, holder.img,false);
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.img.setImageResource(R.color.transparent);
				mMediaFileHelper.downloadFile(imgLogo, 1, position, false);
			}
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.img.setImageResource(R.color.transparent);
		}
	}

	/**
	 * Returns a header only where the month changes. With entries from March, March and February,
	 * positions 0 and 2 get a formatYYYYMM string and position 1 gets null, which hides the
	 * header.
	 */
	private String getItemTitle(int position) {
		if (position == 0) {
			return DateUtil.formatYYYYMM(getItem(position).getPubTime());
		}
		CampusEntity lastWork = getItem(position - 1);
		CampusEntity curWork = getItem(position);

		String lastItemYear = DateUtil.formatYYYYMM(lastWork.getPubTime());
		String curItemYear = DateUtil.formatYYYYMM(curWork.getPubTime());
		if (!curItemYear.equals(lastItemYear))
			return String.valueOf(curItemYear);

		return null;
	}
}
