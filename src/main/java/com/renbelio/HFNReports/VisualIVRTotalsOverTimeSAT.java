/*
 * Sorts one tenant's survey results into time intervals that end at a given moment, labelled by
 * profile name or by media label. getData empties itemsList and dispatches on the type code. The
 * chosen method connects, derives the window start with calculateStartPeriod, and loads every
 * matching result into itemsList as a dated concept. It also registers each concept with the
 * VisualIVRProfiles singleton. itemsOverTimeIntervals then feeds the queue to IntervalTotals,
 * whose generated values are returned. Errors are logged and give an empty array rather than an
 * exception.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;

/**
 * Builds a per-interval total of survey results, ending at a given time, by profile name or media
 * label. Rows are collected in itemsList, an instance field that getData empties on each call.
 */
public class VisualIVRTotalsOverTimeSAT 
{
	LoggerI log = Log5jImp.getInstance();

	public static final int PROFILE = 1;
	public static final int MEDIA = 2;

	/**
	 * A run method fills this queue and itemsOverTimeIntervals reads it within the same getData
	 * call, so it carries state between those two steps.
	 */
	ConcurrentLinkedQueue<VivrTotalsOverTime>	itemsList = new ConcurrentLinkedQueue<VivrTotalsOverTime>();
	
	
	/**
	 * Only the end of the range is passed in; the start is derived from the interval code.
	 */
	public JSONArray getData( long tenantId, long  filterReportDateRangeEnd, int filterIntervals, String timezone, int type )
	{
		log.debug("");
		log.debug("VisualIVRTotalsOverTimeSAT.getData()");
		log.debug("  Params - Tenant %s,  DRE %s, INTERVALS %s TYPE %s TZ %s ", tenantId, filterReportDateRangeEnd,  filterIntervals, type, timezone);
		log.debug("");
		// The queue is cleared first so that rows from an earlier call on this instance are not
		// counted again.
		itemsList.clear();

		switch ( type )
		{
			case PROFILE:
				return runCSATbyPROFILE( tenantId, filterReportDateRangeEnd, filterIntervals, timezone );
	
			case MEDIA:
				return runCSATbyMEDIA( tenantId, filterReportDateRangeEnd, filterIntervals, timezone );
				
		}

		// Any type other than PROFILE or MEDIA returns an empty array.
		return new JSONArray();
	}


	private JSONArray runCSATbyPROFILE( long tenantId, long endPeriod, int filterIntervals, String timezone )
	{
		log.debug("VisualIVRTotalsOverTimeSAT::runCSATbyPROFILE ");
		JSONArray result = new JSONArray();
		
		try 
		{
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  VisualIVRTotalsOverTimeSAT::runCSATbyPROFILE - ", tenantId );
			return new JSONArray();
		} 

		ODBCAccess odbcAccess = new ODBCAccess();

		if ( ! odbcAccess.ConnectToContext( Reports.mODBCContext ) ) 
			return result;

	    // The start is computed after connecting, so on a negative start this method must close
	    // the connection itself before returning.
	    long startPeriod = calculateStartPeriod( endPeriod, filterIntervals, timezone );
		// A negative start covers two cases: an unknown interval code (-1), and an end so early
		// that subtracting the span drops below zero. For example, end 10000 with code 1 gives
		// 10000 - 21599 = -11599, and the report is empty.
		if ( startPeriod < 0 )
		{
			odbcAccess.Disconnect();
			return result;
		}

	    try 
	    {
			String lvQuery =  "SELECT profiles.name as pName, "; 

			lvQuery += "surveyresults.creationtime as time ";
			
			lvQuery += "FROM surveyresults ";
			lvQuery += "LEFT JOIN profiles ON surveyresults.profileid = `profiles`.id ";

			// Placeholder order here is start, end, tenant, unlike the sentiment queries, and the
			// SetField indexes below follow that order.
			lvQuery += "WHERE surveyresults.creationtime BETWEEN ? AND ? ";
			lvQuery += " AND surveyresults.deletionTime = 0 ";
			lvQuery += "AND surveyresults.tenantId = ? ";
			
			// Rows come newest first, and itemsList keeps that order when it hands them to
			// IntervalTotals.
			lvQuery += "ORDER BY surveyresults.creationtime DESC";

			odbcAccess.CreatePrepareStatement(lvQuery);
			
			odbcAccess.SetField(1, startPeriod);
			odbcAccess.SetField(2, endPeriod);
			odbcAccess.SetField(3, tenantId);

			log.debug("");
			log.debug("tenantId[%s]:  VisualIVRTotalsOverTimeSAT::runCSATbyPROFILE", tenantId );
			log.debug("  - query [%s]", lvQuery);
			log.debug("  - param st[%s] ep[%s] ", startPeriod, endPeriod);
			log.debug("");
			
			ResultSet r = odbcAccess.Select();

			while ( r.next() ) 
			{
				VivrTotalsOverTime lvData = new VivrTotalsOverTime();
				try
				{
					String name = r.getString("pName");
					// Results without a matching profile are skipped, so they never reach an
					// interval.
					if (name==null)
						continue;
					
					lvData.setDate( r.getLong("time"));
					lvData.setConcept( name );
					
					// Lets grab the profile here
					VisualIVRProfiles.getInstance().createNewProfile(name);
					
					itemsList.add(lvData);
				}
				catch ( Exception e )
				{
					log.exception(e, "Exception parsing item S");
				}
			}
			
			log.debug("");
			log.debug(" -> Total profiles found %s", VisualIVRProfiles.getInstance().getProfiles().size());
			for (Map.Entry<String, VivrProfileData> value : VisualIVRProfiles.getInstance().getProfiles().entrySet()) 
			{
				log.debug("      %s", value.getKey());
			}
			log.debug("");
			
			// This is reached only if the whole loop completes. An exception earlier leaves result
			// empty, even when itemsList already holds rows.
			result = itemsOverTimeIntervals( startPeriod, endPeriod, timezone, filterIntervals );

		} 
		catch ( Exception e )
		{
			log.exception(e, "VisualIVRTotalsOverTimeSAT::runCSATbyPROFILE - EXCEPTION ");
		}
		finally
		{
			odbcAccess.Disconnect();
		}

		return result;
	}


	private JSONArray runCSATbyMEDIA( long tenantId, long endPeriod, int filterIntervals, String timezone )
	{
		log.debug("VisualIVRTotalsOverTimeSAT::runCSATbyMEDIA ");
		JSONArray result = new JSONArray();
		
		try 
		{
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  VisualIVRTotalsOverTimeSAT::runCSATbyMEDIA - ", tenantId );
			return new JSONArray();
		} 

		ODBCAccess odbcAccess = new ODBCAccess();

		if ( ! odbcAccess.ConnectToContext( Reports.mODBCContext ) ) 
			return result;

	    long startPeriod = calculateStartPeriod( endPeriod, filterIntervals, timezone );
		if ( startPeriod < 0 )
		{
			odbcAccess.Disconnect();
			return result;
		}

	    try 
	    {
			String lvQuery =  "SELECT fromMedia, "; 

			lvQuery += "surveyresults.creationtime as time ";
			
			lvQuery += "FROM surveyresults ";
			lvQuery += "LEFT JOIN profiles ON surveyresults.profileid = `profiles`.id ";

			lvQuery += "WHERE surveyresults.creationtime BETWEEN ? AND ? ";
			lvQuery += " AND surveyresults.deletionTime = 0 ";
			lvQuery += "AND surveyresults.tenantId = ? ";
			
			lvQuery += "ORDER BY surveyresults.creationtime DESC";

			odbcAccess.CreatePrepareStatement(lvQuery);
			
			odbcAccess.SetField(1, startPeriod);
			odbcAccess.SetField(2, endPeriod);
			odbcAccess.SetField(3, tenantId);

			log.debug("");
			log.debug("tenantId[%s]:  VisualIVRTotalsOverTimeSAT::runCSATbyMEDIA", tenantId );
			log.debug("  - query [%s]", lvQuery);
			log.debug("  - param st[%s] ep[%s] ", startPeriod, endPeriod);
			log.debug("");
			
			ResultSet r = odbcAccess.Select();

			while ( r.next() ) 
			{
				VivrTotalsOverTime lvData = new VivrTotalsOverTime();
				try
				{
					// getInt returns 0 for SQL NULL, so results without a media code are not
					// skipped here; they are labelled as code 0. Negative codes are not filtered
					// either.
					int media = r.getInt("fromMedia");
					
					lvData.setDate( r.getLong("time"));
					lvData.setConcept( Utilities.getClusterType(media) );
					
					// Lets grab the profile here
					VisualIVRProfiles.getInstance().createNewProfile( Utilities.getClusterType(media) );
					
					itemsList.add(lvData);
				}
				catch ( Exception e )
				{
					log.exception(e, "Exception parsing item S");
				}
			}
			
			log.debug("");
			log.debug(" -> Total profiles found %s", VisualIVRProfiles.getInstance().getProfiles().size());
			for (Map.Entry<String, VivrProfileData> value : VisualIVRProfiles.getInstance().getProfiles().entrySet()) 
			{
				log.debug("      %s - %s", value.getValue().getName(), value.getValue().getId());
			}
			log.debug("");

			result = itemsOverTimeIntervals( startPeriod, endPeriod, timezone, filterIntervals );
		} 
		catch ( Exception e )
		{
			log.exception(e, "VisualIVRTotalsOverTimeSAT::runCSATbyMEDIA - EXCEPTION ");
		}
		finally
		{
			odbcAccess.Disconnect();
		}

		return result;
	}


	/**
	 * Start of the reporting window in seconds for the given interval type,
	 * or -1 if the interval type is unknown.
	 */
	private long calculateStartPeriod(long endPeriod, int filterIntervals, String timezone) 
	{
		log.debug("");
		log.debug("  [calculateStartPeriod]");
		log.debug("  [EP %s - I %s]", endPeriod, filterIntervals);

		long res = -1;

		try {
			if (filterIntervals==1) 
			{
				// Each fixed span is one second short of a whole period, so with the inclusive
				// BETWEEN the window holds exactly that many seconds. 60*360-1 = 21599 covers six
				// hours. With end 100000, code 3 gives 100000 - 86399 = 13601, and 13601 through
				// 100000 spans 86400 seconds.
				int back = 60*360-1;
				res=(endPeriod-back);
			}
			if (filterIntervals==2) 
			{
				int back = 60*720-1;
				res=(endPeriod-back);
			}
			if (filterIntervals==3) 
			{
				int back = 3600*24-1;
				res=(endPeriod-back);
			}
			if (filterIntervals==4) 
			{
				// Code 4 steps back 24 days and code 5 steps back 168 days, both in seconds;
				// 3600*24*168 = 14515200 still fits in an int.
				int back = 3600*24*24-1;
				res=(endPeriod-back);
			}
			if (filterIntervals==5) 
			{
				int back = 3600*24*168-1;
				res=(endPeriod-back);
			}
			if (filterIntervals==6) 
			{
				// Monthly
				log.debug("");
				// endPeriod is in seconds, so it is multiplied by 1000 for the millisecond-based
				// Date.
				java.sql.Date lvDate = new java.sql.Date(endPeriod * 1000L);
				// TimeZone.getTimeZone falls back to GMT for an unrecognised id, so a bad timezone
				// string shifts the wall-clock fields instead of failing.
				Calendar lvCal = Calendar.getInstance(TimeZone.getTimeZone(timezone));

				lvCal.setTime(lvDate);
				int year = lvCal.get(Calendar.YEAR);
				int month = lvCal.get(Calendar.MONTH)+1;
				int day = lvCal.get(Calendar.DAY_OF_MONTH);
				int hour = lvCal.get(Calendar.HOUR_OF_DAY);
				// Seconds are not read, so the monthly start is truncated to the whole minute, and
				// the division by 1000 below is then exact.
				int min = lvCal.get(Calendar.MINUTE);

				log.debug("  [monthly -> DATE: %s/%s/%s : %s:%s]", month, day, year, hour, min);

				// Goes back two years from the same wall-clock time in the Calendar's zone. A
				// Feb 29 end date becomes Feb 28.
				DateTime aDate = new DateTime(year, month, day, hour, min, 0, DateTimeZone.forTimeZone(lvCal.getTimeZone())).minusYears(2);

				res = aDate.getMillis() / 1000;
			}
		} 
		catch (Exception e) 
		{
		}

		// Any exception in the branches above is swallowed. If it comes before res is set, res
		// stays at -1, which callers treat as no report.
		log.debug("  [res %s]", res);
		log.debug("");
		return res;
	}


	/**
	 * Here we parse the itemsList and figure out the IntervalsTotals.
	 * 
	 * @param startDate
	 * @param endDate
	 * @param timeZone
	 * @param filterIntervals
	 * @return
	 */
	private JSONArray itemsOverTimeIntervals(long startDate, long endDate, String timeZone, int filterIntervals)
	{
		JSONArray result = new JSONArray();

		// An empty queue returns an empty array without building IntervalTotals.
		if ( itemsList.isEmpty() )
			return result;

		// IntervalTotals receives the same window, interval code and zone that bounded the query.
		IntervalTotals lvIntervalTotals = new IntervalTotals( startDate, endDate, filterIntervals, timeZone, IntervalTotals.FOR_IVR, 0);

		// The queue is walked in insertion order, which is creation time descending from the
		// query.
		for ( VivrTotalsOverTime lvItem : itemsList )
		{
			// And now lets add the items one by one to the respective
			// intervals.
			lvIntervalTotals.addItemToInterval(lvItem);
		}

		// So now we just store the results per interval into the JSON.
		return lvIntervalTotals.generateValuesResponse();
	}


}
