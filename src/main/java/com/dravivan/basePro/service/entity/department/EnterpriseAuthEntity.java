package com.dravivan.basePro.service.entity.department;

/**
 * Enterprise administrator login (cid 38): user name and password, and the key the reply gives,
 * which department changes must carry.
 */
public class EnterpriseAuthEntity {

    // 企业id
    private String enterpriseId;
    // 用户名
    private String userName;
    // 密码
    private String password;
    // 认证key
    private String key;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
