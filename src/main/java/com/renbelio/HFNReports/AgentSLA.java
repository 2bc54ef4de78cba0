/*
 * Reduces responded items of socialitems, named from users, per agent: getAgentSLA folds each
 * row's queue, progress and handle times, in working seconds, into one GroupSLAData per agent,
 * while getAgentOutreachTotals lets SQL count rows per agent. Both filter through agentParams,
 * bind tenant, profile and period in that order, return an empty array when the connection fails,
 * log any exception and disconnect in finally. The fields keep summaries that the getters read
 * after a call.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Service times (as GroupSLA, in working hours) and responded totals of the items each agent
 * (socialitems.workedById) resolved in the period, the agent named from users.
 */
public class AgentSLA {

	/** Largest and smallest average response time, in seconds, of the agents getAgentSLA reported. */
	long mSlowest = 0;
	long mFastest = 0;

	/**
	 * Summed over every call on this instance and never reset, so each period needs a new
	 * AgentSLA, as AgentHome does with one per period.
	 */
	Integer mTotalOutreachd = 0;
	/**
	 * Integer average per agent, e.g. 10 items over 3 agents gives 3; it stays 0 when no agent was
	 * returned.
	 */
	int mAvgTotal = 0;

	public JSONArray getAgentSLA(Long tenantId, Long profileId, Long groupId, Long startPeriod, Long endPeriod, int mediaType, String timezone)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  AgentSLA::getAgentSLA  Profile[%s] groupId[%s] start[%s] end[%s] mediaType[%d]", tenantId.toString(), profileId.toString(), groupId.toString(), startPeriod.toString(), endPeriod.toString(), mediaType);

		JSONArray lvArray = new JSONArray();
		// Keyed by workedById; insertion order keeps agents in the order their first row arrived,
		// which becomes the order of the output array.
		Map<Long, GroupSLAData> lvAgents = new LinkedHashMap<Long, GroupSLAData>();
		SLADuration sla = new SLADuration(tenantId);
		// Both frames are built from the same tenant, the second with the flag true;
		// workingSeconds adds the seconds of both.
		SLADuration secondSLA = new SLADuration(tenantId, true);

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
			return lvArray;

		try
		{
			String lvQuery = "SELECT socialitems.workedById, users.fname, users.lname, socialitems.assignedTime, socialitems.startTime, socialitems.lastDispositionId, socialitems.resDate "
					+ "FROM socialitems LEFT JOIN users ON users.id = socialitems.workedById WHERE socialitems.tenantId = ? AND socialitems.wasResponded = 1 "
					+ agentParams(profileId, groupId, mediaType) + " AND socialitems.resDate BETWEEN ? AND ?";
			// agentParams adds one placeholder, the profile, so the period binds at 3 and 4; a new
			// placeholder in that string shifts these indexes.
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, profileId);
			odbcAccess.SetField(3, startPeriod);
			odbcAccess.SetField(4, endPeriod);

			log.debug("tenantId[%s]:  AgentSLA::getAgentSLA - query [%s]", tenantId.toString(), lvQuery);

			ResultSet r = odbcAccess.Select();
			DateTimeZone dtz = DateTimeZone.forID(timezone);

			while (r.next())
			{
				// Columns hold epoch seconds; multiplying by 1000 gives the milliseconds that the
				// filter and DateTime use.
				long lvStartTime = r.getLong("startTime") * 1000L;
				long lvAssignTime = r.getLong("assignedTime") * 1000L;
				long lvDispositionTime = r.getLong("lastDispositionId") * 1000L;
				long lvResolutionTime = r.getLong("resDate") * 1000L;

				// As GroupSLA: assigned after it started and before it was resolved, resolved within 14 days
				if (lvAssignTime <= 0 || lvAssignTime < lvStartTime || lvAssignTime >= lvResolutionTime || (lvResolutionTime - lvStartTime) > 1209600000L)
					continue;

				// The first row of an agent creates its entry and fixes its name; later rows only
				// add times.
				GroupSLAData lvData = lvAgents.get(r.getLong("workedById"));
				if (lvData == null)
				{
					lvData = new GroupSLAData();
					lvData.setName(agentName(r));
					lvAgents.put(r.getLong("workedById"), lvData);
				}

				long lvQueueTime = workingSeconds(sla, secondSLA, lvStartTime, lvAssignTime, dtz);
				lvData.addItem();
				lvData.addQueueTime(lvQueueTime);
				lvData.checkIfMaxQueueTime(lvQueueTime);

				// Progress time is added only when the last disposition follows the assignment, so
				// its total can cover fewer items than totalItems.
				if (lvDispositionTime > lvAssignTime)
				{
					long lvProgressTime = workingSeconds(sla, secondSLA, lvAssignTime, lvDispositionTime, dtz);
					lvData.addProgressTime(lvProgressTime);
					lvData.checkIfMaxProgressTime(lvProgressTime);
				}

				long lvHandleTime = workingSeconds(sla, secondSLA, lvStartTime, lvResolutionTime, dtz);
				lvData.addHandleTime(lvHandleTime);
				lvData.checkIfMaxHandleTime(lvHandleTime);
			}

			for (GroupSLAData lvData : lvAgents.values())
			{
				// the avgResTime of GroupSLAData
				long lvAvgResTime = (lvData.totalHandleTime - lvData.totalQueueTime) / lvData.totalItems;
				// Each map entry got addItem at least once, so totalItems is never zero above; the
				// empty-array test lets the first agent seed both bounds, e.g. averages 120, 60,
				// 300 leave slowest 300 and fastest 60.
				if (lvArray.length() == 0 || lvAvgResTime > mSlowest)
					mSlowest = lvAvgResTime;
				if (lvArray.length() == 0 || lvAvgResTime < mFastest)
					mFastest = lvAvgResTime;
				lvArray.put(lvData.toJSON());
			}
		}
		catch (Exception e)
		{
			// An exception stops processing and the array built so far is returned.
			log.exception(e, "tenantId[%s]:  AgentSLA::getAgentSLA - EXCEPTION ", tenantId.toString());
		}
		finally
		{
			odbcAccess.Disconnect();
		}
		return lvArray;
	}

	/**
	 * Responded items per agent in the period, most first; sets the total and the average per agent.
	 */
	public JSONArray getAgentOutreachTotals(Long tenantId, Long profileId, Long groupId, Long startPeriod, Long endPeriod, int mediaType)
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("tenantId[%s]:  AgentSLA::getAgentOutreachTotals  Profile[%s] groupId[%s] start[%s] end[%s] mediaType[%d]", tenantId.toString(), profileId.toString(), groupId.toString(), startPeriod.toString(), endPeriod.toString(), mediaType);

		JSONArray lvArray = new JSONArray();

		ODBCAccess odbcAccess = new ODBCAccess();
		if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
			return lvArray;

		try
		{
			String lvQuery = "SELECT socialitems.workedById, users.fname, users.lname, count(1) as total "
					+ "FROM socialitems LEFT JOIN users ON users.id = socialitems.workedById WHERE socialitems.tenantId = ? AND socialitems.wasResponded = 1 "
					+ agentParams(profileId, groupId, mediaType) + " AND socialitems.resDate BETWEEN ? AND ? "
					+ "GROUP BY socialitems.workedById, users.fname, users.lname ORDER BY total DESC";
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, profileId);
			odbcAccess.SetField(3, startPeriod);
			odbcAccess.SetField(4, endPeriod);

			log.debug("tenantId[%s]:  AgentSLA::getAgentOutreachTotals - query [%s]", tenantId.toString(), lvQuery);

			ResultSet r = odbcAccess.Select();
			while (r.next())
			{
				JSONObject lvAgent = new JSONObject();
				lvAgent.put("name", agentName(r));
				lvAgent.put("total", r.getInt("total"));
				lvArray.put(lvAgent);
				// Adds to the running total, so mAvgTotal below divides the sum of all rows by the
				// agent count.
				mTotalOutreachd += r.getInt("total");
			}
			if (lvArray.length() > 0)
				mAvgTotal = mTotalOutreachd / lvArray.length();
		}
		catch (Exception e)
		{
			log.exception(e, "tenantId[%s]:  AgentSLA::getAgentOutreachTotals - EXCEPTION ", tenantId.toString());
		}
		finally
		{
			odbcAccess.Disconnect();
		}
		return lvArray;
	}

	public Integer getTotalOutreachd()
	{
		return mTotalOutreachd;
	}

	public int getAvgTotal()
	{
		return mAvgTotal;
	}

	/**
	 * Profile (bound next after the tenant: "= ?" for one profile, "> ?" for all), agents of the
	 * group or every agent, and media type.
	 */
	private String agentParams(Long profileId, Long groupId, int mediaType)
	{
		// Unboxes profileId, so a null throws; a value such as -1 turns the filter into profileId
		// > -1.
		String lvParams = profileId > 0L ? " AND socialitems.profileId = ? " : " AND socialitems.profileId > ? ";
		// The group's user list is inserted into the SQL text, not bound; without a group,
		// workedById > 1 keeps only ids above 1.
		if (groupId > 0L)
			lvParams += " AND socialitems.workedById in " + Utilities.getGroupUsers(groupId) + " ";
		else
			lvParams += " AND socialitems.workedById > 1 ";
		return lvParams + Utilities.mediaTypeParam(mediaType);
	}

	private String agentName(ResultSet r) throws Exception
	{
		// Only when both name columns are null, as with no matching users row under the LEFT JOIN,
		// is the agent called Unknown.
		if (r.getString("fname") == null && r.getString("lname") == null)
			return "Unknown";
		return r.getString("fname") + " " + r.getString("lname");
	}

	/**
	 * Seconds between the two times (milliseconds) in both working frames, as GroupSLA counts them.
	 */
	private long workingSeconds(SLADuration sla, SLADuration secondSLA, long from, long to, DateTimeZone dtz)
	{
		DateTime fromDate = new DateTime(from, dtz);
		DateTime toDate = new DateTime(to, dtz);
		return sla.calculateElapsedTime(fromDate, toDate, dtz).getStandardSeconds() + secondSLA.calculateElapsedTime(fromDate, toDate, dtz).getStandardSeconds();
	}
}
