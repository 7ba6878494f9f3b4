/*
 * Plain holder for the add request: enterpriseId, departmentId and key are strings that start null
 * and employeeId is an int that starts 0. No member checks or derives anything.
 */
package com.dravivan.basePro.service.entity.department;

/**
 * Request to add an employee to a department (cid 35) and its reply.
 */
public class DepartEmployeeAddEntity {

    // 企业id
    private String enterpriseId;
    // 部门id
    private String departmentId;
    // 员工id
    private int employeeId;
    // 认证key
    private String key;

    /**
     * Spelled enterpriseId, unlike the enterPriseId of the attendance and demand entries, so
     * getter names differ between the two groups.
     */
    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public int getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(int employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * The key is stored as given; this class neither fills nor checks it.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
