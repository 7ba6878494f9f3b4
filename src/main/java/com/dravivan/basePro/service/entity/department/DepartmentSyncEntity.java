package com.dravivan.basePro.service.entity.department;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for the departments changed since the sync time (cid 40) and its reply: the new sync
 * time and the departments.
 */
public class DepartmentSyncEntity {

    // 同步时间
    private long syncTime;
    // 企业id
    private String enterpriseId;
    // 部门列表
    private List<DepartmentEntity> departmentList = new ArrayList<DepartmentEntity>();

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

    public List<DepartmentEntity> getDepartmentList() {
        return departmentList;
    }

    public void setDepartmentList(List<DepartmentEntity> departmentList) {
        this.departmentList = departmentList;
    }
}
