/*
 * Plain mutable holder for one check item, pairing a code and a name with a subsystem number.
 */
package com.almerex.obd.client.domain;

/**
 * 体检项目：故障码、名称与所属子系统
 */
public class CheckItem {
	/**
	 * These are the intended values of subsystem, numbered 1 to 4. setSubsystem does not check
	 * that it receives one of them.
	 */
	public static final int SUBSYSTEM_POWERTRAIN = 1;
	public static final int SUBSYSTEM_BODY = 2;
	public static final int SUBSYSTEM_CHASSIS = 3;
	public static final int SUBSYSTEM_NETWORK = 4;

	private String code;
	private String name;
	private int subsystem;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSubsystem() {
		return subsystem;
	}

	public void setSubsystem(int subsystem) {
		this.subsystem = subsystem;
	}
}
