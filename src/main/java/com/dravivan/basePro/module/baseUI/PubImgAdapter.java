/*
 * Shows the picture attachments of a publish screen with their upload state. It keeps its own
 * list, which addObject and updateData change, and takes the percent per file id from the progress
 * map in PubBaseAdapter. Those three calls, and updateProgress, redraw the grid. getView stores
 * each cell's position as the tag of its two tappable views. One shared click listener reads that
 * tag and calls the item listener with mViewGroup as the parent.
 */
package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.baseui.R;
import com.lanmenix.util.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of a publish screen. Each cell shows the local picture with its upload progress,
 * or a done or failed mark. A tap on the picture or the mark reaches the item click listener with
 * the tapped view, whose id tells the two apart.
 */
public class PubImgAdapter extends PubBaseAdapter {

    private Context mContext;
    /**
     * Passed to the item listener as the parent. It can differ from the parent getView receives,
     * and setViewGroup replaces it.
     */
    private AdapterView<?> mViewGroup;
    private List<FileParam> mFiles = new ArrayList<FileParam>();
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public PubImgAdapter(Context context, AdapterView<?> viewGroup) {
        mContext = context;
        mViewGroup = viewGroup;
    }

    /**
     * The grid handed to the item click listener as the parent.
     */
    public void setViewGroup(AdapterView<?> viewGroup) {
        mViewGroup = viewGroup;
    }

    @Override
    public void addObject(FileParam param) {
        mFiles.add(param);
        notifyDataSetChanged();
    }

    @Override
    public void updateData(List<FileParam> fileList) {
        mFiles.clear();
        // Entries are copied, so later changes to the caller's list do not alter the adapter.
        mFiles.addAll(fileList);
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public FileParam getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pub_img, parent, false);
            holder = new ViewHolder();
            holder.imgPicture = (ImageView) convertView.findViewById(R.id.img_picture);
            holder.imgUpload = (ImageView) convertView.findViewById(R.id.img_upload);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.upload_progress);
            // Listeners are attached once per inflated cell; both views share mClickListener.
            holder.imgPicture.setOnClickListener(mClickListener);
            holder.imgUpload.setOnClickListener(mClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileParam param = getItem(position);
        // Tags are reset on every bind because a recycled cell may now stand for another position.
        holder.imgPicture.setTag(position);
        holder.imgUpload.setTag(position);
        String path = FileUtil.getFileByName(param.getFileName()).getAbsolutePath();
        // The picture always comes from the local file by name, never from the server.
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), holder.imgPicture);
        int progress = getProgress(param.getFileId());
        // Traced: 100 shows upload_ok and -1 shows upload_error, with the bar hidden. 0 to 99, or
        // no record (read as 0), shows the bar at that value.
        if (progress == -1 || progress == 100) {
            holder.progressBar.setVisibility(View.GONE);
            holder.imgUpload.setVisibility(View.VISIBLE);
            holder.imgUpload.setImageResource(progress == -1 ? R.drawable.upload_error : R.drawable.upload_ok);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
            holder.imgUpload.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The position comes from the tag set in getView, so it matches the cell's current
                // item.
                int position = (Integer) v.getTag();
                // getItemId returns the position, so the id equals position.
                mOnItemClickListener.onItemClick(mViewGroup, v, position, getItemId(position));
            }
        }
    };

    class ViewHolder {
        ImageView imgPicture;
        ImageView imgUpload;
        ProgressBar progressBar;
    }
}
