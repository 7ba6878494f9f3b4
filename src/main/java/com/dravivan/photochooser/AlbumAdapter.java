/*
 * Feeds the folder grid from a list of Album entries, drawing each as a cover thumbnail plus a
 * caption made of its name (shortened to its last ten characters) and picture count. Entries come
 * in one at a time through addData, which skips any the list already contains, or all at once
 * through setDataSource; both refresh the grid. Covers load asynchronously through the shared
 * Universal Image Loader and fade in on completion through LoadingListener.
 */
package com.dravivan.photochooser;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.baseui.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    private List<Album> albums;
    private Context context;
    private DisplayImageOptions displayOptions;
    private static final int NAME_LENGTH_LIMIT = 10;

    public AlbumAdapter(Context context) {
        this.context = context;
        // RGB_565 uses 2 bytes per pixel instead of 4; resetting the view before loading stops a
        // recycled cell from showing the previous folder's cover.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.stub_image)
                .build();
    }

    /**
     * Creates the list lazily; the duplicate check uses contains, so what counts as the same
     * folder rests on Album's equals.
     */
    public void addData(Album album) {
        if (albums == null) {
            albums = new ArrayList<>();
        }

        if (!albums.contains(album)) {
            albums.add(album);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole list; passing null leaves it empty and still refreshes the grid.
     */
    public void setDataSource(List<Album> albums) {
        if (this.albums == null) {
            this.albums = new ArrayList<>();
        }

        this.albums.clear();
        if (albums != null) {
            this.albums.addAll(albums);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports 0 until the first entry arrives, since the list is created lazily.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Album getItem(int position) {
        // Expects 0 <= position < getCount(); the list must already exist.
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the child views only for a new cell; recycled cells reuse the holder
        // kept in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album_layout, parent, false);
            holder = new ViewHolder();
            holder.coverImg = (ImageView) convertView.findViewById(R.id.cover_img);
            holder.nameTxt = (TextView) convertView.findViewById(R.id.name_txt);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        loadItem(holder, position);
        return convertView;
    }

    private void loadItem(ViewHolder holder, int position) {
        Album album = getItem(position);
        holder.nameTxt.setText(context.getString(R.string.album, getShowName(album.getName()), album.getPicCount()));

        // Prefixes the local path with the file scheme that the image loader expects.
        String fileUrl = ImageDownloader.Scheme.FILE.wrap(album.getCoverPath());
        ImageLoader.getInstance().displayImage(fileUrl, holder.coverImg, displayOptions, new LoadingListener(context));
    }

    /**
     * Keeps the last ten characters of a longer name: "ScreenshotsFolder" (17 chars) becomes
     * "hotsFolder"; null or short names pass through unchanged.
     */
    private String getShowName(String name) {
        if (name != null && name.length() > NAME_LENGTH_LIMIT) {
            return name.substring(name.length() - NAME_LENGTH_LIMIT, name.length());
        }

        return name;
    }

    class ViewHolder {
        ImageView coverImg;
        TextView nameTxt;
    }

    static class LoadingListener implements ImageLoadingListener {
        Context context;

        public LoadingListener(Context context) {
            this.context = context;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Fades in a cover once it has loaded, on whatever view the loader finished into.
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            view.setAnimation(anim);
            anim.start();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }
}
