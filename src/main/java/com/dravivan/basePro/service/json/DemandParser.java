/*
 * Turns the demand reply and push strings into entity objects. Each public method sends its text
 * through the shared parse helper, which yields a JSONObject or null. It then checks for the key
 * that marks a usable result before copying fields into a new entity. The three readers of full
 * demands pass their "z" arrays to parseAttachs, which returns a list that is never null. The
 * class keeps no state besides its log tag, so the methods can be called in any order.
 */
package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.department.DemandEntry;
import com.dravivan.basePro.service.entity.department.DemandHandleEntry;
import com.dravivan.basePro.service.entity.department.DemandHandlePushEntry;
import com.dravivan.basePro.service.entity.department.DemandPushEntry;
import com.dravivan.basePro.service.entity.department.DemandUnandleBatchEntry;
import com.dravivan.basePro.service.entity.department.DemandUnhandlePushEntry;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the demand replies and pushes of module 33 with the keys of DemandPackage. A demand is
 * {"m","e","y","c","o","h","v","z"}, plus "r" and "w" once handled. Read: 33/20 reply {"m","v"};
 * 33/22 reply {"e","m","r"}; push 21 a demand; push 23 a handled demand; push 30 {"m":[ids]};
 * 33/31 reply {"a":[demand]}. An empty or malformed body, or one without "m", gives null; no
 * parser throws.
 */
public class DemandParser {

    private static final String TAG = DemandParser.class.getSimpleName();

    /**
     * The id and launch time of a demand just sent.
     */
    public static DemandEntry parseDemand(String result) {
        JSONObject obj = parse(result);
        // isNull is true both when "m" is absent and when it holds JSON null, so a body such as
        // {"v":5} or {"m":null} gives null rather than an entry with an empty id.
        if (obj == null || obj.isNull("m")) {
            return null;
        }
        DemandEntry entry = new DemandEntry();
        entry.setDemandId(obj.optString("m"));
        // optLong gives 0 when "v" is missing or not numeric, so a launch time of 0 means the
        // reply carried none.
        entry.setLunchTime(obj.optLong("v"));
        return entry;
    }

    /**
     * A demand sent to this user for approval (push 21).
     */
    public static DemandPushEntry parseDemandPush(String result) {
        JSONObject obj = parse(result);
        if (obj == null || obj.isNull("m")) {
            return null;
        }
        DemandPushEntry entry = new DemandPushEntry();
        entry.setDemandId(obj.optString("m"));
        // The null fallback keeps an absent enterprise id or text as null, where optString("e")
        // alone would give the empty string.
        entry.setEnterPriseId(obj.optString("e", null));
        entry.setDemandType(obj.optInt("y"));
        entry.setDesc(obj.optString("c", null));
        entry.setOriginator(obj.optInt("o"));
        entry.setHandlerId(obj.optInt("h"));
        entry.setLunchTime(obj.optLong("v"));
        // A demand that is not yet handled carries no "r", so optInt yields 0, which is the
        // not-handled result.
        entry.setHandleResult(obj.optInt("r"));
        entry.setAttaths(parseAttachs(obj.optJSONArray("z")));
        return entry;
    }

    /**
     * The answer to a handle request (33/22).
     */
    public static DemandHandleEntry parseDemandHandle(String result) {
        JSONObject obj = parse(result);
        if (obj == null || obj.isNull("m")) {
            return null;
        }
        DemandHandleEntry entry = new DemandHandleEntry();
        entry.setEnterPriseId(obj.optString("e", null));
        entry.setHandleId(obj.optString("m"));
        entry.setHandleResult(obj.optInt("r"));
        return entry;
    }

    /**
     * A demand this user launched, handled by its approver (push 23).
     */
    public static DemandHandlePushEntry parseDemandHandledPush(String result) {
        JSONObject obj = parse(result);
        if (obj == null || obj.isNull("m")) {
            return null;
        }
        DemandHandlePushEntry entry = new DemandHandlePushEntry();
        entry.setDemandId(obj.optString("m"));
        entry.setEnterPriseId(obj.optString("e", null));
        entry.setDemandType(obj.optInt("y"));
        entry.setDesc(obj.optString("c", null));
        entry.setOriginator(obj.optInt("o"));
        entry.setHandlerId(obj.optInt("h"));
        entry.setLaunchTime(obj.optLong("v"));
        entry.setHandleResult(obj.optInt("r"));
        // As with "v", a missing "w" becomes a handle time of 0.
        entry.setHandleTime(obj.optLong("w"));
        entry.setAttaths(parseAttachs(obj.optJSONArray("z")));
        return entry;
    }

    /**
     * The ids of demands to fetch with 33/31 (push 30).
     */
    public static DemandUnhandlePushEntry parseDemandUnhandlePush(String result) {
        JSONObject obj = parse(result);
        // optJSONArray gives null when "m" is missing or is not an array, for example {"m":"abc"},
        // and then no entry is built at all.
        JSONArray array = obj == null ? null : obj.optJSONArray("m");
        if (array == null) {
            return null;
        }
        DemandUnhandlePushEntry entry = new DemandUnhandlePushEntry();
        for (int i = 0; i < array.length(); i++) {
            // optString turns a numeric element such as 7 into "7", and isEmpty below drops empty
            // ids and missing elements, so only non-empty strings reach the list.
            String id = array.optString(i, null);
            if (!TextUtils.isEmpty(id)) {
                entry.getDemandUnhandle().add(id);
            }
        }
        return entry;
    }

    /**
     * The demands of a 33/31 reply; elements without an id are skipped.
     */
    public static DemandUnandleBatchEntry parseDemandUnhandleBatch(String result) {
        JSONObject obj = parse(result);
        JSONArray array = obj == null ? null : obj.optJSONArray("a");
        if (array == null) {
            return null;
        }
        DemandUnandleBatchEntry entry = new DemandUnandleBatchEntry();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jdemand = array.optJSONObject(i);
            // Skipping a bad element keeps the rest of the batch usable: in
            // [{"m":"a"},5,{"c":"x"}] only the first becomes a child.
            if (jdemand == null || jdemand.isNull("m")) {
                continue;
            }
            DemandUnandleBatchEntry.ChildEntry child = new DemandUnandleBatchEntry.ChildEntry();
            child.setDemandId(jdemand.optString("m"));
            child.setDemandType(jdemand.optInt("y"));
            child.setContentDesc(jdemand.optString("c", null));
            child.setOriginator(jdemand.optInt("o"));
            child.setHandler(jdemand.optInt("h"));
            child.setLaunchTime(jdemand.optLong("v"));
            child.setAttaths(parseAttachs(jdemand.optJSONArray("z")));
            entry.getDemandUnhandle().add(child);
        }
        return entry;
    }

    /**
     * Attachments without "q" are dropped, and "y" and "du" default to 0 when absent; a missing
     * "z" gives an empty list, so setAttaths never receives null.
     */
    private static List<FileParam> parseAttachs(JSONArray array) {
        List<FileParam> attachs = new ArrayList<FileParam>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jfile = array.optJSONObject(i);
                if (jfile == null || jfile.isNull("q")) {
                    continue;
                }
                FileParam file = new FileParam();
                file.setFileId(jfile.optString("q"));
                file.setFileType(jfile.optInt("y"));
                file.setDuration(jfile.optInt("du"));
                attachs.add(file);
            }
        }
        return attachs;
    }

    private static JSONObject parse(String result) {
        // TextUtils.isEmpty covers both null and "" before the JSONObject constructor, which would
        // throw on them.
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
