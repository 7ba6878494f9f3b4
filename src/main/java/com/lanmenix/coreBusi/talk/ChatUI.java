/*
 * Shows one conversation, whose chat fragment is declared in the layout. On create it broadcasts
 * ACTION_SUICIDE, which any ChatUI receiving it answers by finishing. It titles the screen with
 * the passed name and opens the settings screen for the same chat id from the right icon. It also
 * reacts to close and clear broadcasts from the settings screen, and watches layout height to tell
 * the fragment when the soft keyboard opens or closes.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.database.TmpUserTable;
import com.dravivan.basePro.service.database.UserTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.component.ResizeLayout;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.coreBusi.contact.ContactInfoActivity;

public class ChatUI extends SecondaryActivity{

	private static final String ACTION_SUICIDE = "com.dravivan.mainPro.ui.chat.ChatUI.ACTION_SUICIDE";
	
	private static final String EXTRA_NAME = "EXTRA_NAME";
	
	public static void actionLuanch(Activity activity, int chatId, String userName) {
		activity.startActivity(new Intent(activity.getBaseContext(), ChatUI.class).putExtra("EXTRA_ID", chatId).putExtra(EXTRA_NAME, userName));
	}
	
	/**
	 * Also carries a search condition under the "EXTRA_CONDITION" extra.
	 */
	public static void actionLuanch(Activity activity, int chatId, String userName, String searchCondition) {
		activity.startActivity(new Intent(activity.getBaseContext(), ChatUI.class).putExtra("EXTRA_ID", chatId).putExtra(EXTRA_NAME, userName)
				.putExtra("EXTRA_CONDITION", searchCondition)
				);
	}
	
	public static Intent createIntent(Context context, int chatId, String userName) {
		// The NEW_TASK flag lets a non-activity context start this intent.
		return new Intent(context, ChatUI.class).putExtra("EXTRA_ID", chatId).putExtra(EXTRA_NAME, userName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}
	
	BaseChatFragment chatFragment;
	private TitleModule titlemodule ;
	
	private int keyHeight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// doOtherAction finishes a ChatUI that receives this action.
		sendBroadcast(new Intent(ACTION_SUICIDE));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_layout);
		titlemodule = new TitleModule(findViewById(R.id.title_container));
		titlemodule.setActionTitle(getIntent().getStringExtra(EXTRA_NAME));
		
		chatFragment = (BaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
		//monitor keyboard
		ResizeLayout rl = (ResizeLayout) findViewById(R.id.cat_chat);
		rl.addOnLayoutChangeListener(onSizeChangedListener);
		
		titlemodule.showActionLeftIcon(true);
		titlemodule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlemodule.setActionRightIcon(R.drawable.more);
		titlemodule.setRightEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChatSettingUI.actionLuanch(ChatUI.this, getIntent().getIntExtra("EXTRA_ID", 0), getIntent().getStringExtra(EXTRA_NAME));
			}
		});
		
		// For example, a 1920-pixel-tall display gives 480, so the layout bottom must move by more
		// than 480 pixels to count as the keyboard opening or closing.
		keyHeight = getWindowManager().getDefaultDisplay().getHeight()/4;
	}
	
	@Override
	public void finish() {
		// Hides the keyboard before closing; chatFragment stays null until onCreate looks it up.
		if (chatFragment != null) {
			chatFragment.hideSoftKeyboard();
		}
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void addAction(IntentFilter filter) {
		// Each of these actions goes to doOtherAction: clear resets the chat view, and close and
		// suicide finish the activity.
		filter.addAction(ACTION_SUICIDE);
		filter.addAction(ChatSettingFragment.ACTION_CLOSE_CHAT);
		filter.addAction(ChatSettingFragment.ACTION_CLEAR_CHAT);
	}
	@Override
	protected void doOtherAction(Intent intent) {
		if(ACTION_SUICIDE.equals(intent.getAction())) {
			finish();
		} else if(ChatSettingFragment.ACTION_CLEAR_CHAT.equals(intent.getAction())) {
			chatFragment.resetUI();
		} else if(ChatSettingFragment.ACTION_CLOSE_CHAT.equals(intent.getAction())) {
			finish();
		}
	}
	
	private View.OnClickListener mHeadClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tapped view's tag must be an Integer user id. The lookup falls back from
			// UserTable to TmpUserTable, then to a bare entity that holds only the id.
			int id = (Integer)v.getTag();
			UserEntity un = UserTable.getInstance().queryUserDetail(id);
			if(null == un) {
				un = TmpUserTable.getInstance().queryBaseInfo(id);
			}
			if(null == un) {
				un = new UserEntity();
				un.setUserId(id);
			}
			ContactInfoActivity.actionLuanch(ChatUI.this, un);
		}
	};

	//监听键盘 根据高度来判断 set true and set false
	private View.OnLayoutChangeListener onSizeChangedListener = new View.OnLayoutChangeListener() {
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// Both bottoms must be nonzero, which skips the first layout. A shrink bigger than
			// keyHeight reports the keyboard open (true), a growth bigger than keyHeight reports
			// it closed (false), and smaller changes are ignored. For example, a bottom going from
			// 1800 to 1000 with keyHeight 480 reports true.
			if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)){
				chatFragment.notifySizeChange(true);
			}else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)){
				chatFragment.notifySizeChange(false);
			}
		}
	};

	
}
