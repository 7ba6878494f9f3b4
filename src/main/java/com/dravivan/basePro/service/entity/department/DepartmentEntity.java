package com.dravivan.basePro.service.entity.department;

import com.dravivan.basePro.service.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One department of an enterprise and its staff, as stored in DepartmentTable. The staff list
 * starts empty.
 */
public class DepartmentEntity {

    // 部门id
    private String departmentId;
    // 部门名称
    private String departmentName;
    // 部门员工
    private List<UserEntity> stuffs = new ArrayList<UserEntity>();

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public List<UserEntity> getStuffs() {
        return stuffs;
    }

    public void setStuffs(List<UserEntity> stuffs) {
        this.stuffs = stuffs;
    }
}
