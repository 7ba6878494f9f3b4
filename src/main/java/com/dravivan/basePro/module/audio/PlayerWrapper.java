/*
 * Wraps Player for one file at a time and mirrors its progress on an optional progress bar,
 * play/pause button and time label. Player reports progress from its decode thread.
 * onProgressCallback posts each report as message 100000 to this Handler, so doUpdateProgress runs
 * on the thread whose looper the wrapper was created on. updateContent selects the file and clears
 * the bound views; updateContentView then binds new views. When hideProgress is set,
 * updatePosition limits updates to positions inside the given range.
 */
package com.dravivan.basePro.module.audio;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.ProductConfig;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;

import java.lang.reflect.Method;

/**
 * 
 * @类描述 对于简单的语音播放,封装了Player
 * 语音播放封装
 */
public class PlayerWrapper extends Handler implements PlayerCallback{
	/**
	 * True if this player is now playing.
	 */
	private boolean isPlaying;
	/**
	 * The layout reference.
	 */
	private ProgressBar seek;
	private ImageButton ibtnPlayPause;
	/**
	 * True if the progress bar is hidden when not playing
	 */
	private boolean hideProgress = true;
	
	private int playIconRes;
	
	private int pauseIconRes;
	/**
	 * The file name for play
	 */
	private String fileName;
	
	private TextView mTextView;
	
	private Player player;
	
	/**
	 * The position that isInRange tests against beginPosition and endPosition.
	 */
	private int position;
	
	/**
	 * The value that sameTimestamp compares against.
	 */
	private long timestamp;
	
	private int beginPosition;
	
	private int endPosition;


	/**
	 * When set, the label shows seconds only instead of a current-total pair.
	 */
	private boolean isOnlyShowFrame;

	/**
	 * Instantiates a new PlayerWrapper.
	 */
	public PlayerWrapper() {
	}
	
	public void setOnlyShowFrame(boolean onlyShowFrame) {
		isOnlyShowFrame = onlyShowFrame;
	}

	/**
	 * Update content. 更新数据
	 * 
	 * @param fileName
	 */
	public void updateContent(String fileName, int pos, long millis){
		// Clears the views so that updates stop reaching views bound for earlier content until
		// updateContentView is called again.
		this.seek = null;
		this.ibtnPlayPause = null;
		this.fileName = fileName;
		this.position = pos;
		this.timestamp = millis;
	}
	
	/**
	 * Update content view.
	 * 
	 * @param seek
	 *            the seek
	 * @param ibtnPlayPause
	 *            the play btn
	 * @param hideProgress
	 *            whether the progress bar is hidden when not playing
	 */
	public void updateContentView(ProgressBar seek, ImageButton ibtnPlayPause,
			boolean hideProgress,int playIconRes,int pauseIconRes,TextView textView) {
		this.ibtnPlayPause = ibtnPlayPause;
		this.seek = seek;
		this.hideProgress = hideProgress;
		this.playIconRes = playIconRes;
		this.pauseIconRes = pauseIconRes;
		this.mTextView = textView;
	}
	
	/**
	 * Unlike the six-argument form, this keeps the previously set mTextView.
	 */
	public void updateContentView(ProgressBar seek, ImageButton ibtnPlayPause,
				boolean hideProgress,int playIconRes,int pauseIconRes) {
		this.ibtnPlayPause = ibtnPlayPause;
		this.seek = seek;
		this.hideProgress = hideProgress;
		this.playIconRes = playIconRes;
		this.pauseIconRes = pauseIconRes;
	}
	
	public boolean sameFile(String fileName){
		return null != fileName && fileName.equals(this.fileName);
	}
	
	public boolean sameTimestamp(long millis){
		return this.timestamp == millis;
	}
	
	/**
	 * Reports playing only for the file currently loaded.
	 */
	public boolean isPlaying(String fileName){
		return sameFile(fileName) ? this.isPlaying : false;
	}
	
	/**
	 * Start play the record
	 */
	public void startPlay() {
		// Stops any earlier playback, then starts a new Player from frame 0; each Player closes
		// its decoder when its thread ends.
		stopPlay();
		player = new Player(0);
		player.setProgressCallback(this);
		player.startPlay(FileUtil.getFileByName(fileName));
		isPlaying = true;
	}
	
	/**
	 * Stop play the record
	 */
	public void stopPlay() {
		if(null != player){
			player.stopPlay();
			player = null;
		}
		// Resets progress to 0, hides the bar when hideProgress is set, and shows the play icon.
		this.isPlaying = false;
		if (null != seek) {
			seek.setProgress(0);
			if (hideProgress) {
				seek.setVisibility(View.GONE);
			}
		}
		if (null != ibtnPlayPause) {
			ibtnPlayPause.setImageResource(this.playIconRes);
		}
	}

	public void updatePosition(int beginPosition, int endPosition) {
		this.beginPosition = beginPosition;
		this.endPosition = endPosition;
	}

	private boolean isInRange() {
		// With hideProgress false, every update applies. Otherwise position must lie inside the
		// inclusive range; for example, 5 passes for 3..8 but 9 does not.
		return !hideProgress || (position >= beginPosition && position <= endPosition);
	}

	private void doUpdateProgress(int cur, int total){
		// Reaching the last frame ends the playing state, so this update takes the idle branch.
		if(cur == total){
			this.isPlaying = false;
		}
		if(!isInRange()){
			return;
		}

		if(!this.isPlaying){
			if(null != seek){
				if (hideProgress) {
					seek.setVisibility(View.GONE);
				}
				seek.setProgress(0);
			}
			if(null != mTextView){
				try {
					// Reads ProductConfig.isKCB by reflection; any failure is printed and the
					// label is left unchanged.
					Class clazz = Class.forName("com.dravivan.basePro.ProductConfig");
					Method method = clazz.getDeclaredMethod("isKCB");
					if((Boolean)method.invoke(clazz)){
						if(!isOnlyShowFrame){
							// Each frame counts as 20 ms; for example, cur 100 and total 250 give
							// "00:02-00:05".
							mTextView.setText(DateUtil.format(cur * 20, "mm:ss") + "-"
									+ DateUtil.format(total * 20, "mm:ss"));
						}else{
							mTextView.setText(DateUtil.format(total * 20, "ss") + "s");
						}
					}else{
						mTextView.setText("00:00" + "\\"
								+ DateUtil.format(total * 20, "mm:ss"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(null != ibtnPlayPause){
				ibtnPlayPause.setImageResource(this.playIconRes);
			}
		}else{
			if(null != seek){
				seek.setVisibility(View.VISIBLE);
				// Percent of frames played; for example, 50 of 200 gives 25.
				seek.setProgress(cur * 100 / total);
			}
			try {
				if (ProductConfig.isKCB()) {
					if(null != mTextView){
						if(!isOnlyShowFrame){
							mTextView.setText(DateUtil.format(cur * 20, "mm:ss") + "-"
									+ DateUtil.format(total * 20, "mm:ss"));
						}else{
							// Counts down using only the seconds fields: a total of 250 frames
							// gives "05", cur 100 gives "02", so "3s" is shown.
							int cCur = Integer.parseInt(DateUtil.format(total * 20, "ss")) - Integer.parseInt(DateUtil.format(cur * 20, "ss"));
							mTextView.setText(cCur+"s");
						}

					}
				}else{
					if(null != mTextView){
						mTextView.setText(DateUtil.format(cur * 20, "mm:ss") + "\\"
								+ DateUtil.format(total * 20, "mm:ss"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(null != ibtnPlayPause){
				ibtnPlayPause.setImageResource(this.pauseIconRes);
			}
		}
	}

	@Override
	public void onProgressCallback(int curFrame, int totalFrame) {
		// Runs on Player's decode thread; the message carries both counts to this Handler's
		// thread.
		obtainMessage(100000, curFrame, totalFrame).sendToTarget();
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 100000){
			doUpdateProgress(msg.arg1, msg.arg2);
		}
		super.handleMessage(msg);
	}
		
	/**
	 * Also clears seek and fileName, so sameFile returns false afterwards.
	 */
	public void release(){
		stopPlay();
		this.seek = null;
		fileName = null;
	}
	
}
