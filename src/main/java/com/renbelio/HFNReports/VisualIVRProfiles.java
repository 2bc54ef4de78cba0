/*
 * Keeps a process-wide registry of VivrProfileData keyed by profile name, reached through the
 * synchronized getInstance, while deleteInstance drops the reference so the next getInstance
 * starts with an empty registry. createNewProfile adds each name once, and the read methods walk
 * the map to list names or id/name pairs or to look up one id.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisualIVRProfiles {
	// log4j container
	LoggerI log = Log5jImp.getInstance();
	private static VisualIVRProfiles instance = null;
	
	public static synchronized VisualIVRProfiles getInstance() {
		if (instance == null) {
			instance = new VisualIVRProfiles();
		}
		return instance;
	}
	
	public static synchronized void deleteInstance() {
		instance = null;
	}
	
	/**
	 * A HashMap, so the order of names and JSON entries produced below is not insertion order.
	 */
	Map<String, VivrProfileData> profiles = new HashMap<String, VivrProfileData>();
	
	public JSONArray getProfileDataInformation(){
		JSONArray result 	= new JSONArray();
		try{
			for (Map.Entry<String, VivrProfileData> value : profiles.entrySet()) {
				VivrProfileData lvProfileData 	= value.getValue();
				JSONObject lvJSON 				= new JSONObject();
				
				lvJSON.put("id", lvProfileData.getId());
				lvJSON.put("name", lvProfileData.getName());
				
				result.put(lvJSON);
			}
		} catch ( Exception ex ) {
			log.exception( ex, "EXCEPTION::toJSON" );
		}
		return result;
	}
	
	/**
	 * A name already present keeps its existing entry; it is not replaced.
	 */
	public void createNewProfile( String name ){
		if( !profiles.containsKey( name ) ){
			profiles.put( name, new VivrProfileData( name ) );
		}
	}
	
	/**
	 * Hands out the map itself, so changes made by callers alter the registry.
	 */
	public Map<String, VivrProfileData> getProfiles() {
		return profiles;
	}
	
	public ArrayList<String> getProfilesNames(){
		ArrayList<String> res = new  ArrayList<String>();
		for (Map.Entry<String, VivrProfileData> value : profiles.entrySet()) {
			res.add( value.getKey() );
		}
		return res;
	}
	
	/**
	 * An unknown name makes get return null, the call on it throws, and the caught exception
	 * leaves the result as an empty string.
	 */
	public String getProfileIdFromName( String profileName ){
		String res  = "";
		try{
			VivrProfileData lvPrData = profiles.get( profileName );
			res = lvPrData.getIdToString();
		}catch( Exception e ){
			log.exception( e, "Exception getProfileIdFromName" );
		}
		return res;
	}
}
