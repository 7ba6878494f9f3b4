/*
 * Tests the tables for demands to approve, launched demands, attachments, departments and staff
 * against user 1001's database under Robolectric. setUp opens that database and creates the three
 * demand tables by hand on its handle. tearDown closes the databases and clears DatabaseManager's
 * singleton, so each test starts from a new handle. The helpers build push entries that all name
 * 1001 as handler and pull demand ids from either entry type, so the tests can check order.
 */
package com.dravivan.basePro.service.database.department;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.Interface.IDepartmentService;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.DemandHandlePushEntry;
import com.dravivan.basePro.service.entity.department.DemandPushEntry;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.dravivan.basePro.service.impl.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The approval, launched-demand and department rules of the work platform, through the tables of
 * the per-user database that DatabaseManager opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentTablesTest {

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ProductConfig.init(app);
        ServiceManager.getInstance().init(app);
        // Opens the per-user database for "1001" and returns its handle, which the demand tables
        // below are created on.
        SQLiteDatabase db = DatabaseManager.getInstance().initDatabase("1001");
        // The demand tables are opened this way by DatabaseManager for products other than kcb,
        // which the resources here name.
        DemandPushTable.getInstance().updateTable(db);
        DemandHandlePushTable.getInstance().updateTable(db);
        DemandAttachTable.getInstance().createTable(db);
    }

    @After
    public void tearDown() throws Exception {
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().releaseRecordDatabase();
        // Clearing "instance" makes the next test get a new DatabaseManager instead of one bound
        // to closed files.
        Field field = DatabaseManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static DemandPushEntry push(String id, String enterprise, int type, String desc, int originator,
                                        long time) {
        DemandPushEntry entry = new DemandPushEntry();
        entry.setDemandId(id);
        entry.setEnterPriseId(enterprise);
        entry.setDemandType(type);
        entry.setDesc(desc);
        entry.setOriginator(originator);
        entry.setLunchTime(time);
        // Every push names 1001, the user whose database is open, as handler.
        entry.setHandlerId(1001);
        return entry;
    }

    private static List<String> ids(List<?> entries) {
        List<String> ids = new ArrayList<String>();
        for (Object entry : entries) {
            // Accepts lists of either entry type; any other element type fails the cast.
            ids.add(entry instanceof DemandPushEntry ? ((DemandPushEntry) entry).getDemandId()
                    : ((DemandHandlePushEntry) entry).getDemandId());
        }
        return ids;
    }

    @Test
    public void demandsToApproveAreListedByStatusAndFilters() {
        DemandPushTable table = DemandPushTable.getInstance();
        table.insertToMyApproved(push("d1", "e1", 1, "sick leave", 7, 100));
        table.insertToMyApproved(push("d2", "e1", 2, "use the car", 8, 200));
        table.insertToMyApproved(push("d3", "e1", 1, "family leave", 8, 300));
        table.insertToMyApproved(push("d4", "e2", 1, "leave", 9, 400));
        FileParam photo = new FileParam();
        photo.setFileId("f1");
        photo.setFileType(1);
        DemandAttachTable.getInstance().insertAttachs("d2", Arrays.asList(photo));

        List<DemandPushEntry> list = new ArrayList<DemandPushEntry>();
        table.queryMyApproved(list, 0);
        // Status 0 lists waiting demands by latest launch first, whatever the enterprise: d4 at
        // 400, d3 at 300, d2 at 200, d1 at 100. The not-read count covers only e1's three.
        assertEquals(Arrays.asList("d4", "d3", "d2", "d1"), ids(list));
        assertEquals(3, table.queryNotReadCount("e1"));

        // handling moves a demand to the approved list; opening it marks it read
        table.updateHandleResult("d2", 1);
        // Handle result 1 moves d2 to the status 1 list, and marking it read drops e1's not-read
        // count from 3 to 2.
        table.updateIsRead("d2");
        list.clear();
        table.queryMyApproved(list, 1);
        assertEquals(Arrays.asList("d2"), ids(list));
        assertEquals(1, list.get(0).getHandleResult());
        assertEquals(2, table.queryNotReadCount("e1"));
        // The photo attached to d2 earlier is read back by demand id.
        assertEquals("f1", table.queryDemandAttaths("d2").get(0).getFileId());

        // the search replaces the list; type, originator, keyword and order narrow it
        table.queryByConditions(list, null, 0, 0, 0, 0, "e1");
        // The search first empties the list, which held d2, and returns only e1's waiting demands:
        // d3 and d1, since d2 is handled and d4 belongs to e2.
        assertEquals(Arrays.asList("d3", "d1"), ids(list));
        table.queryByConditions(list, "leave", 0, 1, 1, 8, "e1");
        // With keyword "leave", type 1 and originator 8, only d3 fits; d1 was sent by 7.
        assertEquals(Arrays.asList("d3"), ids(list));
        table.queryByConditions(list, null, 0, 0, 1, 0, "e1");
        // Changing only the fifth argument to 1 turns the order to oldest first.
        assertEquals(Arrays.asList("d1", "d3"), ids(list));

        List<Integer> users = new ArrayList<Integer>();
        table.queryUserIdsByStatus(users, 0, "e1");
        // Originators of e1's waiting demands: 7 for d1 and 8 for d3.
        assertEquals(2, users.size());
        assertTrue(users.contains(7) && users.contains(8));

        // a login clears what is still waiting: the server sends it again
        table.clearUnapprovedData();
        list.clear();
        table.queryMyApproved(list, 0);
        // The waiting list is empty, but handled d2 is kept.
        assertTrue(list.isEmpty());
        table.queryMyApproved(list, 1);
        assertEquals(Arrays.asList("d2"), ids(list));
        // Deleting by id also removes a handled demand.
        table.delDemandById("d2");
        list.clear();
        table.queryMyApproved(list, 1);
        assertTrue(list.isEmpty());
    }

    @Test
    public void launchedDemandsMoveFromWaitingToHandled() {
        DemandHandlePushTable table = DemandHandlePushTable.getInstance();
        // as DemandFragment stores a sent demand: read, no enterprise, so the current one
        int self = ServiceManager.getInstance().getIAuthService().getSelfId();
        // The current enterprise for the signed-in user is stored under the self id joined to the
        // key, so a sent demand with no enterprise is listed under e1.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences(IDepartmentService.SHARE_FILE_CURRENT_ENTERPRISE, Context.MODE_PRIVATE)
                .edit().putString(self + IDepartmentService.SHARE_CURRENT_ENTERPRISE_ID, "e1").commit();
        DemandHandlePushEntry sent = new DemandHandlePushEntry();
        sent.setDemandId("d1");
        sent.setDesc("sick leave");
        sent.setHandlerId(5);
        sent.setLaunchTime(100);
        // Sent demands are stored as read, so e1's not-read count below is 0.
        sent.setIsRead(1);
        FileParam voice = new FileParam();
        voice.setFileId("a1");
        voice.setFileType(2);
        sent.setAttaths(Arrays.asList(voice));
        table.insertToILaunched(sent);

        List<DemandHandlePushEntry> list = new ArrayList<DemandHandlePushEntry>();
        table.queryILaunched(list, 0, "e1");
        assertEquals(Arrays.asList("d1"), ids(list));
        assertEquals(5, list.get(0).getHandlerId());
        assertEquals(0, table.queryNotReadCount("e1"));
        // The voice attachment was stored with the demand and is found through DemandPushTable's
        // attachment lookup.
        assertEquals("a1", DemandPushTable.getInstance().queryDemandAttaths("d1").get(0).getFileId());
        assertTrue(table.exist("d1"));
        assertFalse(table.exist("d2"));

        // the handled push (cid 23) for a stored demand
        table.updateIsRead("d1", 0);
        table.updateHandleResult("d1", 3);
        table.updateDemandTime("d1", 500);
        list.clear();
        table.queryILaunched(list, 0, "e1");
        assertTrue(list.isEmpty());
        table.queryILaunched(list, 1, "e1");
        assertEquals(3, list.get(0).getHandleResult());
        assertEquals(500, list.get(0).getHandleTime());
        assertEquals(1, table.queryNotReadCount("e1"));
        assertEquals(0, table.queryNotReadCount("e2"));

        table.delDemandById("d1");
        assertFalse(table.exist("d1"));
    }

    @Test
    public void departmentsKeepTheirMembers() {
        DepartmentEntity sales = new DepartmentEntity();
        sales.setDepartmentId("s");
        sales.setDepartmentName("Sales");
        UserEntity user = new UserEntity();
        user.setUserId(42);
        sales.getStuffs().add(user);
        DepartmentEntity hr = new DepartmentEntity();
        hr.setDepartmentId("h");
        hr.setDepartmentName("HR");
        // Both departments are stored under e1, with Sales carrying member 42.
        DepartmentTable.getInstance().insertDepartments(Arrays.asList(sales, hr), "e1");

        List<DepartmentEntity> list = new ArrayList<DepartmentEntity>();
        DepartmentTable.getInstance().queryDepartments(list, "e1");
        assertEquals(2, list.size());
        assertEquals("Sales", list.get(0).getDepartmentName());
        assertEquals(42, list.get(0).getStuffs().get(0).getUserId());

        // a department sync without members renames and keeps them
        DepartmentEntity renamed = new DepartmentEntity();
        renamed.setDepartmentId("s");
        renamed.setDepartmentName("Sales 2");
        // A sync that carries only s and no members renames s and keeps both HR and member 42.
        DepartmentTable.getInstance().insertDepartments(Arrays.asList(renamed), "e1");
        list.clear();
        DepartmentTable.getInstance().queryDepartments(list, "e1");
        assertEquals(2, list.size());
        // The order after the update is not assumed, so s is picked by id.
        DepartmentEntity stored = "s".equals(list.get(0).getDepartmentId()) ? list.get(0) : list.get(1);
        assertEquals("Sales 2", stored.getDepartmentName());
        assertEquals(1, stored.getStuffs().size());

        // Deleting s also removes its members from the staff table and leaves HR.
        DepartmentTable.getInstance().deleteDepartment("e1", "s");
        list.clear();
        DepartmentTable.getInstance().queryDepartments(list, "e1");
        assertEquals(1, list.size());
        List<UserEntity> members = new ArrayList<UserEntity>();
        StuffTable.getInstance().queryStuffs(members, "s", "e1");
        assertTrue(members.isEmpty());
        list.clear();
        // Departments are kept per enterprise; e2 has none.
        DepartmentTable.getInstance().queryDepartments(list, "e2");
        assertTrue(list.isEmpty());
    }
}
