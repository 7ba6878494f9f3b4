package com.lanmenix.bdmap;

import com.baidu.location.BDLocation;

/**
 * Hears every new position fix while RMLocationManager runs.
 */
public interface RMLocationListener {
	void onReceiveLocation(BDLocation location);
}
