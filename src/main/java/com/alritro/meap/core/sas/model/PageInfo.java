/*
 * Records how long one page was shown: start and end times in milliseconds and a time value in
 * seconds.
 */
package com.alritro.meap.core.sas.model;

/**
 * 一个页面的停留：开始、结束时刻(毫秒)与累计秒数
 */
public class PageInfo {

	private String name;
	private long start;
	private long end;
	/**
	 * In seconds, unlike start and end: a span from 10,000 ms to 25,000 ms equals 15 seconds.
	 */
	private int time;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public long getEnd() {
		return end;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
