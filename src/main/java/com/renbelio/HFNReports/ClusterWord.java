package com.renbelio.HFNReports;

import org.json.JSONObject;

/**
 * One keyword and its weight, serialized as {"text": ..., "weight": ...}.
 */
public class ClusterWord
{
	//The text/keyword
	String text;			
	
	//weight of the word
	float weight;			
	
	//method to generate a JSON Object
	public JSONObject toJSON()
	{
		// Any failure while building the object yields null, so callers must handle a null result.
		try
		{
			JSONObject lvJSON = new JSONObject();
			lvJSON.put("text", text );
			lvJSON.put("weight", weight );
			return lvJSON;
		}
		catch( Exception ex )
		{
			return null;
		}//try
		
	}//toJSON()
	
	//constructor
	public ClusterWord(String pText,float pWeight)
	{
		text = pText;
		weight = pWeight;
	}//ClusterWord()
	
}//ClusterWord()
