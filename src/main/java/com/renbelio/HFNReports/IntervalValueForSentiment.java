/*
 * Accumulates per-interval report counters for items whose timestamps fall within (startDate,
 * endDate], then serializes them as JSON. Three paths share the same fields. addItem and
 * addItemToTotal feed valuesToJSON and valuesBySource. addItemForVolumeReport feeds
 * valuesForVolumeReportToJSON, and addItemForSLA feeds valuesForSLAReportToJSON. An instance is
 * filled by repeated add calls and read at the end; mixing paths on one instance mixes their
 * counts, since total is shared.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IntervalValueForSentiment {

	//		{"id":"a001",
	//			 "total":2002 ,"kwtotal":10,
	//	         "positive":2,
	//	         "neutral":4,
	//		     "negative":4
	//		}

	LoggerI log=Log5jImp.getInstance();
	String id="";
	long startDate=0;
	long endDate=0;
	long total=0;
	long positive=0;
	long neutral=0;
	long negative=0;
	long slaItems = 0;
	long	kwTotalCount=0;

	/**
	 * Per-source item counts. They are created on the first addItem call with one zero entry per
	 * profile name, so sources with no items still appear in valuesBySource. The map stays null if
	 * addItem is never called.
	 */
	Map<String,Long> sourcesTotals=null;


	public boolean checkDate(long date){

		// The start is exclusive and the end inclusive. With startDate 100 and endDate 200, 100 is
		// rejected and 200 accepted, so adjacent intervals that share a boundary never count the
		// same item twice.
		return date>startDate && date<=endDate;

	}

	//Sentiment
	public void addItem(KeyWordDetailData pItem) {
		String source = null;

		try {
			if (sourcesTotals==null){  	
				ArrayList<String> sourcesNames=VisualIVRProfiles.getInstance().getProfilesNames();
				sourcesTotals= new HashMap<String, Long>();

				for (String lvSourceName : sourcesNames) {
					sourcesTotals.put(lvSourceName, new Long(0));
				}
			}

			// The date arrives as a string. A non-numeric value throws NumberFormatException,
			// which the outer catch logs, so the item is skipped without touching any counter.
			if(checkDate(Long.parseLong(pItem.getDate()) ))   {
				if(pItem.getSentiment()<0){negative++;  }
				if(pItem.getSentiment()==0){neutral++;}
				if(pItem.getSentiment()>0){positive++;}

				try {
					source=pItem.getSource_tag();
					log.debug("  SOURCE %s",source);
					// This local total shadows the field, so the field total is not changed here.
					// A source missing from the profile list gets a new entry starting at 1.
					Long total = sourcesTotals.get(source);
					if (total==null){
						total=new Long(0);
					}
					total= total+1;
					log.debug("  TOTAL %s",total);
					sourcesTotals.put(source, total);
				}
				catch (Exception e) {

				}
			}  
		}
		catch (Exception e) {
			log.exception(e,"");
		}

	}

	public void addItemToTotal(KeyWordDetailData pItem) {

		try {
			if(checkDate(Long.parseLong(pItem.getDate()) ))   {
				// Counts every in-range item into total, apart from the sentiment counters, so
				// total may exceed the sum of positive, neutral and negative.
				total++;
			}  
		}
		catch (Exception e) {
			log.exception(e,"");
		}
	}

	public JSONObject valuesToJSON(){
		JSONObject lvJSON=null;
		try {
			long	kwtotal=positive+neutral+negative;
			// kwTotalCount is set only here, so getKwTotalCount returns 0 until this method has
			// run. Example: positive 2, neutral 4 and negative 4 give kwtotal 10, while total
			// keeps its own count.
			kwTotalCount=kwtotal;
			lvJSON=new JSONObject();
			lvJSON.put("id", id);
			lvJSON.put("total", total);
			lvJSON.put("kwtotal", kwtotal);
			lvJSON.put("positive", positive);
			lvJSON.put("neutral", neutral);
			lvJSON.put("negative", negative);

			log.debug("res: %s",lvJSON.toString());
			log.debug("-------------------------------------------------------");
			return lvJSON;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION::toJSON");

		}

		return null;
	}

	//Source
	public JSONObject valuesBySource(){

		JSONObject lvJSON=null;
		try {
			lvJSON=new JSONObject();
			lvJSON.put("id", id);
			String sourceId;
			long sourceTotal;
			// With sourcesTotals still null this loop throws, and the method logs the exception
			// and returns null.
			for(Map.Entry<String,Long> value : sourcesTotals.entrySet()){
				// Counts are kept by profile name but written by profile id. If two names resolve
				// to the same id, the later put overwrites the earlier one.
				sourceId=VisualIVRProfiles.getInstance().getProfileIdFromName(value.getKey());
				sourceTotal=value.getValue();
				log.debug("id %s --  Source %s sourceId %s  value %s", id,value.getKey(),sourceId,sourceTotal);
				lvJSON.put(sourceId, sourceTotal);
			}
			log.debug("res: %s",lvJSON.toString());
			log.debug("-------------------------------------------------------");
			return lvJSON;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION::toJSON");
		}

		return null;
	}
	/**
	 * @return the log
	 */
	public final LoggerI getLog() {
		return log;
	}
	/**
	 * @param log the log to set
	 */
	public final void setLog(LoggerI log) {
		this.log = log;
	}
	/**
	 * @return the id
	 */
	public final String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public final void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the startDate
	 */
	public final long getStartDate() {
		return startDate;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public final void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	/**
	 * @return the endDate
	 */
	public final long getEndDate() {
		return endDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public final void setEndDate(long endDate) {
		this.endDate = endDate;
	}
	/**
	 * @return the total
	 */
	public final long getTotal() {
		return total;
	}
	/**
	 * @param total the total to set
	 */
	public final void setTotal(long total) {
		this.total = total;
	}
	/**
	 * @return the positive
	 */
	public final long getPositive() {
		return positive;
	}
	/**
	 * @param positive the positive to set
	 */
	public final void setPositive(long positive) {
		this.positive = positive;
	}
	/**
	 * @return the neutral
	 */
	public final long getNeutral() {
		return neutral;
	}
	/**
	 * @param neutral the neutral to set
	 */
	public final void setNeutral(long neutral) {
		this.neutral = neutral;
	}
	/**
	 * @return the negative
	 */
	public final long getNegative() {
		return negative;
	}
	/**
	 * @param negative the negative to set
	 */
	public final void setNegative(long negative) {
		this.negative = negative;
	}

	public final long getKwTotalCount() {
		return kwTotalCount;
	}	

	
	
	//Volume
	public void addItemForVolumeReport(Item pItem) {

		if(checkDate(pItem.getStartTime()) ){
			if(pItem.getSentiment()<0){negative++;  }
			if(pItem.getSentiment()==0){neutral++;}
			if(pItem.getSentiment()>0){positive++;}
		}  
	}

	public JSONObject valuesForVolumeReportToJSON(){
		JSONObject lvJSON=null;
		try {		
			lvJSON=new JSONObject();
			// Replaces total with the sum of the three sentiment counts, dropping anything
			// addItemToTotal or addItemForSLA added.
			updateTotals();
			lvJSON.put("id", id);
			lvJSON.put("total", total);
			lvJSON.put("positive", positive);
			lvJSON.put("negative", negative);
			lvJSON.put("neutral", neutral);
			lvJSON.put("notReviewed", 0);

			return lvJSON;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION::toJSON");

		}

		return null;
	}
	private void updateTotals() {
		total = positive+negative+neutral;
	}
	
	public void addItemForSLA(SLATotals pItem) {

		if(!checkDate(pItem.getStartTime()))  
			return;
		
		total++;
		
		// An item whose SLA time equals the profile SLA counts as within SLA.
		if(pItem.getSlaTime() <= pItem.getProfileSLA())  // item is within SLA 
			slaItems++;
	}

	public JSONObject valuesForSLAReportToJSON(){
		JSONObject lvJSON=null;
		try {		
			lvJSON=new JSONObject();
			lvJSON.put("id", id);
			lvJSON.put("totalItems", total);
			lvJSON.put("slaItems", slaItems);
			lvJSON.put("percent", calculatePercentage());

			return lvJSON;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION::toJSON");

		}

		return null;
	}

	private String calculatePercentage() {

		// Returns "0.00" when nothing is counted, instead of letting float division by zero give
		// NaN. Example: 2 of 3 items gives 66.666… and formats as "66.67", while 1 of 2 gives "50"
		// because no minimum fraction digits are set. The default locale decides the decimal
		// separator.
		if(slaItems==0 || total==0)
			return "0.00";
		
		try{
			float percent = slaItems*100.0f/total;
			DecimalFormat df=new DecimalFormat();
			df.setMaximumFractionDigits(2);
			return df.format(percent);
			
		}
		catch(Exception e){
			log.exception(e, "Exception calculating percentage");
			return "0.00";
		}
	}
}
