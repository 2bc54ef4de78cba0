/*
 * Holds the total, history and sentiment counts for one named cluster, plus a display colour and a
 * trend bullet. It serialises them to JSON. setSentimentColor reads the positive, neutral and
 * negative counts once, so call it after those setters, or the colour reflects stale counts.
 * toJSON writes sentimentColor under the key "color".
 */
package com.renbelio.HFNReports;

import org.json.JSONObject;

public class VolumeClustersData {
	String name;                 
	int total;
	int totalHistory;
	int positive;
	int neutral;
	int negative;
	int totalSpam;
	String description;
	String sentimentColor;
	String bullet;
	static String SENTIMENT_POSITIVE_COLOR = "#77933C";
	static String SENTIMENT_POSITIVE_COLOR_GRADIANT = "#bbc99d";
	static String SENTIMENT_NEUTRAL_COLOR = "#558ED5";
	static String SENTIMENT_NEUTRAL_COLOR_GRADIANT = "#aac6ea";
	static String SENTIMENT_NEGATIVE_COLOR = "#953735";
	static String SENTIMENT_NEGATIVE_COLOR_GRADIANT = "#ca9b9a";
	public VolumeClustersData() {
		
	}
	
	/**
	 * With org.json, putting a null value removes the key. So an unset name, description, colour
	 * or bullet is left out of the output. Unlike the other classes, an exception here returns
	 * null without logging.
	 */
	public JSONObject toJSON() {
		try {
			JSONObject lvJSON = new JSONObject();
			lvJSON.put("name",name);                 
			lvJSON.put("total",total);
			lvJSON.put("totalHistory",totalHistory);
			lvJSON.put("positive",positive);
			lvJSON.put("neutral",neutral);
			lvJSON.put("negative",negative);
			lvJSON.put("totalSpam",totalSpam);
			lvJSON.put("description",description);
			lvJSON.put("color",sentimentColor);
			lvJSON.put("bullet",bullet);
			return lvJSON;
		}
		catch (Exception e) {
				return null;
		}
	}
	public void setDescription(String description) {
		this.description = description;	
	}
	/**
	 * Neutral is the default. Positive needs to be at least neutral and strictly above negative,
	 * so 5/5/2 gives positive. Negative must beat both strictly. A tie such as 4 positive, 1
	 * neutral, 4 negative matches neither rule and stays neutral, and so does 3/3/3.
	 */
	public void setSentimentColor() {
		this.sentimentColor = SENTIMENT_NEUTRAL_COLOR;
		if(this.positive >= this.neutral && this.positive > this.negative) {
			this.sentimentColor = SENTIMENT_POSITIVE_COLOR;
			return;
		}
		if(this.negative > this.positive && this.negative > this.neutral) {
			this.sentimentColor = SENTIMENT_NEGATIVE_COLOR;
			return;
		}
	}
	/**
	 * The bullet comes from the Utilities trend constants, and false always selects TREND_DOWN.
	 */
	public void setTrend(boolean isUp) {
		if(isUp)
			this.bullet = Utilities.TREND_UP;
		else
			this.bullet = Utilities.TREND_DOWN;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void setTotalHistory(int totalHistory) {
		this.totalHistory = totalHistory;
	}
	public void setPositive(int positive) {
		this.positive = positive;
	}
	public void setNeutral(int neutral) {
		this.neutral = neutral;
	}
	public void setNegative(int negative) {
		this.negative = negative;
	}
	public void setTotalSpam(int totalSpam) {
		this.totalSpam = totalSpam;
	}
}
