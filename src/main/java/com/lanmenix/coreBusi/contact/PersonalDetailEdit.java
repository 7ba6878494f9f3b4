/*
 * Lets the user edit their own nickname and submit it to the friend service, saving it locally
 * only when the service reports success. The title bar's right action calls EditBasicInfo, which
 * stores the text in userdetailText and sends it with this activity as the callback. The callback
 * moves to the UI thread and calls showToast, which saves userdetailText to the self info and
 * ConfigTable and closes the screen on success, or shows the error. Input is capped at 12
 * characters with a live counter when ProductConfig.isKCB() is true, and at 24 bytes otherwise.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.lanmenix.coreBusi.R;

/**
 * 用户基本信息：昵称
 */
public class PersonalDetailEdit extends SecondaryActivity implements View.OnClickListener, JBusiCallback ,JBusiNotifier{
	private TitleModule titleModule;
	public static void actionLuanch(Activity activity) {
		activity.startActivity( new Intent(activity.getBaseContext(), PersonalDetailEdit.class));
	}

	/**
	 * Byte limit, not character limit: afterTextChanged measures getBytes() in the platform
	 * default charset, so under UTF-8 eight three-byte characters (24 bytes) fit and a ninth is
	 * rejected.
	 */
	private final static int NICK_NAME_MAX_LEN = 24;
	/**
	 * Set when the user submits and read later by showToast, so the saved name is the submitted
	 * text even if the field was edited after submitting.
	 */
	private String userdetailText;
	private EditText detailText;
	private TextView fontNumText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_detail_edit);
		titleModule=new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.set_nick));
		titleModule.setActionRightText(getString(R.string.app_comple));
		titleModule.setRightEvent(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				EditBasicInfo();
			}
		});
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initCompenent();
	}

	/**
	 * Submits the same way as the title bar's right action.
	 */
	public void onTitleRightClick(View view){
		EditBasicInfo();
	}

	@Override
	public void notify(Object arg0, int serviceId, int bizId) {
	}

	@Override
	public void callback(final Object arg0, int serviceId, int bizId, final int errorDesc) {
		// Calls with any other serviceId or bizId are ignored.
		if (serviceId == 99) {
			switch (bizId) {
				// 修改昵称结果
				case 6488082:
					// The result path updates views and finishes the activity, so it is posted to
					// the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A zero errorDesc becomes a null message, which showToast treats as
							// success.
							showToast( arg0, errorDesc == 0 ? null : ResourceUtil.getErrorString(errorDesc));
						}
					});
					break;
				default:
					break;
			}
		}
	}

	private void showToast(Object arg0, String errMsg) {
		// Empty or null message means success: the in-memory self info and the stored username are
		// updated before the screen closes.
		if (TextUtils.isEmpty(errMsg)) {
			ServiceManager.getInstance().getIAuthService().getSelfInfo().setUserName(userdetailText);
			ConfigTable.getInstance().updateUsername(userdetailText);
			finish();
		} else {
			Toast.makeText(PersonalDetailEdit.this, errMsg, Toast.LENGTH_SHORT).show();
		}
	}

	private void initCompenent(){
		detailText = (EditText) findViewById(R.id.info_detail_edit);
		detailText.setHint(getString(R.string.user_info_detail_name));
		// Clearing and then appending the current name leaves the caret after it, ready for
		// editing.
		detailText.setText("");
		detailText.append(ServiceManager.getInstance().getIAuthService().getSelfInfo().getUserName());
		fontNumText = (TextView) findViewById(R.id.fontNum);
		if(ProductConfig.isKCB()) {
			// 字符长度限制
			int maxLength = 12;
			final InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			// Filters set here do not shorten the name already appended above, so a stored name of
			// 15 characters shows "15/12" until edited.
			detailText.setFilters(FilterArray);
			int number = detailText.getText().length();
			fontNumText.setText(number + "/12");
			detailText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
											  int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					int number = arg0.length();
					fontNumText.setText(number + "/12");
				}
			});
		} else {
			fontNumText.setVisibility(View.GONE);
			detailText.setSingleLine();
			detailText.addTextChangedListener(new TextWatcher() {
				private CharSequence charSequence;
				private String oldString = new String();
				private int editStart;
				private int editEnd;

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					charSequence = s;
					// Snapshot of the text before each change, used to restore it when the change
					// goes over the byte limit.
					oldString = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					editStart = detailText.getSelectionStart();
					editEnd = detailText.getSelectionEnd();
					// 超过字节上限时恢复为修改前的内容
					int outTime = s.toString().getBytes().length - NICK_NAME_MAX_LEN;
					if (outTime > 0) {
						Toast.makeText(PersonalDetailEdit.this, getString(R.string.out_of_max_len), Toast.LENGTH_SHORT).show();
						// The replace fires this watcher again, but the restored text is within
						// the limit, so it is not reverted a second time.
						s.replace(0, s.length(), oldString);
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Empty text is ignored. The in-memory name and the stored copy are both written
	 * only by the success callback.
	 */
	private void EditBasicInfo(){
		userdetailText = detailText.getText().toString();
		// Only the length is checked, so a name made only of spaces is still sent.
		if (userdetailText.length() > 0) {
			ServiceManager.getInstance().getIFriendService().modifyNickname(userdetailText, this);
		}
	}
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				getMenuInflater();
				return true;
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				item.getItemId();

				return super.onOptionsItemSelected(item);
			}

}
