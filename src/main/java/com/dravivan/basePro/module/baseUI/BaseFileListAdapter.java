package com.dravivan.basePro.module.baseUI;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.util.MediaFileHelper;

import java.util.List;

/**
 * Base of the lists whose rows show pictures, voice and video attachments. It owns a
 * MediaFileHelper that shows the local files, downloads the missing ones and plays them, and it
 * hands each finished download to onFileDownload.
 */
public abstract class BaseFileListAdapter extends BaseAdapter {

    protected Context mContext;
    protected MediaFileHelper mMediaFileHelper;
    /**
     * The list that shows this adapter.
     */
    protected ListView mListView;

    public BaseFileListAdapter(Context context) {
        mContext = context;
        mMediaFileHelper = new MediaFileHelper(context);
        mMediaFileHelper.setFileDownLoadCallback(new MediaFileHelper.FileDownLoadCallback() {
            @Override
            public void onFileDownload(MediaFileHelper.UiParams params) {
                BaseFileListAdapter.this.onFileDownload(params);
            }
        });
    }

    /**
     * Called on the UI thread when a download started by this adapter ends, well or not.
     */
    protected abstract void onFileDownload(MediaFileHelper.UiParams params);

    public void setmListView(ListView listView) {
        mListView = listView;
    }

    protected void showFileParamDownload(FileParam file, ImageView img, int position, int defRes, boolean loadThumb) {
        mMediaFileHelper.showFileParamDownload(file, img, position, defRes, loadThumb);
    }

    protected void showImgFile(String fileId, int fileType, ImageView img, boolean loadThumb) {
        mMediaFileHelper.showImgFile(fileId, fileType, img, loadThumb);
    }

    protected void showUserHeadRoundDownload(String fileId, ImageView img, int position, int defRes) {
        mMediaFileHelper.showUserHeadRoundDownload(fileId, img, position, defRes);
    }

    protected void showImgRoundDownload(String fileId, ImageView img, int position, int defRes) {
        mMediaFileHelper.showImgRoundDownload(fileId, img, position, defRes);
    }

    protected void downloadAudioFile(String fileId, int fileType, int position) {
        mMediaFileHelper.downloadFile(fileId, fileType, position, false);
    }

    protected void imgPreview(List<FileParam> files, int index, int usage) {
        mMediaFileHelper.imgPreview(files, index, usage);
    }

    protected void onAudioPlayClick(String fileId, ProgressBar seek, ImageButton ibtnPlayPause, boolean isMine,
            int playRes, int pauseRes, TextView time) {
        mMediaFileHelper.onAudioPlayClick(fileId, seek, ibtnPlayPause, isMine, playRes, pauseRes, time);
    }

    protected void onVideoPlayClick(String fileId) {
        mMediaFileHelper.onVideoPlayClick(fileId);
    }

    public void stopAudioPlay() {
        mMediaFileHelper.stopAudioPlay();
    }
}
