/*
 * Checks the demand, department, enterprise and file-share parsers against bodies built by
 * DemandPackage, DepartmentPackage and FileSharePackage. A demand follows one path through the
 * first test: it is created, pushed to the handler, listed in a batch, answered, and pushed back
 * to the originator. The same JSONObject is extended at each step so that later parsers see the
 * fields earlier steps added. The department tests copy request fields into hand-built replies.
 * The last test checks that malformed bodies give null or empty results instead of throwing.
 */
package com.dravivan.basePro.service.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.DemandHandlePushEntry;
import com.dravivan.basePro.service.entity.department.DemandPushEntry;
import com.dravivan.basePro.service.entity.department.DemandUnandleBatchEntry;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.dravivan.basePro.service.entity.department.DepartmentSyncEntity;
import com.dravivan.basePro.service.entity.department.EnterpriseEntity;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Department bodies: the server answers with what a request carried, plus the ids and times it
 * gave, and the parsers give back entities with the same fields.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentJsonTest {

    /**
     * Wraps the given objects in a JSON array stored under the given key, giving list replies of
     * the form {"a":[...]} or {"d":[...]}.
     */
    private static String list(String key, JSONObject... items) throws Exception {
        return new JSONObject().put(key, new JSONArray(Arrays.asList((Object[]) items))).toString();
    }

    @Test
    public void demandReachesApproverAndComesBackHandled() throws Exception {
        // A voice attachment with a duration, so the batch parse further down can be checked for
        // the duration as well as the id and type.
        FileParam voice = new FileParam();
        voice.setFileId("f1");
        voice.setFileType(3);
        voice.setDuration(12);
        // The server gives the demand an id and a time and pushes it to the approver (push 21).
        JSONObject demand = new JSONObject(DemandPackage.getDemandBody("e1", 2, "leave", 42, Arrays.asList(voice)))
                .put("m", "d1").put("o", 7).put("v", 1000L);
        // The create reply carries only the new id "m" and the time "v", and parseDemand takes the
        // id from "m".
        assertEquals("d1", DemandParser.parseDemand("{\"m\":\"d1\",\"v\":1000}").getDemandId());

        DemandPushEntry push = DemandParser.parseDemandPush(demand.toString());
        assertEquals("d1", push.getDemandId());
        assertEquals("e1", push.getEnterPriseId());
        assertEquals(2, push.getDemandType());
        assertEquals("leave", push.getDesc());
        assertEquals(7, push.getOriginator());
        assertEquals(42, push.getHandlerId());
        assertEquals(1000L, push.getLunchTime());
        // The demand has no answer yet, so the handle result reads 0; after "r" is copied in
        // further down it reads 2.
        assertEquals(0, push.getHandleResult());

        // Push 30 and the 33/31 request share one shape; the 31 reply lists the stored demands.
        String batchBody = DemandPackage.getDemandUnhandleBatchBody(Arrays.asList("d1"));
        assertEquals(Arrays.asList("d1"), DemandParser.parseDemandUnhandlePush(batchBody).getDemandUnhandle());
        // The second list entry has no "m" id, so the batch parser drops it and only the real
        // demand remains.
        DemandUnandleBatchEntry batch = DemandParser.parseDemandUnhandleBatch(
                list("a", demand, new JSONObject().put("c", "no id")));
        assertEquals(1, batch.getDemandUnhandle().size());
        DemandUnandleBatchEntry.ChildEntry child = batch.getDemandUnhandle().get(0);
        assertEquals(42, child.getHandler());
        assertEquals("leave", child.getContentDesc());
        // Id 'f1', type 3 and duration 12 all come back from the stored demand's attachment list.
        FileParam attach = child.getAttaths().get(0);
        assertEquals("f1", attach.getFileId());
        assertEquals(3, attach.getFileType());
        assertEquals(12, attach.getDuration());

        // The approver's answer updates the stored demand, which goes to the originator (push 23).
        JSONObject handle = new JSONObject(DemandPackage.getDemandHandleBody("e1", "d1", 2));
        // The answer body carries the result under "r", which parseDemandHandle reads back as 2.
        assertEquals(2, DemandParser.parseDemandHandle(handle.toString()).getHandleResult());
        // The stored demand gains the answer's result and a handle time "w" of 2000, later than
        // its launch time "v" of 1000; the handled push keeps both times apart.
        demand.put("r", handle.getInt("r")).put("w", 2000L);
        DemandHandlePushEntry handled = DemandParser.parseDemandHandledPush(demand.toString());
        assertEquals("d1", handled.getDemandId());
        assertEquals(2, handled.getHandleResult());
        assertEquals(2000L, handled.getHandleTime());
        assertEquals(1000L, handled.getLaunchTime());
        assertEquals(7, handled.getOriginator());
    }

    @Test
    public void departmentRepliesCarryWhatTheRequestsSent() throws Exception {
        // The add request carries the key under "k", and the reply gives the new department id
        // under "d".
        JSONObject add = new JSONObject(DepartmentPackage.getDepartmentAddBody("e1", "Sales", "key1"));
        assertEquals("key1", add.getString("k"));
        // DepartmentService stores the new department under getEnterpriseId().
        assertEquals("dep9", DepartmentParser.parseDepartmentAdd(
                new JSONObject().put("d", "dep9").put("n", add.getString("n")).toString()).getEnterpriseId());

        // The sync reply lists departments under "d", each with staff objects under "u"; its "t"
        // of 150 is a later sync time than the 100 the request sent.
        JSONObject sync = new JSONObject(DepartmentPackage.getSyncDepartmentBody(100L, "e1"));
        JSONObject dept = new JSONObject().put("d", "dep9").put("n", "Sales")
                .put("u", new JSONArray().put(new JSONObject().put("i", 5)));
        DepartmentSyncEntity synced = DepartmentParser.parseSyncDepartment(
                new JSONObject(list("d", dept)).put("t", 150L).put("e", sync.getString("e")).toString());
        assertEquals(150L, synced.getSyncTime());
        DepartmentEntity department = synced.getDepartmentList().get(0);
        assertEquals("dep9", department.getDepartmentId());
        assertEquals("Sales", department.getDepartmentName());
        // Each staff entry's "i" becomes the user id of a member of that department.
        assertEquals(5, department.getStuffs().get(0).getUserId());

        JSONObject employees = new JSONObject(DepartmentPackage.getDepartEmployeeSyncBody(0L, "dep9", "e1"));
        // The employee reply echoes the request's "t" and lists users under "u"; user 6 at index 1
        // shows that the list order is kept.
        List<UserEntity> users = DepartmentParser.parseDepartEmployeeSync(
                new JSONObject(list("u", new JSONObject().put("i", 5), new JSONObject().put("i", 6)))
                        .put("t", employees.getLong("t")).toString());
        assertEquals(6, users.get(1).getUserId());

        JSONObject auth = new JSONObject(DepartmentPackage.getEnterpriseAuthBody("admin", "md5", "e1"));
        // The enterprise auth reply hands the key back under "k".
        assertEquals("key1", DepartmentParser.parseEnterpriseAuth(
                new JSONObject().put("k", "key1").put("e", auth.getString("e")).toString()).getKey());
        // Longitude "g" and latitude "l" are read as floats, so the checks below allow 0.001 of
        // error; "j" of 1 becomes the enterprise manager flag.
        JSONObject enterprise = new JSONObject().put("e", "e1").put("n", "Acme").put("g", 116.5).put("l", 39.9).put("j", 1);
        EnterpriseEntity parsed = DepartmentParser.parseEnterprisePost(list("a", enterprise)).getEnterpriseList().get(0);
        assertEquals("Acme", parsed.getEnterpriseName());
        assertEquals(116.5f, parsed.getLongitude(), 0.001f);
        assertEquals(39.9f, parsed.getLatitude(), 0.001f);
        assertEquals(1, parsed.getEnterpriseManager());
    }

    @Test
    public void fileShareRepliesGiveFoldersFilesAndIds() throws Exception {
        // The folder entry has no enterprise field, so the enterprise id passed as the first
        // argument is stamped on each folder.
        List<ShareFileDir> dirs = FileShareParser.parseShareFileDir("e1",
                list("a", new JSONObject().put("f", "dir1").put("n", "Docs").put("pm", 6)));
        assertEquals("dir1", dirs.get(0).getId());
        assertEquals("e1", dirs.get(0).getEnterpriseId());
        assertEquals(6, dirs.get(0).getPermissionMem());

        // The listing entry reuses the upload request's name "n" and type "y"; the file id comes
        // from "q", and the directory id comes from the argument.
        JSONObject up = new JSONObject(FileSharePackage.getUploadShareFileKey("e1", "dir1", "a.doc", 4));
        List<ShareFile> files = FileShareParser.parseShareFile("e1", "dir1",
                list("a", new JSONObject().put("q", "q1").put("n", up.getString("n")).put("y", up.getInt("y"))));
        assertEquals("q1", files.get(0).getId());
        assertEquals("a.doc", files.get(0).getName());
        assertEquals(4, files.get(0).getFileType());
        assertEquals("dir1", files.get(0).getDirId());

        ShareFile file = new ShareFile();
        // The key reply fills the given file in place with the id from "q"; a following non-JSON
        // body leaves that id at "q2".
        FileShareParser.parserGetUpFileKey(file, "{\"q\":\"q2\",\"k\":\"secret\"}");
        assertEquals("q2", file.getId());
        FileShareParser.parserGetUpFileKey(file, "oops");
        assertEquals("q2", file.getId());
    }

    @Test
    public void badBodiesGiveNullOrEmptyWithoutThrowing() {
        // Besides empty and non-JSON input, the last body holds numbers where the parsers expect
        // arrays under "a" and "d".
        for (String bad : new String[]{null, "", "not json", "[1]", "{\"a\":5,\"d\":7}"}) {
            assertNull(DemandParser.parseDemandPush(bad));
            assertNull(DemandParser.parseDemandUnhandleBatch(bad));
            assertNull(DemandParser.parseDemandHandledPush(bad));
            assertNull(FileShareParser.parseShareFileDir("e1", bad));
            // DepartmentService reads these without a null check.
            assertTrue(DepartmentParser.parseDepartEmployeeSync(bad).isEmpty());
            assertTrue(DepartmentParser.parseSyncDepartment(bad).getDepartmentList().isEmpty());
            assertTrue(DepartmentParser.parseEnterprisePost(bad).getEnterpriseList().isEmpty());
            // On failure the auth parser still returns an entity, only with a null key.
            assertNull(DepartmentParser.parseEnterpriseAuth(bad).getKey());
        }
        // An object holding only a demand id, without the list the batch body carries, gives null.
        assertNull(DemandParser.parseDemandUnhandlePush("{\"m\":\"d1\"}"));
    }
}
