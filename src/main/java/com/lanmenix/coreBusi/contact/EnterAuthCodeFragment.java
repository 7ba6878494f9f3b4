/*
 * Shows the phone number that a verification code is sent to, requests the code as soon as the
 * view is built and runs a 60-second countdown on screen. The countdown is an MSG_UPDATE_TIME
 * message on uiHandler that reschedules itself and that stopCoundDown cancels; asking for a new
 * code from the menu stops it and starts it again. Errors from the auth service go to the same
 * handler as tip messages. When the user submits a non-empty code, PwdActivity is launched with
 * 'phone,code' and mode 4 for registration or 3 otherwise, and the hosting activity finishes.
 * phone and regist survive recreation through the saved-instance bundle.
 */
package com.lanmenix.coreBusi.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.Resource;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

public class EnterAuthCodeFragment extends BaseFragment implements
		View.OnClickListener, JBusiCallback {
	@SuppressWarnings("unused")
	private static final String TAG = EnterAuthCodeFragment.class
			.getSimpleName();

	private static final int MSG_SHOW_TIP = 1;

	private static final int MSG_SHOW_UPGRADE = 2;
	private static final int MSG_UPDATE_TIME = 3;

	private static final int MAX_TIME = 60;

	private String phone;
	private TextView tvCoundDown;
	private TextView tvNoGetCode;
	private EditText etCode;
	private TitleSecondModule titleModule;
	private String[] menus;
	/**
	 * Chooses mode 4 rather than 3 when PwdActivity is launched, and is also passed on to it.
	 */
	public boolean regist = false;

	private static final String KEY_PHONE = "enter_code_phone";
	private static final String KEY_REGIST = "enter_code_regist";

	public EnterAuthCodeFragment() {
	}

	/**
	 * Only this constructor sets phone. After the system recreates the fragment, the no-argument
	 * constructor runs and phone is restored in onCreate.
	 */
	public EnterAuthCodeFragment(String phone) {
		this.phone = phone;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a first start the bundle is null, and the fields keep their constructor values.
		if (savedInstanceState != null) {
			phone = savedInstanceState.getString(KEY_PHONE);
			regist = savedInstanceState.getBoolean(KEY_REGIST);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_PHONE, phone);
		outState.putBoolean(KEY_REGIST, regist);
	}

	/**
	 * Seconds left. updateCoundDown decrements it, and stopCoundDown forces it to 0.
	 */
	private int time = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_entry_code,
				container, false);
		titleModule = new TitleSecondModule(view.findViewById(R.id.title_container), getActivity(), null);
		titleModule.setActionTitle(getString(R.string.login_enter_code_title));
		titleModule.setLeftLabel(getString(R.string.cancel));
		TextView left = (TextView) view.findViewById(R.id.txt_left);
		left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Cancels pending countdown messages before the activity is closed.
            	stopCoundDown();
            	getActivity().finish();
            }
        });
		view.findViewById(R.id.btn_login).setOnClickListener(this);
		TextView txtPhone = (TextView)view.findViewById(R.id.txt_phone);
		txtPhone.setText(phone);
		etCode = (EditText)view.findViewById(R.id.enter_code);

		tvCoundDown = (TextView) view.findViewById(R.id.txt_cound_down);
		tvNoGetCode = (TextView) view.findViewById(R.id.txt_no_get_code);
		tvNoGetCode.setClickable(true);
		tvNoGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only item 0 does anything: it requests a new code.
				showMemu(menus, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							reGetcode();
						}
					}
					
				});
			}
		});

		getCode();

		// Set before the view is returned, so the menu exists before any click on the 'no code'
		// text can read it.
		menus = new String[] { getString(R.string.login_btn_re_get_code),
				getString(R.string.cancel) };

		return view;
	}

	/**
	 * Clears the progress and pending ticks first, so the old countdown is cancelled before
	 * getCode starts a new one.
	 */
	private void reGetcode() {
		dismissProgress();
		stopCoundDown();
		getCode();
	}

	/**
	 * Resets the counter to MAX_TIME and shows it at once, then sends the request with the product
	 * and version constants, type 2, the phone number and this fragment as the callback.
	 */
	private void getCode() {
		time = MAX_TIME;
		updateCoundDown();
		ServiceManager
				.getInstance()
				.getIAuthService()
				.getCode(Resource.PRODUCT_ID, Resource.MAIN_VER,
						Resource.SUB_VER, Integer.valueOf("2"), phone, this);
	}

	/**
	 * Each call shows the current value, schedules the next call one second later and then
	 * decrements. Starting from 60 it shows 60, 59 and so on down to 1; the next call sees 0,
	 * shows "0" and stops, which leaves time at -1.
	 */
	private synchronized void updateCoundDown() {

		if (time <= 0) {
			tvCoundDown.setText("0");
			stopCoundDown();
		} else {
			tvCoundDown.setText("" + time);
			uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
		}

		time--;
	}

	/**
	 * Can be called when no countdown is running; it then only resets time and dismisses the
	 * progress.
	 */
	private void stopCoundDown() {
		time = 0;
		dismissProgress();
		uiHandler.removeMessages(MSG_UPDATE_TIME);
	}

	@Override
	public void onClick(View v) {
		// An empty code only shows a tip. Otherwise phone and code are joined with a comma, so
		// '555' and '1234' give '555,1234'.
		if (v.getId() == R.id.btn_login) {
			String code = etCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				showTip(getString(R.string.str_pls_ent_code));
			} else {
				if (regist) {
					PwdActivity.actionLuanch(getActivity(),
							4, phone + "," + code,
							regist);
				} else {
					PwdActivity.actionLuanch(getActivity(),
							3, phone + "," + code,
							regist);
				}

				getActivity().finish();
			}
		}
	}

	@Override
	public void callback(Object object, int serviceId, int funcId, int errorDesc) {
		// Results that arrive after the fragment is no longer valid are dropped. Only serviceId
		// 101 with a non-zero error shows anything; success causes no action here.
		if (isInvalid()) {
			return;
		}
		if (101 == serviceId) {
			if (errorDesc != 0) {
				String str = ResourceUtil.getErrorString(errorDesc);
				// Sent through uiHandler so that the tip is shown on the handler's thread rather
				// than the caller's.
				uiHandler.obtainMessage(MSG_SHOW_TIP, str).sendToTarget();
			}
		}
	}

	/**
	 * Created with the constructing thread's looper, so countdown ticks and tips are handled on
	 * that thread.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgCode = msg.what;
			if (msgCode == MSG_SHOW_TIP) {
				String str = msg.obj.toString();
				showTip(str);
			} else if (msgCode == MSG_SHOW_UPGRADE) {

			} else if (msgCode == MSG_UPDATE_TIME) {
				updateCoundDown();
			}
		}
	};

	DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};

}
