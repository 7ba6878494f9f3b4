/*
 * Static helper that holds one Android Context and uses it for three jobs: key/value storage in a
 * private SharedPreferences file, classifying the active network, and reading device details such
 * as local IP, subscriber ID, Wi-Fi MAC and model. init must be called before any other method,
 * because each one dereferences the stored context and would throw NullPointerException while it
 * is still null. The network methods build on each other: isNetwork relies entirely on the string
 * code from getNetworkType.
 */
package com.rm.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/** 
 * 客户端底层信息获取类<br> 
 * <p> 
 * <p> 
 */ 
public final class RMLibHelper {
	/**
	 * Single preferences file read and written by every typed getter and setter, and wiped by
	 * userdefaultClearJNI.
	 */
	private static final String PREFS_NAME = "RMPrefsFile";
	private static final String TYPE_WIFI = "WIFI";
	private static final String TYPE_MOBILE = "MOBILE";
	/**
	 * String status codes returned by getNetworkType. isNetwork compares only against "0".
	 */
	private static final String NETSTATUS_WORK_NONE = "0";
	private static final String NETSTATUS_WORK_WIFI = "1";
	private static final String NETSTATUS_WORK_MOBILE = "2";
	/**
	 * Null until init runs, then shared by every static method.
	 */
	private static Context mContext = null;
	
	private RMLibHelper() {
		
	}
	
	/**
	 * 初始化<br>
	 * @param _context 上下文
	 */
	protected static void init(Context _context){
		mContext = _context;
	}
	
	/**
	 * 获取boolean<br>
	 * @param key 参数关键字
	 * @param defaultValue默认值
	 * @return 返回关键字的值，没有key关键字返回defaultValue
	 */
	private static boolean getBoolForKey(String key, boolean defaultValue) {
		// Mode 0 is Context.MODE_PRIVATE, the same mode used by every accessor.
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getBoolean(key, defaultValue);
	}

	/**
	 * 获取int<br>
	 * @param key 参数关键字
	 * @param defaultValue默认值
	 * @return 返回关键字的值，没有key关键字返回defaultValue
	 */
	private static int getIntegerForKey(String key, int defaultValue) {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getInt(key, defaultValue);
	}

	/**
	 * 获取float<br>
	 * @param key 参数关键字
	 * @param defaultValue默认值
	 * @return 返回关键字的值，没有key关键字返回defaultValue
	 */
	private static float getFloatForKey(String key, float defaultValue) {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getFloat(key, defaultValue);
	}

	/**
	 * 获取double<br>
	 * @param key 参数关键字
	 * @param defaultValue默认值
	 * @return 返回关键字的值，没有key关键字返回defaultValue
	 */
	private static double getDoubleForKey(String key, double defaultValue) {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		// Doubles are stored as floats, so a round trip loses precision. For example, 0.1 comes
		// back as 0.10000000149011612.
		return settings.getFloat(key, (float) defaultValue);
	}

	/**
	 * 获取String<br>
	 * @param key 参数关键字
	 * @param defaultValue默认值
	 * @return 返回关键字的值，没有key关键字返回defaultValue
	 */
	private static String getStringForKey(String key, String defaultValue) {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(key, defaultValue);
	}

	/**
	 * 设置boolean值<br>
	 * @param key  关键字
	 * @param value 值
	 */
	private static void setBoolForKey(String key, boolean value) {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously before the method returns.
		editor.commit();
	}

	/**
	 * 设置int值<br>
	 * @param key  关键字
	 * @param value 值
	 */
	private static void setIntegerForKey(String key, int value) {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * 设置float值<br>
	 * @param key  关键字
	 * @param value 值
	 */
	private static void setFloatForKey(String key, float value) {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * 设置double值<br>
	 * @param key  关键字
	 * @param value 值
	 */
	private static void setDoubleForKey(String key, double value) {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, (float) value);
		editor.commit();
	}

	/**
	 * 设置String值<br>
	 * @param key  关键字
	 * @param value 值
	 */
	private static void setStringForKey(String key, String value) {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * 清除数据<br>
	 */
	private static void userdefaultClearJNI() {
		final SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Removes every key, but only in RMPrefsFile; files made by createFile are untouched.
		editor.clear().commit();
	}
	
	/**
	 * 创建一个文件<br>
	 * @param fileName  文件路径全名
	 */
	protected static void createFile(String fileName) {
		// The argument is used as a SharedPreferences name, not as a filesystem path, and an empty
		// edit is then committed to it.
		SharedPreferences settings = mContext.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.commit();
	}
	
	/**
	 * 获取手机号(当前并未处理)<br>
	 * @return 始终返回空字符串
	 */
	protected static String getDeviceNumber() {
		String ret = "";
		return ret;
	}

	/**
	 * 是否有网络<br>
	 * @return 有网络返回true
	 */
	protected static boolean isNetwork() {
		// Any code other than "0", meaning Wi-Fi or mobile, counts as connected.
		if (NETSTATUS_WORK_NONE.equals(getNetworkType())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取网络类型<br>
	 * @return 0：没有网络,1:WIFI网络,2:移动网络.
	 */
	protected static String getNetworkType() {
		String retString = NETSTATUS_WORK_NONE;
		ConnectivityManager connMng = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no active network, and that leaves the default "0".
		NetworkInfo netInf = connMng.getActiveNetworkInfo();
		// Type names are compared after lowercasing both sides. "WIFI" gives "1", "mobile" gives
		// "2", and any other type such as "ETHERNET" stays "0", so isNetwork reports false for it.
		if (netInf != null && TYPE_WIFI.toLowerCase().equals(netInf.getTypeName().toLowerCase())) {
			retString = NETSTATUS_WORK_WIFI;
		} else if (netInf != null && TYPE_MOBILE.toLowerCase().equals(netInf.getTypeName().toLowerCase())) {
			retString = NETSTATUS_WORK_MOBILE;
		}

		return retString;
	}

	/**
	 * 获取本机IP地址<br>
	 * @return 当前色IP地址
	 */
	protected static String getLocalIp() {
	    try {
	        // Interfaces and addresses are walked in enumeration order, and the first non-loopback
	        // address found is returned. Depending on that order it may be IPv4 or IPv6.
	        for (final Enumeration<NetworkInterface> networkInfo = NetworkInterface.getNetworkInterfaces(); networkInfo.hasMoreElements();) {
	            final NetworkInterface intf = networkInfo.nextElement();
	            for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                final InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    return inetAddress.getHostAddress().toString();
	                }
	            }
	        }
	    } catch (final Exception e) {
	    	
	    }
	    
	    // Returned when every address is loopback, or when enumeration throws, because the
	    // exception is swallowed.
	    return "";
	}
	
	/**
	 * 获取SIM卡号码<br>
	 * @return 当前SIM卡号码
	 */
	protected static String getSimCardNumber() {
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getSubscriberId gives the subscriber identity, not a phone number. A null result is
		// turned into "".
		String str = telephonyManager.getSubscriberId();
		if (str == null) {
			str = "";
		}

		return str;
	}
	
	/**
	 * 获取mac地址<br>
	 * @return 本机mac地址
	 */
	protected static String getMacAddress() {
		WifiManager mWifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = mWifiMgr.getConnectionInfo();
		String strBs = "";
		boolean isEnable = mWifiMgr.isWifiEnabled();
		// Yields "" when Wi-Fi is off or no connection info exists.
		if (isEnable && wifi != null) {
			strBs = wifi.getBSSID();
			// The BSSID only serves as a check that Wi-Fi is associated. When it is present, the
			// device's own MAC address is returned instead of the BSSID.
			if (strBs == null || "".equals(strBs)) {
				strBs = "";
			} else {
				strBs = wifi.getMacAddress();
			}
		} else {
			strBs = "";
		}
		return strBs;
	}
	/**
	 * 获取手机类型<br>
	 * @return 手机类型
	 */
	protected static String getPhoneType() {
		// Device model string reported by the platform.
		return Build.MODEL;
	}
}
