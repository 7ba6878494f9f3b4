package com.dravivan.basePro.service.entity.department;

/**
 * Request for a department's employees changed since the sync time (cid 33); 0 asks for all.
 */
public class DepartEmployeeSyncEntity {

    // 同步时间
    private long syncTime;
    // 企业id
    private String enterpriseId;
    // 部门id
    private String departmentId;

    public long getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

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
}
