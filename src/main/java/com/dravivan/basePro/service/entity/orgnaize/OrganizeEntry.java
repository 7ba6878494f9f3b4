/*
 * Holds one organisation as the user sees it: its identity and profile fields, the user's rights
 * in it as an int of bit flags, its pinned order, its unread count, its attachments and its member
 * list. Getters and setters carry every field. The only logic is the static bit test haveRight,
 * and canPub, which applies that test with bit 4 to the actor field. Both lists start empty and
 * are handed out and stored by reference, so a caller that edits a returned list edits this entry.
 */
package com.dravivan.basePro.service.entity.orgnaize;

import com.dravivan.basePro.module.file.FileParam;
import com.lanmenix.util.HavePinEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * One organisation of the user, as stored in OrganizeTable (and OrganizeTmpTable for ones left).
 * The actor holds the user's rights as bits: 1 subscribed, 4 member. Type 4 carries attachments.
 */
public class OrganizeEntry implements HavePinEntry {

    // 机构id
    private String id;
    // 机构名称
    private String name;
    // 机构logo
    private String logoId;
    // 创建者id
    private int creater;
    // 创建时间
    private long createTime;
    // 机构类型
    private int type;
    // 简介
    private String subject;
    // 加入方式
    private int allow;
    // 用户权限
    private int actor;
    // 名称拼音
    private String pinyin;
    // 是否激活
    private int active;
    // 认证
    private String auth;
    // 认证地址
    private String authUrl;
    // 置顶顺序
    private int sortIndex;
    // 附件
    private List<FileParam> attachList = new ArrayList<FileParam>();
    // 机构成员
    private List<OrganizeMemberEntry> userEntrys = new ArrayList<OrganizeMemberEntry>();
    // 未读数量
    private int unReadCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public int getCreater() {
        return creater;
    }

    public void setCreater(int creater) {
        this.creater = creater;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getAllow() {
        return allow;
    }

    public void setAllow(int allow) {
        this.allow = allow;
    }

    public int getActor() {
        return actor;
    }

    /**
     * Stores the value as given with no check, so any bit combination, including zero or a
     * negative value, is accepted; haveRight and canPub read it bit by bit.
     */
    public void setActor(int actor) {
        this.actor = actor;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Returns the held list itself, not a copy, so adding to it changes this entry.
     */
    public List<FileParam> getAttachList() {
        return attachList;
    }

    /**
     * Replaces the list reference; a null passed here takes the place of the empty default, and
     * getAttachList then returns null.
     */
    public void setAttachList(List<FileParam> attachList) {
        this.attachList = attachList;
    }

    public List<OrganizeMemberEntry> getUserEntrys() {
        return userEntrys;
    }

    /**
     * Like setAttachList, this stores the given list itself, so later edits by the caller show
     * through getUserEntrys.
     */
    public void setUserEntrys(List<OrganizeMemberEntry> userEntrys) {
        this.userEntrys = userEntrys;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * True when all bits of right are set in rights, e.g. haveRight(5, 4) for a subscribed member.
     */
    public static boolean haveRight(int rights, int right) {
        // Masks rights with right and requires the whole mask to come back, so every requested bit
        // must be set. Rights 5 (binary 101) with right 4 gives 5 & 4 = 4, which is true; with
        // right 6 it gives 5 & 6 = 4, not 6, which is false. A right of 0 is always true.
        return (rights & right) == right;
    }

    /**
     * Members (bit 4) may publish content, as OrganizeTable.isUserInOrg counts them.
     */
    public boolean canPub() {
        // Reads the actor field on each call, so a later setActor changes the answer: actor 4 or 5
        // gives true, actor 1 gives false.
        return haveRight(actor, 4);
    }
}
