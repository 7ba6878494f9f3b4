package com.dravivan.basePro.service.json;

import com.dravivan.basePro.module.file.FileParam;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds the demand (approval) request bodies of module 33 as JSON. One key stands for one field
 * in every demand request, reply and push (DemandParser reads the same keys): "m" demand id,
 * "e" enterprise id, "y" demand type 1-6, "c" text, "o" originator id, "h" approver id, "v" launch
 * time, "r" handle result (0 not handled, 1 agree, 2 reject, 3 send back), "w" handle time, "z"
 * attachments [{"q" file id, "y" file type, "du" duration}] as in the circle bodies.
 * Written: 33/20 {"e","y","c","h","z"}; 33/22 {"e","m","r"}; 33/31 {"m":[ids]}, the same shape as
 * push 30. org.json leaves out a key whose value is null. On an error a builder logs it and
 * returns "".
 */
public class DemandPackage {

    private static final String TAG = DemandPackage.class.getSimpleName();

    /**
     * 发起申请 (33/20)
     *
     * @param eId     ：企业id
     * @param type    ：申请类型
     * @param desc    ：申请内容
     * @param handler ：审批人id
     * @param attachs ：附件
     */
    public static String getDemandBody(String eId, int type, String desc, int handler, List<FileParam> attachs) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("y", type);
            jobject.put("c", desc);
            jobject.put("h", handler);
            JSONArray array = new JSONArray();
            if (attachs != null) {
                for (FileParam file : attachs) {
                    JSONObject jfile = new JSONObject();
                    jfile.put("q", file.getFileId());
                    jfile.put("y", file.getFileType());
                    jfile.put("du", file.getDuration());
                    array.put(jfile);
                }
            }
            jobject.put("z", array);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getDemandBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 审批申请 (33/22)
     *
     * @param eId          ：企业id
     * @param demandId     ：申请id
     * @param handleResult ：处理结果
     */
    public static String getDemandHandleBody(String eId, String demandId, int handleResult) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("m", demandId);
            jobject.put("r", handleResult);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getDemandHandleBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 批量获取申请详情 (33/31)
     *
     * @param demandIds ：申请id
     */
    public static String getDemandUnhandleBatchBody(List<String> demandIds) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            JSONArray array = new JSONArray();
            if (demandIds != null) {
                for (String id : demandIds) {
                    array.put(id);
                }
            }
            jobject.put("m", array);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getDemandUnhandleBatchBody exp:" + e.toString());
        }
        return body;
    }
}
