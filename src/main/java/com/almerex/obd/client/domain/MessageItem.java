/*
 * Plain mutable holder for one notice row. Every field is stored exactly as set, and type and
 * imgId are plain ints that nothing here validates.
 */
package com.almerex.obd.client.domain;

/** One row of the notice list (MessagesActivity). */
public class MessageItem {
	private String id;
	/**
	 * The time is kept as text. This class neither parses it nor orders by it.
	 */
	private String time;
	private boolean read;
	private String title;
	private int type;
	private int imgId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}
}
