/*
 * Checks the tenant list routes, the combined adminReports route and the ping route over HTTP
 * against the embedded server. A class-level setup writes one tenant's rows into vcc_main and
 * SCIM, plus rows that must be filtered out: a second tenant on the same domain id and a deleted
 * group. Each test signs in as the base class's system administrator and reads JSON back.
 */
package com.renbelio.HFNReports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The admin list routes and the ping route, through HTTP as web.xml and jetty-env.xml join them.
 */
public class ListRoutesTest extends ServerTestBase {

	/**
	 * nanoTime makes the tenant name unique per run, because the inserted rows are never removed
	 * from the shared databases.
	 */
	private static final String TENANT = "listroutes" + System.nanoTime();
	private static long cTenantId;

	/**
	 * JUnit runs the inherited startServer first, so the server is up and the administrator exists
	 * before these rows go in.
	 */
	@BeforeClass
	public static void insertRows() throws Exception {
		long lvVccTenant = insert("vcc_main", "INSERT INTO tenant (flags) VALUES (0)");
		// The main-database tenant and both SCIM tenants share domain id 7100, which ties them
		// together.
		sql("vcc_main", "INSERT INTO partition_domains (partition_fk, domain_fk) VALUES (?, ?)", lvVccTenant, 7100L);
		cTenantId = insert("SCIM", "INSERT INTO tenants (name, five9domainId) VALUES (?, ?)", TENANT, 7100L);
		long lvOther = insert("SCIM", "INSERT INTO tenants (name, five9domainId) VALUES (?, 7100)", TENANT + "-other");
		sql("SCIM", "INSERT INTO groups (tenantId, name) VALUES (?, 'Sales'), (?, 'Other tenant')", cTenantId, lvOther);
		// Groups with a deletion time are expected to be left out, so listsTheTenantsRows sees
		// only Sales.
		sql("SCIM", "INSERT INTO groups (tenantId, name, deletionTime) VALUES (?, 'Deleted', 1)", cTenantId);
		sql("SCIM", "INSERT INTO clusters (tenantId, name) VALUES (?, 'Billing')", cTenantId);
		sql("SCIM", "INSERT INTO dispositions (tenantid, disposition) VALUES (?, 'Resolved')", cTenantId);
		sql("SCIM", "INSERT INTO profiles (tenantId, name) VALUES (?, 'Main profile')", cTenantId);
		long lvAttribute = insert("SCIM", "INSERT INTO attributes (tenantId, name) VALUES (?, 'Region')", cTenantId);
		sql("SCIM", "INSERT INTO attributesvalues (attId, attributevalue) VALUES (?, 'North'), (?, 'South')", lvAttribute, lvAttribute);
		sql("SCIM", "INSERT INTO adminreports (templateId, name) VALUES (1, 'List routes report')");
	}

	/**
	 * Fetches one list route as the administrator and checks status 200, the route's MsgType and
	 * Status 1 before returning the array; list("groups", 12) reads
	 * /SCIMAdminReports/TENANT/groups and expects MsgType 12.
	 */
	private static JSONArray list(String pWhat, int pMsgType) throws Exception {
		HttpResult lvResult = get("/SCIMAdminReports/" + TENANT + "/" + pWhat, ADMIN_USER, ADMIN_PASSWORD);
		assertEquals(200, lvResult.status);
		JSONObject lvJson = lvResult.json();
		assertEquals(pMsgType, lvJson.getInt("MsgType"));
		assertEquals(1, lvJson.getInt("Status"));
		return lvJson.getJSONArray("array");
	}

	@Test
	public void listsTheTenantsRows() throws Exception {
		JSONArray lvGroups = list("groups", 12);
		assertEquals(1, lvGroups.length());
		assertEquals("Sales", lvGroups.getJSONObject(0).getString("name"));
		assertEquals("Billing", list("clusters", 22).getJSONObject(0).getString("name"));
		assertEquals("Resolved", list("dispositions", 32).getJSONObject(0).getString("name"));
		assertEquals("Main profile", list("profiles", 27).getJSONObject(0).getString("name"));
		// The attribute's values come nested in its object, so the whole JSON text is searched for
		// the name and both values.
		JSONObject lvAttribute = list("attributes", 71).getJSONObject(0);
		assertTrue(lvAttribute.toString().contains("Region"));
		assertTrue(lvAttribute.toString().contains("North"));
		assertTrue(lvAttribute.toString().contains("South"));
	}

	@Test
	public void adminReportsCarryTheTenantsLists() throws Exception {
		HttpResult lvResult = get("/SCIMAdminReports/" + TENANT + "/adminReports", ADMIN_USER, ADMIN_PASSWORD);
		assertEquals("*", lvResult.headers.get("access-control-allow-origin").get(0));
		JSONObject lvJson = lvResult.json();
		assertEquals(cTenantId, lvJson.getLong("tenantId"));
		assertEquals(1, lvJson.getJSONArray("groups").length());
		// The report row carries no tenant id, yet it appears in this tenant's reports list.
		assertTrue(lvJson.getJSONArray("reports").toString().contains("List routes report"));
	}

	@Test
	public void unknownTenantGetsNoRows() throws Exception {
		// An unknown tenant answers an empty array or an empty object rather than an error status.
		assertEquals(0, get("/SCIMAdminReports/nosuchtenant/groups", ADMIN_USER, ADMIN_PASSWORD).json().getJSONArray("array").length());
		assertTrue(get("/SCIMAdminReports/nosuchtenant/adminReports", ADMIN_USER, ADMIN_PASSWORD).json().isEmpty());
	}

	@Test
	public void aListThatCanNotBeReadAnswersAServerError() throws Exception {
		// Renaming the table makes the profiles query fail; the finally block renames it back so
		// other tests reading profiles still pass in any run order.
		sql("SCIM", "RENAME TABLE profiles TO profiles_away");
		try {
			assertEquals(500, get("/SCIMAdminReports/" + TENANT + "/profiles", ADMIN_USER, ADMIN_PASSWORD).status);
		} finally {
			sql("SCIM", "RENAME TABLE profiles_away TO profiles");
		}
	}

	@Test
	public void pingAnswersSuccessOnlyWhenSignedIn() throws Exception {
		assertEquals("SUCCESS", get("/SCIMReports", ADMIN_USER, ADMIN_PASSWORD).body);
		// Without credentials no Authorization header is sent, which gets 401.
		assertEquals(401, get("/SCIMReports", null, null).status);
	}
}
