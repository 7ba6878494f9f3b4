/*
 * STAND-IN for the native frame codec library, which can't be had. Plain Java, shared by the
 * client (NetProtocolNativeImpl) and the stand-in server (standin.server), so both speak one
 * codec. Frame, all numbers big-endian:
 *   0-1  0x3000 | (frame length - 2)      2 module   3 command   4 status (0xff = push)
 *   5    sequence                         6-9 userId  10- body, at most 4087 bytes
 * The body is its UTF-8 bytes XORed with the key's UTF-8 bytes, repeated (no change for an
 * empty key).
 */
package com.lanmenix.networkbase.protocol.impl;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class NativeDecoder {
	public static final int HEAD_SIZE = 10;
	public static final int MAX_BODY = 0xfff + 2 - HEAD_SIZE;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** A whole frame, or null when the body is too long. */
	public byte[] CreateSendData(byte moduleId, byte commondId, byte status, byte seq, int userId,
			byte[] body, int bodyLen, String key) {
		if (bodyLen < 0 || bodyLen > MAX_BODY || (body == null && bodyLen > 0)) {
			return null;
		}
		ByteBuffer frame = ByteBuffer.allocate(HEAD_SIZE + bodyLen);
		frame.putShort((short) (0x3000 | (HEAD_SIZE + bodyLen - 2)));
		frame.put(moduleId).put(commondId).put(status).put(seq).putInt(userId);
		if (bodyLen > 0) {
			frame.put(xor(body, 0, bodyLen, key));
		}
		return frame.array();
	}

	/** module, command, status, sequence, int userId, int body length; null for no frame. */
	public byte[] ParseRecvHead(byte[] frame, int frameLen) {
		if (frame == null || frameLen < HEAD_SIZE || frame.length < frameLen) {
			return null;
		}
		ByteBuffer in = ByteBuffer.wrap(frame);
		short head = in.getShort();
		int len = (head & 0xfff) + 2;
		if (((head >> 12) & 0xf) != 3 || len < HEAD_SIZE || len > frameLen) {
			return null;
		}
		ByteBuffer out = ByteBuffer.allocate(12);
		out.put(in.get()).put(in.get()).put(in.get()).put(in.get()).putInt(in.getInt());
		out.putInt(len - HEAD_SIZE);
		return out.array();
	}

	/** The decoded body, or null when the frame is shorter than its body. */
	public byte[] ParseRecvData(String key, byte[] frame, int bodyLen) {
		if (frame == null || bodyLen < 0 || frame.length < HEAD_SIZE + bodyLen) {
			return null;
		}
		return xor(frame, HEAD_SIZE, bodyLen, key);
	}

	private static byte[] xor(byte[] src, int off, int len, String key) {
		byte[] k = key == null ? new byte[0] : key.getBytes(UTF8);
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) (k.length == 0 ? src[off + i] : src[off + i] ^ k[i % k.length]);
		}
		return out;
	}
}
