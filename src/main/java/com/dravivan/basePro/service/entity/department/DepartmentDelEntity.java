/*
 * Plain holder for the delete request: enterpriseId, departmentId and key are strings that start
 * null, and no member checks them.
 */
package com.dravivan.basePro.service.entity.department;

/**
 * Request to delete a department (cid 36) and its reply.
 */
public class DepartmentDelEntity {

    // 企业id
    private String enterpriseId;
    // 部门id
    private String departmentId;
    // 认证key
    private String key;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    /**
     * Returns null until set; the class does not check that a department id was given.
     */
    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
