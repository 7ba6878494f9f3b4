/*
 * Checks that the circle and third-party message parsers read back what the builders in
 * CirclePackge and ThPartMessagePackage write. Each test builds a body with a builder, adds the
 * fields a server would assign, wraps lists under "a" and hands the string to a parser, then
 * compares the fields one by one. The last test runs every parser over the same malformed inputs.
 * It expects null, -1 or an untouched entity, and no exception.
 */
package com.dravivan.basePro.service.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.circle.Parise;
import com.dravivan.basePro.service.entity.circle.ShareCircleEntity;
import com.dravivan.basePro.service.entity.circle.ShareComment;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Circle and third-party bodies: a server answers with the fields the builders sent under the
 * same keys, and the parsers read them back.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleParserTest {

    @Test
    public void sharedFieldsComeBackInTheShareList() throws Exception {
        // The attachment's id and type must survive the trip from the share request into the
        // parsed entity's attachment list.
        FileParam photo = new FileParam();
        photo.setFileId("p1");
        photo.setFileType(1);
        JSONObject share = new JSONObject(CirclePackge.getShareReqBody("title", "more", null, "http://l",
                Arrays.asList(photo)));
        // These are the keys a server adds to a stored share: "f" becomes the circle id, "i" the
        // sponsor, "x" the index, "e" the count, "pm" the praise flag and "h" the content flag.
        share.put("f", "s1").put("i", 7).put("v", 1500L).put("x", 3).put("e", 2).put("pm", 1).put("h", 1);
        JSONObject forward = new JSONObject(CirclePackge.getForwardBody("mine", "org news", "logo", "u", 1, "o9", "Org"));
        forward.put("f", "s2").put("d", 1);
        // The list holds two objects and the bare number 5; the parser skips the number, so two
        // entities come back.
        List<ShareCircleEntity> shares = CircleParser.parseRefreshRspJson(
                new JSONObject().put("a", new JSONArray(Arrays.asList(share, forward, 5))).toString());

        assertEquals(2, shares.size());
        ShareCircleEntity got = shares.get(0);
        assertEquals("s1", got.getCircleId());
        assertEquals(7, got.getSponsorUserId());
        assertEquals("title", got.getTitle());
        assertEquals("more", got.getpContent());
        assertEquals("http://l", got.getLink());
        assertEquals(3, got.getIndex());
        assertEquals(2, got.getzCount());
        assertEquals(1, got.getFlagPariseme());
        assertEquals(1, got.getFlagContent());
        assertEquals("p1", got.getAttaths().get(0).getFileId());
        assertEquals(1, got.getAttaths().get(0).getFileType());
        // The forward request's title and its origin name and number reach the second entity, and
        // the "d" flag of 1 reads as deleted.
        assertEquals("mine", shares.get(1).getForwardTitle());
        assertEquals("Org", shares.get(1).getFromName());
        assertEquals("o9", shares.get(1).getFromNo());
        assertTrue(shares.get(1).isDeleted());
    }

    @Test
    public void commentsAndPushesCarryTheRequestKeys() throws Exception {
        // The comment request carries the share id, the content and the target user, 9; the server
        // adds the comment id "m", the author "i", the index "x" and the "h" flag.
        JSONObject comment = new JSONObject(CirclePackge.getComentReqBody("s1", "nice", "long", 9));
        comment.put("m", "c1").put("i", 7).put("x", 4).put("h", 1);
        ShareComment pushed = CircleParser.commentPushJson(comment.toString());
        assertEquals("c1", pushed.getCommentId());
        assertEquals("s1", pushed.getShareId());
        assertEquals("nice", pushed.getContent());
        assertEquals(9, pushed.getToUser());
        assertTrue(pushed.isHaveMore());
        // The same comment object inside an "a" list goes through the refresh parser, which keeps
        // the index 4 from "x".
        assertEquals(4, CircleParser.parseRefreshCommnentRspJson(
                new JSONObject().put("a", new JSONArray(Arrays.asList(comment))).toString()).get(0).getIndex());

        ShareComment mine = new ShareComment();
        // parseCommentPublish writes the reply's id and index into the entity passed in rather
        // than returning a new one.
        CircleParser.parseCommentPublish("{\"m\":\"c2\",\"x\":5,\"v\":1500}", mine);
        assertEquals("c2", mine.getCommentId());
        assertEquals(5, mine.getIndex());

        // The praise request gives the share id and user; the server's "y" becomes the praise
        // type.
        JSONObject praise = new JSONObject(CirclePackge.getPariseBody("s1", 7)).put("y", 3);
        Parise parise = CircleParser.parseParisePushJson(praise.toString());
        assertEquals("s1", parise.getShareId());
        assertEquals(7, parise.getUserId());
        assertEquals(3, parise.getType());
        // The delete push yields a pair whose first value is the comment id "m" and whose second
        // is the share id "f".
        Pair<String, String> del = CircleParser.parseDelCommentPush("{\"m\":\"c1\",\"f\":\"s1\"}");
        assertEquals("c1", del.first);
        assertEquals("s1", del.second);
        assertEquals(7, CircleParser.parseSharePushJson("{\"i\":7}"));
        assertEquals("q1", CircleParser.parseFileParam("{\"q\":\"q1\",\"k\":\"k1\"}").getFileId());

        // A peer message built with second argument 8 parses back with tid 8 and the same body
        // text.
        String p2p = ThPartMessagePackage.createP2p(5, 8, "m1", "hello");
        assertEquals(8, ThPartMessagePackage.parseP2p(p2p).getTid());
        assertEquals("hello", ThPartMessagePackage.parseP2p(p2p).getMsgBody());
        assertEquals("hi", ThPartMessagePackage.parseE2p(ThPartMessagePackage.createP2e("m2", "hi")));
    }

    @Test
    public void badBodiesGiveNullOrLeaveTheEntity() {
        // Malformed inputs: null, empty, truncated JSON, markup, and a top-level array where an
        // object is expected.
        for (String bad : new String[]{null, "", "{\"a\":", "<r/>", "[1]"}) {
            assertNull(CircleParser.parseRefreshRspJson(bad));
            assertNull(CircleParser.parseRefreshCommnentRspJson(bad));
            assertNull(CircleParser.commentPushJson(bad));
            assertNull(CircleParser.parseParisePushJson(bad));
            assertNull(CircleParser.parseDelCommentPush(bad));
            assertNull(CircleParser.parseFileParam(bad));
            assertNull(CircleParser.parseCircleContent(bad));
            assertEquals(-1, CircleParser.parseSharePushJson(bad));
            assertNull(ThPartMessagePackage.parseP2p(bad));
            // The entity's id is set beforehand so the assertion shows that a failed parse leaves
            // it as it was.
            ShareComment comment = new ShareComment();
            comment.setCommentId("keep");
            CircleParser.parseCommentPublish(bad, comment);
            assertEquals("keep", comment.getCommentId());
        }
    }
}
