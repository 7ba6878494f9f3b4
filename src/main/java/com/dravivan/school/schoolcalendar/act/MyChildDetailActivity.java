/*
 * Shows one child's profile: nickname, phone, class, avatar, and entries that open the child's
 * works, mileposts and class mail list. The child id comes from an int intent extra. When it is
 * missing (-1), the views are neither found nor filled, and no notifier is registered. initData
 * fills everything. It runs again through mHandler whenever an avatar download reports back, and a
 * friend-service notice refreshes the name and phone on the UI thread. onDestroy unregisters,
 * detaches the download callback and drops pending messages.
 */
package com.dravivan.school.schoolcalendar.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.basePro.service.JBusiNotifier;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleSecondModule;
import com.dravivan.component.roundedimageview.RoundedImageView;
import com.dravivan.school.schoolcalendar.maillist.MaillistActivity;
import com.dravivan.school.schoolcalendar.milepost.MileListActivity;
import com.dravivan.school.schoolcalendar.work.WorkShowActivity;
import com.lanmenix.school.R;
import com.lanmenix.util.FileUtil;

/**
 *
 * 个人详情-我的孩子详情
 *
 */
public class MyChildDetailActivity extends SecondaryActivity implements JBusiNotifier {
	
	private static final String TAG = MyChildDetailActivity.class
			.getSimpleName();
	/**
	 * Extra key under which actionLuanch stores the int child id.
	 */
	private static final String CHILD_ID = "child_id";
	private int childId;
	
	/**
	 * 标题栏组件
	 */
	private TitleSecondModule titleModule;
	/**
	 * 介绍&个人签名
	 */
	FrameLayout layout_2;
	
	/**
	 * 用户图标
	 */
	RoundedImageView imgIcon;
	/**
	 * 用户昵称
	 */
	TextView txtName;
	
	/**
	 * 手机号码
	 */
	private TextView txtPhone;
	
	/**
	 * 班级信息
	 */
	private TextView txtClass;
	
	/**
	 * 他的作业
	 */
	private View hiswork_layout;
	
	/**
	 * 他的里程
	 */
	private View milepost_layout;
	private View viewMaillist;
	
	private MediaFileHelper mMediaFileHelper;
	
	public static void actionLuanch(Activity activity,int idx) {
		activity.startActivity(new Intent(activity.getBaseContext(),
				MyChildDetailActivity.class)
				.putExtra(CHILD_ID, idx));
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMediaFileHelper = new MediaFileHelper(this);
		// Attached before any download starts, so loadHead's download report reaches mHandler.
		mMediaFileHelper.setFileDownLoadCallback(mCallback);
		setContentView(R.layout.activity_my_child_detail_layout);
		titleModule = new TitleSecondModule(findViewById(R.id.title_container),
				this, null);
		titleModule.setActionTitle(getString(R.string.str_my_children));
		// -1 is the default for a missing extra and skips all setup below.
		childId=getIntent().getIntExtra(CHILD_ID, -1);
		if(childId!=-1){
			initView();
			ServiceManager.getInstance().getIFriendService()
							.registNotifier(6488075, this);
			initData();
		}
	}

	/*
	 * 初始化控件
	 */
	private void initView() {
		layout_2 = (FrameLayout) findViewById(R.id.selflayout);
		imgIcon = (RoundedImageView) findViewById(R.id.selficon);
		txtName = (TextView) findViewById(R.id.txtname);
		txtPhone = (TextView) findViewById(R.id.txtphoneinfo);
		txtClass = (TextView) findViewById(R.id.txtclassinfo);
		hiswork_layout = findViewById(R.id.hiswork_layout);
		milepost_layout = findViewById(R.id.milepost_layout);
		viewMaillist = ResourceUtil.findViewById(this, R.id.my_maillist);
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		showSignature();
		showUserName();
		// The school lookup by child id gates class, phone, avatar and click handlers; when it is
		// null only the name is shown.
		SchoolEntity school=ServiceManager.getInstance().getISchoolService().getSelfInfo().findSchool(childId);
		if(school!=null){
			// Must be non-null whenever a school was found; it is kept final so the mail list
			// listener can use its class id.
			final ClassEntity cls=ServiceManager.getInstance().getISchoolService().getSelfInfo().findClassByChildId(childId);
			showUserPhone();
			txtClass
					.setText(getString(R.string.str_cls_prefix, cls.getClassName()));
			loadHead();
			// Listeners are set again on every initData run, each replacing the one before.
			hiswork_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WorkShowActivity.actionLunch(MyChildDetailActivity.this, childId);
				}
			});
			milepost_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MileListActivity.actionLuanch(MyChildDetailActivity.this, childId);
				}
			});
			viewMaillist.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the mail list in mode 2 for the child's class.
					MaillistActivity.actionLunch(MyChildDetailActivity.this,2,cls.getClassId());
				}
			});
		}

	}

	private void showUserName() {
		txtName.setText(ServiceManager.getInstance().getISchoolService()
				.getUserNick(childId));
	}

	private void showSignature() {
	}

	/*
	 * 展示手机号码
	 */
	private void showUserPhone() {
		String userPhone =ServiceManager.getInstance().getIFriendService().getUserPhoneNumer(childId);
		// An empty number hides the row, but the prefixed text is still set.
		if (TextUtils.isEmpty(userPhone)) {
			txtPhone.setVisibility(View.GONE);
		}else {
			txtPhone.setVisibility(View.VISIBLE);
		}
		txtPhone.setText(getString(R.string.str_phone_prefix, userPhone));
	}

	/*
	 * 加载头像
	 */
	private void loadHead() {
		// The avatar file is keyed by the child id as a string. A cached file is shown directly.
		// Otherwise a placeholder is shown and a download starts, whose report reruns initData,
		// and this time loadHead finds the file.
		String strUserId = String.valueOf(childId);
		if (FileUtil.photoExist(strUserId)) {
			mMediaFileHelper.showImgFile(strUserId, 1,
					imgIcon, false);
		} else {
			imgIcon.setImageResource(R.drawable.ic_head);
			mMediaFileHelper.downloadFile(strUserId, 1,
					0, 3, false);
		}
	}


	protected static final int UPDATE = 0;
	/**
	 * 图片下载公用回调
	 */
	private MediaFileHelper.FileDownLoadCallback mCallback = new MediaFileHelper.FileDownLoadCallback() {
		@Override
		public void onFileDownload(MediaFileHelper.UiParams obj) {
			// Posts UPDATE whatever the download outcome, moving the work onto the handler's
			// thread.
			mHandler.sendEmptyMessage(UPDATE);
		}

	};

	/**
	 * 在一个handler里面处理刷新事件
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				initData();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void notify(Object object, int serviceId, int notifyId) {
		// Only friend-service notice 6488075 from service 99 is acted on; the views are updated on
		// the UI thread.
		if (serviceId == 99
								&& notifyId == 6488075) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showUserName();
					showUserPhone();
					showSignature();
					}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
	// Clearing the callback and queued messages keeps a late download report from running initData
	// after destruction.
	ServiceManager.getInstance().getIFriendService().unRegistNotifier(6488075, this);
		mMediaFileHelper.setFileDownLoadCallback(null);
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
