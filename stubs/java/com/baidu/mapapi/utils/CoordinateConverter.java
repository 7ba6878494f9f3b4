/*
 * STAND-IN for the map service's coordinate converter, which can't be had. The stand-in
 * location service reports plain GPS (WGS84) positions, so its own coordinates are GPS ones and
 * converting from GPS keeps a point as it is.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
	public enum CoordType {
		GPS
	}

	private LatLng coord;

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public LatLng convert() {
		return coord;
	}
}
