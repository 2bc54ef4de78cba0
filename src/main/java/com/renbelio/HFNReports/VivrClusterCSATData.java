/*
 * Holds one value per contact channel (social, email, chat, voice) under an id. toJSON writes them
 * as a flat object whose keys match the field names.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONObject;

public class VivrClusterCSATData {
	String id =  "";
	double social =  0.0;
	double email =  0.0;
	double chat =  0.0;
	double voice =  0.0;
	public VivrClusterCSATData() {
		
	}
	/**
	 * When put throws, the exception is logged and null is returned, so callers must check the
	 * result before use.
	 */
	public JSONObject toJSON() {
		LoggerI log = Log5jImp.getInstance();
		try {
			JSONObject lvJSON = new JSONObject();
			
			lvJSON.put("id",id);
			lvJSON.put("social",social);
			lvJSON.put("email",email);
			lvJSON.put("chat",chat);
			lvJSON.put("voice",voice);
			return lvJSON;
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
	public final double getSocial() {
		return social;
	}
	public final void setSocial(double social) {
		this.social = social;
	}
	public final double getEmail() {
		return email;
	}
	public final void setEmail(double email) {
		this.email = email;
	}
	public final double getChat() {
		return chat;
	}
	public final void setChat(double chat) {
		this.chat = chat;
	}
	public final double getVoice() {
		return voice;
	}
	public final void setVoice(double voice) {
		this.voice = voice;
	}         
	

}
