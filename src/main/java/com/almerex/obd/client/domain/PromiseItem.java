/*
 * Plain mutable holder for one booking. type, status and bookDate are free text stored as set, and
 * price is an int with no range check here.
 */
package com.almerex.obd.client.domain;

/**
 * 一条预约：类型、状态、到店日期与费用
 */
public class PromiseItem {
	private String type;
	private String status;
	private String bookDate;
	private int price;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getBookDate() {
		return bookDate;
	}

	public void setBookDate(String bookDate) {
		this.bookDate = bookDate;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}
}
