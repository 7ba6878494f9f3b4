/*
 * Drives PhotoDisplayActivity under Robolectric with two single-colour JPEGs saved where FileUtil
 * keeps photos by file id. Each test launches the viewer as a caller would, through actionLuanch
 * from a plain host activity, then builds the viewer from the intent Robolectric recorded. The
 * first test follows the "n/total" index through paging and deleting. The second checks that a
 * deletion survives recreation. Both read the remaining ids from the "files" result extra after
 * back is pressed.
 */
package com.dravivan.basePro.module.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dravivan.baseui.R;
import com.lanmenix.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoDisplayActivityTest {

    /**
     * Fills a 40×30 bitmap with one colour and writes it as a JPEG under the photo name FileUtil
     * derives from the id, so the viewer finds a file for that id.
     */
    private void savePicture(String fileId, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(FileUtil.getFileByName(FileUtil.getPhotoName(fileId)));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // Closing the stream flushes the JPEG before the viewer reads it.
        out.close();
    }

    /**
     * The viewer opens on two downloaded pictures, pages to the second, deletes it and returns
     * the list that is left.
     */
    @Test
    public void pagesBetweenTwoPicturesAndDeletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        savePicture("p1", Color.RED);
        savePicture("p2", Color.BLUE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts at index 0 with both ids; under Robolectric the host only records the intent and
        // launches nothing.
        PhotoDisplayActivity.actionLuanch(host, 0, new ArrayList<String>(Arrays.asList("p1", "p2")), "2", true);
        // Reuses the exact intent actionLuanch passed to startActivityForResult, so the viewer
        // gets its real extras.
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        PhotoDisplayActivity viewer = Robolectric.buildActivity(PhotoDisplayActivity.class, open).setup().get();
        TextView index = (TextView) viewer.findViewById(R.id.tv_index);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager_picture);
        assertEquals("1/2", index.getText().toString());
        // The file for p1 exists, so its page shows the picture view and hides the not-exist
        // label.
        View page = pager.getChildAt(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.zoom_view).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.tv_pic_not_exist).getVisibility());

        pager.setCurrentItem(1);
        assertEquals("2/2", index.getText().toString());

        // Deleting on page 2 of 2 removes p2, so the index drops to 1/1 and the pager falls back
        // to item 0.
        viewer.findViewById(R.id.btn_delete_pic).performClick();
        assertEquals("1/1", index.getText().toString());
        assertEquals(0, pager.getCurrentItem());
        viewer.findViewById(R.id.btn_back).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The result carries only the ids still in the viewer.
        assertEquals(Arrays.asList("p1"), shadowOf(viewer).getResultIntent().getStringArrayListExtra("files"));
    }

    @Test
    public void aDeletedPhotoStaysDeletedAfterRotation() throws Exception {
        savePicture("p1", Color.RED);
        savePicture("p2", Color.BLUE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoDisplayActivity.actionLuanch(host, 0, new ArrayList<String>(Arrays.asList("p1", "p2")), "2", true);
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        // The controller is kept because recreate works through it.
        ActivityController<PhotoDisplayActivity> controller = Robolectric.buildActivity(PhotoDisplayActivity.class, open).setup();
        // Deletes the picture on the starting page, p1.
        controller.get().findViewById(R.id.btn_delete_pic).performClick();

        // recreate destroys the activity and builds it again from saved state; the deletion must
        // come back from that state.
        controller.recreate();
        PhotoDisplayActivity viewer = controller.get();
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_index)).getText().toString());
        viewer.findViewById(R.id.btn_back).performClick();
        // Only p2 remains, so the rebuilt viewer used the list after the deletion, not the one in
        // the launch intent.
        assertEquals(Arrays.asList("p2"), shadowOf(viewer).getResultIntent().getStringArrayListExtra("files"));
    }
}
