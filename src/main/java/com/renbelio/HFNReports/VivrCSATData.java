/*
 * Holds five satisfaction buckets with an id and a media code, and turns them into JSON in one of
 * two shapes. toJSON gives one flat object with a key per bucket. toPieJSON picks one of three
 * label sets and gives an array of five {id, value} entries. Every label set reads the same five
 * fields in the same order, happy through angry, so only the labels differ. When building the JSON
 * throws, the method logs the exception and returns null.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.json.JSONObject;

public class VivrCSATData {
	String id =  "";             
	double happy =  0.0;       
	double good =  0.0;          
	double neutral =  0.0;       
	double sad =  0.0;           
	double angry =  0.0;         
	/**
	 * Starts at -1, and toJSON writes that value as it is when setMedia was never called.
	 */
	int media =  -1;
	
	public VivrCSATData() {
		
	}
	/**
	 * The bucket keys are capitalised but id and media are lower case, so readers must match that
	 * casing. Callers must check for null, since an exception here is logged and turned into a
	 * null result.
	 */
	public JSONObject toJSON() {
		LoggerI log = Log5jImp.getInstance();
		try {
			JSONObject lvJSON = new JSONObject();
			
			lvJSON.put("id",id);
			lvJSON.put("Happy",happy);
			lvJSON.put("Good",good);
			lvJSON.put("Neutral",neutral);
			lvJSON.put("Sad",sad);
			lvJSON.put("Angry",angry);  
			lvJSON.put("media",media);
			return lvJSON;
		}
		catch (Exception e) {
			log.exception(e, "EXCEPTION::toJSON");
			return null;
		} 
	}
	/**
	 * Template 1 uses mood names, 2 uses answers from "Tell a Friend" down to "Never", and 3 uses
	 * star ratings from 5 down to 1. Any other number falls through to null, so toPieJSON(0)
	 * returns null.
	 */
	public JSONArray toPieJSON(int template) {
		if(template == 1)
			return jsonTemplate1();
		else if (template == 2)
			return jsonTemplate2();
			else if (template == 3)
			return jsonTemplate3();
				
		return null;             
		
	}
	private JSONArray jsonTemplate1() {
		LoggerI log = Log5jImp.getInstance();
		JSONArray lvJSONArray = new JSONArray();
		
		try {
			JSONObject lvJSON = new JSONObject();
			
			lvJSON.put("id","Happy");
			lvJSON.put("value",happy);
			lvJSONArray.put(lvJSON);
			// A new object is needed for each entry because the array keeps the reference it was
			// given. Reusing one object would leave all five entries showing the Angry values.
			lvJSON = new JSONObject();

			lvJSON.put("id","Good");
			lvJSON.put("value",good);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","Neutral");
			lvJSON.put("value",neutral);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","Sad");
			lvJSON.put("value",sad);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","Angry");
			lvJSON.put("value",angry);
			lvJSONArray.put(lvJSON);
						
			log.debug("");
			// At this point lvJSON refers to the last entry built, the Angry one.
			log.debug(" RES: %s", lvJSON);
			log.debug("");
			return lvJSONArray;
		}
		catch (Exception e) {
			log.exception(e, "EXCEPTION::toJSON");
			return null;
		} 
	}
	private JSONArray jsonTemplate2() {
		LoggerI log = Log5jImp.getInstance();
		JSONArray lvJSONArray = new JSONArray();
		
		try {
			JSONObject lvJSON = new JSONObject();
			
			// The happiest bucket maps to the strongest yes and angry maps to "Never".
			lvJSON.put("id","Tell a Friend");
			lvJSON.put("value",happy);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","Probably");
			lvJSON.put("value",good);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","Maybe");
			lvJSON.put("value",neutral);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","No");
			lvJSON.put("value",sad);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","Never");
			lvJSON.put("value",angry);
			lvJSONArray.put(lvJSON);
			
			return lvJSONArray;
		}
		catch (Exception e) {
			log.exception(e, "EXCEPTION::toJSON");
			return null;
		} 
	}
	private JSONArray jsonTemplate3() {
		LoggerI log = Log5jImp.getInstance();
		JSONArray lvJSONArray = new JSONArray();
		
		try {
			JSONObject lvJSON = new JSONObject();
			
			// With happy = 12 and angry = 3, the array starts {"5 Stars", 12} and ends {"1 Star",
			// 3}.
			lvJSON.put("id","5 Stars");
			lvJSON.put("value",happy);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","4 Stars");
			lvJSON.put("value",good);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","3 Stars");
			lvJSON.put("value",neutral);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","2 Stars");
			lvJSON.put("value",sad);
			lvJSONArray.put(lvJSON);
			lvJSON = new JSONObject();

			lvJSON.put("id","1 Star");
			lvJSON.put("value",angry);
			lvJSONArray.put(lvJSON);
			
			return lvJSONArray;
		}
		catch (Exception e) {
			log.exception(e, "EXCEPTION::toJSON");
			return null;
		} 
	}

	public final String getId() {
		return id;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final double getHappy() {
		return happy;
	}
	public final void setHappy(double happy) {
		this.happy = happy;
	}
	public final double getNeutral() {
		return neutral;
	}
	public final void setNeutral(double neutral) {
		this.neutral = neutral;
	}
	public final double getSad() {
		return sad;
	}
	public final void setSad(double sad) {
		this.sad = sad;
	}
	public final double getAngry() {
		return angry;
	}
	public final void setAngry(double angry) {
		this.angry = angry;
	}
	public final int getMedia() {
		return media;
	}
	public final void setMedia(int media) {
		this.media = media;
	}
	public final double getGood() {
		return good;
	}
	public final void setGood(double good) {
		this.good = good;
	}         

}
