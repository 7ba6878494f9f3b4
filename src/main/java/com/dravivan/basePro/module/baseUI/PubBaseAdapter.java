package com.dravivan.basePro.module.baseUI;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dravivan.basePro.module.file.FileParam;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the attachment lists on the publish screens. The adapter keeps its own copy of the
 * attachments and the upload progress of each file id: 0 to 99 while uploading, 100 when done and
 * -1 when it failed.
 */
public abstract class PubBaseAdapter extends BaseAdapter {

    protected Map<String, Integer> mProgress = new HashMap<String, Integer>();

    public abstract void addObject(FileParam param);

    /**
     * Replaces the adapter's items with the given list.
     */
    public abstract void updateData(List<FileParam> fileList);

    public abstract void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    @Override
    public abstract FileParam getItem(int position);

    /**
     * Files without a recorded progress count as 0.
     */
    public int getProgress(String fileId) {
        Integer progress = mProgress.get(fileId);
        return progress != null ? progress : 0;
    }

    public void updateProgress(String fileId, int progress) {
        mProgress.put(fileId, progress);
        notifyDataSetChanged();
    }
}
