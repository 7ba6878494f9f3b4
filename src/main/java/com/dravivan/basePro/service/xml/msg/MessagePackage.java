package com.dravivan.basePro.service.xml.msg;

import com.dravivan.basePro.service.entity.Interface.IMessageInterface;
import com.lanmenix.util.LogUtil;
import com.lanmenix.util.XmlUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the bodies of the IM requests (module 97). A message is
 * {@code <r><i>sender id</i><c>chat id: recipient user or group</c><m>message id</m>
 * <y>message type</y><b><![CDATA[content]]></b><t>time, ms</t>...</r>}, where a photo adds
 * {@code <w>width/height ratio</w>}, audio and video add {@code <l>duration, s</l>} and a gif
 * adds {@code <p><![CDATA[text for clients that cannot show it]]></p>}. The server relays the
 * body unchanged to the recipient (with {@code <i>} set to the sender's session user id), where
 * MessageParser reads it.
 */
public class MessagePackage {

	private static final String TAG = MessagePackage.class.getSimpleName();

	/** A text, location or other-kind message (97/1, 5, 22, 23, 43, 45). */
	public static String createSendXml(IMessageInterface msg) {
		return createMessage(msg, "");
	}

	/** A gif message (97/43, 45): the message with the tip for clients that cannot show it. */
	public static String createSendGifXml(IMessageInterface msg, String tip) {
		return createMessage(msg, XmlUtil.createCDATANode("p", tip));
	}

	/** A photo message (97/2, 6): the content is the uploaded file id. */
	public static String createPhotoSendData(IMessageInterface msg) {
		return createMessage(msg, XmlUtil.createNode("w", msg.getPhotoRadio()));
	}

	/** An audio or video message (97/3, 4, 7, 8): the content is the uploaded file id. */
	public static String createAudioSendData(IMessageInterface msg) {
		return createMessage(msg, XmlUtil.createNode("l", String.valueOf(msg.getDuration())));
	}

	/** The body of 97/9, asking for an upload file id and key; it carries nothing. */
	public static String createGetFileId() {
		return "";
	}

	/** The ack of a pushed message: {@code <r><i>sender id</i></r>}. */
	public static String createAck(int senderId) {
		return XmlUtil.createNodePre("r") + XmlUtil.createNode("i", String.valueOf(senderId))
				+ XmlUtil.createNodeSuf("r");
	}

	/**
	 * The JSON content of an other-kind message: {@code {"t":type,"v":emotion id,"e":{"k":key},
	 * "p":tip}}, as ImService.updateMessageType reads it; "" on error.
	 */
	public static String creatOtherMessageBody(int type, int vNo, String content, String tip) {
		String body = "";
		try {
			JSONObject jobject = new JSONObject();
			jobject.put("t", type);
			jobject.put("v", vNo);
			jobject.put("e", new JSONObject().put("k", content));
			jobject.put("p", tip);
			body = jobject.toString();
		} catch (JSONException e) {
			LogUtil.printInfo(TAG, "creatOtherMessageBody exp:" + e.toString());
		}
		return body;
	}

	private static String createMessage(IMessageInterface msg, String extra) {
		StringBuffer buffer = new StringBuffer(XmlUtil.createNodePre("r"));
		buffer.append(XmlUtil.createNode("i", String.valueOf(msg.getSenderId())));
		buffer.append(XmlUtil.createNode("c", msg.getChatId()));
		buffer.append(XmlUtil.createNode("m", msg.getMessageId()));
		buffer.append(XmlUtil.createNode("y", String.valueOf(msg.getMsgtype())));
		buffer.append(XmlUtil.createCDATANode("b", msg.getMsgContent()));
		buffer.append(XmlUtil.createNode("t", String.valueOf(msg.getTimestamp())));
		buffer.append(extra);
		buffer.append(XmlUtil.createNodeSuf("r"));
		return buffer.toString();
	}
}
