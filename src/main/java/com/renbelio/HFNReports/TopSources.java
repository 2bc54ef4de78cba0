package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The sources and the authors with the most items, each split by profile
 * ({"source": name, "id<profileId>": count, ...}), the largest first.
 */
public class TopSources {

	static final int TOP_LIMIT = 10;

	/**
	 * Items published in the last 24 hours per source. A first profile above 0 keeps the listed
	 * profiles' items; a clusterId above 0 keeps that cluster's items (the manual issue, else the
	 * automatic one). Missing or very short source names count as "Twitter", as in ProfileSummary.
	 */
	public JSONArray getTopSources(Long tenantId, JSONArray profiles, Long clusterId, int mediaType)
	{
		// Epoch seconds; the window is the last 86400 seconds.
		Long lvEndTime = System.currentTimeMillis() / 1000L;
		return getTop(tenantId, profiles, clusterId, lvEndTime - 86400L, lvEndTime, "source", false, mediaType);
	}

	/**
	 * Items published in the period per author account, over all profiles; the retweet template
	 * (TOP_PROFILES_RETWEET) counts only the retweets (titles starting "RT @").
	 */
	public JSONArray getTopProfiles(Long tenantId, Long clusterId, Long startPeriod, Long endPeriod, int templateId, int mediaType)
	{
		return getTop(tenantId, null, clusterId, startPeriod, endPeriod, "authorAccount", templateId == SCIMDashboardReports.TOP_PROFILES_RETWEET, mediaType);
	}

	/**
	 * column is put into the SQL text unbound, so it must be a socialitems column name. The
	 * callers here pass only "source" or "authorAccount". An empty array is returned on failure.
	 */
	JSONArray getTop(Long tenantId, JSONArray profiles, Long clusterId, Long startPeriod, Long endPeriod, String column, boolean onlyRetweets, int mediaType)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  TopSources::getTop  by[%s] Profiles[%s] cluster[%s] start[%s] end[%s] retweets[%s] mediaType[%d]", tenantId.toString(), column, profiles, clusterId.toString(), startPeriod.toString(), endPeriod.toString(), onlyRetweets, mediaType);

		JSONArray lvArray = new JSONArray();

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
			return lvArray;

		try
		{
			String lvParams = Utilities.profilesParam(profiles);
			lvParams += Utilities.clusterParam(clusterId);
			if (onlyRetweets)
				lvParams += " AND socialitems.title LIKE ? ";
			lvParams += Utilities.mediaTypeParam(mediaType);

			String lvQuery = "SELECT socialitems." + column + " as name, socialitems.profileId, count(1) as total FROM socialitems "
					+ " LEFT JOIN socialitemstags ON socialitemstags.socialitemId = socialitems.id "
					+ " WHERE socialitems.tenantId = ? " + lvParams + " AND socialitems.datePublished BETWEEN ? AND ? "
					+ " GROUP BY socialitems." + column + ", socialitems.profileId";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			int lvField = Utilities.bindProfilesParam(odbcAccess, 2, profiles);
			lvField = Utilities.bindClusterParam(odbcAccess, lvField, clusterId);
			if (onlyRetweets)
				odbcAccess.SetField(lvField++, "RT @%");
			odbcAccess.SetField(lvField++, startPeriod);
			odbcAccess.SetField(lvField++, endPeriod);

			log.debug("tenantId[%s]:  TopSources::getTop - query [%s]", tenantId.toString(), lvQuery);

			ResultSet r = odbcAccess.Select();
			Map<String, TopSourceByProfileData> lvMapOfSources = new HashMap<String, TopSourceByProfileData>();
			List<TopSourceByProfileData> lvListOfSources = new ArrayList<TopSourceByProfileData>();
			while (r.next())
			{
				String lvName = r.getString("name");
				// Names that are null or shorter than 3 characters merge into one "Twitter" entry,
				// whatever their raw value.
				if (column.equals("source") && (lvName == null || lvName.length() < 3)) lvName = "Twitter";

				// Merges rows of the same name from different profiles into one entry. The list
				// keeps one reference to each entry for sorting.
				TopSourceByProfileData lvData = lvMapOfSources.get(lvName);
				if (lvData == null)
				{
					lvData = new TopSourceByProfileData();
					lvData.setSource(lvName);
					lvMapOfSources.put(lvName, lvData);
					lvListOfSources.add(lvData);
				}
				lvData.addProfileTotal(r.getLong("profileId"), r.getInt("total"));
			}

			// The order comes from TopSourceByProfileData's natural ordering.
			Collections.sort(lvListOfSources);
			// At most TOP_LIMIT entries, or fewer when fewer names were found.
			for (TopSourceByProfileData lvData : lvListOfSources.subList(0, Math.min(TOP_LIMIT, lvListOfSources.size())))
			{
				lvArray.put(lvData.toJSON());
			}
		}
		catch (Exception e)
		{
			log.exception(e, "tenantId[%s]:  TopSources::getTop - EXCEPTION ", tenantId.toString());
		}
		finally
		{
			odbcAccess.Disconnect();
		}
		return lvArray;
	}
}
