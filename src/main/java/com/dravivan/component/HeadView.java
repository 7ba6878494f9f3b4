/*
 * Shows a user's avatar as a cached photo file loaded through Universal Image Loader or, when no
 * usable file exists, as a colored text badge built from the user's name. updateHead records the
 * user, name and size, picks photo or text mode, and starts a download through FHttpUtil when the
 * file is missing or empty, or when a re-download is asked for. The view is itself the download
 * callback. On success for the current user it posts to the main handler and reruns updateHead
 * with reDownload false, so the new file is shown without forcing another download. A resource set
 * with setDefaultImage replaces any loaded bitmap until the next updateHead.
 */
package com.dravivan.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.util.HandlerUtil;
import com.dravivan.baseui.R;
import com.dravivan.component.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.lanmenix.util.FileUtil;

import java.io.File;

public class HeadView extends LinearLayout implements FHttpCallback {

    /**
     * Drawable resource from setDefaultImage, where 0 means none. Every updateHead resets it to 0,
     * so a default lasts only until the next update.
     */
    private int  resourceId;
    private RoundedImageView  imgHead ;
    private TextView tvHead;
    private String userId;
    private String userName;
    private boolean small;
    /**
     * When a photo finishes loading and a default resource is set, it is swapped for that
     * resource, so the default wins over the file. The other callbacks do nothing.
     */
    ImageLoadingListener listener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            if(resourceId != 0){
                imgHead.setImageResource(resourceId);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    public HeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addSubView();
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addSubView();
    }

    public HeadView(Context context) {
        super(context);
        addSubView();
    }
    /**
     * Shared by every instance: bitmaps are cached in memory but not on disk, and stretched
     * exactly to the view bounds.
     */
    static  DisplayImageOptions options;
    static {
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    @SuppressLint("InflateParams")
    private void addSubView(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null root, so the layout's own root params are dropped. The MATCH_PARENT
        // params set below make the frame fill this view instead.
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.head_layout, null);
        imgHead = (RoundedImageView) view.findViewById(R.id.img_head);
        tvHead = (TextView) view.findViewById(R.id.tv_head);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        addView(view);
    }

    public void updateHead(int userId, String name,boolean small,boolean reDownload){
        updateHead(String.valueOf(userId),name,small,reDownload);
    }

    /**
     * The photo file name is derived from the user id. The same name is used as the download
     * target in doDownload, which ties the two paths together.
     */
    public void updateHead(String userId, String name,boolean small,boolean reDownload){
        this.resourceId = 0;
        this.userId = String.valueOf(userId);
        this.userName = name;
        this.small = small;
        if(FileUtil.photoExist(String.valueOf(userId))){
            imgHead.setVisibility(VISIBLE);
            tvHead.setVisibility(GONE);
            String fileName = FileUtil.getPhotoName(String.valueOf(userId));
            boolean download = reDownload;
            File file = FileUtil.getFileByName(fileName);
            // A zero-length file counts as broken. The text badge is shown, the file is deleted
            // and a download is forced, even when reDownload is false.
            if(FileUtil.getFileLen(file)>0){
                Uri uri = Uri.fromFile(file);
                ImageLoader.getInstance().displayImage(uri.toString(), imgHead, options, listener);
            }else{
                download = true;
                imgHead.setVisibility(GONE);
                tvHead.setVisibility(VISIBLE);
                setTextHead();
                FileUtil.delFile(fileName);
            }
            // With a non-empty file, a download runs only if reDownload was true, and the cached
            // image stays on screen meanwhile.
            if(download){
                doDownload();
            }
        }else{
            imgHead.setVisibility(GONE);
            tvHead.setVisibility(VISIBLE);
            setTextHead();
            doDownload();
        }
    }

    public void setDefaultImage(int resId){
        this.resourceId = resId;
        setImageHeadRes(resId);
    }

    public void setImageHeadRes(int resId){
        imgHead.setVisibility(VISIBLE);
        tvHead.setVisibility(GONE);
        imgHead.setImageResource(resId);
    }

    /**
     * The badge color comes from the last digit of an all-digit id, taken mod 4. For example, id
     * "1027" gives 7 % 4 = 3, the fourth background. Other ids keep 0 and get the first
     * background. Small mode uses 14sp text with the "_s" drawables, otherwise 16sp with the
     * regular ones.
     */
    private void setTextHead(){
        String strUserId = String.valueOf(userId);
        int colorDrawable = 0;
        if(TextUtils.isDigitsOnly(strUserId)){
            String s = strUserId.substring(strUserId.length()-1);
            int lastId = Integer.parseInt(s);
            colorDrawable = lastId % 4;
        }
        tvHead.setText(getName());
        if(small) {
            tvHead.setTextSize(14);
            if (colorDrawable == 0)
                tvHead.setBackgroundResource(R.drawable.head_background_1_s);
            else if (colorDrawable == 1)
                tvHead.setBackgroundResource(R.drawable.head_background_2_s);
            else if (colorDrawable == 2)
                tvHead.setBackgroundResource(R.drawable.head_background_3_s);
            else if (colorDrawable == 3)
                tvHead.setBackgroundResource(R.drawable.head_background_4_s);
        } else {
            tvHead.setTextSize(16);
            if (colorDrawable == 0)
                tvHead.setBackgroundResource(R.drawable.head_background_1);
            else if (colorDrawable == 1)
                tvHead.setBackgroundResource(R.drawable.head_background_2);
            else if (colorDrawable == 2)
                tvHead.setBackgroundResource(R.drawable.head_background_3);
            else if (colorDrawable == 3)
                tvHead.setBackgroundResource(R.drawable.head_background_4);
        }
    }
    /**
     * Usage is 3 for all-digit ids and 2 otherwise. The file is saved to the same photo path that
     * updateHead checks, and this view receives the callback.
     */
    private void doDownload() {
        int usage = 2;
        if(TextUtils.isDigitsOnly(userId))
            usage = 3;
        String url = FileUpDownUtil.getDownloadUrl(String.valueOf(userId),1,"",usage);
        String fileName = FileUtil.getPhotoName(String.valueOf(userId));
        String realPath = FileUtil.getFileByName(fileName).getAbsolutePath();
        FHttpUtil.getInstance().download(String.valueOf(userId),realPath, url, null, this, false);
    }

    /**
     * Keeps only the last two characters, so "abcde" gives "de". Names of two characters or fewer,
     * and null, are returned unchanged.
     */
    private String getName(){
        if(userName!=null && userName.length()>2){
            return userName.substring(userName.length()-2);
        }else {
            return userName;
        }
    }
    @Override
    public void callback(boolean upload, String fileId, int errorDesc) {
        // Acts only on success (errorDesc 0) and only when the finished file belongs to the user
        // shown now. A download that ends after the view was switched to another user is ignored.
        if(errorDesc==0 && fileId.equals(String.valueOf(userId))){
            // Posted to the main handler so the view changes in updateHead run on the main thread.
            HandlerUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateHead(userId,userName,small,false);
                }
            });
        }
    }

    /**
     * Adds 0.5 before truncating so the result is rounded. For example, 10dp at density 1.5 gives
     * 15.5, which becomes 15.
     */
    public int dp2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, unlike dp2px.
     */
    protected int sp2px(int spVal) {
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (spVal * scale + 0.5f);
    }
}
