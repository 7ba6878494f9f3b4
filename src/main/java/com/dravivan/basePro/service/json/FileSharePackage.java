package com.dravivan.basePro.service.json;

import com.lanmenix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the enterprise shared-file request bodies of module 33 as JSON (FileShareParser reads
 * the same keys): "e" enterprise id, "f" folder id, "q" file id (as in the circle bodies), "n"
 * file or folder name, "y" file type, "p" page, "k" file key, "pm", "pv", "ps" a folder's rights
 * for members, VIPs and subscribers.
 * Written: 33/24 {"e"}; 33/25 {"e","f","n","y"}; 33/26 {"e","f","p"}; 33/27 and 33/28
 * {"e","f","q"}. org.json leaves out a key whose value is null. On an error a builder logs it and
 * returns "".
 */
public class FileSharePackage {

    private static final String TAG = FileSharePackage.class.getSimpleName();

    /**
     * 文件夹列表 (33/24)
     */
    public static String getListDir(String eId) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getListDir exp:" + e.toString());
        }
        return body;
    }

    /**
     * 上传文件, 获取文件id和key (33/25)
     */
    public static String getUploadShareFileKey(String eId, String dirId, String name, int fileType) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("f", dirId);
            jobject.put("n", name);
            jobject.put("y", fileType);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getUploadShareFileKey exp:" + e.toString());
        }
        return body;
    }

    /**
     * 文件列表, 按页 (33/26)
     */
    public static String getListFile(String eId, String dirId, int page) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("f", dirId);
            jobject.put("p", page);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getListFile exp:" + e.toString());
        }
        return body;
    }

    /**
     * 删除文件 (33/27)
     */
    public static String getDelFile(String eId, String dirId, String fileId) {
        return getFileBody("getDelFile", eId, dirId, fileId);
    }

    /**
     * 下载文件, 获取key (33/28)
     */
    public static String getDownloadShareFileKey(String eId, String dirId, String fileId) {
        return getFileBody("getDownloadShareFileKey", eId, dirId, fileId);
    }

    private static String getFileBody(String name, String eId, String dirId, String fileId) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("f", dirId);
            jobject.put("q", fileId);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, name + " exp:" + e.toString());
        }
        return body;
    }
}
