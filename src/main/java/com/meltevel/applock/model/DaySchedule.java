package com.meltevel.applock.model;

/**
 * One day of the time-based lock: day index (0 = Sunday), its shown name, whether the day is on,
 * and the start and end times as "HH:mm".
 */
public class DaySchedule {
	private int dayIndex;
	private String dayName;
	private boolean enabled;
	private String startTime;
	private String endTime;

	public int getDayIndex() {
		return dayIndex;
	}

	public void setDayIndex(int dayIndex) {
		this.dayIndex = dayIndex;
	}

	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
