/*
 * Describes one online video as a mutable bean whose getters and setters pass values through
 * unchanged. Most fields note a column type beside them, while the comments on groupTypeName and
 * totalTimeStr mark those two as not table fields. Nothing in the class derives them from
 * ov_groupType or ov_totalTime, so each has to be set on its own.
 */
package cn.zenmerio.peixun.wspx.bean;

public class OnlineVideo {

	/**
	 * The NOT NULL column, yet the field starts as null, so an id must be set before the object
	 * reaches anything that requires that column.
	 */
	private String ov_id;// varchar(32) NOT NULL                       居于唯一',
	private String ov_subject;// varchar(255) DEFAULT NULL,课程名称
	private String ov_period;// varchar(50) DEFAULT NULL,期数
	private String ov_speaker;// varchar(50) DEFAULT NULL,//授课老师
	/**
	 * Declared char(12) here but varchar(10) for es_ov_totalTime in ExtraStudy, so an 11- or
	 * 12-character value fits this column but not that one.
	 */
	private String ov_totalTime;// char(12) DEFAULT NULL,//总时长
	private String ov_code;// varchar(100) DEFAULT NULL,code
	private String ov_file_url;// varchar(200) DEFAULT NULL,//文件路径
	private String ov_image_url;// varchar(200) DEFAULT NULL,//封面图
	private String ov_personType;// varchar(10) DEFAULT NULL,//人员类型
	private String ov_chapterId;// varchar(32) DEFAULT NULL,//章节ID
	private String ov_chapter;// varchar(255) DEFAULT NULL,//章节名称
	private String ov_speakerId;// varchar(32) DEFAULT NULL,//授课老师ID
	
	private String ov_groupType;// varchar(50) DEFAULT NULL,//分组代码
	
	/**
	 * Not kept in step with ov_groupType by any setter; updating the code leaves this name
	 * unchanged.
	 */
	private String groupTypeName;//分组名称 不作为表字段
	
	/**
	 * Holds only what setTotalTimeStr stored; setting ov_totalTime does not refresh it.
	 */
	private String totalTimeStr;//总时长 格式转换后 不作为表字段

	public String getOv_id() {
		return ov_id;
	}

	public void setOv_id(String ov_id) {
		this.ov_id = ov_id;
	}

	public String getOv_subject() {
		return ov_subject;
	}

	public void setOv_subject(String ov_subject) {
		this.ov_subject = ov_subject;
	}

	public String getOv_period() {
		return ov_period;
	}

	public void setOv_period(String ov_period) {
		this.ov_period = ov_period;
	}

	public String getOv_speaker() {
		return ov_speaker;
	}

	public void setOv_speaker(String ov_speaker) {
		this.ov_speaker = ov_speaker;
	}

	public String getOv_totalTime() {
		return ov_totalTime;
	}

	public void setOv_totalTime(String ov_totalTime) {
		this.ov_totalTime = ov_totalTime;
	}

	public String getOv_code() {
		return ov_code;
	}

	public void setOv_code(String ov_code) {
		this.ov_code = ov_code;
	}

	public String getOv_file_url() {
		return ov_file_url;
	}

	public void setOv_file_url(String ov_file_url) {
		this.ov_file_url = ov_file_url;
	}

	public String getOv_image_url() {
		return ov_image_url;
	}

	public void setOv_image_url(String ov_image_url) {
		this.ov_image_url = ov_image_url;
	}

	public String getOv_personType() {
		return ov_personType;
	}

	public void setOv_personType(String ov_personType) {
		this.ov_personType = ov_personType;
	}

	public String getOv_chapterId() {
		return ov_chapterId;
	}

	public void setOv_chapterId(String ov_chapterId) {
		this.ov_chapterId = ov_chapterId;
	}

	public String getOv_chapter() {
		return ov_chapter;
	}

	public void setOv_chapter(String ov_chapter) {
		this.ov_chapter = ov_chapter;
	}

	public String getOv_speakerId() {
		return ov_speakerId;
	}

	public void setOv_speakerId(String ov_speakerId) {
		this.ov_speakerId = ov_speakerId;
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

	public String getOv_groupType() {
		return ov_groupType;
	}

	public void setOv_groupType(String ov_groupType) {
		this.ov_groupType = ov_groupType;
	}


}
