/*
 * Robolectric test of the photo chooser against a fake picture store. A ContentProvider registered
 * under the MediaStore authority keeps an in-memory SQLite images table, and setUp fills it with
 * four pictures in three buckets. The test builds AlbumActivity with a pick limit of 1, opens the
 * Camera album, and builds MultiPhotoSelectActivity from the intent it was started with. Results
 * are handed between the two screens by hand. loadedGrid idles the main looper until a grid
 * reaches the expected size.
 */
package com.dravivan.photochooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.dravivan.baseui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlbumChooserTest {

    /**
     * The phone's picture store: one table of images, queried the way the platform's media
     * provider does.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database created in onCreate, which setupContentProvider triggers in
            // each setUp, so no pictures survive from one test to the next.
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore.Images.Media constants that addPicture writes;
            // isprivate is never set, so it stays null.
            db.execSQL("create table images (_id integer primary key, _data text, bucket_id text,"
                    + " bucket_display_name text, datetaken integer, isprivate integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("images");
            // The uri is ignored: every query reads the images table with the caller's projection,
            // selection and sort order, and with no grouping.
            return builder.query(db, projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the uri; SQLiteDatabase.insert returns -1 on failure, and
            // that would be appended as it is.
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Initialises the ImageLoader singleton with default settings before any screen is built.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // Binds the provider to MediaStore.AUTHORITY, so content resolver calls on the media URIs,
        // including the inserts below, reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Bucket 1 (Camera) gets two pictures taken at 1000 and 2000, bucket 2 gets one, and
        // bucket 3 gets a .thumbnails picture; the test expects only two albums to be listed.
        addPicture("/sdcard/DCIM/Camera/old.jpg", "1", "Camera", 1000);
        addPicture("/sdcard/DCIM/Camera/new.jpg", "1", "Camera", 2000);
        addPicture("/sdcard/Pictures/Screenshots/s.jpg", "2", "Screenshots", 1500);
        addPicture("/sdcard/.thumbnails/t.jpg", "3", ".thumbnails", 1500);
    }

    private void addPicture(String path, String bucketId, String bucketName, long taken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        // Goes through the resolver to MediaStoreProvider.insert.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Waits for the screen's loader thread to fill its grid.
     */
    private GridView loadedGrid(Activity activity, int count) throws InterruptedException {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // Gives up after 10 seconds; the assertion below then reports the count that was reached.
        long deadline = System.currentTimeMillis() + 10000;
        while (grid.getAdapter().getCount() < count && System.currentTimeMillis() < deadline) {
            // Runs whatever has been posted to the main looper; the short sleep gives the loader
            // thread time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The match must be exact, so a grid with more items than count fails too.
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    /**
     * The chooser lists the visible albums, opens one with the caller's limit, refuses a pick
     * beyond it and hands the picked path back to the caller.
     */
    @Test
    public void picksPhotoThroughAlbum() throws Exception {
        Activity albums = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(app, AlbumActivity.class).putExtra("max_size_limit", 1)).setup().get();
        GridView albumGrid = loadedGrid(albums, 2);
        assertEquals("1", ((Album) albumGrid.getAdapter().getItem(0)).getAlbumId());
        // Album 1, the Camera bucket, holds old.jpg and new.jpg.
        assertEquals(2, ((Album) albumGrid.getAdapter().getItem(0)).getPicCount());

        // A null view is enough for performItemClick; position 0 opens the Camera album for a
        // result.
        albumGrid.performItemClick(null, 0, 0);
        // Robolectric records the started activity but does not launch it, so the photo screen is
        // built from the recorded intent.
        Intent open = shadowOf(albums).getNextStartedActivityForResult().intent;
        assertEquals(MultiPhotoSelectActivity.class.getName(), open.getComponent().getClassName());
        Activity photos = Robolectric.buildActivity(MultiPhotoSelectActivity.class, open).setup().get();
        GridView photoGrid = loadedGrid(photos, 2);
        // Position 0 is new.jpg, taken at 2000, ahead of old.jpg at 1000; the path returned at the
        // end confirms this order.
        View newest = photoGrid.getAdapter().getView(0, null, photoGrid);
        View older = photoGrid.getAdapter().getView(1, null, photoGrid);
        newest.findViewById(R.id.imageView1).performClick();
        // The second pick would exceed the limit of 1, so it raises the max_size_tip toast
        // instead.
        older.findViewById(R.id.imageView1).performClick();
        assertEquals(app.getString(R.string.max_size_tip), ShadowToast.getTextOfLatestToast());
        photos.findViewById(R.id.right_txt_event_layout).performClick();
        assertTrue(photos.isFinishing());

        // Delivers the photo screen's result to the album screen by hand, using the same intent it
        // was started with.
        shadowOf(albums).receiveResult(open, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        assertTrue(albums.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        // Only the first pick, new.jpg, comes back, as a serializable list under photos.
        assertEquals(Arrays.asList("/sdcard/DCIM/Camera/new.jpg"),
                shadowOf(albums).getResultIntent().getSerializableExtra("photos"));
    }
}
