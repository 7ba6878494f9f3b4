package com.dravivan.basePro.service.entity.department;

/**
 * One enterprise of the user, as stored in EnterpriseTable: id, name, punch-in point and whether
 * the user manages it.
 */
public class EnterpriseEntity {

    // 企业id
    private String enterpriseId;
    // 企业名称
    private String enterpriseName;
    // 经度
    private float longitude;
    // 纬度
    private float latitude;
    // 是否管理员
    private int enterpriseManager;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public int getEnterpriseManager() {
        return enterpriseManager;
    }

    public void setEnterpriseManager(int enterpriseManager) {
        this.enterpriseManager = enterpriseManager;
    }
}
