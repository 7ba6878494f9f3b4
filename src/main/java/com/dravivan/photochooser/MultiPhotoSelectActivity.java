/*
 * Shows the photos of one media-store bucket, or of all external images when no "album_id" is
 * given, newest first, and lets the user toggle up to "max_size_limit" of them. LoaderTask reads
 * the file paths off the main thread, and onPostExecute swaps them into imageUrls. ImageAdapter
 * draws each cell; its ItemListener toggles that position in mSparseBooleanArray and keeps size in
 * step with it. procChoose turns the selected positions back into paths and returns them under
 * "photos", with "choose_done" telling AlbumActivity whether to end the whole pick. Back sets the
 * result without done, and any other title click sets it with done and finishes.
 */
package com.dravivan.photochooser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.baseui.R;
import com.dravivan.component.TitleModule;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiPhotoSelectActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = MultiPhotoSelectActivity.class.getSimpleName();

    private ArrayList<String> imageUrls = new ArrayList<String>();
    private ImageAdapter imageAdapter;
    /**
     * Number of selected positions; it rises and falls only in ItemListener, together with
     * mSparseBooleanArray.
     */
    private int size;
    private String albumId;
    private int maxSizeLimit;

    /**
     * Keys are positions into imageUrls; a deselect deletes the key, so every stored entry is a
     * selected one.
     */
    private SparseBooleanArray mSparseBooleanArray = new SparseBooleanArray();
    private GridView gridView;
    private DisplayImageOptions displayOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_image_grid);

        initParams();
        initViews();
        initData();
    }

    private void initParams() {
        albumId = getIntent().getStringExtra("album_id");
        // Holds the quota left after earlier folders, as sent by AlbumActivity, with 9 when
        // absent.
        maxSizeLimit = getIntent().getIntExtra("max_size_limit", 9);
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.stub_image)
                .build();
    }

    private void initViews() {
        TitleModule titleMoudle = new TitleModule(findViewById(R.id.title_container));
        titleMoudle.initActionMode(true, false, true, true, false);
        titleMoudle.setActionTitle(getString(R.string.choose_picture));
        titleMoudle.setActionLeftIcon(R.drawable.icon_back);
        titleMoudle.setActionRightText(getString(R.string.app_comple));
        titleMoudle.setEvent(this);
        gridView = (GridView) findViewById(R.id.gridview);
    }

    private void initData() {
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter(this);
            gridView.setAdapter(imageAdapter);
        }

        LoaderTask loaderTask = new LoaderTask();
        loaderTask.execute(albumId);
    }

    @Override
    protected void onStop() {
        // Stops the shared ImageLoader's pending work once this screen is no longer visible.
        ImageLoader.getInstance().stop();
        super.onStop();
    }

    /**
     * SparseBooleanArray keeps keys in ascending order, so paths come back in grid order, not tap
     * order: tapping cells 5 then 2 yields the paths at 2 and 5.
     */
    public void procChoose(boolean isChooseDone) {
        ArrayList<String> selectedItems = new ArrayList<>();
        for (int i = 0; i < mSparseBooleanArray.size(); i++) {
            int key = mSparseBooleanArray.keyAt(i);
            selectedItems.add(imageUrls.get(key));
        }
        LogUtil.printInfo(TAG, "Total photos selected: " + selectedItems.size());
        Intent intent = getIntent();
        intent.putExtra("photos", selectedItems);
        intent.putExtra("choose_done", isChooseDone);
        // Always RESULT_OK; it finishes here only when done, otherwise the caller (onBackPressed)
        // does the finishing.
        setResult(Activity.RESULT_OK, intent);
        if (isChooseDone) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super.onBackPressed finishes, so partial picks still reach
        // AlbumActivity.
        procChoose(false);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_img_event_layout) {
            // Routes the back icon through onBackPressed so it returns partial picks in the same
            // way as the system back key.
            onBackPressed();
        } else {
            procChoose(true);
        }
    }

    public class ImageAdapter extends BaseAdapter {
        Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            // Reads imageUrls directly, so the grid stays empty until LoaderTask has filled it.
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_multiphoto_item, parent, false);

                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.chooseView = (ImageView) convertView.findViewById(R.id.checkBox1);

                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            // Tags the badge with its position so ItemListener can find it later with
            // findViewWithTag; an Integer tag equals the autoboxed int used in that lookup.
            holder.chooseView.setTag(Integer.valueOf(position));

            // A position that was never selected, or was deselected, reads as false.
            boolean isChecked = mSparseBooleanArray.get(position);
            if (isChecked) {
                holder.chooseView.setVisibility(View.VISIBLE);
            } else {
                holder.chooseView.setVisibility(View.INVISIBLE);
            }

            // A fresh listener on each bind captures the position this recycled cell now shows.
            holder.imageView.setOnClickListener(new ItemListener(position));
            String path = imageUrls.get(position);
            String fileUrl = ImageDownloader.Scheme.FILE.wrap(path);
            ImageLoader.getInstance().displayImage(fileUrl, holder.imageView, displayOptions);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            ImageView chooseView;
        }

        class ItemListener implements View.OnClickListener {
            int pos;

            private ItemListener(int pos) {
                this.pos = pos;
            }

            @Override
            public void onClick(View v) {
                boolean status = mSparseBooleanArray.get(pos);
                boolean willStatus = false;
                if (!status) {
                    willStatus = true;
                }

                // Only adding is capped; deselecting always works: with a quota of 5 and size 5,
                // tapping a new photo shows a toast and changes nothing.
                if (size >= maxSizeLimit && willStatus) {
                    Toast.makeText(MultiPhotoSelectActivity.this, getString(R.string.max_size_tip), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (willStatus) {// 选中状态
                    mSparseBooleanArray.put(pos, willStatus);
                } else {
                    mSparseBooleanArray.delete(pos);
                }

                // Returns null when the cell has scrolled off; getView later redraws the badge
                // from mSparseBooleanArray.
                View chooseView = gridView.findViewWithTag(pos);
                if (willStatus) {
                    size++;
                    if (chooseView != null) {
                        chooseView.setVisibility(View.VISIBLE);
                    }
                } else {
                    size--;
                    if (chooseView != null) {
                        chooseView.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    private class LoaderTask extends AsyncTask<String, Integer, List<String>> {

        @Override
        protected List<String> doInBackground(String... params) {
            String albumId = null;
            // execute passes a single argument, which may itself be null and then means all
            // images.
            if (params != null) {
                albumId = params[0];
            }
            return loadPics(albumId);
        }

        @Override
        protected void onPostExecute(List<String> result) {
            // Clears old paths first; a null result leaves the grid with no paths.
            imageUrls.clear();
            if (result != null) {
                imageUrls.addAll(result);
                imageAdapter.notifyDataSetChanged();
            }
        }

        List<String> loadPics(String albumId) {
            String col = MediaStore.Images.ImageColumns.DATA;
            // Newest photos first by date taken.
            String sortRule = MediaStore.Images.Media.DATE_TAKEN + " desc";
            String[] fields = new String[]{col};
            String selection = null;
            Cursor imagecursor = null;
            List<String> pictures = null;
            try {
                // With no album id there is no selection, so every external image is listed.
                if (albumId == null) {
                    imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fields, selection, null, sortRule);
                } else {
                    imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fields,
                            MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{albumId}, sortRule);
                }

                if (imagecursor != null) {
                    pictures = new ArrayList<>();
                    for (int i = 0; i < imagecursor.getCount(); i++) {
                        imagecursor.moveToPosition(i);
                        int dataColumnIndex = imagecursor.getColumnIndex(col);
                        pictures.add(imagecursor.getString(dataColumnIndex));
                    }
                }
            } finally {
                if (imagecursor != null) {
                    imagecursor.close();
                }
            }

            return pictures;
        }
    }
}
