/*
 * Runs a stopwatch for one homework item and reports the elapsed time when the user stops it. The
 * first tap on the button records a START log entry and starts a Timer. Each tick of that Timer
 * posts a message, and the Handler advances the hour, minute and second counters and redraws them.
 * Stopping, the title's back button or the system back key all go through endTime. endTime sets
 * the result, uploads an END entry and closes the screen.
 */
package com.dravivan.school.schoolcalendar.work;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.database.school.HomeWorkTimeTable;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.component.TitleSecondModule;
import com.lanmenix.school.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>计时器界面</p>
 */
public class WorkTimerActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = WorkTimerActivity.class.getSimpleName();

	private static final int MSG_UPDATE = 0x1;
	/**
	 * Button tags mark whether the next tap starts or stops the clock.
	 */
	private static final String TAGSTART = "TAGSTART";
	private static final String TAGEND = "TAGEND";
	public static final String WORK_ID = "workid";
	public static final String CLASS_ID = "classID";

	//title
	private TitleSecondModule titleModule;

	private TextView txtTime;
	private ImageView timeButton;

	private int countHour = 0;
	private int countMinute = 0;
	private int countSecond = 0;

	private Timer timer;

	private int resultTime;

	private String homeWorkId;
	private String classId;

	/**
	 * Created on the thread that builds the activity, so counter updates and text changes run
	 * there, not on the Timer thread. For example, 0:59:59 rolls to 1:00:00 because the seconds
	 * carry into the minutes and the minutes into the hours.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			countSecond++;
			if (countSecond == 60) {
				countSecond = 0;
				countMinute++;
				if (countMinute == 60) {
					countMinute = 0;
					countHour++;
				}
			}
			txtTime.setText(parseCountToTime());
		}
	};

	JBusiCallback mCallback = new JBusiCallback() {
		@Override
		public void callback(Object object, int serviceId, int funcId, int errorDesc) {
			// 作业计时已结束
			if (-127 == serviceId && -8323061 == funcId) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showTip(getString(R.string.str_time_over));
					}
				});
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);
		titleModule = new TitleSecondModule(findViewById(R.id.title_container), this, this);
		titleModule.setActionTitle(getString(R.string.str_title_timer));

		txtTime = (TextView) findViewById(R.id.time);
		timeButton = (ImageView) findViewById(R.id.img_btn);
		timeButton.setTag(TAGSTART);
		timeButton.setOnClickListener(this);
		txtTime.setText(parseCountToTime());

		// The literal keys match WORK_ID and CLASS_ID, so callers should build the intent with
		// those constants.
		homeWorkId = getIntent().getStringExtra("workid");
		classId = getIntent().getStringExtra("classID");
		LogUtil.printInfo(TAG, "onCreate:"+homeWorkId);
	}

	@Override
	public void onClick(View v) {
		if (v == timeButton) {
			// The first tap switches the tag, so any later tap on the button ends timing.
			if (TAGSTART.equals(v.getTag())) {
				timeButton.setTag(TAGEND);
				timeButton.setImageResource(R.drawable.icon_timer_end);
				HomeWorkTimeTable.getInstance().insertOperationLog(obtainWorkEntity(WorkTimerEntity.WorkTimerOperation.START));
				startTime();
			} else {
				endTime();
			}
		}else if (v.getId() == R.id.img_left) {
			endTime();
		}
	}

	private WorkTimerEntity obtainWorkEntity(WorkTimerEntity.WorkTimerOperation type) {
		WorkTimerEntity we = new WorkTimerEntity();
		we.setHomeworkId(homeWorkId);
		we.setOperationTime(DateUtil.currentTime());
		we.setWorkTimerOperation(type);
		return we;
	}

	private String parseCountToTime() {
		// Values below 10 get a leading zero, so 1, 5, 9 gives "01:05:09", while 100 hours prints
		// all three digits.
		String hour = countHour < 10 ? "0" + countHour : String.valueOf(countHour);
		String minute = countMinute < 10 ? "0" + countMinute : String.valueOf(countMinute);
		String second = countSecond < 10 ? "0" + countSecond : String.valueOf(countSecond);
		return hour + ":" + minute + ":" + second;

	}

	private void startTime() {
		LogUtil.printInfo(TAG, "startTime");
		if (timer == null) {
			timer = new Timer();
		}
		// The first tick comes one second after start, and then one comes every second.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_UPDATE);
			}
		}, 1000, 1000);
	}

	/**
	 * If the clock was never started, the screen just closes, with no result and no upload.
	 */
	private void endTime() {
		if (null != timer) {
			timer.cancel();
			timer.purge();
			// Whole minutes only, with seconds dropped, so 1:05:30 reports 65.
			resultTime = countHour * 60 + countMinute;
			setResult(RESULT_OK, getIntent().putExtra("time", resultTime));
			WorkTimerEntity entry = obtainWorkEntity(WorkTimerEntity.WorkTimerOperation.END);
			ServiceManager.getInstance().getISchoolService().uploadWokeAccountingJson(entry, classId, mCallback);
			LogUtil.printInfo(TAG, "endTime ok");
		}
		finish();

	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping queued ticks stops the counters from changing after
		// the screen is gone.
		if (null != timer) {
			timer.cancel();
		}
		handler.removeMessages(MSG_UPDATE);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through endTime so that the elapsed time is set as the result before the
		// screen closes.
		endTime();
	}
}
