/*
 * Binds exam subject entities to list rows that each hold a name and two divider views.
 * setDataSource copies the given entities into the adapter's own list and redraws. A row with flag
 * 3 shows its name through the str_exam_subject format and hides the top divider; other rows show
 * the plain name with the top divider. The bottom divider is hidden on the last row and on any row
 * whose next row has flag 4.
 */
package com.dravivan.school.schoolcalendar.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.entity.school.ExamSubjectEntity;
import com.dravivan.basePro.util.ResourceUtil;
import com.lanmenix.school.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试科目列表适配器
 */
public class ExamSubjectAdapter extends BaseAdapter {
	// 数据
	private List<ExamSubjectEntity> data;
	// 上下文
	private Context context;

	public ExamSubjectAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 设置数据源
	 * 
	 * @param data
	 */
	public void setDataSource(List<ExamSubjectEntity> data) {
		// The internal list is created on first use and then refilled, so later changes to the
		// caller's list do not alter the rows; a null argument empties it.
		if (this.data == null) {
			this.data = new ArrayList<ExamSubjectEntity>();
		}

		this.data.clear();

		if (data != null) {
			this.data.addAll(data);
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 0 until setDataSource has been called.
		return data == null ? 0 : data.size();
	}

	@Override
	public ExamSubjectEntity getItem(int position) {
		// Requires setDataSource to have been called and position to be below getCount().
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 初始化
		if (convertView == null) {
			// The holder is stored as the view's tag so that recycled rows skip the findViewById
			// lookups.
			ViewHolder holder = new ViewHolder();
			// 加载布局
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_examsubject_layout, parent, false);

			holder.txtName = (TextView) ResourceUtil.findViewById(convertView,
					R.id.txt_name);

			holder.topDiver = ResourceUtil.findViewById(convertView,
					R.id.top_diver);

			holder.diver = ResourceUtil.findViewById(convertView, R.id.diver);

			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		loadItemData(position, holder);

		return convertView;
	}

	/**
	 * 加载项布局数据
	 * 
	 * @param position
	 * @param holder
	 */
	private void loadItemData(int position, ViewHolder holder) {
		// 分割线,默认都显示
		holder.diver.setVisibility(View.VISIBLE);
		// 最后一项隐藏
		if (position == getCount() - 1 || isLastSingleSubject(position)) {
			// For flags [3, 3, 4], row 1 hides its divider because the next row has flag 4, row 2
			// hides it as the last row, and row 0 keeps it.
			holder.diver.setVisibility(View.GONE);
		}
		// 获取数据
		ExamSubjectEntity data = getItem(position);

		if (data != null) {
			if (data.getFlag() == 3) {
				holder.topDiver.setVisibility(View.GONE);
				holder.txtName.setText(context.getString(
						R.string.str_exam_subject, data.getName()));
			} else {
				holder.topDiver.setVisibility(View.VISIBLE);
				holder.txtName.setText(data.getName());
			}
		}
	}

	/**
	 * 判断本条是不是最后一个已考科目
	 * 
	 * @param position
	 * @return
	 */
	private boolean isLastSingleSubject(int position) {
		// Short-circuits on the last index, so getItem(position + 1) is never read past the end;
		// with a count of 3, position 2 returns false.
		return position != this.getCount() - 1
				&& (position + 1) < this.getCount()
				&& getItem(position + 1).getFlag() == 4;
	}

	/**
	 * ViewHolder
	 */
	class ViewHolder {
		// 科目名称
		TextView txtName;
		// 顶部分割线
		View topDiver;
		// 分割线
		View diver;
	}

}
