package com.dravivan.basePro.service.xml.msg;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.xml.BaseQueryParser;
import com.lanmenix.util.LogUtil;

import java.util.List;

/**
 * Reads the IM pushes (module 97) that the server relays from MessagePackage bodies: sender
 * {@code <i>}, chat id {@code <c>}, message id {@code <m>}, content {@code <b>}, time {@code <t>}
 * (ms), photo ratio {@code <w>}, duration {@code <l>}. The message type comes from the push cid
 * (the parse method), not from {@code <y>}. A single-chat message is filed under its sender, a
 * group message under its {@code <c>}. Also reads the file id reply of 97/9 and 99/16.
 */
public class MessageParser {

	private static final String TAG = MessageParser.class.getSimpleName();

	/** A text message (type 0); null when the body is bad. */
	public static ImMessage parseWordMessage(String body, boolean isGroup) {
		return parseMessage(body, isGroup, 0);
	}

	/** A photo message (type 2) with its ratio; null when the body is bad. */
	public static ImMessage parsePhotoMessage(String body, boolean isGroup) {
		return parseMessage(body, isGroup, 2);
	}

	/** An audio message (type 1) with its duration; null when the body is bad. */
	public static ImMessage parseAudioMessage(String body, boolean isGroup) {
		return parseMessage(body, isGroup, 1);
	}

	/** A video message (type 3) with its duration; null when the body is bad. */
	public static ImMessage parseVideoMessage(String body, boolean isGroup) {
		return parseMessage(body, isGroup, 3);
	}

	/** A location message (type 5); null when the body is bad. */
	public static ImMessage parseLocationMessage(String body, boolean isGroup) {
		return parseMessage(body, isGroup, 5);
	}

	/**
	 * The upload file id and key: {@code <s><f>file id</f><k>key</k></s>}, read by FileParam.parse;
	 * null when the body is bad or has no file id.
	 */
	public static FileParam parseFileParam(String body) {
		try {
			FileParam param = FileParam.parse(body);
			return param == null || param.getFileId() == null ? null : param;
		} catch (RuntimeException e) {
			LogUtil.printInfo(TAG, "parseFileParam exp:" + e.toString());
			return null;
		}
	}

	/**
	 * Null when the body is no XML, has no numeric sender or, for a group, no chat id. The
	 * message is unread, and a group message has chat type 2.
	 */
	private static ImMessage parseMessage(String body, boolean isGroup, int type) {
		List<String[]> nodes = BaseQueryParser.parseNodes(body);
		int senderId = BaseQueryParser.toInt(BaseQueryParser.firstText(nodes, "i"), 0);
		String chatId = isGroup ? BaseQueryParser.firstText(nodes, "c") : String.valueOf(senderId);
		if (senderId <= 0 || chatId == null) {
			return null;
		}
		ImMessage msg = new ImMessage();
		msg.setSenderId(senderId);
		msg.setChatId(chatId);
		msg.setMsgType(type);
		String messageId = BaseQueryParser.firstText(nodes, "m");
		if (messageId != null) {
			msg.setMessageId(messageId);
		}
		String content = BaseQueryParser.firstText(nodes, "b");
		msg.setMsgContent(content == null ? "" : content);
		msg.setTimestamp(BaseQueryParser.toLong(BaseQueryParser.firstText(nodes, "t"), System.currentTimeMillis()));
		msg.setPhotoRadio(BaseQueryParser.firstText(nodes, "w"));
		msg.setDuration(BaseQueryParser.toInt(BaseQueryParser.firstText(nodes, "l"), 0));
		if (isGroup) {
			msg.setChatType(2);
		}
		return msg;
	}
}
