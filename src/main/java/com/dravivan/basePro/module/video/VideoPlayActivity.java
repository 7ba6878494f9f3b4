/*
 * Full-screen player for the video path passed in the "path" extra, drawn on a SurfaceView. A
 * MediaPlayer is built when the surface is created, or in onResume if the surface is still valid,
 * and playback begins only after both the prepared and the non-zero size callbacks have arrived.
 * onPause saves the position if the video is playing and always releases the player, and the next
 * startVideoPlayback seeks back to it. The activity finishes when the video ends, on a load error,
 * or when the back view is tapped.
 */
package com.dravivan.basePro.module.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.dravivan.basePro.SecondaryActivity;
import com.dravivan.baseui.R;
import com.lanmenix.util.LogUtil;

public class VideoPlayActivity extends SecondaryActivity implements OnCompletionListener, OnPreparedListener,
		OnVideoSizeChangedListener,SurfaceHolder.Callback{

	private static final String TAG=VideoPlayActivity.class.getSimpleName();
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder holder;
	private SurfaceView surface;
	private int mVideoWidth;
	private int mVideoHeight;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean isPaused=false;
	private int lastPos=0;

	public static void actionLuanch(Activity ac,String path,boolean portrait){
		// Setting "pt" to true forces portrait; otherwise the requested orientation is left
		// unchanged.
		ac.startActivity(new Intent(ac.getBaseContext(), VideoPlayActivity.class).putExtra("path",path).putExtra("pt",portrait));
	}

	public static void actionLuanch(Context c, String path, boolean portrait){
		c.startActivity(new Intent(c, VideoPlayActivity.class).putExtra("path",path).putExtra("pt",portrait));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getIntent().getBooleanExtra("pt",false)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_play);
		initTitle();
		surface = (SurfaceView)findViewById(R.id.surface);
        holder = surface.getHolder();//视频画面显示在Surfaceview控件
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void initTitle(){
		View backView;
		// Runs after setRequestedOrientation in onCreate, so the check sees the "pt" choice; only
		// the back view for that orientation stays visible.
		if(getRequestedOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			findViewById(R.id.title_back_land).setVisibility(View.GONE);
			backView = findViewById(R.id.title_back_port);
		}else{
			findViewById(R.id.title_back_port).setVisibility(View.GONE);
			backView = findViewById(R.id.title_back_land);
		}
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
	
	private void play(String path){
		// A new player is created on each call; any earlier one was released in onPause, so only
		// one is live at a time.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDisplay(holder);
		try{
			// Any load or prepare failure shows a toast and finishes the activity.
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepare();
		}catch(Exception e){
			LogUtil.e(TAG,e);
			Toast.makeText(getBaseContext(),R.string.video_play_error,Toast.LENGTH_SHORT).show();
			finish();
		}
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
	}

	
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Zero sizes are ignored, so startVideoPlayback never divides by a zero width or height.
		if (width == 0 || height == 0) {
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	private void startVideoPlayback(){
		int swidth = screenWidth();
		int sHeight = screenHeight();

		// Example: a 1080x1920 screen and a 640x360 video give wScale 1.6875 and hScale about
		// 5.33; both exceed 1, so the smaller, 1.6875, is used and the buffer is 1080x607. If
		// either scale is 1 or less, scale stays 1 and the native size is used.
		float wScale = swidth*1.0f/mVideoWidth;
		float hScale = sHeight*1.0f/mVideoHeight;

		float scale = 1.0f;
		if(wScale>1&&hScale>1){
			if(wScale>hScale){
				//已高度为标准
				scale = hScale;
			}else{
				scale = wScale;
			}
		}

		surface.getHolder().setFixedSize((int) (mVideoWidth*scale), (int)(mVideoHeight*scale));
		mMediaPlayer.start();
		LogUtil.printInfo(TAG,"startVideoPlayback  is Last paused:"+isPaused+"  lastPos:"+lastPos);

		// isPaused stays true until the video completes, so every later restart also seeks to the
		// last saved position.
		if(isPaused) {
			mMediaPlayer.pause();
			mMediaPlayer.seekTo(lastPos);
			mMediaPlayer.start();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		isPaused = false;
		finish();
	}

	@Override
	protected void onPause() {
		// The position is saved only while the video is playing, and the player is released on
		// every pause, so resuming always needs a new player.
		if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
			isPaused = true;
			lastPos = mMediaPlayer.getCurrentPosition();
		}
		releaseMediaPlayer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the surface was kept while paused, surfaceCreated will not run again, so the player
		// is rebuilt here.
		if (mMediaPlayer == null && holder != null && holder.getSurface() != null
				&& holder.getSurface().isValid()) {
			play(getIntent().getStringExtra("path"));
		}
	}

	@Override
	protected void onDestroy() {
		releaseMediaPlayer();
		super.onDestroy();
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			// Setting the field to null makes a second release call, such as onDestroy after
			// onPause, do nothing and lets onResume detect that a rebuild is needed.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Normal start path; the null check in onResume stops a second player from being built
		// when this callback also runs.
		play(getIntent().getStringExtra("path"));
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}


}
