/*
 * Checks that a notice the teacher publishes reaches a parent as campus news, both readable as a
 * page and findable by search. The teacher sends a notice; the parent opens the campus view,
 * scrolls to the notices and taps the item. The detail activity's web view is loaded with a data
 * URL whose base64 body must contain the notice text. The list is then scrolled back and idled
 * before the search, which narrows by a partial title and opens the same detail.
 */
package com.dravivan.school.schoolcalendar.campus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dravivan.mainPro.AppHost;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.school.schoolcalendar.SchoolPages;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.lanmenix.school.R;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J77: what the school's teacher publishes is campus news a parent reads (a page of its text) and finds by search. */
@RunWith(RobolectricTestRunner.class)
public class CampusFragmentTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before public void setUp() throws Exception { s = new SchoolTestHost(tmp.getRoot()); }
    @After public void tearDown() throws Exception { s.host.close(); }

    @Test
    public void parentReadsAndFindsTheSchoolsNotice() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        PublishActivity pub = s.publish(main, R.id.btnotify);
        AppHost.type(pub, R.id.pub_title, "家长会");
        AppHost.type(pub, R.id.pub_content, "周五下午开家长会");
        // The result is not asserted; the parent's steps below fail if nothing was sent.
        s.send(pub);

        main = s.login(SchoolTestHost.PARENT);
        View campus = SchoolPages.campus(s, main);
        ListView list = ((PullToRefreshListView) campus.findViewById(R.id.refresh_list)).getRefreshableView();
        // The notices sit below the first rows; selecting position 3 brings them into view before
        // the text wait.
        list.setSelection(3); // scrolls down to the notices
        assertNotNull(s.waitText("家长会"));
        // The click goes to the text's parent, the row view, rather than to the text itself.
        s.click((View) SchoolTestHost.find(campus, "家长会").getParent());
        Activity detail = s.host.waitFor(CampusDetailActivity.class);
        // The detail must be opened with type extra 2; a missing extra falls back to 0 and fails
        // the check.
        assertEquals(2, detail.getIntent().getIntExtra("type", 0));
        String page = shadowOf((WebView) ((ViewGroup) detail.findViewById(R.id.webview_contaner)).getChildAt(0)).getLastLoadedUrl();
        // Decodes what follows the first comma of the loaded URL, the base64 data part, as UTF-8,
        // so the check searches the page text for the notice body.
        assertTrue(new String(Base64.getDecoder().decode(page.substring(page.indexOf(',') + 1)), StandardCharsets.UTF_8).contains("周五下午开家长会"));
        detail.finish();
        // Scrolls back to the top and lets the host idle so the header's search button is settled
        // before it is clicked.
        list.setSelection(0);
        s.host.idle(200);

        s.click(campus, R.id.right_img_event_layout);
        Activity search = s.host.waitFor(CampusSearchActivitiy.class);
        // The partial word must still match the notice title for its row to be clicked.
        AppHost.type(search, R.id.et_condition, "家长");
        s.clickRow(search, "家长会");
        assertNotNull(s.host.waitFor(CampusDetailActivity.class));
    }
}
