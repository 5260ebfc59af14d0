package cn.zenmerio.peixun.wspx.bean;

/**
 * One answer option of a question the user is asked (UserStudyQuestion.answerList). sqa_code is
 * the option letter ("A", "B", ...) that is sent back as the answer.
 */
public class UserStudyQuestionAnswer {

	private String sqa_code;// varchar(10) DEFAULT NULL COMMENT '选项',
	private String sqa_content;// varchar(255) DEFAULT NULL COMMENT '选项内容',

	public String getSqa_code() {
		return sqa_code;
	}

	public void setSqa_code(String sqa_code) {
		this.sqa_code = sqa_code;
	}

	public String getSqa_content() {
		return sqa_content;
	}

	public void setSqa_content(String sqa_content) {
		this.sqa_content = sqa_content;
	}

}
