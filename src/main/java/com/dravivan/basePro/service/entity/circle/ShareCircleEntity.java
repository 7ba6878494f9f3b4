/*
 * Holds one shared post in a circle feed as a Serializable bean: who posted it and when, its text,
 * logo, link, attachments, source, counters, status flags and a local list of likes. Nested
 * classes hold int status codes for the read, deleted and liked states and for the source types.
 * Ordering puts newer posts first by sponsorTime, while equality keys on circleId alone. Each new
 * instance reads the current user id from the ServiceManager singleton when it is built, so the
 * auth service must be reachable at construction time.
 */
package com.dravivan.basePro.service.entity.circle;

import com.dravivan.basePro.module.file.FileParam;
import com.dravivan.basePro.service.entity.Interface.IIndexBean;
import com.dravivan.basePro.service.entity.orgnaize.OrganizeContent;
import com.dravivan.basePro.service.impl.ServiceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareCircleEntity implements Serializable,IIndexBean{

	private static final long serialVersionUID = -9219446703726140315L;
	public static class ReadStatus{
		/** 未读*/
		public static int STATUS_UNREAD = 0;
		/** 已读*/
		public static int STATUS_READ = 1;
	}

	public static class DeleteStatus{
		/** 删除*/
		public static int STATUS_DELETED = 1;
		/**未删除*/
		public static int STATUS_NORMAL = 0;
	}

	public static class PariseStatus{
		/** 已赞*/
		public static int STATUS_PARISED = 1;
		/** 未赞*/
		public static int STATUS_NO_PARISED = 0;
	}



	private String circleId;
	private int sponsorUserId;
	private long sponsorTime;
	private String title;
	private String pContent;
	private String fContnet;
	private String logo;
	private String link;
	private int from;
	private int zCount;
	private String fromNo;
	private String fromName;
	private int collected;
	/**
	 * New posts start unread (STATUS_UNREAD = 0).
	 */
	private int readStatus = ReadStatus.STATUS_UNREAD;
	private String srcContentId;
	/**
	 * Both lists start empty rather than null, so the getters return a usable list until a setter
	 * replaces it.
	 */
	private List<FileParam> attaths = new ArrayList<FileParam>();
	private List<Parise> parises = new ArrayList<Parise>();
	private int shareIndex;
	private int commentMaxIndex;
	private int flagContent;
	private int flagDelete;
	private int flagPariseme;
	private String forwardTitle;
	/**
	 * Set from the auth service each time an instance is constructed; toString prints it, and
	 * since it is not transient, serialization writes it too.
	 */
	private int selfUserId = ServiceManager.getInstance().getIAuthService().getSelfId();

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public int getSponsorUserId() {
		return sponsorUserId;
	}

	public void setSponsorUserId(int sponsorUserId) {
		this.sponsorUserId = sponsorUserId;
	}

	public long getSponsorTime() {
		return sponsorTime;
	}

	public void setSponsorTime(long sponsorTime) {
		this.sponsorTime = sponsorTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getpContent() {
		return pContent;
	}

	public void setpContent(String pContent) {
		this.pContent = pContent;
	}

	public String getfContnet() {
		return fContnet;
	}

	public void setfContnet(String fContnet) {
		this.fContnet = fContnet;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getzCount() {
		return zCount;
	}

	public void setzCount(int zCount) {
		this.zCount = zCount;
	}

	public String getFromNo() {
		return fromNo;
	}

	public void setFromNo(String fromNo) {
		this.fromNo = fromNo;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public List<FileParam> getAttaths() {
		return attaths;
	}

	public void setAttaths(List<FileParam> attaths) {
		this.attaths = attaths;
	}

	/**
	 * Returns the int collected flag rather than a boolean, so callers compare it to a code.
	 */
	public int isCollected() {
		return collected;
	}

	public void setCollected(int collected) {
		this.collected = collected;
	}

	public String getForwardTitle() {
		return forwardTitle;
	}

	public void setForwardTitle(String forwardTitle) {
		this.forwardTitle = forwardTitle;
	}

	public String getSrcContentId() {
		return srcContentId;
	}

	public void setSrcContentId(String srcContentId) {
		this.srcContentId = srcContentId;
	}

	/**
	 * Supplies the IIndexBean index from shareIndex, which is set through setShareIndex.
	 */
	public int getIndex() {
		return shareIndex;
	}

	public void setShareIndex(int shareIndex) {
		this.shareIndex = shareIndex;
	}

	public int getFlagContent() {
		return flagContent;
	}

	public void setFlagContent(int flagContent) {
		this.flagContent = flagContent;
	}

	@Override
	public boolean isDeleted() {
		// True only when flagDelete equals STATUS_DELETED (1); any other value, including the
		// default 0, counts as not deleted.
		return DeleteStatus.STATUS_DELETED==flagDelete;
	}

	public int getFlagDelete() {
		return flagDelete;
	}

	public void setFlagDelete(int flagDelete) {
		this.flagDelete = flagDelete;
	}

	public int getFlagPariseme() {
		return flagPariseme;
	}

	public void setFlagPariseme(int flagPariseme) {
		this.flagPariseme = flagPariseme;
	}

	public List<Parise> getParises() {
		return parises;
	}

	public void setParises(List<Parise> parises) {
		this.parises = parises;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	/**
	 * Adds or removes a like locally. With toParise true it adds a Parise for shareId and the
	 * given user unless contains already finds an equal one; with false it removes that Parise if
	 * present, so repeated calls in the same direction leave the list unchanged. It uses the
	 * selfUserId argument, which shadows the field, and relies on Parise.equals to decide matches.
	 */
	public void updateTmpParise(String shareId,int selfUserId,boolean toParise){

		Parise parise = new Parise(shareId,selfUserId);
		if(toParise){
			if(!parises.contains(parise)) {
				parises.add(parise);
			}
		}else {
			if(parises.contains(parise)){
				parises.remove(parise);
			}
		}
	}

	public OrganizeContent convertToOrgContent() {
		return null;
	}

    public static class ShareFromType {
        /** 班级内容*/
		public static int TYPE_ORG_CONTENT = 1;
        /** 班级活动*/
		public static int TYPE_CLS_ACT = 1;

        /** 班级作业*/
		public static int TYPE_CLS_WORK = 2;
		/** 组织活动*/
		public static int TYPE_ORG_ACT = 4;
		/** 个人分享*/
		public static int TYPE_PERSON = 5;

	}

	public int getCommentMaxIndex() {
		return commentMaxIndex;
	}

	public void setCommentMaxIndex(int commentMaxIndex) {
		this.commentMaxIndex = commentMaxIndex;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogo() {
		return logo;
	}

	@Override
	public int compareTo(Object o) {
		// Subtracts this sponsorTime from the other's: with this at 100 and the other at 200, s1
		// is 100, the method returns 1 and this sorts after the other, so sorting puts the newest
		// first.
		long s1 = (((ShareCircleEntity) o).sponsorTime - sponsorTime);
		if(s1 > 0) {
			return 1;
		}
		else if(s1 < 0) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (this == obj) {
			ret = true;
		} else if (obj != null && obj instanceof ShareCircleEntity) {
			ShareCircleEntity che = (ShareCircleEntity) obj;
			// A null circleId on either side makes the two unequal, unless both references are the
			// same object, which the check above catches.
			if(circleId==null
					|| che.circleId==null) {
				ret = false;
			}
			else {
				ret = circleId.equals(che.circleId);
			}
		} else {
			ret = false;
		}
		return ret;
	}

	@Override
	public String toString() {
		return "ShareCircleEntity{" +
				"circleId='" + circleId + '\'' +
				", sponsorUserId=" + sponsorUserId +
				", sponsorTime=" + sponsorTime +
				", title='" + title + '\'' +
				", pContent='" + pContent + '\'' +
				", fContnet='" + fContnet + '\'' +
				", link='" + link + '\'' +
				", from=" + from +
				", zCount=" + zCount +
				", fromNo='" + fromNo + '\'' +
				", fromName='" + fromName + '\'' +
				", collected=" + collected +
				", readStatus=" + readStatus +
				", srcContentId='" + srcContentId + '\'' +
				", shareIndex=" + shareIndex +
				", flagContent=" + flagContent +
				", flagDelete=" + flagDelete +
				", flagPariseme=" + flagPariseme +
				", selfUserId=" + selfUserId +
				'}';
	}
}
