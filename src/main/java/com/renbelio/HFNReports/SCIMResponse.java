/*
 * A mutable holder for one dashboard reply. Callers set its fields first, then call toJSON. toJSON
 * writes fixed message-type and status codes, the dashboard id, screen id, slowest, fastest,
 * average, filters and trend, plus up to two totals arrays.
 */
package com.renbelio.HFNReports;

import org.json.JSONArray;
import org.json.JSONObject;

public class SCIMResponse {
	
	/**
	 * Defaults are status 1, dashboard -1 and filters "None". The string and array fields start as
	 * null, and avg and upTrend start at 0.
	 */
	Integer Status = 1;
	String virtualScreenId ;
	long  dashBoardId = -1;
	String filters = "None";
	String slowest = null,fastest = null;
	int avg = 0;
	int upTrend = 0;
	JSONArray mJSArray1 = null;
	JSONArray mJSArray2 = null;

	public int getUpTrend() {
		return upTrend;
	}
	public void setUpTrend(int upTrend) {
		this.upTrend = upTrend;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}

	public String getFilters() {
		return filters;
	}
	public void setFilters(String filters) {
		this.filters = filters;
	}
	public String getVirtualScreenId() {
		return virtualScreenId;
	}
	public void setVirtualScreenId(String virtualScreenId) {
		this.virtualScreenId = virtualScreenId;
	}
	public long getDashBoardId() {
		return dashBoardId;
	}
	public void setDashBoardId(long dashBoardId) {
		this.dashBoardId = dashBoardId;
	}
	/**
	 * Boxed overload of setStatus. A call with a plain int literal resolves to the setStatus(int)
	 * overload above.
	 */
	public void setStatus(Integer status) {
		Status = status;
	}

	public JSONArray getmJSArray1() {
			return mJSArray1;
	}
	public void setmJSArray1(JSONArray mJSArray1) {
			this.mJSArray1 = mJSArray1;
	}
	public JSONArray getmJSArray2() {
		return mJSArray2;
	}
	public void setmJSArray2(JSONArray mJSArray2) {
		this.mJSArray2 = mJSArray2;
	}
	public String getSlowest() {
		return slowest;
	}
	public void setSlowest(String slowest) {
		this.slowest = slowest;
	}
	public String getFastest() {
		return fastest;
	}
	public void setFastest(String fastest) {
		this.fastest = fastest;
	}
	public int getAvg() {
		return avg;
	}
	public void setAvg(int avg) {
		this.avg = avg;
	}
	public JSONObject toJSON()
	{
		try 
		{
			JSONObject jsonobj = new JSONObject();
			
			// The message type and status codes are the constants 19000 and 17000. The Status
			// field does not feed into this object.
			jsonobj.put("msgType", 19000);	  
			jsonobj.put("status", 17000);
			jsonobj.put("dashBoardId", dashBoardId);	
			// org.json drops a key whose value is null, so an unset screen id, slowest or fastest
			// is left out of the object.
			jsonobj.put("virtualScreenId",virtualScreenId);
			jsonobj.put("slowest",slowest);
			jsonobj.put("fastest",fastest);
			jsonobj.put("avg",avg);
			jsonobj.put("filters",filters);
			jsonobj.put("upTrend",upTrend);
			// Each totals array is added only when it has been set, under the keys totals and
			// totals2.
			if( mJSArray1 != null)
				jsonobj.put("totals", mJSArray1);
			if( mJSArray2 != null)
				jsonobj.put("totals2", mJSArray2);
			
			return jsonobj;
		} catch (Exception e) 
		{ 		    		
			// Any error while building the object returns null instead of a partial object, so
			// callers must check for null.
			return null;
    	}
	}
}
