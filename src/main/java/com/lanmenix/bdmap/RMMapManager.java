package com.lanmenix.bdmap;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanmenix.util.LogUtil;

import java.util.Collections;
import java.util.List;

/**
 * PLAIN STAND-IN for the map screen (a map renderer is not rebuilt here): showing markers hands
 * the first one to whatever app views "geo:" places, and does nothing visible when there is none.
 */
public class RMMapManager {
	private static final String TAG = RMMapManager.class.getSimpleName();
	private static RMMapManager instance;

	public static synchronized RMMapManager getInstance() {
		if (instance == null) {
			instance = new RMMapManager();
		}
		return instance;
	}

	/** The stand-in map needs no setup. */
	public void init(Context context) {
	}

	public void showBDMap(Context context, RMMarker marker, String title) {
		showBDMap(context, Collections.singletonList(marker), null, title);
	}

	/** Shows the first marker; action names the broadcast a tapped marker would send. */
	public void showBDMap(Context context, List<RMMarker> markers, String action, String title) {
		if (markers == null || markers.isEmpty() || markers.get(0).getmLoc() == null) {
			return;
		}
		RMMarker marker = markers.get(0);
		String point = marker.getmLoc().getLatitude() + "," + marker.getmLoc().getLongitude();
		String label = marker.getmText() != null ? marker.getmText() : title;
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(label) + ")"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.d(TAG, "no map app for " + intent.getData());
		}
	}
}
