package com.dravivan.school.schoolcalendar;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J59: the calendar tab counts the day's unread class notices. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCalandarFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before
    public void setUp() throws Exception {
        s = new SchoolTestHost(tmp.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        s.host.close();
    }

    @Test
    public void todaysNoticeIsCountedForTheParent() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        PublishActivity pub = s.publish(main, R.id.btnotify);
        AppHost.type(pub, R.id.pub_title, "家长会");
        AppHost.type(pub, R.id.pub_content, "周五下午开家长会");
        s.send(pub);

        main = s.login(SchoolTestHost.PARENT);
        View calendar = s.tab(main, R.string.main_tab_calendar);
        String notices = main.getString(R.string.str_school_notice);
        assertTrue(s.host.waitFor(() -> {
            View name = SchoolTestHost.find(calendar, notices);
            return name != null && "1".equals(((TextView) ((View) name.getParent()).findViewById(R.id.txt_count)).getText().toString());
        }));
    }
}
