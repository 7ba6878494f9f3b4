package com.dravivan.basePro.util;

import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.audio.PlayerWrapper;

/**
 * PlayerWrapper for voice rows that can be redrawn or recycled while playing. The row is the view
 * under the root that carries the given tag; its progress bar, button and time text are looked up
 * by id again before each update, so the progress always reaches the row that now shows the clip.
 */
public class AdapterPlayerWrapper extends PlayerWrapper {

	private String fileName;
	private String viewTag;
	private View rootView;
	private int seekId;
	private int playPauseId;
	private int timeId;
	private boolean hideProgress;
	private int playIconRes;
	private int pauseIconRes;

	/**
	 * viewTag is the tag of the row that shows the clip; contentId is not needed to find it.
	 */
	public void updateContent(String fileName, int pos, String contentId, String viewTag) {
		super.updateContent(fileName, pos, 0L);
		this.fileName = fileName;
		this.viewTag = viewTag;
	}

	public void updateContentView(int seekId, int playPauseId, boolean hideProgress, int playIconRes,
			int pauseIconRes, int timeId, View rootView) {
		this.seekId = seekId;
		this.playPauseId = playPauseId;
		this.hideProgress = hideProgress;
		this.playIconRes = playIconRes;
		this.pauseIconRes = pauseIconRes;
		this.timeId = timeId;
		this.rootView = rootView;
		bindRow();
	}

	/**
	 * True while the clip of the row tagged viewTag plays.
	 */
	@Override
	public boolean isPlaying(String viewTag) {
		return viewTag != null && viewTag.equals(this.viewTag) && super.isPlaying(fileName);
	}

	@Override
	public void stopPlay() {
		bindRow();
		super.stopPlay();
	}

	@Override
	public void handleMessage(Message msg) {
		bindRow();
		super.handleMessage(msg);
	}

	private void bindRow() {
		View row = rootView == null ? null : rootView.findViewWithTag(viewTag);
		if (row == null) {
			super.updateContentView(null, null, hideProgress, playIconRes, pauseIconRes, null);
		} else {
			super.updateContentView((ProgressBar) row.findViewById(seekId), (ImageButton) row.findViewById(playPauseId),
					hideProgress, playIconRes, pauseIconRes, (TextView) row.findViewById(timeId));
		}
	}
}
