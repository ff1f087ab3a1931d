/*
 * Immutable pair of the label a wheel draws and the integer value reported when that row is
 * chosen.
 */
package com.almerex.obd.client.view;

/**
 * PickerView 的一项：显示文字与对应的数值。
 */
public class PickerItem {

	private final String text;
	private final int value;

	public PickerItem(String text, int value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public int getValue() {
		return value;
	}
}
