/*
 * Plain mutable holder for one row of the check results. It keeps a display name, an int icon
 * value and an error count exactly as they are set.
 */
package com.almerex.obd.client.domain;

/**
 * 体检结果：子系统名称、图标与错误数
 */
public class CheckResult {
	private String name;
	private int icon;
	private int errorCount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
}
