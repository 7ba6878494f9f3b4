package com.dravivan.basePro.service.entity.department;

/**
 * A user id and its display name, for the approver screens' name filter.
 */
public class NameIdPair {

    // 用户id
    private int userId;
    // 用户名
    private String name;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
