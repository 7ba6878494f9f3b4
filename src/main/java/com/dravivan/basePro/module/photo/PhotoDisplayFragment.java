/*
 * Shows one picture named by a file id, fetching its full-size file when no local copy has
 * content, and closes the hosting PhotoDisplayActivity on tap. onCreateView reads fileId and u
 * from the arguments, subscribes to a download already running for that id, and calls updateView.
 * updateView picks a GIF drawable, the local full file, a local zoom file or a placeholder, and
 * starts a download through FHttpUtil with this fragment as both progress listener and completion
 * callback. Progress is kept in the arguments bundle under "p"; completion records failures in
 * PhotoService and redraws on the UI thread.
 */
package com.dravivan.basePro.module.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravivan.basePro.BaseFragment;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.baseui.R;
import com.dravivan.component.img.ImageSource;
import com.dravivan.component.img.SubsamplingScaleImageView;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PhotoDisplayFragment extends BaseFragment implements FHttpCallback, FHttpProgressor {
    private ImageView forwardView;
    private SubsamplingScaleImageView iv;
    private ProgressBar progress;
    /**
     * Current file id, set from the arguments in onCreateView and by the activity's adapter
     * through updateArgs.
     */
    private String field;
    /**
     * Passed to the download URL builder, where it is parsed as an int.
     */
    private String u;
    private TextView tvPicNotExist;
    private GifImageView gitView;
    /**
     * Replaced in onCreateView by the activity's SHARE_FROM extra, or SHARE_FROM_INVALID when that
     * extra is absent.
     */
    private int shareFrom = ShareCircleEntity.ShareFromType.TYPE_PERSON;

    public static PhotoDisplayFragment newInstance(String fileId, String u) {
        PhotoDisplayFragment pf = new PhotoDisplayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("fileId", fileId);
        bundle.putString("u", u);
        pf.setArguments(bundle);
        return pf;
    }

    /**
     * Only stores the values; nothing on screen changes until updateView runs.
     */
    public void updateArgs(String fileId, String u) {
        this.field = fileId;
        this.u = u;
    }

    public PhotoDisplayFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_picture_preview, null);
        progress = (ProgressBar) view.findViewById(R.id.download_progress);
        gitView = (GifImageView) getViewInstance(view, R.id.gif_view);
        progress.setVisibility(View.GONE);
        iv = (SubsamplingScaleImageView) view.findViewById(R.id.zoom_view);
        // Tapping the picture closes the whole viewer with the current list as the result; the
        // host is cast to PhotoDisplayActivity.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity ack = getActivity();
                if (ack != null) {
                    ((PhotoDisplayActivity) ack).finishActivity();
                }
            }
        });
        forwardView = (ImageView) view.findViewById(R.id.icon_forword);
        forwardView.setVisibility(View.GONE);
        shareFrom = getActivity().getIntent().getIntExtra(PhotoDisplayActivity.SHARE_FROM,
          PhotoDisplayActivity.SHARE_FROM_INVALID);
        registerShareListener(forwardView);
        tvPicNotExist = (TextView) view.findViewById(R.id.tv_pic_not_exist);
        tvPicNotExist.setVisibility(View.GONE);

        updateArgs(getArguments().getString("fileId"), getArguments().getString("u"));

        // When a download for this id is already in progress, this fragment subscribes to its
        // progress and completion.
        if (FHttpUtil.getInstance().isDownloading(field)) {
            FHttpUtil.getInstance().registerObserver(field, this, this);
        }
        updateView();
        return view;
    }

    /**
     * The parameter named iv is the forward icon here, not the image view field.
     */
    private void registerShareListener(View iv) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] menus =new String[] {getString(R.string.str_save_pic)};;
                // TYPE_CLS_ACT adds a share entry before the save entry, so item1 means share;
                // otherwise the single item saves. Both save branches copy the full-size local
                // file for the id.
                if (shareFrom == ShareCircleEntity.ShareFromType.TYPE_CLS_ACT) {
                    menus = new String[] {
                      getString(R.string.str_share_to_circle),
                      getString(R.string.str_save_pic)
                    };
                }
                DialogUtil.showMenuDialog(getActivity(), new DialogUtil.DialogParams(new View
                  .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.item1) {
                            if (shareFrom == ShareCircleEntity.ShareFromType.TYPE_CLS_ACT) {
                                forward();
                            } else {
                                FileUtil.savePicture(getActivity(), FileUtil.getFileByName(FileUtil.getPhotoName(field)).getPath(), field);
                                showTip(getString(R.string.str_save_ok));
                            }
                        } else {
                            FileUtil.savePicture(getActivity(), FileUtil.getFileByName(FileUtil.getPhotoName(field)).getPath(), field);
                            showTip(getString(R.string.str_save_ok));
                        }
                    }
                }, menus), true);
            }
        });
    }

    private void forward() {
        FileParam photoParam = new FileParam();
        photoParam.setFileId(field);
        photoParam.setFileType(1);
        java.util.List<FileParam> atts = new ArrayList<>();
        atts.add(photoParam);
    }


    public void updateView() {
        LogUtil.d(this, "updateview ==============");

        forwardView.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        tvPicNotExist.setVisibility(View.GONE);

        // GIF ids map to a bundled drawable: "smile.gif" becomes "g_smile.gif", the last four
        // characters are cut to give "g_smile", and that name is resolved to a resource id.
        if (field.endsWith(".gif")) {
            String gifName = "g_" + field;
            gitView.setImageResource(FileUtil.getDrawableId(
                    FileUtil.getGifName("", gifName.substring(0, gifName.length() - 4)), getActivity()));
            gitView.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }else {
            String fileName = FileUtil.getPhotoName(field);
            File file = FileUtil.getFileByName(fileName);
            // A non-empty full-size file is shown directly; this is the only case where the
            // forward icon can appear.
            if (FileUtil.getFileLen(file) > 0) {
                iv.setImage(ImageSource.uri(file.getAbsolutePath()));
                if (shareFrom != PhotoDisplayActivity.SHARE_FROM_INVALID) {
                    forwardView.setVisibility(View.VISIBLE);
                }
            } else {
                // Fallbacks while the full file is fetched: the zoom file if it has content, else
                // the placeholder drawable.
                String zoomFileName = FileUtil.getZoomName(field);

                File zoomFile = FileUtil.getFileByName(zoomFileName);
                if (FileUtil.getFileLen(zoomFile) > 0) {
                    iv.setImage(ImageSource.uri(zoomFile.getAbsolutePath()));

                } else {
                    iv.setImage(ImageSource.resource(R.drawable.ic_picture));
                }
                // An id already known to be missing shows the notice; an active download shows the
                // last progress stored under "p".
                if (PhotoService.isNotExist(field)) {
                    tvPicNotExist.setVisibility(View.VISIBLE);
                } else if (FHttpUtil.getInstance().isDownloading(field)) {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(getProgress());
                }
                String path = FileUtil.getFileByName(fileName).getAbsolutePath();
                // Integer.parseInt throws NumberFormatException when u is null or not numeric.
                String remoteUrl = FileUpDownUtil.getDownloadUrl(field, 1, "", Integer.parseInt(u));
                LogUtil.printInfo("photo-display-url", "download->" + remoteUrl);

                //删除原先已经存在的文件
                FileUtil.delFile(fileName);
                // The download writes to the full-size path, so the updateView run after success
                // finds a non-empty file and takes the first branch.
                FHttpUtil.getInstance().download(field, path, remoteUrl, this, this, false);
            }
        }

    }

    /**
     * Reads the progress kept in the arguments bundle; 0 until any progress has been stored.
     */
    private int getProgress() {
        return getArguments().getInt("p");
    }

    @Override
    public void onDestroyView() {
        // Null views mark the view as gone; the download callbacks check progress for null before
        // touching the UI.
        progress = null;
        tvPicNotExist = null;
        super.onDestroyView();
    }

    private Runnable runnable = null;

    @Override
    public void publicProgress(String fileId, int p) {
        // Stored even when no view exists, so a view created later starts from the latest value.
        getArguments().putInt("p", p);
        if (!isInvalid() && progress != null) {

            // One Runnable is created and reused; it reads the stored value when it runs, so each
            // run shows the newest progress.
            if (runnable == null) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                            progress.setProgress(getProgress());
                        }
                    }
                };
            }
            // View changes are posted to the UI thread through the activity.
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void callback(boolean upload, final String fileId, final int errorDesc) {

        // Ignores results for other ids or after the view is gone. A nonzero errorDesc marks the
        // id as not existing so updateView shows the notice; success clears that mark.
        if (progress != null && !isInvalid() && fileId.equals(field)) {

            if (errorDesc != 0) {
                PhotoService.putNotExist(fileId);
            } else {
                PhotoService.remove(fileId);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the view can be destroyed between posting and running.
                    if (progress == null) {
                        return;
                    }
                    if (errorDesc != 0) {
                        progress.setVisibility(View.GONE);
                    } else {
                        // On success updateView reloads the picture from the downloaded file.
                        updateView();
                    }

                }
            });
        }
    }
}
