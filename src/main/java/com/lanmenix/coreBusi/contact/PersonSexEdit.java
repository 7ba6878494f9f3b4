/*
 * Sex-choice screen. onCreate marks the current choice from the signed-in user's profile, and
 * onClick sends a request only when the tapped sex differs from the stored one. callback then runs
 * on the UI thread and either shows the server's error or writes the new value into the in-memory
 * profile and ConfigTable before closing. The sex field carries the tapped value from onClick to
 * callback.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

/**
 * 用户基本信息：性别. A tap on a row sends the new sex (1 man, 2 woman); the stored profile
 * changes and the screen closes once the server accepts it.
 */
public class PersonSexEdit extends SecondaryActivity implements View.OnClickListener, JBusiCallback {

	private static final int SEX_MAN = 1;
	private static final int SEX_WOMAN = 2;

	private TextView txtMan, txtWoman;
	private int sex;

	public static void actionLuanch(Activity activity) {
		activity.startActivity(new Intent(activity.getBaseContext(), PersonSexEdit.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_sex_edit);
		new TitleSecondModule(findViewById(R.id.title_container), this, null)
				.setActionTitle(getString(R.string.user_sex_title));
		txtMan = (TextView) findViewById(R.id.sex_man);
		txtWoman = (TextView) findViewById(R.id.sex_woman);
		txtMan.setOnClickListener(this);
		txtWoman.setOnClickListener(this);
		// isMale decides which row starts selected; any profile that is not male selects the woman
		// row.
		boolean male = ServiceManager.getInstance().getIAuthService().getSelfInfo().isMale();
		(male ? txtMan : txtWoman).setSelected(true);
	}

	@Override
	public void onClick(View v) {
		// Any view other than sex_man counts as woman; only the two rows get this listener.
		sex = v.getId() == R.id.sex_man ? SEX_MAN : SEX_WOMAN;
		UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
		// Tapping the sex already stored closes the screen without sending a request.
		if (sex == me.getSexFlag()) {
			finish();
			return;
		}
		ServiceManager.getInstance().getIFriendService().modifySex(me.getUserId(), sex, this);
	}

	@Override
	public void callback(Object object, int serviceId, int funcId, final int errorDesc) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On an error the screen stays open, and neither the profile nor ConfigTable is
				// changed.
				if (errorDesc != 0) {
					showTip(ResourceUtil.getErrorString(errorDesc));
					return;
				}
				UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
				me.setSexFlag(sex);
				ConfigTable.getInstance().updateExtraInfo(me.getBirthday(), sex, me.getSignature());
				finish();
			}
		});
	}
}
