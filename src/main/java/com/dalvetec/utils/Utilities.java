/*
 * Static helpers that turn a JSON payload into a queue of Tenant records, format the current local
 * time for display, and turn possibly-null boxed or Object values into primitives or strings,
 * using zero or an empty string when the value is null. The two JSON getters return null instead
 * of throwing when the object is null or the key is missing. No state is shared between calls
 * except the logger.
 */
package com.dalvetec.utils;

import com.dalvetec.data.Tenant;

import java.util.Calendar;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Utilities {

	private static final Logger LOGGER = LogManager.getLogger(Utilities.class);

	/**
	 * Returns an empty queue when the "array" key cannot be read as an array. Any entry missing
	 * one of the five keys, or holding a value of the wrong type, is logged and skipped, so one
	 * bad entry does not drop the others.
	 */
	public static ConcurrentLinkedQueue<Tenant> parseResult (JSONObject jsonObject_) {
		ConcurrentLinkedQueue<Tenant> tenants_ = new ConcurrentLinkedQueue<>();

		LOGGER.debug("");
		LOGGER.debug("parsing tenant for forced sync");
		LOGGER.debug("");

		JSONArray jsonArray = null;
		try {
			jsonArray = jsonObject_.getJSONArray("array");
		} catch (JSONException e1) {
			LOGGER.error("Exception parsing item", e1);
			return tenants_;
		}
		
		JSONObject tenantJSON = null;
		
		for (int i = 0; i < jsonArray.length(); i++) {
			
			try {
				if(jsonArray.get(i) == null) {
					continue;
				}

				tenantJSON = jsonArray.getJSONObject(i);

				Tenant tenant = new Tenant();
				tenant.setId(tenantJSON.getLong("five9id"));
				tenant.setName(tenantJSON.getString("name"));
				tenant.setDomain_id(tenantJSON.getLong("five9domainid"));
				tenant.setAccount_id(tenantJSON.getLong("five9accountid"));
				tenant.setPartition_id(tenantJSON.getLong("five9partitionid"));
				
				LOGGER.debug("  - tenant {}", tenantJSON.getString("name"));

				tenants_.add(tenant);

			} catch (JSONException jex) {
				LOGGER.debug("Exception parsing tenant", jex);
				continue;
			}

		}

		return tenants_;
	}
	
	/**
	 * Builds month/day/year with a 24-hour clock in the default time zone, padding each part to
	 * two digits; month 3, day 5, hour 9 and minute 7 give "03/05/<year> 09:07".
	 */
	public static String getDateDisplay() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.valueOf(System.currentTimeMillis()));
		
		// Calendar.MONTH counts from zero, so adding one gives 1 to 12.
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int year = cal.get(Calendar.YEAR);
		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		
		String date = "";
		date = (month < 10 ? "0" : "") + month + "/" + (day < 10 ? "0" : "") + day + "/" + (year < 10 ? "0" : "") + year + " " + (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute; 
				
		return date;
	}

	public static int intVal(Integer val) {
		if (null == val)
			return 0;
		return val.intValue();
	}

	/**
	 * Expects a String holding a decimal integer: null gives 0 and "42" gives 42, while text that
	 * is not a number makes Integer.valueOf throw NumberFormatException.
	 */
	public static int intVal(Object val) {
		if (null == val)
			return 0;
		return Integer.valueOf((String) val);
	}

	public static long longVal(Long val) {
		if (null == val)
			return 0;
		return val.longValue();
	}

	public static long longVal(Object val) {
		if (null == val)
			return 0;
		return Long.valueOf((String) val);
	}

	public static String stringVal(String string) {
		if (null == string)
			return "";
		return string;
	}

	/**
	 * A null value gives an empty string rather than the text "null".
	 */
	public static String stringVal(Object val) {
		if (null == val)
			return "";
		return String.valueOf((String) val);
	}

	/**
	 * Returns null when the object is null, the key is absent, or reading the value raises
	 * JSONException, so callers must check for null.
	 */
	public static String getStringFromJSONObject(JSONObject jsonObject_, String field) {
		String value = null;
		if(jsonObject_ != null && jsonObject_.has(field)) {
			try {
				value = (String) jsonObject_.get(field);
			}
			catch (JSONException jex) {
				LOGGER.error("Exception in retrieving this JSONObject String field[{}]",field, jex);
			}
		}

		return value;
	}

	/**
	 * Same lookup as the String getter, but for a nested object; it also returns null when the
	 * object is null or the key is missing.
	 */
	public static JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject_, String field) {
		JSONObject value = null;
		if(jsonObject_ != null && jsonObject_.has(field)) {
			try {
				value = (JSONObject) jsonObject_.get(field);
			}
			catch (JSONException jex) {
				LOGGER.error("Exception in retrieving this JSONObject field[{}]",field, jex);
			}
		}

		return value;
	}

}
