package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;

/**
 * Where the profile's items stand: per hour of the last 24 hours by state, and per disposition
 * over a period.
 */
public class DispositionSummary {

	/**
	 * Items published in each hour of the last 24 hours: assigned and not yet answered (assig),
	 * answered with a disposition (outreachClose) or without one (outreachOpen), and not assigned,
	 * spam or not (notRevSpam, notRevNotSpam; the spam rule of SPAMSummary). timezoneOffset is in
	 * minutes behind UTC and sets the hour shown as each interval's id.
	 */
	public JSONArray getDispositions(Long tenantId, Long profileId, int timezoneOffset, int mediaType)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  DispositionSummary::getDispositions  Profile[%s] timezoneOffset[%d] mediaType[%d]", tenantId.toString(), profileId.toString(), timezoneOffset, mediaType);

		JSONArray lvArray = new JSONArray();
		// Epoch seconds. The window is the 86400 seconds before now, and BETWEEN includes both
		// ends.
		Long lvEndTime = System.currentTimeMillis() / 1000L;
		Long lvStartTime = lvEndTime - 86400L;

		// The offset is in minutes behind UTC, so it is negated: 300 gives -18000000 ms, a zone of
		// UTC-05:00.
		DateTimeZone lvZone = DateTimeZone.forOffsetMillis(-timezoneOffset * 60000);
		DispositionSummaryData[] lvIntervals = new DispositionSummaryData[24];
		for (int i = 0; i < 24; i++)
		{
			lvIntervals[i] = new DispositionSummaryData();
			// Labels mark where each hour interval starts in local time, so they keep the minutes
			// of now: a start at 10:17 gives 10:17, 11:17 and so on.
			lvIntervals[i].setId(new DateTime((lvStartTime + i * 3600L) * 1000L, lvZone).toString("HH:mm"));
		}

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
			return lvArray;

		try
		{
			// The second placeholder exists either way, so profileId is always bound. With 0,
			// every item whose profileId is positive matches.
			String lvParams = profileId > 0L ? " AND socialitems.profileId = ? " : " AND socialitems.profileId > ? ";
			lvParams += Utilities.mediaTypeParam(mediaType);

			String lvQuery = "SELECT socialitems.datePublished, socialitems.workedById, socialitems.wasResponded, socialitems.dispositionId, "
					+ " if( ( manualSpam = 1) OR (manualSpam is null AND spamScore > 0.5 ), 1, 0) as spam "
					+ " FROM socialitems LEFT JOIN socialitemstags ON socialitemstags.socialitemId = socialitems.id "
					+ " WHERE socialitems.tenantId = ? " + lvParams + " AND socialitems.datePublished BETWEEN ? AND ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, profileId);
			odbcAccess.SetField(3, lvStartTime);
			odbcAccess.SetField(4, lvEndTime);

			log.debug("tenantId[%s]:  DispositionSummary::getDispositions - query [%s]", tenantId.toString(), lvQuery);

			ResultSet r = odbcAccess.Select();
			while (r.next())
			{
				// The index is whole hours since the start: 7250 s in gives interval 2. A row at
				// exactly the end time gives 24 and is clamped into interval 23.
				DispositionSummaryData lvData = lvIntervals[(int) Math.min((r.getLong("datePublished") - lvStartTime) / 3600L, 23L)];
				lvData.setTotal(lvData.getTotal() + 1);
				// The checks run in priority order, so each row lands in one state and total
				// equals the sum of the five counts.
				if (r.getInt("wasResponded") == 1)
				{
					if (r.getLong("dispositionId") > 0L)
						lvData.setOutreachClose(lvData.getOutreachClose() + 1);
					else
						lvData.setOutreachOpen(lvData.getOutreachOpen() + 1);
				}
				else if (r.getLong("workedById") > 1L)
					lvData.setAssig(lvData.getAssig() + 1);
				else if (r.getInt("spam") == 1)
					lvData.setNotRevSpam(lvData.getNotRevSpam() + 1);
				else
					lvData.setNotRevNotSpam(lvData.getNotRevNotSpam() + 1);
			}

			for (DispositionSummaryData lvData : lvIntervals)
			{
				lvArray.put(lvData.toJSON());
			}
		}
		catch (Exception e)
		{
			// Logged only. Intervals are added after every row is read, so a query error returns
			// an empty array.
			log.exception(e, "tenantId[%s]:  DispositionSummary::getDispositions - EXCEPTION ", tenantId.toString());
		}
		finally
		{
			odbcAccess.Disconnect();
		}
		return lvArray;
	}

	/**
	 * Items per disposition (its name as id, the count as value), most used first. The period
	 * applies to the publication time, or with byResolutionDate to the resolution time; a
	 * clusterId above 0 keeps that cluster's items (the manual issue, else the automatic one).
	 */
	public JSONArray getDispositionsForProfile(Long tenantId, Long profileId, Long clusterId, Long startPeriod, Long endPeriod, boolean byResolutionDate, int mediaType)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  DispositionSummary::getDispositionsForProfile  Profile[%s] cluster[%s] start[%s] end[%s] mediaType[%d]", tenantId.toString(), profileId.toString(), clusterId.toString(), startPeriod.toString(), endPeriod.toString(), mediaType);

		JSONArray lvArray = new JSONArray();

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
			return lvArray;

		try
		{
			String lvParams = profileId > 0L ? " AND socialitems.profileId = ? " : " AND socialitems.profileId > ? ";
			lvParams += Utilities.clusterParam(clusterId);
			lvParams += Utilities.mediaTypeParam(mediaType);

			String lvQuery = "SELECT dispositions.disposition, count(1) as total FROM socialitems "
					+ " JOIN dispositions ON dispositions.id = socialitems.dispositionId AND dispositions.tenantid = socialitems.tenantId "
					+ " LEFT JOIN socialitemstags ON socialitemstags.socialitemId = socialitems.id "
					+ " WHERE socialitems.tenantId = ? " + lvParams
					+ " AND socialitems." + (byResolutionDate ? "resDate" : "datePublished") + " BETWEEN ? AND ? "
					+ " GROUP BY dispositions.id, dispositions.disposition ORDER BY total DESC";
			odbcAccess.CreatePrepareStatement(lvQuery);
			int lvField = 1;
			odbcAccess.SetField(lvField++, tenantId);
			odbcAccess.SetField(lvField++, profileId);
			// The cluster helper returns the next free index, so the period bounds stay after its
			// bindings in placeholder order.
			lvField = Utilities.bindClusterParam(odbcAccess, lvField, clusterId);
			odbcAccess.SetField(lvField++, startPeriod);
			odbcAccess.SetField(lvField++, endPeriod);

			log.debug("tenantId[%s]:  DispositionSummary::getDispositionsForProfile - query [%s]", tenantId.toString(), lvQuery);

			ResultSet r = odbcAccess.Select();
			while (r.next())
			{
				DispositionSummaryData lvData = new DispositionSummaryData();
				lvData.setId(r.getString("disposition"));
				lvData.setTotal(r.getInt("total"));
				lvArray.put(lvData.toJSON());
			}
		}
		catch (Exception e)
		{
			log.exception(e, "tenantId[%s]:  DispositionSummary::getDispositionsForProfile - EXCEPTION ", tenantId.toString());
		}
		finally
		{
			odbcAccess.Disconnect();
		}
		return lvArray;
	}
}
