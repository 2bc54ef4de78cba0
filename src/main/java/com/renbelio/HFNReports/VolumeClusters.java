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
 * Volume of each named cluster in the last 24 hours beside the 24 hours before, with its
 * sentiment and spam counts.
 */
public class VolumeClusters {

	/**
	 * One entry per cluster with items in the last 24 hours, the largest first. The cluster is the
	 * manual issue, else the automatic one; sentiment is the manual one, else the score (the rules
	 * of ProfileSummary); spam is the rule of SPAMSummary. A first profile above 0 keeps the listed
	 * profiles' items; a groupId above 0 keeps the items worked by the group's users.
	 */
	public JSONArray getCurrentVolume(Long tenantId, JSONArray profiles, Long groupId, int mediaType)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  VolumeClusters::getCurrentVolume  Profiles[%s] groupId[%s] mediaType[%d]", tenantId.toString(), profiles, groupId.toString(), mediaType);

		JSONArray lvArray = new JSONArray();
		Long lvEndTime = System.currentTimeMillis() / 1000L;
		// The query reaches back a further 86400 seconds, so one read yields both the current and
		// the previous 24 hours.
		Long lvStartTime = lvEndTime - 86400L;

		// A null cluster map returns an empty array before any connection is opened.
		Map<Long, String> lvAllClusters = Utilities.getCluseters(tenantId);
		if (lvAllClusters == null)
			return lvArray;

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
			return lvArray;

		try
		{
			String lvParams = Utilities.profilesParam(profiles);
			if (groupId > 0L)
				lvParams += " AND socialitems.workedById in " + Utilities.getGroupUsers(groupId) + " ";
			lvParams += Utilities.mediaTypeParam(mediaType);

			String lvQuery = "SELECT if(manualIssue is not null, manualIssue, autoIssue) as issue, socialitems.datePublished, "
					+ " if( ( manualSentiment is not null AND manualSentiment > 0) OR ( manualSentiment is null AND sentimentScore > 0), 1, "
					+ "   if( ( manualSentiment is not null AND manualSentiment < 0) OR ( manualSentiment is null AND sentimentScore < 0), -1, 0) ) as sentiment, "
					+ " if( ( manualSpam = 1) OR (manualSpam is null AND spamScore > 0.5 ), 1, 0) as spam "
					+ " FROM socialitems LEFT JOIN socialitemstags ON socialitemstags.socialitemId = socialitems.id "
					+ " WHERE socialitems.tenantId = ? " + lvParams + " AND socialitems.datePublished BETWEEN ? AND ? ";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			// Binding follows placeholder order: tenant, then the profile values, then start and
			// end. The returned index is the first one after the profile values.
			int lvField = Utilities.bindProfilesParam(odbcAccess, 2, profiles);
			odbcAccess.SetField(lvField++, lvStartTime - 86400L);
			odbcAccess.SetField(lvField++, lvEndTime);

			log.debug("tenantId[%s]:  VolumeClusters::getCurrentVolume - query [%s]", tenantId.toString(), lvQuery);

			// per cluster: total, history, positive, neutral, negative, spam
			Map<Long, int[]> lvCounts = new HashMap<Long, int[]>();
			ResultSet r = odbcAccess.Select();
			while (r.next())
			{
				Long lvClusterId = r.getLong("issue");
				// Rows whose issue is not a named cluster are skipped. A NULL issue reads as 0.
				if (lvAllClusters.get(lvClusterId) == null)
					continue;
				int[] lvCount = lvCounts.computeIfAbsent(lvClusterId, k -> new int[6]);
				// The boundary second lvStartTime counts as current. With the tag join, an item
				// with several tag rows is counted once per row.
				if (r.getLong("datePublished") < lvStartTime)
				{
					lvCount[1]++;
					continue;
				}
				lvCount[0]++;
				lvCount[r.getInt("sentiment") > 0 ? 2 : r.getInt("sentiment") < 0 ? 4 : 3]++;
				lvCount[5] += r.getInt("spam");
			}

			List<Map.Entry<Long, int[]>> lvList = new ArrayList<Map.Entry<Long, int[]>>(lvCounts.entrySet());
			// Drops clusters that had items only in the earlier 24 hours.
			lvList.removeIf(entry -> entry.getValue()[0] == 0);
			// Largest current total first. Ties keep the HashMap's unspecified order.
			Collections.sort(lvList, (a, b) -> Integer.compare(b.getValue()[0], a.getValue()[0]));
			for (Map.Entry<Long, int[]> entry : lvList)
			{
				int[] lvCount = entry.getValue();
				VolumeClustersData lvData = new VolumeClustersData();
				lvData.setName(lvAllClusters.get(entry.getKey()));
				lvData.setTotal(lvCount[0]);
				lvData.setTotalHistory(lvCount[1]);
				lvData.setPositive(lvCount[2]);
				lvData.setNeutral(lvCount[3]);
				lvData.setNegative(lvCount[4]);
				lvData.setTotalSpam(lvCount[5]);
				lvData.setSentimentColor();
				// An equal count is not a rising trend.
				lvData.setTrend(lvCount[0] > lvCount[1]);
				lvData.setDescription(lvCount[0] + " items, " + Utilities.calculatePercentageDifference(lvCount[0], lvCount[1]) + "% against the 24 hours before");
				lvArray.put(lvData.toJSON());
			}
		}
		catch (Exception e)
		{
			log.exception(e, "tenantId[%s]:  VolumeClusters::getCurrentVolume - EXCEPTION ", tenantId.toString());
		}
		finally
		{
			odbcAccess.Disconnect();
		}
		return lvArray;
	}
}
