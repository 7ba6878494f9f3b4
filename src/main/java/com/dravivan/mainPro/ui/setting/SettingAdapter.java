/*
 * Supplies the settings rows from a string array resource. Each row shows its title and a divider
 * style chosen by position, and the update row also shows a tip whose visibility follows whether
 * the auth service reports an update. The position constants tie row indexes to the actions that
 * SettingActivity handles.
 */
package com.dravivan.mainPro.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.R;

import java.util.Arrays;

public class SettingAdapter extends BaseAdapter {


	/**
	 * These indexes must match the order of the userinfo_info_edit_item array, because
	 * SettingActivity dispatches clicks by raw position.
	 */
	protected static final int POSITION_MSGRECORD = 0;
	protected static final int POSITION_CLEAR_MSGRECORD = 1;
	protected static final int POSITION_MODIFY_PWD = 2;
	protected static final int POSITION_UDPATE_VERSION = 3;
	protected static final int POSITION_ABOUT = 4;

	private Context context;

	private String[] list;

	// 以下位置显示 diver_view 而隐藏 diver，其他位置相反
	private static int[] NO_DIVERS = { POSITION_MSGRECORD,
			POSITION_CLEAR_MSGRECORD,POSITION_UDPATE_VERSION };

	public SettingAdapter(Context context) {

		this.context = context;

		// Titles are read once at construction, so getCount stays fixed for the adapter's whole
		// life.
		list = context.getResources().getStringArray(
				R.array.userinfo_info_edit_item);

	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public String getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so each row starts from the layout's default
		// visibilities and only the views set below change.
		View view = LayoutInflater.from(context).inflate(
				R.layout.userinfo_listview_contentitem, parent, false);
		TextView tvContent = (TextView) view
				.findViewById(R.id.my_message_xiao);
		View msgTip=view.findViewById(R.id.msg_tip);
		String title = getItem(position);
		tvContent.setText(title);

		// hasUpdate is queried each time this row is bound, so the tip follows the latest update
		// state whenever the list redraws.
		if (position == POSITION_UDPATE_VERSION) {
			if (!ServiceManager.getInstance().getIAuthService().hasUpdate(context)) {
				msgTip.setVisibility(View.GONE);
			}else {
				msgTip.setVisibility(View.VISIBLE);
			}

		}

		// 显示分割线
		if (hasNoDiver(position)) {
			view.findViewById(R.id.diver_view).setVisibility(View.VISIBLE);
			view.findViewById(R.id.diver).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.diver_view).setVisibility(View.GONE);
			view.findViewById(R.id.diver).setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * 检查当前遍历位置是否在 NO_DIVERS 中
	 * 
	 * @param curPos 当前位置
	 * @return 在 NO_DIVERS 中时返回 true
	 */
	private boolean hasNoDiver(int curPos) {

		// binarySearch needs NO_DIVERS sorted in ascending order, as {0, 1, 3} is. For position 2
		// it returns a negative insertion point, giving false; for position 3 it returns index 2,
		// giving true.
		int pos = Arrays.binarySearch(NO_DIVERS, curPos);

		return pos >= 0 ? true : false;
	}

}
