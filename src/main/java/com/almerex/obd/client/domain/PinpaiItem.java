/*
 * Immutable after construction: id and name are set only by the constructor and have no setters.
 */
package com.almerex.obd.client.domain;

/** A car brand of the brand list. */
public class PinpaiItem {
	private int id;
	private String name;

	public PinpaiItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
