/*
 * A plain bean for one charge record: each field has a getter and setter named after it, with no
 * logic or validation, so values are kept exactly as set.
 */
package cn.zenmerio.peixun.wspx.bean;

/**
 * A charge (payment registration) as chargeView.do sends it under "charge". The ch_tch_ fields
 * are copied from the unit's charge template (see TempletCharge); price and postage stay text.
 */
public class Charge {

	/**
	 * Any parsing to a number is left to the caller, which must cope with empty text.
	 */
	private String ch_tch_personPrice;// 课程单价（元/讲），文本
	private String ch_tch_postage;// 发票邮寄费（元），文本
	private String ch_tch_unitName;// 收款单位
	private String ch_tch_linkPhone;// 收款单位联系电话
	private String ch_tch_bank;// 收款单位开户行
	private String ch_tch_number;// 收款单位账号
	/**
	 * Integer rather than int, so it is null when never set, and unboxing it then throws
	 * NullPointerException.
	 */
	private Integer ch_buyNum;// 申购数
	/**
	 * Since a time may follow the date, code that needs only the date should take the first ten
	 * characters.
	 */
	private String ch_payDate;// 预计付款日，yyyy-MM-dd 开头（可带时间）
	private String ch_person;// 开票联系人
	private String ch_personTel;// 开票联系人电话
	/**
	 * This field and ch_outAccount describe the account the payment is sent from, while
	 * ch_tch_bank and ch_tch_number hold the receiving unit's account.
	 */
	private String ch_outBank;// 汇款银行
	private String ch_outAccount;// 汇款账号

	/**
	 * Accessor names keep the underscores, so bean introspection yields property names identical
	 * to the fields, such as ch_tch_personPrice.
	 */
	public String getCh_tch_personPrice() {
		return ch_tch_personPrice;
	}

	public void setCh_tch_personPrice(String ch_tch_personPrice) {
		this.ch_tch_personPrice = ch_tch_personPrice;
	}

	public String getCh_tch_postage() {
		return ch_tch_postage;
	}

	public void setCh_tch_postage(String ch_tch_postage) {
		this.ch_tch_postage = ch_tch_postage;
	}

	public String getCh_tch_unitName() {
		return ch_tch_unitName;
	}

	public void setCh_tch_unitName(String ch_tch_unitName) {
		this.ch_tch_unitName = ch_tch_unitName;
	}

	public String getCh_tch_linkPhone() {
		return ch_tch_linkPhone;
	}

	public void setCh_tch_linkPhone(String ch_tch_linkPhone) {
		this.ch_tch_linkPhone = ch_tch_linkPhone;
	}

	public String getCh_tch_bank() {
		return ch_tch_bank;
	}

	public void setCh_tch_bank(String ch_tch_bank) {
		this.ch_tch_bank = ch_tch_bank;
	}

	public String getCh_tch_number() {
		return ch_tch_number;
	}

	public void setCh_tch_number(String ch_tch_number) {
		this.ch_tch_number = ch_tch_number;
	}

	/**
	 * Returns the boxed value, which may be null.
	 */
	public Integer getCh_buyNum() {
		return ch_buyNum;
	}

	public void setCh_buyNum(Integer ch_buyNum) {
		this.ch_buyNum = ch_buyNum;
	}

	public String getCh_payDate() {
		return ch_payDate;
	}

	public void setCh_payDate(String ch_payDate) {
		this.ch_payDate = ch_payDate;
	}

	public String getCh_person() {
		return ch_person;
	}

	public void setCh_person(String ch_person) {
		this.ch_person = ch_person;
	}

	public String getCh_personTel() {
		return ch_personTel;
	}

	public void setCh_personTel(String ch_personTel) {
		this.ch_personTel = ch_personTel;
	}

	public String getCh_outBank() {
		return ch_outBank;
	}

	public void setCh_outBank(String ch_outBank) {
		this.ch_outBank = ch_outBank;
	}

	public String getCh_outAccount() {
		return ch_outAccount;
	}

	public void setCh_outAccount(String ch_outAccount) {
		this.ch_outAccount = ch_outAccount;
	}

}
