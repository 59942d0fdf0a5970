/*
 * A plain holder for a title, a subtitle and start and end times, each with a getter and a setter;
 * nothing here checks that the end comes after the start.
 */
package com.solviza.packaging.platform.common;

class TimedLabel {

	/**
	 * The subtitle is the second parameter but is assigned last.
	 */
	public TimedLabel(String title, String subtitle, long startTime,
	        long endTime) {
		this.title = title;
		this.startTime = startTime;
		this.endTime = endTime;
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSubtitle() {
		return subtitle;
	}

	String subtitle;

	String title;

	long startTime;

	long endTime;
}
