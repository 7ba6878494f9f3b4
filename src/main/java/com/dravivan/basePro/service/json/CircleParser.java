package com.dravivan.basePro.service.json;

import android.text.TextUtils;
import android.util.Pair;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.circle.ShareComment;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the circle replies and pushes (module 34) with the keys of CirclePackge, plus "x" index,
 * "v" time in ms, "d" 1 = deleted, "h" 1 = the longer text "p" is fetched apart (34/14, 34/19),
 * "e" praise count, "pm" 1 = praised by the user asking, "cx" number of comments, "k" file key,
 * "a" list. A share is {"f","i","v","x","t","p","c","l","o","w","s","n","j","z","e","pm","cx",
 * "h","d"}; a comment is {"m","f","i","v","x","t","p","r","h","d"}. Replies and pushes:
 * 34/1, 34/9 {"f","v","x"}; 34/14 {"f","p"}; 34/15 {"q","k"}; 34/17 {"m","v","x"}; 34/19
 * {"m","p"}; 34/20 {"a":[comment]}; 34/23 {"a":[share]}; push 3 {"i" sharer}; push 8 {"f","i"
 * praiser,"y" 3 praise, 4 taken back}; push 10 {"f"}; push 18 a comment; push 22 {"m","f"}.
 * A bad body gives null (-1 for push 3) or leaves the entity as it was; no parser throws.
 */
public class CircleParser {

	private static final String TAG = CircleParser.class.getSimpleName();

	/** Sets the id, time and index of a share just published or forwarded. */
	public static void parseCirclePublish(String result, ShareCircleEntity entity) {
		JSONObject obj = parse(result);
		if (obj != null) {
			entity.setCircleId(obj.optString("f", entity.getCircleId()));
			entity.setSponsorTime(obj.optLong("v", entity.getSponsorTime()));
			entity.setShareIndex(obj.optInt("x", entity.getIndex()));
		}
	}

	/** The shares of a list reply, or null. */
	public static List<ShareCircleEntity> parseRefreshRspJson(String result) {
		JSONArray array = parseList(result);
		if (array == null) {
			return null;
		}
		List<ShareCircleEntity> shares = new ArrayList<ShareCircleEntity>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj == null) {
				continue;
			}
			ShareCircleEntity share = new ShareCircleEntity();
			share.setCircleId(obj.optString("f", null));
			share.setSponsorUserId(obj.optInt("i"));
			share.setSponsorTime(obj.optLong("v"));
			share.setShareIndex(obj.optInt("x"));
			share.setTitle(obj.optString("t", null));
			share.setpContent(obj.optString("p", null));
			share.setfContnet(obj.optString("c", null));
			share.setLink(obj.optString("l", null));
			share.setLogo(obj.optString("o", null));
			share.setForwardTitle(obj.optString("w", null));
			share.setFrom(obj.optInt("s"));
			share.setFromNo(obj.optString("n", null));
			share.setFromName(obj.optString("j", null));
			share.setzCount(obj.optInt("e"));
			share.setFlagPariseme(obj.optInt("pm"));
			share.setCommentMaxIndex(obj.optInt("cx"));
			share.setFlagContent(obj.optInt("h"));
			share.setFlagDelete(obj.optInt("d"));
			JSONArray files = obj.optJSONArray("z");
			for (int j = 0; files != null && j < files.length(); j++) {
				JSONObject jfile = files.optJSONObject(j);
				if (jfile != null) {
					FileParam file = new FileParam();
					file.setFileId(jfile.optString("q", null));
					file.setFileType(jfile.optInt("y"));
					file.setDuration(jfile.optInt("du"));
					share.getAttaths().add(file);
				}
			}
			shares.add(share);
		}
		return shares;
	}

	/** The user id of push 3, or -1. */
	public static int parseSharePushJson(String result) {
		JSONObject obj = parse(result);
		return obj == null ? -1 : obj.optInt("i", -1);
	}

	/** The praise of push 8, or null. */
	public static Parise parseParisePushJson(String result) {
		JSONObject obj = parse(result);
		if (obj == null || obj.isNull("f")) {
			return null;
		}
		Parise parise = new Parise(obj.optString("f"), obj.optInt("i"));
		parise.setType(obj.optInt("y"));
		return parise;
	}

	/** The share id of push 10, or null. */
	public static String parseShareDelPushJson(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : obj.optString("f", null);
	}

	/** The longer text of a share (34/14), or null. */
	public static String parseCircleContent(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : obj.optString("p", null);
	}

	/** The upload file id and key (34/15), or null. */
	public static FileParam parseFileParam(String result) {
		JSONObject obj = parse(result);
		if (obj == null || obj.isNull("q")) {
			return null;
		}
		FileParam param = new FileParam();
		param.setFileId(obj.optString("q"));
		param.setFileKey(obj.optString("k", null));
		return param;
	}

	/** Sets the id, time and index of a comment just published. */
	public static void parseCommentPublish(String result, ShareComment comment) {
		JSONObject obj = parse(result);
		if (obj != null) {
			comment.setCommentId(obj.optString("m", comment.getCommentId()));
			comment.setTimestamp(obj.optLong("v", comment.getTimestamp()));
			comment.setIndex(obj.optInt("x", comment.getIndex()));
		}
	}

	/** The comment of push 18, or null. */
	public static ShareComment commentPushJson(String result) {
		JSONObject obj = parse(result);
		return obj == null || obj.isNull("m") ? null : toComment(obj);
	}

	/** The comments of a list reply (34/20), or null. */
	public static List<ShareComment> parseRefreshCommnentRspJson(String result) {
		JSONArray array = parseList(result);
		if (array == null) {
			return null;
		}
		List<ShareComment> comments = new ArrayList<ShareComment>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			if (obj != null) {
				comments.add(toComment(obj));
			}
		}
		return comments;
	}

	/** The longer text of a comment (34/19), or null. */
	public static String parseCommnentAddtion(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : obj.optString("p", null);
	}

	/** Push 22 as (comment id, share id), or null. */
	public static Pair<String, String> parseDelCommentPush(String result) {
		JSONObject obj = parse(result);
		if (obj == null || obj.isNull("m") || obj.isNull("f")) {
			return null;
		}
		return Pair.create(obj.optString("m"), obj.optString("f"));
	}

	private static ShareComment toComment(JSONObject obj) {
		ShareComment comment = new ShareComment();
		comment.setCommentId(obj.optString("m", null));
		comment.setShareId(obj.optString("f", null));
		comment.setUserId(obj.optInt("i"));
		comment.setTimestamp(obj.optLong("v"));
		comment.setIndex(obj.optInt("x"));
		comment.setContent(obj.optString("t", null));
		comment.setAddtion(obj.optString("p", null));
		comment.setToUser(obj.optInt("r"));
		comment.setHaveMore(obj.optInt("h"));
		comment.setDelteFlag(obj.optInt("d"));
		return comment;
	}

	private static JSONArray parseList(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : obj.optJSONArray("a");
	}

	private static JSONObject parse(String result) {
		if (TextUtils.isEmpty(result)) {
			LogUtil.printInfo(TAG, "resp is null");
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
