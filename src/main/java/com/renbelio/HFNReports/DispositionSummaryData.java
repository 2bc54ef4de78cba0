/*
 * Holds one interval's disposition counts, filled through the setters after the empty constructor,
 * and turns them into a JSON object whose keys mostly match the field names.
 */
package com.renbelio.HFNReports;

import org.json.JSONObject;

public class DispositionSummaryData
{
	//holds the interval
	String id;
	
	/**
	 * Counts default to zero, so any setter that was never called shows up as 0 in the JSON.
	 */
	int assig;
	int outreachClose;
	int outreachOpen;
	int notRevSpam;
	int notRevNotSpam;	
	int total;
	
	
	//constructor
	public DispositionSummaryData(  )
	{

	}//DispositionSummaryData()
		
	//to json method
	public JSONObject toJSON()
	{
		JSONObject lvJSON;
		
		try
		{
			lvJSON = new JSONObject();
			// With the default null id, org.json's put drops the key instead of writing a null
			// value.
			lvJSON.put("id", id );
			lvJSON.put("assig", assig );
			lvJSON.put("outreachClose", outreachClose );
			lvJSON.put("outreachOpen", outreachOpen );
			lvJSON.put("notRevSpam", notRevSpam );
			lvJSON.put("notRevNotSpam", notRevNotSpam );
			// The total goes out under the key "value", not "total", so readers of this JSON must
			// look for "value".
			lvJSON.put("value", total);
			
			return lvJSON;
		}
		catch( Exception ex )
		{
			// Callers get null instead of an exception when building the object fails, so they
			// must check for it.
			return null;
		}
		
		
	}//public JSONObject toJSON()
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getAssig() {
		return assig;
	}

	public void setAssig(int assig) {
		this.assig = assig;
	}

	public int getOutreachClose() {
		return outreachClose;
	}

	public void setOutreachClose(int outreachClose) {
		this.outreachClose = outreachClose;
	}

	public int getOutreachOpen() {
		return outreachOpen;
	}

	public void setOutreachOpen(int outreachOpen) {
		this.outreachOpen = outreachOpen;
	}

	public int getNotRevSpam() {
		return notRevSpam;
	}

	public void setNotRevSpam(int notRevSpam) {
		this.notRevSpam = notRevSpam;
	}

	public int getNotRevNotSpam() {
		return notRevNotSpam;
	}

	public void setNotRevNotSpam(int notRevNotSpam) {
		this.notRevNotSpam = notRevNotSpam;
	}

}//class DispositionSummaryData
