package com.dravivan.basePro.service.json;

import com.lanmenix.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the department and enterprise request bodies of module 33 as JSON, with the keys that
 * DepartmentService itself uses for 33/1 and 33/4 (DepartmentParser reads the same keys):
 * "e" enterprise id, "d" department id, "n" name (department, enterprise, or the login name in
 * 33/38), "w" md5 password, "i" user (employee) id, "t" sync time, "p" product id, "k" the key
 * given by 33/38, which department changes carry.
 * Written: 33/33 {"t","d","e"}; 33/34 {"e","n","k"}; 33/35 {"e","d","i","k"}; 33/36 {"e","d","k"};
 * 33/37 {"e","d","i","k"}; 33/38 {"n","w","e"}; 33/39 {"p"}; 33/40 {"t","e"}.
 * org.json leaves out a key whose value is null. On an error a builder logs it and returns "".
 */
public class DepartmentPackage {

    private static final String TAG = DepartmentPackage.class.getSimpleName();

    /**
     * 同步部门员工 (33/33); sync time 0 asks for every member.
     */
    public static String getDepartEmployeeSyncBody(long syncTime, String departmentId, String eId) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("t", syncTime);
            jobject.put("d", departmentId);
            jobject.put("e", eId);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getDepartEmployeeSyncBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 添加部门 (33/34)
     */
    public static String getDepartmentAddBody(String eId, String departmentName, String key) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("n", departmentName);
            jobject.put("k", key);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getDepartmentAddBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 添加部门员工 (33/35)
     */
    public static String getDepartEmployeeAddBody(String eId, String departmentId, int employeeId, String key) {
        return getEmployeeBody("getDepartEmployeeAddBody", eId, departmentId, employeeId, key);
    }

    /**
     * 删除部门 (33/36)
     */
    public static String getDepartmentDelBody(String eId, String departmentId, String key) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("d", departmentId);
            jobject.put("k", key);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getDepartmentDelBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 删除部门员工 (33/37)
     */
    public static String getDepartEmployeeDelBody(String eId, String departmentId, int employeeId, String key) {
        return getEmployeeBody("getDepartEmployeeDelBody", eId, departmentId, employeeId, key);
    }

    /**
     * 企业管理员认证 (33/38)
     *
     * @param userName ：用户名
     * @param password ：md5 密码
     * @param eId      ：企业id
     */
    public static String getEnterpriseAuthBody(String userName, String password, String eId) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("n", userName);
            jobject.put("w", password);
            jobject.put("e", eId);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getEnterpriseAuthBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 获取产品下的企业 (33/39)
     */
    public static String getEnterprisePostBody(int productId) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("p", productId);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getEnterprisePostBody exp:" + e.toString());
        }
        return body;
    }

    /**
     * 同步部门 (33/40)
     */
    public static String getSyncDepartmentBody(long syncTime, String eId) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("t", syncTime);
            jobject.put("e", eId);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, "getSyncDepartmentBody exp:" + e.toString());
        }
        return body;
    }

    private static String getEmployeeBody(String name, String eId, String departmentId, int employeeId, String key) {
        String body = "";
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("e", eId);
            jobject.put("d", departmentId);
            jobject.put("i", employeeId);
            jobject.put("k", key);
            body = jobject.toString();
        } catch (JSONException | RuntimeException e) {
            LogUtil.printInfo(TAG, name + " exp:" + e.toString());
        }
        return body;
    }
}
