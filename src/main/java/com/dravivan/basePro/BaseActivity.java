/*
 * Base screen for the app's activities: onCreate builds a DialogHelper, calls the initLayout hook
 * and then registers a broadcast receiver, which onDestroy unregisters. The receiver routes each
 * broadcast by its action. The per-class refresh action calls doRefresh, and the shared finish
 * action calls finish. Any action a subclass adds through addAction goes to doOtherAction. The
 * dialog, progress, menu and unit-conversion helpers all delegate to the single DialogHelper, so
 * they can only be used once onCreate has run.
 */
package com.dravivan.basePro;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravivan.basePro.service.Resource;
import com.dravivan.baseui.R;
import com.lanmenix.util.LogUtil;

public class BaseActivity extends FragmentActivity {

	/**
	 * Copied from Resource.ACTION_FINISH when the instance is built, so a later change to that
	 * static value does not reach activities that already exist.
	 */
	public String ACTION_FINISH = Resource.ACTION_FINISH;

	/**
	 * Stays null until registReceiver sets it, so an initLayout override still sees null here.
	 */
	public String ACTION_REFRESH = null;

	private ActivityReceiver receiver;

	// 软键盘是否显示
	private boolean isSoftShowing = false;
	/**
	 * Created in onCreate, and every dialog and conversion helper below dereferences it.
	 */
	DialogHelper mDialogHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.d(getClass().getSimpleName() + " onCreate..");
		super.onCreate(savedInstanceState);
		mDialogHelper = new DialogHelper();

		// initLayout runs before registReceiver, so the receiver and the refresh action do not
		// exist yet while the layout is built.
		initLayout();
		registReceiver();
	}

	protected <T extends View> T findViewByIdImpl(int id) {
		return (T) findViewById(id);
	}

	protected void initLayout() {
	}

	/**
	 * 广播注册
	 */
	private void registReceiver() {
		receiver = new ActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH);
		// The refresh action is the runtime class name. For example, a subclass
		// com.example.FooActivity listens for "com.example.FooActivity", so one such broadcast
		// refreshes every live instance of that class.
		ACTION_REFRESH = getClass().getName();
		filter.addAction(ACTION_REFRESH);
		// Hook called after both built-in actions are added, so subclasses can append more;
		// broadcasts with those actions reach doOtherAction.
		addAction(filter);
		registerReceiver(receiver, filter);
	}

	/**
	 * 软键盘是否显示
	 */
	protected boolean isSoftShowing() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reports the InputMethodManager's active state rather than the isSoftShowing flag that
		// the show and hide methods maintain.
		return inputMethodManager.isActive();
	}

	/**
	 * 显示软键盘
	 */
	protected void showSoftKeyboard() {

		// Without a focused view there is nothing to show input for, so nothing happens and the
		// flag is left unchanged.
		View view = this.getCurrentFocus();
		if (view != null) {
			((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			isSoftShowing = true;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard() {

		// The flag is cleared even when no view has focus and no hide request is sent.
		isSoftShowing = false;
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 获取屏幕宽度
	 */
	@SuppressLint("NewApi")
	public int screenWidth() {
		Point outSize = new Point();
		// Fills outSize with the default display's size in pixels, as reported by the window
		// manager.
		getWindowManager().getDefaultDisplay().getSize(outSize);
		return outSize.x;
	}

	/**
	 * 获取屏幕高度
	 */
	@SuppressLint("NewApi")
	public int screenHeight() {
		Point outSize = new Point();
		getWindowManager().getDefaultDisplay().getSize(outSize);
		return outSize.y;
	}

	protected void addAction(IntentFilter filter) {
	}

	/**
	 * 广播反注册
	 */
	private void unRegistReceiver() {
		// Pairs with the registration done in onCreate and runs before super.onDestroy.
		unregisterReceiver(receiver);
	}

	protected void showAlertTip(String tipMsg, DialogListener confirmListener,
			DialogListener cancelListener) {
		// This overload always makes the dialog cancelable.
		mDialogHelper.showAlertTip(this, tipMsg, confirmListener,
				cancelListener, true);
	}

	protected void showAlertTip(String tipMsg, DialogListener confirmListener,
			DialogListener cancelListener, boolean cancelAble) {
		mDialogHelper.showAlertTip(this, tipMsg, confirmListener,
				cancelListener, cancelAble);
	}

	protected void showAlertConfirmTip(String tipMsg,
			DialogListener confirmListener) {
		mDialogHelper.showAlertConfirmTip(this, tipMsg, confirmListener);
	}

	protected void showAlertConfirmTip(String tipMsg,
			DialogListener confirmListener, boolean cancelAble) {
		mDialogHelper.showAlertConfirmTip(this, tipMsg, confirmListener,
				cancelAble);
	}

	public void showProgress(String message) {
		mDialogHelper.showProgress(this, message);
	}

	public void showProgress(int msgRes) {
		showProgress(getString(msgRes));
	}

	public void showProgress(String message,
			DialogInterface.OnCancelListener listener) {
		mDialogHelper.showProgress(this, message, listener);
	}

	public void dismissProgress() {
		mDialogHelper.dismissProgress();
	}

	public int dp2px(int dp) {
		return mDialogHelper.dp2px(this, dp);
	}

	protected int sp2px(int sp) {
		return mDialogHelper.sp2px(this, sp);
	}

	protected void doRefresh() {
	}

	protected void doOtherAction(Intent intent) {
	}

	@Override
	protected void onDestroy() {
		unRegistReceiver();
		super.onDestroy();
	}

	/**
	 * 提示框
	 */
	public void showTip(String msg) {
		mDialogHelper.showTip(this, msg);
	}

	public void showMemu(String[] items,
			DialogInterface.OnClickListener itemClick) {
		mDialogHelper.showMemu(this, items, itemClick);
	}

	public void showMemu(int itemIds, DialogInterface.OnClickListener itemClick) {
		mDialogHelper.showMemu(this, itemIds, itemClick);
	}

    @Override
	protected void onResume() {
		// Each time the screen comes to the front, this cancels the notification posted under the
		// id R.id.lv_msg.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.cancel(R.id.lv_msg);
		}
		super.onResume();
	}

	class ActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Refresh is checked first, then finish. Any other action, including ones added
			// through addAction, falls through to doOtherAction.
			if (ACTION_REFRESH.equals(action)) {
				doRefresh();
			} else if (ACTION_FINISH.equals(action)) {
				finish();
			} else {
				doOtherAction(intent);
			}
		}
	}

	protected <T extends View> T getViewInstance(int id){
		return (T)findViewById(id);
	}
}
