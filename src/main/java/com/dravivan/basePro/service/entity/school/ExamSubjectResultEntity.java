package com.dravivan.basePro.service.entity.school;

/**
 * One subject's score of a student in an exam (单科成绩).
 */
public class ExamSubjectResultEntity {

	/** 科目名称 */
	private String userName;

	/** 成绩 */
	private float score;

	/** 名次 */
	private int ranking;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public int getRanking() {
		return ranking;
	}

	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
}
