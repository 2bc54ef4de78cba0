/*
 * Holds one time bucket that counts items per profile name. The owner sets the id and range,
 * offers items through addItem, and reads the counts with valuesToJSON.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IntervalValue {

	LoggerI		          		log										= Log5jImp.getInstance();
	String id = "";
	long startDate = 0;
	long endDate = 0;
	Map<String, Long> profilesMap = null;
	
	public boolean checkDate(long date) {
		// The start is exclusive and the end inclusive: for the range [1000,1100], 1000 is outside
		// and 1100 is inside.
		if (date > startDate && date <= endDate) {
			return true;
		}
		return false;
	}
	
	public void addItem (VivrTotalsOverTime pItem) {
		try {	
			// The map is filled on first use with every known profile at zero, so a bucket with no
			// matching items still reports zeros.
			if (profilesMap == null || profilesMap.isEmpty()) {
				profilesMap = new HashMap<String, Long>();
				for (String profileName : VisualIVRProfiles.getInstance().getProfilesNames()) {
					profilesMap.put(profileName, 0L);
				}
			}
			if (checkDate(pItem.getDate())) {
				// A concept that is not a known profile name makes get return null; unboxing then
				// throws, the exception is logged, and the item is not counted.
				long total = profilesMap.get(pItem.getConcept());
				total += 1 ;
				profilesMap.put (pItem.getConcept(), total);
			}
		} catch (Exception e) { log.exception(e, ""); }
	}
	
	public JSONObject valuesToJSON() {
		try {
			JSONObject lvJSON = new JSONObject();
			lvJSON.put("id", id);
			// If addItem was never called the map is null, the loop throws, and null is returned.
			for (Map.Entry<String, Long> value : profilesMap.entrySet()) {
				// Counts are kept by profile name but written out keyed by profile id.
				String profileId = VisualIVRProfiles.getInstance().getProfileIdFromName(value.getKey());
				long profileTotal = value.getValue();
				log.debug("id %s --  Profile %s profileId %s  value %s",
						id, value.getKey(), profileId,  profileTotal);
				lvJSON.put(profileId, profileTotal);
			}
			log.debug ("res: %s", lvJSON.toString());
			log.debug("-------------------------------------------------------");
			return lvJSON;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION::toJSON");
		}
		return null;
	}
	
	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final long getStartDate() {
		return startDate;
	}

	public final void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public final long getEndDate() {
		return endDate;
	}

	public final void setEndDate(long endDate) {
		this.endDate = endDate;
	}
	
}
