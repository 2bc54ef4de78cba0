/*
 * Counts items and those within an SLA limit passed on each call, and serializes id, both counts
 * and a percentage with up to two decimals as JSON. slaTime, profileSLA and startTime are only
 * reached through their accessors and are not written to the JSON.
 */
package com.renbelio.HFNReports;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class SLATotals
{
	String id 		= "";
	int   total   	= 0;
	int   slaItems  = 0;
	long slaTime	= 0;
	long profileSLA	= 0;
	long startTime	= 0;
	
	public JSONObject toJSON()
	{
	    try
	    {
	        JSONObject lvJSON = new JSONObject();
	        lvJSON.put("id", id);
	        lvJSON.put("totalItems", total);
	        lvJSON.put("slaItems", slaItems);
	        lvJSON.put("percent", calculatePercentage());
    
	        return lvJSON;
	    }
	    catch ( Exception e )
	    {
	        // A failure while building the JSON yields null instead of a partial object.
	        return null;
	    }
		
	}
	
	/**
	 * Example: 2 of 3 gives 66.666664, formatted as 66.67. DecimalFormat follows the default
	 * locale, so the decimal separator and grouping depend on it. A zero total yields 100.
	 */
	private String calculatePercentage()
	{
	    try {
	        /* float division by zero does not throw */
	        if (total == 0) {
	            return "100";
	        }
	        float percent = slaItems * 100.0F / total;
	        
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            return df.format(percent);
        } catch (Exception e) {
            return "100";
        }
		
	}
	
	/**
	 * Compares against the argument, not the profileSLA field; an equal value counts as within
	 * SLA.
	 */
	public void addItem(long itemSLA, long profileSLA)
	{
		total++;
		if (itemSLA <= profileSLA	)
		{
			slaItems++;
		}			
	}
	public final String getId() {
		return id;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final int getTotal() {
		return total;
	}
	public final void setTotal(int total) {
		this.total = total;
	}
	public final int getSlaItems() {
		return slaItems;
	}
	public final void setSlaItems(int slaItems) {
		this.slaItems = slaItems;
	}
	public final long getProfileSLA() {
		return profileSLA;
	}
	public final void setProfileSLA(long profileSLA) {
		this.profileSLA = profileSLA;
	}
	public final long getStartTime() {
		return startTime;
	}
	public final void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public final long getSlaTime() {
		return slaTime;
	}
	public final void setSlaTime(long slaTime) {
		this.slaTime = slaTime;
	}
	
}
