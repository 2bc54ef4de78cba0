/*
 * Exercises more dashboard templates over HTTP, each test filling its own tenant under TENANTS and
 * reading through getReport, with UTC and dashboard 1 fixed. The helpers insert profiles,
 * clusters, items and tag rows, and return generated ids that the tests use as filters and cluster
 * references. tags writes the sentiment, cluster and spam fields; the tests expect the manual
 * values to override the automatic ones. Times hang off NOW, set once at class load, so each item
 * lands in the last 24 hours, in the day before, or outside both.
 */
package com.renbelio.HFNReports;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Dashboard templates 1/30, 10, 20, 3, 8/36 and 7 through HTTP, signed in as the system
 * administrator, each on rows it inserts for a tenant of its own, with times relative to now.
 */
public class DashboardReportsTest extends ServerTestBase {

	static final long NOW = System.currentTimeMillis() / 1000L;
	static final long HOUR = 3600L;
	static final long DAY = 86400L;
	/** Tenant ids of this run: a new set each second, so a rerun on the same database starts empty. */
	static final long TENANTS = 8000000L + (NOW % 100000L) * 10L;

	static JSONObject getReport(long tenantId, String query) throws Exception {
		// Fixes dashboardId, UTC and a zero offset; the caller adds the template and filters.
		HttpResult lvResult = get("/SCIMReports/" + tenantId + "?dashboardId=1&timezone=UTC&timezoneOffset=0&" + query, ADMIN_USER, ADMIN_PASSWORD);
		assertEquals(200, lvResult.status);
		return lvResult.json();
	}

	static long profile(long tenantId, long groupId) throws Exception {
		// Callers pass groupId 0 when the profile belongs to no inserted group.
		return insert("SCIM", "INSERT INTO profiles (tenantId, groupId, name) VALUES (?, ?, 'Support')", tenantId, groupId);
	}

	static long cluster(long tenantId, String name) throws Exception {
		return insert("SCIM", "INSERT INTO clusters (tenantId, name) VALUES (?, ?)", tenantId, name);
	}

	static long item(long tenantId, long profileId, long datePublished) throws Exception {
		return insert("SCIM", "INSERT INTO socialitems (tenantId, profileId, datePublished) VALUES (?, ?, ?)", tenantId, profileId, datePublished);
	}

	static void tags(long itemId, double sentimentScore, Double manualSentiment, long autoIssue, Long manualIssue, Integer manualSpam) throws Exception {
		// The manual columns take wrappers so a test can store NULL for the unset case.
		// sentimentScore and autoIssue are primitives and are always written, with 0 meaning no
		// cluster.
		sql("SCIM", "INSERT INTO socialitemstags (socialitemId, sentimentScore, manualSentiment, autoIssue, manualIssue, manualSpam) VALUES (?, ?, ?, ?, ?, ?)",
				itemId, sentimentScore, manualSentiment, autoIssue, manualIssue, manualSpam);
	}

	@Test
	public void profileSummaryGivesVolumeSentimentSourcesAndClustersAgainstTheDayBefore() throws Exception {
		long lvTenant = TENANTS + 1;
		long lvProfile = profile(lvTenant, 0);
		long lvBilling = cluster(lvTenant, "Billing");
		String lvItem = "INSERT INTO socialitems (tenantId, profileId, datePublished, source) VALUES (?, ?, ?, ?)";
		// The first item is positive on its score of 0.5 and joins Billing through autoIssue.
		tags(insert("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, "Facebook"), 0.5, null, lvBilling, null, null);
		// The second item scores 0.9, but manualSentiment -1.0 makes it negative, and it joins
		// Billing through manualIssue.
		tags(insert("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, "Facebook"), 0.9, -1.0, 0, lvBilling, null);
		// The third item has a null source and no tags row. It counts as neutral and is expected
		// to show as Twitter in topsources.
		insert("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, null);
		insert("SCIM", lvItem, lvTenant, lvProfile, NOW - DAY - HOUR, "Facebook");
		insert("SCIM", lvItem, lvTenant, lvProfile + 1, NOW - HOUR, "Facebook");

		JSONObject lvReport = getReport(lvTenant, "dashboardTemplateId=1&filterGroupId=-1&filterProfileId=" + lvProfile);

		JSONObject lvSummary = lvReport.getJSONArray("totals").getJSONObject(0);
		// Three items now against one the day before gives a difference of 2, and 2 / 1 * 100 =
		// 200 percent. The other profile's item is not counted.
		assertEquals(3, lvSummary.getInt("volumeTotal"));
		assertEquals(2, lvSummary.getInt("volumeDifference"));
		assertEquals(200, lvSummary.getInt("volumeDifferencePer"));
		assertEquals(1, lvSummary.getInt("sentimentPositive"));
		assertEquals(1, lvSummary.getInt("sentimentNeutral"));
		assertEquals(1, lvSummary.getInt("sentimentNegative"));
		JSONArray lvSources = lvSummary.getJSONArray("topsources");
		assertEquals("Facebook", lvSources.getJSONObject(0).getString("name"));
		// Two of three items is 66.67 percent, expected truncated to 66.
		assertEquals(66, lvSources.getJSONObject(0).getInt("percentage"));
		assertEquals("Twitter", lvSources.getJSONObject(1).getString("name"));
		JSONObject lvCluster = lvSummary.getJSONArray("clusters").getJSONObject(0);
		assertEquals("Billing", lvCluster.getString("name"));
		assertEquals(2, lvCluster.getInt("total"));
		// The percentage is of the clustered items only: 2 of 2, not of 3.
		assertEquals(100, lvCluster.getInt("percentage"));
		assertEquals("Profile: Support, Media: All,  Period:  Last 24 hours", lvReport.getString("filters"));
	}

	@Test
	public void volumeByAttributeKeepsOnlyTheChosenMediaTypes() throws Exception {
		long lvTenant = TENANTS + 2;
		long lvProfile = profile(lvTenant, 0);
		String lvItem = "INSERT INTO socialitems (tenantId, profileId, datePublished, mediaType) VALUES (?, ?, ?, ?)";
		// Three items with different mediaType values, of which the media filter is expected to
		// keep two.
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, 2000);
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, 1000);
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, 1);

		// filterMediaTypes is the URL-encoded JSON {"email":true,"social":true}.
		JSONObject lvReport = getReport(lvTenant, "dashboardTemplateId=30&filterGroupId=-1&filterProfileId=-1"
				+ "&filterMediaTypes=%7B%22email%22%3Atrue%2C%22social%22%3Atrue%7D");

		assertEquals(2, lvReport.getJSONArray("totals").getJSONObject(0).getInt("volumeTotal"));
		assertEquals("Profile: All, Media: Social, Email,  Period:  Last 24 hours", lvReport.getString("filters"));
	}

	@Test
	public void groupSlaGivesTheGroupsQueueAndResponseTimesInWorkingHours() throws Exception {
		long lvTenant = TENANTS + 3;
		// no working hours: the whole day counts, once
		long lvGroup = insert("SCIM", "INSERT INTO groups (tenantId, name) VALUES (?, 'Team A')", lvTenant);
		long lvProfile = profile(lvTenant, lvGroup);
		long lvAnn = insert("SCIM", "INSERT INTO users (tenantId, groupId) VALUES (?, ?)", lvTenant, lvGroup);
		// Cid belongs to group lvGroup + 1, so his item is expected outside Team A even though it
		// uses Team A's profile.
		long lvCid = insert("SCIM", "INSERT INTO users (tenantId, groupId) VALUES (?, ?)", lvTenant, lvGroup + 1);
		// the start of an hour two to three hours back: no item crosses the minute after 23:59
		long lvBase = (NOW - 2 * HOUR) / HOUR * HOUR;
		String lvItem = "INSERT INTO socialitems (tenantId, profileId, workedById, wasResponded, startTime, assignedTime, resDate) VALUES (?, ?, ?, 1, ?, ?, ?)";
		// Measured from lvBase, the queue time is assignedTime - startTime (600 and 300 s), the
		// response time is resDate - assignedTime (1200 and 600 s), and the handle time is resDate
		// - startTime (1800 and 900 s).
		sql("SCIM", lvItem, lvTenant, lvProfile, lvAnn, lvBase + 60, lvBase + 660, lvBase + 1860);
		sql("SCIM", lvItem, lvTenant, lvProfile, lvAnn, lvBase + 60, lvBase + 360, lvBase + 960);
		sql("SCIM", lvItem, lvTenant, lvProfile, lvCid, lvBase + 60, lvBase + 3000, lvBase + 3300);

		JSONObject lvReport = getReport(lvTenant, "dashboardTemplateId=10&filterGroupId=" + lvGroup + "&filterProfileId=-1");

		JSONArray lvTotals = lvReport.getJSONArray("totals");
		assertEquals(1, lvTotals.length());
		JSONObject lvTeam = lvTotals.getJSONObject(0);
		assertEquals("Team A", lvTeam.getString("name"));
		// Average queue (600 + 300) / 2 = 450 s reads 07:30, and the 600 s maximum reads 10:00.
		// Average response (1200 + 600) / 2 = 900 s reads 15:00, and the 1800 s maximum handle
		// reads 30:00.
		assertEquals("07:30", lvTeam.getString("avgQueueTime"));
		assertEquals("10:00", lvTeam.getString("maxQueueTime"));
		assertEquals("15:00", lvTeam.getString("avgResTime"));
		assertEquals("30:00", lvTeam.getString("maxHandleTime"));
		assertEquals("Profile: All, Group: Team A, Media: All, Period:  Last 24 hours", lvReport.getString("filters"));
	}

	@Test
	public void suggestedClustersGiveTheWeeksClustersWithMoreThanFiveItems() throws Exception {
		long lvTenant = TENANTS + 4;
		String lvCluster = "INSERT INTO detectedclusters (tenantId, clustername, topPhrases, topicEpoch) VALUES (?, ?, ?, ?)";
		// topPhrases holds phrase:number pairs joined by '|', and the first phrase, "refund", is
		// expected as the first word's text.
		long lvRefunds = insert("SCIM", lvCluster, lvTenant, "Refunds", "refund:0.8|late:0.5", NOW - HOUR);
		long lvSmall = insert("SCIM", lvCluster, lvTenant, "Small", "tiny:0.1", NOW - HOUR);
		String lvItem = "INSERT INTO socialitems (tenantId, startTime) VALUES (?, ?)";
		// Refunds gets six items, over the five the test name sets. Small gets one and is expected
		// absent.
		for (int i = 0; i < 6; i++) {
			sql("SCIM", "INSERT INTO socialitemstags (socialitemId, autoTopic) VALUES (?, ?)", insert("SCIM", lvItem, lvTenant, NOW - HOUR), lvRefunds);
		}
		sql("SCIM", "INSERT INTO socialitemstags (socialitemId, autoTopic) VALUES (?, ?)", insert("SCIM", lvItem, lvTenant, NOW - HOUR), lvSmall);

		JSONArray lvTotals = getReport(lvTenant, "dashboardTemplateId=20&filterGroupId=-1&filterProfileId=-1").getJSONArray("totals");

		assertEquals(1, lvTotals.length());
		assertEquals("Refunds", lvTotals.getJSONObject(0).getString("name"));
		assertEquals(6, lvTotals.getJSONObject(0).getInt("total"));
		assertEquals("refund", lvTotals.getJSONObject(0).getJSONArray("words").getJSONObject(0).getString("text"));
	}

	@Test
	public void dispositionSummaryCountsItemsPerStateAndPerDisposition() throws Exception {
		long lvTenant = TENANTS + 5;
		long lvProfile = profile(lvTenant, 0);
		long lvResolved = insert("SCIM", "INSERT INTO dispositions (tenantid, disposition) VALUES (?, 'Resolved')", lvTenant);
		long lvEscalated = insert("SCIM", "INSERT INTO dispositions (tenantid, disposition) VALUES (?, 'Escalated')", lvTenant);
		String lvItem = "INSERT INTO socialitems (tenantId, profileId, datePublished, workedById, wasResponded, dispositionId) VALUES (?, ?, ?, ?, ?, ?)";
		// The arguments run tenant, profile, time, workedById, wasResponded, dispositionId. Three
		// items are responded with a disposition, one is responded with 0, and one is worked but
		// not responded.
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, 5, 1, lvResolved);
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - 2 * HOUR, 5, 1, lvResolved);
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, 5, 1, lvEscalated);
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, 5, 1, 0);
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, 5, 0, 0);
		// Two items no one worked, one marked spam by hand and one not.
		tags(insert("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, 0, 0, 0), 0, null, 0, null, 1);
		tags(insert("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, 0, 0, 0), 0, null, 0, null, null);
		// Two days old, so it counts in no bucket and in neither disposition.
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - 2 * DAY, 5, 1, lvResolved);

		JSONObject lvReport = getReport(lvTenant, "dashboardTemplateId=3&filterGroupId=-1&filterProfileId=" + lvProfile);

		JSONArray lvIntervals = lvReport.getJSONArray("totals");
		assertEquals(24, lvIntervals.length());
		int[] lvSums = new int[6];
		String[] lvKeys = { "assig", "outreachClose", "outreachOpen", "notRevSpam", "notRevNotSpam", "value" };
		for (int i = 0; i < lvIntervals.length(); i++) {
			for (int k = 0; k < lvKeys.length; k++) {
				lvSums[k] += lvIntervals.getJSONObject(i).getInt(lvKeys[k]);
			}
		}
		// Of the seven items in the last day, the three responded with a disposition give
		// outreachClose. The two worked items without one give assig and outreachOpen one each,
		// and the two unworked items give the spam pair. value counts all seven.
		assertEquals("[1, 3, 1, 1, 1, 7]", java.util.Arrays.toString(lvSums));
		JSONArray lvDispositions = lvReport.getJSONArray("totals2");
		assertEquals(2, lvDispositions.length());
		// Disposition 0 gets no row. Resolved has two items and comes before Escalated's one.
		assertEquals("Resolved", lvDispositions.getJSONObject(0).getString("id"));
		assertEquals(2, lvDispositions.getJSONObject(0).getInt("value"));
		assertEquals("Escalated", lvDispositions.getJSONObject(1).getString("id"));
	}

	@Test
	public void topSourcesAndTopProfilesCountItemsPerSourceAndAuthorByProfile() throws Exception {
		long lvTenant = TENANTS + 6;
		long lvProfile = profile(lvTenant, 0);
		long lvOther = profile(lvTenant, 0);
		String lvItem = "INSERT INTO socialitems (tenantId, profileId, datePublished, source, authorAccount, title) VALUES (?, ?, ?, ?, ?, ?)";
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, "Instagram", "@ann", "RT @bob: hello");
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, "Facebook", "@ann", "RT @bob: again");
		sql("SCIM", lvItem, lvTenant, lvProfile, NOW - HOUR, "Facebook", "@ann", "hello");
		sql("SCIM", lvItem, lvTenant, lvOther, NOW - HOUR, "Facebook", "@cid", "RT @ann: hi");
		sql("SCIM", lvItem, lvTenant, lvOther, NOW - HOUR, "Instagram", "@cid", "hi");
		sql("SCIM", lvItem, lvTenant, lvOther, NOW - HOUR, "Instagram", "@cid", "hi");

		JSONArray lvSources = getReport(lvTenant, "dashboardTemplateId=8&filterGroupId=-1&filterProfileId=" + lvProfile).getJSONArray("totals");
		assertEquals(2, lvSources.length());
		assertEquals("Facebook", lvSources.getJSONObject(0).getString("source"));
		// Facebook has two of the profile's items and Instagram one; each count is keyed "id" plus
		// the profile id.
		assertEquals(2, lvSources.getJSONObject(0).getInt("id" + lvProfile));
		assertEquals(1, lvSources.getJSONObject(1).getInt("id" + lvProfile));

		// Without a profile filter, only titles that start "RT @" are expected to count, grouped
		// by authorAccount and profile. @ann has two in lvProfile, @cid has one in lvOther, and
		// the retweeted @bob gets no row.
		JSONArray lvRetweets = getReport(lvTenant, "dashboardTemplateId=36&filterGroupId=-1&filterProfileId=-1").getJSONArray("totals");
		assertEquals(2, lvRetweets.length());
		assertEquals("@ann", lvRetweets.getJSONObject(0).getString("source"));
		assertEquals(2, lvRetweets.getJSONObject(0).getInt("id" + lvProfile));
		assertEquals(1, lvRetweets.getJSONObject(1).getInt("id" + lvOther));
	}

	@Test
	public void volumeClustersGiveEachClustersVolumeSentimentSpamAndTrend() throws Exception {
		long lvTenant = TENANTS + 7;
		long lvProfile = profile(lvTenant, 0);
		long lvBilling = cluster(lvTenant, "Billing");
		long lvDelivery = cluster(lvTenant, "Delivery");
		// Billing gets three items now, one hand-marked spam and one hand-set negative, plus one
		// from the day before. The fifth item moves to Delivery through manualIssue and scores 0,
		// so it is neutral.
		tags(item(lvTenant, lvProfile, NOW - HOUR), 0.5, null, lvBilling, null, 1);
		tags(item(lvTenant, lvProfile, NOW - HOUR), 0.5, null, lvBilling, null, null);
		tags(item(lvTenant, lvProfile, NOW - HOUR), 0.5, -1.0, lvBilling, null, null);
		tags(item(lvTenant, lvProfile, NOW - DAY - HOUR), 0, null, lvBilling, null, null);
		tags(item(lvTenant, lvProfile, NOW - HOUR), 0, null, lvBilling, lvDelivery, null);

		JSONArray lvTotals = getReport(lvTenant, "dashboardTemplateId=7&filterGroupId=-1&filterProfileId=-1").getJSONArray("totals");

		assertEquals(2, lvTotals.length());
		JSONObject lvFirst = lvTotals.getJSONObject(0);
		assertEquals("Billing", lvFirst.getString("name"));
		assertEquals(3, lvFirst.getInt("total"));
		assertEquals(1, lvFirst.getInt("totalHistory"));
		assertEquals(2, lvFirst.getInt("positive"));
		assertEquals(1, lvFirst.getInt("negative"));
		assertEquals(1, lvFirst.getInt("totalSpam"));
		assertEquals("#77933C", lvFirst.getString("color"));
		// Three items now against one before gives "up".
		assertEquals("up", lvFirst.getString("bullet"));
		assertEquals("Delivery", lvTotals.getJSONObject(1).getString("name"));
		assertEquals(1, lvTotals.getJSONObject(1).getInt("neutral"));
	}
}
