/*
 * Holds one message posted to an organization group, with its display counters, read status, push
 * flags, style and type, attachments and URL entries. Sorting through compareTo uses timeStamp
 * alone, while equals and hashCode use contentId alone, so two messages can compare as 0 yet be
 * unequal, or be equal with different timestamps. As an IChatBox every instance reports the same
 * chat type and chat id whatever its fields hold, and isDeleted is false for all of them.
 */
package com.dravivan.basePro.service.entity.orgnaize;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.Interface.IChatBox;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;

import java.util.ArrayList;
import java.util.List;

public class OrganizeContent implements IIndexBean, IChatBox {

	/**
	 * The flags are separate bits: FLAG_PUSH is 1 and FLAG_POP_PUSH is 16, so both fit in one int
	 * as 17 without overlap, and FLAG_NORMAL is 0, the default of pushFlag.
	 */
	public static final int FLAG_NORMAL   = 0x0000;
	public static final int FLAG_PUSH     = 0x0001;
	
	public static final int FLAG_POP_PUSH = 0x0010;
	
	/**
	 * Values for the status field, whose default is STATUS_READ, so a new message counts as read
	 * until setStatus(STATUS_UNREAD) is called.
	 */
	public static final int STATUS_UNREAD = 0;
	public static final int STATUS_READ = 1;
	
	private String orgnizeId;
	private String contentId;
	private int publishUserId;
	private String name;
	private String content;

	private String fileId;

	/** 全文内容 */
	private String fContent;

	/** 时间戳 */
	private long timeStamp;

	/** 赞的数量 */
	private int pariseCount;

	/** 阅读的数量 */
	private int readCount;
	
	/** 用户组名字 */
	private String orgnizeName;
	
	/** 未读数量 */
	private int unReadCount;
	
	/** 组logo地址 */
	private String logoId;
	
	/** 组类型 */
	private int orgType;
	
	/** 有多少人参加 */
	private int partcateCount;
	
	/** 有是否赞过 */
	private boolean isPariseByMe = false;
	
	/**
	 * Starts empty, like urlList, so the getter gives an empty list rather than null unless a
	 * setter passes null.
	 */
	private List<FileParam> attachs = new ArrayList<FileParam>();
	
	private String linkUrl;
	
	/** 是否是最后一条 */
	private int haveMore;
	
	/**
	 * Returned by getIndex to satisfy IIndexBean; it is 0 until setIndex is called.
	 */
	private int index;
	
	//是否为推送消息
	private int pushFlag = 0;
	
	//0 - 未读, 1 - 已读
	private int status = STATUS_READ;
	
	private String addtion;
	
	private List<UrlEntry> urlList = new ArrayList<UrlEntry>();

	//推送消息风格
	private int style;
	//推送消息类型
	private int type;
	
	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	
	public int getHaveMore() {
		return haveMore;
	}

	public void setHaveMore(int haveMore) {
		this.haveMore = haveMore;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getOrgnizeId() {
		return orgnizeId;
	}

	public void setOrgnizeId(String orgnizeId) {
		this.orgnizeId = orgnizeId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public int getPublishUserId() {
		return publishUserId;
	}

	public void setPublishUserId(int publishUserId) {
		this.publishUserId = publishUserId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getPariseCount() {
		return pariseCount;
	}

	public void setPariseCount(int pariseCount) {
		this.pariseCount = pariseCount;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getfContent() {
		return fContent;
	}

	public void setfContent(String fContent) {
		this.fContent = fContent;
	}
	
	public String getOrgnizeName() {
		return orgnizeName;
	}

	public void setOrgnizeName(String orgnizeName) {
		this.orgnizeName = orgnizeName;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public boolean isPariseByMe() {
		return isPariseByMe;
	}

	public void setPariseByMe(boolean isPariseByMe) {
		this.isPariseByMe = isPariseByMe;
	}

	public String getLogoId() {
		return logoId;
	}

	public void setLogoId(String logoId) {
		this.logoId = logoId;
	}

	public int getPartcateCount() {
		return partcateCount;
	}
	
	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setPartcateCount(int partcateCount) {
		this.partcateCount = partcateCount;
	}

	public int getOrgType() {
		return orgType;
	}

	public void setOrgType(int orgType) {
		this.orgType = orgType;
	}

	public List<FileParam> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<FileParam> attachs) {
		this.attachs = attachs;
	}

	@Override
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public List<UrlEntry> getUrlList() {
		return urlList;
	}

	public void setUrlList(List<UrlEntry> urlList) {
		this.urlList = urlList;
	}

	public String getAddtion() {
		return addtion;
	}

	public void setAddtion(String addtion) {
		this.addtion = addtion;
	}

	public int getPushFlag() {
		return pushFlag;
	}

	public void setPushFlag(int pushFlag) {
		this.pushFlag = pushFlag;
	}

	/**
	 * Returns false for every instance; no field marks a message as deleted.
	 */
	@Override
	public boolean isDeleted() {
		return false;
	}

	@Override
	public int compareTo(Object another) {
		// Casts the argument, so anything other than an OrganizeContent throws ClassCastException
		// and null throws NullPointerException. Orders by ascending time: 1000 against 2000 gives
		// -1, equal stamps give 0, and 2000 against 1000 gives 1.
		return timeStamp < ((OrganizeContent)another).timeStamp ? -1 : 
			timeStamp == ((OrganizeContent)another).timeStamp ? 0 : 1;
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(this == o) {
			result = true;
		} else if(o != null && (o instanceof OrganizeContent)){
			OrganizeContent content = (OrganizeContent)o;
			// Two distinct objects are equal only when both contentIds are non-null and match; if
			// either is null the result stays false, even when both are null.
			if(contentId != null && content.contentId != null) {
				result = this.contentId.equals(content.contentId);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes contentId alone, 0 when null, which keeps equal objects on equal hashes as equals
		// requires.
		return contentId == null ? 0 : contentId.hashCode();
	}

	@Override
	public String toString() {
		// Lists every field except fileId and status.
		return "OrganizeContent [orgnizeId=" + orgnizeId + ", contentId="
				+ contentId + ", publishUserId=" + publishUserId + ", name="
				+ name + ", content=" + content + ", fContent=" + fContent
				+ ", timeStamp=" + timeStamp + ", pariseCount=" + pariseCount
				+ ", readCount=" + readCount + ", orgnizeName=" + orgnizeName
				+ ", unReadCount=" + unReadCount + ", logoId=" + logoId
				+ ", orgType=" + orgType + ", partcateCount=" + partcateCount
				+ ", isPariseByMe=" + isPariseByMe + ", attachs=" + attachs
				+ ", linkUrl=" + linkUrl + ", index=" + index + ", haveMore="
				+ haveMore + ", pushFlag=" + pushFlag + ", addtion=" + addtion
				+ ", urlList=" + urlList + ", style=" + style + ", type="
				+ type + "]";
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Neither chat method reads any field, so every organization message gives chat type 11 and
	 * the same chat id.
	 */
	@Override
	public int getChatType() {
		return 11;
	}

	@Override
	public String getChatId() {
		return "ORGMSG_ID_POP";
	}
	
	/**
	 * 消息的状态
	 */
	public static class StatusRead {
		public static final int STATUS_READ   = 1;
	}
	
	/**
	 * Values for the style field, 1 to 3; the field itself starts at 0, which matches none of them
	 * until setStyle is called.
	 */
	public static class STYLE {
		public static final int NORMAl = 1;
		public static final int WEB = 2;
		public static final int MEDIA_AND_WORD = 3;		
	}
	
}
