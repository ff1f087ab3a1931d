/*
 * Plain mutable holder for one coupon as the screens read it. Setters store their values
 * unchanged, and no field is derived from another.
 */
package com.almerex.obd.client.domain;

/**
 * 优惠券
 */
public class Coupon {
	/**
	 * This value is read back through getCouponId, not getId, so the getter and setter names
	 * differ.
	 */
	private long id;
	private String rule;
	private String code;
	/**
	 * The end date is kept as text exactly as set. This class never parses it or compares it as a
	 * date.
	 */
	private String endDate;
	/**
	 * used and valid are independent flags. Nothing here keeps them consistent with each other or
	 * with endDate.
	 */
	private boolean used;
	private boolean valid;
	private int type;
	private String typeName;
	private String discountText;

	/** 券的编号，即 setId 设的值 */
	public long getCouponId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDiscountText() {
		return discountText;
	}

	public void setDiscountText(String discountText) {
		this.discountText = discountText;
	}
}
