/*
 * Shows the signed-in user's enterprise departments as an expandable list, with each department's
 * members as children, and lets the user pick one member at a time. Departments are read from the
 * local DepartmentTable into the shared departments list in onCreate. They are read again whenever
 * the department service posts a matching notification, and the adapter is then told to redraw.
 * Pulling the list starts a RefreshTask that asks the service to fetch departments and then ends
 * the refresh header, and the new data arrives through notify. A child click toggles that user's
 * selection and passes the chosen name and id, or null, to the hosting DepartmentPicker activity.
 */
package com.lanmenix.coreBusi.contact;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.department.DepartmentTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;

public class DepartmentPickerFragment extends BaseFragment implements JBusiNotifier,ExpandableListView.OnChildClickListener{

	
	/**
	 * Pull-to-refresh wrapper; the ExpandableListView that holds the adapter and click listener is
	 * reached through getRefreshableView().
	 */
	private PullToRefreshExpandableListView listDepartment;

	/**
	 * Backing data for the adapter; initData clears and refills this same list, so the adapter
	 * keeps a valid reference across reloads.
	 */
	private List<DepartmentEntity> departments = new ArrayList<DepartmentEntity>();
	private DepartmentPickerAdapter adapter = null;
	/**
	 * Member picked most recently, kept so a new pick can clear its selected flag; null when
	 * nothing is picked.
	 */
	private UserEntity lastUser;
	private boolean isSelectedOne;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loads the data before onCreateView runs, so the adapter has rows on its first draw.
		initData();
	}

	/**
	 * Empties the list, then lets the table append departments for the enterprise id that the
	 * department service returns for the current user's id. A call after the adapter is attached
	 * must happen on the main thread, because the list view reads this list there.
	 */
	private void initData() {
		departments.clear();
		//Load the departments of the current user's enterprise
		DepartmentTable.getInstance().queryDepartments(departments, 
				ServiceManager.getInstance().getIDepartmentService().getEnterpriseId(ServiceManager.getInstance().getIAuthService().getSelfId()));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_department, container,false);
		listDepartment = (PullToRefreshExpandableListView)view.findViewById(R.id.expand_department);
		//Instantiate pull to refresh, set the drop-down listener, the prompt information about the popup.
		listDepartment.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_2_refresh_dept));
		listDepartment.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.relese_refresh_dept));
		listDepartment.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refresh_dept_ing));

		// The pull gesture only starts the background fetch; the visible list is reloaded later,
		// when notify reports new data.
		listDepartment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				new RefreshTask().execute();
			}
		});

		//Set the department list adapter
		adapter = new DepartmentPickerAdapter();
		listDepartment.getRefreshableView().setAdapter(adapter);

		//Set the event listener
		ServiceManager.getInstance().getIDepartmentService().registNotifier(1, this);
		// The notifier registered just above is removed in onDestroyView, so reloads only happen
		// while this view exists.
		listDepartment.getRefreshableView().setOnChildClickListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so the service stops calling this fragment
		// once its view is gone.
		ServiceManager.getInstance().getIDepartmentService().unRegistNotifier(1, this);
		super.onDestroyView();
	}

	

	/**
	 * Reloads only for serviceId 33 with notifyId 1, and only while the fragment is still valid;
	 * all other notifications are ignored.
	 */
	@Override
	public void notify(final Object object, int serviceId, int notifyId) {
		//Reload the departments when they have been updated.
		if(serviceId == 33 && notifyId == 1 && !isInvalid()){
			// Reload and redraw are posted to the main handler because the list view reads the
			// departments list on that thread.
			HandlerUtil.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					initData();
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Department list adapter
	 */
	class DepartmentPickerAdapter extends BaseExpandableListAdapter {

		/**
		 * Groups are departments and children are each department's getStuffs() users, both read
		 * straight from the shared departments list.
		 */
		@Override
		public int getGroupCount() {
			return departments.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return departments.get(groupPosition).getStuffs().size();
		}

		@Override
		public DepartmentEntity getGroup(int groupPosition) {
			return departments.get(groupPosition);
		}

		@Override
		public UserEntity getChild(int groupPosition, int childPosition) {
			return departments.get(groupPosition).getStuffs().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The id is built from positions alone; for example, group 2 and child 3 give 2*10+3 =
			// 23.
			return groupPosition * 10 + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			DepartmentHolder holder;
			// A row is inflated only when no recycled view is offered, and its views are cached in
			// a DepartmentHolder tag that recycled rows reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.department_item, null);
				holder = new DepartmentHolder();
				holder.tvDepartmentName = (TextView)convertView.findViewById(R.id.tv_department_name);
				holder.tvDivider = (TextView)convertView.findViewById(R.id.tv_divider);
				convertView.setTag(holder);
			}else {
				holder = (DepartmentHolder)convertView.getTag();
			}

			holder.tvDepartmentName.setText(getGroup(groupPosition).getDepartmentName());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row hides the label, label text and invite badge and shows the choose icon
			// once; later binds do not change these settings, so recycled rows keep them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.department_stuff_item, null);
				convertView.setBackgroundResource(R.drawable.white_gray_drawable);
				holder.divider = convertView.findViewById(R.id.tv_divider);
				holder.lable = (LinearLayout) convertView.findViewById(R.id.lin_lable);
				holder.lable.setVisibility(View.GONE);
				holder.txtLable = (TextView) convertView.findViewById(R.id.txt_lable);
				holder.txtLable.setVisibility(View.GONE);
				holder.textView = (TextView) convertView.findViewById(R.id.name);
				holder.choose = (ImageView) convertView.findViewById(R.id.choose);
				holder.choose.setVisibility(View.VISIBLE);
				holder.invite = (TextView) convertView.findViewById(R.id.tv_invite_unread);
				holder.invite.setVisibility(View.GONE);
				holder.headView = (HeadView) convertView.findViewById(R.id.head_view);

				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}

			UserEntity user = getChild(groupPosition, childPosition);

			// The icon is set on every bind because a recycled row may still show another user's
			// state.
			if(user.isSelected()){
				holder.choose.setBackgroundResource(R.drawable.icon_choosed);
			}
			else{
				holder.choose.setBackgroundResource(R.drawable.icon_choose_default);
			}

			holder.textView.setText(user.getUserName());
			holder.headView.updateHead(user.getUserId(), user.getUserName(), false, false);
			// The user id goes under a keyed tag, which leaves the plain tag free for the holder.
			convertView.setTag(R.id.delet_friend_id_tag, user.getUserId());
			return convertView;
		}



		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private class ViewHolder{
			LinearLayout lable;
			TextView txtLable;
			ImageView choose;
			TextView textView;
			View divider;
			HeadView headView;
			TextView invite;
		}
		class DepartmentHolder{
			TextView tvDepartmentName;
			TextView tvDivider;
		}
	}

	/**
	 * 部门下拉刷新任务
	 *
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void>{

		/**
		 * Runs on a worker thread. The one-second sleep after the service call keeps the refresh
		 * header up for at least that long, even when the call returns at once.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			//得到部门信息
			ServiceManager.getInstance().getIDepartmentService().getDepartment(ServiceManager.getInstance().getIAuthService().getSelfId());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread and only hides the refresh header; the data itself comes in
			// through notify.
			listDepartment.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 组item点击事件
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// 得到点击组中子的用户信息
		UserEntity u = adapter.getChild(groupPosition, childPosition);


		// Selecting marks this user, clears the previous pick, sends the name and id to the
		// activity and remembers this user. Unselecting clears the mark and passes null. The host
		// activity must be a DepartmentPicker for the casts to work.
		if(!u.isSelected()){
			u.setSelected(true);
			if(lastUser!= null){
				lastUser.setSelected(false);
			}
			Bundle bundle = new Bundle();
			bundle.putString("username", u.getUserName());
			bundle.putInt("userid", u.getUserId());
			((DepartmentPicker)getActivity()).setArgument(bundle);
			adapter.notifyDataSetChanged();
			lastUser = u;
		}
		else{
			u.setSelected(false);
			lastUser = null;
			((DepartmentPicker)getActivity()).setArgument(null);
			adapter.notifyDataSetChanged();
		}
		// Returning true marks the click as handled.
		return true;
	}
}
