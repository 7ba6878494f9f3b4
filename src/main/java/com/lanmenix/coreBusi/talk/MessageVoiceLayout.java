/*
 * Settings screen with two rows that toggle the notification sound and vibration preferences that
 * MessageReceiver.addSound reads. initCompenent loads each checkbox from shared preferences,
 * defaulting to true. Each row click flips the stored value and mirrors the result on its
 * checkbox.
 */
package com.lanmenix.coreBusi.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.ConstantDefine;

public class MessageVoiceLayout extends SecondaryActivity {

	/**
	 * These values must equal the literal keys read in MessageReceiver.addSound, and every read
	 * here also defaults to true.
	 */
	public static final String USER_SETTING_SHAKE = "user_setting_shake";
	public static final String USER_SETTING_VOICE = "user_setting_voice";

	public static void actionLuanch(Activity activity) {
		activity.startActivity(new Intent(activity.getBaseContext(),
				MessageVoiceLayout.class));
	}

	RelativeLayout ralave1, ralave2;
	CheckBox checkaudio, checkshake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_voice_edit);
		titleModule = new TitleSecondModule(findViewById(R.id.title_container),
				this, null);
		titleModule.setActionTitle(getString(R.string.str_voice_edit));
		initCompenent();
		// Listeners sit on the rows; this code changes the checkboxes only through setChecked.
		ralave1.setOnClickListener(new ClickListenr());
		ralave2.setOnClickListener(new ClickListenr2());
	}

	private void initCompenent() {
		ralave1 = (RelativeLayout) findViewById(R.id.my_audioRl);
		ralave2 = (RelativeLayout) findViewById(R.id.my_zhendongRl);
		checkaudio = (CheckBox) findViewById(R.id.checkbox1);
		checkaudio.setChecked(ConstantDefine.getSharedBooleanData(this,
				USER_SETTING_VOICE, true));
		checkshake = (CheckBox) findViewById(R.id.checkbox2);
		checkshake.setChecked(ConstantDefine.getSharedBooleanData(this,
				USER_SETTING_SHAKE, true));

		// Hides the tag icons of both rows.
		ImageView icon1;
		icon1 = (ImageView) findViewById(R.id.my_message_tag);
		icon1.setVisibility(View.GONE);
		icon1 = (ImageView) findViewById(R.id.my_zhendong_tag);
		icon1.setVisibility(View.GONE);
	}

	class ClickListenr implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Toggles from the stored value rather than from the checkbox state: a stored false
			// turns sound on, while true or unset turns it off. A duration of 1 equals
			// Toast.LENGTH_LONG.
			if (!ConstantDefine.getSharedBooleanData(getBaseContext(),
					USER_SETTING_VOICE, true)) {
				Toast.makeText(getApplicationContext(), "声音已开启", 1).show();
				checkaudio.setChecked(true);
				ConstantDefine.setSharedBooleanData(MessageVoiceLayout.this,
						USER_SETTING_VOICE, true);
			} else {
				Toast.makeText(getApplicationContext(), "声音已关闭", 1).show();
				checkaudio.setChecked(false);
				ConstantDefine.setSharedBooleanData(MessageVoiceLayout.this,
						USER_SETTING_VOICE, false);
			}
		}
	}

	class ClickListenr2 implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Same toggle for vibration, and both branches call ConstantDefine.getAllBanzi after
			// writing the new value.
			if (!ConstantDefine.getSharedBooleanData(getBaseContext(),
					USER_SETTING_SHAKE, true)) {
				Toast.makeText(getApplicationContext(), "震动已开启", 1).show();
				checkshake.setChecked(true);
				ConstantDefine.setSharedBooleanData(MessageVoiceLayout.this,
						USER_SETTING_SHAKE, true);
				ConstantDefine.getAllBanzi(MessageVoiceLayout.this);
			} else {
				Toast.makeText(getApplicationContext(), "震动已关闭", 1).show();
				checkshake.setChecked(false);
				ConstantDefine.setSharedBooleanData(MessageVoiceLayout.this,
						USER_SETTING_SHAKE, false);
				ConstantDefine.getAllBanzi(MessageVoiceLayout.this);
			}
		}
	}

	/**
	 * Set in onCreate from the title container, showing the str_voice_edit title.
	 */
	private TitleSecondModule titleModule;

}
