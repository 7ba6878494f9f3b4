package com.dravivan.basePro.service.json;

import com.dravivan.basePro.module.file.FileParam;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the school request bodies (module 0x81) as JSON. One key stands for one field in every
 * school request, reply and push, so that what a publish request carries comes back under the
 * same keys, with the id and time the server gives it, in the list, detail and push replies
 * (SchoolParser reads them):
 * "x" school id, "c" class id, "i" user id (publisher, commenter, owner, student), "d" homework
 * id, "g" id of a notice, campus entry, activity, footprint, milestone or note (also the ack
 * key), "m" id of a comment or a participation, "a" exam id, and the list in a reply or push,
 * "t" title or name of the entry itself, "w" text, "f" id of a text file with the whole text,
 * "z" attachments [{"q" file id, "y" file type, "du" duration}], "s" homework subject, "h"
 * homework expected time, "b" / "e" activity start / end (ms), "l" link, "pn" play number, "y"
 * type, "lc" location "latitude,longitude", "ad" address, "ut" minutes spent on a homework, "p"
 * phone, "fl" exam result type, "v" time in ms (the server's time of an entry; in a list request
 * the time to list from), "u" 1 = newer than "v", 0 = older.
 * Requests by cid: 2 {i,v,y}; 3 {c,w,z,s,h}; 5, 9, 14 {d}; 6 {d,c,w,z}; 10 {c,d,y,v} or
 * {g,x,c}; 11 {d,c,i,ut}; 13 {d,i}; 15 {c}; 16, 48 {i}; 19 {x,y,u,v}; 20 {x,y}; 21
 * {x,c,t,y,w,f,l,pn,z}; 23 {g,x,c}; 25 {i,y,v}; 27 {x,c,t,b,e,w,f,l,z}; 29 {x,c,g}; 30
 * {x,c,g,t,w,f,z}; 32 {x,c,y,g,v}; 37, 41 {i,t,lc,ad,w,f,z}; 38, 42, 56 {i,y,v}; 40, 44, 57,
 * 58 {g,i}; 46 {c,x}; 47 {x}; 51 {x,c,a: student ids,p}; 53, 54 {x,c}; 55 {t,lc,ad,w,f,z}; 62
 * {c,u,v}; 64 {c,fl,a}; 66, 67 {a}. org.json leaves out a key whose value is null. On bad input
 * a builder logs it and returns "".
 */
public class SchoolPackge {

	private static final String TAG = SchoolPackge.class.getSimpleName();

	/** 0x81/2 homework list of a user from a time: {i,v,y}. */
	public static String getWorkRefreshBody(int userId, long timeStamp, int getType) {
		return body("getWorkRefreshBody", "i", userId, "v", timeStamp, "y", getType);
	}

	/** 0x81/3 publish homework: {c,w,z,s,h}. */
	public static String getWorkPublishBody(String classId, String wordContent, List<FileParam> attachs,
			String subject, int expectTime) {
		return body("getWorkPublishBody", "c", classId, "w", wordContent, "z", files(attachs), "s", subject,
				"h", expectTime);
	}

	/** 0x81/6 comment on a homework: {d,c,w,z}. */
	public static String getWorkCommentBody(String homeworkId, String classId, String wordContent,
			List<FileParam> attachs) {
		return body("getWorkCommentBody", "d", homeworkId, "c", classId, "w", wordContent, "z", files(attachs));
	}

	/** 0x81/10 comments of a homework from a time: {c,d,y,v}. */
	public static String refreshWorkCommentBody(String classId, String homeworkId, int type, long timestamp) {
		return body("refreshWorkCommentBody", "c", classId, "d", homeworkId, "y", type, "v", timestamp);
	}

	/** 0x81/11 minutes a user spent on a homework: {d,c,i,ut}. */
	public static String getUploadWorkAccountingBody(String homeworkId, String classId, int userId, int useTime) {
		return body("getUploadWorkAccountingBody", "d", homeworkId, "c", classId, "i", userId, "ut", useTime);
	}

	/** 0x81/13 time accounting of a homework for a user: {d,i}. */
	public static String getWorkAccountingBody(String homeworkId, String userId) {
		return body("getWorkAccountingBody", "d", homeworkId, "i", userId);
	}

	/** 0x81/23 receipt of a notice, and 0x81/10 its receipt count (no class): {g,x,c}. */
	public static String getNoticeReceiptBody(String noticeId, String schoolId, String classId) {
		return body("getNoticeReceiptBody", "g", noticeId, "x", schoolId, "c", classId);
	}

	/** 0x81/21 publish a class notice: {x,c,t,y,w,f,l,pn,z}. */
	public static String getNoticePublishBody(String schoolId, String classId, String noticeName, int type,
			String content, String fileId, String link, String playNo, List<FileParam> attachs) {
		return body("getNoticePublishBody", "x", schoolId, "c", classId, "t", noticeName, "y", type, "w", content,
				"f", fileId, "l", link, "pn", playNo, "z", files(attachs));
	}

	/** 0x81/25 activity list of a user from a time: {i,y,v}. */
	public static String getClassActivesListBody(int userId, int type, long timeStamp) {
		return body("getClassActivesListBody", "i", userId, "y", type, "v", timeStamp);
	}

	/** 0x81/27 publish a class activity: {x,c,t,b,e,w,f,l,z}. */
	public static String getClassActivesPublishBody(String schoolId, String classId, String activeName,
			long startTime, long endTime, String wordContent, String fileId, String link, List<FileParam> attachs) {
		return body("getClassActivesPublishBody", "x", schoolId, "c", classId, "t", activeName, "b", startTime,
				"e", endTime, "w", wordContent, "f", fileId, "l", link, "z", files(attachs));
	}

	/** 0x81/29 activity detail: {x,c,g}. */
	public static String getClassActiveDetailBody(String schoolId, String classId, String activeId) {
		return body("getClassActiveDetailBody", "x", schoolId, "c", classId, "g", activeId);
	}

	/** 0x81/30 join an activity: {x,c,g,t,w,f,z}. */
	public static String getActiveParticipateBody(String schoolId, String classId, String activeId,
			String contentName, String wordContent, String fileId, List<FileParam> attachs) {
		return body("getActiveParticipateBody", "x", schoolId, "c", classId, "g", activeId, "t", contentName,
				"w", wordContent, "f", fileId, "z", files(attachs));
	}

	/** 0x81/32 participations of an activity from a time: {x,c,y,g,v}. */
	public static String getActiveParticipateListBody(String schoolId, String classId, int type, String activeId,
			long timeStamp) {
		return body("getActiveParticipateListBody", "x", schoolId, "c", classId, "y", type, "g", activeId,
				"v", timeStamp);
	}

	/** 0x81/55 add a note: {t,lc,ad,w,f,z}. */
	public static String createMyNoteBody(String name, String location, String address, String content,
			String fileId, List<FileParam> attachs) {
		return body("createMyNoteBody", "t", name, "lc", location, "ad", address, "w", content, "f", fileId,
				"z", files(attachs));
	}

	/** 0x81/37 add a footprint, 0x81/41 a milestone (no place): {i,t,lc,ad,w,f,z}. */
	public static String getFootMilepostNewBody(int userId, String name, String location, String address,
			String content, String fileId, List<FileParam> attachs) {
		return body("getFootMilepostNewBody", "i", userId, "t", name, "lc", location, "ad", address, "w", content,
				"f", fileId, "z", files(attachs));
	}

	/** 0x81/38 footprints, 42 milestones, 56 notes of a user from a time: {i,y,v}. */
	public static String getFootMilePostListBody(int userId, int type, long timeStamp) {
		return body("getFootMilePostListBody", "i", userId, "y", type, "v", timeStamp);
	}

	/** 0x81/40, 44, 58 delete a footprint, milestone or note, and 57 a note's detail: {g,i}. */
	public static String getFootMilePostDeleteBody(String id, int userId) {
		return body("getFootMilePostDeleteBody", "g", id, "i", userId);
	}

	/** 0x81/51 arrival reminder for students of a class, with the caller's phone: {x,c,a,p}. */
	public static String getCallRoll(String schoolId, String classId, List<Integer> userIds, String phone) {
		return body("getCallRoll", "x", schoolId, "c", classId, "a", userIds == null ? null : new JSONArray(userIds),
				"p", phone);
	}

	/** 0x81/53 students and parents, 54 teachers of a class: {x,c}. */
	public static String getParentList(String schoolId, String classId) {
		return body("getParentList", "x", schoolId, "c", classId);
	}

	/** 0x81/19 campus entries of a type from a time: {x,y,u,v}. */
	public static String refreshSchoolNoticeList(String schoolId, int type, int upDown, long timestamp) {
		return body("refreshSchoolNoticeList", "x", schoolId, "y", type, "u", upDown, "v", timestamp);
	}

	/** 0x81/20 newest campus entries of a type: {x,y}. */
	public static String refreshSchoolNotices(String schoolId, int type) {
		return body("refreshSchoolNotices", "x", schoolId, "y", type);
	}

	/** 0x81/62 exams of a class from a time: {c,u,v}. */
	public static String createExamList(String classId, int upOrDown, long timestamp) {
		return body("createExamList", "c", classId, "u", upOrDown, "v", timestamp);
	}

	/** 0x81/64 publish an exam's results: {c,fl,a}. */
	public static String createExamResultPublish(String classId, int flagInfo, String examId) {
		return body("createExamResultPublish", "c", classId, "fl", flagInfo, "a", examId);
	}

	/** The attachments as [{q,y,du}], or null for none. */
	private static JSONArray files(List<FileParam> files) {
		if (files == null) {
			return null;
		}
		JSONArray array = new JSONArray();
		for (FileParam file : files) {
			if (file != null) {
				JSONObject jfile = new JSONObject();
				try {
					jfile.put("q", file.getFileId());
					jfile.put("y", file.getFileType());
					jfile.put("du", file.getDuration());
				} catch (JSONException e) {
					LogUtil.printInfo(TAG, "files exp:" + e.toString());
				}
				array.put(jfile);
			}
		}
		return array;
	}

	/** The object of the given key, value pairs as text, or "" on bad input. */
	private static String body(String method, Object... keyValues) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				jobject.put((String) keyValues[i], keyValues[i + 1]);
			}
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, method + " exp:" + e.toString());
		} catch (RuntimeException e) {
			LogUtil.printInfo(TAG, method + " exp:" + e.toString());
		}
		return body;
	}
}
