/*
 * Publishes a post with attachments. send() drops files that are not confirmed as uploaded,
 * validates the input, and then either calls doSend() at once or, if the text is too long, writes
 * it to a txt file and uploads that first. Each upload takes two steps: a service request for
 * upload parameters, answered through mJBusiCallback, and then an HTTP upload through FHttpUtil
 * after the local file is renamed by its new id. Upload progress and results come back on other
 * threads and are posted as Messages to mHandler, so all UI work and the deferred doSend() happen
 * in handleMessage. mUploadErrorList is the shared state: a file joins it before its parameters
 * are requested and leaves it only when its upload succeeds.
 */
package com.dravivan.basePro.module.baseUI;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.module.fhttp.FHttpCallback;
import com.dravivan.basePro.module.fhttp.FHttpProgressor;
import com.dravivan.basePro.module.fhttp.FHttpUtil;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.file.FileUpDownUtil;
import com.dravivan.basePro.service.JBusiCallback;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.baseui.R;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有上传父类
 *
 */
public abstract class PublishBaseFragment extends PublishBaseFragmentCache {

    private final static String TAG = PublishBaseFragment.class.getSimpleName();

    /**
     * 需要发送的临时列表（上传成功或者上传不成功的）
     */
    protected List<FileParam> mSendTempFileList = new ArrayList<>();

    /**
     * 上传失败列表
     */
    protected List<FileParam> mUploadErrorList = new ArrayList<>();

    /**
     * 上传成功个数
     */
    protected int uploadedCount;

    /**
     * Called by UIRunnable on the UI thread, after the progress dialog is dismissed, for each
     * service reply that mCallBack accepts.
     */
    protected abstract void callBackInUiImpl(Object object, int serviceId, int funcId, int errorDesc);

    /**
     * Runs on the reply's calling thread, before the isInvalid check, so a subclass can keep reply
     * data even when no UI update follows. It does nothing here.
     */
    @Override
    protected void saveCallBackData(Object object, int serviceId, int funcId, String desc) {

    }

    /**
     * 设置界面显示状态
     */
    protected abstract void setViewVisiable();

    /**
     * Filters replies for mCallBack: returning false drops a reply before any save or UI work.
     */
    public abstract boolean isCurrentService(int serviceId);

    /**
     * 验证信息
     *
     * @return 是否通过验证
     */
    protected abstract boolean isContentValidate();

    /**
     * 执行发布动作
     */
    public abstract void doSend();

    @Override
    public boolean isHaveData() {
        // Counts as unsaved input when the content or title is non-empty or at least one
        // attachment is listed.
        return !StringCommonUtil.isTextEmpte(mContant) || mFileList.size() != 0 || !StringCommonUtil.isTextEmpte(mTitle);
    }

    /**
     * 上传文件获取参数回调
     */
    private JBusiCallback mJBusiCallback = new JBusiCallback() {
        @Override
        public void callback(Object object, int serviceId, int funcId, final int errorDesc) {
            // Replies that arrive after the fragment becomes invalid are ignored, so no rename or
            // upload starts for them.
            if (isInvalid()) return;
            switch (funcId) {
                case -8323027:// 获取文件上传参数
                case 2228239:// 获取文件上传参数
                    handleGetFileParam(object, errorDesc);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Reports an upload's progress under its file id. A raw 100 is posted as 99, so only
     * uploadCallback's success message reaches 100, which is the value that hides the audio and
     * video bars. For example, 42 posts 42 and 100 posts 99.
     */
    FHttpProgressor progressor = new FHttpProgressor() {
        @Override
        public void publicProgress(String tag, int progress) {
            LogUtil.d(TAG, "FHttpProgressor publicProgress progress =" + progress);
            if (isInvalid()) return;
            Message msg = mHandler.obtainMessage();
            msg.what = UPDATE_PROGRESS;
            msg.obj = tag;
            if (progress == 100) {
                msg.arg1 = progress - 1;
            } else {
                msg.arg1 = progress;
            }
            msg.sendToTarget();
        }
    };

    /**
     * Receives the final result of each HTTP upload. fid is the file id from the parameter step
     * and is matched against the long-text file first, then against mFileList.
     */
    FHttpCallback uploadCallback = new FHttpCallback() {
        @Override
        public void callback(boolean reqResule, String fid, int errorDesc) {
            LogUtil.d(TAG, "FHttpCallback callback errorDesc =" + errorDesc);
            if (errorDesc == 0) {
                // Incremented for every successful upload, the long-text file included.
                uploadedCount++;
                // 文件类型7为文本
                if (mTextFile != null && fid.equals(mTextFile.getFileId())
                        && 7 == mTextFile.getFileType()) {
                    // The long-text file is uploaded; doSend() now runs through the handler on the
                    // handler's thread.
                    Message msg = mHandler.obtainMessage();
                    msg.what = DO_TEXT_SEND;
                    msg.sendToTarget();
                } else {
                    FileParam fileParam = findFileParamById(fid, mFileList);
                    if (fileParam != null) {
                        // Only a successful media upload takes the file off the error list, which
                        // lets the next send() include it.
                        mUploadErrorList.remove(fileParam);
                    }
                    // The error list is updated before this check, so it stays correct even when
                    // the progress message is skipped.
                    if (isInvalid()) return;
                    Message msg = mHandler.obtainMessage();
                    msg.what = UPDATE_PROGRESS;
                    msg.obj = fid;
                    msg.arg1 = 100;
                    msg.sendToTarget();
                }
            } else {//发表未成功
                // A failed long-text upload shows a generic system error instead of the retry
                // dialog.
                if (mTextFile != null && fid.equals(mTextFile.getFileId())
                        && 7 == mTextFile.getFileType()) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = TEXT_FIELD_SEND;
                    msg.sendToTarget();
                } else {
                    FileParam fileParam = findFileParamById(fid, mFileList);
                    if (fileParam != null) {
                        // Re-marks the file as failed, then posts -1 progress and a PUB_ERROR
                        // retry dialog.
                        addToUploadErrorList(fileParam);
                        updateErrorProgress(errorDesc, fileParam);
                    } else {
                        LogUtil.d(TAG, "find fileparam error" + fid);
                    }
                }
            }
        }
    };

    /**
     * 获取上传文件参数
     */
    public void getFileParam(FileParam fileParam) {
        // The file is marked as failed before the request is made, so send() excludes it until its
        // upload succeeds, even if the reply never comes.
        addToUploadErrorList(fileParam);
        getFileParamImpl(fileParam, mJBusiCallback);
    }

    /**
     * 获取文件参数发送
     */
    private void getFileParamImpl(FileParam param, JBusiCallback callback) {
        // The reply reaches mJBusiCallback and then handleGetFileParam.
        ServiceManager.getInstance().getICircleService().getFileParam(param, mJBusiCallback);
    }

    private void addToUploadErrorList(FileParam fileParam) {
        // Uses FileParam equality, so a file that is already marked is not added a second time.
        if (!mUploadErrorList.contains(fileParam)) {
            mUploadErrorList.add(fileParam);
        }
    }

    /**
     * 处理获取文件得到的上传参数
     */
    private void handleGetFileParam(Object object, final int errorMsg) {
        LogUtil.d(TAG, "handleGetFileParam errorMsg=" + errorMsg);
        // On success the reply is a FileParam with the server's type, id, key and duration. The
        // matching local entry is found by its old name and updated in place, so later upload
        // callbacks can match it by id.
        FileParam param = (FileParam) object;
        if (errorMsg == 0) {
            // 获取上传参数成功,根据文件类型加上名称ID（2音频 1图片 3视频 7文本）
            String oldName = null;
            String newName = null;
            oldName = param.getFileName();
            FileParam f = null;
            if (param.getFileType() == 2) {
                newName = FileUtil.getAudioName(param.getFileId());
                f = findFileParam(oldName, mFileList);
            } else if (param.getFileType() == 1) {
                newName = FileUtil.getPhotoName(param.getFileId());
                f = findFileParam(oldName, mFileList);
            } else if (param.getFileType() == 3) {
                newName = FileUtil.getVideoName(param.getFileId());
                f = findFileParam(oldName, mFileList);
                // 视频将缩略图也重命名
                String oldZoomName = FileUtil.getZoomName(oldName);
                String newZoomName = FileUtil.getZoomName(param.getFileId());
                FileUtil.renameFile(oldZoomName, newZoomName);
            } else if (param.getFileType() == 7) {
                newName = FileUtil.getTxtName(param.getFileId());
                // For text, the pending long-text file is used first, with a lookup by name in
                // mFileList as the fallback.
                f = mTextFile;
                if (f == null) {
                    f = findFileParam(oldName, mFileList);
                }
            }
            // Reached when no entry matches the old name or the type is not 1, 2, 3 or 7. No
            // upload starts, and the file stays on the error list.
            if (f == null) {
                LogUtil.d(TAG, "find fileparam error" + oldName);
                return;
            }
            f.setFileType(param.getFileType());
            f.setDuration(param.getDuration());
            f.setFileId(param.getFileId());
            f.setFileKey(param.getFileKey());
            f.setFileName(newName);
            LogUtil.d(TAG, "oldName = " + oldName + " newName = " + newName);
            // The file on disk is renamed before uploading, because uploadFile resolves its path
            // from newName.
            FileUtil.renameFile(oldName, newName);
            uploadFile(param, param.getFileType(), newName);
        } else { // 未成功获取到上传参数
            // On failure, the file is marked as failed again and the error progress and retry
            // dialog are posted.
            if (param != null) {
                addToUploadErrorList(param);
                updateErrorProgress(errorMsg, param);
            }
        }
    }

    /**
     * 按文件名查找文件
     */
    private FileParam findFileParam(String oldName, List<FileParam> fileList) {
        // Returns the first entry whose name equals oldName, or null if none does. oldName must
        // not be null.
        for (FileParam sFile : fileList) {
            if (oldName.equals(sFile.getFileName())) {
                return sFile;
            }
        }
        return null;
    }

    /**
     * 按文件ID查找文件
     */
    private FileParam findFileParamById(String id, List<FileParam> fileList) {
        // Returns the first entry whose id equals id, or null. id must not be null.
        for (FileParam sFile : fileList) {
            if (id.equals(sFile.getFileId())) {
                return sFile;
            }
        }
        return null;
    }

    /**
     * 上传文件
     */
    private void uploadFile(FileParam param, int fileType, String newName) {
        // The absolute path comes from the new name. The URL is built from the file id, type, the
        // user's own id and the file key. The upload is tagged with the file id, which progressor
        // passes on as msg.obj.
        String fileName = FileUtil.getFileByName(newName).getAbsolutePath();
        //生成url
        int myId = ServiceManager.getInstance().getIAuthService().getSelfId();
        String keyAttr = param.getFileKey();
        String url = FileUpDownUtil.getUploadUrl(param.getFileId(), fileType, myId, keyAttr, 2);
        FHttpUtil.getInstance().upload(param.getFileId(), fileName, url, progressor, uploadCallback);
    }

    /**
     * 上传失败时更新进度并提示错误
     *
     */
    private void updateErrorProgress(final int errorMsg, FileParam fileParam) {
        // Posts two messages in order: -1 progress to mark the item as failed, then PUB_ERROR with
        // the error code and the file. Both are skipped when the fragment is invalid.
        if (isInvalid()) return;
        Message msg = mHandler.obtainMessage();
        msg.what = UPDATE_PROGRESS;
        msg.obj = fileParam.getFileId();
        // 发送错误
        msg.arg1 = -1;
        msg.sendToTarget();

        Message msg2 = mHandler.obtainMessage();
        msg2.what = PUB_ERROR;
        msg2.arg1 = errorMsg;
        msg2.obj = fileParam;
        msg2.sendToTarget();
    }

    /**
     * 判断是否是纯图片
     */
    protected boolean isOnlyImgFile(List<FileParam> list) {
        // Returns true for an empty list, and false as soon as any entry is not an image.
        boolean bOnly = true;
        for (FileParam fp : list) {
            // 文件类型1为图片
            if (fp.getFileType() != 1) {
                bOnly = false;
                break;
            }
        }
        return bOnly;
    }

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment, so handleMessage runs there and not on upload threads.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PublishBaseFragment.this.handleMessage(msg);
        }
    };

    /**
     * Message codes handled in handleMessage; subclasses can add cases by overriding it.
     */
    protected static final int PUB_ERROR = 1050;
    protected static final int DO_TEXT_SEND = 1060;
    protected static final int TEXT_FIELD_SEND = 1070;
    protected static final int UPDATE_GRID = 1030;
    protected static final int UPDATE_PROGRESS = 1000;

    /**
     * handleMessage处理
     * 之类重写添加更多功能点
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case DO_TEXT_SEND:// 发送纯文本
                // doSend() is skipped once the fragment is detached from its activity.
                if (getActivity() != null) {
                    doSend();
                }
                break;
            case UPDATE_GRID:// 更新GRID
                mAdapter.notifyDataSetChanged();
                break;
            case PUB_ERROR:
                // Refreshes the grid so that the failed item's state shows before the dialog
                // opens.
                mAdapter.notifyDataSetChanged();
                final FileParam param = (FileParam) msg.obj;
                Dialog dialog = showAlertTip(ResourceUtil.
                        getErrorString(msg.arg1), new DialogListener() {
                    @Override
                    public void onDialogClick(View v) {
                        // Confirm retries the upload through reUpload.
                        reUpload(param);
                    }
                }, new DialogListener() {
                    @Override
                    public void onDialogClick(View v) {
                        // 音频或视频
                        if (2 == param.getFileType() || 3 == param.getFileType()) {
                            //接口错误 退出当前发送页面
                            getActivity().finish();
                        }
                    }
                }, false);
                // Relabels the dialog's cancel button for the retry prompt.
                TextView btn = (TextView) dialog.findViewById(R.id.dialog_cancel_btn);
                btn.setText(R.string.canel_pub);
                break;
            case TEXT_FIELD_SEND:
                showAlertConfirmTip(getString(R.string.system_error), null);
                break;
            case UPDATE_PROGRESS:
                // Only the first visible view of the grid, audio item or video item gets the
                // update. The grid is updated by file id, and audio and video bars are hidden at
                // 100. A value of -1 comes from updateErrorProgress.
                if (mGridView != null && mGridView.getVisibility() == View.VISIBLE) {
                    mAdapter.updateProgress((String) msg.obj, msg.arg1);
                } else if (mAudioItem != null && mAudioItem.getVisibility() == View.VISIBLE) {
                    mProgressAudio.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {
                        mProgressAudio.setVisibility(View.GONE);
                    }
                } else if (mVideoItem != null && mVideoItem.getVisibility() == View.VISIBLE) {
                    mProgressVedio.setProgress(msg.arg1);
                    if (msg.arg1 == 100) {
                        mProgressVedio.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 每一个请求接口回复后回调函数 根据业务处理
     */
    protected JBusiCallback mCallBack = new JBusiCallback() {
        @Override
        public void callback(Object object, int serviceId, int funcId, int errorDesc) {
            // The order is: filter by service, save the reply data, stop if the fragment is
            // invalid, then hand off to the UI thread.
            if (!isCurrentService(serviceId)) return;
            saveCallBackData(object, serviceId, funcId, ResourceUtil.getErrorString(errorDesc));
            if (isInvalid()) {
                return;
            }
            getActivity().runOnUiThread(new UIRunnable(object, serviceId, funcId, errorDesc));
        }
    };

    /**
     * 回复到UI线程运行
     */
    class UIRunnable implements Runnable {
        /**
         * Carries one reply's values from the callback thread to the UI thread.
         */
        Object mobject;
        int mserviceId;
        int mfuncId;
        int merrorDesc;

        public UIRunnable(Object object, int serviceId, int funcId, int errorDesc) {
            mobject = object;
            mserviceId = serviceId;
            mfuncId = funcId;
            merrorDesc = errorDesc;
        }

        @Override
        public void run() {
            // Closes the wait dialog that send() opened before the subclass handles the reply.
            dismissProgress();
            callBackInUiImpl(mobject, mserviceId, mfuncId, merrorDesc);
        }
    }

    /**
     * 获取写入文本文件的内容
     */
    protected String obtainFileContent(String content) {
        // A hook that lets subclasses change the text written into the long-text file; by default
        // the text is returned unchanged.
        return content;
    }

    /**
     * 文本内容最大字节数
     */
    protected int getMaxConentCount() {
        // Compared with the length of content.getBytes() in the platform charset, not the
        // character count. For example, 400 CJK characters in UTF-8 are 1200 bytes, which is over
        // 1000, so the text goes as a txt file.
        return 1000;
    }

    /**
     * 发送时
     */
    public void send() {
        // Builds the files to send as mFileList minus mUploadErrorList. For example, three
        // attachments with one failed upload leave two.
        mSendTempFileList.clear();
        // 重要的位置 发送文件
        mSendTempFileList.addAll(mFileList);
        // 移除失败的图片
        mSendTempFileList.removeAll(mUploadErrorList);
        if (isContentValidate()) {
            showProgress(R.string.pub_wait);
            // 超过最大字节数转成txt发送
            String content = mContant.getText().toString();
            LogUtil.d(TAG, "bytes = " + content.getBytes().length);
            if (content.getBytes().length > getMaxConentCount()) {
                mTextFile = new FileParam();
                // The file name starts with the current time.
                String fileName = DateUtil.currentTime() + "init.txt";
                FileUtil.createWriteFileContent(fileName, obtainFileContent(content).getBytes());
                mTextFile.setFileName(fileName);
                // 文件类型为文本
                mTextFile.setFileType(7);
                mTextFile.setFileName(fileName);
                // Goes through the same parameter-then-upload steps; doSend() waits for the
                // DO_TEXT_SEND message from uploadCallback.
                getFileParam(mTextFile);
            } else {
                doSend();
            }
        }
    }

    @Override
    public void removeFailurePics(FileParam fileparam) {
        // An error entry is removed when its id equals the given file's id, or, if it has no id
        // yet, when the photo-name ids of the two file names are equal.
        if (!mUploadErrorList.isEmpty()) {
            for (int i = 0; i < mUploadErrorList.size(); i++) {
                FileParam oneOfFile = mUploadErrorList.get(i);
                boolean f1 = oneOfFile.getFileId() != null && oneOfFile.getFileId().equals(fileparam.getFileId());
                boolean f2 = oneOfFile.getFileId() == null && FileUtil.getPhotoNameID(oneOfFile.getFileName())
                        .equals(FileUtil.getPhotoNameID(fileparam.getFileName()));
                if (f1 || f2) {
                    mUploadErrorList.remove(i);
                    // Steps back after removing an entry so the next one, which has shifted into
                    // slot i, is not skipped.
                    i--;
                }
            }
        }
    }

    /**
     * 设置图片显示
     */
    protected void setImageVisiable() {
        // The grid is shown only while there is at least one attachment.
        if (mFileList.size() > 0) {
            if (mGridView != null) {
                mGridView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mGridView != null) {
                mGridView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 重试
     */
    protected void reUpload(FileParam fileParam) {
        if (fileParam != null) {
            // With no file id, the parameter step never succeeded, so the retry starts from
            // getFileParam. Otherwise it goes straight to the upload, using the file's folder file
            // name.
            if (TextUtils.isEmpty(fileParam.getFileId())) {
                getFileParam(fileParam);
            } else {
                uploadFile(fileParam, fileParam.getFileType(), fileParam.getFolderFileName());
            }
        }
    }

    @Override
    public void onPause() {
        // Stops audio playback and hides the record panel whenever the fragment leaves the
        // foreground.
        super.onPause();
        stopAudioPlay();
        hidRecordPanel();
    }

    /**
     * Publish type codes. Related kinds share the tens digit, as with 10 and 11, and 20 and 21.
     */
    public final static class PubType {
        /**
         * 布置作业
         */
        public final static int TYPE_HWORK = 10;
        /**
         * 作业评论
         */
        public final static int TYPE_HWORK_COMMENT = 11;
        /**
         * 校园公告
         */
        public final static int TYPE_NOTICE_SCHOOL = 20;
        //班级公告
        public final static int TYPE_NOTICE_CLASS = 21;
        /**
         * 班级足迹
         */
        public final static int TYPE_FOOT = 30;
        /**
         * 班级活动
         */
        public final static int TYPE_ACTIVE = 40;
        /**
         * 图片
         */
        public final static int TYPE_IMG = 50;
        /**
         * 里程碑
         */
        public final static int TYPE_MILEPOST = 60;
        /**
         * 分享
         */
        public final static int TYPE_SHARE = 70;
        /**
         * 分享评论
         */
        public final static int TYPE_SHARE_COMMENT = 71;
        /**
         * 机构
         */
        public final static int TYPE_ORG = 80;
        /**
         * 机构内容发布
         */
        public final static int TYPE_ORG_CONTENT_PUB = 81;
        /**
         * 学员日志
         */
        public final static int TYPE_DIARY = 90;
        /**
         * 员工日志
         */
        public final static int TYPE_WORK_DIARY_PUB = 91;
    }

}
