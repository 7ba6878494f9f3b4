/*
 * Checks that a teacher's text in the class group chat reaches a parent of that class.
 * SchoolTestHost wraps an AppHost that already has teacher and parent accounts. The test logs in
 * as the teacher, opens the class group from the contacts tab, sends a text and waits through
 * ChatTest.sent until it is sent. It then logs in as the parent and polls the local message store
 * until the group holds that text.
 */
package com.lanmenix.coreBusi.talk;

import static org.junit.Assert.assertTrue;

import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.lanmenix.coreBusi.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher opens the class group from the contacts tab and writes in it; the pupil's parent gets it. */
@RunWith(RobolectricTestRunner.class)
public class ClassGroupChatTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    SchoolTestHost school;

    @Before
    public void setUp() throws Exception {
        // The school host is built afresh for each test on the rule's folder.
        school = new SchoolTestHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        // Closing the inner AppHost ends the session the school host logged in.
        school.host.close();
    }

    /** J28: the class row of the contacts list opens the class's group chat. */
    @Test
    public void classGroupTextReachesAParentOfTheClass() throws Exception {
        MainActivity main = school.login(SchoolTestHost.TEACHER);
        school.click(school.tab(main, R.string.main_tab_contacts), R.id.btn_friend);
        school.clickRow(main, main.getString(R.string.class_group_chat));
        GroupChatUI chat = school.host.waitFor(GroupChatUI.class);
        // The group id from the chat's intent is reused later to query the parent's store.
        final String group = chat.getIntent().getStringExtra("EXTRA_ID");
        // The school service must recognise the opened chat as the class group chat.
        assertTrue(ServiceManager.getInstance().getISchoolService().getSelfInfo().isClassGroupChat(group));
        AppHost.type(chat, R.id.et_content, "hello class");
        school.host.click(chat, R.id.btn_send);
        assertTrue(school.host.waitFor(ChatTest.sent(chat, 1)));

        // Logging in as the parent replaces the teacher's session on the same host.
        school.login(SchoolTestHost.PARENT);
        assertTrue(school.host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<IMessageInterface> got = new ArrayList<IMessageInterface>();
                ServiceManager.getInstance().getIImService().queryMessageByChatId(group, got, 0, 2);
                // Needs exactly one stored message, and it must be the teacher's text.
                return got.size() == 1 && "hello class".equals(got.get(0).getMsgContent());
            }
        }));
    }
}
