package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.sharefile.ShareFile;
import com.dravivan.basePro.service.entity.sharefile.ShareFileDir;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the enterprise shared-file replies of module 33 with the keys of FileSharePackage, plus
 * "a" list. A folder is {"f","n","pm","pv","ps"}, a file {"q","n","y"}. Read: 33/24
 * {"a":[folder]}; 33/26 {"a":[file]}; 33/25 and 33/28 {"q","k"}, like the circle file id reply
 * (34/15). ShareFile has no key member and nothing reads one, so only "q" is kept. An empty or
 * malformed list reply gives null; no parser throws.
 */
public class FileShareParser {

    private static final String TAG = FileShareParser.class.getSimpleName();

    /**
     * The folders of an enterprise, or null; elements without an id are skipped.
     */
    public static List<ShareFileDir> parseShareFileDir(String eId, String result) {
        JSONArray array = parseList(result);
        if (array == null) {
            return null;
        }
        List<ShareFileDir> dirs = new ArrayList<ShareFileDir>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null || obj.isNull("f")) {
                continue;
            }
            ShareFileDir dir = new ShareFileDir();
            dir.setEnterpriseId(eId);
            dir.setId(obj.optString("f"));
            dir.setName(obj.optString("n", null));
            dir.setPermissionMem(obj.optInt("pm"));
            dir.setPermissionVip(obj.optInt("pv"));
            dir.setPermissionSub(obj.optInt("ps"));
            dirs.add(dir);
        }
        return dirs;
    }

    /**
     * One page of the files of a folder, or null; elements without an id are skipped.
     */
    public static List<ShareFile> parseShareFile(String eId, String dirId, String result) {
        JSONArray array = parseList(result);
        if (array == null) {
            return null;
        }
        List<ShareFile> files = new ArrayList<ShareFile>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null || obj.isNull("q")) {
                continue;
            }
            ShareFile file = new ShareFile();
            file.setEnterpriseId(eId);
            file.setDirId(dirId);
            file.setId(obj.optString("q"));
            file.setName(obj.optString("n", null));
            file.setFileType(obj.optInt("y"));
            files.add(file);
        }
        return files;
    }

    /**
     * Sets the file id given for an upload or download; a bad body leaves the file as it was.
     */
    public static void parserGetUpFileKey(ShareFile file, String result) {
        JSONObject obj = parse(result);
        if (obj != null && file != null) {
            file.setId(obj.optString("q", file.getId()));
        }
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
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "parse exp:" + e.toString());
            return null;
        }
    }
}
