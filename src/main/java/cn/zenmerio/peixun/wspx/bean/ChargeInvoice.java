/*
 * A plain bean holding one invoice's details: every field is a String with a matching getter and
 * setter and no checks, so absent values simply stay null.
 */
package cn.zenmerio.peixun.wspx.bean;

/**
 * The invoice details of a charge as chargeView.do sends them under "chargeInvoice".
 * cha_id names the uploaded taxpayer certificate, fetched with the charge's ch_checkCode.
 */
public class ChargeInvoice {

	/**
	 * The only ch_ field here; it links the invoice back to its charge rather than describing the
	 * invoice itself.
	 */
	private String ch_checkCode;// 所属缴费单的校验码
	private String chi_unitName;// 发票抬头（单位名称）
	/**
	 * Kept as text, so an identifier with letters or leading zeros is stored exactly as given.
	 */
	private String chi_taxpayersNum;// 纳税人识别号
	private String chi_address;// 单位地址
	private String chi_tel;// 单位电话
	private String chi_bank;// 开户行
	private String chi_account;// 银行账号
	/**
	 * Holds only the attachment id; the certificate file itself is not part of this bean.
	 */
	private String cha_id;// 纳税人证明附件id
	/**
	 * The receive fields cover two delivery routes: an email address for electronic invoices, and
	 * a person, address, phone and postcode for paper ones.
	 */
	private String chi_receiveEmail;// 电子发票接收邮箱
	private String chi_receivePerson;// 纸质发票收件人
	private String chi_receiveAddress;// 收件地址
	private String chi_receiveTel;// 收件人电话
	/**
	 * Stored as text, which keeps any leading zero.
	 */
	private String chi_receiveZip;// 邮编

	public String getCh_checkCode() {
		return ch_checkCode;
	}

	public void setCh_checkCode(String ch_checkCode) {
		this.ch_checkCode = ch_checkCode;
	}

	public String getChi_unitName() {
		return chi_unitName;
	}

	public void setChi_unitName(String chi_unitName) {
		this.chi_unitName = chi_unitName;
	}

	public String getChi_taxpayersNum() {
		return chi_taxpayersNum;
	}

	public void setChi_taxpayersNum(String chi_taxpayersNum) {
		this.chi_taxpayersNum = chi_taxpayersNum;
	}

	public String getChi_address() {
		return chi_address;
	}

	public void setChi_address(String chi_address) {
		this.chi_address = chi_address;
	}

	public String getChi_tel() {
		return chi_tel;
	}

	public void setChi_tel(String chi_tel) {
		this.chi_tel = chi_tel;
	}

	public String getChi_bank() {
		return chi_bank;
	}

	public void setChi_bank(String chi_bank) {
		this.chi_bank = chi_bank;
	}

	public String getChi_account() {
		return chi_account;
	}

	public void setChi_account(String chi_account) {
		this.chi_account = chi_account;
	}

	/**
	 * Unlike the chi_ accessors, this one carries the cha_ prefix, so its property name is cha_id.
	 */
	public String getCha_id() {
		return cha_id;
	}

	public void setCha_id(String cha_id) {
		this.cha_id = cha_id;
	}

	public String getChi_receiveEmail() {
		return chi_receiveEmail;
	}

	public void setChi_receiveEmail(String chi_receiveEmail) {
		this.chi_receiveEmail = chi_receiveEmail;
	}

	public String getChi_receivePerson() {
		return chi_receivePerson;
	}

	public void setChi_receivePerson(String chi_receivePerson) {
		this.chi_receivePerson = chi_receivePerson;
	}

	public String getChi_receiveAddress() {
		return chi_receiveAddress;
	}

	public void setChi_receiveAddress(String chi_receiveAddress) {
		this.chi_receiveAddress = chi_receiveAddress;
	}

	public String getChi_receiveTel() {
		return chi_receiveTel;
	}

	public void setChi_receiveTel(String chi_receiveTel) {
		this.chi_receiveTel = chi_receiveTel;
	}

	public String getChi_receiveZip() {
		return chi_receiveZip;
	}

	public void setChi_receiveZip(String chi_receiveZip) {
		this.chi_receiveZip = chi_receiveZip;
	}

}
