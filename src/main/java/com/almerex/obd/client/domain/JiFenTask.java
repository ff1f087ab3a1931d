/*
 * Plain mutable holder for one points task. done is a single flag with no date attached, so
 * whoever fills this object decides when it counts as done for a new day.
 */
package com.almerex.obd.client.domain;

/**
 * 积分任务：名称、可得积分、今天（或一次性任务）是否已完成
 */
public class JiFenTask {
	private String type;
	private String name;
	private int jifen;
	private boolean done;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}
}
