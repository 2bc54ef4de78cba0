package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Items published per hour over the last 24 hours, each hour beside the same hour of the day before,
 * and the trend of the day's total against the day before.
 */
public class VolumeTrend {

	/**
	 * These are set by getDashboardTrendVolume and read afterwards. mCurrentTotal is only added
	 * to, so each call needs a fresh instance.
	 */
	boolean mTrendUp = false;
	int mCurrentTotal = 0;
	int mPerDiff = 0;

	/**
	 * A clusterId above 0 keeps the items of that cluster (the manual issue, else the automatic one);
	 * attributes (none or empty: all) keep the items that carry any of their values. timezoneOffset is in minutes behind
	 * UTC (as a browser gives it) and sets the hour shown for each interval.
	 */
	public JSONArray getDashboardTrendVolume(Long tenantId, Long profileId, Long clusterId, int timezoneOffset, JSONArray attributes, int mediaType)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  VolumeTrend::getDashboardTrendVolume  Profile[%s] cluster[%s] timezoneOffset[%d] mediaType[%d]", tenantId.toString(), profileId.toString(), clusterId.toString(), timezoneOffset, mediaType);

		JSONArray lvArray = new JSONArray();
		Long lvEndTime = System.currentTimeMillis() / 1000L;
		Long lvStartTime = lvEndTime - 86400L;
		int[] lvTotals = new int[24];
		int[] lvHistory = new int[24];
		int lvHistoryTotal = 0;

		// A null map means no attribute filter. Otherwise rows are matched by item id as a string.
		Map<String, Item> lvItems = attributes != null && attributes.length() > 0 ? Utilities.loadAttributes(tenantId, attributes) : null;

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
			return lvArray;

		try
		{
			// Without a profile, "profileId > ?" is bound to profileId itself. For example, 0
			// keeps every positive profile id, and the placeholder count stays the same either
			// way.
			String lvParams = profileId > 0L ? " AND socialitems.profileId = ? " : " AND socialitems.profileId > ? ";
			lvParams += Utilities.clusterParam(clusterId);
			lvParams += Utilities.mediaTypeParam(mediaType);

			String lvQuery = "SELECT socialitems.id, socialitems.datePublished FROM socialitems "
					+ " LEFT JOIN socialitemstags ON socialitemstags.socialitemId = socialitems.id "
					+ " WHERE socialitems.tenantId = ? " + lvParams + " AND socialitems.datePublished BETWEEN ? AND ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			int lvField = 1;
			odbcAccess.SetField(lvField++, tenantId);
			odbcAccess.SetField(lvField++, profileId);
			// This returns the next free index, so start and end always bind last.
			lvField = Utilities.bindClusterParam(odbcAccess, lvField, clusterId);
			odbcAccess.SetField(lvField++, lvStartTime - 86400L);
			odbcAccess.SetField(lvField++, lvEndTime);

			log.debug("tenantId[%s]:  VolumeTrend::getDashboardTrendVolume - query [%s]", tenantId.toString(), lvQuery);

			ResultSet r = odbcAccess.Select();
			while (r.next())
			{
				if (lvItems != null && !lvItems.containsKey(r.getString("id")))
					continue;

				// seconds from the start of the last day; negative in the day before
				long lvOffset = r.getLong("datePublished") - lvStartTime;
				// Each hour since lvStartTime is one bucket; for example, offset 7200 goes to
				// bucket 2. The end second itself gives 24 and is clamped to 23.
				if (lvOffset >= 0)
					lvTotals[(int) Math.min(lvOffset / 3600L, 23L)]++;
				else
					lvHistory[(int) ((lvOffset + 86400L) / 3600L)]++;
			}

			// The offset is minutes behind UTC, hence the negation. For example, 300 gives
			// UTC-05:00.
			DateTimeZone lvZone = DateTimeZone.forOffsetMillis(-timezoneOffset * 60000);
			for (int i = 0; i < 24; i++)
			{
				JSONObject lvInterval = new JSONObject();
				// Labels keep lvStartTime's minutes. For example, a start of 10:37 gives 10:37,
				// 11:37 and so on, not whole hours.
				lvInterval.put("id", new DateTime((lvStartTime + i * 3600L) * 1000L, lvZone).toString("HH:mm"));
				lvInterval.put("total", lvTotals[i]);
				lvInterval.put("totalHistory", lvHistory[i]);
				lvArray.put(lvInterval);
				mCurrentTotal += lvTotals[i];
				lvHistoryTotal += lvHistory[i];
			}
			mTrendUp = mCurrentTotal > lvHistoryTotal;
			mPerDiff = Utilities.calculatePercentageDifference(mCurrentTotal, lvHistoryTotal);
		}
		catch (Exception e)
		{
			log.exception(e, "tenantId[%s]:  VolumeTrend::getDashboardTrendVolume - EXCEPTION ", tenantId.toString());
		}
		finally
		{
			odbcAccess.Disconnect();
		}
		return lvArray;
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
