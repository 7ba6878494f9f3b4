/*
 * Shows the signed-in user's profile (avatar, nickname, signature, sex, birthday, QR code) and
 * opens an editor for each row. On create it draws the avatar and asks the friend service for
 * extra profile data. The replies come back through callback(Object,...), which copies the values
 * into the self info and ConfigTable and then redraws on the UI thread. Changing the avatar runs
 * in steps: crop completion stores FILE_TYPE in the activity's intent and requests upload
 * parameters. The parameter reply renames the cropped file and uploads it, and a successful upload
 * clears the ImageLoader caches and redraws the head. Birthdays are picked in MyPicker and sent
 * only when confirmed and changed.
 */
package com.lanmenix.coreBusi.contact;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.PhotoActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.database.ConfigTable;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.HeadView;
import com.dravivan.component.TitleModule;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanmenix.coreBusi.R;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 用户基本信息：昵称，二维码，签名，性别，生日
 */
public class PersonalInfoActivity extends PhotoActivity implements View.OnClickListener, ModelPopup.OnDialogListener, JBusiCallback, JBusiNotifier, FHttpCallback, FHttpProgressor {
	private static final String TAG = PersonalInfoActivity.class.getSimpleName();
	/**
	 * Intent extra key that carries the upload type from crop completion to the upload-parameter
	 * callback, using getIntent() as shared state between the two steps.
	 */
	private static final String FILE_TYPE = "FILE_TYPE";
	private Handler handler = new Handler();
	private List<String> downloadErrorFile = new ArrayList<String>();
	private TitleModule titleModule;
	private PullToRefreshScrollView scroll;
	public static void actionLuanch(Activity activity) {
		activity.startActivity( new Intent(activity.getBaseContext(), PersonalInfoActivity.class));
	}

	private final int RESULT_CODE = 101;

	private static final int MAX_SIGNATURE_LEN = 64;

	private LinearLayout rootLinear;
	private RelativeLayout nameRelative, otherRelative1, sigRelative, sexRelative, birthdayRelative;
	private HeadView myHeadImg;
	private View bigHeadLayout;
	private ImageView myBigHeadImg;
	// 个人姓名
	private TextView userName;
	// 二维码
	private ImageView userCode;
	// 个人性签名
	private TextView userSig;
	// 个人性别
	private TextView userSex;
	private TextView userBirtydy;//生日

	private View nameView;

	private LayoutInflater inflater;
	private View popupView;

	private MyPicker datepickerdialog;

	private int type;
	FileParam fparam;
	private View qrcodeView;
	private View layout1;

	private String headFileName;
	private UserEntity user = null;

	private Uri absolutePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_main);
		scroll = (PullToRefreshScrollView) findViewById(R.id.layout_refresh);
		// Pulling from the top runs RefreshTask once; its onPostExecute then disables pulling.
		scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scroll.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_2_refresh_head));
		scroll.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.relese_refresh_head));
		scroll.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refresh_head_ing));
		scroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new RefreshTask().execute();
			}
		});
		titleModule=new TitleModule(findViewById(R.id.title_container));
		titleModule.setActionTitle(getString(R.string.user_info_details));
		titleModule.showActionLeftIcon(true);
		titleModule.setLeftEvent(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Views must be looked up first: initBasicData draws into myHeadImg, and the listeners
		// below use the fields set here.
		initCompenet();
		initBasicData();
		initData();

		nameRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The menu rows map in order to choose a photo, take a photo, and cancel; the
				// chosen photo flows on to onChooseCropComplete or onCropComplete.
				DialogUtil.showMenuDialog(PersonalInfoActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (v.getId()==R.id.item1){
									onChoosePhoto();
								}else if (v.getId()==R.id.item2){
									onTakePhoto();
								}else if (v.getId()==R.id.item3){
									onCancel();
								}
							}
				}, true, new String[]{PersonalInfoActivity.this.getString(R.string.get_photo_choose), PersonalInfoActivity.this.getString(R.string.paizhao), PersonalInfoActivity.this.getString(R.string.cancel)});
			}
		});
		otherRelative1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Under the KCB product config the nickname row opens nothing.
				if (!ProductConfig.isKCB()) {
					PersonalDetailEdit.actionLuanch(PersonalInfoActivity.this);
				}
			}
		});
		sigRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalNicName.actionLuanch(PersonalInfoActivity.this,getString(R.string.user_info_note));

			}
		});
		sexRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonSexEdit.actionLuanch(PersonalInfoActivity.this);
			}
		});
		qrcodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QR content is the localized prefix string joined with the user's numeric id.
				MyQRCodeActivity.actionLuanch(PersonalInfoActivity.this, getString(R.string.str_qrcode_add) + ServiceManager.getInstance().getIAuthService().getSelfId());
			}
		});

		birthdayRelative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new picker is built on each tap with fixed start values; the month argument is
				// zero-based, as DatePickerDialog expects.
				datepickerdialog = new MyPicker(PersonalInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
						// Goes on only after MyPicker.onClick has set isDone, so calls that reach
						// the listener without a dialog button click are ignored.
						if (datepickerdialog.isDone) {
							// The picker month is zero-based, hence +1: year 2000, month 0, day 5
							// becomes "2000-01-05".
							String datetimeStr = String.format(Locale.getDefault(), "%d-%02d-%02d", i, i1 + 1, i2);
							UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
							// An unchanged date sends nothing; for a changed one, the local copy
							// is updated only when the reply arrives in the birthday case of the
							// callback.
							if (!datetimeStr.equals(me.getBirthday())) {
								ServiceManager.getInstance().getIFriendService().modifyBirthday(me.getUserId(), datetimeStr, PersonalInfoActivity.this);
							}
						}
					}
				}, 1987, 6, 11);
				datepickerdialog.setTitle(getString(R.string.set_birthday));
				datepickerdialog.show();
			}
		});
	}

	private synchronized void initData() {
	}

	private void initCompenet() {
		layout1 = findViewById(R.id.layout1);
		// Restored by the big-head overlay's click handler when the overlay is hidden.
		layout1.setClickable(true);
		layout1.setFocusable(true);
		rootLinear = (LinearLayout) findViewById(R.id.layout_root);
        nameRelative = (RelativeLayout) findViewById(R.id.title_relative);
		otherRelative1 = (RelativeLayout) findViewById(R.id.other_relative1);
		qrcodeView = (RelativeLayout) findViewById(R.id.other_relative2);
		sigRelative = (RelativeLayout) findViewById(R.id.other_relative3);
		sexRelative = (RelativeLayout) findViewById(R.id.other_relative4);
		birthdayRelative = (RelativeLayout) findViewById(R.id.other_relative7);
		userName = (TextView) findViewById(R.id.content_name);
		userCode = (ImageView) findViewById(R.id.content_code);
		userSig = (TextView) findViewById(R.id.content_sig);
		userSex = (TextView) findViewById(R.id.content_sex);
		userBirtydy = (TextView) findViewById(R.id.content_birthdy);

		myHeadImg = (HeadView) findViewById(R.id.my_title_img);
		bigHeadLayout = findViewById(R.id.bighead_layout);
		myBigHeadImg = (ImageView) findViewById(R.id.bighead);
		bigHeadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bigHeadLayout.setVisibility(View.GONE);
				layout1.setClickable(true);
				layout1.setFocusable(true);
			}
		});
		myHeadImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});

	}

	private void initBasicData() {

		headFileName = FileUtil.getPhotoName(String.valueOf(ServiceManager.getInstance().getIAuthService().getSelfId()));
		downloadErrorFile.clear();
		// Asynchronous; the reply is handled in the extra-material case of callback, which
		// refreshes the labels through setBasicInfo.
		ServiceManager.getInstance().getIFriendService().getExtraMaterial(ServiceManager.getInstance().getIAuthService().getSelfId(), this);
		setImageIcon();
	}
	private void setImageIcon(){
		UserEntity myInfo = ServiceManager.getInstance().getIAuthService().getSelfInfo();
		myHeadImg.updateHead(myInfo.getUserId(), myInfo.getUserName(), false, false);
	}

	/**
	 * Does no background work; onPostExecute runs on the UI thread, redraws the head with its last
	 * flag set to true, ends the refresh and disables further pulls.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			UserEntity myInfo = ServiceManager.getInstance().getIAuthService().getSelfInfo();
			myHeadImg.updateHead(myInfo.getUserId(), myInfo.getUserName(), false, true);
			scroll.onRefreshComplete();
			scroll.setMode(PullToRefreshBase.Mode.DISABLED);

			super.onPostExecute(result);
		}
	}

	@Override
	public void notify(Object data, int serviceId, int bizId) {
		LogUtil.printInfo(TAG, "notify..");
		// Refreshes only the name label from the auth service.
		userName.setText(ServiceManager.getInstance().getIAuthService().getSelfName());
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void callback(boolean businessCode, String fileId, int errorCode) {
		// 头像上传成功后清除图片缓存并刷新头像
		if (errorCode == 0
				&& businessCode == true) {
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();
			runOnUiThread(new Runnable() {
				public void run() {
					setImageIcon();
				}
			});
		}
	}

	@Override
	public void publicProgress(String fileId, int progress) {
		LogUtil.d(TAG, "progress>>>>>>>>>>>>>>>>>>>>>>>>>>>> " + progress);
	}

	@Override
	public void onChoosePhoto() {
		choosePhotoAndCrop();
	}

	@Override
	public void onCropPhoto(Intent data) {
		// Adds a scale extra of 1.0 to the crop intent.
		data.putExtra("scale",1.0);
	}

	@Override
	public void onResume() {
		// Rereads the self info on every resume, so values changed in the edit screens show on
		// return.
		updateView();
		super.onResume();
	}

	@Override
	protected void onCropComplete() {
		// Both crop paths record upload type 1 before asking for upload parameters.
		getIntent().putExtra(FILE_TYPE, 1);
		getFileParam(1);
	}

	@Override
	protected void onChooseCropComplete() {
		getIntent().putExtra(FILE_TYPE, 1);
		getFileParam(1);
	}

	private void getFileParam(int type) {
		// The reply arrives in the upload-parameter case of callback, which reads FILE_TYPE back
		// from the intent.
		ServiceManager.getInstance().getIFriendService().getHeadFileParam(this);
	}

	@Override
	public void onTakePhoto() {
		takePhotoAndCrop();
	}

	@Override
	public void onModel() {
	}

	@Override
	public void onCancel() {

	}

	/**
	 * Callbacks use this wrapper to run updateView on the UI thread.
	 */
	private void setBasicInfo() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		});
	}

	private void updateView() {
		UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
		userName.setText(me.getUserName());

		String sign = me.getSignature();
		// An empty or null signature shows a hint string instead.
		if (TextUtils.isEmpty(sign) == true) {
			userSig.setText(R.string.enter_sgin_hit);
		} else {
			userSig.setText(sign);
		}

		String birtyday = me.getBirthday();
		if (TextUtils.isEmpty(birtyday) == true) {
			userBirtydy.setText(R.string.choose_birth_hit);
		} else{
			userBirtydy.setText(birtyday);
		}

		// Any user for whom isMale() is false is shown as woman.
		if(me.isMale()) {
			userSex.setText(getString(R.string.user_sex_man));
		}else{
			userSex.setText(getString(R.string.user_sex_woman));
		}
	}

	@Override
	public void callback(Object object, int serviceId, int bizId, int errorDesc) {
		// Dispatches on bizId alone; serviceId is not checked.
		switch (bizId) {
			// 扩展资料
			case 6488076:
				{
					UserEntity entity = (UserEntity) object;
					// A null entity leaves the stored values unchanged, but the labels are still
					// redrawn.
					if (entity != null) {
						UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
						me.setSignature(entity.getSignature());
						me.setBirthday(entity.getBirthday());
						me.setSexFlag(entity.getSexFlag());
						ConfigTable.getInstance().updateExtraInfo(entity.getBirthday(), entity.getSexFlag(), entity.getSignature());
					}
					setBasicInfo();
					break;
				}
			// 修改生日
			case 6488078:
				// On success the object is the new birthday string; the other two fields are saved
				// again unchanged.
				if (errorDesc == 0) {
					UserEntity me = ServiceManager.getInstance().getIAuthService().getSelfInfo();
					me.setBirthday((String) object);
					ConfigTable.getInstance().updateExtraInfo(me.getBirthday(), me.getSexFlag(), me.getSignature());
					setBasicInfo();
				}
				break;
			// 头像上传参数
			case 6488080:
				if (object != null) {
					fparam = (FileParam) object;
					// Upload type written by crop completion; 0 if no crop step ran.
					int type = getIntent().getIntExtra(FILE_TYPE, 0);
					String fileid = fparam.getFileId();
					//更改文件名
					String filename = FileUtil.getPhotoName(fparam.getFileId());
					// The cropped file is renamed to a name derived from the server fileId, then
					// its path is looked up by that name for the upload.
					FileUtil.renameFile(getCropPath(), filename);
					String path = FileUtil.getFileByName(filename).getAbsolutePath();
					int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
					String url = FileUpDownUtil.getUploadUrl(fparam.getFileId(), type, myId, fparam.getFileKey(), 3);

					// This activity receives both the completion callback and the progress
					// updates.
					FHttpUtil.getInstance().upload(fileid, path, url, this, this);
				}
				break;
			default:
				break;
		}
	}

	private String getSignature(){
		String txt = ServiceManager.getInstance().getIAuthService().getSelfInfo().getSignature();
		return txt;
	}

	/**
	 * Date dialog that records whether a dialog button was clicked and sets a minimum date once
	 * the user changes the date.
	 */
	class MyPicker extends DatePickerDialog {
		public boolean isDone = false;

		public MyPicker(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, theme, callBack, year, monthOfYear, dayOfMonth);
		}

		public MyPicker(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}


		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// The minimum is built from the current time with its year, month and day replaced,
			// and is applied only from the first date change, not when the dialog opens.
			Calendar cal = Calendar.getInstance();
			cal.set(1900, 1, 1);
			long time = cal.getTimeInMillis();
			this.getDatePicker().setMinDate(time);
			// Re-initialising with this as the listener keeps later changes coming back here.
			this.getDatePicker().init(year, month, day, this);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Set before super.onClick so that the onDateSet call made from the button click
			// already sees isDone true.
			isDone = true;
			super.onClick(dialog, which);
		}
	}
}
