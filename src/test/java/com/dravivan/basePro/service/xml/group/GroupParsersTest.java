/*
 * Checks the group XML parsers on literal bodies. The cases are the create reply's group id, the
 * member reply that fills a caller's group and user list, the status and invite pushes, and
 * malformed bodies. Malformed bodies must give null or leave the outputs as they were.
 */
package com.dravivan.basePro.service.xml.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.service.entity.GroupEntity;
import com.dravivan.basePro.service.entity.GroupStatus;
import com.dravivan.basePro.service.entity.UserEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The group replies and pushes, as the server writes them from the group requests. */
@RunWith(RobolectricTestRunner.class)
public class GroupParsersTest {

    @Test
    public void repliesGiveTheGroupAndMembers() {
        assertEquals("g1", CreateGroupParser.parseGroupId("<r><g>g1</g></r>"));

        // parseMember fills the group and list it is given rather than returning them; the id is
        // set beforehand to match the body's g.
        GroupEntity group = new GroupEntity();
        group.setGroupId("g1");
        List<UserEntity> users = new ArrayList<UserEntity>();
        // i gives the sponsor and each u one member, in order; the CDATA name keeps its ampersand
        // literal.
        GroupMemberParser.parseMember("<r><g>g1</g><n><![CDATA[Team & co]]></n><i>7</i><u>7</u><u>9</u></r>",
                group, users);
        assertEquals("Team & co", group.getGroupName());
        assertEquals(7, group.getSponsorId());
        assertEquals(2, users.size());
        assertEquals(9, users.get(1).getUserId());
    }

    @Test
    public void pushesGiveTheChange() {
        // y gives the status 3, i the acting user, each u one affected user collected in order
        // into users(), and d the time as a long.
        GroupStatus status = GroupStatusParser.parseGroup("<r><g>g1</g><y>3</y><i>7</i><u>9</u><u>11</u><d>1500</d></r>");
        assertEquals("g1", status.getGroupId());
        assertEquals(3, status.getStatus());
        assertEquals(7, status.getUserId());
        assertEquals(Arrays.asList(9, 11), status.users());
        assertEquals(1500L, status.getTime());

        // The invite push reads the same g, i and d tags as the status push.
        GroupStatus invite = GroupInviteParser.parseGroupInvite("<r><g>g1</g><i>7</i><n><![CDATA[Team]]></n><d>1500</d></r>");
        assertEquals("g1", invite.getGroupId());
        assertEquals(7, invite.getUserId());
        assertEquals(1500L, invite.getTime());
    }

    @Test
    public void badBodiesGiveNullOrNothing() {
        // Null, empty, unclosed and non-XML bodies.
        for (String bad : new String[]{null, "", "<r><g>g1</g>", "not xml"}) {
            assertNull(CreateGroupParser.parseGroupId(bad));
            assertNull(GroupStatusParser.parseGroup(bad));
            assertNull(GroupInviteParser.parseGroupInvite(bad));
            GroupEntity group = new GroupEntity();
            List<UserEntity> users = new ArrayList<UserEntity>();
            // Output holders are fresh for each body, so a partial fill from one case cannot carry
            // into the next.
            GroupMemberParser.parseMember(bad, group, users);
            assertTrue(users.isEmpty());
            // A bad body must leave the group name unset, not partly filled.
            assertNull(group.getGroupName());
        }
    }
}
