package com.dravivan.basePro.service.entity.department;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for the enterprises of a product (cid 39) and its reply, the enterprise list.
 */
public class EnterprisePostEntity {

    // 产品id
    private int productId;
    // 企业列表
    private List<EnterpriseEntity> enterpriseList = new ArrayList<EnterpriseEntity>();

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public List<EnterpriseEntity> getEnterpriseList() {
        return enterpriseList;
    }

    public void setEnterpriseList(List<EnterpriseEntity> enterpriseList) {
        this.enterpriseList = enterpriseList;
    }
}
