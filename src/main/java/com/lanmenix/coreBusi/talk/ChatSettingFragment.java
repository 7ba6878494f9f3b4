/*
 * Builds the settings screen for a chat: a five-column member grid, checkboxes for pinning the
 * chat and for do-not-disturb, and rows to set or clear a background, clear the record and delete.
 * The host calls initData with the chat id, after the view exists, and calls updateMember to fill
 * the grid. Subclasses supply the setting type, the grid cell count and the kick, clear and delete
 * actions. The members list is shared by the adapter, the grid click handler and a friend-service
 * notifier that renames members on the UI thread.
 */
package com.lanmenix.coreBusi.talk;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.photo.PhotoFragment;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.HeadView;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatSettingFragment extends PhotoFragment implements View.OnClickListener, FHttpCallback { 
	public static final String ACTION_CLOSE_CHAT = "com.dravivan.basePro.module.chat.ACTION_CLOSE_CHAT";
	public static final String ACTION_CLEAR_CHAT = "com.dravivan.basePro.module.chat.ACTION_CLEAR_CHAT";
	
	protected GridView gridMember;
	protected MemberAdapter adapter;
	protected List<UserEntity> members = new ArrayList<UserEntity>();
	
	/**
	 * When true, tapping a member cell kicks that member, and each member cell shows its delete
	 * badge.
	 */
	private boolean editMode = false;
	
	protected Button btnDelete;
	private CheckBox topBox;
	private CheckBox nobotherBox;
	
	protected String chatId;
	protected boolean isTop = false;
	protected boolean noBother = false;
	
	protected PullToRefreshScrollView pullScroll;
	
	/**
	 * Receives member taps, with a null argument when the add cell is tapped.
	 */
	private MemberClickInterface memberclick;
	protected abstract int getSettingType();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chat_setting_fragment, container, false);
		
		gridMember = (GridView) view.findViewById(R.id.grid_member);
		initMemberView();
		
		view.findViewById(R.id.frame_top_msg).setOnClickListener(this);
		view.findViewById(R.id.frame_nobother_msg).setOnClickListener(this);
		view.findViewById(R.id.frame_set_chat_background).setOnClickListener(this);
		view.findViewById(R.id.frame_clear_chat_record).setOnClickListener(this);
		
		btnDelete = (Button) view.findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(this);
		setDeleteButton();
		
		topBox = (CheckBox) view.findViewById(R.id.check_top_msg);
		nobotherBox = (CheckBox) view.findViewById(R.id.check_nobother_msg);
		
		pullScroll = (PullToRefreshScrollView)view.findViewById(R.id.scrollView1);
		
		setPullScroll();
		
		// Listens for notify id 6488075. onDestroy unregisters the same id and listener, so the
		// two calls must change together.
		ServiceManager.getInstance().getIFriendService().registNotifier(6488075, mNotify);
		return view;
	}
	
	@Override
	public void onDestroy() {
		ServiceManager.getInstance().getIFriendService().unRegistNotifier(6488075, mNotify);
		super.onDestroy();
	}
	
	/**
	 * Turns pull-to-refresh off; subclasses can override this to enable it.
	 */
	protected void setPullScroll(){
		pullScroll.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	
	public void setMemberClickInterface(MemberClickInterface membercli){
		this.memberclick = membercli;
	}
	
	private void initMemberView() {
		// Five columns must match the columns value that updateMember uses to size the grid's
		// height.
		gridMember.setNumColumns(5);
		gridMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indices below members.size() are members, members.size() is the add cell, and
				// anything higher is the back cell. For example, with 3 members, position 3 adds
				// and position 4 is back. Whether these extra cells exist depends on the
				// subclass's adapterCount.
				if (editMode) {
					if (position < members.size()) {//delete
						// Keeps the kicked member in delUser and asks the subclass to remove it by
						// user id.
						delUser = adapter.getItem(position);
						kickMember(delUser.getUserId());
					} else if (position == members.size()) {//add

						if(memberclick != null){
							memberclick.onMemberClick(null);
						}

					} else {//back
						editMode = false;
						adapter.notifyDataSetChanged();
					}
				} else {
					// Outside edit mode, a cell past the add cell switches edit mode on. A member
					// or the add cell is forwarded to the click interface, and getItem gives null
					// for the add cell.
					if(position > members.size()){
						editMode = !editMode ? true : false;
						adapter.notifyDataSetChanged();

					}else{
						if(memberclick != null){
							memberclick.onMemberClick(adapter.getItem(position));
						}
					}
				}
			}
		});
		
		adapter = new MemberAdapter();
		gridMember.setAdapter(adapter);
		
	}
	
	class MemberAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return adapterCount();
		}

		@Override
		public UserEntity getItem(int position) {
			// Returns null for the add and back cells.
			return position < members.size() ? members.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh ;
			if(null == convertView){
				convertView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.chat_setting_member_item, parent, false);
				vh = new ViewHolder();
				vh.imgDel = (ImageView)convertView.findViewById(R.id.img_del);
				vh.headView = (HeadView)convertView.findViewById(R.id.head_view);
				convertView.setTag(vh);
			} else{
				vh = (ViewHolder)convertView.getTag();
			}

			// Member cells show the badge only in edit mode; the add and back cells hide it with
			// GONE below.
			vh.imgDel.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
			if (position < members.size()) {
				UserEntity user = members.get(position);
				vh.headView.updateHead(user.getUserId(), user.getUserName(), false, false);
			} else {
				vh.imgDel.setVisibility(View.GONE);
				
				if (position == members.size()) {//add
					vh.headView.setDefaultImage(R.drawable.icon_add_circle);
				} else {//back
					vh.headView.setDefaultImage(R.drawable.icon_delete_circle);
				}
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView imgDel;
			HeadView headView;
		}
	}
	
	private UserEntity delUser;
	private Runnable postRefresh = new Runnable() {
		@Override
		public void run() {
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Copies the list's entries into members and then renames each entry with its friend-service
	 * nickname. Because the same objects sit in both lists, members sees the new names. The grid
	 * is then sized so that all rows fit.
	 */
	public void updateMember(List<UserEntity> members) {
		this.members.clear();
		this.members.addAll(members);
		for (int i = 0; i < members.size(); i++) {
			members.get(i).setUserName(ServiceManager.getInstance().getIFriendService().getUserNick(members.get(i).getUserId()));
		}
		int columns = 5;
		// Ceiling division: 7 cells in 5 columns gives (7 + 4) / 5 = 2 rows, so the grid is 2 ×
		// 60dp tall.
		int rows = (adapter.getCount() + columns -1) / columns;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth(), dp2px(60) * rows);
		gridMember.setLayoutParams(params);
		if(adapter != null){
			adapter.notifyDataSetChanged();	
		}
	}
	
	/**
	 * Sleeps 250 ms on a background thread, then rebuilds members from a copy of itself and
	 * redraws the grid on the UI thread.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			List<UserEntity> users = new ArrayList<UserEntity>();
			users.addAll(members);
			members.clear();
			members.addAll(users);
			
			if(adapter != null){
				adapter.notifyDataSetChanged();	
			}
			
			super.onPostExecute(result);
		}
		
		
	}
	
	/**
	 * Loads the pin and do-not-disturb flags for this chat id and setting type onto the
	 * checkboxes. The checkboxes must already exist, so call this after onCreateView.
	 */
	public void initData(String chatId){
		this.chatId = chatId;
		isTop = ServiceManager.getInstance().getChatBoxService().isChatTop(chatId, getSettingType());
		setTopMessageView();
		noBother = ServiceManager.getInstance().getChatBoxService().isNobother(chatId, getSettingType());
		setNobotherView();
	}
	
	protected void topMessage() {		
		// A pinned chat is unpinned by storing an empty timestamp; otherwise the current time is
		// stored. The service is written before isTop flips, whereas noBother flips first and then
		// stores its new value.
		ServiceManager.getInstance().getChatBoxService().updateTopTimestamp(isTop ? "" : String.valueOf(DateUtil.currentTime()), chatId);
		isTop = !isTop;
		setTopMessageView();
	}
	
	protected void noBother() {
		noBother = !noBother;
		ServiceManager.getInstance().getChatBoxService().updateNobother(noBother, chatId, getSettingType());
		setNobotherView();
	}
	
	protected void setTopMessageView() {
		topBox.setChecked(isTop);
	}
	
	protected void setNobotherView() {
		nobotherBox.setChecked(noBother);
	}
	
	/**
	 * Choice 0 starts photo picking, which ends in onCropComplete. Choice 1 deletes the background
	 * file named by getBgFileName.
	 */
	protected void setChatBackground() {
		showMemu(new String[]{getString(R.string.choose_picture),getString(R.string.clear_background)}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0){
					choosePhoto();
				}else if(which == 1){
					String newPath = FileUtil.getPhotoName(getBgFileName());
					FileUtil.delFile(newPath);
				}
			}
		});
	}
	//选择裁剪之后
	@Override
	protected void onCropComplete(){
		// Moves the cropped image from its initial path to the file that the clear-background
		// choice deletes.
		String path = getInitPath();
		//get 传入自己拟定的文件名
		String newPath = FileUtil.getPhotoName(getBgFileName());
		FileUtil.renameFile(path, newPath);
	}
	
	/**
	 * Base name is empty; subclasses can override it to give each chat its own background file.
	 */
	protected String getBgFileName(){
		return "";
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.frame_top_msg){
			topMessage();
		}else if(v.getId() == R.id.frame_nobother_msg){
			noBother();
		}else if(v.getId() == R.id.frame_set_chat_background){
			setChatBackground();
		}else if(v.getId() == R.id.frame_clear_chat_record){
			// Clear and delete each ask for confirmation first. The subclass action runs from the
			// DialogListener that is passed to showAlertTip.
			showAlertTip(getClearChatTip(), new DialogListener() {
				@Override
				public void onDialogClick(View view) {
					clearChatRecord();
				}
			}, null);
		}else if(v.getId() == R.id.btn_delete){
			showAlertTip(getDeleteTip(), new DialogListener() {
				
				@Override
				public void onDialogClick(View view) {
					delete();
				}
			}, null);
		}
	}
	
	protected String getClearChatTip(){
		return getString(R.string.clear_msg_tip);
	}
	protected abstract String getDeleteTip();
	protected abstract void delete();
	protected abstract void setDeleteButton();
	protected abstract int adapterCount();
	protected abstract void kickMember(int userId);
	protected abstract void clearChatRecord();
	
	@Override
	public void callback(boolean upload, String fileId, int errorDesc) {
		// Only error code 0 redraws the grid. The redraw is posted to the UI thread and skipped
		// when the fragment has no activity.
		if(0 == errorDesc)
			if (getActivity() != null) {
				getActivity().runOnUiThread(postRefresh);
			}
	}
	
	JBusiNotifier mNotify = new JBusiNotifier() {
		
		@Override
		public void notify(final Object object, int serviceId, int notifyId) {
			// Ignores services other than 99 and skips work when isInvalid is true. Otherwise the
			// object is cast to UserEntity, and each member with the same id takes its new name.
			if (99 != serviceId) {
				return;
			}
			if (6488075 == notifyId && !isInvalid()) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						UserEntity user = (UserEntity) object;
						for (UserEntity temp : members) {
							if(temp.getUserId() == user.getUserId()){
								temp.setUserName(user.getUserName());
							}
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	};
}
