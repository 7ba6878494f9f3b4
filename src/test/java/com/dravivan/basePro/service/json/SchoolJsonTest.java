/*
 * Checks the school parsers against bodies built by SchoolPackge, after the test adds the id, time
 * and user fields a server would assign. The tests cover homework with its comments and time
 * spent, notices and campus entries, the user info tree of schools, classes and roles, and
 * activities, footprints, notes and exams. Lists are wrapped under "a". Entries missing their id
 * are expected to be dropped. Ids passed as arguments or held one level up are stamped onto each
 * parsed item. The last test checks that malformed bodies give null, zero or an empty list.
 */
package com.dravivan.basePro.service.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.basePro.service.entity.school.ActiveEntity;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.ExamResultEntity;
import com.dravivan.basePro.service.entity.school.ExamResultNotify;
import com.dravivan.basePro.service.entity.school.FootEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.HomeworkComment;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.entity.school.SchoolUserExtrasInfo;
import com.dravivan.basePro.service.entity.school.StUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * School bodies: the server answers with what a publish request carried, plus the id and time it
 * gave, and the parsers give back entities with the same fields.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolJsonTest {

    /**
     * One fixed millisecond time used as the server's "v", so every parsed timestamp can be
     * compared with it.
     */
    private static final long TIME = 1700000000000L;

    /**
     * Wraps the objects in an array under "a", the key the school list replies use.
     */
    private static String list(JSONObject... items) throws Exception {
        return new JSONObject().put("a", new JSONArray(Arrays.asList((Object[]) items))).toString();
    }

    @Test
    public void publishedHomeworkComesBackInReplyListAndPush() throws Exception {
        FileParam photo = new FileParam();
        photo.setFileId("p1");
        photo.setFileType(1);
        // The publish request plus the server's homework id "d", time "v" and publisher "i".
        JSONObject work = new JSONObject(SchoolPackge.getWorkPublishBody("c1", "read", Arrays.asList(photo), "math", 30))
                .put("d", "h1").put("v", TIME).put("i", 7);

        // The publish reply gives the id from "d" and keeps the time "v" as a string.
        Homework pub = SchoolParser.parseHomeworkPub("{\"d\":\"h1\",\"v\":" + TIME + "}");
        assertEquals("h1", pub.getHomeworkId());
        assertEquals(TIME, Long.parseLong(pub.getPublishTimestamp()));
        List<Homework> listed = new ArrayList<Homework>();
        // The second entry has no "d" id and is dropped, so only one homework comes back.
        SchoolParser.parseHomeworks(list(work, new JSONObject().put("w", "no id")), listed);
        assertEquals(1, listed.size());
        // The list parser and the push parser must give the same fields from the same object.
        for (Homework got : Arrays.asList(listed.get(0), SchoolParser.parseHomeworkPush(work.toString()))) {
            assertEquals("h1", got.getHomeworkId());
            assertEquals("c1", got.getClassId());
            assertEquals("read", got.getWordContent());
            assertEquals("math", got.getSubject());
            assertEquals(30, got.getExpectTime());
            assertEquals(7, got.getPublisherId());
            assertEquals(String.valueOf(TIME), got.getPublishTimestamp());
            assertEquals("p1", got.getAttachs().get(0).getFileId());
            assertEquals(1, got.getAttachs().get(0).getFileType());
        }

        // The comment request with no attachments, plus the server's comment id "m", author "i"
        // and time "v".
        JSONObject comment = new JSONObject(SchoolPackge.getWorkCommentBody("h1", "c1", "good", null))
                .put("m", "m1").put("i", 8).put("v", TIME);
        List<HomeworkComment> comments = new ArrayList<HomeworkComment>();
        SchoolParser.parseHomeworkComments(list(comment), comments);
        assertEquals("m1", comments.get(0).getCommentId());
        assertEquals("h1", comments.get(0).getHomeworkId());
        assertEquals("good", comments.get(0).getCommentContent());
        assertEquals(8, comments.get(0).getPubUserId());
        assertEquals(String.valueOf(TIME), comments.get(0).getTimestamp());
        // The operate type comes from "y".
        assertEquals(2, SchoolParser.parseHomeworkOperate("{\"d\":\"h1\",\"y\":2,\"i\":8}").getOprateType());

        // The accounting request body itself parses as the push: use time 25, user 9.
        String spent = SchoolPackge.getUploadWorkAccountingBody("h1", "c1", 9, 25);
        assertEquals(25, SchoolParser.parseUseTimePush(spent).getUseTime());
        assertEquals(9, SchoolParser.parseUseTimePush(spent).getUserId());
        // The rows carry only the user "i" and the use time "ut", so the homework id argument is
        // stamped on each row.
        assertEquals("h1", SchoolParser.parseTimeAccountDetail(list(new JSONObject().put("i", 9).put("ut", 25)), "h1")
                .get(0).getHomeworkId());
    }

    @Test
    public void noticesAndCampusEntriesKeepTheirSchool() throws Exception {
        // The notice request plus the server's id "g", time "v", publisher "i" and receipt flag
        // "r".
        JSONObject notice = new JSONObject(SchoolPackge.getNoticePublishBody("s1", "c1", "trip", 2, "bring lunch",
                null, "http://l", "n9", null)).put("g", "n1").put("v", TIME).put("i", 7).put("r", 1);
        NoticeEntity got = SchoolParser.parseClassNotice(notice.toString());
        assertEquals("n1", got.getNoticeId());
        assertEquals("s1", got.getSchoolId());
        assertEquals("c1", got.getClassId());
        assertEquals("trip", got.getNoticeName());
        assertEquals("bring lunch", got.getNoticeContent());
        assertEquals(2, got.getType());
        assertEquals("http://l", got.getNoticeLink());
        assertEquals("n9", got.getPlayNo());
        assertEquals(7, got.getPublishUid());
        assertEquals(1, got.getReceipt());
        // With the class id "c" in the body, the class notice parser gives scope 1; after "c" is
        // removed, parseSchoolNotice gives 0.
        assertEquals(1, got.getScope());
        assertEquals(TIME, Long.parseLong(got.getNoticeTimestamp()));
        notice.remove("c");
        assertEquals(0, SchoolParser.parseSchoolNotice(notice.toString()).getScope());

        JSONObject entry = new JSONObject().put("g", "e1").put("y", 4).put("t", "news").put("l", "http://n").put("v", TIME);
        // The list carries school 's1' at the top level under "x"; the first entry has no "x" and
        // takes 's1', while the second has its own "x", 's2', and keeps it.
        List<CampusEntity> entries = SchoolParser.parseSchoolNoticeList(new JSONObject(list(entry,
                new JSONObject(entry.toString()).put("g", "e2").put("x", "s2"))).put("x", "s1").toString());
        assertEquals("s1", entries.get(0).getSchoolId());
        assertEquals("s2", entries.get(1).getSchoolId());
        assertEquals("news", entries.get(0).getNoticeTitle());
        assertEquals(TIME, entries.get(0).getPubTime());
        // The push reads the school id from the entry itself, so "x" is added to it first.
        assertEquals("e1", SchoolParser.parsePushSchoolNotice(entry.put("x", "s1").toString()).getNoticeId());
    }

    @Test
    public void userInfoGivesSchoolsClassesAndRoles() throws Exception {
        // A class with id "c", group "gi", children "ch" and subjects "s".
        JSONObject clazz = new JSONObject().put("c", "c1").put("t", "Class 1").put("gi", 55)
                .put("ch", new JSONArray(Arrays.asList(21, 22))).put("s", new JSONArray(Arrays.asList("math", "art")));
        // The second class has no "c" id, so the user ends up with one class.
        JSONObject school = new JSONObject().put("x", "s1").put("t", "North")
                .put("a", new JSONArray(Arrays.asList(clazz, new JSONObject().put("t", "no id"))));
        String body = new JSONObject().put("i", 7).put("j", "110").put("n", "Ann").put("p", "123")
                .put("a", new JSONArray(Arrays.asList(school))).toString();

        SchoolUser user = SchoolParser.parseUserInfo(body);
        assertEquals(7, user.getUserId());
        assertTrue(user.isTeacher());
        assertTrue(user.isParent());
        assertFalse(user.isStudent());
        assertEquals("s1", user.getSchools().get(0).getSchoolId());
        assertEquals("North", user.getSchools().get(0).getSchoolName());
        // findClass looks a class up by id, and the class carries the id of the school that holds
        // it.
        ClassEntity got = user.findClass("c1");
        assertEquals(1, user.getClasses().size());
        assertEquals("s1", got.getSchoolId());
        assertEquals(55, got.getGroupId());
        // findChild returns the class's first child id, 21.
        assertEquals(21, user.findChild("c1"));
        assertEquals(Arrays.asList("math", "art"), got.getList());
        // The detail parser reads the same body; with one valid class, the class names come to
        // just "Class 1".
        SchoolUserExtrasInfo info = SchoolParser.parseUserSchoolDetail(body);
        assertEquals("North", info.getSchoolName());
        assertEquals("Class 1", info.getAllClassName());
        assertTrue(info.getSelf().isParent());

        List<String> subjects = new ArrayList<String>();
        // The subjects parser returns the class id and appends both subjects to the list passed
        // in.
        assertEquals("c1", SchoolParser.parseClassSubjects(clazz.toString(), subjects));
        assertEquals(2, subjects.size());
        // The students get the class id from the top-level "c", and their parent ids from "ps"
        // joined with a comma into "7,8".
        StUser student = SchoolParser.parseStUserList(new JSONObject(list(new JSONObject().put("i", 21)
                .put("ps", new JSONArray(Arrays.asList(7, 8))))).put("c", "c1").toString()).get(0);
        assertEquals("c1", student.getClassId());
        assertEquals("7,8", student.getParentIds());
    }

    @Test
    public void activitiesFootprintsNotesAndExamsKeepTheRequestFields() throws Exception {
        // The activity request, with start TIME and end TIME + 1, plus the server's id "g", time
        // "v" and publisher "i".
        JSONObject active = new JSONObject(SchoolPackge.getClassActivesPublishBody("s1", "c1", "picnic", TIME,
                TIME + 1, "at noon", null, "", null)).put("g", "a1").put("v", TIME).put("i", 7);
        ActiveEntity got = SchoolParser.parseActiveList(list(active)).get(0);
        assertEquals("a1", got.getActiveId());
        assertEquals("s1", got.getSchoolId());
        assertEquals("picnic", got.getActiveName());
        assertEquals(TIME + 1, got.getEndTime());
        assertEquals(7, got.getPubId());
        assertEquals("at noon", SchoolParser.parseActivePush(active.toString()).getWordContent());
        // The participate request plus the server's entry id "m", user "i" and time "v".
        JSONObject joined = new JSONObject(SchoolPackge.getActiveParticipateBody("s1", "c1", "a1", "us", "fun", null,
                null)).put("m", "p1").put("i", 8).put("v", TIME);
        assertEquals("a1", SchoolParser.parseActivePaticiList(list(joined)).get(0).getActiveId());

        // The location "30.5,114.3" is split at the comma: the first part becomes the latitude and
        // the second the longitude.
        JSONObject foot = new JSONObject(SchoolPackge.getFootMilepostNewBody(7, "park", "30.5,114.3", "Main St",
                "walk", null, null)).put("g", "f1").put("v", TIME);
        FootEntity pushed = SchoolParser.parseFootList(list(foot)).get(0);
        assertEquals("30.5", pushed.getLatitude());
        assertEquals("114.3", pushed.getLongtitude());
        assertEquals("Main St", pushed.getAddress());
        // The add-footprint reply gives its id from "g".
        assertEquals("f1", SchoolParser.parseAddFootResp("{\"g\":\"f1\",\"v\":1}").getId());
        assertEquals("park", SchoolParser.parseMilepostList(list(foot)).get(0).getName());
        // The count comes from "ct" and is 0 for bad bodies.
        assertEquals(3, SchoolParser.parseFootListResp("{\"ct\":3}"));
        // A note parsed from the create request plus "g" and "v" gets the status UPLOAD_OK.
        DiaryEntity note = SchoolParser.parseDiaryEntity(new JSONObject(SchoolPackge.createMyNoteBody("day", "1,2",
                null, "text", null, null)).put("g", "d1").put("v", TIME).toString());
        assertEquals("text", note.getContent());
        assertEquals(FileParam.UPLOAD_OK, note.getStatus());

        // The same exam list is read both as exams, by name "t", and as subjects, by id "a".
        String exams = list(new JSONObject().put("a", "x1").put("c", "c1").put("t", "final").put("fl", 2));
        assertEquals("final", SchoolParser.parseExamList(exams).get(0).getName());
        assertEquals("x1", SchoolParser.parseExamSubjects(exams).get(0).getId());
        // The total score "sr" is 95.5, which a float holds exactly, so the check below uses zero
        // tolerance.
        JSONObject scores = new JSONObject().put("i", 21).put("t", "final").put("sr", 95.5).put("v", TIME)
                .put("ss", new JSONArray(Arrays.asList(new JSONObject().put("t", "math").put("sr", 90).put("rk", 2))));
        ExamResultEntity result = SchoolParser.parseAchievements(list(scores)).get(0);
        assertEquals(95.5f, result.getScore(), 0f);
        assertEquals(2, result.getSubjectResults().get(0).getRanking());
        ExamResultNotify notify = SchoolParser.parseExamResultPush(scores.toString());
        // The push maps each subject name to its score as a string, so the int 90 becomes "90".
        assertEquals("90", notify.getSubjectScores().get("math"));
        assertEquals(TIME, notify.getTimestamp());
    }

    @Test
    public void badOrEmptyBodiesGiveNullOrNothing() {
        // Null, empty, truncated JSON, markup and a top-level array, given to the parsers that
        // read one object.
        for (String bad : new String[]{null, "", "{\"a\":", "<r/>", "[1]"}) {
            assertNull(SchoolParser.parseUserInfo(bad));
            assertNull(SchoolParser.parseUserSchoolDetail(bad));
            assertNull(SchoolParser.parseUserBaseInfoResp(bad));
            assertNull(SchoolParser.parseCampusRemindPush(bad));
            assertNull(SchoolParser.parseExamResultPush(bad));
            assertEquals(0, SchoolParser.parseFootListResp(bad));
            List<String> subjects = new ArrayList<String>();
            assertNull(SchoolParser.parseClassSubjects(bad, subjects));
            assertTrue(subjects.isEmpty());
        }
        // Also malformed: an entry without its id, and a list that is not an array.
        for (String bad : new String[]{null, "{\"a\":", "[1]", "{\"a\":5,\"t\":\"no id\"}"}) {
            assertNull(SchoolParser.parseHomeworkPub(bad));
            assertNull(SchoolParser.parseHomeworkDetail(bad));
            assertNull(SchoolParser.parseHomeworkOperate(bad));
            assertNull(SchoolParser.parseUseTimePush(bad));
            assertNull(SchoolParser.parseTimeAccountDetail(bad, "h1"));
            assertNull(SchoolParser.parseNoticeDetail(bad));
            assertNull(SchoolParser.parsePushSchoolNotice(bad));
            assertNull(SchoolParser.parseSchoolNoticeList(bad));
            assertNull(SchoolParser.parseActiveList(bad));
            assertNull(SchoolParser.parseActiveDetail(bad));
            assertNull(SchoolParser.parseActivePaticiList(bad));
            assertNull(SchoolParser.parseAddFootResp(bad));
            assertNull(SchoolParser.parseAddMilepostResp(bad));
            assertNull(SchoolParser.parseFootList(bad));
            assertNull(SchoolParser.parseMilepostList(bad));
            assertNull(SchoolParser.parseDiaryList(bad));
            assertNull(SchoolParser.parseDiaryEntity(bad));
            assertNull(SchoolParser.parseFileParam(bad));
            assertNull(SchoolParser.parseSchool(bad));
            assertNull(SchoolParser.parseClass(bad));
            assertNull(SchoolParser.parseStUserList(bad));
            assertNull(SchoolParser.parseStTchUserList(bad));
            assertNull(SchoolParser.parseExamList(bad));
            assertNull(SchoolParser.parseExamSubjects(bad));
            assertNull(SchoolParser.parseAchievements(bad));
            // The homework list passed in must stay empty.
            List<Homework> homeworks = new ArrayList<Homework>();
            SchoolParser.parseHomeworks(bad, homeworks);
            assertTrue(homeworks.isEmpty());
        }
        // A well-formed list whose items are a number and an object without its id gives an empty
        // list, not null.
        assertTrue(SchoolParser.parseFootList("{\"a\":[5,{\"t\":\"no id\"}]}").isEmpty());
    }
}
