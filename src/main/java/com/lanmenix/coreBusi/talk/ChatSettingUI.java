/*
 * Hosts the settings fragment for a one-to-one chat. onCreate titles the screen with the passed
 * name and gives the fragment the chat id and this activity as its member-click handler. It then
 * fills the grid with a single member, the chat partner, named by friend-service nickname. Tapping
 * a member opens its contact details, and the add cell opens group creation with the partner's id.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatSettingUI extends SecondaryActivity implements MemberClickInterface {
	public static final String EXTRA_ID = "EXTRA_ID";
	public static final String EXTRA_NAME = "EXTRA_NAME";
	
	public static void actionLuanch(Activity activity, int chatId, String userName){
		activity.startActivity(new Intent(activity.getBaseContext(), ChatSettingUI.class).putExtra(EXTRA_ID, chatId).putExtra(EXTRA_NAME, userName));
	}
	
	private ChatSettingFragment fragment;
	private TitleModule titlemodule ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		
		titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getIntent().getStringExtra(EXTRA_NAME));
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fragment = (ChatSettingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat_setting);
		// A missing EXTRA_ID becomes the id "0".
		fragment.initData(String.valueOf(getIntent().getIntExtra(EXTRA_ID, 0)));
		fragment.setMemberClickInterface(this);

		UserEntity user = new UserEntity();
		user.setUserId(getIntent().getIntExtra(EXTRA_ID, 0));
		user.setUserName(ServiceManager.getInstance().getIFriendService().getUserNick(user.getUserId()));
		
		List<UserEntity> users = new ArrayList<UserEntity>();
		users.add(user);
		fragment.updateMember(users);
		
	}

	@Override
	public void onMemberClick(UserEntity member) {
		
		if(member == null){
			CreateGroupActivity.actionLuanch(this, getIntent().getIntExtra(EXTRA_ID, 0));
		}else{
			// A user found in UserTable is passed as the whole entity; any other user is passed by
			// id and name only.
			boolean exist = UserTable.getInstance().existInUser(member.getUserId());
			if(exist){
				ContactInfoActivity.actionLuanch(ChatSettingUI.this, member);
			}else{
				ContactInfoActivity.actionLuanch(ChatSettingUI.this, member.getUserId(), member.getUserName());
			}
		}
		
	}
}
