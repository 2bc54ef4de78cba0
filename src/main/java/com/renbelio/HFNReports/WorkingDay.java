package com.renbelio.HFNReports;

/**
 * One day of a tenant's working hours; day is the ISO day of the week (1 Monday .. 7 Sunday).
 */
public class WorkingDay
{
	int day;
	int startHour;
	int startMin;
	int endHour;
	int endMin;

	/**
	 * Values are stored as given: nothing here checks the day range, the minute ranges or that the
	 * end comes after the start.
	 */
	public WorkingDay(int day, int startHour, int startMin, int endHour, int endMin)
	{
		this.day = day;
		this.startHour = startHour;
		this.startMin = startMin;
		this.endHour = endHour;
		this.endMin = endMin;
	}

	public int getDay() {
		return day;
	}

	public int getStartHour() {
		return startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public int getEndHour() {
		return endHour;
	}

	public int getEndMin() {
		return endMin;
	}
}
