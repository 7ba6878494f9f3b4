package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.ThPartMessageEntry;
import com.lanmenix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and reads the third-party message bodies (module 112) as JSON: "i" user id, "t"
 * third-party id, "m" message id, "b" message body. A person-to-person message (requests 1 and
 * 4, pushes 1 and 4) is {"i","t","m","b"}; a message to or from the third party (request 2,
 * pushes 3 and 5) is {"m","b"}. Builders return "" and readers null on a bad value or body.
 */
public class ThPartMessagePackage {

	private static final String TAG = ThPartMessagePackage.class.getSimpleName();

	public static String createP2p(int uid, int tid, String msgId, String msgBody) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("i", uid);
			jobject.put("t", tid);
			jobject.put("m", msgId);
			jobject.put("b", msgBody);
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "createP2p exp:" + e.toString());
		}
		return body;
	}

	public static String createP2e(String msgId, String msgBody) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("m", msgId);
			jobject.put("b", msgBody);
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "createP2e exp:" + e.toString());
		}
		return body;
	}

	public static ThPartMessageEntry parseP2p(String result) {
		JSONObject obj = parse(result);
		if (obj == null) {
			return null;
		}
		ThPartMessageEntry entry = new ThPartMessageEntry();
		entry.setUid(obj.optInt("i"));
		entry.setTid(obj.optInt("t"));
		entry.setMsgId(obj.optString("m", null));
		entry.setMsgBody(obj.optString("b", null));
		return entry;
	}

	/** The message body "b" of a third-party message. */
	public static String parseE2p(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : obj.optString("b", null);
	}

	private static JSONObject parse(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		}
		try {
			return new JSONObject(result);
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "parse exp:" + e.toString());
			return null;
		}
	}
}
