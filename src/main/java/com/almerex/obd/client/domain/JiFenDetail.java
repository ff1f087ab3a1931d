/*
 * Plain mutable holder for one points record. The id is kept as a String so it can be passed back
 * unchanged as the paging key.
 */
package com.almerex.obd.client.domain;

/**
 * 一条积分明细；id 是翻页时的 fromId
 */
public class JiFenDetail {
	private String id;
	private String name;
	/**
	 * The points value is a plain int with no sign or range check here.
	 */
	private int jifen;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getJifen() {
		return jifen;
	}

	public void setJifen(int jifen) {
		this.jifen = jifen;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
