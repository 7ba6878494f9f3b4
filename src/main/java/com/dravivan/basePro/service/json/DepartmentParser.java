package com.dravivan.basePro.service.json;

import android.text.TextUtils;

import com.dravivan.basePro.service.entity.UserEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeAddEntity;
import com.dravivan.basePro.service.entity.department.DepartEmployeeDelEntity;
import com.dravivan.basePro.service.entity.department.DepartmentAddEntity;
import com.dravivan.basePro.service.entity.department.DepartmentDelEntity;
import com.dravivan.basePro.service.entity.department.DepartmentEntity;
import com.dravivan.basePro.service.entity.department.DepartmentSyncEntity;
import com.dravivan.basePro.service.entity.department.EnterpriseAuthEntity;
import com.dravivan.basePro.service.entity.department.EnterpriseEntity;
import com.dravivan.basePro.service.entity.department.EnterprisePostEntity;
import com.lanmenix.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the department and enterprise replies of module 33 with the keys of DepartmentPackage,
 * plus "u" member list [{"i"}], "g" longitude, "l" latitude (as in the 33/1 reply), "j" 1 = the
 * user manages the enterprise, "a" list. A department is {"d","n","u"}, as in the 33/4 reply; an
 * enterprise is {"e","n","g","l","j"}. Read: 33/33 {"t","u"}; 33/34 {"d" the new department,
 * "n"}; 33/35 and 33/37 {"e","d","i"}; 33/36 {"e","d"}; 33/38 {"k","e"}; 33/39 {"a":[enterprise]};
 * 33/40 {"t","e","d":[department]}. DepartmentService uses the results of 33/33, 33/34, 33/38,
 * 33/39 and 33/40 without a null check, so those give an empty list or entity on a bad body; the
 * others give null. No parser throws.
 */
public class DepartmentParser {

    private static final String TAG = DepartmentParser.class.getSimpleName();

    /**
     * The members of a department (33/33), each with its user id only.
     */
    public static List<UserEntity> parseDepartEmployeeSync(String result) {
        JSONObject obj = parse(result);
        return parseUsers(obj == null ? null : obj.optJSONArray("u"));
    }

    /**
     * The new department (33/34). Its id is kept in the enterprise id field, where
     * DepartmentService reads it.
     */
    public static DepartmentAddEntity parseDepartmentAdd(String result) {
        DepartmentAddEntity entity = new DepartmentAddEntity();
        JSONObject obj = parse(result);
        if (obj != null) {
            entity.setEnterpriseId(obj.optString("d", null));
            entity.setDepartmentName(obj.optString("n", null));
        }
        return entity;
    }

    public static DepartEmployeeAddEntity parseDepartEmployeeAdd(String result) {
        JSONObject obj = parse(result);
        if (obj == null) {
            return null;
        }
        DepartEmployeeAddEntity entity = new DepartEmployeeAddEntity();
        entity.setEnterpriseId(obj.optString("e", null));
        entity.setDepartmentId(obj.optString("d", null));
        entity.setEmployeeId(obj.optInt("i"));
        return entity;
    }

    public static DepartmentDelEntity parseDepartmentDel(String result) {
        JSONObject obj = parse(result);
        if (obj == null) {
            return null;
        }
        DepartmentDelEntity entity = new DepartmentDelEntity();
        entity.setEnterpriseId(obj.optString("e", null));
        entity.setDepartmentId(obj.optString("d", null));
        return entity;
    }

    public static DepartEmployeeDelEntity parseDepartEmployeeDel(String result) {
        JSONObject obj = parse(result);
        if (obj == null) {
            return null;
        }
        DepartEmployeeDelEntity entity = new DepartEmployeeDelEntity();
        entity.setEnterpriseId(obj.optString("e", null));
        entity.setDepartmentId(obj.optString("d", null));
        entity.setEmployeeId(obj.optInt("i"));
        return entity;
    }

    /**
     * The key of an enterprise administrator login (33/38); null when the body has none.
     */
    public static EnterpriseAuthEntity parseEnterpriseAuth(String result) {
        EnterpriseAuthEntity entity = new EnterpriseAuthEntity();
        JSONObject obj = parse(result);
        if (obj != null) {
            entity.setKey(obj.optString("k", null));
            entity.setEnterpriseId(obj.optString("e", null));
        }
        return entity;
    }

    /**
     * The enterprises of the product (33/39); elements without an id are skipped.
     */
    public static EnterprisePostEntity parseEnterprisePost(String result) {
        EnterprisePostEntity entity = new EnterprisePostEntity();
        JSONObject obj = parse(result);
        JSONArray array = obj == null ? null : obj.optJSONArray("a");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.optJSONObject(i);
                if (jobj == null || jobj.isNull("e")) {
                    continue;
                }
                EnterpriseEntity enterprise = new EnterpriseEntity();
                enterprise.setEnterpriseId(jobj.optString("e"));
                enterprise.setEnterpriseName(jobj.optString("n", null));
                enterprise.setLongitude((float) jobj.optDouble("g", 0));
                enterprise.setLatitude((float) jobj.optDouble("l", 0));
                enterprise.setEnterpriseManager(jobj.optInt("j"));
                entity.getEnterpriseList().add(enterprise);
            }
        }
        return entity;
    }

    /**
     * The departments changed since the sent sync time, and the new sync time (33/40); elements
     * without an id are skipped.
     */
    public static DepartmentSyncEntity parseSyncDepartment(String result) {
        DepartmentSyncEntity entity = new DepartmentSyncEntity();
        JSONObject obj = parse(result);
        JSONArray array = obj == null ? null : obj.optJSONArray("d");
        if (obj != null) {
            entity.setSyncTime(obj.optLong("t"));
            entity.setEnterpriseId(obj.optString("e", null));
        }
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.optJSONObject(i);
                if (jobj == null || jobj.isNull("d")) {
                    continue;
                }
                DepartmentEntity department = new DepartmentEntity();
                department.setDepartmentId(jobj.optString("d"));
                department.setDepartmentName(jobj.optString("n", null));
                department.setStuffs(parseUsers(jobj.optJSONArray("u")));
                entity.getDepartmentList().add(department);
            }
        }
        return entity;
    }

    private static List<UserEntity> parseUsers(JSONArray array) {
        List<UserEntity> users = new ArrayList<UserEntity>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.optJSONObject(i);
                if (jobj == null || jobj.isNull("i")) {
                    continue;
                }
                UserEntity user = new UserEntity();
                user.setUserId(jobj.optInt("i"));
                users.add(user);
            }
        }
        return users;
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
