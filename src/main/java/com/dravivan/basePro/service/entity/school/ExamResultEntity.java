/*
 * Carries one student's exam result (id, name, total score, rank and per-subject results) and
 * orders results by total score for sorting.
 */
package com.dravivan.basePro.service.entity.school;

import java.util.ArrayList;
import java.util.List;

/**
 * One student's result in an exam (考试成绩). Results sort by score, highest first.
 */
public class ExamResultEntity implements Comparable<ExamResultEntity> {

	/** 学生id */
	private int userId;

	/** 学生姓名 */
	private String userName;

	/** 总分 */
	private float score;

	/** 名次 */
	private int ranking;

	/** 各科成绩 */
	private List<ExamSubjectResultEntity> subjectResults = new ArrayList<ExamSubjectResultEntity>();

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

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

	public List<ExamSubjectResultEntity> getSubjectResults() {
		return subjectResults;
	}

	public void setSubjectResults(List<ExamSubjectResultEntity> subjectResults) {
		this.subjectResults = subjectResults;
	}

	/**
	 * Treats both null and a zero-length name as empty; a name made of spaces counts as not empty.
	 */
	public boolean isUserNameEmpty() {
		return userName == null || userName.length() == 0;
	}

	@Override
	public int compareTo(ExamResultEntity another) {
		// The arguments are swapped so that higher scores sort first. With this at 90 and another
		// at 80, Float.compare(80, 90) is below 0, so 90 goes ahead; equal scores give 0.
		// Float.compare ranks NaN above every number, so a NaN score sorts before all others.
		// Ranking plays no part in the order.
		return Float.compare(another.score, score);
	}
}
