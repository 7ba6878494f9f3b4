/*
 * STAND-IN for the location service's fix type, which can't be had: a plain holder of one
 * position (WGS84 degrees) and its reverse-geocoded address, filled by RMLocationManager.
 */
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private String addrStr;
	private String country;
	private String countryCode;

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

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
