/*
 * Carries one search result row as seven independent String fields: the organisation's id, name
 * and logo id, plus a content id, text, timestamp and link. Nothing ties the fields together, so
 * any subset may be set, and unset fields stay null.
 */
package com.dravivan.basePro.service.entity.orgnaize;

/**
 * One search hit: an organisation, or a content of one (its id, text and time, or a link).
 */
public class SearchOrgEntry {

    // 机构id
    private String orgId;
    // 机构名称
    private String orgName;
    // 机构logo
    private String logoId;
    // 内容id
    private String contentId;
    // 内容
    private String content;
    // 时间戳
    private String timestamp;
    // 链接地址
    private String linkUrl;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getLogoId() {
        return logoId;
    }

    public void setLogoId(String logoId) {
        this.logoId = logoId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The timestamp is kept as text, not a number, so the caller must parse it before ordering by
     * it or doing date arithmetic.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
