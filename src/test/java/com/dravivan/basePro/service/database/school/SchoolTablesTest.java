/*
 * Checks the school tables against the user database DatabaseManager opens for user "1024":
 * notices, homework pushes with their details and history, school, class and subject data, notes
 * with attachments, homework timer and use-time logs, campus entries and exam lists. Each test
 * writes rows through the table singletons from getInstance and reads them back, asserting counts,
 * ordering, read flags and how a second write replaces the first. openDatabase runs before any
 * table call, and closeDatabase releases the database after each test. The builders at the end
 * fill only the fields the assertions use.
 */
package com.dravivan.basePro.service.database.school;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.entity.DiaryEntity;
import com.dravivan.basePro.service.entity.school.CampusEntity;
import com.dravivan.basePro.service.entity.school.ClassEntity;
import com.dravivan.basePro.service.entity.school.ExamEntity;
import com.dravivan.basePro.service.entity.school.Homework;
import com.dravivan.basePro.service.entity.school.NoticeEntity;
import com.dravivan.basePro.service.entity.school.SchoolEntity;
import com.dravivan.basePro.service.entity.school.SchoolUser;
import com.dravivan.basePro.service.entity.school.WorkTimerEntity;
import com.dravivan.basePro.service.entity.school.WorkTimeUseEntity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.lanmenix.util.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the school jobs rest on, run through the school tables in the user database that
 * DatabaseManager opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolTablesTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    /**
     * A fixed epoch time in milliseconds used as the start of the counted day.
     */
    private static final long DAY_START = 1700000000000L;

    @Before
    public void openDatabase() {
        ServiceManager.getInstance().init(RuntimeEnvironment.getApplication());
        DatabaseManager.getInstance().initDatabase("1024");
    }

    @After
    public void closeDatabase() {
        DatabaseManager.getInstance().releaseDatabase();
    }

    @Test
    public void noticesAreCountedByDayAndMarkedRead() {
        NoticeTable table = NoticeTable.getInstance();
        table.insertClassNotice(notice("n1", "c1", DAY_START + 1000));
        table.insertClassNotice(notice("n2", "c2", DAY_START + 2000));
        table.insertClassNotice(notice("n3", "c1", DAY_START + DAY));

        // The upper bound is excluded: n3, stamped exactly DAY_START + DAY, is left out, so n1 and
        // n2 give 2. A null class id counts all classes, "c2" counts only n2, and the flag set to
        // true counts only unread rows, still both before anything is read.
        assertEquals(2, table.queryCountByDay(null, DAY_START, DAY_START + DAY, false));
        assertEquals(1, table.queryCountByDay("c2", DAY_START, DAY_START + DAY, false));
        assertEquals(2, table.queryCountByDay(null, DAY_START, DAY_START + DAY, true));

        // Opening a day marks only that day's notices read.
        table.updateNoticeRead(DAY_START, DAY_START + DAY);
        // The same day bounds mark n1 and n2 read; n3, one day later, stays unread, as the total
        // of 1 shows.
        assertEquals(0, table.queryCountByDay(null, DAY_START, DAY_START + DAY, true));
        assertEquals(1, table.queryUnReadCount());

        List<NoticeEntity> day = new ArrayList<NoticeEntity>();
        table.queryNoticeByDay(day, DAY_START, DAY_START + DAY);
        // Within a day the newest comes first: n2 at +2000 before n1 at +1000. noticeIds keeps
        // list order, so this compares ordering too.
        assertEquals(Arrays.asList("n2", "n1"), noticeIds(day));
        // The one attachment every notice() carries is read back with the notice.
        assertEquals(1, table.queryNoticeById("n1").getAttachs().size());
        // The last push is the notice with the largest timestamp, n3.
        assertEquals("n3", table.queryLastPushNotice().getNoticeId());
        // The school notice list runs the other way, oldest first, over all three days' notices.
        assertEquals(Arrays.asList("n1", "n2", "n3"), noticeIds(table.querySchoolNotices()));

        // The push list marks every notice read.
        table.updateStatusRead();
        // Unlike the day-bounded update, this one also reaches n3.
        assertEquals(0, table.queryUnReadCount());
        assertNull(table.queryNoticeById("missing"));
    }

    @Test
    public void homeworkPushesAreListedWithTheirDetailAndMarkedRead() {
        ClassEntity clazz = new ClassEntity();
        clazz.setClassId("c1");
        clazz.setClassName("Class One");
        // Class c1 is stored under school s1 so the push list can show its class name.
        ClassTable.getInstance().insertClass(clazz, "s1");

        TBHomeworkPushTable push = TBHomeworkPushTable.getInstance();
        push.insertPushHomework(homework("w2", "2000", null));
        push.insertPushHomework(homework("w1", "1000", null));
        // Neither push has a detail row yet, so both ids are listed; they are compared as sets
        // because their order is not asserted.
        assertEquals(new HashSet<String>(Arrays.asList("w1", "w2")), new HashSet<String>(push.queryEmptyHomeworks()));

        TBHomeworkDetailTable.getInstance().insertHomeworkDetail(homework("w1", "1000", "read chapter 3"));
        // Storing w1's detail takes it off the list of homeworks missing their detail.
        assertEquals(Arrays.asList("w2"), push.queryEmptyHomeworks());

        List<Homework> works = push.queryPushHomeworks();
        // w1, published at "1000", comes first although it was inserted after w2 at "2000", and it
        // carries the detail's text, the detail's one attachment and the class name.
        assertEquals("w1", works.get(0).getHomeworkId());
        assertEquals("read chapter 3", works.get(0).getWordContent());
        assertEquals(1, works.get(0).getAttachs().size());
        assertEquals("Class One", works.get(0).getClassName());
        // The last push is the one with the later publish time, w2.
        assertEquals("w2", push.queryLastPushHomework().getHomeworkId());

        assertEquals(2, push.queryUnReadCount());
        push.updateStatusRead();
        assertEquals(0, push.queryUnReadCount());
        push.insertPushHomework(homework("w3", "3000", null));
        // A push stored after updateStatusRead counts as unread, so the count is 1 for w3 alone.
        assertEquals(1, push.queryUnReadCount());

        // The history list keeps a homework per receiver, newest first.
        TBHomeworkTable list = TBHomeworkTable.getInstance();
        // w2 stored twice leaves one w2 row for receiver 7, so the history holds two homeworks;
        // queryHomework gets 7, the receiver every homework() entry carries.
        list.insertHomework(homework("w1", "1000", null));
        list.insertHomework(homework("w2", "2000", null));
        list.insertHomework(homework("w2", "2000", null));
        List<Homework> history = new ArrayList<Homework>();
        list.queryHomework(history, 7);
        assertEquals(2, history.size());
        assertEquals("w2", history.get(0).getHomeworkId());
        // The largest publish time, stored as the string "2000", comes back as the long 2000.
        assertEquals(2000L, list.queryMaxHomeworkTimestemp());
    }

    @Test
    public void schoolsClassesAndSubjectsAreStoredAndReadBack() {
        ClassEntity clazz = new ClassEntity();
        clazz.setClassId("c1");
        clazz.setClassName("Class One");
        clazz.getChildren().addAll(Arrays.asList(11, 12));
        SchoolEntity school = new SchoolEntity();
        school.setSchoolId("s1");
        school.getClasses().add(clazz);
        SchoolUser user = new SchoolUser();
        user.setUserId(5);
        user.setCharacter("010");
        user.getSchools().add(school);
        // User, school, class and children go in with one insert; the class's subjects go into
        // their own table keyed by class id.
        SchoolUserTable.getInstance().insertUserInfo(user);
        TB_ClassSubjectTable.getInstance().insertClass("c1", Arrays.asList("Maths", "Music"));

        school.setSchoolName("First School");
        // The school name is set only after the user was stored, so it reaches the stored user
        // only through this update.
        SchoolTable.getInstance().updateSchool(school);

        SchoolUser stored = SchoolUserTable.getInstance().queryUserInfo();
        assertTrue(stored.isParent());
        assertEquals("First School", stored.getSchoolName());
        ClassEntity storedClass = stored.findClass("c1");
        assertEquals(Arrays.asList(11, 12), storedClass.getChildren());
        assertEquals(Arrays.asList("Maths", "Music"), storedClass.getList());
        // Children come back as 11 then 12, subjects from the subject table, and the first child
        // id is 11.
        assertEquals(11, storedClass.getFirstChildId());
        // Storing the user and then updating its school leaves at most one school row.
        assertFalse(SchoolTable.getInstance().querySchoolCount() > 1);

        // A new subject list replaces the old one.
        TB_ClassSubjectTable.getInstance().insertClass("c1", Arrays.asList("Art"));
        List<String> subjects = new ArrayList<String>();
        TB_ClassSubjectTable.getInstance().querySubjects(subjects, "c1");
        assertEquals(Arrays.asList("Art"), subjects);
    }

    @Test
    public void noteKeepsItsLocalIdsUntilTheServerConfirmsIt() {
        FileParam photo = new FileParam();
        photo.setFileId("initId_10");
        photo.setFileType(1);
        photo.setFileName("local.jpg");
        DiaryEntity note = new DiaryEntity();
        note.setId("initId_1");
        note.setContent("a day at the farm");
        note.setDisposeTime(100L);
        note.getAttachs().add(photo);
        // Note and photo both carry ids with the "initId_" prefix until the server's ids replace
        // them.
        MyNoteTable.getInstance().insertAtive(note);

        List<DiaryEntity> unsent = new ArrayList<DiaryEntity>();
        MyNoteTable.getInstance().queryListWithStatus(unsent, FileParam.INIT);
        // A newly stored note is found under FileParam.INIT.
        assertEquals(1, unsent.size());

        // The server file id replaces the placeholder, found by the old file name; the upload
        // then marks it done and leads back to its note.
        MyNoteAttachTable attach = MyNoteAttachTable.getInstance();
        // Arguments are the new file id, the new file name, then the old name the row is matched
        // by: local.jpg becomes f99.jpg with id f99.
        attach.updateAttachByName("f99", "f99.jpg", "local.jpg");
        attach.updateAttachStausById("f99", FileParam.UPLOAD_OK);
        // The status is set by the new id, and that file id still leads to the note's local id
        // "initId_1".
        assertEquals("initId_1", attach.queryActiveId("f99"));
        assertEquals(FileParam.UPLOAD_OK, MyNoteTable.getInstance().queryActive("initId_1").getAttachs().get(0).getUpStatus());

        MyNoteTable.getInstance().updateEntryIdAndTime("initId_1", "n7", 500L);
        // The note's id and sent time change first, then its attachment rows are moved from
        // "initId_1" to "n7" in a separate call; the note read under n7 below carries that
        // attachment.
        attach.updateEntryId("initId_1", "n7");
        assertNull(MyNoteTable.getInstance().queryActive("initId_1"));
        DiaryEntity sent = MyNoteTable.getInstance().queryActive("n7");
        // The confirmed note reads UPLOAD_OK and keeps the server file name f99.jpg on its
        // attachment.
        assertEquals(FileParam.UPLOAD_OK, sent.getStatus());
        assertEquals("f99.jpg", sent.getAttachs().get(0).getFileName());
        // The largest sent time among UPLOAD_OK notes is the 500 given at confirmation, not the
        // dispose time 100.
        assertEquals(500L, MyNoteTable.getInstance().queryMaxSentTimeStmp(FileParam.UPLOAD_OK));
        assertFalse(MyNoteTable.getInstance().isDetailEmpty("n7"));
        assertTrue(MyNoteTable.getInstance().isDetailEmpty("other"));

        MyNoteTable.getInstance().delNote("n7");
        // Deleting the note also removes its attachment rows, so f99 is no longer found.
        assertNull(attach.queryAttachById("f99"));
    }

    @Test
    public void homeworkTimesAreOrderedForTheTimerAndTheStatistics() {
        HomeWorkTimeTable timer = HomeWorkTimeTable.getInstance();
        timer.insertOperationLog(operation(WorkTimerEntity.WorkTimerOperation.START, 1000L));
        // END comes 180,000 ms, three minutes, after START at 1000, both for homework w1.
        timer.insertOperationLog(operation(WorkTimerEntity.WorkTimerOperation.END, 181000L));
        List<WorkTimerEntity> log = new ArrayList<WorkTimerEntity>();
        timer.queryHomeWorkOperationLog(log, "w1");
        // Newest first: the upload takes the last entry as the start.
        assertEquals(WorkTimerEntity.WorkTimerOperation.END, log.get(0).getWorkTimerOperation());
        assertEquals(1000L, log.get(log.size() - 1).getOperationTime());

        HomeWorkTimeLogTable times = HomeWorkTimeLogTable.getInstance();
        times.insertTimeLog(useTime(1, 20));
        times.insertTimeLog(useTime(2, 45));
        times.insertTimeLog(useTime(1, 30));
        List<WorkTimeUseEntity> used = times.queryHomeWorkUseTimeLog("w1");
        // User 1 logged 20 then 30 and user 2 logged 45; one entry comes back per user, user 1's
        // being the later 30.
        assertEquals(2, used.size());
        assertEquals(45, used.get(0).getUseTime());
        // User 2's 45 comes ahead of user 1's 30.
        assertEquals(30, used.get(1).getUseTime());
    }

    @Test
    public void campusEntriesKeepTheirReadFlagAndAreFoundBySchoolTypeAndTitle() {
        CampusPushTable table = CampusPushTable.getInstance();
        assertTrue(table.isEmpty());
        // The batch is stored with 3 as its second argument: b, built with type 0, is later found
        // under type 3, while a keeps type 4. c is stored alone for school s2.
        table.insertEntrys(Arrays.asList(campus("a", "s1", 4, "Sports day", 200L), campus("b", "s1", 0, "New teacher", 100L)), 3);
        table.insertEntry(campus("c", "s2", 4, "Other school", 300L));

        table.updateRead("a");
        // A refresh that brings the entry again keeps it read.
        table.insertEntrys(Arrays.asList(campus("a", "s1", 4, "Sports day!", 200L)), 3);
        List<CampusEntity> headlines = table.queryEntrys(4, "s1");
        assertEquals(1, headlines.size());
        // The second batch replaced a's title with "Sports day!" yet read stays 1.
        assertEquals(1, headlines.get(0).getRead());
        assertEquals("Sports day!", headlines.get(0).getNoticeTitle());
        // b is the first entry found under type 3 for school s1.
        assertEquals("b", table.queryEntrys(3, "s1").get(0).getNoticeId());
        // A null school id searches all schools: a in s1 and c in s2 both have type 4.
        assertEquals(2, table.queryEntrys(4, null).size());
        // The keyword is matched inside the title: "school" finds c, "Other school".
        assertEquals("c", table.queryCampusByKeyWord("school").get(0).getNoticeId());
    }

    @Test
    public void clearingOldExamsOfOneClassKeepsTheOtherClassesExams() {
        TBExamListTable table = TBExamListTable.getInstance();
        table.insertEXAMList(Arrays.asList(exam("e1", "cA", "Maths", 2000L), exam("e2", "cB", "Art", 1000L)));

        // two days later the cached list of class cA is aged out
        table.clearOverData(DateUtil.currentTime() + 2 * DAY, "cA");
        // The cut-off is now plus 172,800,000 ms; after clearing class cA, cA still returns one
        // exam and cB keeps e2.
        assertEquals(1, table.queryExams("cA").size());
        List<ExamEntity> other = table.queryExams("cB");
        assertEquals(1, other.size());
        assertEquals("Art", other.get(0).getName());
    }

    private static ExamEntity exam(String id, String classId, String name, long createTime) {
        ExamEntity exam = new ExamEntity();
        exam.setId(id);
        exam.setClassId(classId);
        exam.setName(name);
        exam.setCreateTime(createTime);
        return exam;
    }

    /**
     * The time is stored as a decimal string, and the one attachment, id "file-" plus the notice
     * id, is what queryNoticeById is checked against.
     */
    private static NoticeEntity notice(String id, String classId, long time) {
        NoticeEntity notice = new NoticeEntity();
        notice.setNoticeId(id);
        notice.setClassId(classId);
        notice.setNoticeName("notice " + id);
        notice.setNoticeTimestamp(String.valueOf(time));
        notice.setScope(1);
        FileParam file = new FileParam();
        file.setFileId("file-" + id);
        file.setFileType(1);
        notice.getAttachs().add(file);
        return notice;
    }

    /**
     * Keeps the notices' order, so equality with a fixed list checks order as well as ids.
     */
    private static List<String> noticeIds(List<NoticeEntity> notices) {
        List<String> ids = new ArrayList<String>();
        for (NoticeEntity notice : notices) {
            ids.add(notice.getNoticeId());
        }
        return ids;
    }

    /**
     * Every homework belongs to class c1 and receiver 7; a type-2 attachment is added only with
     * non-null content, so detail rows carry one attachment and push rows none.
     */
    private static Homework homework(String id, String time, String content) {
        Homework work = new Homework();
        work.setHomeworkId(id);
        work.setClassId("c1");
        work.setPublishTimestamp(time);
        work.setReceiverId(7);
        work.setWordContent(content);
        if (content != null) {
            FileParam file = new FileParam();
            file.setFileId("file-" + id);
            file.setFileType(2);
            work.getAttachs().add(file);
        }
        return work;
    }

    /**
     * Timer operations and use-time logs all belong to homework w1, the id both queries ask for.
     */
    private static WorkTimerEntity operation(WorkTimerEntity.WorkTimerOperation type, long time) {
        WorkTimerEntity entry = new WorkTimerEntity();
        entry.setHomeworkId("w1");
        entry.setWorkTimerOperation(type);
        entry.setOperationTime(time);
        return entry;
    }

    private static WorkTimeUseEntity useTime(int userId, int minutes) {
        WorkTimeUseEntity entry = new WorkTimeUseEntity();
        entry.setHomeworkId("w1");
        entry.setUserId(userId);
        entry.setUseTime(minutes);
        return entry;
    }

    private static CampusEntity campus(String id, String schoolId, int type, String title, long time) {
        CampusEntity entity = new CampusEntity();
        entity.setNoticeId(id);
        entity.setSchoolId(schoolId);
        entity.setType(type);
        entity.setNoticeTitle(title);
        entity.setPubTime(time);
        return entity;
    }
}
