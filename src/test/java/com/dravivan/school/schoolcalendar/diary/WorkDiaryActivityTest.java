/*
 * Tests a teacher's work diary on a Robolectric host: writing an entry, opening it, deleting it by
 * a long press, and refusing an empty one. diary logs in as the teacher and opens the diary list
 * from the Mine tab. Entries are written through the shared publish screen, and the store's "note"
 * entries are checked after each step so the screen and the stored data must agree.
 */
package com.dravivan.school.schoolcalendar.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.dravivan.mainPro.AppHost;
import com.dravivan.mainPro.ui.main.MainActivity;
import com.dravivan.mainPro.ui.pub.PublishActivity;
import com.dravivan.school.schoolcalendar.SchoolTestHost;
import com.lanmenix.school.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J72: a teacher's work diary: write, read, delete; an empty entry is refused. */
@RunWith(RobolectricTestRunner.class)
public class WorkDiaryActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SchoolTestHost s;

    @Before public void setUp() throws Exception { s = new SchoolTestHost(tmp.getRoot()); }
    @After public void tearDown() throws Exception { s.host.close(); }

    private WorkDiaryActivity diary() throws Exception {
        MainActivity main = s.login(SchoolTestHost.TEACHER);
        s.click(s.tab(main, com.dravivan.mainPro.R.string.main_tab_mine), R.id.my_diary);
        return s.host.waitFor(WorkDiaryActivity.class);
    }

    @Test
    public void teacherWritesReadsAndDeletesADiaryEntry() throws Exception {
        WorkDiaryActivity diary = diary();
        s.click(diary, R.id.new_diary_view);
        PublishActivity pub = s.host.waitFor(PublishActivity.class);
        AppHost.type(pub, R.id.pub_content, "今天上了公开课");
        assertTrue(s.send(pub));
        // Finds the entry's text view in the window of whichever activity shows it; its parent is
        // the clickable row.
        View text = SchoolTestHost.find(s.waitText("今天上了公开课").getWindow().getDecorView(), "今天上了公开课");
        // The stored note is awaited separately from the shown text.
        assertTrue(s.host.waitFor(() -> s.school.entries("note").size() == 1));

        s.click((View) text.getParent());
        Activity detail = s.host.waitFor(WorkDiaryDetailActivity.class);
        assertTrue(AppHost.texts(detail).contains("今天上了公开课"));
        // The back button returns to the list, so the same row views can be reused for the long
        // press.
        s.click(detail, R.id.left_img_event_layout);

        // The row is the text's grandparent, the direct child of the list's AdapterView.
        View row = (View) text.getParent().getParent();
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // Calls the list's long-click listener directly with the row's position, passed as both
        // position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        // The dialog's first item deletes; the list must then drop the entry and the store hold no
        // notes.
        s.click(ShadowDialog.getLatestDialog().findViewById(R.id.item1));
        assertTrue(s.host.waitFor(() -> !AppHost.texts(diary).contains("今天上了公开课")));
        assertTrue(s.school.entries("note").isEmpty());
    }

    @Test
    public void emptyEntriesAreRefused() throws Exception {
        WorkDiaryActivity diary = diary();
        s.click(diary, R.id.new_diary_view);
        PublishActivity pub = s.host.waitFor(PublishActivity.class);
        // A publish with no content is refused with the diary's no-content alert, and nothing is
        // stored.
        assertFalse(s.send(pub));
        assertEquals(pub.getString(R.string.no_content_my_npte), SchoolTestHost.alert());
        assertTrue(s.school.entries("note").isEmpty());
    }
}
