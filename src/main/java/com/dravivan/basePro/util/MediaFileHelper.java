package com.dravivan.basePro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.module.audio.PlayerWrapper;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.module.video.VideoPlayActivity;
import com.dravivan.basePro.module.video.VideoUtil;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.baseui.R;
import com.dravivan.component.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaFileHelper{


    private static final String TAG = MediaFileHelper.class.getSimpleName();
    /**
     * Sentinel resource id: showResImg leaves the ImageView untouched when it receives this value.
     */
    public static final int INVALID_RES_ID = -1;
    /**
     * Failure limit per file id. With 3, the first attempt and two retries run (counts 0, 1, 2);
     * the third failure sets the count to 3 and downloadFile stops.
     */
    private static final int MAX_DOWNLOAD_COUNT=3;
    /**
     * Shared options for callers: memory and disk caching, RGB_565 bitmaps, and corners rounded
     * with radius 10.
     */
    public static DisplayImageOptions ROUNDRECT_LOADER_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(10))
            .build();
    /**
     * Like the other options, but IN_SAMPLE_INT decodes large images at a reduced
     * power-of-two-style sample size instead of an exact size.
     */
    public static DisplayImageOptions SCALE_DISPLAY_OPTIONS = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .build();

    protected Context mContext;
    protected DisplayImageOptions imageLoaderOptions;
    private DisplayImageOptions mRoundImageLoaderOptions;
    /**
     * Failure count per file id. The download callback increments it, downloadFile reads it to
     * stop retrying, and cleanDownError resets it.
     */
    private Map<String,Integer> mDownloadErrorFile = new HashMap<String,Integer> ();


    private PlayerWrapper playWrapper;


    private FileDownLoadCallback mFileDownLoadCallback;


    /**
     * Builds two per-instance option sets: plain EXACTLY-scaled images, and the same with
     * CircleBitmapDisplayer for round avatars.
     */
    public MediaFileHelper(Context mContext) {
        this.mContext = mContext;
        playWrapper=new PlayerWrapper();
        imageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        mRoundImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

    }

    /**
     * Releases the current wrapper only when a different one is passed, so setting the same
     * instance again does not release the player in use.
     */
    public void setPlayWrapper(PlayerWrapper mPlayWrapper) {
        if(this.playWrapper !=mPlayWrapper){
            this.playWrapper.release();
        }
        this.playWrapper = mPlayWrapper;
    }

    public PlayerWrapper getPlayWrapper() {
        return playWrapper;
    }


    public void setFileDownLoadCallback(
            FileDownLoadCallback mFileDownLoadCallback) {
        this.mFileDownLoadCallback = mFileDownLoadCallback;
    }


    /**
     * Returns 0 for a file id that has never failed.
     */
    private int getErrorCount(String fileId){
        Object obj=mDownloadErrorFile.get(fileId);
        return obj!=null?(Integer)obj:0;
    }

    /**
     * Always shows the default drawable first, so a recycled view never keeps an old image while a
     * download runs. When file is null, only the default is shown.
     */
    public void showFileParamDownload(FileParam file, ImageView img, int position, int defRes,boolean loadThumb){
        showResImg(defRes, img);
        if(file!=null){
            if(!isFileExit(file,loadThumb)){
                downloadFile(file.getFileId(),file.getFileType(),position,loadThumb);
            }else{
                showImgFile(file.getFileId(), file.getFileType(), img,loadThumb);
            }
        }
    }

    /**
     * Unlike the overload above, the default is shown only when the file is missing, and an
     * existing file is displayed with the caller's options. A null file leaves the view unchanged.
     */
    public void showFileParamDownload(FileParam file, ImageView img, int position, int defRes,boolean loadThumb,DisplayImageOptions opt){
        if(file!=null){
            if(!isFileExit(file,loadThumb)){
                showResImg(defRes, img);
                downloadFile(file.getFileId(),file.getFileType(),position,loadThumb);
            }else{
                showImgFile(file.getFileId(), file.getFileType(), img,opt,loadThumb);
            }
        }
    }

    /**
     * Round-avatar variant. An existing file is always shown as the full photo through
     * showImgFileRound, whatever loadThumb is; loadThumb only affects which file is checked and
     * downloaded.
     */
    public void showImgFileParamRound(FileParam file, ImageView img, int position, int defRes,boolean loadThumb){
        if(file!=null){
            if(!isFileExit(file,loadThumb)){
                downloadFile(file.getFileId(),file.getFileType(),position,loadThumb);
                showResImgRound(defRes, img);
            }else{
                showImgFileRound(file.getFileId(), file.getFileType(), img);
            }
        }
    }

    /**
     * Treats fileId as a full photo (type 1, not a thumbnail) and downloads it with the default
     * usage 2 through the four-argument downloadFile.
     */
    public void showImgRoundDownload(String fileId,ImageView imgHead,int position,int defRes){
        if (!TextUtils.isEmpty(fileId)) {
            if (!FileUtil.photoExist(fileId)) {
                downloadFile(fileId,1,position,false);
                showResImgRound(defRes, imgHead);
            } else {
                showImgFileRound(fileId, 1, imgHead);
            }
        }
    }

    /**
     * Same as showImgRoundDownload except the download is requested with usage 3.
     */
    public void showUserHeadRoundDownload(String fileId,ImageView imgHead,int position,int defRes){
        if (!TextUtils.isEmpty(fileId)) {
            if (!FileUtil.photoExist(fileId)) {
                downloadFile(fileId,1,position,3,false);
                showResImgRound(defRes, imgHead);
            } else {
                showImgFileRound(fileId, 1, imgHead);
            }
        }
    }

    /**
     * Uses the user id as the file id. A zero id, or a user with no head image, shows the default
     * and never triggers a download.
     */
    public void showUserHeadRoundDownload(UserEntity user,ImageView imgHead,int defRes){
        if(user!=null){
            if(user.getUserId()==0 ||!user.isHasHead()){
                showResImgRound(defRes, imgHead);
                return;
            }
            if (!FileUtil.photoExist(String.valueOf(user.getUserId()))) {
                showResImgRound(defRes, imgHead);
                downloadFile(String.valueOf(user.getUserId()),1,0,3,false);
            } else {
                showImgFileRound(String.valueOf(user.getUserId()), 1, imgHead);
            }
        }
    }

    /**
     * Only types 1 and 3 are checked. Any other type returns false, so callers always try to
     * download it. Type 3 checks for the video itself, not its thumbnail.
     */
    private boolean isFileExit(FileParam file,boolean loadThumb){
        boolean isExit=false;
        switch (file.getFileType()){
            case 1:
                if(loadThumb){
                    isExit=FileUtil.zoomExist(file.getFileId());
                }else{
                    isExit=FileUtil.photoExist(file.getFileId());
                }
                break;
            case 3:
                isExit=FileUtil.videoExist(file.getFileId());
                break;
        }
        return isExit;
    }

    /**
     * Always shows the full photo (loadThumb false) with the circle displayer.
     */
    public void showImgFileRound(String fileId,int typePhoto,ImageView img){
        showImgFile(fileId, typePhoto, img, mRoundImageLoaderOptions,false);
    }

    /**
     * Defaults usage to 2.
     */
    public void downloadFile(String fileId, int fileType, int position,
                             boolean isDyna){
        downloadFile(fileId, fileType, position, 2,isDyna);
    }

    /**
     * Wraps the id in a FileParam. An empty fileId is ignored.
     */
    public void downloadFile(String fileId, int fileType, int position, int usage,
                             boolean isDyna){
        if(!TextUtils.isEmpty(fileId)){
            FileParam fp=new FileParam();
            fp.setFileId(fileId);
            fp.setFileType(fileType);
            fp.setUsage(usage);
            downloadFile(fp, position, isDyna);
        }
    }

    /**
     * Type 1 shows the thumbnail or the full photo. Type 3 always shows the thumbnail, creating it
     * from the local video first when only the video exists.
     */
    public void showImgFile(String fileId, int typePhoto, ImageView img,boolean loadThumb) {
        String fileName="";
        switch (typePhoto) {
            case 1:
                if(loadThumb){
                    fileName=FileUtil.getZoomName(fileId);
                }else{
                    fileName=FileUtil.getPhotoName(fileId);
                }
                break;
            case 3:
                fileName=FileUtil.getZoomName(fileId);
                // create the video thumbnail when only the video itself is present
                if(!FileUtil.zoomExist(fileId) && FileUtil.videoExist(fileId)){
                    String full_name = FileUtil.getVideoName(fileId);
                    String path = FileUtil.getFileByName(full_name).getAbsolutePath();
                    VideoUtil.createThumbs(path, FileUtil.getZoomName(fileId));
                }
                break;
        }
        String cachePath = FileUtil.getFileByName(fileName).getAbsolutePath();
        String mImgPath = ImageDownloader.Scheme.FILE.wrap(cachePath);
        ImageLoader.getInstance().displayImage(mImgPath, img,imageLoaderOptions);
    }

    /**
     * Same mapping as the overload above, but type 3 does not create a missing thumbnail from the
     * video.
     */
    public void showImgFile(String fileId, int typePhoto, ImageView img,DisplayImageOptions loaderOptions,boolean loadThumb) {
        String fileName="";
        switch (typePhoto) {
            case 1:
                if(loadThumb){
                    fileName=FileUtil.getZoomName(fileId);
                }else{
                    fileName=FileUtil.getPhotoName(fileId);
                }
                break;
            case 3:
                fileName=FileUtil.getZoomName(fileId);
                break;
        }
        String cachePath = FileUtil.getFileByName(fileName).getAbsolutePath();
        String mImgPath = ImageDownloader.Scheme.FILE.wrap(cachePath);
        ImageLoader.getInstance().displayImage(mImgPath, img,loaderOptions);
    }

    public void showResImg(int mResId, ImageView img,DisplayImageOptions loaderOptions) {
        if (mResId != INVALID_RES_ID) {
            Drawable drawable = mContext.getResources().getDrawable(mResId);
            if(drawable instanceof BitmapDrawable){
                String mImgPath = ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(mResId));
                ImageLoader.getInstance().displayImage(mImgPath, img,loaderOptions);
            }else{
                img.setImageResource(mResId);
            }
        }
    }

    public void showResImg(int mResId, ImageView img) {
        showResImg(mResId,img,imageLoaderOptions);
    }

    public void showResImgRound(int resId, ImageView img) {
        showResImg(resId,img,mRoundImageLoaderOptions);
    }

    public void stopAudioPlay(){
        if(playWrapper !=null){
            playWrapper.stopPlay();
        }
    }

    /**
     * Passes only the file ids and the usage, as a string, to the preview screen, which starts at
     * index.
     */
    public void imgPreview(List<FileParam> mFileList, int index,int mUsage){
        ArrayList<String> files=new ArrayList<String>();
        for (FileParam fp : mFileList) {
            files.add(fp.getFileId());
        }
        PhotoDisplayActivity.actionLuanch(mContext, index, files, String.valueOf(mUsage));
    }

    /**
     * Stops audio first so the two players do not overlap. The video counts as square only when
     * the stored thumbnail size has equal width and height; a null size means non-square.
     */
    public void onVideoPlayClick(String fileId) {
        stopAudioPlay();
        String full_name = FileUtil.getVideoName(fileId);
        String path = FileUtil.getFileByName(full_name).getAbsolutePath();
        if (!FileUtil.isFileExist(path)) {
            Toast.makeText(mContext, R.string.video_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            int[] size = FileUtil.getZoomSizeById(fileId);
            boolean isSquare = false;
            if (size != null) {
                if (size[0] == size[1]) {
                    isSquare = true;
                } else {
                    isSquare = false;
                }
            }
            VideoPlayActivity.actionLuanch(mContext, path, isSquare);
        }
    }

    /**
     * Acts as a toggle. Clicking the file that is currently playing stops it; any other click
     * stops the current audio, loads this file from offset 0, binds the given views and starts
     * playing. Clicking the same file while it is not playing restarts it.
     */
    public void onAudioPlayClick(String fileId, ProgressBar seek,
                           ImageButton ibtnPlayPause, boolean isMine, int white, int brown, TextView time) {
        LogUtil.d(TAG, "fileId= " + fileId);
        String full_name = FileUtil.getAudioName(fileId);
        String path = FileUtil.getFileByName(full_name).getAbsolutePath();
        if (!FileUtil.isFileExist(path)) {
            Toast.makeText(mContext, R.string.audio_not_exist, Toast.LENGTH_SHORT).show();
        } else {
            boolean flag = playWrapper.sameFile(full_name);
            if (flag) {
                // clicking the file that is playing stops it
                if (playWrapper.isPlaying(full_name)) {
                    playWrapper.stopPlay();
                    return;
                }
            }

            stopAudioPlay();
            playWrapper.updateContent(full_name, 0, 0L);
            playWrapper.updateContentView(seek, ibtnPlayPause, isMine, white, brown, time);
            playWrapper.startPlay();

        }
    }

    /**
     * Resets all failure counts so that files which reached the limit can be downloaded again.
     */
    public void cleanDownError(){
        mDownloadErrorFile.clear();
    }

    protected String readTxt(String fileId){
        return FileUtil.readTxtFileContent(FileUtil.getTxtName(fileId));
    }

    /**
     * Returns without doing anything for: a null param, usage 0, an empty id, a download already
     * running for this id, or an id at the failure limit. Each type maps to its local file name,
     * and the server request uses that type. The callback carries the list position and thumbnail
     * flag, so a retry repeats the same request.
     */
    public void downloadFile(FileParam fileParam, int position,
                              boolean loadThumb) {
        if (fileParam == null ||fileParam.getUsage()==0) {
            return;
        }
        String fileId = fileParam.getFileId();
        int fileType = fileParam.getFileType();
        int usage = fileParam.getUsage();
        if (TextUtils.isEmpty(fileId) || FHttpUtil.getInstance().isDownloading(fileId)) {
            return;
        }
        if(getErrorCount(fileId)>=MAX_DOWNLOAD_COUNT){
            return;
        }
        String fileName = "";
        switch (fileType) {
            case 1:
                if (loadThumb) {
                    fileName = FileUtil.getZoomName(fileId);
                    // thumbnails are requested with their own file type
                    fileType = 8;
                } else {
                    fileName = FileUtil.getPhotoName(fileId);
                }
                break;
            case 2:
                fileName = FileUtil.getAudioName(fileId);
                break;
            case 3:
                fileName = FileUtil.getVideoName(fileId);
                break;
            case 7:
                fileName = FileUtil.getTxtName(fileId);
                break;
        }

        File file = FileUtil.getFileByName(fileName);
        if (file == null) {
            LogUtil.d(TAG,"return file id ="+fileId);
            return;
        } else {
            String url = FileUpDownUtil.getDownloadUrl(fileId, fileType, "", usage);
            String path = file.getAbsolutePath();
            // Checked again just before starting, so that two downloads of the same id are not
            // started.
            if(!FHttpUtil.getInstance().isDownloading(fileId)){
                LogUtil.printInfo(TAG, "loadAttach: zoomAttach->url:" + url + "  zoomAttach->path:" + path);
                FHttpUtil.getInstance().download(fileId, path, url, null, new MyFHttpCallBack(new UiParams(position, fileParam, UiParams.DOWNLOAD_INIT,loadThumb)));
            }
        }
    }

    /**
     * State passed to FileDownLoadCallback. downloadStatus starts at DOWNLOAD_INIT and the HTTP
     * callback sets it to DOWNLOAD_OK or DOWNLOAD_ERROR.
     */
    public class UiParams{
        public static final int DOWNLOAD_INIT = 0;
        public static final int DOWNLOAD_OK = 10;
        public static final int DOWNLOAD_ERROR = 20;
        public FileParam file;
        public int position;
        public int downloadStatus;
        public boolean thumbnail;

        public UiParams(int position, FileParam file,int downloadStatus, boolean thumbnail) {
            this.file = file;
            this.position = position;
            this.downloadStatus = downloadStatus;
            this.thumbnail = thumbnail;
        }
    }

    class MyFHttpCallBack implements FHttpCallback {
        UiParams param;

        public MyFHttpCallBack(UiParams param) {
            this.param = param;
        }

        @Override
        public void callback(boolean post, String object, int status) {
            if (status == 0) {
                param.downloadStatus = UiParams.DOWNLOAD_OK;
                uiHandler.obtainMessage(R.id.contact_head_download_ok, param).sendToTarget();
            } else {
                // count the failure and retry until the limit is reached
                int i=getErrorCount(object);
                mDownloadErrorFile.put(object,i+1);
                // The retry starts before the error message is posted, and it creates its own
                // UiParams. This param still reports DOWNLOAD_ERROR for the failed attempt.
                downloadFile(param.file, param.position, param.thumbnail);
                param.downloadStatus = UiParams.DOWNLOAD_ERROR;
                uiHandler.obtainMessage(R.id.contact_head_download_error, param).sendToTarget();
            }
        }


    }

    public interface FileDownLoadCallback {
        public void onFileDownload(UiParams params);

    }

    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that built
     * this helper, and the callback runs there rather than on the HTTP thread. Both OK and error
     * messages are forwarded; the receiver tells them apart by downloadStatus, not by msg.what.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (mFileDownLoadCallback != null) {
                mFileDownLoadCallback.onFileDownload((UiParams) msg.obj);
            }

        }
    };

}
