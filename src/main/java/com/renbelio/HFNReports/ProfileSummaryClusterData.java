package com.renbelio.HFNReports;

import org.json.JSONObject;

/**
 * One cluster of the profile summary: its name, item count and share of the named clusters in
 * percent.
 */
public class ProfileSummaryClusterData
{
	String name;
	int total = 0;
	int percentage = 0;

	/**
	 * Builds a fresh object on every call; counts that were never set are written as 0.
	 */
	public JSONObject toJSON()
	{
		JSONObject lvJSON = new JSONObject();
		lvJSON.put("name", name);
		lvJSON.put("total", total);
		lvJSON.put("percentage", percentage);
		return lvJSON;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
}
