/*
 * Carries a batch of pending demands as plain data: the outer object holds only a list of
 * ChildEntry records, and each record holds one demand's id, handler, type, description,
 * originator, launch time and attached files. Every setter stores the given reference as is, so a
 * list passed in stays shared with the caller.
 */
package com.dravivan.basePro.service.entity.department;

import com.dravivan.basePro.module.file.FileParam;

import java.util.ArrayList;
import java.util.List;

public class DemandUnandleBatchEntry{

    /**
     * Starts as an empty list, so a new batch reports zero entries instead of null until a setter
     * replaces it, possibly with null.
     */
    private List<ChildEntry> demandUnhandle = new ArrayList<>();

    public List<ChildEntry> getDemandUnhandle(){
        return demandUnhandle;
    }

    public void setDemandUnhandle(List<ChildEntry> demandUnhandle){
        this.demandUnhandle = demandUnhandle;
    }

    /**
     * One demand per record; the int fields default to 0 and the strings to null until set, and no
     * value is checked.
     */
    public static class ChildEntry{
        private String demandId;
        private int handler;
        private int demandType;
        private String contentDesc;
        private int originator; // 申请人id
        private long launchTime; // 申请时间
        private List<FileParam> attaths = new ArrayList<>();

        public String getDemandId(){
            return demandId;
        }

        public void setDemandId(String demandId){
            this.demandId = demandId;
        }

        public int getHandler(){
            return handler;
        }

        public void setHandler(int handler){
            this.handler = handler;
        }

        public int getDemandType(){
            return demandType;
        }

        public void setDemandType(int demandType){
            this.demandType = demandType;
        }

        public String getContentDesc(){
            return contentDesc;
        }

        public void setContentDesc(String contentDesc){
            this.contentDesc = contentDesc;
        }

        public int getOriginator(){
            return originator;
        }

        public void setOriginator(int originator){
            this.originator = originator;
        }

        public long getLaunchTime(){
            return launchTime;
        }

        public void setLaunchTime(long launchTime){
            this.launchTime = launchTime;
        }

        public List<FileParam> getAttaths(){
            return attaths;
        }

        public void setAttaths(List<FileParam> attaths){
            this.attaths = attaths;
        }
    }
}
