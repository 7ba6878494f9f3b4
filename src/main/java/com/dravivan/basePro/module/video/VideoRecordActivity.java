/*
 * Shows the back camera's preview on a surface and records it, with sound, into an MPEG-4 file
 * through a MediaRecorder that borrows the open camera. The camera is opened in onResume and
 * released in onPause, so recording only lasts while the screen is in front. surfaceCreated starts
 * the preview once a camera is held. The recorder field holds the recording state: a tap on the
 * record button starts when recorder is null and stops otherwise. While recording, a ticker on the
 * main-thread handler updates the elapsed time every second.
 */
package com.dravivan.basePro.module.video;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.baseui.R;
import com.lanmenix.util.LogUtil;

/**
 * Records a video from the back camera into the file given as "path". The record button starts
 * and stops; on stop the screen returns "path" and "duration" (milliseconds) with RESULT_OK.
 * Leaving before stopping returns no result.
 */
public class VideoRecordActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = VideoRecordActivity.class.getSimpleName();

	private SurfaceHolder holder;
	private Camera camera;
	private MediaRecorder recorder;
	private Button btnRecord;
	private TextView tvTime;
	private String path;
	private long startTime;
	private Handler handler = new Handler();

	/**
	 * Shows the time since startTime as minutes:seconds, so 75000 ms gives 01:15, then posts
	 * itself a second later until removeCallbacks stops it.
	 */
	private Runnable ticker = new Runnable() {
		@Override
		public void run() {
			long seconds = (System.currentTimeMillis() - startTime) / 1000;
			tvTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Started from a fragment, so the result goes to that fragment's onActivityResult under
	 * reqCode.
	 */
	public static void actionLuanch(Fragment fragment, String path, int reqCode) {
		fragment.startActivityForResult(new Intent(fragment.getActivity(), VideoRecordActivity.class)
				.putExtra("path", path), reqCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_record);
		path = getIntent().getStringExtra("path");
		tvTime = (TextView) findViewById(R.id.tv_time);
		btnRecord = (Button) findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		holder = ((SurfaceView) findViewById(R.id.surface)).getHolder();
		holder.addCallback(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (recorder == null) {
			startRecord();
		} else {
			stopRecord();
		}
	}

	private void startRecord() {
		if (camera == null) {
			Toast.makeText(this, R.string.video_record_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// MediaRecorder.setCamera needs the camera unlocked; releaseRecorder locks it again.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// Sources are set before the output format, and the format before the encoders and output
		// file, the order MediaRecorder requires.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setOutputFile(path);
		recorder.setPreviewDisplay(holder.getSurface());
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			LogUtil.e(TAG, e);
			// A failed prepare or start sets recorder back to null, so the next tap tries a fresh
			// start.
			releaseRecorder();
			Toast.makeText(this, R.string.video_record_error, Toast.LENGTH_SHORT).show();
			return;
		}
		// startTime is set only after start succeeds, so the ticker and the returned duration
		// count from the real start.
		startTime = System.currentTimeMillis();
		handler.post(ticker);
		btnRecord.setText(R.string.video_record_stop);
	}

	private void stopRecord() {
		// Measured before stop(), so the duration covers the span from the successful start up to
		// this tap.
		long duration = System.currentTimeMillis() - startTime;
		handler.removeCallbacks(ticker);
		// stop() throws a RuntimeException when no valid data was recorded, for example when it is
		// stopped right after starting; the screen then closes with no result.
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			LogUtil.e(TAG, e);
			releaseRecorder();
			Toast.makeText(this, R.string.video_record_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		releaseRecorder();
		Intent data = new Intent();
		data.putExtra("path", path);
		data.putExtra("duration", duration);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
			// Gives the camera back to this process, so onPause can stop the preview and release
			// it.
			camera.lock();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// If Camera.open failed, camera is null and the surface stays blank; startRecord then only
		// shows the error toast.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (Exception e) {
				LogUtil.e(TAG, e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open() takes the first back-facing camera; if it throws, camera stays null.
			camera = Camera.open();
		} catch (RuntimeException e) {
			LogUtil.e(TAG, e);
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen ends any recording with no result and frees the camera before the
		// activity is paused.
		handler.removeCallbacks(ticker);
		releaseRecorder();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}
}
