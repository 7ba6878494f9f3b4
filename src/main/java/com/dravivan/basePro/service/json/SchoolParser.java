package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.ActiveParticipate;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.ExamEntity;
import com.dravivan.basePro.service.entity.school.ExamResultEntity;
import com.dravivan.basePro.service.entity.school.ExamResultNotify;
import com.dravivan.basePro.service.entity.school.ExamSubjectEntity;
import com.dravivan.basePro.service.entity.school.ExamSubjectResultEntity;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.entity.school.HomeworkOperate;
import com.dravivan.basePro.service.entity.school.MilepostEntity;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.RemindEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.entity.school.SchoolUserExtrasInfo;
import com.dravivan.basePro.service.entity.school.StTchUser;
import com.dravivan.basePro.service.entity.school.StUser;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the school replies and pushes (module 0x81) with the keys of SchoolPackge, plus "n" a
 * person's name, "j" role string (teacher, parent, student flags, e.g. "110"), "hd" head flag,
 * "sx" sex flag, "sg" signature, "gi" class group id, "ch" children ids, "ps" parent ids, "o"
 * logo file id, "sp" scope (0 school, 1 class; default 1 when "c" is given), "r" 1 = receipt
 * asked, "k" file key, "ct" count, "st" status, "cv" count time, "sr" score, "av" average, "rk"
 * ranking, "ss" subject scores [{t,sr,rk}], "a" a list. Times "v", "b", "e" are ms; the
 * homework, comment and notice times become numeric strings.
 * Objects: user U {i,j,n,hd,p,a:[school {x,t,a:[class {c,t,gi,ch,s:[subject]}]}]}; homework
 * {d,c,w,z,s,h,i,n,v}; comment {m,d,i,n,w,z,v}; notice {g,x,c,t,y,w,f,l,pn,z,i,v,sp,r}; campus
 * entry {g,x,y,t,o,l,v}; activity {g,x,c,t,b,e,w,f,z,i,v}; participation {m,g,x,c,t,w,f,z,i,v};
 * footprint, milestone, note {g,i,t,lc,ad,w,f,z,v}; exam {a,c,t,fl,st,v,cv}.
 * Replies by cid: 1, 16 U; 2 {a:[homework]}; 3 {d,v}; 5 homework; 10 {a:[comment]}; 14
 * {a:[{i,ut}]}; 15 {c,s:[subject]}; 19, 20 {x,a:[campus entry]}; 25 {a:[activity]}; 29
 * activity; 37, 41, 55 {g,v}; 38 {ct}; 45 {q,k}; 46 class and {x}; 47 {x,t}; 48
 * {i,n,hd,p,sx,sg}; 53 {c,a:[{i,n,c,ps}]}; 54 {c,a:[{i,c}]}; 56 {a:[note]}; 57 note; 62
 * {a:[exam]}; 66 {a:[{a,t,fl}]}; 67 {a:[{i,n,sr,rk,ss}]}.
 * Pushes: 4 homework; 8 {d,y,i}; 12 {d,i,ut}; 18, 59, 60, 61 campus entry; 22, 68, 69 notice;
 * 28 activity; 33 {a:[participation]}; 39 {a:[footprint]}; 43 {a:[milestone]}; 52 {i,y,p,v};
 * 65 {i,t,fl,sr,av,ss,v}.
 * A bad body, or an entry without its id, gives null (0 for a count), or leaves the list empty;
 * no parser throws.
 */
public class SchoolParser {

	private static final String TAG = SchoolParser.class.getSimpleName();

	/** The user with schools and classes (0x81/1), or null. */
	public static SchoolUser parseUserInfo(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toUser(obj);
	}

	/** Another user's role, first school name and class names (0x81/16), or null. */
	public static SchoolUserExtrasInfo parseUserSchoolDetail(String result) {
		SchoolUser user = parseUserInfo(result);
		if (user == null) {
			return null;
		}
		SchoolUserExtrasInfo info = new SchoolUserExtrasInfo();
		info.setSelf(user);
		StringBuilder classNames = new StringBuilder();
		for (SchoolEntity school : user.getSchools()) {
			if (info.getSchoolName() == null) {
				info.setSchoolName(school.getSchoolName());
			}
			for (ClassEntity clazz : school.getClasses()) {
				if (!TextUtils.isEmpty(clazz.getClassName())) {
					classNames.append(classNames.length() == 0 ? "" : ",").append(clazz.getClassName());
				}
			}
		}
		info.setAllClassName(classNames.toString());
		return info;
	}

	/** A user's base information (0x81/48), or null. */
	public static UserEntity parseUserBaseInfoResp(String result) {
		JSONObject obj = parse(result);
		if (obj == null) {
			return null;
		}
		UserEntity user = new UserEntity();
		user.setUserId(obj.optInt("i"));
		user.setUserName(str(obj, "n"));
		user.setHeadFlag(obj.optInt("hd"));
		user.setCellPhone(str(obj, "p"));
		user.setSexFlag(obj.optInt("sx"));
		user.setSignature(str(obj, "sg"));
		return user;
	}

	/** A school's name (0x81/47), or null. */
	public static SchoolEntity parseSchool(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toSchool(obj);
	}

	/** A class (0x81/46), or null. */
	public static ClassEntity parseClass(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toClass(obj, str(obj, "x"));
	}

	/** Fills subjects with a class's subjects (0x81/15) and returns the class id, or null. */
	public static String parseClassSubjects(String result, List<String> subjects) {
		JSONObject obj = parse(result);
		if (obj == null) {
			return null;
		}
		subjects.addAll(strings(obj.optJSONArray("s")));
		return str(obj, "c");
	}

	/** Fills homeworks with the homework list (0x81/2); a bad body leaves it empty. */
	public static void parseHomeworks(String result, List<Homework> homeworks) {
		List<JSONObject> items = items(result);
		for (int i = 0; items != null && i < items.size(); i++) {
			add(homeworks, toHomework(items.get(i)));
		}
	}

	/** The id and time the server gave a published homework (0x81/3), or null. */
	public static Homework parseHomeworkPub(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toHomework(obj);
	}

	/** A homework with its attachments (0x81/5), or null. */
	public static Homework parseHomeworkDetail(String result) {
		return parseHomeworkPub(result);
	}

	/** A homework pushed to its class (push 4), or null. */
	public static Homework parseHomeworkPush(String result) {
		return parseHomeworkPub(result);
	}

	/** An operation on a homework (push 8), or null. */
	public static HomeworkOperate parseHomeworkOperate(String result) {
		JSONObject obj = parse(result);
		if (obj == null || obj.isNull("d")) {
			return null;
		}
		HomeworkOperate operate = new HomeworkOperate();
		operate.setHomeworkId(str(obj, "d"));
		operate.setOprateType(obj.optInt("y"));
		operate.setPublisherId(obj.optInt("i"));
		return operate;
	}

	/** Fills comments with a homework's comments (0x81/10); a bad body leaves it empty. */
	public static void parseHomeworkComments(String result, List<HomeworkComment> comments) {
		List<JSONObject> items = items(result);
		for (int i = 0; items != null && i < items.size(); i++) {
			JSONObject obj = items.get(i);
			if (obj.isNull("m")) {
				continue;
			}
			HomeworkComment comment = new HomeworkComment();
			comment.setCommentId(str(obj, "m"));
			comment.setHomeworkId(str(obj, "d"));
			comment.setPubUserId(obj.optInt("i"));
			comment.setPubUserName(str(obj, "n"));
			comment.setCommentContent(str(obj, "w"));
			comment.setTimestamp(String.valueOf(obj.optLong("v")));
			comment.setAttachs(files(obj));
			comments.add(comment);
		}
	}

	/** The minutes a user spent on a homework (push 12), or null. */
	public static WorkTimeUseEntity parseUseTimePush(String result) {
		JSONObject obj = parse(result);
		return obj == null || obj.isNull("d") ? null : toUseTime(obj, null);
	}

	/** The minutes each user spent on the homework workId (0x81/14), or null. */
	public static List<WorkTimeUseEntity> parseTimeAccountDetail(String result, String workId) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		List<WorkTimeUseEntity> list = new ArrayList<WorkTimeUseEntity>();
		for (JSONObject obj : items) {
			list.add(toUseTime(obj, workId));
		}
		return list;
	}

	/** A class notice (push 22, 69), or null. */
	public static NoticeEntity parseClassNotice(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toNotice(obj);
	}

	/** A school notice (push 68), or null. */
	public static NoticeEntity parseSchoolNotice(String result) {
		return parseClassNotice(result);
	}

	/** A notice's detail, or null. */
	public static NoticeEntity parseNoticeDetail(String result) {
		return parseClassNotice(result);
	}

	/** A campus entry (push 18, 59, 60, 61), or null. */
	public static CampusEntity parsePushSchoolNotice(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toCampus(obj, null);
	}

	/** Campus entries (0x81/19, 20), each with the school id of the reply if it has none, or null. */
	public static List<CampusEntity> parseSchoolNoticeList(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		String schoolId = str(parse(result), "x");
		List<CampusEntity> list = new ArrayList<CampusEntity>();
		for (JSONObject obj : items) {
			add(list, toCampus(obj, schoolId));
		}
		return list;
	}

	/** Activities (0x81/25), or null. */
	public static List<ActiveEntity> parseActiveList(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		List<ActiveEntity> list = new ArrayList<ActiveEntity>();
		for (JSONObject obj : items) {
			add(list, toActive(obj));
		}
		return list;
	}

	/** An activity (push 28), or null. */
	public static ActiveEntity parseActivePush(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toActive(obj);
	}

	/** An activity with its attachments (0x81/29), or null. */
	public static ActiveEntity parseActiveDetail(String result) {
		return parseActivePush(result);
	}

	/** Participations in an activity (push 33), or null. */
	public static List<ActiveParticipate> parseActivePaticiList(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		List<ActiveParticipate> list = new ArrayList<ActiveParticipate>();
		for (JSONObject obj : items) {
			if (obj.isNull("m")) {
				continue;
			}
			ActiveParticipate partake = new ActiveParticipate();
			partake.setId(str(obj, "m"));
			partake.setActiveId(str(obj, "g"));
			partake.setSchoolId(str(obj, "x"));
			partake.setClassId(str(obj, "c"));
			partake.setContentName(str(obj, "t"));
			partake.setWordContent(str(obj, "w"));
			partake.setFileId(str(obj, "f"));
			partake.setAttachs(files(obj));
			partake.setUser(obj.optInt("i"));
			partake.setDisposeTime(obj.optLong("v"));
			list.add(partake);
		}
		return list;
	}

	/** The id and time the server gave a footprint or note (0x81/37, 55), or null. */
	public static FootEntity parseAddFootResp(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toFoot(obj);
	}

	/** The number of footprints the server will push (0x81/38), or 0. */
	public static int parseFootListResp(String result) {
		JSONObject obj = parse(result);
		return obj == null ? 0 : obj.optInt("ct");
	}

	/** Footprints (push 39), or null. */
	public static List<FootEntity> parseFootList(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		List<FootEntity> list = new ArrayList<FootEntity>();
		for (JSONObject obj : items) {
			add(list, toFoot(obj));
		}
		return list;
	}

	/** The id and time the server gave a milestone (0x81/41), or null. */
	public static MilepostEntity parseAddMilepostResp(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toMilepost(obj);
	}

	/** Milestones (push 43), or null. */
	public static List<MilepostEntity> parseMilepostList(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		List<MilepostEntity> list = new ArrayList<MilepostEntity>();
		for (JSONObject obj : items) {
			add(list, toMilepost(obj));
		}
		return list;
	}

	/** Notes (0x81/56), marked as on the server, or null. */
	public static List<DiaryEntity> parseDiaryList(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		List<DiaryEntity> list = new ArrayList<DiaryEntity>();
		for (JSONObject obj : items) {
			add(list, toDiary(obj));
		}
		return list;
	}

	/** A note (0x81/57), marked as on the server, or null. */
	public static DiaryEntity parseDiaryEntity(String result) {
		JSONObject obj = parse(result);
		return obj == null ? null : toDiary(obj);
	}

	/** The upload file id and key (0x81/45), or null. */
	public static FileParam parseFileParam(String result) {
		JSONObject obj = parse(result);
		if (obj == null || obj.isNull("q")) {
			return null;
		}
		FileParam param = new FileParam();
		param.setFileId(str(obj, "q"));
		param.setFileKey(str(obj, "k"));
		return param;
	}

	/** An arrival reminder (push 52), or null. */
	public static RemindEntity parseCampusRemindPush(String result) {
		JSONObject obj = parse(result);
		if (obj == null) {
			return null;
		}
		RemindEntity remind = new RemindEntity();
		remind.setUserId(obj.optInt("i"));
		remind.setType(obj.optInt("y"));
		remind.setPhone(str(obj, "p"));
		remind.setTimeStamp(obj.optLong("v"));
		return remind;
	}

	/** Students of a class with their parents' ids joined by "," (0x81/53), or null. */
	public static List<StUser> parseStUserList(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		String classId = str(parse(result), "c");
		List<StUser> list = new ArrayList<StUser>();
		for (JSONObject obj : items) {
			StUser user = new StUser();
			user.setUserId(obj.optInt("i"));
			user.setUserName(str(obj, "n"));
			user.setClassId(obj.isNull("c") ? classId : str(obj, "c"));
			user.setParentIds(TextUtils.join(",", strings(obj.optJSONArray("ps"))));
			list.add(user);
		}
		return list;
	}

	/** Teachers of a class (0x81/54), or null. */
	public static List<StTchUser> parseStTchUserList(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		String classId = str(parse(result), "c");
		List<StTchUser> list = new ArrayList<StTchUser>();
		for (JSONObject obj : items) {
			StTchUser user = new StTchUser();
			user.setUserId(obj.optInt("i"));
			user.setClassId(obj.isNull("c") ? classId : str(obj, "c"));
			list.add(user);
		}
		return list;
	}

	/** Exams of a class (0x81/62), or null. */
	public static List<ExamEntity> parseExamList(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		List<ExamEntity> list = new ArrayList<ExamEntity>();
		for (JSONObject obj : items) {
			if (obj.isNull("a")) {
				continue;
			}
			ExamEntity exam = new ExamEntity();
			exam.setId(str(obj, "a"));
			exam.setClassId(str(obj, "c"));
			exam.setName(str(obj, "t"));
			exam.setFlagInfo(obj.optInt("fl"));
			exam.setStatus(obj.optInt("st"));
			exam.setCreateTime(obj.optLong("v"));
			exam.setCountTime(obj.optLong("cv"));
			list.add(exam);
		}
		return list;
	}

	/** Subjects of an exam, each with the exam id of its own results (0x81/66), or null. */
	public static List<ExamSubjectEntity> parseExamSubjects(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		List<ExamSubjectEntity> list = new ArrayList<ExamSubjectEntity>();
		for (JSONObject obj : items) {
			ExamSubjectEntity subject = new ExamSubjectEntity();
			subject.setId(str(obj, "a"));
			subject.setName(str(obj, "t"));
			subject.setFlag(obj.optInt("fl"));
			list.add(subject);
		}
		return list;
	}

	/** Each student's results in an exam (0x81/67), or null. */
	public static List<ExamResultEntity> parseAchievements(String result) {
		List<JSONObject> items = items(result);
		if (items == null) {
			return null;
		}
		List<ExamResultEntity> list = new ArrayList<ExamResultEntity>();
		for (JSONObject obj : items) {
			ExamResultEntity entity = new ExamResultEntity();
			entity.setUserId(obj.optInt("i"));
			entity.setUserName(str(obj, "n"));
			entity.setScore((float) obj.optDouble("sr", 0));
			entity.setRanking(obj.optInt("rk"));
			JSONArray scores = obj.optJSONArray("ss");
			for (int i = 0; scores != null && i < scores.length(); i++) {
				JSONObject score = scores.optJSONObject(i);
				if (score != null) {
					ExamSubjectResultEntity subject = new ExamSubjectResultEntity();
					subject.setUserName(str(score, "t"));
					subject.setScore((float) score.optDouble("sr", 0));
					subject.setRanking(score.optInt("rk"));
					entity.getSubjectResults().add(subject);
				}
			}
			list.add(entity);
		}
		return list;
	}

	/** A student's exam result (push 65), or null. */
	public static ExamResultNotify parseExamResultPush(String result) {
		JSONObject obj = parse(result);
		if (obj == null) {
			return null;
		}
		ExamResultNotify notify = new ExamResultNotify();
		notify.setUserId(obj.optInt("i"));
		notify.setExamName(str(obj, "t"));
		notify.setFlagInfo(obj.optInt("fl"));
		notify.setScore((float) obj.optDouble("sr", 0));
		notify.setAverScore((float) obj.optDouble("av", 0));
		notify.setTimestamp(obj.optLong("v"));
		JSONArray scores = obj.optJSONArray("ss");
		for (int i = 0; scores != null && i < scores.length(); i++) {
			JSONObject score = scores.optJSONObject(i);
			if (score != null && !score.isNull("t")) {
				notify.getSubjectScores().put(str(score, "t"), score.optString("sr"));
			}
		}
		return notify;
	}

	private static SchoolUser toUser(JSONObject obj) {
		SchoolUser user = new SchoolUser();
		user.setUserId(obj.optInt("i"));
		user.setCharacter(str(obj, "j"));
		user.setNickName(str(obj, "n"));
		user.setHead(obj.optInt("hd"));
		user.setPhone(str(obj, "p"));
		List<JSONObject> schools = objects(obj.optJSONArray("a"));
		for (JSONObject school : schools) {
			add(user.getSchools(), toSchool(school));
		}
		return user;
	}

	private static SchoolEntity toSchool(JSONObject obj) {
		if (obj.isNull("x")) {
			return null;
		}
		SchoolEntity school = new SchoolEntity();
		school.setSchoolId(str(obj, "x"));
		school.setSchoolName(str(obj, "t"));
		for (JSONObject clazz : objects(obj.optJSONArray("a"))) {
			add(school.getClasses(), toClass(clazz, school.getSchoolId()));
		}
		return school;
	}

	private static ClassEntity toClass(JSONObject obj, String schoolId) {
		if (obj.isNull("c")) {
			return null;
		}
		ClassEntity clazz = new ClassEntity();
		clazz.setClassId(str(obj, "c"));
		clazz.setSchoolId(schoolId);
		clazz.setClassName(str(obj, "t"));
		clazz.setGroupId(obj.optInt("gi"));
		clazz.getList().addAll(strings(obj.optJSONArray("s")));
		JSONArray children = obj.optJSONArray("ch");
		for (int i = 0; children != null && i < children.length(); i++) {
			clazz.getChildren().add(children.optInt(i));
		}
		return clazz;
	}

	private static Homework toHomework(JSONObject obj) {
		if (obj.isNull("d")) {
			return null;
		}
		Homework homework = new Homework();
		homework.setHomeworkId(str(obj, "d"));
		homework.setClassId(str(obj, "c"));
		homework.setWordContent(str(obj, "w"));
		homework.setAttachs(files(obj));
		homework.setSubject(str(obj, "s"));
		homework.setExpectTime(obj.optInt("h"));
		homework.setPublisherId(obj.optInt("i"));
		homework.setPublisherName(str(obj, "n"));
		homework.setPublishTimestamp(String.valueOf(obj.optLong("v")));
		return homework;
	}

	private static WorkTimeUseEntity toUseTime(JSONObject obj, String workId) {
		WorkTimeUseEntity entity = new WorkTimeUseEntity();
		entity.setHomeworkId(obj.isNull("d") ? workId : str(obj, "d"));
		entity.setUserId(obj.optInt("i"));
		entity.setUseTime(obj.optInt("ut"));
		return entity;
	}

	private static NoticeEntity toNotice(JSONObject obj) {
		if (obj.isNull("g")) {
			return null;
		}
		NoticeEntity notice = new NoticeEntity();
		notice.setNoticeId(str(obj, "g"));
		notice.setSchoolId(str(obj, "x"));
		notice.setClassId(str(obj, "c"));
		notice.setNoticeName(str(obj, "t"));
		notice.setType(obj.optInt("y"));
		notice.setNoticeContent(str(obj, "w"));
		notice.setFileId(str(obj, "f"));
		notice.setNoticeLink(str(obj, "l"));
		notice.setPlayNo(str(obj, "pn"));
		notice.setAttachs(files(obj));
		notice.setPublishUid(obj.optInt("i"));
		notice.setNoticeTimestamp(String.valueOf(obj.optLong("v")));
		notice.setScope(obj.optInt("sp", obj.isNull("c") ? 0 : 1));
		notice.setReceipt(obj.optInt("r"));
		return notice;
	}

	private static CampusEntity toCampus(JSONObject obj, String schoolId) {
		if (obj.isNull("g")) {
			return null;
		}
		CampusEntity campus = new CampusEntity();
		campus.setNoticeId(str(obj, "g"));
		campus.setSchoolId(obj.isNull("x") ? schoolId : str(obj, "x"));
		campus.setType(obj.optInt("y"));
		campus.setNoticeTitle(str(obj, "t"));
		campus.setLogo(str(obj, "o"));
		campus.setUrl(str(obj, "l"));
		campus.setPubTime(obj.optLong("v"));
		return campus;
	}

	private static ActiveEntity toActive(JSONObject obj) {
		if (obj.isNull("g")) {
			return null;
		}
		ActiveEntity active = new ActiveEntity();
		active.setActiveId(str(obj, "g"));
		active.setSchoolId(str(obj, "x"));
		active.setClassId(str(obj, "c"));
		active.setActiveName(str(obj, "t"));
		active.setStartTime(obj.optLong("b"));
		active.setEndTime(obj.optLong("e"));
		active.setWordContent(str(obj, "w"));
		active.setFileId(str(obj, "f"));
		active.setAttachs(files(obj));
		active.setPubId(obj.optInt("i"));
		active.setPubTime(obj.optLong("v"));
		return active;
	}

	private static FootEntity toFoot(JSONObject obj) {
		if (obj.isNull("g")) {
			return null;
		}
		FootEntity foot = new FootEntity();
		foot.setId(str(obj, "g"));
		foot.setUserId(obj.optInt("i"));
		foot.setName(str(obj, "t"));
		String[] location = location(obj);
		foot.setLatitude(location[0]);
		foot.setLongtitude(location[1]);
		foot.setAddress(str(obj, "ad"));
		foot.setContent(str(obj, "w"));
		foot.setFileId(str(obj, "f"));
		foot.setAttachs(files(obj));
		foot.setDisposeTime(obj.optLong("v"));
		return foot;
	}

	private static MilepostEntity toMilepost(JSONObject obj) {
		if (obj.isNull("g")) {
			return null;
		}
		MilepostEntity mile = new MilepostEntity();
		mile.setId(str(obj, "g"));
		mile.setUserId(obj.optInt("i"));
		mile.setName(str(obj, "t"));
		mile.setContent(str(obj, "w"));
		mile.setFileId(str(obj, "f"));
		mile.setAttachs(files(obj));
		mile.setDisposeTime(obj.optLong("v"));
		return mile;
	}

	private static DiaryEntity toDiary(JSONObject obj) {
		if (obj.isNull("g")) {
			return null;
		}
		DiaryEntity diary = new DiaryEntity();
		diary.setId(str(obj, "g"));
		diary.setUserId(obj.optInt("i"));
		diary.setName(str(obj, "t"));
		String[] location = location(obj);
		diary.setLatitude(location[0]);
		diary.setLongtitude(location[1]);
		diary.setAddress(str(obj, "ad"));
		diary.setContent(str(obj, "w"));
		diary.setFileId(str(obj, "f"));
		diary.getAttachs().addAll(files(obj));
		diary.setDisposeTime(obj.optLong("v"));
		// A note that comes from the server is sent, so reUpLoadMyNotes never sends it again.
		diary.setStatus(FileParam.UPLOAD_OK);
		return diary;
	}

	/** "lc" "latitude,longitude" as {latitude, longitude}; missing parts are null. */
	private static String[] location(JSONObject obj) {
		String[] location = new String[2];
		String lc = str(obj, "lc");
		if (lc != null) {
			String[] parts = lc.split(",", 2);
			location[0] = parts[0];
			location[1] = parts.length > 1 ? parts[1] : null;
		}
		return location;
	}

	/** The attachments "z" that carry a file id, marked as uploaded. */
	private static List<FileParam> files(JSONObject obj) {
		List<FileParam> files = new ArrayList<FileParam>();
		for (JSONObject jfile : objects(obj.optJSONArray("z"))) {
			if (!jfile.isNull("q")) {
				FileParam file = new FileParam();
				file.setFileId(str(jfile, "q"));
				file.setFileType(jfile.optInt("y"));
				file.setDuration(jfile.optInt("du"));
				file.setUpStatus(FileParam.UPLOAD_OK);
				files.add(file);
			}
		}
		return files;
	}

	private static <T> void add(List<T> list, T item) {
		if (item != null) {
			list.add(item);
		}
	}

	/** The object elements of the reply's list "a", or null. */
	private static List<JSONObject> items(String result) {
		JSONObject obj = parse(result);
		JSONArray array = obj == null ? null : obj.optJSONArray("a");
		return array == null ? null : objects(array);
	}

	private static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			add(list, array.optJSONObject(i));
		}
		return list;
	}

	private static List<String> strings(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (!array.isNull(i)) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	/** The text of key, or null when it is missing, JSON null or obj is null. */
	private static String str(JSONObject obj, String key) {
		return obj == null || obj.isNull(key) ? null : obj.optString(key);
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
