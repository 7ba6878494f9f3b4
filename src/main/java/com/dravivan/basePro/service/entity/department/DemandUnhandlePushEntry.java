package com.dravivan.basePro.service.entity.department;

import java.util.ArrayList;
import java.util.List;

/**
 * Push cid 30: the ids of demands whose details are to be fetched with cid 31.
 */
public class DemandUnhandlePushEntry {

    // 申请id
    private List<String> demandUnhandle = new ArrayList<String>();

    public List<String> getDemandUnhandle() {
        return demandUnhandle;
    }

    public void setDemandUnhandle(List<String> demandUnhandle) {
        this.demandUnhandle = demandUnhandle;
    }
}
