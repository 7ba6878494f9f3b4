/*
 * Captures microphone audio at 8000 Hz, mono, 16-bit and encodes it with Speex on a background
 * thread. Each coded frame is written as one length byte followed by its bytes, the format Player
 * reads. startRecord sets up and starts the AudioRecord, then launches the thread. The thread
 * loops while isRecording holds, so stopRecord, which releases the recorder under lock, ends the
 * loop; the thread then closes the file and the encoder. Every fifth full buffer, the mean level
 * in decibels goes to RecordVolumeCallBack.
 */
package com.dravivan.basePro.module.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.dravivan.speex.Speex;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Recorder {

	public interface RecordVolumeCallBack {
		public void onVolumeChange(double vol);
	}

	private static final int REC_SIZE = 8000;

	private int recSize = 0;

	private int frameSize = 0;

	private int readSize = 0;

	private Speex speex;
	private AudioRecord recorder;
	/**
	 * Guards recorder between the caller's thread and the encoding thread.
	 */
	private byte[] lock = new byte[0];
	private RecordVolumeCallBack mRecordVolumeCallBack;

	/**
	 * Volume is reported on reads 0, 5, 10 and so on.
	 */
	private int VolumeCountMax = 5;
	private int volumeCount = 0;

	public Recorder() {
		speex = new Speex();
		speex.open(8);
		frameSize = speex.getFrameSize();
	}

	public boolean startRecord(File file) {
		initRecorder();
		if (null != recorder) {
			try {
				recorder.startRecording();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				releaseOnFailure();
				return false;
			}
			// Returns false and releases everything if the file cannot be opened.
			return startRecThread(file);
		}
		return false;
	}

	private void initRecorder() {
		recSize = AudioRecord.getMinBufferSize(REC_SIZE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, REC_SIZE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recSize);
		// Reads up to six frames at a time but no more than half the minimum buffer, because
		// recSize is in bytes and the buffer holds 16-bit samples. For example, frameSize 160 and
		// recSize 640 give a readSize of 320, which is two frames per read.
		int size = frameSize * 6;
		if (size > recSize / 2) {
			size = recSize / 2;
		}
		readSize = size;
		volumeCount = 0;
	}

	public void stopRecord() {
		synchronized (lock) {
			if (null != recorder) {
				recorder.release();
			}
			recorder = null;
		}
	}

	private void releaseOnFailure() {
		stopRecord();
		if (null != speex) {
			speex.close();
			speex = null;
		}
	}

	private boolean startRecThread(File file) {
		EncodeThread ec = new EncodeThread();
		try {
			ec.fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			ec.fos = null;
			releaseOnFailure();
			return false;
		}
		ec.start();
		return true;
	}

	private class EncodeThread extends Thread {
		FileOutputStream fos = null;

		@Override
		public void run() {
			while (isRecording()) {
				doRecord();
			}
			release();
		}

		private void release() {
			closeFile();
			closeSpeex();
		}

		private void closeSpeex() {
			if (null != speex) {
				speex.close();
				speex = null;
			}
		}

		private void doRecord() {
			short[] buffer = new short[readSize];
			int len = 0;
			try {
				// stopRecord can null recorder from another thread between the loop check and this
				// read; the catch absorbs that case.
				len = recorder.read(buffer, 0, buffer.length);
			} catch (NullPointerException e) {
				e.printStackTrace();
				return;
			}
			// Short reads are dropped, and samples left over beyond whole frames are not encoded.
			if (len == buffer.length) {
				if ((volumeCount++ % VolumeCountMax) == 0) {
					double volume = getVolume(buffer, len);
					if (mRecordVolumeCallBack != null) {
						mRecordVolumeCallBack.onVolumeChange(volume);
					}
				}
				short[] toEncode = new short[frameSize];
				for (int i = 0; i < readSize / frameSize; i++) {
					System.arraycopy(buffer, frameSize * i, toEncode, 0, frameSize);
					byte[] encoded = new byte[38];
					int eLen = speex.encode(toEncode, encoded);
					writeFile(encoded, eLen);
				}
			}
		}

		private void writeFile(byte[] encoded, int eLen) {
			if (eLen > 0 && null != fos) {
				try {
					// write(int) keeps only the low byte, so a single byte holds the coded length.
					fos.write(eLen);
					fos.write(encoded, 0, eLen);
				} catch (IOException e) {
					e.printStackTrace();
					closeFile();
					// After a write failure, stopping the recorder ends the loop in run.
					stopRecord();
				}
			}
		}

		private void closeFile() {
			if (null != fos) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fos = null;
			}
		}
	}

	public void setRecordVolumeCallBack(RecordVolumeCallBack recordVolumeCallBack) {
		this.mRecordVolumeCallBack = recordVolumeCallBack;
	}

	private boolean isRecording() {
		synchronized (lock) {
			return recorder != null && recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
		}
	}

	private double getVolume(short[] buffer, int readSize) {
		long v = 0;
		// 将 buffer内容取出，进行平方和运算
		for (int i = 0; i < buffer.length; i++) {
			// Each square is at most 32768 squared, which fits in an int, and the squares
			// accumulate into a long.
			v += buffer[i] * buffer[i];
		}
		// 平方和除以数据总长度，得到音量大小。
		double mean = v / (double) readSize;
		// Gives the mean square in decibels: samples that are all 100 give a mean of 10000 and a
		// result of 40; an all-zero buffer gives negative infinity.
		double volume = 10 * Math.log10(mean);
		return volume;
	}

}
