package com.dravivan.speex;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

import java.io.StreamCorruptedException;

/**
 * Speex narrowband codec for 8000 Hz mono speech, one frame at a time, over the pure-Java
 * jspeex encoder and decoder. Call open before any other method.
 */
public class Speex {

	/**
	 * Narrowband mode: 160 samples per 20 ms frame.
	 */
	private static final int MODE_NB = 0;
	private static final int SAMPLE_RATE = 8000;

	private SpeexEncoder encoder;
	private SpeexDecoder decoder;

	/**
	 * quality runs from 0 to 10; 8 gives 38 bytes per frame.
	 */
	public void open(int quality) {
		encoder = new SpeexEncoder();
		encoder.init(MODE_NB, quality, SAMPLE_RATE, 1);
		decoder = new SpeexDecoder();
		decoder.init(MODE_NB, SAMPLE_RATE, 1, false);
	}

	public int getFrameSize() {
		return encoder.getFrameSize();
	}

	/**
	 * Encodes one frame of getFrameSize() samples into encoded and returns its byte count.
	 */
	public int encode(short[] lin, byte[] encoded) {
		encoder.processData(lin, 0, lin.length);
		return encoder.getProcessedData(encoded, 0);
	}

	/**
	 * Decodes size bytes of one encoded frame into lin and returns the sample count, or 0 when
	 * the data is not a valid frame.
	 */
	public int decode(byte[] encoded, short[] lin, int size) {
		try {
			decoder.processData(encoded, 0, size);
		} catch (StreamCorruptedException e) {
			return 0;
		}
		return decoder.getProcessedData(lin, 0);
	}

	public void close() {
		encoder = null;
		decoder = null;
	}
}
