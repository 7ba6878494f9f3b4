package com.dravivan.basePro.service.entity.orgnaize;

/**
 * One member of an organisation, as stored in OrganizeUserTable: the user and the member's title
 * fields.
 */
public class OrganizeMemberEntry {

    // 用户id
    private int userId;
    // 名称
    private String name;
    // 头衔
    private String title;
    // 标题头
    private String subject_head;
    // 标题标识, 非0 表示还有更多内容
    private int subject_flag;
    // 标题内容
    private String subject_content;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubject_head() {
        return subject_head;
    }

    public void setSubject_head(String subject_head) {
        this.subject_head = subject_head;
    }

    public int getSubject_flag() {
        return subject_flag;
    }

    public void setSubject_flag(int subject_flag) {
        this.subject_flag = subject_flag;
    }

    public String getSubject_content() {
        return subject_content;
    }

    public void setSubject_content(String subject_content) {
        this.subject_content = subject_content;
    }

    /**
     * A non-zero subject flag means the member has more detail to expand.
     */
    public boolean isHaveMoreSub() {
        return subject_flag != 0;
    }
}
