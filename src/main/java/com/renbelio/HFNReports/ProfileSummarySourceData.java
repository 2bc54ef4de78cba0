package com.renbelio.HFNReports;

/**
 * One source of the profile summary: its name, item count and share of all items in percent.
 */
public class ProfileSummarySourceData extends ProfileSummaryClusterData
{
	/**
	 * Adds to the running count, so adding 3 then 4 gives 7.
	 */
	public void addTotal(int total) {
		this.total += total;
	}
}
