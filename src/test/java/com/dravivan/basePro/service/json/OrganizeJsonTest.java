/*
 * Checks that the organisation parsers read back what OrganizePackge builds, after the test adds
 * the id and time a server would assign. The tests cover organisations and their members,
 * published content, invitations and applications, and folders, files and sign-ins. The content
 * test also stores parsed content in the database tables and reads it back. It therefore sets up
 * the app, the services and a database first; tearDown releases both databases and clears the
 * DatabaseManager singleton afterwards. The last test feeds malformed bodies to every parser and
 * expects null, zero, an empty string or an empty list.
 */
package com.dravivan.basePro.service.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravivan.basePro.ProductConfig;
import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.database.DatabaseManager;
import com.dravivan.basePro.service.database.org.OrganizeContentSubTable;
import com.dravivan.basePro.service.database.org.OrganizeContentTable;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.dravivan.basePro.service.impl.ServiceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Organisation bodies: the stand-in server answers with what the builders sent under the same
 * keys, plus the id and time it gives, and the parsers fill the entities the service stores.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizeJsonTest {

    /**
     * One fixed millisecond time used as the server's "v" everywhere, so every parsed timestamp
     * can be compared with it.
     */
    private static final long TIME = 1500000000000L;

    /**
     * Runs after each test, whether or not it opened a database.
     */
    @After
    public void tearDown() throws Exception {
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().releaseRecordDatabase();
        // The private static "instance" field is set to null by reflection, so a later test cannot
        // reach this test's manager through it.
        Field field = DatabaseManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Wraps the items in an array under "a", the key every list reply here uses.
     */
    private static String list(Object... items) throws Exception {
        return new JSONObject().put("a", new JSONArray(Arrays.asList(items))).toString();
    }

    @Test
    public void createdOrgComesBackInListsAndDetail() throws Exception {
        // The true flag given to the create request comes back as an allow value of 1 in the
        // parsed entry.
        JSONObject org = new JSONObject(OrganizePackge.createOrganize("Chess", "We play", "logo1", true));
        // The create reply parser returns the id from "z" at index 0 and the time "v" as a string
        // at index 1.
        String[] created = OrganizeParser.parseCreateOrganize(new JSONObject().put("z", "o1").put("v", TIME).toString());
        assertEquals("o1", created[0]);
        assertEquals(TIME, Long.parseLong(created[1]));

        org.put("z", "o1").put("v", TIME).put("r", 7).put("y", 6);
        // The second entry has no "z" id, so it is skipped and only "Chess" comes back.
        List<OrganizeEntry> orgs = OrganizeParser.parseBatchGetOrgInfo(list(org, new JSONObject().put("n", "no id")));
        assertEquals(1, orgs.size());
        OrganizeEntry got = orgs.get(0);
        assertEquals("Chess", got.getName());
        assertEquals("We play", got.getSubject());
        assertEquals("logo1", got.getLogoId());
        assertEquals(1, got.getAllow());
        assertEquals(7, got.getCreater());
        assertEquals(TIME, got.getCreateTime());
        assertEquals(6, got.getType());

        // The members are added under "a"; "d" of 1 reads as having more subject text, and "c"
        // becomes the subject content.
        org.put("a", new JSONArray().put(new JSONObject().put("i", 8).put("m", "Ann").put("t", "coach")
                .put("h", "head").put("d", 1).put("c", "more")));
        OrganizeEntry detail = OrganizeParser.parseOrganizeEntry(org.toString());
        assertEquals("o1", detail.getId());
        OrganizeMemberEntry member = detail.getUserEntrys().get(0);
        assertEquals(8, member.getUserId());
        assertEquals("Ann", member.getName());
        assertEquals("coach", member.getTitle());
        assertEquals("head", member.getSubject_head());
        assertTrue(member.isHaveMoreSub());
        assertEquals("more", member.getSubject_content());
        // parseBatchGetMemberInfo reads the same "a" member array out of the organisation body.
        assertEquals("more", OrganizeParser.parseBatchGetMemberInfo(org.toString()).get(0).getSubject_content());

        List<String> ids = new ArrayList<String>();
        JSONObject asked = new JSONObject(OrganizePackge.getOrganizeInfos(Arrays.asList("o1", "o2")));
        // The id request plus a time gives back that time and appends "o1" then "o2" to the list
        // passed in, in the order they were sent.
        assertEquals(TIME, OrganizeParser.parseOrganizesIds(asked.put("v", TIME).toString(), ids));
        assertEquals(Arrays.asList("o1", "o2"), ids);
    }

    @Test
    public void publishedContentComesBackInReplyListDetailAndPush() throws Exception {
        // The app config, the services and the database for account "1001" are set up here so that
        // the table inserts and queries below can run; tearDown undoes the database part.
        Context app = RuntimeEnvironment.getApplication();
        ProductConfig.init(app);
        ServiceManager.getInstance().init(app);
        DatabaseManager.getInstance().initDatabase("1001");

        FileParam photo = new FileParam();
        photo.setFileId("p1");
        photo.setFileType(1);
        JSONObject sent = new JSONObject(OrganizePackge.getContentReqBody(1, 0, 1, "o1", "title", "head", "body",
                "foot", Arrays.asList(photo)));
        // The publish reply's content id is under "c", which parserPubContent returns.
        JSONObject reply = new JSONObject().put("c", "c1").put("v", TIME).put("x", 4);
        assertEquals("c1", OrganizeParser.parserPubContent(reply.toString()));
        // A copy of the sent body plus the server's fields: id "c", time "v", "x", publisher "i"
        // 7, and link entries under "w" with "t", "o" and "l".
        JSONObject stored = new JSONObject(sent.toString()).put("c", "c1").put("v", TIME).put("x", 4).put("i", 7)
                .put("w", new JSONArray().put(new JSONObject().put("t", "read").put("o", "cover").put("l", "http://a")));
        // The detail parser returns the third text field of the request, "body".
        assertEquals("body", OrganizeParser.parserContentDetail(stored.toString()));

        List<OrganizeContent> contents = new ArrayList<OrganizeContent>();
        // The second list entry has no "c" id and is dropped; the type argument 2 is set on each
        // content that is kept.
        OrganizeParser.parserOrgContentList(list(stored, new JSONObject().put("z", "o1")), contents, 2);
        assertEquals(1, contents.size());
        assertEquals(2, contents.get(0).getType());
        // The contents go into the content table and their links into the sub table under 'o1', so
        // queryContentsByContentId can read them back below.
        OrganizeContentTable.getInstance().insertOrgContents(contents);
        OrganizeContentSubTable.getInstance().insertContentSub(contents.get(0).getUrlList(), "o1");
        OrganizeContent pushed = OrganizeParser.parserContentPush(stored.toString());
        // Only the push parser is checked for the push flag; the loop below then compares the
        // fields that all three sources share.
        assertEquals(OrganizeContent.FLAG_PUSH, pushed.getPushFlag());
        // The database copy, the push and the pop push must agree on every field, attachments and
        // links included.
        for (OrganizeContent got : Arrays.asList(OrganizeContentTable.getInstance().queryContentsByContentId("c1"),
                pushed, OrganizeParser.parserPopContentPush(stored.toString()))) {
            assertEquals("o1", got.getOrgnizeId());
            assertEquals("c1", got.getContentId());
            assertEquals(7, got.getPublishUserId());
            assertEquals("title", got.getName());
            assertEquals("head", got.getContent());
            assertEquals("body", got.getAddtion());
            assertEquals("foot", got.getfContent());
            assertEquals(1, got.getHaveMore());
            assertEquals(1, got.getStyle());
            assertEquals(TIME, got.getTimeStamp());
            assertEquals("p1", got.getAttachs().get(0).getFileId());
            assertEquals(1, got.getAttachs().get(0).getFileType());
            // The "w" link entries carry no content id, yet each link ends up with "c1", the id of
            // the content that holds it.
            assertEquals("c1", got.getUrlList().get(0).getContentId());
            assertEquals("http://a", got.getUrlList().get(0).getUrl());
        }

        FileParam text = new FileParam();
        text.setFileId("t1");
        text.setFileType(7);
        // The attachment list holds a null after the text file, and only one attachment comes
        // back; the file id is the last argument, "t1".
        OrganizeContent template = OrganizeParser.parserTempleteContentPush(new JSONObject(OrganizePackge
                .getTempleteContentReqBody(0, "o1", "news", Arrays.asList(text, null), "t1")).put("c", "c2").toString());
        assertEquals("t1", template.getFileId());
        assertEquals(OrganizeContent.STYLE.MEDIA_AND_WORD, template.getStyle());
        assertEquals(1, template.getAttachs().size());
    }

    @Test
    public void invitationsAndApplicationsBecomeNotifications() throws Exception {
        JSONObject invite = new JSONObject(OrganizePackge.inviteOrganize("o1", "Chess", "Bob", 3, "logo1",
                Arrays.asList(8, 9)));
        // The invitee list "a" is removed from the request, and then the inviter "i" and time "v"
        // are added, to form the push.
        invite.remove("a");
        ApplyEntry got = OrganizeParser.parserInviteOrganizePush(invite.put("i", 7).put("v", TIME).toString());
        assertEquals("o1", got.getOrgId());
        assertEquals("Chess", got.getOrgName());
        assertEquals("logo1", got.getLogoId());
        assertEquals(7, got.getUserId());
        assertEquals("Bob", got.getNickName());
        // The invite push keeps its time as a string, so it is parsed back to a long before
        // comparing.
        assertEquals(TIME, Long.parseLong(got.getTimeStamp()));

        // The apply request plus the applicant "i" 8 gives the user id and nickname of the
        // notification.
        String apply = new JSONObject(OrganizePackge.applyOrganize("o1", "Chess", "Ann", 3)).put("i", 8).toString();
        assertEquals(8, OrganizeParser.parserApplyOrganizePush(apply).getUserId());
        assertEquals("Ann", OrganizeParser.parserApplyOrganizePush(apply).getNickName());

        // The process-apply request body itself parses as the result push: user 8, ack 2.
        ApplyEntry result = OrganizeParser.parserOrgResultPush(OrganizePackge.procApplyOrganize("o1", 8, 2, 3));
        assertEquals(8, result.getUserId());
        assertEquals(2, result.getAck());
        // The body has no "v", yet the timestamp is positive, so this parser supplies a time
        // itself; its type is 70.
        ApplyEntry agreed = OrganizeParser.parserOrgApplyAnsResultPush("{\"z\":\"o1\",\"i\":7,\"j\":2}");
        assertEquals(70, agreed.getType());
        assertTrue(Long.parseLong(agreed.getTimeStamp()) > 0);
        // The invite answer gets type 60 and, unlike the agreed apply above, no timestamp.
        ApplyEntry answered = OrganizeParser.parserOrgInviteAnsResultPush(OrganizePackge.ansInviteOrganize("o1", 9, 3, 3));
        assertEquals(60, answered.getType());
        assertEquals(3, answered.getAck());
        assertNull(answered.getTimeStamp());
    }

    @Test
    public void membersFoldersFilesAndSignsKeepTheirOrg() throws Exception {
        List<Integer> userIds = new ArrayList<Integer>();
        // The string "x" in the array is skipped, and the ints keep their order.
        OrganizeParser.parserGetOrganizeUserList("{\"a\":[8,\"x\",9]}", userIds);
        assertEquals(Arrays.asList(8, 9), userIds);
        assertEquals("about me", OrganizeParser.parserPubContent("{\"c\":\"about me\"}"));
        // The service body's "i" becomes the user id.
        assertEquals(7, OrganizeParser.parseOrgService("{\"i\":7,\"m\":\"desk\"}").getUserId());

        ShareFileDir dir = new ShareFileDir();
        // The folder request plus the server's "d" id; parserCreateFolder writes that id into the
        // folder passed in.
        JSONObject folder = new JSONObject(OrganizePackge.getCreateShareFolder("o1", "docs", 6, 4, 5)).put("d", "d1");
        OrganizeParser.parserCreateFolder(dir, folder.toString());
        assertEquals("d1", dir.getId());
        // The folder gets the organisation id from the first argument, and the request's 6, 4 and
        // 5 come back as the member, vip and sub permissions.
        ShareFileDir listed = OrganizeParser.parseShareFileDir("o1", list(folder)).get(0);
        assertEquals("o1", listed.getOrgId());
        assertEquals("docs", listed.getName());
        assertEquals(6, listed.getPermissionMem());
        assertEquals(4, listed.getPermissionVip());
        assertEquals(5, listed.getPermissionSub());

        ShareFile file = new ShareFile();
        OrganizeParser.parserGetUpFileKey(file, "{\"q\":\"f1\",\"k\":\"key\"}");
        assertEquals("f1", file.getId());
        // The file request plus the server's "q" id; the directory id comes from the argument
        // "d1".
        JSONObject sent = new JSONObject(OrganizePackge.getShareFileKey("o1", "d1", "a.pdf", 5)).put("q", "f1");
        ShareFile got = OrganizeParser.parseShareFile("o1", "d1", list(sent)).get(0);
        assertEquals("d1", got.getDirId());
        assertEquals("a.pdf", got.getName());
        assertEquals(5, got.getFileType());

        // The sign request plus the user "i" and the time "v"; the list parser reads the address
        // and the time.
        JSONObject sign = new JSONObject(OrganizePackge.getSign("o1", "31.2,121.5", "Main St")).put("i", 7).put("v", TIME);
        assertEquals("Main St", OrganizeParser.parseSignList(list(sign)).get(0).getAddress());
        assertEquals(TIME, OrganizeParser.parseSignList(list(sign)).get(0).getTime());
    }

    @Test
    public void badBodiesGiveNothingAndNeverThrow() throws Exception {
        // Besides null, empty, non-JSON and top-level arrays, "a" can be an object instead of an
        // array, or an array of null, an empty object and a nested array.
        for (String bad : new String[]{null, "", "not json", "[1]", "{\"a\":{\"z\":1}}", "{\"a\":[null,{},[1]]}"}) {
            assertNull(OrganizeParser.parseCreateOrganize(bad));
            assertNull(OrganizeParser.parseOrganizeEntry(bad));
            assertNull(OrganizeParser.parserContentPush(bad));
            assertNull(OrganizeParser.parserPopContentPush(bad));
            assertNull(OrganizeParser.parserInviteOrganizePush(bad));
            assertNull(OrganizeParser.parserOrgApplyAnsResultPush(bad));
            assertNull(OrganizeParser.parseOrgService(bad));
            // The content parser gives an empty string instead of null, and the actor parser gives
            // 0.
            assertEquals("", OrganizeParser.parserPubContent(bad));
            assertEquals(0, OrganizeParser.parserOrgActor(bad));
            List<String> ids = new ArrayList<String>();
            // A failed id parse returns time 0 and adds nothing to the list.
            assertEquals(0, OrganizeParser.parseOrganizesIds(bad, ids));
            assertTrue(ids.isEmpty());
            List<OrganizeContent> contents = new ArrayList<OrganizeContent>();
            OrganizeParser.parserOrgContentList(bad, contents, 1);
            assertTrue(contents.isEmpty());
            List<OrganizeEntry> orgs = OrganizeParser.parseBatchGetOrgInfo(bad);
            // Either a null or an empty list is accepted from the batch parser.
            assertTrue(orgs == null || orgs.isEmpty());
            ShareFile file = new ShareFile();
            // The file passed in starts with a null id and must keep it.
            OrganizeParser.parserGetUpFileKey(file, bad);
            assertNull(file.getId());
        }
    }
}
