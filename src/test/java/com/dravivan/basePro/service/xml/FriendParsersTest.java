/*
 * Checks the friend-side XML parsers against literal bodies. The bodies cover batch and single
 * user replies, full and partial friend-list syncs with their timestamp, online and offline
 * status, the invite and push-info pushes, and malformed input. Each test hands a body to a static
 * parser and asserts on the returned value or on the caller's lists that the parser fills. The
 * Robolectric runner gives the parsers an Android runtime on the plain JVM.
 */
package com.dravivan.basePro.service.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.service.entity.FriendInvite;
import com.dravivan.basePro.service.entity.PushInfoEntity;
import com.dravivan.basePro.service.entity.UserEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The friend, profile and registration replies and pushes, as the server writes them. */
@RunWith(RobolectricTestRunner.class)
public class FriendParsersTest {

    @Test
    public void userRepliesGiveTheUsersWithTheirFields() {
        // parseBatchUsers appends to the list it is given instead of returning one, so the test
        // owns the list and inspects it afterwards.
        List<UserEntity> users = new ArrayList<UserEntity>();
        // Of the three u elements, the second has no i and is expected to be dropped, which is why
        // the size is 2 and index 1 holds id 9; the CDATA name carries markup characters that must
        // come back literally.
        BatchPushParser.parseBatchUsers("<r><u><i>7</i><n><![CDATA[A <b> & c]]></n><h>1</h><m>138</m></u>"
                + "<u><n>no id</n></u><u><i>9</i><s>1</s></u></r>", users);
        assertEquals(2, users.size());
        assertEquals(7, users.get(0).getUserId());
        assertEquals("A <b> & c", users.get(0).getActUserName());
        // As the asserts read it, h set to 1 gives the head flag, m the cell phone as text and s
        // set to 1 the male flag.
        assertTrue(users.get(0).isHasHead());
        assertEquals("138", users.get(0).getCellPhone());
        assertEquals(9, users.get(1).getUserId());
        assertTrue(users.get(1).isMale());

        // ExtraQueryParser takes the birthday from b and the signature from d.
        UserEntity extra = ExtraQueryParser.parseUser("<r><i>7</i><b>2000-01-02</b><d><![CDATA[hi]]></d></r>");
        assertEquals("2000-01-02", extra.getBirthday());
        assertEquals("hi", extra.getSignature());
        // The id comes back as the element's text, a String, not a number.
        assertEquals("7", UserIdParser.parseUserIds("<r><i>7</i></r>"));
    }

    @Test
    public void friendListSyncsTellFullFromPartial() {
        // f set to 1 marks a full sync; parseUserIds returns the t value and appends each i value
        // to ids in document order.
        String full = "<r><f>1</f><t>ts2</t><i>7</i><i>9</i></r>";
        List<String> ids = new ArrayList<String>();
        assertTrue(FullSyncParser.isFullSync(full));
        assertEquals("ts2", FullSyncParser.parseUserIds(full, ids));
        assertEquals(Arrays.asList("7", "9"), ids);

        // Without f the body is a partial sync: i values are added friends and d values removed
        // ones, each going to its own list.
        String part = "<r><t>ts3</t><i>5</i><d>9</d></r>";
        List<String> added = new ArrayList<String>();
        List<String> removed = new ArrayList<String>();
        assertFalse(FullSyncParser.isFullSync(part));
        assertEquals("ts3", PartSyncParser.parseUserIds(part, added, removed));
        assertEquals(Arrays.asList("5"), added);
        assertEquals(Arrays.asList("9"), removed);
        assertEquals("ts3", TimestampParser.parseTimestamp("<r><t>ts3</t></r>"));

        List<String> on = new ArrayList<String>();
        List<String> off = new ArrayList<String>();
        // Ids under o go to the first list and ids under x to the second.
        StatusParser.parseStatus("<r><o>5</o><x>9</x></r>", on, off);
        assertEquals(Arrays.asList("5"), on);
        assertEquals(Arrays.asList("9"), off);
    }

    @Test
    public void pushesGiveTheSenderAndChange() {
        // The t value becomes the notify time as a long, 1500.
        FriendInvite invite = FriendInviteParser.parseInvite("<r><i>7</i><n><![CDATA[Ann]]></n><t>1500</t></r>");
        assertEquals(7, invite.getUserId());
        assertEquals("Ann", invite.getUserName());
        assertEquals(1500L, invite.getNotifyTime());

        // y is read as the push type.
        PushInfoEntity info = PushInfoParser.parseUser("<r><y>1</y><i>7</i><n><![CDATA[Bo]]></n></r>");
        assertEquals(1, info.getType());
        assertEquals(7, info.getUserId());
        assertEquals("Bo", info.getNickname());
    }

    @Test
    public void badBodiesGiveNullOrNothing() {
        // One failure per body: null, empty, unclosed XML, JSON instead of XML, and a non-numeric
        // id; every parser must return null, return false or add nothing rather than throw.
        for (String bad : new String[]{null, "", "<r><i>7</i>", "{\"i\":7}", "<r><i>x</i></r>"}) {
            // A fresh list for each body, so an entry left from an earlier case cannot hide a
            // failure.
            List<UserEntity> users = new ArrayList<UserEntity>();
            BatchPushParser.parseBatchUsers(bad, users);
            assertTrue(users.isEmpty());
            assertNull(BaseQueryParser.parseUser(bad));
            assertNull(UserIdParser.parseUserIds(bad));
            assertNull(FriendInviteParser.parseInvite(bad));
            assertNull(PushInfoParser.parseUser(bad));
            assertNull(TimestampParser.parseTimestamp(bad));
            assertFalse(FullSyncParser.isFullSync(bad));
        }
    }
}
