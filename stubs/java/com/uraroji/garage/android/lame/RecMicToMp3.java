package com.uraroji.garage.android.lame;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Replacement of the native-MP3 microphone recorder: records 16-bit mono PCM from
 * android.media.AudioRecord and encodes it to an MP3 file with jump3r (de.sciss:jump3r), a
 * pure-Java MP3 encoder. It tells its handler: 0 recording started, 1 recording stopped and the
 * file complete, 9 volume in arg1 (10·log10 of the mean square sample), 10 paused or resumed.
 */
public class RecMicToMp3 {

	private static final int MSG_START = 0;
	private static final int MSG_STOP = 1;
	private static final int MSG_VOLUME = 9;
	private static final int MSG_PAUSE = 10;
	private static final int BIT_RATE = 32;

	private final String mFilePath;
	private final int mSampleRate;
	private volatile boolean mIsRecording;
	private volatile boolean mIsPause;
	private Handler mHandler;

	public RecMicToMp3(String filePath, int sampleRate) {
		mFilePath = filePath;
		mSampleRate = sampleRate;
	}

	public void setHandle(Handler handler) {
		mHandler = handler;
	}

	public void start() {
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;
		mIsPause = false;
		new Thread() {
			@Override
			public void run() {
				try {
					record();
				} catch (IOException e) {
					// A failure is only printed here, so the handler never hears of it and, since
					// record() then skips its final send, gets no stop message (1) either. The
					// public RecMicToMp3 instead reports such failures to its handler as error
					// messages.
					e.printStackTrace();
				}
				mIsRecording = false;
			}
		}.start();
	}

	private void record() throws IOException {
		int minSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
		LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true, false),
				BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] pcm = new byte[Math.min(minSize, encoder.getPCMBufferSize())];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		FileOutputStream out = new FileOutputStream(mFilePath);
		try {
			audioRecord.startRecording();
			send(MSG_START, 0);
			while (mIsRecording) {
				int read = audioRecord.read(pcm, 0, pcm.length);
				if (read <= 0 || mIsPause) {
					continue;
				}
				send(MSG_VOLUME, volume(pcm, read));
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
			}
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} finally {
			out.close();
			audioRecord.stop();
			audioRecord.release();
			encoder.close();
		}
		send(MSG_STOP, 0);
	}

	/**
	 * 10·log10 of the mean square of the little-endian samples.
	 */
	private int volume(byte[] pcm, int length) {
		long sum = 0;
		for (int i = 0; i + 1 < length; i += 2) {
			int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			sum += sample * sample;
		}
		double mean = sum / (length / 2.0);
		return mean > 0 ? (int) (10 * Math.log10(mean)) : 0;
	}

	private void send(int what, int arg1) {
		if (mHandler != null) {
			mHandler.obtainMessage(what, arg1, 0).sendToTarget();
		}
	}

	public void stop() {
		mIsRecording = false;
	}

	public void pause(boolean pause) {
		mIsPause = pause;
		send(MSG_PAUSE, 0);
	}

	public boolean isPause() {
		return mIsPause;
	}
}
