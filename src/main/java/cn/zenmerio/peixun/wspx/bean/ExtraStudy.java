/*
 * Holds one row of extra-study data as a plain mutable bean, in which every getter returns exactly
 * what its setter last stored, with no checks, defaults or conversion. The es_ov_ fields repeat
 * the names of OnlineVideo's ov_ columns under an es_ prefix, alongside start, end and watch-time
 * strings and a study percent. The fields from groupTypeName onward have no column type noted
 * beside them, and no method fills them from the es_ fields. No setter depends on another, so they
 * can be called in any order, and any field never set reads back as null.
 */
package cn.zenmerio.peixun.wspx.bean;

public class ExtraStudy {

	/**
	 * The only NOT NULL column in this bean, yet the field starts as null; the setter accepts any
	 * length, so the 32-character width is left to whatever stores the value.
	 */
	private String es_id;// varchar(32) NOT NULL,
	private String es_ov_id;// varchar(32) DEFAULT NULL,
	private String es_ov_personType;// varchar(10) DEFAULT NULL,
	private String es_ov_trainType;// varchar(10) DEFAULT NULL,
	private String es_ov_subject;// varchar(255) DEFAULT NULL,
	private String es_ov_groupType;// varchar(50) DEFAULT NULL,
	private String es_ov_period;// varchar(50) DEFAULT NULL,
	private String es_ov_chapterId;// varchar(32) DEFAULT NULL,
	private String es_ov_chapter;// varchar(255) DEFAULT NULL,
	private String es_ov_speakerId;// varchar(32) DEFAULT NULL,
	private String es_ov_speaker;// varchar(50) DEFAULT NULL,授课老师
	/**
	 * Kept as text of up to 10 characters; totalTimeStr holds a separately set formatted form, and
	 * neither setter updates the other.
	 */
	private String es_ov_totalTime;// varchar(10) DEFAULT NULL,
	private String es_ov_file_url;// varchar(200) DEFAULT NULL,
	private String es_ov_image_url;// varchar(200) DEFAULT NULL,
	/**
	 * These four times are plain strings sized for 19-character columns; nothing here parses them
	 * or checks that the start comes before the end.
	 */
	private String es_startDate;// char(19) DEFAULT NULL,开始学习时间
	private String es_endDate;// char(19) DEFAULT NULL,结束学习时间
	private String es_firstWatchTime;// char(19) DEFAULT NULL,首次学习时间
	private String es_lastWatchTime;// char(19) DEFAULT NULL,最后学习时间
	/**
	 * The percent is text, not a number, so a caller must parse it before any arithmetic, and a
	 * null or non-numeric value comes back unchanged.
	 */
	private String es_studyPercent;// varchar(10) DEFAULT NULL,
	private String es_lastWatchProgress;//最后学习进度
	
	private String es_code;// varchar(100) DEFAULT NULL,
	
	/**
	 * Set on its own, independent of es_ov_groupType; changing the group code through its setter
	 * leaves this name as it was.
	 */
	private String groupTypeName;//分组名称
	
	/**
	 * Boxed Integer, so an unset value is null, and unboxing it into an int, for example in isOver
	 * == 1 against a primitive, throws NullPointerException.
	 */
	private Integer isOver;//是否完成
	
	private String totalTimeStr;//总时长 格式转换后
	
	/**
	 * Same boxing rule as isOver: a null state unboxed to int throws NullPointerException.
	 */
	private Integer state;//状态
	
	private String ch_id;
	
	private String ch_checkCode;
	
	private String ch_payType;
	
	/**
	 * Also a boxed Integer that stays null until setCh_state is called; the three ch_ strings
	 * above it likewise start as null.
	 */
	private Integer ch_state;
	
	public String getEs_id() {
		return es_id;
	}

	public void setEs_id(String es_id) {
		this.es_id = es_id;
	}

	public String getEs_ov_id() {
		return es_ov_id;
	}

	public void setEs_ov_id(String es_ov_id) {
		this.es_ov_id = es_ov_id;
	}

	public String getEs_ov_personType() {
		return es_ov_personType;
	}

	public void setEs_ov_personType(String es_ov_personType) {
		this.es_ov_personType = es_ov_personType;
	}

	public String getEs_ov_trainType() {
		return es_ov_trainType;
	}

	public void setEs_ov_trainType(String es_ov_trainType) {
		this.es_ov_trainType = es_ov_trainType;
	}

	public String getEs_ov_subject() {
		return es_ov_subject;
	}

	public void setEs_ov_subject(String es_ov_subject) {
		this.es_ov_subject = es_ov_subject;
	}

	public String getEs_ov_groupType() {
		return es_ov_groupType;
	}

	public void setEs_ov_groupType(String es_ov_groupType) {
		this.es_ov_groupType = es_ov_groupType;
	}

	public String getEs_ov_period() {
		return es_ov_period;
	}

	public void setEs_ov_period(String es_ov_period) {
		this.es_ov_period = es_ov_period;
	}

	public String getEs_ov_chapterId() {
		return es_ov_chapterId;
	}

	public void setEs_ov_chapterId(String es_ov_chapterId) {
		this.es_ov_chapterId = es_ov_chapterId;
	}

	public String getEs_ov_chapter() {
		return es_ov_chapter;
	}

	public void setEs_ov_chapter(String es_ov_chapter) {
		this.es_ov_chapter = es_ov_chapter;
	}

	public String getEs_ov_speakerId() {
		return es_ov_speakerId;
	}

	public void setEs_ov_speakerId(String es_ov_speakerId) {
		this.es_ov_speakerId = es_ov_speakerId;
	}

	public String getEs_ov_speaker() {
		return es_ov_speaker;
	}

	public void setEs_ov_speaker(String es_ov_speaker) {
		this.es_ov_speaker = es_ov_speaker;
	}

	public String getEs_ov_totalTime() {
		return es_ov_totalTime;
	}

	public void setEs_ov_totalTime(String es_ov_totalTime) {
		this.es_ov_totalTime = es_ov_totalTime;
	}

	public String getEs_ov_file_url() {
		return es_ov_file_url;
	}

	public void setEs_ov_file_url(String es_ov_file_url) {
		this.es_ov_file_url = es_ov_file_url;
	}

	public String getEs_ov_image_url() {
		return es_ov_image_url;
	}

	public void setEs_ov_image_url(String es_ov_image_url) {
		this.es_ov_image_url = es_ov_image_url;
	}

	public String getEs_startDate() {
		return es_startDate;
	}

	public void setEs_startDate(String es_startDate) {
		this.es_startDate = es_startDate;
	}

	public String getEs_endDate() {
		return es_endDate;
	}

	public void setEs_endDate(String es_endDate) {
		this.es_endDate = es_endDate;
	}

	public String getEs_firstWatchTime() {
		return es_firstWatchTime;
	}

	public void setEs_firstWatchTime(String es_firstWatchTime) {
		this.es_firstWatchTime = es_firstWatchTime;
	}

	public String getEs_lastWatchTime() {
		return es_lastWatchTime;
	}

	public void setEs_lastWatchTime(String es_lastWatchTime) {
		this.es_lastWatchTime = es_lastWatchTime;
	}

	public String getEs_studyPercent() {
		return es_studyPercent;
	}

	public void setEs_studyPercent(String es_studyPercent) {
		this.es_studyPercent = es_studyPercent;
	}

	public String getEs_code() {
		return es_code;
	}

	public void setEs_code(String es_code) {
		this.es_code = es_code;
	}

	public Integer getIsOver() {
		return isOver;
	}

	public void setIsOver(Integer isOver) {
		this.isOver = isOver;
	}

	public String getGroupTypeName() {
		return groupTypeName;
	}

	public void setGroupTypeName(String groupTypeName) {
		this.groupTypeName = groupTypeName;
	}

	public String getTotalTimeStr() {
		return totalTimeStr;
	}

	public void setTotalTimeStr(String totalTimeStr) {
		this.totalTimeStr = totalTimeStr;
	}

	public String getEs_lastWatchProgress() {
		return es_lastWatchProgress;
	}

	public void setEs_lastWatchProgress(String es_lastWatchProgress) {
		this.es_lastWatchProgress = es_lastWatchProgress;
	}

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public String getCh_id() {
		return ch_id;
	}

	public void setCh_id(String ch_id) {
		this.ch_id = ch_id;
	}

	public String getCh_checkCode() {
		return ch_checkCode;
	}

	public void setCh_checkCode(String ch_checkCode) {
		this.ch_checkCode = ch_checkCode;
	}

	public String getCh_payType() {
		return ch_payType;
	}

	public void setCh_payType(String ch_payType) {
		this.ch_payType = ch_payType;
	}

	public Integer getCh_state() {
		return ch_state;
	}

	public void setCh_state(Integer ch_state) {
		this.ch_state = ch_state;
	}

}
