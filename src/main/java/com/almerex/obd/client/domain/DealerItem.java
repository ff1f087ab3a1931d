/*
 * Plain mutable holder for one dealer row. It pairs a numeric id with a display name, both stored
 * exactly as set.
 */
package com.almerex.obd.client.domain;

/**
 * 4S店列表的一行（/serveDealer 的 data 项）
 */
public class DealerItem {
	private long dealerId;
	private String dealerName;

	public long getDealerId() {
		return dealerId;
	}

	public void setDealerId(long dealerId) {
		this.dealerId = dealerId;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}
}
