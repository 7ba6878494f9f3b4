package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the organisation request bodies (module 32) as JSON. One key stands for one field in a
 * request, its reply and its push, and OrganizeParser reads the same keys:
 * "z" org id, "c" content id, "i" user id (the member, applicant, inviter or user answered),
 * "n" name (org, folder, file, search word), "m" user nick, "o" logo file id, "s" org subject or
 * content style, "w" join type (1 = private org), "j" answer (2 agree, 3 refuse), "y" type,
 * "t" title, "h" head text, "p" body text (fetched apart by 32/7) or page, "e" foot text,
 * "d" 1 = the content has a body text, or folder id, or sign date, "x" index, "b"/"g" first and
 * last index (0 = open), "u" 1 = newer than "b", "q" file id, "f" attachments [{"q" file id,
 * "y" file type, "du" duration, "t" text, "x" position}], "a" list, "g" position "lat,lng" and
 * "l" address of a sign-in, "1", "2", "4" folder rights of subscribers, VIPs and members.
 * Requests: 1 {"y","v" last stamp}; 2 {"a":[org id]}; 3, 4, 19, 37 {"z"}; 5 content {"y","x",
 * "s","z","t","h","p","e","d","f"}; 47 {"x","s","z","t","f","q" body text file id}; 8, 9 {"z",
 * "b","g","u"}; 10 {"z","n","m","w","o","a":[user id]}; 12, 15 {"z","i","j","w"}; 13 {"z","n",
 * "m","w"}; 18 {"n","p"}; 20 {"z","y" 1 unsubscribe, 3 quit}; 21 {"z","p"}; 24 {"z","i","y"};
 * 26 {"n","s","o","w"}; 27 {"z","n","m"}; 31 {"z","s","n"}; 33 {"z","i"}; 34 {"z","a":[user
 * id]}; 35 {"z","n","1","2","4"}; 36 {"z","d","1","2","4"}; 38 {"z","d","n","y"}; 39 {"z","d"};
 * 40 {"z","d","p"}; 41, 42 {"z","d","q"}; 44 {"z","g","l"}; 45, 46 {"z","d","p"}. OrganizeService
 * writes 7 {"c"}, 22 {"z"}, 32 {"z","c"} and 43 {"p" product id} itself. org.json leaves out a
 * key whose value is null. On JSONException a builder logs it and returns "".
 */
public class OrganizePackge {

    private static final String TAG = OrganizePackge.class.getSimpleName();

    /** 32/26 create an org. */
    public static String createOrganize(String name, String subject, String logoId, boolean isPrivate) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("n", name);
            jobject.put("s", subject);
            jobject.put("o", logoId);
            jobject.put("w", isPrivate ? 1 : 0);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "createOrganize exp:" + e.toString());
        }
        return body;
    }

    /** 32/3 org detail. */
    public static String getOrganizeDetail(String orgId) {
        return orgBody(orgId);
    }

    /** 32/19 subscribe. */
    public static String addOrganize(String orgId) {
        return orgBody(orgId);
    }

    /** 32/4 the user's rights in an org. */
    public static String getActor(String orgId) {
        return orgBody(orgId);
    }

    /** 32/37 folders of an org. */
    public static String getListDir(String orgId) {
        return orgBody(orgId);
    }

    /** 32/1 ids of the user's orgs of one list type, changed since the stamp. */
    public static String getOrganizeList(int type, long timeStamp) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("y", type);
            jobject.put("v", timeStamp);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getOrganizeList exp:" + e.toString());
        }
        return body;
    }

    /** 32/2 names and logos of these orgs. */
    public static String getOrganizeInfos(List<String> orgIds) {
        return listBody(null, orgIds);
    }

    /** 32/34 titles of these members. */
    public static String getOrgMembersSubject(String orgId, List<Integer> userIds) {
        return listBody(orgId, userIds);
    }

    /** 32/20 leave an org: 1 unsubscribe, 3 quit. */
    public static String unSubOrganize(String orgId, int type) {
        return userBody(orgId, null, type, "y");
    }

    /** 32/24 remove a member. */
    public static String deleteOrganizeUser(String orgId, int userId, int userType) {
        return userBody(orgId, userId, userType, "y");
    }

    /** 32/21 member ids, page "p" (1 reloads the list). */
    public static String getOrganizeUserList(String orgId, int start) {
        return userBody(orgId, null, start, "p");
    }

    /** 32/33 a member's detail. */
    public static String getOrgMemberDetail(String orgId, int userId) {
        return userBody(orgId, userId, null, null);
    }

    /** 32/13 apply to join. */
    public static String applyOrganize(String orgId, String orgName, String nick, int types) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("z", orgId);
            jobject.put("n", orgName);
            jobject.put("m", nick);
            jobject.put("w", types);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "applyOrganize exp:" + e.toString());
        }
        return body;
    }

    /** 32/15 answer an application of user "i". */
    public static String procApplyOrganize(String orgId, int userId, int proc, int types) {
        return answerBody(orgId, userId, proc, types);
    }

    /** 32/12 answer an invitation of user "i". */
    public static String ansInviteOrganize(String orgId, int createUserId, int result, int types) {
        return answerBody(orgId, createUserId, result, types);
    }

    /** 32/10 invite users. */
    public static String inviteOrganize(String orgId, String orgName, String nick, int joinType, String logo,
            List<Integer> userIds) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject(listBody(orgId, userIds));
            jobject.put("n", orgName);
            jobject.put("m", nick);
            jobject.put("w", joinType);
            jobject.put("o", logo);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "inviteOrganize exp:" + e.toString());
        }
        return body;
    }

    /** 32/27 delete an org. */
    public static String delOrg(String orgId, String orgName, String adminName) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("z", orgId);
            jobject.put("n", orgName);
            jobject.put("m", adminName);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "delOrg exp:" + e.toString());
        }
        return body;
    }

    /** 32/31 change the subject (and the name when given). */
    public static String updateOrg(String orgId, String subject, String name) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("z", orgId);
            jobject.put("s", subject);
            jobject.put("n", name);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "updateOrg exp:" + e.toString());
        }
        return body;
    }

    /** 32/5 publish a content; the server gives it "c", "v" and "x" and sends it on as push 6. */
    public static String getContentReqBody(int type, int index, int style, String orgId, String title,
            String hContent, String bContent, String fContent, List<FileParam> attachs) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("y", type);
            jobject.put("x", index);
            jobject.put("s", style);
            jobject.put("z", orgId);
            jobject.put("t", title);
            jobject.put("h", hContent);
            jobject.put("p", bContent);
            jobject.put("e", fContent);
            jobject.put("d", TextUtils.isEmpty(bContent) ? 0 : 1);
            jobject.put("f", files(attachs));
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getContentReqBody exp:" + e.toString());
        }
        return body;
    }

    /** 32/47 publish a template content whose items lie in the text file "q". */
    public static String getTempleteContentReqBody(int index, String orgId, String title, List<FileParam> attachs,
            String bodyFileId) {
        return getTempleteContentTxtBody(index, orgId, title, attachs, bodyFileId);
    }

    /** The template content with its items in order, also the text of the body file. */
    public static String getTempleteContentTxtBody(int index, String orgId, String title, List<FileParam> items,
            String bodyFileId) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("x", index);
            jobject.put("s", OrganizeContent.STYLE.MEDIA_AND_WORD);
            jobject.put("z", orgId);
            jobject.put("t", title);
            jobject.put("f", files(items));
            jobject.put("q", bodyFileId);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getTempleteContentTxtBody exp:" + e.toString());
        }
        return body;
    }

    /** 32/8, 32/9 contents from index "b" to "g", newer ones when up. */
    public static String getOrgContentList(String orgId, int startIndex, int endIndex, boolean up) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("z", orgId);
            jobject.put("b", startIndex);
            jobject.put("g", endIndex);
            jobject.put("u", up ? 1 : 0);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getOrgContentList exp:" + e.toString());
        }
        return body;
    }

    /** 32/18 orgs whose name holds the key word. */
    public static String getSearchOrg(String keyWord, int page) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("n", keyWord);
            jobject.put("p", page);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getSearchOrg exp:" + e.toString());
        }
        return body;
    }

    /** 32/35 create a folder. */
    public static String getCreateShareFolder(String orgId, String name, int permissionMem, int permissionVip,
            int permissionSub) {
        return folderBody(orgId, null, name, permissionMem, permissionVip, permissionSub);
    }

    /** 32/36 change a folder's rights. */
    public static String getUpdateFolderRight(String orgId, String dirId, int permissionMem, int permissionVip,
            int permissionSub) {
        return folderBody(orgId, dirId, null, permissionMem, permissionVip, permissionSub);
    }

    /** 32/39 delete a folder. */
    public static String getDelDir(String orgId, String dirId) {
        return fileBody(orgId, dirId, "q", null);
    }

    /** 32/40 files of a folder. */
    public static String getListFile(String orgId, String dirId, int page) {
        return fileBody(orgId, dirId, "p", page);
    }

    /** 32/41 delete a file. */
    public static String getDelFiel(String orgId, String dirId, String fileId) {
        return fileBody(orgId, dirId, "q", fileId);
    }

    /** 32/42 download key of a file. */
    public static String getDownloadShareFileKey(String orgId, String dirId, String fileId) {
        return fileBody(orgId, dirId, "q", fileId);
    }

    /** 32/38 id and upload key for a new file. */
    public static String getShareFileKey(String orgId, String dirId, String name, int fileType) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject(fileBody(orgId, dirId, "n", name));
            jobject.put("y", fileType);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getShareFileKey exp:" + e.toString());
        }
        return body;
    }

    /** 32/44 sign in at position "lat,lng" with its address. */
    public static String getSign(String orgId, String sign, String addr) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("z", orgId);
            jobject.put("g", sign);
            jobject.put("l", addr);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getSign exp:" + e.toString());
        }
        return body;
    }

    /** 32/46 sign-ins of a date, 32/45 (no date) the latest ones. */
    public static String getSignList(String date, String orgId, int page) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("z", orgId);
            jobject.put("d", date);
            jobject.put("p", page);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "getSignList exp:" + e.toString());
        }
        return body;
    }

    private static String orgBody(String orgId) {
        return userBody(orgId, null, null, null);
    }

    /** {"z", "i", key: value}, leaving out what is null. */
    private static String userBody(String orgId, Integer userId, Integer value, String key) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("z", orgId);
            jobject.put("i", userId);
            if (key != null) {
                jobject.put(key, value);
            }
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "userBody exp:" + e.toString());
        }
        return body;
    }

    private static String answerBody(String orgId, int userId, int answer, int types) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject(userBody(orgId, userId, answer, "j"));
            jobject.put("w", types);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "answerBody exp:" + e.toString());
        }
        return body;
    }

    /** {"z", "a": ids}; a null list gives an empty one. */
    private static String listBody(String orgId, List<?> ids) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("z", orgId);
            JSONArray array = new JSONArray();
            if (ids != null) {
                for (Object id : ids) {
                    array.put(id);
                }
            }
            jobject.put("a", array);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "listBody exp:" + e.toString());
        }
        return body;
    }

    private static String folderBody(String orgId, String dirId, String name, int permissionMem, int permissionVip,
            int permissionSub) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject(fileBody(orgId, dirId, "n", name));
            jobject.put("4", permissionMem);
            jobject.put("2", permissionVip);
            jobject.put("1", permissionSub);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "folderBody exp:" + e.toString());
        }
        return body;
    }

    /** {"z", "d", key: value}, leaving out what is null. */
    private static String fileBody(String orgId, String dirId, String key, Object value) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("z", orgId);
            jobject.put("d", dirId);
            jobject.put(key, value);
            body = jobject.toString();
        } catch (JSONException e) {
            LogUtil.printInfo(TAG, "fileBody exp:" + e.toString());
        }
        return body;
    }

    private static JSONArray files(List<FileParam> files) throws JSONException {
        JSONArray array = new JSONArray();
        if (files != null) {
            for (FileParam file : files) {
                // PublishEditFragment sends its text file item, which may still be null.
                if (file == null) {
                    continue;
                }
                JSONObject jfile = new JSONObject();
                jfile.put("q", file.getFileId());
                jfile.put("y", file.getFileType());
                jfile.put("du", file.getDuration());
                jfile.put("t", file.getWord());
                jfile.put("x", file.getIndex());
                array.put(jfile);
            }
        }
        return array;
    }
}
