/*
 * Changes the user's password through three fields: old, new and confirm. When the title's right
 * label is tapped, the entries are checked locally, and a valid set is sent to the friend
 * service's modifyPassword with this activity as the callback. A progress indicator is shown
 * before the request. The result comes back through callback and is moved to the UI thread, where
 * the indicator is dismissed and the screen either clears the fields on failure or closes on
 * success.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.coreBusi.R;

/**
 * 修改密码
 */
public class EdiePsdActivity extends SecondaryActivity implements View.OnClickListener, JBusiCallback,JBusiNotifier{

	private static final String TAG = EdiePsdActivity.class.getSimpleName();

	/** 旧密码 **/
	private EditText oldPsdText;
	/** 新密码 **/
	private EditText newPsdText;
	/** 新密码确认密码 **/
	private EditText ensureText;

	private TitleSecondModule titleModule;

	/**
	 * Snapshots of the three fields, taken each time EditPwd runs.
	 */
	private String oldPsd;
	private String newPsd;
	private String ensurePsd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_edit_psd);
		titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, null);
		titleModule.setActionTitle(this.getString(R.string.str_password_edit));
		titleModule.setRightLabel(this.getString(R.string.app_comple));
		initCompenent();
		initData();
	}


	public static void actionLuanch(Activity activity){
		activity.startActivity(new Intent(activity.getBaseContext(), EdiePsdActivity.class));
	}

	/**
	 * 注册监听
	 */
	private synchronized void initData() {
		// Registers this activity as a notifier with the friend service; notify itself does
		// nothing.
		ServiceManager.getInstance().getIFriendService().registNotifier(6488079, this);
	}

	/**
	 * 初始化控件
	 */
	private void initCompenent() {
		oldPsdText = (EditText)this.findViewById(R.id.login_psd_old);
		newPsdText = (EditText)this.findViewById(R.id.login_psd_new);
		ensureText = (EditText)this.findViewById(R.id.login_psd_sure);
	}


	//修改密码
	private void EditPwd(){
		oldPsd = oldPsdText.getText().toString();
		newPsd = newPsdText.getText().toString();
		ensurePsd = ensureText.getText().toString();
		// All three entries must be at least six characters long. The old entry must then equal
		// the password stored in ConfigTable, and the new entry must equal the confirmation,
		// before the request is sent. For example, a matching old entry with new 'qwerty1' and
		// confirm 'qwerty2' stops at the mismatch toast.
		if(oldPsd.length()>= 6 && newPsd.length() >= 6 && ensurePsd.length() >= 6){
			//修改密码服务
			if(oldPsd.equals(ConfigTable.getInstance().getConfig().getPassword())){
				if(!ensurePsd.equals(newPsd)){
					// A toast duration of 1 is Toast.LENGTH_LONG; the 0 used elsewhere is
					// LENGTH_SHORT.
					Toast.makeText(getBaseContext(), R.string.pass_len_unpro, 1).show();
				}else{
					//修改密码
					showProgress(getString(R.string.modify_password_ing));
					ServiceManager.getInstance().getIFriendService().modifyPassword(newPsd,oldPsd,this);
				}
			}else{
				Toast.makeText(getBaseContext(), R.string.old_psd_wrong, 0).show();
			}			
		}else{
			Toast.makeText(getBaseContext(), R.string.edit_psdlen_len, 0).show();
		}
	}


	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}


	//密码结果返回
	@Override
	public void callback(final Object object, int serviceId, int funcId, final int errorDesc) {
		// Only results with serviceId 99 and funcId 6488079 are handled; any other result is
		// ignored.
		if(99 != serviceId){
			return;
		}
		switch (funcId) {
			case 6488079:
				// The result may arrive off the main thread, so dismissing the progress and
				// showing the toast are posted to the UI thread.
				runOnUiThread(new Runnable(){
					public void run(){
						dismissProgress();
						showDiaLog(object,errorDesc);
					}
				});
				break;
		}
	}

	/*
	 * 错误提示
	 * @param object
	 * @param errorMsg
	 */
	private void showDiaLog(Object object,int errorMsg){
		// Any non-zero code counts as failure, and all three fields are emptied so the user types
		// them again.
		if(errorMsg != 0){
			Toast.makeText(getBaseContext(), R.string.edit_psdlen_tip, 0).show();
			oldPsdText.setText("");
			newPsdText.setText("");
			ensureText.setText("");
		}else{
			Toast.makeText(getBaseContext(), R.string.edit_psd_complete, 0).show();
			this.finish();
		}
	}

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
	}


	/**
	 * This is the only path into EditPwd shown here; onClick is empty.
	 */
	public void onTitleRightClick(View view) {
		EditPwd();
	}

}
