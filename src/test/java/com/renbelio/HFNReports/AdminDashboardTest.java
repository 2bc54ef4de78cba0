/*
 * Checks the system administrator's range reports over HTTP against rows that insertRows writes
 * once for a per-run tenant. It stores one admin report and two items built by item: one inside
 * the requested range around IN and one ten days earlier. It keeps the report id and the in-range
 * profile id in static fields. query builds the one parameter string that getReport sends as a GET
 * query and postReport as a POST body, so each template test expects only the in-range item. The
 * holiday test builds its own tenant and sends its own query.
 */
package com.renbelio.HFNReports;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SCIMAdminDashboardReports through HTTP, signed in as the system administrator: each template
 * family whose report takes a range, over a requested range that holds one of the tenant's two
 * items (the other ten days earlier, both far outside the dashboard's own window).
 */
public class AdminDashboardTest extends ServerTestBase {

	/**
	 * The tenant id changes each second and stays within 8200000 to 8299999. For example, a clock
	 * of 1600012345 seconds gives 8212345, so a rerun works on tenant rows of its own.
	 */
	static final long TENANT = 8200000L + (System.currentTimeMillis() / 1000L % 100000L);
	/**
	 * IN is a fixed instant in seconds. query asks for IN minus 3600 to IN plus 3600.
	 */
	static final long IN = 1600000000L;
	/**
	 * 864000 seconds before IN, so this item falls outside the requested two-hour range.
	 */
	static final long OUT = IN - 10 * 86400L;
	static long cReportId;
	static long cProfileIn;

	@BeforeClass
	public static void insertRows() throws Exception {
		// Runs before any test. The generated id goes into every query's reportId, and the name is
		// the title the profile summary test expects.
		cReportId = insert("SCIM", "INSERT INTO adminreports (templateId, name) VALUES (1, 'Volume over a range')");
		cProfileIn = item(IN, "In", "Solved", 1);
		item(OUT, "Out", "Dropped", 2);
	}

	/** One item of its own profile, group, agent and disposition, published, assigned and resolved around the time. */
	static long item(long time, String name, String disposition, int agent) throws Exception {
		// Each call makes new group, profile, disposition and item rows, so the IN and OUT items
		// share only the tenant.
		long lvGroup = insert("SCIM", "INSERT INTO groups (tenantId, name) VALUES (?, ?)", TENANT, name + " group");
		long lvProfile = insert("SCIM", "INSERT INTO profiles (tenantId, groupId, name) VALUES (?, ?, ?)", TENANT, lvGroup, name);
		// The agent id is set rather than generated, as TENANT * 10 + agent; for example, agent 1
		// of tenant 8212345 is 82123451. The two calls therefore need different agent numbers.
		long lvAgent = TENANT * 10L + agent;
		// The first name is the item's name and the last name is 'Agent', which is why the SLA and
		// outreach tests expect "In Agent".
		sql("SCIM", "INSERT INTO users (id, tenantId, groupId, fname, lname) VALUES (?, ?, ?, ?, 'Agent')", lvAgent, TENANT, lvGroup, name);
		long lvDisposition = insert("SCIM", "INSERT INTO dispositions (tenantid, disposition) VALUES (?, ?)", TENANT, disposition);
		// time is both datePublished and resDate. startTime is 600 s earlier and assignedTime 300
		// s earlier, so the item queues five minutes and is handled for five more. authorAccount
		// becomes "InAuthor" for the in-range item.
		long lvItem = insert("SCIM", "INSERT INTO socialitems (tenantId, profileId, authorAccount, influenceScore, relevancy, datePublished, startTime, assignedTime, resDate, workedById, dispositionId, wasResponded) "
				+ "VALUES (?, ?, ?, 0.8, 0.5, ?, ?, ?, ?, ?, ?, 1)", TENANT, lvProfile, name + "Author", time, time - 600L, time - 300L, time, lvAgent, lvDisposition);
		// A spamScore of 0.9 gives the spam summary its one in-range item.
		sql("SCIM", "INSERT INTO socialitemstags (socialitemId, spamScore) VALUES (?, 0.9)", lvItem);
		return lvProfile;
	}

	static String query(int templateId) {
		// The range is one hour either side of IN, and every other filter is -1. reportId reads
		// cReportId, which insertRows sets before any test runs.
		return "dashboardTemplateId=" + templateId + "&dashboardId=1&filterReportDateRangeStart=" + (IN - 3600L) + "&filterReportDateRangeEnd=" + (IN + 3600L)
				+ "&filterDataIntervals=-1&filterGroupId=-1&filterProfileId=-1&filterClusterId=-1&filterDispositionId=-1&filterInfluenceScore=-1"
				+ "&filterSPAM=-1&filterSentiment=-1&timezone=UTC&timezoneOffset=0&reportId=" + cReportId;
	}

	static JSONObject getReport(int templateId) throws Exception {
		HttpResult lvResult = get("/SCIMAdminReports/" + TENANT + "?" + query(templateId), ADMIN_USER, ADMIN_PASSWORD);
		// A status other than 200 fails the test here, before any JSON is parsed.
		assertEquals(200, lvResult.status);
		return lvResult.json();
	}

	static JSONObject postReport(int templateId) throws Exception {
		HttpResult lvResult = post("/SCIMAdminReports/" + TENANT, query(templateId), ADMIN_USER, ADMIN_PASSWORD);
		assertEquals(200, lvResult.status);
		return lvResult.json();
	}

	@Test
	public void profileSummaryAnswersAnAdminReportOverTheRange() throws Exception {
		JSONObject lvReport = getReport(1);

		assertEquals(20000, lvReport.getInt("MsgType"));
		// reportId and dashboardTemplateId are echoed from the request, and the title is the
		// adminreports name written by insertRows.
		assertEquals(cReportId, lvReport.getLong("reportId"));
		assertEquals(1, lvReport.getInt("dashboardTemplateId"));
		assertEquals("Volume over a range", lvReport.getString("title"));
		// The tenant has two items but only IN is in range, so the volume is 1.
		assertEquals(1, lvReport.getJSONArray("totals").getJSONObject(0).getInt("volumeTotal"));
	}

	@Test
	public void influenceRelevancyCountsTheRange() throws Exception {
		JSONArray lvTotals = postReport(2).getJSONArray("totals");

		assertEquals(1, lvTotals.length());
		// Only the IN item, at influence 0.8 and relevancy 0.5, is in range, so there is a single
		// pair with total 1.
		assertEquals(1, lvTotals.getJSONObject(0).getInt("total"));
	}

	@Test
	public void dispositionSummaryCountsTheRange() throws Exception {
		JSONArray lvTotals = getReport(3).getJSONArray("totals2");

		assertEquals(1, lvTotals.length());
		// Only "Solved", the IN item's disposition, is in range; "Dropped" belongs to the OUT
		// item.
		assertEquals("Solved", lvTotals.getJSONObject(0).getString("id"));
	}

	@Test
	public void groupSLACountsTheRange() throws Exception {
		JSONArray lvTotals = getReport(10).getJSONArray("totals");

		assertEquals(1, lvTotals.length());
		// "In group" is the group made for the IN item; "Out group" has nothing in range.
		assertEquals("In group", lvTotals.getJSONObject(0).getString("name"));
	}

	@Test
	public void groupSLACountsNoTimeOnAHolidayInTheRequestedTimeZone() throws Exception {
		// A tenant id one million above TENANT, so this holiday and its item stay out of the
		// shared tenant's reports.
		long lvTenant = TENANT + 1000000L;
		// Monday 2020-09-14, kept as its midnight UTC; the item waits from 10:00 to 10:05 in New York
		long lvHoliday = 1600041600L;
		// The item starts fourteen hours after the holiday's UTC midnight. It queues 300 s and
		// resolves 900 s after start, which on an ordinary day would read 05:00 and 15:00.
		long lvStart = lvHoliday + 14 * 3600L;
		sql("SCIM", "INSERT INTO tenantholidays (tenantId, holidayTime) VALUES (?, ?)", lvTenant, lvHoliday);
		long lvGroup = insert("SCIM", "INSERT INTO groups (tenantId, name) VALUES (?, 'Holiday group')", lvTenant);
		long lvProfile = insert("SCIM", "INSERT INTO profiles (tenantId, groupId, name) VALUES (?, ?, 'Holiday')", lvTenant, lvGroup);
		long lvAgent = insert("SCIM", "INSERT INTO users (tenantId, groupId) VALUES (?, ?)", lvTenant, lvGroup);
		sql("SCIM", "INSERT INTO socialitems (tenantId, profileId, workedById, wasResponded, startTime, assignedTime, resDate) VALUES (?, ?, ?, 1, ?, ?, ?)",
				lvTenant, lvProfile, lvAgent, lvStart, lvStart + 300L, lvStart + 900L);

		// The range is the 24 hours from the holiday's UTC midnight. The time zone is URL-encoded,
		// with %2F for the slash, and only the group and profile filters are sent.
		HttpResult lvResult = get("/SCIMAdminReports/" + lvTenant + "?dashboardTemplateId=10&dashboardId=1&filterReportDateRangeStart=" + lvHoliday
				+ "&filterReportDateRangeEnd=" + (lvHoliday + 86400L) + "&filterGroupId=-1&filterProfileId=-1&timezone=America%2FNew_York&reportId=" + cReportId, ADMIN_USER, ADMIN_PASSWORD);

		assertEquals(200, lvResult.status);
		JSONObject lvGroupSLA = lvResult.json().getJSONArray("totals").getJSONObject(0);
		assertEquals("Holiday group", lvGroupSLA.getString("name"));
		// Both maxima are expected to be zero because the whole wait falls on the holiday.
		assertEquals("00:00", lvGroupSLA.getString("maxQueueTime"));
		assertEquals("00:00", lvGroupSLA.getString("maxHandleTime"));
	}

	@Test
	public void spamSummaryCountsTheRange() throws Exception {
		JSONObject lvReport = postReport(12);

		// fastest comes back as a string; "1" matches the one in-range item with spamScore 0.9.
		assertEquals("1", lvReport.getString("fastest"));
		assertEquals(1, lvReport.getJSONArray("totals").getJSONObject(0).getInt("total"));
	}

	@Test
	public void agentSLACountsTheRange() throws Exception {
		JSONArray lvTotals = getReport(13).getJSONArray("totals");

		assertEquals(1, lvTotals.length());
		assertEquals("In Agent", lvTotals.getJSONObject(0).getString("name"));
	}

	@Test
	public void agentOutreachCountsTheRange() throws Exception {
		JSONObject lvReport = getReport(14);

		assertEquals("1", lvReport.getString("fastest"));
		assertEquals("In Agent", lvReport.getJSONArray("totals").getJSONObject(0).getString("name"));
	}

	@Test
	public void topProfilesCountTheRange() throws Exception {
		JSONArray lvTotals = getReport(35).getJSONArray("totals");

		assertEquals(1, lvTotals.length());
		assertEquals("InAuthor", lvTotals.getJSONObject(0).getString("source"));
		// Per-profile counts are keyed "id" plus the profile id, hence cProfileIn from insertRows.
		assertEquals(1, lvTotals.getJSONObject(0).getInt("id" + cProfileIn));
	}

	@Test
	public void anUnknownReportIdLeavesTheTitleEmpty() throws Exception {
		// Swaps only the reportId value, for example "reportId=42" becomes "reportId=999999999".
		// No adminreports row is expected with that id, so the id is still echoed but the title
		// comes back empty.
		HttpResult lvResult = get("/SCIMAdminReports/" + TENANT + "?" + query(20).replace("reportId=" + cReportId, "reportId=999999999"), ADMIN_USER, ADMIN_PASSWORD);

		assertEquals(200, lvResult.status);
		JSONObject lvReport = lvResult.json();
		assertEquals(999999999, lvReport.getInt("reportId"));
		assertEquals("", lvReport.getString("title"));
	}
}
