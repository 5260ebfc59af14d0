package cn.zenmerio.peixun.wspx.bean;

/**
 * A course row for a directory group, per the column note, joined with study progress fields
 * prefixed sl_. The sv_ov_ fields share names with the ov_ fields of OnlineVideo.
 */
public class SelectVideo {

	private String sv_id;// varchar(32) NOT NULL DEFAULT '' COMMENT '居于唯一',
									// 目录组课程表
	private String sv_code;// varchar(100) DEFAULT NULL COMMENT 'code',

	private String sv_ov_subject;// varchar(255) DEFAULT NULL COMMENT '课程名称',
	private String sv_ov_period;// varchar(50) DEFAULT NULL COMMENT '期数',
	private String sv_ov_speaker;// varchar(50) DEFAULT NULL COMMENT '授课老师',
	/**
	 * This is char(10), while ov_totalTime is char(12). A value taken from OnlineVideo can
	 * therefore be two characters longer than this column allows.
	 */
	private String sv_ov_totalTime;// char(10) DEFAULT NULL,视频总时长
	private String sv_ov_file_url;// varchar(200) DEFAULT NULL COMMENT '文件路径',
	private String sv_ov_image_url;// varchar(200) DEFAULT NULL COMMENT '封面图',
	private String sv_ov_chapterId;// varchar(32) DEFAULT NULL COMMENT '章节ID',
	private String sv_ov_chapter;// varchar(255) DEFAULT NULL COMMENT '章节',
	private String sv_ov_speakerId; // varchar(32) DEFAULT NULL COMMENT
									// '授课老师ID',
	private String sv_ov_groupType; // varchar(50) DEFAULT NULL COMMENT '类型',

	private String sv_ov_personType;// varchar(10) DEFAULT NULL COMMENT
									// '人员类型',

	private String groupTypeName;// 分组名称
	/**
	 * This has no column behind it, so it stays null unless set after the row is read.
	 */
	private String totalTimeStr;// 总时长 格式转换后

	/**
	 * Progress is given in seconds but held as text. Parse it before comparing with the total
	 * time, because as strings "90" sorts after "120".
	 */
	private String sl_watchProgress;// varchar(10) DEFAULT NULL COMMENT
									// '观看到的位置，单位秒',
	private String sl_watchTime;// char(10) DEFAULT NULL COMMENT '观看时长',
	/**
	 * The column is a double, but the field is a String. The number arrives as text and must be
	 * parsed before any calculation.
	 */
	private String sl_studyPercent;// double DEFAULT NULL COMMENT '学习百分比',

	/**
	 * This is a boxed Integer, so null means unset. Unboxing a null throws NullPointerException.
	 */
	private Integer isOver;// 是否完成

	public String getSv_id() {
		return sv_id;
	}

	public void setSv_id(String sv_id) {
		this.sv_id = sv_id;
	}

	public String getSv_code() {
		return sv_code;
	}

	public void setSv_code(String sv_code) {
		this.sv_code = sv_code;
	}

	public String getSv_ov_subject() {
		return sv_ov_subject;
	}

	public void setSv_ov_subject(String sv_ov_subject) {
		this.sv_ov_subject = sv_ov_subject;
	}

	public String getSv_ov_period() {
		return sv_ov_period;
	}

	public void setSv_ov_period(String sv_ov_period) {
		this.sv_ov_period = sv_ov_period;
	}

	public String getSv_ov_speaker() {
		return sv_ov_speaker;
	}

	public void setSv_ov_speaker(String sv_ov_speaker) {
		this.sv_ov_speaker = sv_ov_speaker;
	}

	public String getSv_ov_totalTime() {
		return sv_ov_totalTime;
	}

	public void setSv_ov_totalTime(String sv_ov_totalTime) {
		this.sv_ov_totalTime = sv_ov_totalTime;
	}

	public String getSv_ov_file_url() {
		return sv_ov_file_url;
	}

	public void setSv_ov_file_url(String sv_ov_file_url) {
		this.sv_ov_file_url = sv_ov_file_url;
	}

	public String getSv_ov_image_url() {
		return sv_ov_image_url;
	}

	public void setSv_ov_image_url(String sv_ov_image_url) {
		this.sv_ov_image_url = sv_ov_image_url;
	}

	public String getSl_watchProgress() {
		return sl_watchProgress;
	}

	public void setSl_watchProgress(String sl_watchProgress) {
		this.sl_watchProgress = sl_watchProgress;
	}

	public String getSl_watchTime() {
		return sl_watchTime;
	}

	public void setSl_watchTime(String sl_watchTime) {
		this.sl_watchTime = sl_watchTime;
	}

	public String getSl_studyPercent() {
		return sl_studyPercent;
	}

	public void setSl_studyPercent(String sl_studyPercent) {
		this.sl_studyPercent = sl_studyPercent;
	}

	public String getSv_ov_personType() {
		return sv_ov_personType;
	}

	public void setSv_ov_personType(String sv_ov_personType) {
		this.sv_ov_personType = sv_ov_personType;
	}

	public Integer getIsOver() {
		return isOver;
	}

	public void setIsOver(Integer isOver) {
		this.isOver = isOver;
	}

	public String getSv_ov_speakerId() {
		return sv_ov_speakerId;
	}

	public void setSv_ov_speakerId(String sv_ov_speakerId) {
		this.sv_ov_speakerId = sv_ov_speakerId;
	}

	public String getSv_ov_chapterId() {
		return sv_ov_chapterId;
	}

	public void setSv_ov_chapterId(String sv_ov_chapterId) {
		this.sv_ov_chapterId = sv_ov_chapterId;
	}

	public String getSv_ov_chapter() {
		return sv_ov_chapter;
	}

	public void setSv_ov_chapter(String sv_ov_chapter) {
		this.sv_ov_chapter = sv_ov_chapter;
	}

	public String getSv_ov_groupType() {
		return sv_ov_groupType;
	}

	public void setSv_ov_groupType(String sv_ov_groupType) {
		this.sv_ov_groupType = sv_ov_groupType;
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

}
