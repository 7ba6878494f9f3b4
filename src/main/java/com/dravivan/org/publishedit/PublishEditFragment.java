/*
 * Builds a publish screen where the user assembles an ordered list of picture, audio, video and
 * text items under a title, reorders them by long-press drag, removes them by swipe or a delete
 * icon, and publishes them. MyListAdapter renders the rows and mFileList mirrors it position by
 * position; the drag, dismiss and delete handlers each update both so indexes stay aligned. send
 * requires the number of non-text items to equal uploadedCount, validates, serialises the items
 * into a text body, writes that to a file and uploads it. doSend then posts the organisation id,
 * title and body file id, and a successful reply closes the activity.
 */
package com.dravivan.org.publishedit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivan.basePro.DialogListener;
import com.dravivan.basePro.module.baseUI.PublishBaseFragment;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.module.photo.PhotoDisplayActivity;
import com.dravivan.basePro.module.video.VideoUtil;
import com.dravivan.basePro.module.word.InputTextActivity;
import com.dravivan.basePro.service.impl.ServiceManager;
import com.dravivan.basePro.service.json.OrganizePackge;
import com.dravivan.basePro.util.MediaFileHelper;
import com.dravivan.basePro.util.ResourceUtil;
import com.dravivan.component.TitleModule;
import com.dravivan.org.R;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.StringCommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PublishEditFragment extends PublishBaseFragment {
    /**
     * Intent extra key that setViewVisiable reads the organisation id from.
     */
    public static final String WORK_ID = "strWorkId";
    /**
     * Start delay handed to the alpha-in animator that fades list rows in.
     */
    private static final int INITIAL_DELAY_MILLIS = 300;
    /**
     * The item and photo limits are all Integer.MAX_VALUE, so getAttSizeLimit yields
     * Integer.MAX_VALUE minus the current item count and the size checks compare against that
     * bound.
     */
    private static final int MAX_ITEM_COUNT = Integer.MAX_VALUE;
    protected static final int MAX_PHOTO_COUNT = Integer.MAX_VALUE;
    public static final int CHOOSE_IMG_SIZE_LIMIT = Integer.MAX_VALUE;
    private static final String TAG = PublishEditFragment.class.getSimpleName();

    private TitleModule titlemodule;
    private String mOrgId;
    private DynamicListView listView;
    private MediaFileHelper mMediaFileHelper;
    /**
     * Text button view; clicks go to the inherited mBtnClickListener, which routes them to
     * onButtonClick.
     */
    private View mChooseText;
    /**
     * Snapshot built by send, one copy per list item with its index set to its list position.
     */
    List<FileParam> pubItems;

    /**
     * Row clicks are dispatched on whichever child panel is visible in the tapped row. For
     * pictures the list position becomes an index among pictures only, by counting type-1 items
     * before it. For example, with [text, picture, audio, picture], tapping position 3 counts one
     * earlier picture and gives 1, which matches the order of the file id list that onImgClick
     * builds.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (view.findViewById(R.id.picture_item).getVisibility()==View.VISIBLE) {
                int realPostion = 0;
                for (int i = 0; i < position; i++) {
                    if (mFileList.get(i).getFileType() == 1) {
                        realPostion++;
                    }
                }
                onImgClick(realPostion);
            }else if(view.findViewById(R.id.text_item).getVisibility()==View.VISIBLE){
                // Reopens the text editor with the row's current text. It uses request code 200,
                // the same code as a new text, so onActivityResult adds its word count to the
                // running total.
                String content = mAdapter.getItem(position).getWord();
                startActivityForResult(new Intent(getActivity(), InputTextActivity.class)
                        .putExtra("content",content), 200);
            }else if(view.findViewById(R.id.audio_item).getVisibility()==View.VISIBLE){
                onAudioPlayClick(view);
            }else if(view.findViewById(R.id.video_item).getVisibility()==View.VISIBLE){
                onVideoPlayClick(((MyListAdapter) mAdapter).getItem(position).getFileId());
            }
        }
    };

    /**
     * Wraps mTextFile, the body file that send wrote and uploaded, in a one-element list and
     * requests publication with the title. An empty string is passed as the id when mTextFile is
     * null. The reply reaches callBackInUiImpl through mCallBack.
     */
    @Override
    public void doSend() {
        List<FileParam> bodyText = new ArrayList<FileParam>();
        bodyText.add(mTextFile);
        String strTitle = mTitle.getText().toString();
        ServiceManager.getInstance().getIOrganizeService()
                .reqTempletePubOrgnizationContent(mOrgId, strTitle, bodyText,
                        null == mTextFile ? "" : mTextFile.getFileId(),
                        mCallBack);
    }

    /**
     * Returns true only when the title has text and mSendTempFileList is non-empty; otherwise it
     * shows a tip for the first check that fails. send refills mSendTempFileList just before
     * calling this, so the check sees the current list minus failed uploads.
     */
    @Override
    protected boolean isContentValidate() {
        if (StringCommonUtil.isTextEmpte(mTitle)) {
            showAlertConfirmTip(getString(R.string.please_input_title), null);
        } else if (mSendTempFileList.size() == 0) {
            showAlertConfirmTip(getString(R.string.no_content_org), null);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Accepts every class id, so every service callback is treated as belonging to this screen.
     */
    @Override
    public boolean isCurrentService(int nClsId) {
        return true;
    }

    @Override
    protected void callBackInUiImpl(Object object, int serviceId, int funcId,
                                    int errorCode) {
        // Only one function id is handled here. With error code 0 it shows the success toast and
        // finishes the activity; any other error code, and any other id, is ignored.
        switch (funcId) {
            case 2097157:
                if (errorCode == 0) {
                    Toast.makeText(getActivity(), getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                break;
            default:

                break;
        }

    }

    @Override
    protected void setViewVisiable() {
        // mOrgId is read from the host activity's intent, and send and doSend both pass it on.
        Intent intent = getActivity().getIntent();
        mOrgId = intent.getStringExtra(WORK_ID);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_publish_edit;
    }

    @Override
    protected void initAdapter() {
        // mAdapter stays the inner MyListAdapter, which the handlers index and cast directly. The
        // list is given the outermost wrapper: alpha animation around swipe-undo around
        // MyListAdapter. This needs listView, which initViews assigns.
        mAdapter = new MyListAdapter(getActivity());

        SimpleSwipeUndoAdapter simpleSwipeUndoAdapter = new SimpleSwipeUndoAdapter(mAdapter,
                getActivity(), new MyOnDismissCallback(mAdapter));
        AlphaInAnimationAdapter animAdapter = new AlphaInAnimationAdapter(simpleSwipeUndoAdapter);

        animAdapter.setAbsListView(listView);

        // This assert only runs when assertions are enabled; the next line dereferences the
        // animator either way.
        assert animAdapter.getViewAnimator() != null;
        animAdapter.getViewAnimator().setInitialDelayMillis(INITIAL_DELAY_MILLIS);

        listView.setAdapter(animAdapter);
        // Drag starts from a long press through MyOnItemLongClickListener, and
        // MyOnItemMovedListener copies each move into mFileList.
        listView.enableDragAndDrop();
        listView.setOnItemMovedListener(new MyOnItemMovedListener(mAdapter));
        listView.setOnItemLongClickListener(new MyOnItemLongClickListener(listView));
    }

    @Override
    protected void initViews(View rootView) {
        // The left title action goes through the exit confirmation and the right action calls
        // send.
        titlemodule = new TitleModule(rootView.findViewById(R.id.title_container));
        titlemodule.setActionTitle(getString(R.string.org_content_pub));
        titlemodule.showActionLeftIcon(true);
        titlemodule.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleLeftClick(v);
            }
        });
        titlemodule.showActionRightText(true);
        titlemodule.setActionRightText(getString(R.string.publish));
        titlemodule.setRightEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        mChooseText=rootView.findViewById(R.id.btn_text);
        mChooseText.setOnClickListener(mBtnClickListener);
        listView = (DynamicListView) rootView.findViewById(R.id.activity_dynamiclistview_listview);
        mMediaFileHelper=new MediaFileHelper(getActivity());
        // Caps recording length through recordWrapper at 60 in that wrapper's own unit.
        recordWrapper.setMaxRecordLength(60);
    }

    @Override
    public void send() {
        // mSendTempFileList becomes the current items minus those in mUploadErrorList, which is
        // what isContentValidate checks for emptiness.
        mSendTempFileList.clear();
        mSendTempFileList.addAll(mFileList);
        mSendTempFileList.removeAll(mUploadErrorList);
        // every non-text item has to be uploaded before publishing
        int totleFileCount=0;
        // Counts the non-text items. With two pictures, one audio and one text the count is 3, and
        // publishing continues only when uploadedCount is also 3.
        for(int i=0;i<mFileList.size();i++){
            if(mFileList.get(i).getFileType()!=7){
                totleFileCount++;
            }
        }
        if(totleFileCount!=uploadedCount){
            showAlertConfirmTip(getString(R.string.not_upload_complete), null);
            return;
        }
        if (isContentValidate()) {
            String strTitle = mTitle.getText().toString();
            // Copies type, text, file id and duration into fresh FileParam objects and sets each
            // index to the current list position, so the order produced by dragging is what gets
            // serialised.
            pubItems = new ArrayList<FileParam>();
            for (int i = 0; i < mFileList.size(); i++) {
                FileParam item = new FileParam();
                item.setFileType(mFileList.get(i).getFileType());
                item.setWord(mFileList.get(i).getWord());
                item.setFileId(mFileList.get(i).getFileId());
                item.setDuration(mFileList.get(i).getDuration());
                item.setIndex(i);
                pubItems.add(item);
            }
            final String body = OrganizePackge
                    .getTempleteContentTxtBody(0, mOrgId, strTitle, pubItems, null);
            // When the serialised body has bytes, it is written to a file named from the current
            // time plus "init.txt", marked as type 7 and uploaded through getFileParam. Otherwise
            // doSend runs at once.
            if (body.getBytes().length > 0) {
                mTextFile = new FileParam();
                String path = DateUtil.currentTime() + "init.txt";
                FileUtil.createWriteFileContent(path, obtainFileContent(body).getBytes());
                mTextFile.setFileName(path);
                mTextFile.setFileType(7);
                getFileParam(mTextFile);
            } else {
                doSend();
            }

        }
    }



    /**
     * Asks for confirmation before leaving when there are items or the title has text, and only
     * the dialog's sure button finishes the activity. v may be null when called from onKeyDown; it
     * is not read.
     */
    public void onTitleLeftClick(View v) {
        if (mAdapter.getCount() > 0 || !StringCommonUtil.isTextEmpte(mTitle)) {
            DialogUtil
                    .showTwoButtonDialog(getActivity(), new DialogUtil.DialogParams(null,
                            getString(R.string.publish_exit_confirm),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.dialog_sure_btn) {
                                        getActivity().finish();
                                    }

                                }
                            }));
        } else {
            getActivity().finish();
        }
    }

    /**
     * The back key takes the same exit path as the title's left action. Nothing is returned, so
     * the caller decides whether the key was consumed.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
        }
    }

    /**
     * Shows only the video panel, creates a thumbnail from the file path under the zoom name
     * derived from it, and loads the preview image by file id.
     */
    private void showVideoItem(final FileParam file, @NonNull final ViewHolder holder,
                               final int position) {

        holder.picture_item.setVisibility(View.GONE);
        holder.audio_item.setVisibility(View.GONE);
        holder.text_item.setVisibility(View.GONE);
        holder.video_item.setVisibility(View.VISIBLE);
        String dirPath = FileUtil.getFileNameByRoute(file.getPath());
        VideoUtil.createThumbs(file.getPath(), FileUtil.getZoomName(dirPath));

        mMediaFileHelper.showImgFile(file.getFileId(),3, holder.video_bg,false);
        // Returning false leaves the long press unconsumed by the panel.
        holder.video_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        // Rounds a millisecond duration up to whole seconds. For example, 1500 gives 1499/1000+1 =
        // 2, 1000 gives 999/1000+1 = 1, and 0 gives -1/1000+1 = 1, because integer division
        // truncates toward zero.
        holder.video_duration.setText((file.getDuration() - 1) / 1000 + 1 + "");
        holder.ibtn_play.setOnClickListener(new OnPosClickListener(holder, position));
    }

    /**
     * Shows only the audio panel and binds its play button to this row's position.
     */
    private void showAudioItem(final FileParam file,@NonNull final ViewHolder holder,
                               final int position) {
        holder.video_item.setVisibility(View.GONE);
        holder.picture_item.setVisibility(View.GONE);
        holder.text_item.setVisibility(View.GONE);
        holder.audio_item.setVisibility(View.VISIBLE);
        holder.audio_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        // The seek bar and play icon are reset only when this file is not the one playing. A
        // recycled row for the playing file therefore keeps the player's live state.
        if (!playWrapper.isPlaying(FileUtil.getAudioName(file.getFileId()))) {
            holder.seek.setProgress(0);
            holder.ibtn_play_pause
                    .setImageResource(R.drawable.audio_play);
        }
        // The duration is multiplied by 1000 before mm:ss formatting, so it is treated as seconds
        // here; 75 shows as 01:15 after a zero elapsed-time prefix.
        holder.tv_duration
                .setText("00:00\\"
                        + DateUtil.format(file.getDuration() * 1000,
                        "mm:ss"));
        holder.ibtn_play_pause.setOnClickListener(new OnPosClickListener(holder, position));
    }

    /**
     * Running total of word counts returned by the text editor. It is sent back as list_word_count
     * whenever a new text is opened.
     */
    private int mListWordCount;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result with request code 200 adds its item_word_count, defaulting to 0, whether it
        // came from a new text or an edited one.
        if (requestCode == 200 && null != data) {
            mListWordCount += data.getIntExtra("item_word_count", 0);
        }
    }

    @Override
    protected void onButtonClick(View v){
        // The audio button toggles the record panel and stops playback before showing it. The
        // picture and camera buttons compare the total item count, not just pictures, with
        // MAX_PHOTO_COUNT.
        if (v.getId() == R.id.btn_audio) {
            if (mRecordPanel.getVisibility() == View.VISIBLE) {
                hidRecordPanel();
            } else {
                stopAudioPlay();
                showRecordPanel();
            }

        } else if (v.getId() == R.id.btn_vcamera) {
            vcameraClick();
        } else if (v.getId() == R.id.btn_picture) {
            if (mFileList.size() >= MAX_PHOTO_COUNT) {
                showAlertConfirmTip(getResources().getString(R.string.img_max, MAX_PHOTO_COUNT), null);
            } else {
                chooseMutilPhoto(getAttSizeLimit());
            }
        } else if (v.getId() == R.id.btn_camera) {
            if (mFileList.size() >= MAX_PHOTO_COUNT) {
                showAlertConfirmTip(getResources().getString(R.string.img_max, MAX_PHOTO_COUNT), null);
            } else {
                takePhoto();
            }
        } else if (v.getId() == R.id.btn_text) {
            startActivityForResult(new Intent(getActivity(),
                    InputTextActivity.class).putExtra("list_word_count",mListWordCount), 200);
        } else{
            super.onButtonClick(v);
        }

    }
    @Override
    protected void handleMessage(Message msg) {
        // msg.what picks the branch. The progress branch takes the file id from obj and the
        // percent from arg1. The upload-failure branch refreshes the rows and offers a retry or a
        // cancel.
        switch (msg.what) {
            case 1000:
                mAdapter.updateProgress((String) msg.obj, msg.arg1);
                break;
            case 1030:
                mAdapter.notifyDataSetChanged();
                break;
            case 1050:
                mAdapter.notifyDataSetChanged();
                final FileParam param = (FileParam) msg.obj;
                Dialog dialog = showAlertTip(ResourceUtil.getErrorString(msg.arg1), new DialogListener() {

                    @Override
                    public void onDialogClick(View paramView) {
                        // Retry uploads the same FileParam again.
                        reUpload(param);
                    }
                }, new DialogListener() {

                    @Override
                    public void onDialogClick(View paramView) {
                        // Cancel closes the screen only for audio (type 2) or video (type 3)
                        // items; for other types the dialog just closes.
                        if (2 == param.getFileType() || 3 == param.getFileType()) {
                            getActivity().finish();
                        }
                    }
                }, false);
                TextView cancel = (TextView) dialog.findViewById(R.id.dialog_cancel_btn);
                cancel.setText(R.string.canel_pub);
                break;
            case 1060:
                // doSend runs only while the fragment is still attached to an activity.
                if (getActivity() != null) {
                    doSend();
                }
                break;
            case 1070:
                showAlertConfirmTip(getString(R.string.system_error), null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the picture file ids in list order. position must be an index into that picture-only
     * list, which is what both click paths compute by counting earlier pictures.
     */
    @Override
    protected void onImgClick(int position) {
        ArrayList<String> files= new ArrayList<>();
        for(FileParam param:mFileList){
            if(param.getFileType()==1){
                files.add(param.getFileId());
            }
        }
        PhotoDisplayActivity.actionLuanch(getActivity(),position,files,String.valueOf(2));
    }
    /**
     * Shows a toast when the audio file is not stored locally. A second tap on the playing file
     * stops it. Otherwise any other playback is stopped first, and the player is bound to this
     * row's seek bar, button and duration text and started from 0.
     */
    protected void onAudioPlayClick(ViewHolder holder,final int position){
        String fileId=((MyListAdapter)mAdapter).getItem(position).getFileId();
        String fileName=FileUtil.getAudioName(fileId);
        if(!FileUtil.audioExist(fileId)){
            Toast.makeText(getActivity(),R.string.audio_not_exist,Toast.LENGTH_SHORT).show();
        }else {
            if (playWrapper.isPlaying(fileName)) {
                playWrapper.stopPlay();
            } else {
                playWrapper.stopPlay();
                playWrapper.updateContent(fileName, position, 0L);
                playWrapper.updateContentView(holder.seek, holder.ibtn_play_pause, false,
                        R.drawable.audio_play, R.drawable.audio_pause, holder.tv_duration);
                playWrapper.startPlay();
            }
        }
    }
    private void onVideoPlayClick(String fileId){
        mMediaFileHelper.onVideoPlayClick(fileId);
    }
    /**
     * True for a non-text item whose tracked progress is 100. A failed upload (-1) is not counted,
     * which keeps uploadedCount decrements in step with what was counted.
     */
    private boolean isUploaded(FileParam param){
        return param.getFileType() != 7
                && ((MyListAdapter) mAdapter).getProgress(param.getFileId()) == 100;
    }
    @Override
    protected void onCropComplete() {
        // A finished crop is added the same way as a chosen picture, using the inherited init
        // path.
        confirmImageChoose(getInitPath());
    }
    @Override
    public void onChooseMultiPicPrepareOk(List<String> picPaths){
        conformMultiImageChoose(picPaths);
    }
    @Override
    protected int getAttSizeLimit(){
        // Remaining capacity is MAX_ITEM_COUNT minus the item count, clamped at 0. For example, 3
        // items leave Integer.MAX_VALUE - 3. A null list leaves the full limit.
        int limit = MAX_ITEM_COUNT;
        if(null != mFileList){
            limit = MAX_ITEM_COUNT - mFileList.size();
            if(limit < 0){
                limit = 0;
            }
        }
        return limit;
    }
    @Override
    protected void confirmImageChoose(String filePath){
        // Creates a type-1 item with the picture's measured width and height and appends it. If
        // the list is over the cap, the oldest item is dropped. The whole list is then pushed into
        // the adapter, the view scrolls to the new last row, and the upload starts through
        // getFileParam.
        hideSoftKeyboard();
        LogUtil.d(TAG, "getInitPath =" + filePath);
        FileParam file = new FileParam();
        file.setFileType(1);
        file.setFileName(filePath);
        int[] wh = FileUtil.getPictureSize(FileUtil.getFileByName(
                filePath).getAbsolutePath());
        file.setPicW(wh[0]);
        file.setPicH(wh[1]);
        mFileList.add(file);
        if (mFileList.size() > MAX_ITEM_COUNT) {
            mFileList.remove(0);
        }
        mAdapter.updateData(mFileList);
        scrollToIndex(mFileList.size() - 1);
        setImageVisiable();
        getFileParam(file);
    }
    /**
     * Converts the adapter position into DynamicListView's own index by subtracting header rows;
     * with one header, position 3 drags item 2. It returns true so the long press is consumed.
     */
    private static class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private final DynamicListView mListView;

        private MyOnItemLongClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (mListView != null) {
                mListView.startDragging(position - mListView.getHeaderViewsCount());
            }
            return true;
        }
    }


    /**
     * Removes dismissed rows from the adapter and from mFileList together. Before each removal,
     * uploadedCount is lowered when that item had finished uploading. The positions arrive in
     * descending order, so removing the higher index first leaves the lower ones valid.
     */
    private class MyOnDismissCallback implements OnDismissCallback {

        @NonNull
        private final MyListAdapter mAdapter;

        @Nullable
        private Toast mToast;

        private MyOnDismissCallback( final BaseAdapter adapter) {
            mAdapter = (MyListAdapter) adapter;
        }

        @Override
        public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
            for (int position : reverseSortedPositions) {
                if (isUploaded(mFileList.get(position))) {
                    uploadedCount--;
                }
                mAdapter.remove(position);
                mFileList.remove(position);
            }
        }
    }

    /**
     * Registered in initAdapter. Only mFileList is changed here; the stored adapter reference is
     * never used.
     */
    private class MyOnItemMovedListener implements OnItemMovedListener {
        private final BaseAdapter mAdapter;

        private Toast mToast;

        private MyOnItemMovedListener( final BaseAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void onItemMoved(final int originalPosition, final int newPosition) {
            // Mirror the adapter's move in mFileList by moving the entry, since send and
            // the click handlers index mFileList by list position.
            FileParam oldFileParam=mFileList.remove(originalPosition);
            mFileList.add(newPosition,oldFileParam);

        }
    }
    /**
     * ArrayAdapter of FileParam that also supplies swipe-undo views. Item ids come from each
     * item's hashCode and are reported as stable, which DynamicListView uses to track rows while
     * dragging.
     */
    private class MyListAdapter extends ArrayAdapter<FileParam> implements UndoAdapter {

        private final Context mContext;

        private MyListAdapter( final Context context) {
            mContext = context;
        }

        @Override
        public long getItemId(final int position) {
            return getItem(position).hashCode();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public void addObject(FileParam map) {
            // Adds the item and refreshes the rows.
            add(map);
            notifyDataSetChanged();
        }

        public void addObjects(List<FileParam> map) {
            addAll(map);
            notifyDataSetChanged();
        }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {

    }

    @Override
    public void updateData(List<FileParam> mFileList) {
        // Replaces all contents with the given list. The parameter shadows the fragment's
        // mFileList field.
        clear();
        addAll(mFileList);
        notifyDataSetChanged();
    }

    @Override
    public int getProgress(String fileId) {
        // Looks up upload progress by file id in mProgress, giving 0 when no entry exists yet.
        Integer i = mProgress.get(fileId);
        return i != null ? i : 0;
    }

@Override
public View getView(final int position, View convertView, final ViewGroup parent) {
    // The row layout is inflated only when no view is recycled, and its child views are cached in
    // a ViewHolder stored as the view's tag.
    ViewHolder holder;
    if (convertView == null) {
        holder = new ViewHolder();
        convertView  = LayoutInflater.from(mContext).inflate(R.layout.item_list_row, null);
        holder.picture_item=(ViewGroup) convertView.findViewById(R.id.picture_item);
        holder.img_picture = (ImageView) convertView.findViewById(R.id.img_picture);
        holder.img_upload=(ImageView) convertView.findViewById(R.id.img_upload);
        holder.audio_item = (ViewGroup) convertView.findViewById(R.id.audio_panel);
        holder.ibtn_play_pause = (ImageButton) convertView.findViewById(R.id.ibtn_play_pause);
        holder.tv_duration =  (TextView)holder.audio_item.findViewById(R.id.tv_duration);
        holder.seek = (ProgressBar) convertView.findViewById(R.id.seek);
        holder.progressBar = (ProgressBar) convertView.findViewById(R.id.upload_progress);
        holder.video_item = (ViewGroup) convertView.findViewById(R.id.video_item);
        holder.ibtn_play = (ImageButton) convertView.findViewById(R.id.ibtn_play);
        holder.video_bg = (ImageView) convertView.findViewById(R.id.video_bg);
        holder.progress_video = (ProgressBar) convertView.findViewById(R.id.progress_video);
        holder.video_duration = (TextView) holder.video_item.findViewById(R.id.tv_duration);
        holder.text_item = (TextView) convertView.findViewById(R.id.text_item);
        holder.del_item= (ImageView) convertView.findViewById(R.id.del_item);
        convertView.setTag(holder);
    }else{
        holder=(ViewHolder)convertView.getTag();
    }
    // Set again on every bind, so the captured position always matches the item now shown in the
    // row.
    holder.del_item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAlertTip(getString(R.string.is_sure_delete), new DialogListener() {
                        @Override
                        public void onDialogClick(View paramView) {
                            // Remove from mFileList and the adapter together so positions stay
                            // aligned, and lower the uploaded count that send compares against
                            // when the removed item was uploaded.
                            if (isUploaded(mFileList.get(position))) {
                                uploadedCount--;
                            }
                            mFileList.remove(position);
                            ((MyListAdapter)mAdapter).remove(position);
                        }
                    },
                    new DialogListener() {

                        @Override
                        public void onDialogClick(View paramView) {
                        }
                    });
        }
    });
    // The panel is chosen by file type: 1 is picture, 3 video, 2 audio and 7 text. Each branch
    // hides the other three panels.
    if (getItem(position).getFileType()==1){
        holder.video_item.setVisibility(View.GONE);
        holder.audio_item.setVisibility(View.GONE);
        holder.text_item.setVisibility(View.GONE);
        holder.picture_item.setVisibility(View.VISIBLE);
        FileParam param=getItem(position);
        String imagePath = FileUtil.getFileByName(param.getFileName()).getAbsolutePath();
        // The local file path is wrapped as a file-scheme URI so the image loader reads it from
        // disk.
        final String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);
        ImageLoader.getInstance().displayImage(imageUrl,holder.img_picture);
        holder.picture_item.setOnClickListener(new OnPosClickListener(holder, position));
        holder.picture_item.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        int progress=getProgress(param.getFileId());
        // Tags the picture and upload views with the current position.
        holder.img_picture.setTag(position);
        holder.img_upload.setTag(position);
        updateProgressView( progress,holder);
    }else if (getItem(position).getFileType()==3){
        showVideoItem((FileParam)getItem(position), holder, position);
    }else if (getItem(position).getFileType()==2){
        showAudioItem((FileParam) getItem(position),holder,position);
    }else if (getItem(position).getFileType()==7){
        holder.video_item.setVisibility(View.GONE);
        holder.picture_item.setVisibility(View.GONE);
        holder.audio_item.setVisibility(View.GONE);
        holder.text_item.setVisibility(View.VISIBLE);
       holder.text_item.setText(getItem(position).getWord());
        holder.text_item.setTag(position);
    }
    return convertView;
}

    /**
     * Inflates the undo row only when no recycled view is supplied.
     */
    @Override
    public
    @NonNull
    View getUndoView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.undo_row, parent, false);
        }
        return view;
    }

    @Override
    public
    @NonNull
    View getUndoClickView(@NonNull final View view) {
        // This button restores a swiped item.
        return view.findViewById(R.id.undo_row_undobutton);
    }

    private boolean uploadOver(int p) {
        // Both -1 (failed) and 100 (complete) count as finished.
        return p == -1 || p == 100;
    }

    /**
     * A finished upload hides the bar and shows an icon: the error icon for -1, or the ok icon,
     * which also clears any click listener. Any other value shows the bar at that value, for
     * example 40 out of 100.
     */
    private void updateProgressView(int progress, final ViewHolder holder) {
        if (uploadOver(progress)) {
            holder.progressBar.setVisibility(View.GONE);
            holder.img_upload.setVisibility(View.VISIBLE);
            if (-1 == progress) {
                holder.img_upload.setImageResource(R.drawable.upload_error);
            }else {
                holder.img_upload.setImageResource(R.drawable.upload_ok);
                holder.img_upload.setOnClickListener(null);
            }
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.img_upload.setVisibility(View.GONE);
            holder.progressBar.setProgress(progress);
        }
    }
}
    /**
     * Caches one row's views. The audio and video duration texts share the id tv_duration, so
     * getView looks each one up inside its own panel.
     */
    private class ViewHolder {
        ViewGroup picture_item,video_item,audio_item;
        ImageView img_picture,video_bg,img_upload, del_item;
        ProgressBar progressBar,progress_video,seek;
        TextView video_duration,text_item,tv_duration;
        ImageButton ibtn_play_pause,ibtn_play;
    }
    /**
     * Holds the row's holder and position from bind time. The picture branch converts the position
     * into a picture-only index, the same way as itemClickListener.
     */
    private class OnPosClickListener implements View.OnClickListener{
        ViewHolder holder;
        int position;
        public OnPosClickListener(ViewHolder holder, int position){
            this.holder=holder;
            this.position=position;
        }
        @Override
        public void onClick(View view) {
            if(view.getId()==R.id.picture_item){
                int realPostion=0;
                for(int i=0;i<position;i++){
                    if(mFileList.get(i).getFileType()==1){
                        realPostion++;
                    }
                }
                onImgClick(realPostion);
            }else if(view.getId()==R.id.ibtn_play_pause){
                // Audio needs the holder so playback can drive this row's seek bar and button.
                onAudioPlayClick(holder,position);
            }else if(view.getId()==R.id.ibtn_play){
                onVideoPlayClick(((MyListAdapter)mAdapter).getItem(position).getFileId());
            }
        }
    }
}
