/*
 * Counts a tenant's items published between startPeriod and endPeriod for each distinct pair of
 * influence score and relevancy, and returns one JSON point per pair, ordered by score and then by
 * relevancy. One grouped query does the work; its WHERE clause gets a profile condition plus the
 * cluster and media conditions built by Utilities, and the placeholders are bound in the order
 * they appear. A failed connection gives an empty array, and an exception gives the points read so
 * far.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A profile's items published in the period, counted per pair of influence score and relevancy.
 */
public class influenceRelevancy {

	/**
	 * A clusterId above 0 keeps the items of that cluster (the manual issue, else the automatic one).
	 */
	public JSONArray getTotalsForProfile(Long tenantId, Long profileId, Long clusterId, Long startPeriod, Long endPeriod, int mediaType)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  influenceRelevancy::getTotalsForProfile  Profile[%s] cluster[%s] start[%s] end[%s] mediaType[%d]", tenantId.toString(), profileId.toString(), clusterId.toString(), startPeriod.toString(), endPeriod.toString(), mediaType);

		JSONArray lvArray = new JSONArray();

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
			return lvArray;

		try
		{
			// With profileId 0 or below the condition becomes profileId > ?. It is bound below to
			// that same value, so 0 keeps every profile id above 0.
			String lvParams = profileId > 0L ? " AND socialitems.profileId = ? " : " AND socialitems.profileId > ? ";
			lvParams += Utilities.clusterParam(clusterId);
			lvParams += Utilities.mediaTypeParam(mediaType);

			String lvQuery = "SELECT socialitems.influenceScore, socialitems.relevancy, count(1) as total FROM socialitems "
					+ " LEFT JOIN socialitemstags ON socialitemstags.socialitemId = socialitems.id "
					+ " WHERE socialitems.tenantId = ? " + lvParams + " AND socialitems.datePublished BETWEEN ? AND ? "
					+ " GROUP BY socialitems.influenceScore, socialitems.relevancy ORDER BY socialitems.influenceScore, socialitems.relevancy";
			odbcAccess.CreatePrepareStatement(lvQuery);
			// Binding order is tenant, then profile, then the cluster pair, then the two period
			// bounds. bindClusterParam returns the next index, so clusterId 5 uses fields 1 to 6
			// and clusterId 0 uses fields 1 to 4; the media condition binds nothing.
			int lvField = 1;
			odbcAccess.SetField(lvField++, tenantId);
			odbcAccess.SetField(lvField++, profileId);
			lvField = Utilities.bindClusterParam(odbcAccess, lvField, clusterId);
			odbcAccess.SetField(lvField++, startPeriod);
			odbcAccess.SetField(lvField++, endPeriod);

			log.debug("tenantId[%s]:  influenceRelevancy::getTotalsForProfile - query [%s]", tenantId.toString(), lvQuery);

			ResultSet r = odbcAccess.Select();
			// Each row is already one aggregated pair, so it maps directly to one point.
			while (r.next())
			{
				JSONObject lvPoint = new JSONObject();
				lvPoint.put("influenceScore", r.getDouble("influenceScore"));
				lvPoint.put("relevancy", r.getDouble("relevancy"));
				lvPoint.put("total", r.getInt("total"));
				lvArray.put(lvPoint);
			}
		}
		catch (Exception e)
		{
			log.exception(e, "tenantId[%s]:  influenceRelevancy::getTotalsForProfile - EXCEPTION ", tenantId.toString());
		}
		finally
		{
			odbcAccess.Disconnect();
		}
		return lvArray;
	}
}
