/*
 * Lays out teacher-student entries three to a row for the type 3 list, reusing the parent's sorted
 * data and merge logic. getCount reports rows, getActualDataIndex maps a row to its first entry,
 * and getRealCount keeps the entry count the activity needs for paging. Rows alternate between two
 * layouts that share the same view ids, so one ViewHolder serves both, and each filled cell opens
 * its entry's detail page.
 */
package com.dravivan.school.schoolcalendar.campus;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;

/**
 * 师生互动 adapter
 * 
 */
public class CampusSubTeacStuAdapter extends CampusSubDynamicAdapter {

	/**
	 * Entries per row; every row-to-entry computation in this class relies on it.
	 */
	private static final int PER_PAGE_SIZE = 3;

	private static final int TYPE_ONE = 0;

	private static final int TYPE_TWO = 1;

	public CampusSubTeacStuAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		int realSize = super.getCount();
		// Rounds up so a partial last row still appears: 7 entries give (7 + 2) / 3 = 3 rows, and
		// 0 entries give 0.
		return (realSize + PER_PAGE_SIZE - 1) / PER_PAGE_SIZE;
	}
	
	@Override
	public int getRealCount() {
		return super.getCount();
	}

	/**
	 * Row 2 starts at entry 6.
	 */
	public int getActualDataIndex(int pageIndex) {
		return pageIndex * PER_PAGE_SIZE;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Even rows use the first layout and odd rows the second, and getView inflates to match.
		// Declaring two view types keeps recycled views of one layout from being handed to the
		// other.
		if (position % 2 == 0) {
			return TYPE_ONE;
		} else {
			return TYPE_TWO;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			if (type == TYPE_ONE) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_campussub_teacher1, parent, false);

			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_campussub_teacher2, parent, false);
			}
			holder.item1 = ResourceUtil.findViewById(convertView,
					R.id.img_frame1);
			holder.name1 = (TextView) ResourceUtil.findViewById(convertView,
					R.id.user_name1);
			holder.time1 = (TextView) ResourceUtil.findViewById(convertView,
					R.id.act_time1);
			holder.img1 = (ImageView) ResourceUtil.findViewById(convertView,
					R.id.img1);
			holder.txtbg1 = ResourceUtil.findViewById(convertView,
					R.id.txtbg1);
			holder.over1 = ResourceUtil.findViewById(convertView,
					R.id.over1);

			holder.item2 = ResourceUtil.findViewById(convertView,
					R.id.img_frame2);
			holder.name2 = (TextView) ResourceUtil.findViewById(convertView,
					R.id.user_name2);
			holder.time2 = (TextView) ResourceUtil.findViewById(convertView,
					R.id.act_time2);
			holder.img2 = (ImageView) ResourceUtil.findViewById(convertView,
					R.id.img2);
			holder.txtbg2 = ResourceUtil.findViewById(convertView,
					R.id.txtbg2);
			holder.over2 = ResourceUtil.findViewById(convertView,
					R.id.over2);

			holder.item3 = ResourceUtil.findViewById(convertView,
					R.id.img_frame3);
			holder.name3 = (TextView) ResourceUtil.findViewById(convertView,
					R.id.user_name3);
			holder.time3 = (TextView) ResourceUtil.findViewById(convertView,
					R.id.act_time3);
			holder.img3 = (ImageView) ResourceUtil.findViewById(convertView,
					R.id.img3);
			holder.txtbg3 = ResourceUtil.findViewById(convertView,
					R.id.txtbg3);
			holder.over3 = ResourceUtil.findViewById(convertView,
					R.id.over3);

			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		loadItemData(holder, position);
		return convertView;
	}

	private void loadItemData(ViewHolder holder, final int position) {
		holder.time1.setVisibility(View.GONE);
		holder.time2.setVisibility(View.GONE);
		holder.time3.setVisibility(View.GONE);
		// 每行显示三项，计算本行首项的数据索引
		final int actualPos = getActualDataIndex(position);

		// The first cell is always filled, since a row exists only when its first entry does.
		CampusEntity data = getItem(actualPos);
		holder.txtbg1.setBackgroundResource(R.drawable.round_rect_010101);
		holder.name1.setText(data.getNoticeTitle());
		if (!TextUtils.isEmpty(data.getLogo())) {
			holder.over1.setVisibility(View.VISIBLE);

			// When a logo is present, the overlay view is shown and the image is requested through
			// the base adapter with a position-based placeholder.
			showFileParamDownload(obtainFileParam(data.getLogo()), holder.img1,
					actualPos, ResourceUtil.getOccupyRes(actualPos), false);
		} else {
			holder.over1.setVisibility(View.GONE);
		}

		// Cells past the last entry become INVISIBLE rather than GONE, keeping the row's spacing.
		// With 7 entries, row 2 starts at 6, so cells 2 and 3 are hidden.
		if (actualPos + 1 < super.getCount()) {
			holder.item2.setVisibility(View.VISIBLE);

			CampusEntity data2 = getItem(actualPos + 1);
			holder.txtbg2.setBackgroundResource(R.drawable.round_rect_010101);
			holder.name2.setText(data2.getNoticeTitle());
			if (!TextUtils.isEmpty(data2.getLogo())) {
				holder.over2.setVisibility(View.VISIBLE);

				showFileParamDownload(obtainFileParam(data2.getLogo()),
						holder.img2, actualPos,
						ResourceUtil.getOccupyRes(actualPos + 1), false);
			} else {
				holder.over2.setVisibility(View.GONE);
			}
		} else {
			holder.item2.setVisibility(View.INVISIBLE);
		}

		if (actualPos + 2 < super.getCount()) {
			holder.item3.setVisibility(View.VISIBLE);
			holder.txtbg3.setBackgroundResource(R.drawable.round_rect_010101);
			CampusEntity data3 = getItem(actualPos + 2);
			holder.name3.setText(data3.getNoticeTitle());
			if (!TextUtils.isEmpty(data3.getLogo())) {
				holder.over3.setVisibility(View.VISIBLE);

				showFileParamDownload(obtainFileParam(data3.getLogo()),
						holder.img3, actualPos,
						ResourceUtil.getOccupyRes(actualPos + 2), false);
			} else {
				holder.over3.setVisibility(View.GONE);
			}
		} else {
			holder.item3.setVisibility(View.INVISIBLE);

		}

		// Listeners are reset on every bind because recycled rows serve other positions. toDetail
		// checks the index again, so a cell past the last entry opens nothing.
		holder.item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  toDetail(actualPos);
			}
		});

		holder.item2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDetail(actualPos + 1);
			}
		});

		holder.item3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				toDetail(actualPos + 2);
			}
		});
		// Setting a click listener makes a view clickable, so clickability is set again here from
		// each cell's visibility to keep hidden cells inert.
		if (holder.item1.getVisibility() == View.VISIBLE) {
			holder.item1.setClickable(true);
		} else {
			holder.item1.setClickable(false);
		}
		
		if (holder.item2.getVisibility() == View.VISIBLE) {
			holder.item2.setClickable(true);
		} else {
			holder.item2.setClickable(false);
		}
		
		if (holder.item3.getVisibility() == View.VISIBLE) {
			holder.item3.setClickable(true);
		} else {
			holder.item3.setClickable(false);
		}
	}

	/**
	 * Checks bounds against the entry count, not the row count, then opens the detail page with
	 * type 3.
	 */
	private void toDetail(int pos) {
		if (pos < super.getCount()) {
			CampusEntity item = getItem(pos);
			if (item != null) {
				CampusDetailActivity.actionLunch(mContext, item.getUrl(),3);
			}
		}
	}

	
	/**
	 * Wraps a logo id as a FileParam of file type 1 for showFileParamDownload.
	 */
	private FileParam obtainFileParam(String id) {
		FileParam param = new FileParam();
		param.setFileId(id);
		param.setFileType(1);
		return param;
	}

	/**
	 * Shadows the parent's ViewHolder; its fields cover all three cells of both row layouts.
	 */
	class ViewHolder {
		ImageView img1;
		View item1;
		TextView name1;
		TextView time1;
		View txtbg1;
		View diver;
		View over1;
		
		ImageView img2;
		View item2;
		TextView name2;
		TextView time2;
		View txtbg2;
		View over2;
		
		ImageView img3;
		View item3;
		TextView name3;
		TextView time3;
		View txtbg3;
		View over3;
	}
}
