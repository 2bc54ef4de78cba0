/*
 * Splits a time range into report buckets and routes items into them. The constructor stores the
 * bucket count and time zone, then, depending on type, builds one of three bucket lists: IVR
 * buckets go into intervals, and sentiment and SLA buckets both go into intervalsForSentiment.
 * Callers then feed items through the matching add method, which offers each item to every bucket
 * so that each bucket decides by its own date range. Finally a generate method returns one JSON
 * object per bucket, in bucket order. Bucket ids are date labels formatted in the stored time
 * zone.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;

public class IntervalTotals {

	LoggerI		          		log							= Log5jImp.getInstance();
	/**
	 * These are the values for the constructor's type argument; any other value leaves every
	 * bucket list empty.
	 */
	public static int FOR_IVR = 0;
	public static int FOR_SENTIMENT = 1;
	public static int FOR_SLA = 2;
	
	/**
	 * Only one list is filled per instance, and the SLA path also fills intervalsForSentiment, so
	 * intervalsForSLA stays empty.
	 */
	List<IntervalValue> intervals = null;
	List<IntervalValueForSentiment> intervalsForSentiment = null;
	List<SLATotals> intervalsForSLA = null;
	
	String timeZone = "";
	/**
	 * Number of daily buckets to build; 0 is replaced by 24 in the daily branches.
	 */
	int totalIntervals = 0;
	/**
	 * Running sum of keyword counts, added to by generateValuesResponseForSentiment and never
	 * reset.
	 */
	long totals = 0;
	
	long SLAPercentage = 0;
	
	public IntervalTotals (long startDate, long endDate, int intervalType, String tz, int type,  int numberOfIntervals) {
		intervals = new ArrayList<IntervalValue>();
		intervalsForSentiment = new ArrayList<IntervalValueForSentiment>();
		intervalsForSLA = new ArrayList<SLATotals>();
		
		// These are stored before dispatching because the daily branches read totalIntervals and
		// every id formatter reads timeZone.
		totalIntervals = numberOfIntervals;
		timeZone = tz;
		if (type == FOR_SENTIMENT) {
			calculateIntervalsForSentiment(startDate, endDate, intervalType);
		} else if (type == FOR_IVR) {
			calculateIntervals(startDate, endDate, intervalType);
		} else if (type == FOR_SLA) {
			calculateIntervalsForSLA(startDate, endDate, intervalType);
		}
		
	}
	
	public void calculateIntervals(long startDate, long endDate, int intervalType) {
		log.debug ("");
		log.debug (" CalculateIntervals()");
		log.debug ("");
		// Bucket width in seconds, added to epoch-second starts; when it is 0 the fixed-width
		// branch returns without creating buckets.
		int offset = Utilities.getOffSet(intervalType);
		log.debug (" offset: "+offset);
		if (intervalType == 6) {
			// one interval per calendar month
			log.debug ("Generate By Date Intervals 1Month: SD %s", startDate);
			long sd = startDate;
			try {
				// startDate is in epoch seconds; its calendar fields are read in the JVM default
				// time zone rather than timeZone, and seconds are dropped when the DateTime is
				// rebuilt.
				Date lvDate = new Date (sd*1000L);
				Calendar lvCal = Calendar.getInstance();
				lvCal.setTime(lvDate);
				int year = lvCal.get(Calendar.YEAR);
				int month = lvCal.get(Calendar.MONTH) + 1;
				int day = lvCal.get(Calendar.DAY_OF_MONTH);
				int hour = lvCal.get(Calendar.HOUR_OF_DAY);
				int min = lvCal.get(Calendar.MINUTE);
				log.debug("  monthly -> DATE: %s/%s/%s : %s:%s",month, day, year, hour, min);
				// Always builds 25 monthly buckets and never consults endDate. Each bucket ends
				// exactly where the next one starts, e.g. from 15 Mar 10:30 the buckets run 15 Mar
				// to 15 Apr, then 15 Apr to 15 May.
				for (int i=0; i< 25;i++) {
					log.debug ("Creating new interval");
					IntervalValue lvInterval = new IntervalValue();
					
					// A start day above 28 is capped at the last day of each month, for the start
					// and the end of a bucket, so the DateTime constructor does not reject days like
					// 31 in February. Once capped, day stays at that value for all later months,
					// e.g. 31 becomes 28 after February and never returns to 31.
					if (day > 28) {
						day = Math.min(day, Utilities.getLastDayOfMonth(month, year));
					}
					DateTime aDate = new DateTime( year, month, day, hour, min, 0);
					sd = aDate.getMillis()/1000;
					lvInterval.setStartDate(sd);
					lvInterval.setId(getSimpleId(sd));
	
					
					// December rolls over to January of the next year, so the end stays after the
					// start.
					if (month < 12) {
						month++;
					} else {
						month = 1;
						year++;
					}
					// The end day is capped separately so a 31st start still gets a valid end,
					// e.g. 31 Jan ends on 28 Feb in a non-leap year.
					aDate = new DateTime( year, month, Math.min(day, Utilities.getLastDayOfMonth(month, year)), hour, min, 0);
					sd = aDate.getMillis()/1000;
					lvInterval.setEndDate(sd);
					log.debug (" - lvInterval ID: %s  || sd: %s  ed: %s",lvInterval.getId(), lvInterval.getStartDate(), lvInterval.getEndDate());

					intervals.add(lvInterval);
				}
			} catch (Exception e) {  log.exception(e, "Exception creating intervals"); }
		} else {
			if (offset == 0 ) {
				return;
			}
			log.debug ("Generate By Month Intervals %s", intervalType);
		
			long sd = startDate;
			try {
				// Builds 25 fixed-width buckets without regard to endDate. Ends are inclusive and
				// the next start is the end plus one, so start 1000 with offset 100 gives
				// [1000,1100], [1101,1201], and so on.
				for (int i=0; i< 25;i++) {
					log.debug ("Creating new interval");
					IntervalValue lvInterval = new IntervalValue();
					lvInterval.setStartDate(sd);
					lvInterval.setEndDate(sd + offset);
					// Types below 4 get an id without the year; all others get the full simple
					// display.
					if (intervalType < 4)
						lvInterval.setId(getIdNoYear(sd));
					else
						lvInterval.setId(getSimpleId(sd));

					intervals.add(lvInterval);
					sd += offset + 1;
				}
			} catch (Exception e) {  log.exception(e, "Exception creating intervals"); }
		}
		log.debug (" Intervals created: "+ intervals.size());
	}
	
	public void calculateIntervalsForSentiment (long startDate, long endDate, int intervalType){
		log.debug (" calculateIntervalsForSentiment() ");
		log.debug ("");
		int offset = Utilities.getOffSet(intervalType);
		log.debug ("offset: "+offset);
		
		// Daily buckets: the first ends at the end of startDate's day in timeZone, and each later
		// bucket starts one second after the previous end.
		if (intervalType == 4) {
			log.debug (" Daily");
			long sd = startDate;
			long ed = Utilities.getEndOfDay(sd, timeZone);
			
			if (totalIntervals == 0) {
				totalIntervals = 24;
			}
			try {
				// Runs exactly totalIntervals times; endDate only changes end values, never the
				// count.
				for (int i=0; i< totalIntervals;i++) {
					log.debug ("Creating new interval");
					IntervalValueForSentiment lvInterval = new IntervalValueForSentiment();
					lvInterval.setStartDate(sd);
					lvInterval.setEndDate(ed);
					lvInterval.setId(getSimpleId(sd));
					intervalsForSentiment.add(lvInterval);
					log.debug ("ST %s ET %s EoD %s", sd, endDate, ed);
					sd = ed + 1 ;
					// The test uses the end just stored: if it already passed endDate, the next
					// end becomes endDate, otherwise it moves forward one day.
					if (ed > endDate) {
						ed = endDate;
					}  else {
						ed += 86400L;
					}
					
				}
				// Returning here skips the monthly and fixed-width branches; an exception instead
				// falls through to the code below with intervalType still 4.
				return;
			} catch (Exception e) {  log.exception(e, "Exception creating intervals"); }
		}
		// Same monthly stepping and day capping as in calculateIntervals, but 25 sentiment buckets
		// are added to intervalsForSentiment.
		if (intervalType == 6) {
			log.debug ("Generate By Date Intervals 1Month: SD %s", startDate);
			long sd = startDate;
			try {
				Date lvDate = new Date (sd*1000L);
				Calendar lvCal = Calendar.getInstance();
				lvCal.setTime(lvDate);
				int year = lvCal.get(Calendar.YEAR);
				int month = lvCal.get(Calendar.MONTH) + 1;
				int day = lvCal.get(Calendar.DAY_OF_MONTH);
				int hour = lvCal.get(Calendar.HOUR_OF_DAY);
				int min = lvCal.get(Calendar.MINUTE);
				log.debug("  monthly -> DATE: %s/%s/%s : %s:%s",month, day, year, hour, min);
				for (int i=0; i< 25;i++) {
					log.debug ("Creating new interval");
					IntervalValueForSentiment lvInterval = new IntervalValueForSentiment();
					
					if (day > 28) {
						day = Math.min(day, Utilities.getLastDayOfMonth(month, year));
					}
					DateTime aDate = new DateTime( year, month, day, hour, min, 0);
					sd = aDate.getMillis()/1000;
					lvInterval.setStartDate(sd);
					lvInterval.setId(getSimpleId(sd));
	
					
					if (month < 12) {
						month++;
					} else {
						month = 1;
						year++;
					}
					aDate = new DateTime( year, month, Math.min(day, Utilities.getLastDayOfMonth(month, year)), hour, min, 0);
					sd = aDate.getMillis()/1000;
					lvInterval.setEndDate(sd);
					log.debug (" - lvInterval ID: %s  || sd: %s  ed: %s",lvInterval.getId(), lvInterval.getStartDate(), lvInterval.getEndDate());

					intervalsForSentiment.add(lvInterval);
				}
			} catch (Exception e) {  log.exception(e, "Exception creating intervals"); }
		} else {
			if (offset == 0 ) {
				return;
			}
			log.debug ("Generate By type %s", intervalType);
		
			long sd = startDate;
			try {
				// Builds at most 24 buckets, all using ids without the year regardless of type.
				for (int i=0; i< 24;i++) {
					log.debug ("Creating new interval");
					IntervalValueForSentiment lvInterval = new IntervalValueForSentiment();
					long ed = sd + offset ;
					lvInterval.setStartDate(sd);
					lvInterval.setEndDate(ed);
					lvInterval.setId(getIdNoYear(sd));

					intervalsForSentiment.add(lvInterval);
					log.debug ("ST %s ET %s EoD %s", sd, endDate, ed);
					sd = ed + 1 ;
					if (ed > endDate) {
						ed = endDate;
					}  else {
						ed += offset;
					}
					// Stops after the first bucket whose end passes endDate, so the last bucket
					// can reach beyond it: start 0, offset 100 and endDate 250 give [0,100],
					// [101,201], [202,302].
					if (sd > endDate + 1) {
						break;
					}
				}
			} catch (Exception e) {  log.exception(e, "Exception creating intervals"); }
		}
		log.debug (" Intervals reg created: "+ intervals.size() + " or for sentiment " +intervalsForSentiment.size());
				
	}
	
	/**
	 * Builds the same buckets as calculateIntervalsForSentiment, as IntervalValueForSentiment
	 * objects in intervalsForSentiment, which is the list addItemForSLA and
	 * generateValuesResponseForSLAReport read.
	 */
	public void calculateIntervalsForSLA (long startDate, long endDate, int intervalType){
		log.debug (" calculateIntervalsForSLA() ");
		log.debug ("");
		int offset = Utilities.getOffSet(intervalType);
		log.debug ("offset: "+offset);
		
		if (intervalType == 4) {
			log.debug (" Daily");
			long sd = startDate;
			long ed = Utilities.getEndOfDay(sd, timeZone);
			
			if (totalIntervals == 0) {
				totalIntervals = 24;
			}
			try {
				for (int i=0; i< totalIntervals;i++) {
					log.debug ("Creating new interval");
					IntervalValueForSentiment lvInterval = new IntervalValueForSentiment();
					lvInterval.setStartDate(sd);
					lvInterval.setEndDate(ed);
					lvInterval.setId(getSimpleId(sd));
					intervalsForSentiment.add(lvInterval);
					log.debug ("ST %s ET %s EoD %s", sd, endDate, ed);
					sd = ed + 1 ;
					if (ed > endDate) {
						ed = endDate;
					}  else {
						ed += 86400L;
					}
					
				}
				return;
			} catch (Exception e) {  log.exception(e, "Exception creating intervals calculateIntervalsForSLA"); }
		}
		
		if (intervalType == 6) {
			log.debug ("Generate By Date Intervals 1Month: SD %s", startDate);
			long sd = startDate;
			try {
				Date lvDate = new Date (sd*1000L);
				Calendar lvCal = Calendar.getInstance();
				lvCal.setTime(lvDate);
				int year = lvCal.get(Calendar.YEAR);
				int month = lvCal.get(Calendar.MONTH) + 1;
				int day = lvCal.get(Calendar.DAY_OF_MONTH);
				int hour = lvCal.get(Calendar.HOUR_OF_DAY);
				int min = lvCal.get(Calendar.MINUTE);
				log.debug("  monthly -> DATE: %s/%s/%s : %s:%s",month, day, year, hour, min);
				for (int i=0; i< 25;i++) {
					log.debug ("Creating new interval");
					IntervalValueForSentiment lvInterval = new IntervalValueForSentiment();
					
					if (day > 28) {
						day = Math.min(day, Utilities.getLastDayOfMonth(month, year));
					}
					DateTime aDate = new DateTime( year, month, day, hour, min, 0);
					sd = aDate.getMillis()/1000;
					lvInterval.setStartDate(sd);
					lvInterval.setId(getSimpleId(sd));
	
					
					if (month < 12) {
						month++;
					} else {
						month = 1;
						year++;
					}
					aDate = new DateTime( year, month, Math.min(day, Utilities.getLastDayOfMonth(month, year)), hour, min, 0);
					sd = aDate.getMillis()/1000;
					lvInterval.setEndDate(sd);
					log.debug (" - lvInterval ID: %s  || sd: %s  ed: %s",lvInterval.getId(), lvInterval.getStartDate(), lvInterval.getEndDate());

					intervalsForSentiment.add(lvInterval);
				}
			} catch (Exception e) {  log.exception(e, "Exception creating intervals"); }
		} else {
			if (offset == 0 ) {
				return;
			}
			log.debug ("Generate By type %s", intervalType);
		
			long sd = startDate;
			try {
				for (int i=0; i< 24;i++) {
					log.debug ("Creating new interval");
					IntervalValueForSentiment lvInterval = new IntervalValueForSentiment();
					long ed = sd + offset ;
					lvInterval.setStartDate(sd);
					lvInterval.setEndDate(ed);
					lvInterval.setId(getIdNoYear(sd));

					intervalsForSentiment.add(lvInterval);
					log.debug ("ST %s ET %s EoD %s", sd, endDate, ed);
					sd = ed + 1 ;
					if (ed > endDate) {
						ed = endDate;
					}  else {
						ed += offset;
					}
					if (sd > endDate + 1) {
						break;
					}
				}
			} catch (Exception e) {  log.exception(e, "Exception creating intervals"); }
		}
		log.debug (" Intervals reg created: "+ intervals.size() + " or for sentiment " +intervalsForSentiment.size());
				
	}
	
	/**
	 * Label without the year for the given epoch seconds, formatted in timeZone.
	 */
	private String getIdNoYear(long sd) {
		String date = Utilities.getDateDisplayNoYear(sd, timeZone);
		log.debug ("   --  %s tz %s ->  %s",sd, timeZone, date);
		
		return date;
	}
	
	private String getSimpleId(long sd) {
		
		return Utilities.getSimpleDisplay(sd, timeZone);
	}
	
	
	/**
	 * Each item is offered to every IVR bucket, and IntervalValue.addItem counts it only where its
	 * date falls.
	 */
	public void addItemToInterval (VivrTotalsOverTime pItem) {
		for (IntervalValue lvInterval : intervals) {
			lvInterval.addItem(pItem);
		}
	}
	
	/**
	 * Returns one JSON object per bucket in list order; an exception ends the loop, and the
	 * objects built so far are returned.
	 */
	public JSONArray generateValuesResponse(){
		JSONArray result = new JSONArray();
		try {
			for (IntervalValue lvInterval : intervals) {
				result.put(lvInterval.valuesToJSON());
			}
		} catch (Exception e ) {}
		return result;
	}
	
	public void addItemToIntervalForSentiment (KeyWordDetailData pItem) {
		for (IntervalValueForSentiment lvInterval : intervalsForSentiment) {
			lvInterval.addItem(pItem);
		}
	}
	
	public void addItemToTotal (KeyWordDetailData pItem) {
		for (IntervalValueForSentiment lvInterval : intervalsForSentiment) {
			lvInterval.addItemToTotal(pItem);
		}
	}
	
	/**
	 * Also adds each bucket's keyword total to totals, so getTotals reflects this only after a
	 * call, and each repeated call adds the totals again.
	 */
	public JSONArray generateValuesResponseForSentiment(){
		JSONArray result = new JSONArray();
		try {
			for (IntervalValueForSentiment lvInterval : intervalsForSentiment) {
				result.put(lvInterval.valuesToJSON());
				totals += lvInterval.getKwTotalCount();
			}
		} catch (Exception e ) {}
		return result;
	}
	
	public JSONArray generateBreakOutBySources(){
		JSONArray result = new JSONArray();
		try {
			for (IntervalValueForSentiment lvInterval : intervalsForSentiment) {
				result.put(lvInterval.valuesBySource());
			}
		} catch (Exception e ) {}
		return result;
	}
	
	/**
	 * An exception stops the item from being offered to the remaining buckets and is logged.
	 */
	public void addItemToIntervalForVolumeReport(Item pItem) {
		try {
			for (IntervalValueForSentiment lvInterval : intervalsForSentiment) {
				lvInterval.addItemForVolumeReport(pItem);
			}
		} catch (Exception e) { log.exception(e, "Exception adding items to interval for volume report");	}
	}
	
	public JSONArray generateValuesResponseForVolumeReport(){
		JSONArray result = new JSONArray();
		try {
			for (IntervalValueForSentiment lvInterval : intervalsForSentiment) {
				result.put(lvInterval.valuesForVolumeReportToJSON());
			}
		} catch (Exception e ) {}
		return result;
	}
	
	/**
	 * SLA items go to the same sentiment-type buckets that the SLA calculation filled.
	 */
	public void addItemForSLA (SLATotals pItem) {
		try {
			for (IntervalValueForSentiment lvInterval : intervalsForSentiment) {
				lvInterval.addItemForSLA(pItem);
			}
		} catch (Exception e) { log.exception(e, "Exception adding items to interval for volume report");	}
	}
	
	public JSONArray generateValuesResponseForSLAReport () {
		JSONArray result = new JSONArray();
		try {
			for (IntervalValueForSentiment lvInterval : intervalsForSentiment) {
				result.put(lvInterval.valuesForSLAReportToJSON());
			}
		} catch (Exception e ) {}
		return result;
	}
	
	public long getTotals(){
		return totals;
	}
	
	
	public void setSLAPercentage(long percentage) {
		this.SLAPercentage = percentage;
	}
	
}
