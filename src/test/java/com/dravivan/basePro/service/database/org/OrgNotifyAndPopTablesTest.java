/*
 * Checks the organisation notification table, the pop-up content table and the organisation table
 * against the per-user database, asserting unread counts, ordering, acknowledgement updates and
 * the replacement of an organisation stored twice. setUp initialises ProductConfig and
 * ServiceManager with the Robolectric application and only then opens the database for user
 * "1001", so every table singleton reached through getInstance works on that one database.
 * tearDown releases both the user and the record database, then sets DatabaseManager's static
 * instance field to null by reflection so the next test's getInstance does not return the released
 * manager.
 */
package com.dravivan.basePro.service.database.org;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.Interface.INotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.NotifyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.impl.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The organisation notification and pop-up content rules, through the tables of the per-user
 * database that DatabaseManager opens.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgNotifyAndPopTablesTest {

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ProductConfig.init(app);
        ServiceManager.getInstance().init(app);
        DatabaseManager.getInstance().initDatabase("1001");
    }

    @After
    public void tearDown() throws Exception {
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().releaseRecordDatabase();
        Field field = DatabaseManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Display names follow from the ids: apply(11, "o1", 7, 0, "100") gets org name "org o1" and
     * nickname "user7", the nickname the sorted-list check reads back.
     */
    private static ApplyEntry apply(int type, String orgId, int userId, int ack, String time) {
        ApplyEntry entry = new ApplyEntry();
        entry.setType(type);
        entry.setOrgId(orgId);
        entry.setOrgName("org " + orgId);
        entry.setUserId(userId);
        entry.setNickName("user" + userId);
        entry.setAck(ack);
        entry.setTimeStamp(time);
        return entry;
    }

    @Test
    public void notificationsAreStoredListedAndAnswered() {
        OrganizeNotifyTable table = OrganizeNotifyTable.getInstance();
        table.insertApply(apply(11, "o1", 7, 0, "100"));
        table.insertApply(apply(20, "o2", 8, 0, "300"));
        table.insertApply(apply(70, "o1", 7, 2, "200"));
        // Each new row counts as unread whatever its ack, so the row stored with ack 2 is counted
        // with the two stored with ack 0.
        assertEquals(3, table.queryUnReadNotifys(0));

        List<INotifyEntry> list = new ArrayList<INotifyEntry>();
        table.queryNotifysAll(list);
        assertEquals(3, list.size());
        // Sorting uses INotifyEntry's natural order, and the assertions expect the row at "300"
        // ahead of "200" and "100", so that order is newest first.
        Collections.sort(list);
        NotifyEntry newest = (NotifyEntry) list.get(0);
        assertEquals(20, newest.getType());
        assertEquals("o2", newest.getApplyEntry().getOrgId());
        assertEquals("user8", newest.getNickName());

        // answering an application: the pending row takes the answer and leaves the pending list
        List<NotifyEntry> pending = table.queryNotAckNotify(11, "o1", 7);
        assertEquals(1, pending.size());
        // The answer, ack 2, is written by the row id from the pending query; the type-20 row of
        // o2 and user 8 stays pending, so only that row changes.
        table.updateAck(pending.get(0).getId(), 2);
        assertTrue(table.queryNotAckNotify(11, "o1", 7).isEmpty());
        assertEquals(1, table.queryNotAckNotify(20, "o2", 8).size());

        // another administrator's answer reaches the applications only, not the answer rows
        table.insertApply(apply(11, "o1", 7, 0, "400"));
        // With a second type-11 row added ("400", ack 0), this call sets ack 3 on both type-11
        // rows, including the one already answered with 2, while the type-70 row for the same org
        // and user keeps 2.
        table.updateApplyAck("o1", 7, 3);
        list.clear();
        table.queryNotifysAll(list);
        for (INotifyEntry entry : list) {
            NotifyEntry notify = (NotifyEntry) entry;
            if (notify.getType() == 11) {
                assertEquals(3, notify.getAck());
            } else if (notify.getType() == 70) {
                assertEquals(2, notify.getAck());
            }
        }

        // The match is on type, org id and user id together; no type-80 row exists for o1 and user
        // 7 until the insert below.
        assertFalse(table.existNofify(80, "o1", 7));
        table.insertApply(apply(80, "o1", 7, 0, "500"));
        assertTrue(table.existNofify(80, "o1", 7));

        // opening the notification list marks everything read
        table.updateStatus(1);
        // After updateStatus(1) none of the five stored rows counts as unread.
        assertEquals(0, table.queryUnReadNotifys(0));
    }

    /**
     * Every content starts with status 0, which the first unread count below treats as unread.
     */
    private static OrganizeContent content(String orgId, String contentId, long time) {
        OrganizeContent content = new OrganizeContent();
        content.setOrgnizeId(orgId);
        content.setContentId(contentId);
        content.setName("title " + contentId);
        content.setTimeStamp(time);
        content.setStatus(0);
        content.setStyle(2);
        return content;
    }

    @Test
    public void popUpContentsAreQueriedApartFromOrgContents() {
        OrganizeEntry org = new OrganizeEntry();
        org.setId("o1");
        org.setName("Org One");
        // Only o1 gets an organisation row, so only its pushed group can carry an organisation
        // name.
        OrganizeTable.getInstance().insertOrgainze(org, false);
        OrganizePopContentTable pop = OrganizePopContentTable.getInstance();
        pop.insertOrgContent(content("o1", "c1", 100));
        pop.insertOrgContent(content("o1", "c2", 300));
        pop.insertOrgContent(content("o2", "c3", 200));

        // A null organisation id counts unread contents across all organisations: c1, c2 and c3
        // give 3.
        assertEquals(3, pop.queryContentUnReadCount(null));
        // The last push is the content with the largest time: c2 at 300 beats c3 at 200 and c1 at
        // 100.
        assertEquals("c2", pop.queryLastPushContent().getContentId());
        // One entry per organisation comes back, two here, in an order the test does not rely on,
        // hence the pick on the next line.
        List<OrganizeContent> feed = pop.queryPushContents();
        assertEquals(2, feed.size());
        OrganizeContent first = "o1".equals(feed.get(0).getOrgnizeId()) ? feed.get(0) : feed.get(1);
        // The o1 entry counts c1 and c2 unread and takes its name from the organisation table.
        assertEquals(2, first.getUnReadCount());
        assertEquals("Org One", first.getOrgnizeName());
        List<IIndexBean> history = new ArrayList<IIndexBean>();
        pop.queryContents("o1", history);
        assertEquals(2, history.size());
        assertEquals("c2", ((OrganizeContent) history.get(0)).getContentId());
        // Pop-up contents live in their own table, so the ordinary content table has no last push.
        assertNull(OrganizeContentTable.getInstance().queryLastPushContent());

        // opening an organisation's pop-up list reads its contents
        pop.updateContentStatus("o1", 1);
        // Marking o1 read leaves only c3 of o2 unread, so the count drops from 3 to 1.
        assertEquals(1, pop.queryContentUnReadCount(null));

        pop.clear();
        assertEquals(0, pop.queryContentUnReadCount(null));
        assertNull(pop.queryLastPushContent());
    }

    @Test
    public void storingAnOrgThatIsAlreadyStoredReplacesItWithTheNewValues() {
        OrganizeEntry subscribed = new OrganizeEntry();
        subscribed.setId("o9");
        subscribed.setName("Chess club");
        subscribed.setActor(1);
        OrganizeTable.getInstance().insertOrgainze(subscribed, false);

        // the creator's own copy arrives with the server's values, as after creating it
        OrganizeEntry created = new OrganizeEntry();
        created.setId("o9");
        created.setName("Chess club 2");
        created.setActor(5);
        created.setType(6);
        // The same id stored again with true, a new name, actor 5 and type 6: the name read back
        // is the second copy's and isUserInOrg holds for o9.
        OrganizeTable.getInstance().insertOrgainze(created, true);

        assertTrue(OrganizeTable.getInstance().exist("o9"));
        assertEquals("Chess club 2", OrganizeTable.getInstance().queryOrgainzeName("o9"));
        assertTrue(OrganizeTable.getInstance().isUserInOrg("o9"));
    }
}
