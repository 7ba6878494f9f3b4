/*
 * Plays a file of length-prefixed Speex frames through an 8000 Hz mono 16-bit AudioTrack, decoding
 * on a background thread from curFrame onward and reporting progress after each frame. stopPlay
 * releases the track under lock. The decode loop checks isPlaying before each frame, exits, and
 * then closes the file and the Speex decoder.
 */
package com.dravivan.basePro.module.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dravivan.speex.Speex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Player {

	private static final int REC_SIZE = 8000;
	private AudioTrack track;
	private Speex speex;
	/**
	 * Guards track between the caller's thread and the decode thread.
	 */
	private byte[] lock = new byte[0];
	private int frameSize;
	private int curFrame;
	private int totalFrame;
	private PlayerCallback callback;
	
	/**
	 * curFrame is the frame to start from; after that it counts the frames written.
	 */
	public Player(int curFrame) {
		super();
		this.curFrame = curFrame;
		speex = new Speex();
		speex.open(8);
		frameSize = speex.getFrameSize();
	}
	
	public void setProgressCallback(PlayerCallback callback){
		this.callback = callback;
	}

	private void initAudioTrack() {
		int bufSize = AudioTrack.getMinBufferSize(REC_SIZE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, REC_SIZE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
	}

	public void startPlay(File file) {
		initAudioTrack();
		if (null != track) {
			// play() runs before the thread starts so that isPlaying is already true when the loop
			// first checks it.
			track.play();
			DecodeThread playThread = new DecodeThread();
			try {
				playThread.fis = new FileInputStream(file);
				// Estimates the frame count at 39 bytes per record, a length byte plus the 38
				// coded bytes Recorder writes; for example, 7800 bytes gives 200 frames.
				totalFrame = playThread.fis.available() / 39;
			} catch (Exception e) {
				e.printStackTrace();
				playThread.release();
				return;
			}
			playThread.start();
		}
	}

	public void stopPlay() {
		synchronized (lock) {
			if (null != track) {
				track.release();
				track = null;
			}
		}
	}

	private boolean isPlaying() {
		synchronized (lock) {
			return null != track && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
		}
	}

	private class DecodeThread extends Thread {

		FileInputStream fis = null;

		@Override
		public void run() {
			doPlay();
			release();
		}

		private void release() {
			closeFile();
			closeSpeex();
			// Releasing the track here also ends the playing state after end of file or an error.
			stopPlay();
		}

		private void closeSpeex() {
			if (null != speex) {
				speex.close();
			}
			speex = null;
		}

		private void doPlay() {
			try{
				// Skips whole records; for example, curFrame 10 skips 390 bytes.
				fis.skip(curFrame * 39);
			}catch(IOException e1){
				e1.printStackTrace();
				return;
			}
			while (isPlaying()) {
				int length = 0;
				try {
					// Each record starts with one byte giving the length of the coded data that
					// follows; -1 means end of file.
					length = fis.read();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				if (-1 == length) {
					return;
				}
				byte[] encData = new byte[length];
				try {
					if (length != fis.read(encData)) {
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				short[] lin = new short[frameSize];
				int size = speex.decode(encData, lin, encData.length);
				// Only fully decoded frames are written and counted, and the callback runs on this
				// decode thread.
				if (size == frameSize) {
					try {
						track.write(lin, 0, size);
						curFrame ++;
						if(callback != null){
							callback.onProgressCallback(curFrame, totalFrame);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
		private void closeFile() {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fis = null;
			}
		}

	}

}
