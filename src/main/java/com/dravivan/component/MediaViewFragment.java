/*
 * Previews the first attachment in a file list as an image, audio or video panel, and opens the
 * matching viewer or player when tapped. setFileList relies on views found in onCreateView, then
 * shows the media panel and loads the first file. loadAttach shows local content through
 * viewAttach when present. Otherwise it shows a placeholder panel and asks MediaFileHelper to
 * download the image or video. When a download finishes, the helper callback finds the matching
 * FileParam and runs loadAttach again. Audio goes through one PlayerWrapper, which is stopped when
 * the fragment pauses.
 */
package com.dravivan.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.module.video.VideoPlayActivity;
import com.dravivan.basePro.module.video.VideoUtil;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.baseui.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MediaViewFragment extends BaseFragment {
    protected final static String TAG = MediaViewFragment.class.getSimpleName();
    /**
     * Shows the total number of attachments, not just the one previewed.
     */
    private TextView imgCount;
    private ImageView mImgShow;
    private int mWidth;
    private RelativeLayout mImgPanel;
    private LinearLayout mAudioPanle;
    private LinearLayout mVideoPanel;
    MediaFileHelper mMediaFileHelper;
    private List<FileParam> mFileList;
    private LinearLayout mMediaPanel;
    private ImageButton mAudioPlayPause;
    private ProgressBar mAudioSeek;
    private TextView mAudioDuration;
    private TextView mTextAudioDur;
    private PlayerWrapper playWrapper;
    private ImageView mImgVideoBG;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.include_media_view_panel, null);
        mMediaFileHelper = new MediaFileHelper(getActivity());
        mMediaFileHelper.setFileDownLoadCallback(mFileDownLoadCallback);
        mWidth = (int) this.getResources().getDimension(R.dimen.notice_detail_img_w);
        imgCount = (TextView) rootview.findViewById(R.id.notice_img_count);
        mImgShow = (ImageView) rootview.findViewById(R.id.notice_img_show);
        mMediaPanel = (LinearLayout) rootview.findViewById(R.id.media_panel);
        mImgPanel = (RelativeLayout)rootview.findViewById(R.id.notice_img_panel);
        mAudioPanle = (LinearLayout)rootview.findViewById(R.id.notice_audio_panel);
        mVideoPanel = (LinearLayout)rootview.findViewById(R.id.notice_video_panel);
        mAudioPlayPause = (ImageButton)mAudioPanle.findViewById(R.id.ibtn_play_pause);
        mAudioSeek = (ProgressBar)mAudioPanle.findViewById(R.id.seek);
        mAudioDuration =(TextView)mAudioPanle.findViewById(R.id.tv_duration);
        playWrapper = new PlayerWrapper();
        // Found from the root by the same id, tv_duration, that mAudioDuration is found by inside
        // the audio panel.
        mTextAudioDur = (TextView)rootview.findViewById(R.id.tv_duration);
        mImgVideoBG = (ImageView)rootview.findViewById(R.id.video_bg);
        mImgPanel.setOnClickListener(mOnclickListener);
        mAudioPlayPause.setOnClickListener(mOnclickListener);
        mVideoPanel.setOnClickListener(mOnclickListener);
        return rootview;
    }

    /**
     * An empty list changes nothing on screen. Only element 0 is previewed, although image taps
     * pass every file id to the viewer.
     */
    public void setFileList(List<FileParam> list){
        mFileList = list;
        if(list.size()>0){
            mMediaPanel.setVisibility(View.VISIBLE);
            loadAttach(mFileList.get(0));
        }
    }

    /**
     * All three targets act on the first file in mFileList.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.notice_img_panel){
                onImgClick(0);
            }else if(v.getId() == R.id.ibtn_play_pause) {
                onAudioPlayClick(mFileList.get(0).getFileId()); 
            }else if(v.getId() == R.id.notice_video_panel){
                onVideoPlayClick(mFileList.get(0).getFileId());
            }
        }
    };


    private void onImgClick(int position){
        ArrayList<String> files = new ArrayList<String >();
        for(FileParam param : mFileList){
            files.add(param.getFileId());
        }
        // Opens the photo viewer at the given position over the ids of every attachment. The last
        // argument is the string "2".
        PhotoDisplayActivity.actionLuanch(getActivity(), position, files, String.valueOf(2));
    }

    private void onVideoPlayClick(String fileId) {
        LogUtil.d(TAG, "fileId= " + fileId);
        String fname = FileUtil.getVideoName(fileId);
        String path = FileUtil.getFileByName(fname).getAbsolutePath();
        if (!FileUtil.isFileExist(path)) {
            Toast.makeText(getActivity(), R.string.video_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            // isOnLine is true when the first two values of the zoom size are equal, for example
            // [320, 320]. A null size leaves it false.
            int[] size = FileUtil.getZoomSizeById(fileId);
            boolean isOnLine = false;
            if (null != size) {
                isOnLine = size[0] == size[1];
            }
            VideoPlayActivity.actionLuanch(getActivity(), path, isOnLine);
        }

    }

    protected void onAudioPlayClick(String fileId) {
        LogUtil.d(TAG,"fileId= "+fileId);
        String fname = FileUtil.getAudioName(fileId);
        String path = FileUtil.getFileByName(fname).getAbsolutePath();
        if(!FileUtil.isFileExist(path)){
            Toast.makeText(getActivity(),R.string.audio_not_exist,Toast.LENGTH_SHORT).show();
        }else{
            // Tapping the same file toggles it, stopping if it is playing and starting otherwise.
            // A different file is bound to the seek bar, button and duration label before playback
            // starts.
            if(playWrapper.sameFile(fname)){
                if (playWrapper.isPlaying(fname)) {
                    playWrapper.stopPlay();
                } else {
                    playWrapper.startPlay();
                }
            }else{
                playWrapper.updateContent(fname,0,0);
                playWrapper.updateContentView(mAudioSeek,mAudioPlayPause,false,R.drawable.audio_play,R.drawable.audio_pause,mAudioDuration);
                playWrapper.startPlay();
            }
        }
    }

    private MediaFileHelper.FileDownLoadCallback mFileDownLoadCallback = new MediaFileHelper.FileDownLoadCallback() {
        @Override
        public void onFileDownload(MediaFileHelper.UiParams obj) {
            // 10: download finished
            if(10 == obj.downloadStatus){
                   if(!isInvalid()){
                       FileParam tempParam = findFile(obj.file.getFileId(), mFileList);
                       if(tempParam != null){
                           loadAttach(tempParam);
                       }
                   }
            }
        }
    };
    /**
     * Returns the first attachment whose id matches, or null if none does.
     */
    private FileParam findFile(String id,List<FileParam> attachs){
        FileParam ret = null;
        for(FileParam p:attachs){
            if(p.getFileId().equals(id)){
                ret = p;
                break;
            }
        }
        return ret;
    }
    private void loadAttach(FileParam tempParam) {
        // 加载附件
        if (1 == tempParam.getFileType()) {
            if(FileUtil.photoExist(tempParam.getFileId())){
                viewAttach(tempParam.getFileId(),tempParam.getFileType());
                return;
            }
            mImgPanel.setVisibility(View.VISIBLE);
            imgCount.setText(mFileList.size()+"");
        }else if(3 != tempParam.getFileType()){
            mAudioPanle.setVisibility(View.VISIBLE);
            // The duration is in seconds and is scaled to milliseconds for formatting. For
            // example, 75 gives "00:00\01:15", with a single backslash as the separator.
            mTextAudioDur.setText("00:00\\" + DateUtil.format(tempParam.getDuration() * 1000, "mm:ss"));
            return;
        }else{
           // For video, an existing thumbnail is shown. If only the video exists, a thumbnail is
           // made from it first. If neither exists, the panel is shown and the download below
           // runs.
           if(FileUtil.zoomExist(tempParam.getFileId())){
               viewAttach(tempParam.getFileId(),tempParam.getFileType());
               return;
           }else if(FileUtil.videoExist(tempParam.getFileId())){
               String videoPath = FileUtil.getFileByName(FileUtil.getVideoName(tempParam.getFileId())).getAbsolutePath();
               VideoUtil.createThumbs(videoPath, FileUtil.getZoomName(tempParam.getFileId()));
               viewAttach(tempParam.getFileId(),tempParam.getFileType());
               return;
           }else{
               mVideoPanel.setVisibility(View.VISIBLE);
           }
        }
        // Reached only for an image or video that is not yet on disk. The usage is set to 2 on the
        // shared FileParam before the download starts.
        tempParam.setUsage(2);
        mMediaFileHelper.downloadFile(tempParam, 0,false);
    }

    /**
     * Type 1 loads into the image preview and type 3 into the video background. Any other type
     * does nothing.
     */
    private void viewAttach(String fileId, int type) {
        if (type == 1) {
            mMediaFileHelper.showImgFile(fileId, 1, mImgShow,false);
            mImgPanel.setVisibility(View.VISIBLE);
            imgCount.setText(mFileList.size()+"");
        }else if(type == 3){
            mVideoPanel.setVisibility(View.VISIBLE);
            mMediaFileHelper.showImgFile(fileId, 3, mImgVideoBG, false);
        }
    }

    @Override
    public void onPause() {
        // Stops audio when the fragment leaves the foreground.
        if(playWrapper!= null) {
            playWrapper.stopPlay();
        }
        super.onPause();
    }
}
