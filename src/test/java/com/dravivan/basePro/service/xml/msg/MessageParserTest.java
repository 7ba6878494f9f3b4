/*
 * Round-trips chat messages: MessagePackage builds the outgoing body from an ImMessage, and
 * MessageParser reads that body back. The round trips cover text, photo, audio, video and
 * GIF-style messages, plus the file id reply and bodies that must give null. The boolean given to
 * each parse method selects single or group chat.
 */
package com.dravivan.basePro.service.xml.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.ImMessage;
import com.dravivan.basePro.service.entity.Interface.IMessageInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What MessagePackage writes, relayed unchanged, is what MessageParser reads. */
@RunWith(RobolectricTestRunner.class)
public class MessageParserTest {

    /**
     * The asserts below read 5 back as the sender, "9" as the group chat id and 1500 as the
     * timestamp; type and content vary per test.
     */
    private static ImMessage sent(int type, String content) {
        ImMessage msg = new ImMessage(5, "9", type, content, 1500L);
        msg.setMessageId("m1");
        return msg;
    }

    @Test
    public void textRelayReachesTheRecipientAsSent() {
        String body = MessagePackage.createSendXml(sent(0, "hi <&> there"));
        // With false the chat is the sender, so the chat id is "5"; the content with markup
        // characters survives unchanged, and the copy starts unread.
        ImMessage single = MessageParser.parseWordMessage(body, false);
        assertEquals(5, single.getSenderId());
        assertEquals("5", single.getChatId());
        assertEquals("m1", single.getMessageId());
        assertEquals("hi <&> there", single.getMsgContent());
        assertEquals(1500L, single.getTimestamp());
        assertEquals(0, single.getMsgtype());
        assertEquals(IMessageInterface.UNRED, single.getReadStatus());

        // With true the chat id is "9" from the sent message and the chat type is 2.
        ImMessage group = MessageParser.parseWordMessage(body, true);
        assertEquals("9", group.getChatId());
        assertEquals(2, group.getChatType());
        // The ack body carries only the sender id, under i.
        assertEquals("<r><i>5</i></r>", MessagePackage.createAck(single.getSenderId()));
    }

    @Test
    public void mediaAndGifMessagesKeepTheirExtras() throws Exception {
        ImMessage photo = sent(2, "fid");
        // The photo ratio travels as a string and must come back as "1.5".
        photo.setPhotoRadio("1.5");
        ImMessage got = MessageParser.parsePhotoMessage(MessagePackage.createPhotoSendData(photo), false);
        assertEquals(2, got.getMsgtype());
        assertEquals("fid", got.getMsgContent());
        assertEquals("1.5", got.getPhotoRadio());

        ImMessage audio = sent(1, "aid");
        audio.setDuration(12);
        assertEquals(12, MessageParser.parseAudioMessage(MessagePackage.createAudioSendData(audio), false).getDuration());
        // The audio body read by parseVideoMessage gives type 3, so the type comes from the parser
        // chosen, not from the body.
        assertEquals(3, MessageParser.parseVideoMessage(MessagePackage.createAudioSendData(audio), true).getMsgtype());

        // A JSON body with t, v and an object e holding k, sent as the content of a type 8193
        // message; it must reach the recipient unchanged and still parse as JSON.
        String gif = MessagePackage.creatOtherMessageBody(1, 4, "smile", "tip");
        ImMessage other = MessageParser.parseWordMessage(MessagePackage.createSendGifXml(sent(8193, gif), "old"), false);
        JSONObject json = new JSONObject(other.getMsgContent());
        assertEquals(1, json.getInt("t"));
        assertEquals(4, json.getInt("v"));
        assertEquals("smile", json.getJSONObject("e").getString("k"));
    }

    @Test
    public void fileIdReplyGivesIdAndKey() {
        // The file id reply is an s element holding f for the id and k for the key.
        FileParam param = MessageParser.parseFileParam("<s><f>fid</f><k>key</k></s>");
        assertEquals("fid", param.getFileId());
        assertEquals("key", param.getFileKey());
    }

    @Test
    public void badBodiesGiveNull() {
        // Besides null, empty, unclosed and JSON bodies, this covers an r without i and an f
        // outside any s element.
        for (String bad : new String[]{null, "", "<r><i>5</i>", "{\"i\":5}", "<r><b>x</b></r>", "<f>fid</f>"}) {
            assertNull(MessageParser.parseWordMessage(bad, false));
            assertNull(MessageParser.parseLocationMessage(bad, true));
            assertNull(MessageParser.parseFileParam(bad));
        }
        // This group body has i and b and is still expected to give null.
        assertNull(MessageParser.parseWordMessage("<r><i>5</i><b>x</b></r>", true));
    }
}
