package com.dravivan.basePro.service.entity.orgnaize;

/**
 * One linked article of a pushed organisation content: title, cover image id and address.
 */
public class UrlEntry {

    // 内容id
    private String contentId;
    // 标题
    private String title;
    // 封面图片id
    private String logo;
    // 链接地址
    private String url;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
