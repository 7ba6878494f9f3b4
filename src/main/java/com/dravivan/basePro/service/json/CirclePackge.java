package com.dravivan.basePro.service.json;

import com.dravivan.basePro.module.file.FileParam;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the circle request bodies (module 34) as JSON. One key stands for one field in every
 * circle request, reply and push (CircleParser reads the same keys):
 * "f" share id, "m" comment id, "i" user id (sharer, praiser, commenter), "t" title or comment
 * line, "p" longer text (share content, comment addition), "c" id of a text file with the
 * content, "l" link, "o" logo, "w" forward title, "s" source type, "n" source number, "j" source
 * name, "z" attachments [{"q" file id, "y" file type, "du" duration}], "r" user answered by a
 * comment, "y" type, "b" start index, "g" end index (0 = open), "u" 1 = newer than the start,
 * 0 = older. org.json leaves out a key whose value is null. On JSONException a builder logs it
 * and returns "".
 */
public class CirclePackge {

	private static final String TAG = CirclePackge.class.getSimpleName();

	/** 34/1 share: {"t","p","c","l","z"}. */
	public static String getShareReqBody(String title, String pContent, String fContent, String linkUrl,
			List<FileParam> files) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("t", title);
			jobject.put("p", pContent);
			jobject.put("c", fContent);
			jobject.put("l", linkUrl);
			JSONArray array = new JSONArray();
			if (files != null) {
				for (FileParam file : files) {
					JSONObject jfile = new JSONObject();
					jfile.put("q", file.getFileId());
					jfile.put("y", file.getFileType());
					jfile.put("du", file.getDuration());
					array.put(jfile);
				}
			}
			jobject.put("z", array);
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "getShareReqBody exp:" + e.toString());
		}
		return body;
	}

	/** 34/23 share list of type y for user i, from index b to g: {"y","i","b","g","u"}. */
	public static String getRefreshShareBody(int type, int userId, int startIndex, int endIndex, boolean up) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("y", type);
			jobject.put("i", userId);
			jobject.put("b", startIndex);
			jobject.put("g", endIndex);
			jobject.put("u", up ? 1 : 0);
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "getRefreshShareBody exp:" + e.toString());
		}
		return body;
	}

	/** 34/6 praise and 34/7 take it back: {"f", "i" the sharer}. */
	public static String getPariseBody(String shareId, int senderId) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("f", shareId);
			jobject.put("i", senderId);
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "getPariseBody exp:" + e.toString());
		}
		return body;
	}

	/** 34/9 forward: {"w","t","o","l","s","n","j"}. */
	public static String getForwardBody(String selfTitle, String title, String logo, String url, int sourceFrom,
			String sourceNo, String sourceName) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("w", selfTitle);
			jobject.put("t", title);
			jobject.put("o", logo);
			jobject.put("l", url);
			jobject.put("s", sourceFrom);
			jobject.put("n", sourceNo);
			jobject.put("j", sourceName);
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "getForwardBody exp:" + e.toString());
		}
		return body;
	}

	/** 34/24 report: {"f"}. */
	public static String getReportBody(String shareId) {
		String body = "";
		try {
			body = new JSONObject().put("f", shareId).toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "getReportBody exp:" + e.toString());
		}
		return body;
	}

	/** 34/17 comment: {"f","t","p","r"}. */
	public static String getComentReqBody(String shareId, String title, String pContent, int toUser) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("f", shareId);
			jobject.put("t", title);
			jobject.put("p", pContent);
			jobject.put("r", toUser);
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "getComentReqBody exp:" + e.toString());
		}
		return body;
	}

	/** 34/20 comments of a share from index b to g: {"f","b","g","u"}. */
	public static String getRefreshCommentBody(String shareId, int startIndex, int endIndex, boolean up) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("f", shareId);
			jobject.put("b", startIndex);
			jobject.put("g", endIndex);
			jobject.put("u", up ? 1 : 0);
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "getRefreshCommentBody exp:" + e.toString());
		}
		return body;
	}

	/** 34/19 longer text of a comment: {"m"}. */
	public static String getReqCommentAddtion(String commentId) {
		String body = "";
		try {
			body = new JSONObject().put("m", commentId).toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "getReqCommentAddtion exp:" + e.toString());
		}
		return body;
	}
}
