/*
 * Holds one answered question as a mutable bean: its own id, the sq_sl_id and sq_q_id ids, group
 * type, content, the answer and right-answer text, and an optional list of UserStudyQuestionAnswer
 * items. Getters and setters pass values through unchanged.
 */
package cn.zenmerio.peixun.wspx.bean;

import java.util.List;

public class UserStudyQuestion {

	/**
	 * Integer because the column is AUTO_INCREMENT; in a new bean it stays null until setSq_id is
	 * called.
	 */
	private Integer sq_id;// int(11) NOT NULL AUTO_INCREMENT COMMENT '主键',
							// 人员已答题目
	private String sq_sl_id;// varchar(32) NOT NULL DEFAULT '' COMMENT '视频学习ID',
	private String sq_q_id;// varchar(32) NOT NULL,
	private String sq_q_groupType;// varchar(50) DEFAULT NULL,
	private String sq_q_content;// varchar(255) DEFAULT NULL,
	private String sq_q_answer;// varchar(255) DEFAULT NULL,
	private String sq_q_rightAnswer;// varchar(255) DEFAULT NULL COMMENT
									// '人员所答正确答案',

	private List<UserStudyQuestionAnswer> answerList;

	public Integer getSq_id() {
		return sq_id;
	}

	public void setSq_id(Integer sq_id) {
		this.sq_id = sq_id;
	}

	public String getSq_sl_id() {
		return sq_sl_id;
	}

	public void setSq_sl_id(String sq_sl_id) {
		this.sq_sl_id = sq_sl_id;
	}

	public String getSq_q_id() {
		return sq_q_id;
	}

	public void setSq_q_id(String sq_q_id) {
		this.sq_q_id = sq_q_id;
	}

	public String getSq_q_groupType() {
		return sq_q_groupType;
	}

	public void setSq_q_groupType(String sq_q_groupType) {
		this.sq_q_groupType = sq_q_groupType;
	}

	public String getSq_q_content() {
		return sq_q_content;
	}

	public void setSq_q_content(String sq_q_content) {
		this.sq_q_content = sq_q_content;
	}

	public String getSq_q_answer() {
		return sq_q_answer;
	}

	public void setSq_q_answer(String sq_q_answer) {
		this.sq_q_answer = sq_q_answer;
	}

	public String getSq_q_rightAnswer() {
		return sq_q_rightAnswer;
	}

	public void setSq_q_rightAnswer(String sq_q_rightAnswer) {
		this.sq_q_rightAnswer = sq_q_rightAnswer;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this object;
	 * it is null until setAnswerList runs.
	 */
	public List<UserStudyQuestionAnswer> getAnswerList() {
		return answerList;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getAnswerList.
	 */
	public void setAnswerList(List<UserStudyQuestionAnswer> answerList) {
		this.answerList = answerList;
	}

}
