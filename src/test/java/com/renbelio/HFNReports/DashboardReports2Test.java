/*
 * Exercises dashboard templates over HTTP, each test filling its own tenant under TENANTS and
 * reading the report by GET through getReport or by POST through postReport. With NOW % 100000 at
 * 12345, TENANTS is 6123450 and the tests use 6123451 to 6123456. The row helpers insert profiles,
 * groups, agents and items and return generated ids, which the tests then pass as filters.
 * responded stores handled items without a profile for the agent-based templates. Times hang off
 * NOW, fixed once at class load, so items sit in the current window or in the window before it
 * that the trend figures compare against.
 */
package com.renbelio.HFNReports;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Dashboard templates -500, 2, 5, 12, 13 and 14 through HTTP, signed in as the system administrator,
 * each on rows it inserts for a tenant of its own, with times relative to now.
 */
public class DashboardReports2Test extends ServerTestBase {

	static final long NOW = System.currentTimeMillis() / 1000L;
	static final long HOUR = 3600L;
	static final long DAY = 86400L;
	/** Tenant ids of this run: a new set each second, so a rerun on the same database starts empty. */
	static final long TENANTS = 6000000L + (NOW % 100000L) * 10L;

	static JSONObject getReport(long tenantId, String query) throws Exception {
		// Fixes dashboardId, UTC and a zero offset; the caller adds the template and filters.
		HttpResult lvResult = get("/SCIMReports/" + tenantId + "?dashboardId=1&timezone=UTC&timezoneOffset=0&" + query, ADMIN_USER, ADMIN_PASSWORD);
		assertEquals(200, lvResult.status);
		return lvResult.json();
	}

	static JSONObject postReport(long tenantId, int templateId, long profileId, long groupId) throws Exception {
		// Both date-range ends are -1, the caller sets only group and profile, and every other
		// filter is -1.
		String lvBody = "dashboardTemplateId=" + templateId + "&dashboardId=1&filterReportDateRangeStart=-1&filterReportDateRangeEnd=-1"
				+ "&filterDataIntervals=-1&filterGroupId=" + groupId + "&filterProfileId=" + profileId + "&filterClusterId=-1"
				+ "&filterDispositionId=-1&filterInfluenceScore=-1&filterSPAM=-1&filterSentiment=-1&timezone=UTC&timezoneOffset=0";
		HttpResult lvResult = post("/SCIMReports/" + tenantId, lvBody, ADMIN_USER, ADMIN_PASSWORD);
		assertEquals(200, lvResult.status);
		return lvResult.json();
	}

	static long profile(long tenantId) throws Exception {
		return insert("SCIM", "INSERT INTO profiles (tenantId, name) VALUES (?, 'Support')", tenantId);
	}

	static long group(long tenantId) throws Exception {
		return insert("SCIM", "INSERT INTO groups (tenantId, name) VALUES (?, 'Team')", tenantId);
	}

	static long agent(long tenantId, long groupId, String name) throws Exception {
		return insert("SCIM", "INSERT INTO users (tenantId, groupId, fname, lname) VALUES (?, ?, ?, 'Agent')", tenantId, groupId, name);
	}

	static long item(long tenantId, long profileId, long datePublished) throws Exception {
		// An item with only a profile and a publish time; callers attach a tags row to the
		// returned id.
		return insert("SCIM", "INSERT INTO socialitems (tenantId, profileId, datePublished) VALUES (?, ?, ?)", tenantId, profileId, datePublished);
	}

	static void responded(long tenantId, long agentId, long startTime, long assignedTime, long resDate) throws Exception {
		// Stores a responded item worked by agentId, with no profile. The tests pass 0 for
		// startTime or assignedTime when they leave that time unset.
		sql("SCIM", "INSERT INTO socialitems (tenantId, workedById, wasResponded, startTime, assignedTime, resDate) VALUES (?, ?, 1, ?, ?, ?)",
				tenantId, agentId, startTime, assignedTime, resDate);
	}

	static JSONObject named(JSONArray totals, String name) {
		// Finds a row by name rather than position, so the tests don't depend on row order. A
		// missing name fails with the whole array in the message.
		for (int i = 0; i < totals.length(); i++) {
			if (totals.getJSONObject(i).getString("name").equals(name)) {
				return totals.getJSONObject(i);
			}
		}
		throw new AssertionError(name + " not in " + totals);
	}

	@Test
	public void agentHomeCountsTheGroupsRespondedItemsAgainstTheWeekBefore() throws Exception {
		long lvTenant = TENANTS + 1;
		long lvGroup = group(lvTenant);
		long lvAnn = agent(lvTenant, lvGroup, "Ann");
		long lvBob = agent(lvTenant, lvGroup, "Bob");
		// Ann has two items in the last week and Bob one. Ann's eight-day-old item falls in the
		// week before, and Cid's item is in another group, so it is left out of both counts.
		responded(lvTenant, lvAnn, 0, 0, NOW - DAY);
		responded(lvTenant, lvAnn, 0, 0, NOW - 2 * DAY);
		responded(lvTenant, lvBob, 0, 0, NOW - 3 * DAY);
		responded(lvTenant, lvAnn, 0, 0, NOW - 8 * DAY);
		responded(lvTenant, agent(lvTenant, group(lvTenant), "Cid"), 0, 0, NOW - DAY);

		JSONObject lvReport = getReport(lvTenant, "dashboardTemplateId=-500&filterGroupId=" + lvGroup + "&filterProfileId=-1");

		JSONArray lvTotals = lvReport.getJSONArray("totals");
		assertEquals(2, lvTotals.length());
		// Ann, with two items, is expected first, ahead of Bob's one.
		assertEquals("Ann Agent", lvTotals.getJSONObject(0).getString("name"));
		assertEquals(2, lvTotals.getJSONObject(0).getInt("total"));
		assertEquals(1, lvTotals.getJSONObject(1).getInt("total"));
		// Three items this week against one the week before gives (3 - 1) / 1 * 100 = 200 for avg,
		// with upTrend 1 for the rise.
		assertEquals(1, lvReport.getInt("upTrend"));
		assertEquals(200, lvReport.getInt("avg"));
	}

	@Test
	public void influenceRelevancyCountsTheProfilesItemsPerScorePair() throws Exception {
		long lvTenant = TENANTS + 2;
		long lvProfile = profile(lvTenant);
		String lvItem = "INSERT INTO socialitems (tenantId, profileId, datePublished, influenceScore, relevancy) VALUES (?, ?, ?, ?, ?)";
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - DAY, 0.8, 0.5);
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - 2 * DAY, 0.8, 0.5);
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - 3 * DAY, 0.2, 0.9);
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - 20 * DAY, 0.2, 0.9);
		// Profile id plus one has no profiles row; it shows that another profile's items are left
		// out.
		sql("SCIM", lvItem, lvTenant, lvProfile + 1, NOW - DAY, 0.2, 0.9);

		JSONArray lvTotals = postReport(lvTenant, 2, lvProfile, -1).getJSONArray("totals");

		// The 20-day-old item is outside the window, so 0.2/0.9 counts 1 and 0.8/0.5 counts 2. The
		// pairs are expected in ascending influenceScore order.
		assertEquals(2, lvTotals.length());
		assertEquals(0.2, lvTotals.getJSONObject(0).getDouble("influenceScore"), 0.0001);
		assertEquals(0.9, lvTotals.getJSONObject(0).getDouble("relevancy"), 0.0001);
		assertEquals(1, lvTotals.getJSONObject(0).getInt("total"));
		assertEquals(0.8, lvTotals.getJSONObject(1).getDouble("influenceScore"), 0.0001);
		assertEquals(2, lvTotals.getJSONObject(1).getInt("total"));
	}

	@Test
	public void volumeTrendCountsTheClustersItemsPerHourAgainstTheDayBefore() throws Exception {
		long lvTenant = TENANTS + 3;
		long lvProfile = profile(lvTenant);
		// A cluster id set directly. The report is filtered on it through filterClusterId, with no
		// clusters row inserted.
		long lvCluster = 70;
		String lvTags = "INSERT INTO socialitemstags (socialitemId, autoIssue, manualIssue) VALUES (?, ?, ?)";
		sql("SCIM", lvTags, item(lvTenant, lvProfile, NOW - HOUR / 2), lvCluster, null);
		sql("SCIM", lvTags, item(lvTenant, lvProfile, NOW - 3 * HOUR / 2), lvCluster, null);
		// manualIssue 71 is expected to win over autoIssue 70, so this item is not counted for
		// cluster 70.
		sql("SCIM", lvTags, item(lvTenant, lvProfile, NOW - HOUR / 2), lvCluster, lvCluster + 1);
		// autoIssue 0 with manualIssue 70 counts this item for the cluster, in the day before.
		sql("SCIM", lvTags, item(lvTenant, lvProfile, NOW - DAY - HOUR / 2), 0, lvCluster);

		JSONObject lvReport = getReport(lvTenant, "dashboardTemplateId=5&filterGroupId=-1&filterProfileId=" + lvProfile + "&filterClusterId=" + lvCluster);

		JSONArray lvTotals = lvReport.getJSONArray("totals");
		// Twenty-four hourly buckets, newest last. The 30-minute-old item lands in 23, beside its
		// day-before twin, and the 90-minute-old item lands in 22.
		assertEquals(24, lvTotals.length());
		assertEquals(1, lvTotals.getJSONObject(23).getInt("total"));
		assertEquals(1, lvTotals.getJSONObject(23).getInt("totalHistory"));
		assertEquals(1, lvTotals.getJSONObject(22).getInt("total"));
		assertEquals("2", lvReport.getString("fastest"));
		// Two items now against one the day before gives (2 - 1) / 1 * 100 = 100.
		assertEquals(1, lvReport.getInt("upTrend"));
		assertEquals(100, lvReport.getInt("avg"));
	}

	@Test
	public void spamSummaryCountsSpamAndNotSpamAgainstTheDayBefore() throws Exception {
		long lvTenant = TENANTS + 4;
		long lvProfile = profile(lvTenant);
		String lvTags = "INSERT INTO socialitemstags (socialitemId, spamScore, manualSpam) VALUES (?, ?, ?)";
		// manualSpam is expected to overrule spamScore: 1 makes a 0.1 item spam and 0 makes a 0.9
		// item not spam. When manualSpam is null, the score decides.
		sql("SCIM", lvTags, item(lvTenant, lvProfile, NOW - HOUR), 0.1, 1);
		sql("SCIM", lvTags, item(lvTenant, lvProfile, NOW - HOUR), 0.9, null);
		sql("SCIM", lvTags, item(lvTenant, lvProfile, NOW - HOUR), 0.9, 0);
		sql("SCIM", lvTags, item(lvTenant, lvProfile, NOW - HOUR), 0.1, null);
		sql("SCIM", lvTags, item(lvTenant, lvProfile, NOW - DAY - HOUR), 0.9, null);

		JSONObject lvReport = postReport(lvTenant, 12, lvProfile, -1);

		JSONArray lvTotals = lvReport.getJSONArray("totals");
		assertEquals(2, named(lvTotals, "SPAM").getInt("total"));
		assertEquals(1, named(lvTotals, "SPAM").getInt("totalHistory"));
		assertEquals(2, named(lvTotals, "Not SPAM").getInt("total"));
		assertEquals(0, named(lvTotals, "Not SPAM").getInt("totalHistory"));
		// These follow the SPAM row alone: 2 against 1 gives 100, rather than comparing all four
		// items now against one.
		assertEquals("2", lvReport.getString("fastest"));
		assertEquals(1, lvReport.getInt("upTrend"));
		assertEquals(100, lvReport.getInt("avg"));
	}

	@Test
	public void agentSlaGivesEachAgentsWorkingTimesAndTheSlowestAndFastest() throws Exception {
		long lvTenant = TENANTS + 5;
		// Working hours cover 00:00 to 23:59 on day values 1 to 7, so only the last minute of each
		// day lies outside them.
		for (int lvDay = 1; lvDay <= 7; lvDay++) {
			sql("SCIM", "INSERT INTO tenantworkinghours (tenantId, day, startHour, startMin, endHour, endMin) VALUES (?, ?, 0, 0, 23, 59)", lvTenant, lvDay);
		}
		long lvGroup = group(lvTenant);
		long lvAnn = agent(lvTenant, lvGroup, "Ann");
		// two hours back, kept clear of the minute after 23:59 that the working hours leave out
		long lvStart = NOW - 2 * HOUR;
		// 84000 s is 23:20, and the counted spans run at most 1260 s. For example, a start at
		// 85000 s moves back to 81400 s and ends by 82660 s, before 23:59.
		if (lvStart % DAY > 84000L) {
			lvStart -= HOUR;
		}
		responded(lvTenant, lvAnn, lvStart, lvStart + 300, lvStart + 900);
		// assignedTime is 0 here, so Ann's averages are expected from her first item alone: a 300
		// s queue and 900 - 300 = 600 s from assignment to resolution.
		responded(lvTenant, lvAnn, lvStart, 0, lvStart + 5000);
		responded(lvTenant, agent(lvTenant, lvGroup, "Bob"), lvStart, lvStart + 60, lvStart + 1260);

		JSONObject lvReport = getReport(lvTenant, "dashboardTemplateId=13&filterGroupId=" + lvGroup + "&filterProfileId=-1");

		JSONArray lvTotals = lvReport.getJSONArray("totals");
		assertEquals(2, lvTotals.length());
		assertEquals("05:00", named(lvTotals, "Ann Agent").getString("avgQueueTime"));
		assertEquals("10:00", named(lvTotals, "Ann Agent").getString("avgResTime"));
		// Bob's time is 1260 - 60 = 1200 s, or 20:00. slowest and fastest are these per-agent
		// averages, written as hours, minutes and seconds.
		assertEquals("20:00", named(lvTotals, "Bob Agent").getString("avgResTime"));
		assertEquals("00:20:00", lvReport.getString("slowest"));
		assertEquals("00:10:00", lvReport.getString("fastest"));
	}

	@Test
	public void agentsOutreachedGivesTheGroupsRespondedItemsPerAgentWithTotalAndAverage() throws Exception {
		long lvTenant = TENANTS + 6;
		long lvGroup = group(lvTenant);
		long lvAnn = agent(lvTenant, lvGroup, "Ann");
		for (int i = 0; i < 3; i++) {
			// Ann has three items now and one from two days ago, which the report is expected to
			// leave out. Cid's item is in another group.
			responded(lvTenant, lvAnn, 0, 0, NOW - HOUR);
		}
		responded(lvTenant, lvAnn, 0, 0, NOW - 2 * DAY);
		responded(lvTenant, agent(lvTenant, lvGroup, "Bob"), 0, 0, NOW - HOUR);
		responded(lvTenant, agent(lvTenant, group(lvTenant), "Cid"), 0, 0, NOW - HOUR);

		JSONObject lvReport = postReport(lvTenant, 14, -1, lvGroup);

		JSONArray lvTotals = lvReport.getJSONArray("totals");
		assertEquals(2, lvTotals.length());
		assertEquals("Ann Agent", lvTotals.getJSONObject(0).getString("name"));
		assertEquals(3, lvTotals.getJSONObject(0).getInt("total"));
		assertEquals(1, lvTotals.getJSONObject(1).getInt("total"));
		// fastest is the four counted items as a string, and avg is 4 / 2 agents = 2.
		assertEquals("4", lvReport.getString("fastest"));
		assertEquals(2, lvReport.getInt("avg"));
	}
}
