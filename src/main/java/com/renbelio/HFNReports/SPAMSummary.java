package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Spam against not-spam among the items published in the period, each beside the period of the same
 * length before, and the trend of the spam total. Not spam is the rule of SuggestedClusters (manual
 * spam 0, or no manual spam and a spam score up to 0.5); spam is its mirror.
 */
public class SPAMSummary {

	boolean mTrendUp = false;
	int mCurrentTotal = 0;
	int mPerDiff = 0;

	/**
	 * Profiles whose first id is above 0 are the profiles to count, else all; a clusterId above 0 keeps
	 * the items of that cluster (the manual issue, else the automatic one).
	 */
	public JSONArray getSPAMDashboard(Long tenantId, JSONArray profiles, Long clusterId, Long startPeriod, Long endPeriod, int timezoneOffset, int mediaType)
	{
		JSONArray lvArray = new JSONArray();

		int[] lvCurrent = getTotals(tenantId, profiles, clusterId, startPeriod, endPeriod, mediaType);
		// The earlier period ends one second before this one and spans the same difference. For
		// start 1000 and end 1999 it runs from 1 to 999.
		int[] lvHistory = getTotals(tenantId, profiles, clusterId, startPeriod - (endPeriod - startPeriod), startPeriod - 1L, mediaType);

		mCurrentTotal = lvCurrent[0];
		// The trend and percentage follow the spam total only.
		mTrendUp = lvCurrent[0] > lvHistory[0];
		mPerDiff = Utilities.calculatePercentageDifference(lvCurrent[0], lvHistory[0]);

		lvArray.put(new JSONObject().put("name", "SPAM").put("total", lvCurrent[0]).put("totalHistory", lvHistory[0]));
		lvArray.put(new JSONObject().put("name", "Not SPAM").put("total", lvCurrent[1]).put("totalHistory", lvHistory[1]));
		return lvArray;
	}

	/**
	 * Spam and not-spam items published in the period, in that order.
	 */
	private int[] getTotals(Long tenantId, JSONArray profiles, Long clusterId, Long startPeriod, Long endPeriod, int mediaType)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  SPAMSummary::getTotals  Profiles[%s] cluster[%s] start[%s] end[%s] mediaType[%d]", tenantId.toString(), profiles, clusterId.toString(), startPeriod.toString(), endPeriod.toString(), mediaType);

		// Both totals stay 0 if the connection or the query fails.
		int[] lvTotals = new int[2];

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
			return lvTotals;

		try
		{
			String lvParams = Utilities.profilesParam(profiles);
			lvParams += Utilities.clusterParam(clusterId);
			lvParams += Utilities.mediaTypeParam(mediaType);

			// The LEFT JOIN gives one row per tag, so an item with several tags counts several
			// times. Items with manualSpam null and spamScore null count in neither sum.
			String lvQuery = "SELECT "
					+ " sum( if( ( manualSpam = 1) OR (manualSpam is null AND spamScore > 0.5 ), 1, 0) ) as spam, "
					+ " sum( if( ( manualSpam = 0) OR (manualSpam is null AND spamScore <= 0.5 ), 1, 0) ) as notSpam "
					+ " FROM socialitems LEFT JOIN socialitemstags ON socialitemstags.socialitemId = socialitems.id "
					+ " WHERE socialitems.tenantId = ? " + lvParams + " AND socialitems.datePublished BETWEEN ? AND ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			// Binding must follow the order of the fragments in the text: tenant, profiles,
			// cluster, then dates. The media type filter binds nothing.
			int lvField = Utilities.bindProfilesParam(odbcAccess, 2, profiles);
			lvField = Utilities.bindClusterParam(odbcAccess, lvField, clusterId);
			odbcAccess.SetField(lvField++, startPeriod);
			odbcAccess.SetField(lvField++, endPeriod);

			log.debug("tenantId[%s]:  SPAMSummary::getTotals - query [%s]", tenantId.toString(), lvQuery);

			ResultSet r = odbcAccess.Select();
			if (r.next())
			{
				lvTotals[0] = r.getInt("spam");
				lvTotals[1] = r.getInt("notSpam");
			}
		}
		catch (Exception e)
		{
			log.exception(e, "tenantId[%s]:  SPAMSummary::getTotals - EXCEPTION ", tenantId.toString());
		}
		finally
		{
			odbcAccess.Disconnect();
		}
		return lvTotals;
	}

	public boolean isTrendUp()
	{
		return mTrendUp;
	}

	public int getCurrentTotal()
	{
		return mCurrentTotal;
	}

	public int getPerDiff()
	{
		return mPerDiff;
	}
}
