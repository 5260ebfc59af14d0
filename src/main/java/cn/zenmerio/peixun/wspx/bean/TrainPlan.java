/*
 * Carries one training plan as a mutable bean with pass-through accessors, where the tp_ fields
 * note a column type beside them. The fields from trc_state on carry no column type and are set
 * separately from the tp_ values. No method relates any fields, so, for example, studyPercent is
 * never computed here from finishNum and totalNum. Every Integer field starts as null, whatever
 * default its column declares.
 */
package cn.zenmerio.peixun.wspx.bean;

public class TrainPlan {

	private String tp_id;// varchar(32) NOT NULL,
	private String tp_code;// varchar(100) DEFAULT NULL,
	private String tp_type;// varchar(100) DEFAULT NULL,
	private String tp_trainType;// varchar(10) DEFAULT NULL,
	/**
	 * All periods are packed into one string of up to 255 characters; no method here splits or
	 * checks it.
	 */
	private String tp_periods;// varchar(255) DEFAULT NULL,期数字符串
	private String tp_address;// varchar(255) DEFAULT NULL,
	private String tp_unitName;// varchar(255) DEFAULT NULL,
	/**
	 * Start and end are 19-character strings; nothing here parses them or checks that the end
	 * falls after the start.
	 */
	private String tp_startDate;// char(19) DEFAULT NULL,
	private String tp_endDate;// char(19) DEFAULT NULL,
	/**
	 * Both columns default to 0, but these Integer fields start as null in a new bean, so unboxing
	 * them without a null check throws NullPointerException.
	 */
	private Integer tp_planNumber;// int(10) DEFAULT '0',
	private Integer tp_totalHours;// int(10) DEFAULT '0',
	
	private Integer trc_state;//状态
	private String trc_type;//类型
	private String tpo_openSignup;//是否开启报名
	
	/**
	 * Stored independently, with no check that finishNum stays between 0 and totalNum.
	 */
	private Integer totalNum;//总人数
	private Integer finishNum;//已选课人数
	/**
	 * Text, not a number, holding whatever the caller set, including null.
	 */
	private String studyPercent;//学习百分比
	
	/**
	 * Kept as a boxed Integer, so null is possible alongside whatever values callers use for on
	 * and off; the same holds for needTakePhoto.
	 */
	private Integer needSelectVideo;//是否必修选课
	
	private Integer needTakePhoto;//是否开启拍照
	
	public String getTp_id() {
		return tp_id;
	}

	public void setTp_id(String tp_id) {
		this.tp_id = tp_id;
	}

	public String getTp_code() {
		return tp_code;
	}

	public void setTp_code(String tp_code) {
		this.tp_code = tp_code;
	}

	public String getTp_type() {
		return tp_type;
	}

	public void setTp_type(String tp_type) {
		this.tp_type = tp_type;
	}

	public String getTp_trainType() {
		return tp_trainType;
	}

	public void setTp_trainType(String tp_trainType) {
		this.tp_trainType = tp_trainType;
	}

	public String getTp_address() {
		return tp_address;
	}

	public void setTp_address(String tp_address) {
		this.tp_address = tp_address;
	}

	public String getTp_unitName() {
		return tp_unitName;
	}

	public void setTp_unitName(String tp_unitName) {
		this.tp_unitName = tp_unitName;
	}

	public String getTp_startDate() {
		return tp_startDate;
	}

	public void setTp_startDate(String tp_startDate) {
		this.tp_startDate = tp_startDate;
	}

	public String getTp_endDate() {
		return tp_endDate;
	}

	public void setTp_endDate(String tp_endDate) {
		this.tp_endDate = tp_endDate;
	}

	public Integer getTp_planNumber() {
		return tp_planNumber;
	}

	public void setTp_planNumber(Integer tp_planNumber) {
		this.tp_planNumber = tp_planNumber;
	}

	public Integer getTp_totalHours() {
		return tp_totalHours;
	}

	public void setTp_totalHours(Integer tp_totalHours) {
		this.tp_totalHours = tp_totalHours;
	}

	public Integer getTrc_state() {
		return trc_state;
	}

	public void setTrc_state(Integer trc_state) {
		this.trc_state = trc_state;
	}

	public Integer getNeedTakePhoto() {
		return needTakePhoto;
	}

	public void setNeedTakePhoto(Integer needTakePhoto) {
		this.needTakePhoto = needTakePhoto;
	}

	public String getTp_periods() {
		return tp_periods;
	}

	public void setTp_periods(String tp_periods) {
		this.tp_periods = tp_periods;
	}

	public String getTrc_type() {
		return trc_type;
	}

	public void setTrc_type(String trc_type) {
		this.trc_type = trc_type;
	}

	public String getTpo_openSignup() {
		return tpo_openSignup;
	}

	public void setTpo_openSignup(String tpo_openSignup) {
		this.tpo_openSignup = tpo_openSignup;
	}

	public Integer getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(Integer totalNum) {
		this.totalNum = totalNum;
	}

	public Integer getFinishNum() {
		return finishNum;
	}

	public void setFinishNum(Integer finishNum) {
		this.finishNum = finishNum;
	}

	public String getStudyPercent() {
		return studyPercent;
	}

	public void setStudyPercent(String studyPercent) {
		this.studyPercent = studyPercent;
	}

	public Integer getNeedSelectVideo() {
		return needSelectVideo;
	}

	public void setNeedSelectVideo(Integer needSelectVideo) {
		this.needSelectVideo = needSelectVideo;
	}

}
