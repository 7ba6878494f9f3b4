/*
 * Records microphone audio to a timestamp-named MP3 file through RecMicToMp3 and returns the file
 * name and the length in seconds to the caller as a result. RecMicToMp3 reports its state by
 * posting messages to the handler, and those messages drive the UI: message 0 marks recording as
 * begun and starts a one-second timer, message 9 swaps the level image, and message 1 stops the
 * timer and finishes with RESULT_OK. The start button starts recording or toggles pause, while the
 * stop button and the title's right text stop it. Leaving before recording finishes without
 * setting a result, and backing out during recording asks for confirmation first.
 */
package com.dravivan.basePro.module.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivan.basePro.BaseActivity;
import com.dravivan.baseui.R;
import com.dravivan.component.TitleModule;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.DialogUtil;
import com.lanmenix.util.FileUtil;
import com.lanmenix.util.LogUtil;
import com.uraroji.garage.android.lame.RecMicToMp3;

import java.io.File;

/**
 * 公共 录音Activity
 */
public class AudioRecordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AudioRecordActivity.class.getSimpleName();

    /**
     * Set true only when RecMicToMp3 posts message 0 and never reset here. It decides whether the
     * start button starts or toggles pause, whether stop finishes directly, and whether back asks
     * for confirmation.
     */
    private boolean isRecord;

    /**
     * Volume thresholds, checked from the highest down in onVolumeChange, which pick volResIds
     * index 1 to 10; anything below STEP1 shows index 0.
     */
    private static final int STEP1 = 30;
    private static final int STEP2 = 40;
    private static final int STEP3 = 45;
    private static final int STEP4 = 50;
    private static final int STEP5 = 55;
    private static final int STEP6 = 60;
    private static final int STEP7 = 65;
    private static final int STEP8 = 70;
    private static final int STEP9 = 75;
    private static final int STEP10 = 80;

    /**
     * Seconds recorded, counted by updater only while not paused, and returned as the "duration"
     * extra.
     */
    private long duration = 0;
    private File recordFile = null;

    /**
     * Built in initParams from the current time plus ".mp3"; it is returned as the "path" extra
     * unless a rename is applied.
     */
    private String localName;
    private RecMicToMp3 mRecMicToMp3;

    private ImageView recordStart;
    private ImageView recordStop;
    private ImageView recordShow;
    private TextView tvTime;
    private TitleModule titleModule;

    /**
     * Level images, indexed by onVolumeChange.
     */
    private int[] volResIds = new int[]{
            R.drawable.icon_record_animate_00,
            R.drawable.icon_record_animate_01,
            R.drawable.icon_record_animate_02,
            R.drawable.icon_record_animate_03,
            R.drawable.icon_record_animate_04,
            R.drawable.icon_record_animate_05,
            R.drawable.icon_record_animate_06,
            R.drawable.icon_record_animate_07,
            R.drawable.icon_record_animate_08,
            R.drawable.icon_record_animate_09,
            R.drawable.icon_record_animate_10,
            R.drawable.icon_record_animate_11
    };

    /**
     * Starts this screen for a result; the caller receives the "path" and "duration" extras under
     * reqCode with RESULT_OK once recording stops.
     */
    public static void actionLunch(Activity activity, int reqCode){
        activity.startActivityForResult(new Intent(activity,AudioRecordActivity.class),reqCode);
    }

    // Messages sent by RecMicToMp3: 0 started, 1 stopped, 9 volume, 10 paused
    private Handler handler = new Handler(){
        // The handler is bound to the looper of the thread that constructs the activity, the main
        // thread, so these callbacks may touch views.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    onRecordStart();
                    break;
                case 1:
                    onStopRecord();
                    break;
                case 9:
                    onVolumeChange(msg.arg1);
                    break;
                case 10:
                    onPauseRecord();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ticks once a second and reposts itself every time, even while paused; only removeCallbacks
     * in onStopRecord stops it. For example, after 75 counted ticks the label reads 01:15.
     */
    private Runnable updater = new Runnable() {

        @Override
        public void run() {
            // Paused seconds are not counted, but the timer keeps running, so counting resumes on
            // the first tick after unpausing.
            if (isRecord && !mRecMicToMp3.isPause()) {
                duration = duration + 1;
                if(tvTime != null){
                    tvTime.setText(String.format("%02d:%02d", duration / 60, duration % 60));
                }
            }
            handler.postDelayed(this, 1 * 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initParams runs first so that mRecMicToMp3 exists before any click can reach onClick.
        initParams();
        setContentView(R.layout.activity_audio_record);
        initTitle();
        initViews();
    }

    private void initTitle() {
        titleModule = new TitleModule(findViewById(R.id.title_container));
        titleModule.setActionTitle(getString(R.string.str_record_audio));
        titleModule.setActionRightText(getString(R.string.app_comple));
        titleModule.setActionLeftIcon(R.drawable.icon_back);
        // Title clicks are routed to onClick, where the right text acts like the stop button and
        // the left icon acts like back.
        titleModule.setEvent(this);
    }

    private void initViews() {
        recordStart = (ImageView) findViewById(R.id.record_start);
        recordStop = (ImageView) findViewById(R.id.record_stop);
        recordShow = (ImageView) findViewById(R.id.record_show);
        tvTime = (TextView) findViewById(R.id.tv_time);
        recordStart.setOnClickListener(this);
        recordStop.setOnClickListener(this);
        recordShow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record_start) {
            // isRecord turns true only when message 0 arrives, so until then a tap calls start().
            if(!isRecord){
                mRecMicToMp3.start();
            }else{
                if(!mRecMicToMp3.isPause()){
                    mRecMicToMp3.pause(true);
                }else if(mRecMicToMp3.isPause()){
                    mRecMicToMp3.pause(false);
                }
            }
            // The icon shows the next action: the start icon while paused, the pause icon while
            // running.
            if (mRecMicToMp3.isPause()) {
                recordStart.setImageResource(R.drawable.icon_button_start);
            } else {
                recordStart.setImageResource(R.drawable.icon_button_pause);
            }
        } else if (v.getId() == R.id.record_stop || v.getId() == R.id.right_txt_event_layout) {
            stopRecord();
        } else if (v.getId() == R.id.left_img_event_layout) {
            onBackPressed();
        }
    }

    /**
     * Resets the counter and the label and schedules the first tick one second later, so counting
     * begins when recording is reported as started.
     */
    private void onRecordStart() {
        LogUtil.printInfo(TAG, "onRecordStart start recording...");
        tvTime.setTextColor(getResources().getColor(R.color.color_pub_recode_time_color));
        duration = 0;
        tvTime.setText("00:00");
        handler.postDelayed(updater, 1 * 1000);
        isRecord = true;
    }

    /**
     * Removing the timer first keeps duration fixed at the value placed in the result. Passing
     * null returns the original file name.
     */
    private void onStopRecord() {
        handler.removeCallbacks(updater);
        LogUtil.printInfo(TAG, "onRecordStart end recording...");
        setCallbackData(null);
    }

    /**
     * While recording, this only asks RecMicToMp3 to stop; the result is delivered later, when it
     * posts message 1. Otherwise there is nothing to return and the screen just closes.
     */
    private void stopRecord() {
        if(isRecord){
            mRecMicToMp3.stop();
        }else{
            finish();
        }
    }

    private void onPauseRecord() {
    }

    /**
     * Opens an input dialog prefilled with localName, with this activity as its click listener.
     */
    private void showRenameDialog() {
        DialogUtil.DialogParams params = new DialogUtil.DialogParams(getString(R.string.str_rename), localName, this);
        DialogUtil.showInputDialog(this, params, true, 24);
    }

    /**
     * 更新录音内容并回调
     */
    private void setCallbackData(String fileName) {
        // With a null or empty name, localName is returned. A new name is used only when the local
        // file exists.
        String path = localName;
        if(!TextUtils.isEmpty(fileName)){
            File newLFile = FileUtil.newFileByName(fileName);
            File localFile = FileUtil.getFileByName(localName);
            if(localFile != null && localFile.exists()){
                localFile.renameTo(newLFile);
                path = fileName;
            }
        }
        // The extras are added to the launching intent, which is then handed back as the result
        // data.
        Intent intent = getIntent();
        intent.putExtra("path",path);
        intent.putExtra("duration",duration);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    /**
     * Maps the level to an image only while recording. For example, vol 57 passes STEP5 (55) but
     * not STEP6 (60), so index 5 is shown; vol 20 keeps index 0.
     */
    private void onVolumeChange(int vol) {
        LogUtil.printInfo(TAG, "onVolumeChange vol->" + vol);
        if(isRecord){
            int resId = volResIds[0];
            if (vol >= STEP10) {
                resId = volResIds[10];
            } else if (vol >= STEP9) {
                resId = volResIds[9];
            } else if (vol >= STEP8) {
                resId = volResIds[8];
            } else if (vol >= STEP7) {
                resId = volResIds[7];
            } else if (vol >= STEP6) {
                resId = volResIds[6];
            } else if (vol >= STEP5) {
                resId = volResIds[5];
            } else if (vol >= STEP4) {
                resId = volResIds[4];
            } else if (vol >= STEP3) {
                resId = volResIds[3];
            } else if (vol >= STEP2) {
                resId = volResIds[2];
            } else if (vol >= STEP1) {
                resId = volResIds[1];
            }
            recordShow.setImageResource(resId);
        }
    }

    private void initParams() {
        // The name and the recorder are fixed once per activity instance, so each launch writes a
        // new file. The handler is attached before any start so that state messages reach it.
        localName = DateUtil.formatYMDHMS(DateUtil.currentTime()) + ".mp3";
        recordFile = FileUtil.newFileByName(localName);
        mRecMicToMp3 = new RecMicToMp3(recordFile.getAbsolutePath(), 8000);
        mRecMicToMp3.setHandle(handler);
    }

    @Override
    protected void onDestroy() {
        // Runs whether or not recording ever started.
        mRecMicToMp3.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // During recording, only the dialog's confirm button leads to the default back handling.
        if(isRecord){
            DialogUtil.DialogParams params = new DialogUtil.DialogParams(null,getString(R.string.str_audio_record_giveup),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v.getId() == R.id.dialog_sure_btn){
                        AudioRecordActivity.super.onBackPressed();
                    }
                }
            });
            DialogUtil.showTwoButtonDialog(this, params);
        }else{
            super.onBackPressed();
        }
    }

}
