package com.lanmenix.bdmap;

/**
 * One point to show on the map: its position, text, time, picture, kind (1 picture, 2 audio,
 * 3 video, 4 text) and the id of the item it stands for.
 */
public class RMMarker {
	private RMLocation mLoc;
	private int type;
	private String mBitmapPath;
	private String mText;
	private String mTime;
	private String id;

	public RMLocation getmLoc() {
		return mLoc;
	}

	public void setmLoc(RMLocation mLoc) {
		this.mLoc = mLoc;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setmBitmapPath(String mBitmapPath) {
		this.mBitmapPath = mBitmapPath;
	}

	public String getmText() {
		return mText;
	}

	public void setmText(String mText) {
		this.mText = mText;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public void setId(String id) {
		this.id = id;
	}
}
