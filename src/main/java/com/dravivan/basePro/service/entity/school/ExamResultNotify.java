package com.dravivan.basePro.service.entity.school;

import com.dravivan.basePro.service.entity.Interface.IChatBox;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An exam result pushed to a parent or student (成绩推送), kept in TBAchievementPushTable. Flag 1 is
 * one overall score, flag 2 adds the score of each subject.
 */
public class ExamResultNotify implements IChatBox {

	/** 学生id */
	private int userId;

	/** 考试名称 */
	private String examName;

	/** 成绩类型 */
	private int flagInfo;

	/** 成绩 */
	private float score;

	/** 平均分 */
	private float averScore;

	/** 科目 -> 成绩, 按推送顺序 */
	private Map<String, String> subjectScores = new LinkedHashMap<String, String>();

	/** 推送时间 */
	private long timestamp;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public int getFlagInfo() {
		return flagInfo;
	}

	public void setFlagInfo(int flagInfo) {
		this.flagInfo = flagInfo;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getAverScore() {
		return averScore;
	}

	public void setAverScore(float averScore) {
		this.averScore = averScore;
	}

	public Map<String, String> getSubjectScores() {
		return subjectScores;
	}

	public void setSubjectScores(Map<String, String> subjectScores) {
		this.subjectScores = subjectScores;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Exam results are chat type 10 (IChatBox.TYPE_ACHIEVEMENT).
	 */
	@Override
	public int getChatType() {
		return 10;
	}

	@Override
	public String getChatId() {
		return "SCMSG_ID_ACHIEVEMENT";
	}
}
