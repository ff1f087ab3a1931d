/*
 * Exposes bare public fields with no accessors, so callers read and write them directly.
 */
package com.almerex.obd.client.domain;

/** A notice of the notice list (MessageFragment); read is 2 once read. */
public class Notice {
	public int id;
	public String time;
	public int read;
	public String title;
	public int type;
}
