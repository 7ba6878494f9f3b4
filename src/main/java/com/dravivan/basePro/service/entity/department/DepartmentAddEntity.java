package com.dravivan.basePro.service.entity.department;

/**
 * Request to add a department (cid 34) and its reply, which carries the new department's id in
 * the enterprise id field.
 */
public class DepartmentAddEntity {

    // 企业id
    private String enterpriseId;
    // 部门名称
    private String departmentName;
    // 认证key
    private String key;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
