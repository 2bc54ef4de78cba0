/*
 * Checks how SCIMReports answers when no template applies, and the CORS headers it sends, for a
 * tenant id that changes each second within 8100000 to 8199999. header pulls one header out of an
 * HttpResult for the assertions.
 */
package com.renbelio.HFNReports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * SCIMDashboardReports joined to handleTemplateDataRequests, and its CORS headers on the wire,
 * through HTTP signed in as the system administrator.
 */
public class DashboardJoinTest extends ServerTestBase {

	static final long TENANT = 8100000L + (System.currentTimeMillis() / 1000L % 100000L);

	static String header(HttpResult result, String name) {
		// Matches names case-insensitively, since header case can differ on the wire, and joins
		// repeated values with commas. It returns null when the header is absent. Because
		// equalsIgnoreCase is called on name, a null key gives false rather than a
		// NullPointerException.
		for (Map.Entry<String, List<String>> lvHeader : result.headers.entrySet()) {
			if (name.equalsIgnoreCase(lvHeader.getKey())) {
				return String.join(",", lvHeader.getValue());
			}
		}
		return null;
	}

	@Test
	public void aTemplateIdWithNoCaseAnswersAnEmptyReportWithTheRequestsIds() throws Exception {
		HttpResult lvResult = get("/SCIMReports/" + TENANT + "?dashboardTemplateId=4&virtualScreenId=vs7&dashboardId=7&filterGroupId=-1&filterProfileId=-1", ADMIN_USER, ADMIN_PASSWORD);

		assertEquals(200, lvResult.status);
		assertEquals("*", header(lvResult, "Access-Control-Allow-Origin"));
		JSONObject lvJson = lvResult.json();
		// Template 4 produces no totals, yet virtualScreenId and dashboardId (returned as
		// dashBoardId) are still echoed.
		assertEquals(19000, lvJson.getInt("msgType"));
		assertEquals("vs7", lvJson.getString("virtualScreenId"));
		assertEquals(7, lvJson.getLong("dashBoardId"));
		assertEquals("None", lvJson.getString("filters"));
		assertFalse(lvJson.has("totals"));
	}

	@Test
	public void aMissingDashboardTemplateIdAnswersAnEmptyReport() throws Exception {
		HttpResult lvResult = post("/SCIMReports/" + TENANT, "dashboardId=7&filterGroupId=-1&filterProfileId=-1", ADMIN_USER, ADMIN_PASSWORD);

		assertEquals(200, lvResult.status);
		JSONObject lvJson = lvResult.json();
		assertEquals(19000, lvJson.getInt("msgType"));
		// With no dashboardTemplateId in the POST body, dashBoardId is expected as -1, not the 7
		// that was sent.
		assertEquals(-1, lvJson.getLong("dashBoardId"));
		assertFalse(lvJson.has("totals"));
	}

	@Test
	public void optionsSendsItsFiveCorsHeaders() throws Exception {
		HttpResult lvResult = options("/SCIMReports/" + TENANT, ADMIN_USER, ADMIN_PASSWORD);

		assertEquals("*", header(lvResult, "Access-Control-Allow-Origin"));
		// Each value is expected as one comma-joined string with no spaces, whether it arrives as
		// one header line or several.
		assertEquals("GET,POST,OPTIONS", header(lvResult, "Access-Control-Allow-Methods"));
		assertEquals("Content-Type,Authorization", header(lvResult, "Access-Control-Allow-Headers"));
		assertEquals("true", header(lvResult, "Access-Control-Allow-Credentials"));
		assertEquals("60", header(lvResult, "Access-Control-Max-Age"));
	}
}
