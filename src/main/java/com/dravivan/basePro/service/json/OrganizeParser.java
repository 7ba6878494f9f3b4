package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.orgnaize.ApplyEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeEntry;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeMemberEntry;
import com.dravivan.basePro.service.entity.orgnaize.SignEntry;
import com.dravivan.basePro.service.entity.orgnaize.UrlEntry;
import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.lanmenix.util.DateUtil;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the organisation replies and pushes (module 32, and the pop-up push 0xFE/2) with the keys
 * of OrganizePackge, plus "v" time in ms given by the server, "e" the user's rights (bits 1
 * subscribed, 2 VIP, 4 member), "r" creator id, "g" auth text and "l" auth url of an org, "k" file
 * key, "hd" 1 = has a head image, "w" linked articles [{"t","o" cover,"l" address}] of a content.
 * An org is {"z","n","o","r","v","y","s","w","g","l","f"}; a member {"i","m","t" title,"h" head
 * of the subject,"d" 1 = more detail,"c" the detail}; a content is what 32/5 or 32/47 sent plus
 * {"c","i" publisher,"v","x"}; a notification {"z","n","o","i","m","j","v"}.
 * Replies: 1 {"a":[org id],"v" new stamp}; 2, 18, 43 {"a":[org]}; 3 an org with "a":[member];
 * 4 {"e"}; 5 {"c","v","x"}; 7 {"c","p"}; 8, 9 {"a":[content]}; 21 {"a":[user id]}; 22 {"i","m",
 * "hd"}; 26 {"z","v"}; 33 {"c"} (the member detail, read by the same parser as 5); 34
 * {"a":[member]}; 35 {"d"}; 37 {"a":[{"d","n","1","2","4"}]}; 38, 42 {"q","k"}; 40
 * {"a":[{"q","n","y"}]}; 44 {"v"}; 45, 46 {"a":[{"i","l","v"}]}. Pushes: 6 and 0xFE/2 a
 * content; 11 invite, 14 apply, 16 and 17 apply answer, 25 member removed, 28 org deleted, 29
 * invite answer: a notification. A bad body gives null, 0, "" or an empty list as each method
 * says, or leaves the entity as it was; no parser throws.
 */
public class OrganizeParser {

    private static final String TAG = OrganizeParser.class.getSimpleName();

    /** The new org's id and creation time (32/26), or null. The time is always a number. */
    public static String[] parseCreateOrganize(String result) {
        JSONObject obj = parse(result);
        if (obj == null || obj.isNull("z")) {
            return null;
        }
        return new String[]{obj.optString("z"), String.valueOf(obj.optLong("v"))};
    }

    /** An org with its members (32/3), or null. */
    public static OrganizeEntry parseOrganizeEntry(String result) {
        JSONObject obj = parse(result);
        OrganizeEntry entry = obj == null ? null : toOrg(obj);
        if (entry != null) {
            entry.setUserEntrys(toMembers(obj.optJSONArray("a")));
        }
        return entry;
    }

    /** Adds the org ids of 32/1 to orgIds and returns the new stamp, or 0. */
    public static long parseOrganizesIds(String result, List<String> orgIds) {
        JSONObject obj = parse(result);
        if (obj == null) {
            return 0;
        }
        JSONArray array = obj.optJSONArray("a");
        for (int i = 0; array != null && i < array.length(); i++) {
            Object id = array.opt(i);
            if (id instanceof String || id instanceof Number) {
                orgIds.add(id.toString());
            }
        }
        return obj.optLong("v");
    }

    /** The orgs of 32/2 or a search (32/18), or null. */
    public static List<OrganizeEntry> parseBatchGetOrgInfo(String result) {
        JSONArray array = parseList(result);
        if (array == null) {
            return null;
        }
        List<OrganizeEntry> list = new ArrayList<OrganizeEntry>();
        for (int i = 0; i < array.length(); i++) {
            OrganizeEntry entry = toOrg(array.optJSONObject(i));
            if (entry != null) {
                list.add(entry);
            }
        }
        return list;
    }

    /** The recommended orgs (32/43), or null. */
    public static List<OrganizeEntry> parseRecommandOrgInfo(String result) {
        return parseBatchGetOrgInfo(result);
    }

    /** The user's rights in the org (32/4), or 0. */
    public static int parserOrgActor(String result) {
        JSONObject obj = parse(result);
        return obj == null ? 0 : obj.optInt("e");
    }

    /**
     * The id of a content just published (32/5), or the detail of a member (32/33). Never null,
     * since the 32/5 handler looks the id up at once: a bad body gives "".
     */
    public static String parserPubContent(String result) {
        JSONObject obj = parse(result);
        String id = obj == null ? null : str(obj, "c");
        return id == null ? "" : id;
    }

    /** The body text of a content (32/7), or null. */
    public static String parserContentDetail(String result) {
        JSONObject obj = parse(result);
        return obj == null ? null : str(obj, "p");
    }

    /** Adds the contents of a list reply (32/8, 32/9) with the list type, whose index they carry. */
    public static void parserOrgContentList(String result, List<OrganizeContent> contents, int type) {
        JSONArray array = parseList(result);
        for (int i = 0; array != null && i < array.length(); i++) {
            OrganizeContent content = toContent(array.optJSONObject(i));
            if (content != null) {
                content.setType(type);
                contents.add(content);
            }
        }
    }

    /** A pushed content (push 6), flagged as pushed, or null. */
    public static OrganizeContent parserContentPush(String result) {
        OrganizeContent content = toContent(parse(result));
        if (content != null) {
            content.setPushFlag(OrganizeContent.FLAG_PUSH);
        }
        return content;
    }

    /** A pushed template content (push 6) whose items lie in the text file "q", or null. */
    public static OrganizeContent parserTempleteContentPush(String result) {
        return parserContentPush(result);
    }

    /** A pop-up content (0xFE/2), or null. */
    public static OrganizeContent parserPopContentPush(String result) {
        return toContent(parse(result));
    }

    /** Adds the member ids of 32/21 to userIds. */
    public static void parserGetOrganizeUserList(String result, List<Integer> userIds) {
        JSONArray array = parseList(result);
        for (int i = 0; array != null && i < array.length(); i++) {
            int id = array.optInt(i);
            if (id != 0) {
                userIds.add(id);
            }
        }
    }

    /** The members of 32/34, or null. */
    public static List<OrganizeMemberEntry> parseBatchGetMemberInfo(String result) {
        JSONArray array = parseList(result);
        return array == null ? null : toMembers(array);
    }

    /** An invitation (push 11), or null. */
    public static ApplyEntry parserInviteOrganizePush(String result) {
        return toApply(parse(result));
    }

    /** An application (push 14), or null. */
    public static ApplyEntry parserApplyOrganizePush(String result) {
        return toApply(parse(result));
    }

    /** The answer to an application of user "i", sent to the org's managers (push 16), or null. */
    public static ApplyEntry parserOrgResultPush(String result) {
        return toApply(parse(result));
    }

    /** The removal of member "i" (push 25), or null. */
    public static ApplyEntry parserDelOrganizeUserPush(String result) {
        return toApply(parse(result));
    }

    /** The deletion of an org by user "i" (push 28), or null. */
    public static ApplyEntry parserOrgDelPush(String result) {
        return toApply(parse(result));
    }

    /** The answer of user "i" to an invitation (push 29), type 60, or null. */
    public static ApplyEntry parserOrgInviteAnsResultPush(String result) {
        ApplyEntry entry = toApply(parse(result));
        if (entry != null) {
            entry.setType(60);
        }
        return entry;
    }

    /**
     * The answer to the user's application (push 17), type 70, or null. An agreed answer always
     * has a time, since the handler reads it as the org's creation time.
     */
    public static ApplyEntry parserOrgApplyAnsResultPush(String result) {
        ApplyEntry entry = toApply(parse(result));
        if (entry != null) {
            entry.setType(70);
            if (entry.getTimeStamp() == null && entry.getAck() == 2) {
                entry.setTimeStamp(String.valueOf(DateUtil.currentTime()));
            }
        }
        return entry;
    }

    /** The service user of an org (32/22), or null. */
    public static UserEntity parseOrgService(String result) {
        JSONObject obj = parse(result);
        if (obj == null || obj.isNull("i")) {
            return null;
        }
        UserEntity user = new UserEntity();
        user.setUserId(obj.optInt("i"));
        user.setUserName(str(obj, "m"));
        user.setHeadFlag(obj.optInt("hd"));
        return user;
    }

    /** Sets the id of a folder just created (32/35). */
    public static void parserCreateFolder(ShareFileDir entry, String result) {
        JSONObject obj = parse(result);
        if (obj != null && !obj.isNull("d")) {
            entry.setId(obj.optString("d"));
        }
    }

    /** The folders of an org (32/37), or null. */
    public static List<ShareFileDir> parseShareFileDir(String orgId, String result) {
        JSONArray array = parseList(result);
        if (array == null) {
            return null;
        }
        List<ShareFileDir> list = new ArrayList<ShareFileDir>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null && !obj.isNull("d")) {
                ShareFileDir dir = new ShareFileDir();
                dir.setOrgId(orgId);
                dir.setId(obj.optString("d"));
                dir.setName(str(obj, "n"));
                dir.setPermissionMem(obj.optInt("4"));
                dir.setPermissionVip(obj.optInt("2"));
                dir.setPermissionSub(obj.optInt("1"));
                list.add(dir);
            }
        }
        return list;
    }

    /** The files of a folder (32/40), or null. */
    public static List<ShareFile> parseShareFile(String orgId, String dirId, String result) {
        JSONArray array = parseList(result);
        if (array == null) {
            return null;
        }
        List<ShareFile> list = new ArrayList<ShareFile>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null && !obj.isNull("q")) {
                ShareFile file = new ShareFile();
                file.setOrgId(orgId);
                file.setDirId(dirId);
                file.setId(obj.optString("q"));
                file.setName(str(obj, "n"));
                file.setFileType(obj.optInt("y"));
                list.add(file);
            }
        }
        return list;
    }

    /**
     * Sets the file id of an upload (32/38) or download (32/42) key reply. ShareFile keeps no key,
     * so "k" is left to the caller of the transfer.
     */
    public static void parserGetUpFileKey(ShareFile entry, String result) {
        JSONObject obj = parse(result);
        if (obj != null && !obj.isNull("q")) {
            entry.setId(obj.optString("q"));
        }
    }

    /** The time of a sign-in (32/44), or 0. */
    public static long parserSign(String result) {
        JSONObject obj = parse(result);
        return obj == null ? 0 : obj.optLong("v");
    }

    /** The sign-ins of 32/45 or 32/46, or null. */
    public static List<SignEntry> parseSignList(String result) {
        JSONArray array = parseList(result);
        if (array == null) {
            return null;
        }
        List<SignEntry> list = new ArrayList<SignEntry>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null) {
                SignEntry sign = new SignEntry();
                sign.setuId(obj.optInt("i"));
                sign.setAddress(str(obj, "l"));
                sign.setTime(obj.optLong("v"));
                list.add(sign);
            }
        }
        return list;
    }

    /** An org, or null without "z". */
    private static OrganizeEntry toOrg(JSONObject obj) {
        if (obj == null || obj.isNull("z")) {
            return null;
        }
        OrganizeEntry entry = new OrganizeEntry();
        entry.setId(obj.optString("z"));
        entry.setName(str(obj, "n"));
        entry.setLogoId(str(obj, "o"));
        entry.setCreater(obj.optInt("r"));
        entry.setCreateTime(obj.optLong("v"));
        entry.setType(obj.optInt("y"));
        entry.setSubject(str(obj, "s"));
        entry.setAllow(obj.optInt("w"));
        entry.setAuth(str(obj, "g"));
        entry.setAuthUrl(str(obj, "l"));
        entry.setAttachList(toFiles(obj.optJSONArray("f")));
        return entry;
    }

    private static List<OrganizeMemberEntry> toMembers(JSONArray array) {
        List<OrganizeMemberEntry> list = new ArrayList<OrganizeMemberEntry>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj != null && !obj.isNull("i")) {
                OrganizeMemberEntry member = new OrganizeMemberEntry();
                member.setUserId(obj.optInt("i"));
                member.setName(str(obj, "m"));
                member.setTitle(str(obj, "t"));
                member.setSubject_head(str(obj, "h"));
                member.setSubject_flag(obj.optInt("d"));
                member.setSubject_content(str(obj, "c"));
                list.add(member);
            }
        }
        return list;
    }

    /** A content, or null without "z" or "c". Its linked articles carry its content id. */
    private static OrganizeContent toContent(JSONObject obj) {
        if (obj == null || obj.isNull("z") || obj.isNull("c")) {
            return null;
        }
        OrganizeContent content = new OrganizeContent();
        content.setOrgnizeId(obj.optString("z"));
        content.setContentId(obj.optString("c"));
        content.setPublishUserId(obj.optInt("i"));
        content.setName(str(obj, "t"));
        content.setContent(str(obj, "h"));
        content.setAddtion(str(obj, "p"));
        content.setfContent(str(obj, "e"));
        content.setHaveMore(obj.optInt("d"));
        content.setLinkUrl(str(obj, "l"));
        content.setFileId(str(obj, "q"));
        content.setStyle(obj.optInt("s"));
        content.setType(obj.optInt("y"));
        content.setIndex(obj.optInt("x"));
        content.setTimeStamp(obj.optLong("v"));
        content.setAttachs(toFiles(obj.optJSONArray("f")));
        JSONArray urls = obj.optJSONArray("w");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            JSONObject jurl = urls.optJSONObject(i);
            if (jurl != null) {
                UrlEntry url = new UrlEntry();
                url.setContentId(content.getContentId());
                url.setTitle(str(jurl, "t"));
                url.setLogo(str(jurl, "o"));
                url.setUrl(str(jurl, "l"));
                content.getUrlList().add(url);
            }
        }
        return content;
    }

    private static List<FileParam> toFiles(JSONArray array) {
        List<FileParam> files = new ArrayList<FileParam>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jfile = array.optJSONObject(i);
            if (jfile != null) {
                FileParam file = new FileParam();
                file.setFileId(str(jfile, "q"));
                file.setFileType(jfile.optInt("y"));
                file.setDuration(jfile.optInt("du"));
                file.setWord(str(jfile, "t"));
                file.setIndex(jfile.optInt("x"));
                files.add(file);
            }
        }
        return files;
    }

    /** A notification, or null without "z". The time stays null when "v" is missing. */
    private static ApplyEntry toApply(JSONObject obj) {
        if (obj == null || obj.isNull("z")) {
            return null;
        }
        ApplyEntry entry = new ApplyEntry();
        entry.setOrgId(obj.optString("z"));
        entry.setOrgName(str(obj, "n"));
        entry.setLogoId(str(obj, "o"));
        entry.setUserId(obj.optInt("i"));
        entry.setNickName(str(obj, "m"));
        entry.setAck(obj.optInt("j"));
        if (!obj.isNull("v")) {
            entry.setTimeStamp(String.valueOf(obj.optLong("v")));
        }
        return entry;
    }

    /** The string under key, or null when it is missing or JSON null. */
    private static String str(JSONObject obj, String key) {
        return obj.isNull(key) ? null : obj.optString(key);
    }

    private static JSONArray parseList(String result) {
        JSONObject obj = parse(result);
        return obj == null ? null : obj.optJSONArray("a");
    }

    private static JSONObject parse(String result) {
        if (TextUtils.isEmpty(result)) {
            LogUtil.printInfo(TAG, "resp is null");
            return null;
        }
        try {
            return new JSONObject(result);
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "parse exp:" + e.toString());
            return null;
        }
    }
}
