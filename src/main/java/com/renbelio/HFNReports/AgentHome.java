package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;

/**
 * Items the group's agents (every agent for a group id of 0 or less) responded to in the last days,
 * per agent, and the trend of their total against the same number of days before.
 */
public class AgentHome {

	boolean mTrendUp = false;
	int mPerDiff = 0;

	public JSONArray getAgentHomeData(Long tenantId, long groupId, int days)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  AgentHome::getAgentHomeData groupId[%d] days[%d]", tenantId.toString(), groupId, days);

		// Epoch seconds. Each window is days times 86400 seconds, for example 7 days giving
		// 604800.
		Long lvEndTime = System.currentTimeMillis() / 1000L;
		Long lvStartTime = lvEndTime - days * 86400L;

		// all profiles (-1), all media (0)
		AgentSLA lvCurrent = new AgentSLA();
		JSONArray lvArray = lvCurrent.getAgentOutreachTotals(tenantId, -1L, groupId, lvStartTime, lvEndTime, 0);
		AgentSLA lvHistory = new AgentSLA();
		// Same-length window ending one second before the current one starts. Only its total is
		// used, so its array is dropped.
		lvHistory.getAgentOutreachTotals(tenantId, -1L, groupId, lvStartTime - days * 86400L, lvStartTime - 1L, 0);

		// Equal totals count as not trending up.
		mTrendUp = lvCurrent.getTotalOutreachd() > lvHistory.getTotalOutreachd();
		mPerDiff = Utilities.calculatePercentageDifference(lvCurrent.getTotalOutreachd(), lvHistory.getTotalOutreachd());
		return lvArray;
	}

	public boolean isTrendUp()
	{
		return mTrendUp;
	}

	public int getPerDiff()
	{
		return mPerDiff;
	}
}
