/*
 * Shows a grid of device image folders and collects chosen photo paths across several folder
 * visits, then hands them back to the activity that started it. A background task queries external
 * images grouped by bucket and skips folders whose cover path starts with "/data" or sits in a
 * dot-directory. It counts each folder's pictures and posts each folder through albumHandler, so
 * the grid fills in one folder at a time. Tapping a folder opens MultiPhotoSelectActivity with the
 * remaining quota, and its picks are appended to selectItems. A "done" from that screen, or a
 * non-back title click here, returns every collected path under "photos" with RESULT_OK.
 */
package com.dravivan.photochooser;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.baseui.R;
import com.dravivan.component.TitleModule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final int REQ_CODE_CHOOSE = 997;
    /**
     * Request code for the photo grid; onActivityResult reacts only to this code.
     */
    private static final int REQ_CODE_CHOOSE_OK = 998;
    private static final int MSG_ALBUM = 1;

    private GridView gridView;
    private LoaderTask loaderTask;
    private AlbumAdapter albumAdapter;
    private int maxSizeLimit;

    /**
     * Grows across folder visits and is never cleared, so picks from several folders add up; a
     * path picked again on a later visit is appended again.
     */
    private ArrayList<String> selectItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_layout);

        // Falls back to 9 when the caller passes no "max_size_limit".
        maxSizeLimit = getIntent().getIntExtra("max_size_limit", 9);

        initView();
        initData();
    }

    private void initView() {
        TitleModule titleMoudle = new TitleModule(findViewById(R.id.title_container));
        titleMoudle.initActionMode(true, false, true, true, false);
        titleMoudle.setActionTitle(getString(R.string.choose_picture));
        titleMoudle.setActionLeftIcon(R.drawable.icon_back);
        titleMoudle.setActionRightText(getString(R.string.app_comple));
        titleMoudle.setEvent(this);
        gridView = (GridView) findViewById(R.id.gridview);

        gridView.setOnItemClickListener(this);
    }

    private void initData() {
        // Creates and attaches the adapter only once, so a repeat call reuses it and its rows.
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(this);
            gridView.setAdapter(albumAdapter);
        }

        // The task's folders reach the grid through albumHandler as they are found, not through
        // onPostExecute.
        loaderTask = new LoaderTask();
        loaderTask.execute();
    }

    @Override
    public void onClick(View view) {
        // The back icon finishes with no result; any other click tries to finish with what has
        // been collected so far.
        if (view.getId() == R.id.left_img_event_layout) {
            finish();
        } else {
            procChooseResult(true, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the quota still left rather than the full limit, so the grid cannot push the
        // total past maxSizeLimit.
        Album album = albumAdapter.getItem(position);
        Intent intent = new Intent(this, MultiPhotoSelectActivity.class);
        intent.putExtra("album_id", album.getAlbumId());
        intent.putExtra("max_size_limit", getSizeLimit());
        startActivityForResult(intent, REQ_CODE_CHOOSE_OK);
    }

    /**
     * Remaining quota, clamped at zero: with a limit of 9 and 4 paths already collected this gives
     * 5; with 11 collected it gives 0 rather than -2.
     */
    private int getSizeLimit() {
        if (selectItems == null) {
            return maxSizeLimit;
        }
        int limit = maxSizeLimit - selectItems.size();
        if (limit < 0) {
            limit = 0;
        }
        return limit;
    }

    private class LoaderTask extends AsyncTask<Void, Integer, List<Album>> {

        @Override
        protected List<Album> doInBackground(Void... params) {
            return loadAlbums();
        }

        @Override
        protected void onPostExecute(List<Album> result) {
        }

        /**
         * Runs on the task's worker thread and hands each folder to the UI through albumHandler.
         */
        List<Album> loadAlbums() {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] columns = new String[]{MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA};
            // Selection injects a GROUP BY so only one row per bucket is returned
            String selection = "bucket_id!=?) group by (bucket_id";
            Cursor cursor = getContentResolver().query(uri, columns, selection, new String[]{""}, null);
            List<Album> albums = null;

            try {
                if (cursor != null) {
                    albums = new ArrayList<Album>();
                    // Visits each grouped row, one per folder, by absolute position.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String coverPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        boolean isHiddenDir = isHiddenDir(coverPath);
                        // A folder is skipped when its cover lies under "/data" or below a
                        // dot-directory; a null cover path is not skipped.
                        if (coverPath != null && (coverPath.startsWith("/data") || isHiddenDir)) {
                            continue;
                        }
                        Album album = new Album();
                        album.setAlbumId(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)));
                        album.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)));
                        album.setCoverPath(coverPath);
                        // Runs one extra query per folder, so the scan costs one query plus one
                        // per listed folder.
                        album.setPicCount(queryPicCountByAlbumId(album.getAlbumId()));

                        // The message carries the Album to albumHandler's thread, where the
                        // adapter adds it.
                        albumHandler.obtainMessage(MSG_ALBUM, album).sendToTarget();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return albums;
        }

        /**
         * Counts the images whose bucket_id equals albumId by the size of the returned cursor;
         * gives 0 if the query returns no cursor.
         */
        int queryPicCountByAlbumId(String albumId) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] columns = new String[]{MediaStore.Images.ImageColumns.BUCKET_ID};
            String selection = "bucket_id=?";
            Cursor cursor = getContentResolver().query(uri, columns, selection, new String[]{albumId}, null);
            int result = 0;
            if (cursor != null) {
                result = cursor.getCount();
                cursor.close();
            }

            return result;
        }

        /**
         * True when "/." appears anywhere in the path: "/sdcard/DCIM/.cache/a.jpg" matches,
         * "/sdcard/DCIM/a.b.jpg" does not, since that dot follows no slash; null gives false.
         */
        boolean isHiddenDir(String path) {
            if (path == null) {
                return false;
            }
            String pattern = "/\\.";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(path);
            return m.find();
        }
    }

    /**
     * Receives each scanned folder on the thread that owns this handler and passes it to the
     * adapter, which ignores one it already holds.
     */
    Handler albumHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Album album = (Album) msg.obj;
            albumAdapter.addData(album);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; the grid's back path also sets RESULT_OK with "choose_done"
        // false, so picks made before backing out are still merged.
        if (requestCode == REQ_CODE_CHOOSE_OK && data != null) {
            List<String> results = data.getStringArrayListExtra("photos");
            boolean isChooseDone = data.getBooleanExtra("choose_done", false);
            procChooseResult(isChooseDone, results);
        }
    }

    /**
     * Merges any new paths first, then, only when isChooseDone, returns the merged list and
     * finishes, or shows a toast and stays if nothing was chosen.
     */
    private void procChooseResult(boolean isChooseDone, List<String> newResult) {
        if (newResult != null) {
            selectItems.addAll(newResult);
        }

        if (isChooseDone) {
            if (selectItems == null || selectItems.isEmpty()) {
                Toast.makeText(this, getString(R.string.please_choose_pics), Toast.LENGTH_SHORT).show();
                return;
            }
            // Reuses the launching intent as the result intent, so the caller's own extras come
            // back along with "photos".
            Intent intent = getIntent();
            intent.putExtra("photos", selectItems);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
