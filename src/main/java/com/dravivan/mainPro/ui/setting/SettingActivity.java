/*
 * Shows the settings list built by SettingAdapter, plus a footer holding the exit button, and maps
 * each row position to an action. The actions are: opening password editing, the message record
 * screen or the about page; clearing chat history after confirmation; or opening the update link
 * in a browser. Exiting logs out, shows progress and, after a short delay, broadcasts
 * ACTION_FINISH. The released flag records that logout happened, so onDestroy releases the
 * application's resources only in that case.
 */
package com.dravivan.mainPro.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleModule;
import com.dravivan.mainPro.DravivanApplication;
import com.dravivan.mainPro.R;
import com.lanmenix.coreBusi.contact.EdiePsdActivity;
import com.lanmenix.coreBusi.talk.MessageVoiceLayout;
import com.lanmenix.util.DialogUtil;

/**
 * 我的设置界面
 * 
 */
public class SettingActivity extends SecondaryActivity implements
		View.OnClickListener, JBusiCallback {

	/**
	 * Created on the main thread together with the activity. It delays the finish broadcast after
	 * logout.
	 */
	private Handler handler = new Handler();
	private ListView listView;
	private Button exitBtn;
	private View footerView;
	private TitleModule titleModule;

	public static void actionLuanch(Activity activity) {
		activity.startActivity(new Intent(activity.getBaseContext(), SettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_user_info_edit);

		titleModule = new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.app_edit));
		titleModule.showActionLeftIcon(true);

		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingActivity.this.finish();
			}
		});
		// Must run before the adapter is set, because it creates listView, footerView and exitBtn,
		// which are used just below.
		initCompenent();

		final SettingAdapter adapter = new SettingAdapter(this);
		// The footer is added before setAdapter, which older Android versions require for a footer
		// to appear. The footer row takes the position after the last adapter item.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match the SettingAdapter constants, which follow the order of the
				// string array. Any position without a matching constant does nothing.
				switch (position) {
				case SettingAdapter.POSITION_MODIFY_PWD:
					EdiePsdActivity.actionLuanch(SettingActivity.this);
					break;
				case SettingAdapter.POSITION_CLEAR_MSGRECORD:
					clearChat();
					break;
				case SettingAdapter.POSITION_ABOUT:
					AboutActivity.actionLuanch(SettingActivity.this, 0);
					break;
				case SettingAdapter.POSITION_MSGRECORD:
					MessageVoiceLayout.actionLuanch(SettingActivity.this);
					break;
					case SettingAdapter.POSITION_UDPATE_VERSION:
						// The update row acts only when the auth service reports an update and
						// returns a non-empty URL. Otherwise the click does nothing.
						boolean has=ServiceManager.getInstance().getIAuthService().hasUpdate(getBaseContext());
						if(has){
							String url=ServiceManager.getInstance().getIAuthService().getUpdateUrl(getBaseContext());
							if(!TextUtils.isEmpty(url)){
								Uri uri = Uri.parse(url);
								Intent it  = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
							}
						}

						break;
				default:
					break;
				}
			}
		});
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_exit) {
					doExit();
				}
			}
		});
	}

    @Override
    protected void onDestroy() {
        // Resources are released only after doExit has run, so simply leaving the settings screen
        // keeps the session alive.
        if (released) {
            DravivanApplication.getInstance().releaseResource();
        }
        super.onDestroy();
    }

	@Override
	public void callback(Object object, int serviceId, int funcId, int errorDesc) {

	}

	// 是否已退出登录，退出后销毁时释放资源
	private boolean released = false;

	@Override
	public void onClick(View v) {
	}

	private void doExit() {
		// The flag turns repeated exit taps into no-ops, so logout, the progress dialog and the
		// delayed broadcast happen only once.
		if (!released) {
			// 更改最后登录状态
			ServiceManager
					.getInstance()
					.getIAuthService()
					.setLastSerialLoged(
							ServiceManager.getInstance().getIAuthService()
									.getSelfId(), false);
			// 显示退出进度
			showProgress(getResources().getString(R.string.app_isexit));
			ServiceManager.getInstance().getIAuthService().logout();
			released = true;
            // After 1500 ms the progress dialog is dismissed and ACTION_FINISH is broadcast as a
            // plain intent. This activity does not call finish here.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    final Intent intent = new Intent();
                    intent.setAction(ACTION_FINISH);
                    SettingActivity.this.sendBroadcast(intent);
                }
            }, 1500);
		}
	}

	private synchronized void clearChat() {

		// Deletion runs only when the dialog's confirm button is clicked. The other button closes
		// the dialog without touching any messages.
		DialogUtil.showTwoButtonDialog(this,
				new DialogUtil.DialogParams(null, getString(R.string.delete_chat_tip), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.dialog_sure_btn) {
							delete();
						}
					}
				}));

	}

	private void initCompenent() {
		listView = (ListView) this.findViewById(R.id.drawer2);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with the list as parent but not attached, so the footer gets the list's layout
		// params and is added later by addFooterView.
		footerView = inflater.inflate(R.layout.listview_footer, listView, false);
		exitBtn = (Button) footerView.findViewById(R.id.btn_exit);
	}

	private void delete() {
        // Clears the stored IM messages first and then the chat box list.
        ServiceManager.getInstance().getIImService().delMessages();
        ServiceManager.getInstance().getChatBoxService().cleanChats();
	}

}
