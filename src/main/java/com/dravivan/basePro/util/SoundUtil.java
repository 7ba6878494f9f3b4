/*
 * Singleton that plays a short notification sound through a lazily built SoundPool, following the
 * user's sound and vibration settings. In silent ringer mode, or when sound is off and vibration
 * is on, it vibrates instead. The pool and the map from resource id to sample id are static and
 * are rebuilt on the first play after releaseSoundPool.
 */
package com.dravivan.basePro.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.util.SparseIntArray;

import com.lanmenix.util.ConstantDefine;

public class SoundUtil {

	public static SoundUtil ins = new SoundUtil();
	private static SoundPool spool;
	private static SparseIntArray soundSrc;

	/**
	 * Id of the last stream started; -1 means none.
	 */
	private int currentStream = -1;

	private SoundUtil() {

	}

	/**
	 * 初始化SoundPool, 将声
	 */
	public synchronized void initSoundResource(Context context,int soundRes) {
		int[] numId = { soundRes };
		int[] soundId = { soundRes };
		spool = new SoundPool(numId.length, AudioManager.STREAM_NOTIFICATION, 0);
		soundSrc = new SparseIntArray();

		for (int i = 0; i < soundId.length; i++) {
			soundSrc.put(numId[i], spool.load(context, soundId[i], 1));
		}
	}

	/**
	 * 播放指定id的声音
	 *
	 */
	public synchronized void play(Context context,int soundRes) {
		boolean sound = ConstantDefine.getSharedBooleanData(
				context, "user_setting_voice", true);
		if(sound){
			AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        boolean isSilent = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	        if (isSilent)
	        {
	            vibrate(context);
	            return;
	        }
			// The first sound cannot play until loading finishes, so it is played from the load
			// listener. The check that soundPool equals spool skips a pool that has since been
			// released or replaced.
			if(spool == null){
				initSoundResource(context,soundRes);
				spool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						synchronized (SoundUtil.this) {
							if (status == 0 && soundPool == spool) {
								currentStream = soundPool.play(sampleId, 1, 1, 1, 0, 1);
							}
						}
					}
				});
				return;
			}
			final Integer sid = soundSrc.get(soundRes, -1);
			if (-1 != sid){
				currentStream = spool.play(sid, 1, 1, 1, 0, 1);
			} else {
				// A resource not loaded yet is only loaded here; it plays on the next call.
				soundSrc.put(soundRes, spool.load(context, soundRes, 1));
			}
		}else{
			
			boolean shake = ConstantDefine.getSharedBooleanData(
					context, "user_setting_shake", true);
			
			if(shake){
				vibrate(context);
			}
		}

	}

	private void vibrate(Context context)
	{
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Waits 100 ms, vibrates 400 ms, and does this twice; -1 means no repeat.
		long[] patter = { 100, 400, 100, 400 };
		vibrator.vibrate(patter, -1);
	}

	/**
	 * 停止当前播放声音
	 *
	 */
	public synchronized void stopPlay() {

		if (spool != null) {
			if (-1 != currentStream){
				spool.stop(currentStream);
				currentStream = -1;
			}
		}
	}

	/**
	 * Setting spool to null makes the next play build a new pool.
	 */
	public synchronized void releaseSoundPool() {
		if (spool != null) {
			spool.release();
		}
		spool = null;
	}

}
