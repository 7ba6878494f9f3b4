/*
 * Value holder for one position fix. The BDLocation constructor fills it, and the empty
 * constructor leaves the three strings null.
 */
package com.lanmenix.bdmap;

import com.baidu.location.BDLocation;

/**
 * A position with its address, as the app keeps and shows it. All zero when there is no fix.
 */
public class RMLocation {
	private double latitude;
	private double longitude;
	private String address;
	/**
	 * Country and countryCode have no setters, so only the BDLocation constructor gives them a
	 * value.
	 */
	private String country;
	private String countryCode;

	public RMLocation() {
	}

	/**
	 * Reads each getter once, so the instance does not follow later changes to the BDLocation it
	 * came from.
	 */
	public RMLocation(BDLocation location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		address = location.getAddrStr();
		country = location.getCountry();
		countryCode = location.getCountryCode();
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCountry() {
		return country;
	}

	public String getCountryCode() {
		return countryCode;
	}
}
