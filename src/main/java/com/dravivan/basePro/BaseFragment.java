/*
 * Base fragment that builds a DialogHelper in onCreate and registers a broadcast receiver on its
 * host activity. In onDestroy it dismisses any progress dialog and then unregisters the receiver.
 * The receiver listens for the fragment's own class name and for actions added through addAction.
 * A class-name broadcast calls doRefresh with the intent; anything else goes to doOtherAction,
 * including the default finish action, so nothing here ends the fragment. The keyboard,
 * screen-size, dialog and unit helpers go through getActivity(), so most of them need the fragment
 * to be attached.
 */
package com.dravivan.basePro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanmenix.util.LogUtil;

public class BaseFragment extends Fragment {

    /**
     * A fixed string, separate from the Resource.ACTION_FINISH value that the activities listen
     * for.
     */
    public static final String ACTION_FINISH = "com.dravivan.basePro.activity.action.finish";


    protected <T extends View> T getViewInstance(View parantView, int id) {
        return (T) parantView.findViewById(id);
    }
    private FragmentReceiver receiver;
    // 软键盘是否显示
    private boolean isSoftShowing = false;
    DialogHelper mDialogHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.d(getClass().getSimpleName() + " onCreate..");
        super.onCreate(savedInstanceState);
        mDialogHelper = new DialogHelper();
        // getActivity() is dereferenced during registration, so the fragment must already be
        // attached when onCreate runs.
        registReceiver();
    }

    private void registReceiver() {
        receiver = new FragmentReceiver();
        IntentFilter filter = new IntentFilter();
        // For example, a subclass com.example.FooFragment registers for "com.example.FooFragment",
        // so one such broadcast refreshes every live instance of it.
        filter.addAction(getClass().getName());
        // Runs after the class-name action is added. The default implementation appends
        // ACTION_FINISH, so an override that skips super drops that action.
        addAction(filter);
        getActivity().registerReceiver(receiver, filter);
    }

    protected <T extends View> T findViewByIdImpl(View rootView, int id) {
        return (T) rootView.findViewById(id);
    }

    /***
     * 广播反注册
     */
    private void unRegistReceiver() {
        // Goes through getActivity() again, so the fragment must still be attached when onDestroy
        // runs.
        getActivity().unregisterReceiver(receiver);
    }

    protected void addAction(IntentFilter filter) {
        filter.addAction(ACTION_FINISH);
    }

    /**
     * 获取屏幕宽度
     */
    @SuppressLint("NewApi")
    public int screenWidth() {
        Point outSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.x;
    }

    /**
     * 获取屏幕高度
     */
    @SuppressLint("NewApi")
    public int screenHeight() {
        Point outSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize.y;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {

        // The flag is cleared even when the fragment is detached or nothing has focus. Unlike the
        // other keyboard helpers, this one checks for a null activity first.
        isSoftShowing = false;
        Activity ack = getActivity();
        if (ack != null) {
            View view = ack.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 软键盘是否显示
     */
    protected boolean isSoftShowing() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // Reports the InputMethodManager's active state, not the isSoftShowing flag.
        return inputMethodManager.isActive();
    }

    /**
     * 显示软键盘
     */
    protected void showSoftKeyboard() {

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .showSoftInput(view, InputMethodManager.SHOW_FORCED);
            isSoftShowing = true;
        }
    }

    /**
     * 获取状态栏高度
     */
    protected int getStatusbarHeigth() {
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top edge in pixels of the window's visible frame. This is the height of whatever
        // system window sits above the visible area, normally the status bar.
        return rect.top;
    }

    protected void showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener) {
        // Delegates with cancelable set to true and ignores the Dialog that is returned.
        showAlertTip(tipMsg, confirmListener, cancelListener, true);
    }

    protected Dialog showAlertTip(String tipMsg, DialogListener confirmListener, DialogListener cancelListener,
                                  boolean cancelAble) {
        // Returns the helper's Dialog so callers can keep or dismiss it.
        return mDialogHelper.showAlertTip(getActivity(), tipMsg, confirmListener, cancelListener, cancelAble);
    }

    protected void showAlertConfirmTip(String tipMsg, DialogListener confirmListener) {
        // Defaults to a cancelable dialog.
        showAlertConfirmTip(tipMsg, confirmListener, true);
    }

    protected void showAlertConfirmTip(String tipMsg, DialogListener confirmListener, boolean cancelAble) {
        mDialogHelper.showAlertConfirmTip(getActivity(), tipMsg, confirmListener, cancelAble);
    }

    public void showMemu(String[] items, DialogInterface.OnClickListener itemClick) {
        mDialogHelper.showMemu(getActivity(), items, itemClick);
    }

    public void showMemu(int itemIds, DialogInterface.OnClickListener itemClick) {
        mDialogHelper.showMemu(getActivity(), itemIds, itemClick);
    }

    public void showTip(String msg) {
        mDialogHelper.showTip(getActivity(), msg);
    }

    public void showProgress(String message) {
        mDialogHelper.showProgress(getActivity(), message);
    }

    public void showProgress(int msgRes) {
        // getString here also needs the fragment to be attached.
        showProgress(getString(msgRes));
    }

    public void showProgress(String message, DialogInterface.OnCancelListener listener) {
        mDialogHelper.showProgress(getActivity(), message, listener);
    }

    public void dismissProgress() {
        mDialogHelper.dismissProgress();
    }

    public int dp2px(int dp) {
        return mDialogHelper.dp2px(getActivity(), dp);
    }

    protected int sp2px(int sp) {
        return mDialogHelper.sp2px(getActivity(), sp);
    }

    protected void doRefresh(Intent intent) {
    }

    protected void doOtherAction(Intent intent) {
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before the receiver is unregistered, so it does not
        // stay on screen after the fragment is gone.
        dismissProgress();
        unRegistReceiver();
        super.onDestroy();
    }

    protected boolean isInvalid() {
        // True when there is no host activity or the fragment is not added; callers can check it
        // before touching the activity.
        return getActivity() == null || !isAdded();
    }

    class FragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Compares the action with the same runtime class name that registReceiver used. Every
            // other action reaches doOtherAction.
            if (BaseFragment.this.getClass().getName().equals(action)) {
                doRefresh(intent);
            } else {
                doOtherAction(intent);
            }
        }
    }


}
