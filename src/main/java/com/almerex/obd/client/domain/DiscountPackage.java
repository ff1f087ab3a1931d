/*
 * Plain mutable holder for one package. The same type serves both package lists, and orderNo stays
 * null unless it is set.
 */
package com.almerex.obd.client.domain;

/**
 * 优惠套餐；“我的套餐”里另有购买的订单号
 */
public class DiscountPackage {
	private long id;
	private String name;
	/**
	 * This is an int amount in fen. For example, 12800 stands for 128.00 yuan, so divide by 100
	 * before showing it in yuan.
	 */
	private int price;
	private String content;
	private String orderNo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 价格，单位分 */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
