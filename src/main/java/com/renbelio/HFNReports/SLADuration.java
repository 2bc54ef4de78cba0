/*
 * Computes how much of a time span falls inside a tenant's working hours, skipping holidays and
 * weekdays without hours. A constructor loads the tenant's holidays and one of two weekly working
 * frames from the database into two in-memory collections. When no frame rows are found, it fills
 * defaults; after that the calculation methods only read those collections. calculateElapsedTime
 * walks day by day from the start of the creation day, clips each day's working interval to the
 * creation and age instants, and sums the pieces into a Duration.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Interval;

public class SLADuration
{
	/**
	 * Holidays as UTC midnights, built from epoch seconds in the database and compared against
	 * each processed day's local date taken at UTC midnight.
	 */
	private Set<DateTime>  mTenantHolidays       = new HashSet<DateTime>();
	/**
	 * Working frame keyed by weekday number; lookups use Joda's getDayOfWeek, so stored day
	 * numbers must run Monday as 1 through Sunday as 7. A later row for the same day replaces an
	 * earlier one.
	 */
	private Map<Integer, WorkingDay> mTenantWorkingHours = new HashMap<Integer, WorkingDay>();

	/**
	 * The load methods only add entries and both constructors fill the map when it is empty, so
	 * after construction this returns true.
	 */
	public boolean gotOffHours(){
		if (!mTenantWorkingHours.isEmpty() ) { return true;}
		if (!mTenantWorkingHours.isEmpty())  { return true;}
		return false;
	}

	public SLADuration(Long aTenantId) 
	{
		loadTenantHolidaysFromDatabase(aTenantId);
		loadTenantWorkingHours(aTenantId);

		// With no rows, or a failed load, every weekday gets 00:00 to 23:59, so a full day counts
		// 23 h 59 min rather than 24 h.
		if (mTenantWorkingHours.isEmpty())									/* if none enabled, add all days */
		{	
			for (int i=1; i<=7; i++)
			{
				WorkingDay 	workDay		= new WorkingDay(i, 0, 0, 23, 59);
				mTenantWorkingHours.put(workDay.getDay(), workDay);
			}
		}
	}

	/**
	 * The boolean value is never read; passing it only selects this overload, which uses the
	 * alternate columns.
	 */
	public SLADuration(Long aTenantId, boolean second)		/* second working frame */
	{
		loadTenantHolidaysFromDatabase(aTenantId);
		loadTenantWorkingHoursSecondFrame(aTenantId);
		
		if (mTenantWorkingHours.isEmpty())				/* if none enabled, add empty days: the first frame already counts the whole day */
		{	
			for (int i=1; i<=7; i++)
			{
				// Zero-length frames give each day no working time, so this frame adds nothing
				// unless rows exist.
				WorkingDay 	workDay = new WorkingDay(i, 0, 0, 0, 0);
				mTenantWorkingHours.put(workDay.getDay(), workDay);
			}
		}
	}
	
	/**
	 * Reads every row for the tenant into the map over its own connection, which is closed in
	 * finally. On a driver or query failure it logs and returns, keeping any rows already added;
	 * the constructor supplies defaults only if the map is still empty.
	 */
	public void loadTenantWorkingHours(Long aTenantId)	/* first working frame day, startHour, startMin... */
	{
		LoggerI 	log	= Log5jImp.getInstance();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) 
		{
			log.exception(e, "tenantId[%s]:  SLADuration::loadTenantWorkingHours EXCEPTION ", aTenantId.toString() );
			return;
		}
		ODBCAccess  	odbcAccess 	= new ODBCAccess();
		String 			lvQuery		= null;
		if (odbcAccess.ConnectToContext(Reports.mODBCContext)) 
		{
			try 
			{
				lvQuery = "	SELECT day,startHour,startMin,endHour,endMin FROM tenantworkinghours WHERE tenantId = ?";
				odbcAccess.CreatePrepareStatement(lvQuery);
				odbcAccess.SetField(1, aTenantId);
				ResultSet r = odbcAccess.Select();
				while(r.next()) 
				{
					WorkingDay 	workDay = new WorkingDay(r.getInt("day"),  r.getInt("startHour"),r.getInt("startMin"), r.getInt("endHour"), r.getInt("endMin"));
					mTenantWorkingHours.put(workDay.getDay(), workDay);
					log.debug("WORKINGHOURS:: day[%d]  Hour[%d] Min[%d] End Hour[%d] End Min[%d]",workDay.getDay(), workDay.getStartHour(), workDay.getStartMin(), workDay.getEndHour(), workDay.getEndMin());
				}
			} 
			catch (Exception e) 
			{
				log.exception(e, "tenantId[%s]: SLADuration::loadTenantWorkingHours EXCEPTION select ", aTenantId.toString() );
			} 
			finally 
			{
				odbcAccess.Disconnect();
			}
		}
		return;		
	}	

	/**
	 * Same flow as loadTenantWorkingHours but reads the day2 to endMin2 columns, putting them into
	 * the same map.
	 */
	public void loadTenantWorkingHoursSecondFrame(Long aTenantId)	/* second working frame day2, startHour2, startMin2 ... */
	{
		LoggerI 	log	= Log5jImp.getInstance();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) 
		{
			log.exception(e, "tenantId[%s]:  SLADuration::loadTenantWorkingHoursSecondFrame EXCEPTION ", aTenantId.toString() );
			return;
		}
		ODBCAccess  	odbcAccess 	= new ODBCAccess();
		String 			lvQuery		= null;
		if (odbcAccess.ConnectToContext(Reports.mODBCContext)) 
		{
			try 
			{
				lvQuery = "	SELECT day2,startHour2,startMin2,endHour2,endMin2 FROM tenantworkinghours WHERE tenantId = ?";
				odbcAccess.CreatePrepareStatement(lvQuery);
				odbcAccess.SetField(1, aTenantId);
				ResultSet r = odbcAccess.Select();
				while(r.next()) 
				{
					WorkingDay 	workDay = new WorkingDay(r.getInt("day2"),  r.getInt("startHour2"),r.getInt("startMin2"), r.getInt("endHour2"), r.getInt("endMin2"));
					mTenantWorkingHours.put(workDay.getDay(), workDay);
					log.debug("WORKINGHOURS:: day[%d]  Hour[%d] Min[%d] End Hour[%d] End Min[%d]",workDay.getDay(), workDay.getStartHour(), workDay.getStartMin(), workDay.getEndHour(), workDay.getEndMin());
				}
			} 
			catch (Exception e) 
			{
				log.exception(e, "tenantId[%s]: SLADuration::loadTenantWorkingHoursSecondFrame EXCEPTION select ", aTenantId.toString() );
			} 
			finally 
			{
				odbcAccess.Disconnect();
			}
		}
		return;		
	}

	/**
	 * Each holidayTime is taken as epoch seconds, multiplied by 1000 and truncated to UTC
	 * midnight, so any instant within a UTC day marks that whole day. A failure is logged and
	 * leaves the set partly or wholly empty, and then no day is skipped as a holiday.
	 */
	public void loadTenantHolidaysFromDatabase(Long aTenantId)
	{
		LoggerI 	log	= Log5jImp.getInstance();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) 
		{
			log.exception(e, "tenantId[%s]:  SLADuration::loadTenantHolidaysFromDatabase EXCEPTION ", aTenantId.toString() );
			return;
		}
		ODBCAccess  	odbcAccess 	= new ODBCAccess();
		String 			lvQuery		= null;
		if (odbcAccess.ConnectToContext(Reports.mODBCContext)) 
		{
			try 
			{
				lvQuery = "	SELECT holidayTime FROM tenantholidays WHERE tenantId = ?";
				odbcAccess.CreatePrepareStatement(lvQuery);
				odbcAccess.SetField(1, aTenantId);
				ResultSet r = odbcAccess.Select();
				DateTimeZone dtz = DateTimeZone.forID("UTC");
				while(r.next()) 
				{
					mTenantHolidays.add(new DateTime(r.getLong("holidayTime")*1000, dtz).withTimeAtStartOfDay());
				}
			} 
			catch (Exception e) 
			{
				log.exception(e, "tenantId[%s]: SLADuration::loadTenantHolidaysFromDatabase EXCEPTION select ", aTenantId.toString() );
			} 
			finally 
			{
				odbcAccess.Disconnect();
			}
		}
		return;		
	}

	public Duration calculateElapsedTime(Timestamp aTicketBegin, Timestamp aTicketEnd, DateTimeZone aDateTimeZoneId)
	{
		// The Timestamps keep their instant; the zone only decides which local day and office
		// hours apply.
		DateTime begin =  new DateTime(aTicketBegin, aDateTimeZoneId);
		DateTime end   =  new DateTime(aTicketEnd, aDateTimeZoneId);

		return calculateElapsedTime(begin, end, aDateTimeZoneId);
	}

	
	/*
	* Given a ticket created date and a date to consider it closed or ticket age, calculate the 
	* elapsedTime in Working Hours.
	* 
	*/
	public Duration calculateElapsedTime(DateTime aTicketCreated, DateTime aTicketAge, DateTimeZone aDateTimeZoneId)
	{		
		/* Processing Interval is the start/end date being currently processed within working hours */ 
		DateTime dateBeingProcessed 	= new DateTime(aTicketCreated, aDateTimeZoneId).withTimeAtStartOfDay();
		// The first day runs from the local midnight of the creation day to the next midnight.
		Interval processingInterval 	= getEntireDayIntervalForDate(dateBeingProcessed);
		// A null argument gives a zero-length Duration, the starting sum.
		Duration elapsedTime 			= new Duration(null);

		// The loop continues while the day interval holds aTicketAge or ends at or before it, that
		// is while the day starts no later than the age. Example: created Monday 10:00, age
		// Tuesday 11:00, frame 09:00 to 17:00 gives 7 h on Monday plus 2 h on Tuesday, 9 h in all.
		for (; processingInterval.contains(aTicketAge) || processingInterval.isBefore(aTicketAge) ; processingInterval = getEntireDayIntervalForDate(dateBeingProcessed))
		{

			Interval workingHours = getWorkingIntervalForDate(dateBeingProcessed, aDateTimeZoneId);

			/* Match the Start by Ticket creation */
			if (processingInterval.contains(aTicketCreated))
			{
				// Creation before office hours leaves that day's full frame.
				if (workingHours.getStart().isAfter(aTicketCreated))/* Current in the future */
				{
				}
				else if (workingHours.contains(aTicketCreated))
				{
					// Creation inside office hours counts only from the creation instant.
					workingHours = workingHours.withStart(aTicketCreated) ;
				}
				else if (workingHours.getEnd().isBefore(aTicketCreated) || workingHours.getEnd().isEqual(aTicketCreated))	/* Current hours are in the past */
				{
					workingHours = new Interval(aTicketCreated,aTicketCreated);	/* Ticket starting after hours (add zero)*/
				}
			}

			/* Match the End with ticket Age */
			if (processingInterval.contains(aTicketAge))
			{
				// An age before office hours counts nothing for its day.
				if (workingHours.getStart().isAfter(aTicketAge)) /* Ticket age before Working Hours */
				{
					workingHours = new Interval(aTicketAge,aTicketAge); 
				}
				else if (workingHours.contains(aTicketAge))
				{
					// Cuts the day at the age; when the same day also holds the creation, this
					// leaves just the span from creation to age.
					workingHours = workingHours.withEnd(aTicketAge) ;
				}
				else if (workingHours.getEnd().isBefore(aTicketAge)) /* Current hours are in the past */
				{
					
				}
			}


			// Days strictly between creation and age add their whole frame, while holidays and
			// days without a frame add zero.
			elapsedTime = elapsedTime.plus(workingHours.toDuration());
			dateBeingProcessed = dateBeingProcessed.plusDays(1);
		}

		return elapsedTime;
	}

	/*
	 * return the startDate to 23:59:59
	 */
	private Interval getEntireDayIntervalForDate(DateTime start) 
	{		
		// One calendar day in the date's zone. plusDays keeps the local time, so across a
		// daylight-saving change the interval is 23 or 25 hours.
		DateTime end = start.plusDays(1);
		Interval interval = new Interval(start, end);
		return interval;
	}

	/*
	 * return the working hours for the Tenant
	 */
	private Interval getWorkingIntervalForDate(DateTime start, DateTimeZone aDateTimeZoneId)
	{
		// Without any frame entry, the entire day counts as working time.
		if ( mTenantWorkingHours.isEmpty()) /* if no working hours get outside*/
		{
			Interval lvWorkingInterval = getEntireDayIntervalForDate(start);
			return lvWorkingInterval;
		}
		int 		dayOfWeek 		= start.getDayOfWeek();
		WorkingDay 	workingDay 		= mTenantWorkingHours.get(dayOfWeek);

		// The holiday lookup turns the local date in the report zone into UTC midnight, matching
		// how holidays were stored.
		if ( workingDay != null && !mTenantHolidays.contains(start.toLocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC)))
		{
			// Office hours are placed on this local date in the given zone from the stored hour
			// and minute, with seconds zero.
			DateTime startOfficeHours 	= new DateTime(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth(),
					workingDay.getStartHour(), workingDay.getStartMin(), 0, 0, aDateTimeZoneId);

			DateTime endOfficeHours 	= new DateTime(start.getYear(), start.getMonthOfYear(), start.getDayOfMonth(),
					workingDay.getEndHour(), workingDay.getEndMin(), 0, 0, aDateTimeZoneId);

			Interval lvWorkingInterval = new Interval(startOfficeHours, endOfficeHours);
			return lvWorkingInterval;
		}
		else
		{
			// A holiday or weekday without a frame gets a zero-length interval at the day start
			// and contributes nothing.
			Interval lvWorkingInterval = new Interval(start,start);
			return lvWorkingInterval;
		}
	}
}
