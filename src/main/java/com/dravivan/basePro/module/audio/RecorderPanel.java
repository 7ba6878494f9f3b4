package com.dravivan.basePro.module.audio;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivan.baseui.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

/**
 * Hold-to-talk recording. Pressing the record button records Speex into a new audio file, shows
 * the indicator panel in a popup and counts the seconds in timeView. Releasing it on the button
 * reports the file name and the length in seconds through RecordCallback.handleRecordEnd;
 * releasing it off the button cancels, deletes the file and reports -1.
 */
public class RecorderPanel implements View.OnTouchListener, Recorder.RecordVolumeCallBack {

	/**
	 * Volume pictures, from silence up; each step is 5 above the last, starting at 30.
	 */
	private static final int[] VOLUME_RES = new int[]{
			R.drawable.icon_record_animate_00, R.drawable.icon_record_animate_01,
			R.drawable.icon_record_animate_02, R.drawable.icon_record_animate_03,
			R.drawable.icon_record_animate_04, R.drawable.icon_record_animate_05,
			R.drawable.icon_record_animate_06, R.drawable.icon_record_animate_07,
			R.drawable.icon_record_animate_08, R.drawable.icon_record_animate_09,
			R.drawable.icon_record_animate_10, R.drawable.icon_record_animate_11
	};

	private TextView timeView;
	private ImageButton recordButton;
	private int normalRes;
	private int pressRes;
	private PopupWindow popup;
	private ImageView volumeView;
	private TextView tipView;
	private RecordCallback callback;

	private Recorder recorder;
	private String fileName;
	private long startTime;
	private int seconds;
	/** Recording stops on its own after this many seconds; 0 = no limit. */
	private int maxSeconds;
	private Handler handler = new Handler();

	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			seconds++;
			showTime();
			if (maxSeconds > 0 && seconds >= maxSeconds) {
				stop(true);
				return;
			}
			handler.postDelayed(this, 1000);
		}
	};

	public RecorderPanel(Context context, View indicatorPanel, TextView timeView, ImageButton recordButton,
			int normalRes, int pressRes) {
		this.timeView = timeView;
		this.recordButton = recordButton;
		this.normalRes = normalRes;
		this.pressRes = pressRes;
		volumeView = (ImageView) indicatorPanel.findViewById(R.id.record_volume);
		tipView = (TextView) indicatorPanel.findViewById(R.id.record_tip);
		popup = new PopupWindow(indicatorPanel, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		recordButton.setImageResource(normalRes);
		recordButton.setOnTouchListener(this);
	}

	public void setCallback(RecordCallback callback) {
		this.callback = callback;
	}

	public void setMaxRecordLength(int seconds) {
		maxSeconds = seconds;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				start();
				break;
			case MotionEvent.ACTION_MOVE:
				tipView.setText(isOnButton(event) ? R.string.record_slide_cancel : R.string.record_release_cancel);
				break;
			case MotionEvent.ACTION_UP:
				stop(isOnButton(event));
				break;
			case MotionEvent.ACTION_CANCEL:
				stop(false);
				break;
			default:
				break;
		}
		return true;
	}

	private boolean isOnButton(MotionEvent event) {
		Rect rect = new Rect(0, 0, recordButton.getWidth(), recordButton.getHeight());
		return rect.contains((int) event.getX(), (int) event.getY());
	}

	private void start() {
		if (recorder != null) {
			return;
		}
		fileName = FileUtil.getAudioName(String.valueOf(DateUtil.currentTime()));
		recorder = new Recorder();
		recorder.setRecordVolumeCallBack(this);
		if (!recorder.startRecord(FileUtil.newFileByName(fileName))) {
			recorder.stopRecord();
			recorder = null;
			return;
		}
		startTime = System.currentTimeMillis();
		seconds = 0;
		showTime();
		handler.postDelayed(ticker, 1000);
		recordButton.setImageResource(pressRes);
		volumeView.setImageResource(VOLUME_RES[0]);
		tipView.setText(R.string.record_slide_cancel);
		popup.showAtLocation(recordButton.getRootView(), Gravity.CENTER, 0, 0);
		if (callback instanceof RecordStatusCallback) {
			((RecordStatusCallback) callback).onRecordStart();
		}
	}

	/**
	 * Ends the recording; keep false deletes the file and reports -1.
	 */
	private void stop(boolean keep) {
		if (recorder == null) {
			return;
		}
		recorder.stopRecord();
		recorder = null;
		handler.removeCallbacks(ticker);
		recordButton.setImageResource(normalRes);
		popup.dismiss();
		long duration = (System.currentTimeMillis() - startTime) / 1000;
		if (!keep) {
			FileUtil.delFile(fileName);
			duration = -1;
		}
		if (callback != null) {
			callback.handleRecordEnd(fileName, duration);
		}
	}

	private void showTime() {
		if (timeView != null) {
			timeView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
		}
	}

	/**
	 * Called on the encode thread; the picture is changed on the UI thread.
	 */
	@Override
	public void onVolumeChange(double vol) {
		final int index = (int) Math.max(0, Math.min(VOLUME_RES.length - 1, (vol - 25) / 5));
		handler.post(new Runnable() {
			@Override
			public void run() {
				volumeView.setImageResource(VOLUME_RES[index]);
			}
		});
	}

	/**
	 * Cancels a recording still running and closes the indicator.
	 */
	public void release() {
		stop(false);
		handler.removeCallbacksAndMessages(null);
		popup.dismiss();
	}
}
