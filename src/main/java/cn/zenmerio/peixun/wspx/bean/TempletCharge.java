/*
 * Holds one unit's charge template as a mutable bean: a unit id and name, tch_bank, tch_person and
 * tch_number, link contact fields, four personPrice fields and a postage value. Every getter
 * returns exactly what its setter last stored, with no validation or conversion, and any field
 * never set reads back as null. No method relates one field to another, so the setters can be
 * called in any order.
 */
package cn.zenmerio.peixun.wspx.bean;

public class TempletCharge {

	/**
	 * The only NOT NULL column here, yet the field starts as null until setTch_unitId runs.
	 */
	private String tch_unitId;// varchar(32) NOT NULL,
	private String tch_unitName;// varchar(256) DEFAULT NULL,
	private String tch_bank;// varchar(256) DEFAULT NULL,
	private String tch_person;// varchar(256) DEFAULT NULL,
	private String tch_number;// varchar(256) DEFAULT NULL,
	private String tch_linkFax;// varchar(256) DEFAULT NULL,
	private String tch_linkPhone;// varchar(256) DEFAULT NULL,

	/**
	 * Its column is noted as 50 characters wide, narrower than the 256 noted for the contact
	 * fields above; the setter does not check either width.
	 */
	private String tch_linkMan;// varchar(50) DEFAULT NULL,
	/**
	 * Prices and postage are strings, so they must be parsed before arithmetic, and as strings
	 * "10" sorts before "9" because the character '1' is lower than '9'.
	 */
	private String tch_personPrice;// varchar(50) DEFAULT NULL,
	private String tch_personPrice2;// varchar(50) DEFAULT NULL,
	private String tch_personPrice3;// varchar(50) DEFAULT NULL,
	private String tch_personPrice4;// varchar(50) DEFAULT NULL,
	private String tch_postage;// varchar(50) DEFAULT NULL,

	public String getTch_unitId() {
		return tch_unitId;
	}

	public void setTch_unitId(String tch_unitId) {
		this.tch_unitId = tch_unitId;
	}

	public String getTch_unitName() {
		return tch_unitName;
	}

	public void setTch_unitName(String tch_unitName) {
		this.tch_unitName = tch_unitName;
	}

	public String getTch_bank() {
		return tch_bank;
	}

	public void setTch_bank(String tch_bank) {
		this.tch_bank = tch_bank;
	}

	public String getTch_person() {
		return tch_person;
	}

	public void setTch_person(String tch_person) {
		this.tch_person = tch_person;
	}

	public String getTch_number() {
		return tch_number;
	}

	public void setTch_number(String tch_number) {
		this.tch_number = tch_number;
	}

	public String getTch_linkFax() {
		return tch_linkFax;
	}

	public void setTch_linkFax(String tch_linkFax) {
		this.tch_linkFax = tch_linkFax;
	}

	public String getTch_linkPhone() {
		return tch_linkPhone;
	}

	public void setTch_linkPhone(String tch_linkPhone) {
		this.tch_linkPhone = tch_linkPhone;
	}

	public String getTch_linkMan() {
		return tch_linkMan;
	}

	public void setTch_linkMan(String tch_linkMan) {
		this.tch_linkMan = tch_linkMan;
	}

	public String getTch_personPrice() {
		return tch_personPrice;
	}

	public void setTch_personPrice(String tch_personPrice) {
		this.tch_personPrice = tch_personPrice;
	}

	public String getTch_personPrice2() {
		return tch_personPrice2;
	}

	public void setTch_personPrice2(String tch_personPrice2) {
		this.tch_personPrice2 = tch_personPrice2;
	}

	public String getTch_personPrice3() {
		return tch_personPrice3;
	}

	public void setTch_personPrice3(String tch_personPrice3) {
		this.tch_personPrice3 = tch_personPrice3;
	}

	public String getTch_personPrice4() {
		return tch_personPrice4;
	}

	public void setTch_personPrice4(String tch_personPrice4) {
		this.tch_personPrice4 = tch_personPrice4;
	}

	public String getTch_postage() {
		return tch_postage;
	}

	public void setTch_postage(String tch_postage) {
		this.tch_postage = tch_postage;
	}

}
