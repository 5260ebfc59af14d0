/*
 * Holds one selection rule as a mutable bean with pass-through getters and setters. Most fields
 * are strings, while sr_selectNum and sr_state are boxed Integers that read back null until they
 * are set.
 */
package cn.zenmerio.peixun.wspx.bean;

public class SelectRule {

	private String sr_id;// varchar(32) NOT NULL,
	private String sr_personType;// varchar(50) DEFAULT NULL,
	private String sr_trainType;// varchar(50) DEFAULT NULL,
	private String sr_selectGroup;// varchar(50) DEFAULT NULL,
	private Integer sr_selectNum;// int(11) DEFAULT NULL,
	/**
	 * Hours are text in a four-character column, not a number, so any arithmetic needs parsing
	 * first.
	 */
	private String sr_selectHour;// char(4) DEFAULT NULL,
	/**
	 * The column defaults to 0, but in a new bean the field starts as null, so code that unboxes
	 * it to an int before setSr_state is called throws NullPointerException.
	 */
	private Integer sr_state;// int(2) DEFAULT '0',

	/**
	 * Has no column type beside it and is set independently of sr_selectGroup; no method here
	 * derives one from the other.
	 */
	private String groupTypeName;// 组名

	public String getSr_id() {
		return sr_id;
	}

	public void setSr_id(String sr_id) {
		this.sr_id = sr_id;
	}

	public String getSr_personType() {
		return sr_personType;
	}

	public void setSr_personType(String sr_personType) {
		this.sr_personType = sr_personType;
	}

	public String getSr_trainType() {
		return sr_trainType;
	}

	public void setSr_trainType(String sr_trainType) {
		this.sr_trainType = sr_trainType;
	}

	public String getSr_selectGroup() {
		return sr_selectGroup;
	}

	public void setSr_selectGroup(String sr_selectGroup) {
		this.sr_selectGroup = sr_selectGroup;
	}

	public Integer getSr_selectNum() {
		return sr_selectNum;
	}

	public void setSr_selectNum(Integer sr_selectNum) {
		this.sr_selectNum = sr_selectNum;
	}

	public String getSr_selectHour() {
		return sr_selectHour;
	}

	public void setSr_selectHour(String sr_selectHour) {
		this.sr_selectHour = sr_selectHour;
	}

	public Integer getSr_state() {
		return sr_state;
	}

	public void setSr_state(Integer sr_state) {
		this.sr_state = sr_state;
	}

	public String getGroupTypeName() {
		return groupTypeName;
	}

	public void setGroupTypeName(String groupTypeName) {
		this.groupTypeName = groupTypeName;
	}

}
