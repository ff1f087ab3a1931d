/*
 * Holds only a store name, which is stored and returned unchanged.
 */
package com.almerex.obd.client.domain;

/**
 * 套餐可用的门店
 */
public class Store {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
