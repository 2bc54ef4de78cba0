/*
 * Seeds two tenants across vcc_main, the tenant_cust customer database and SCIM, then signs in
 * each way the identifier format allows and checks the status. vccTenant builds the chain for one
 * tenant, from account and database server to domain, user and role, and mirrors it as a SCIM
 * tenant with two users. createUsers calls it for an enabled and a disabled tenant and adds the
 * portal launch row and a password-hashed system administrator.
 */
package com.renbelio.HFNReports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sign-in through ReportsGuard: portal click-through (type 1), VCC user (type 2), system administrator,
 * and a tenant disabled in the VCC main database.
 */
public class SignInTest extends ServerTestBase {

	/**
	 * A random suffix keeps names apart from earlier runs, whose rows stay in the databases.
	 */
	static final String SUFFIX = String.valueOf(new Random().nextInt(1000000));
	static final String TENANT = "signin" + SUFFIX;
	static final String DISABLED = "signinoff" + SUFFIX;
	static final String PORTAL_USER = "portal" + SUFFIX + "@example.com";
	static final String VCC_USER = "vcc" + SUFFIX + "@example.com";
	static final String SYSADMIN = "sa" + SUFFIX + "@example.com";
	static final String LAUNCH_ID = "launch-" + SUFFIX;

	static long cTenantId;

	/** Stored-hash format of HashUtils: "iterations:saltHex:hashHex", PBKDF2WithHmacSHA256. */
	static String pbkdf2(String pPassword) throws Exception {
		// A 16-byte salt gives 32 hex digits and the 256-bit hash 64, so the result is "1000:", 32
		// digits, a colon and 64 digits; the prefix must match the iteration count passed below.
		byte[] lvSalt = new byte[16];
		new Random().nextBytes(lvSalt);
		byte[] lvHash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(pPassword.toCharArray(), lvSalt, 1000, 256)).getEncoded();
		return "1000:" + HexFormat.of().formatHex(lvSalt) + ":" + HexFormat.of().formatHex(lvHash);
	}

	/**
	 * VCC and administrator secrets travel Base64-encoded; the portal launch id is sent as it is.
	 */
	static String b64(String pText) {
		return Base64.getEncoder().encodeToString(pText.getBytes(StandardCharsets.UTF_8));
	}

	/** A VCC tenant whose domain is pName, with its customer database rows pointing at this machine; returns the tenant id. */
	static long vccTenant(String pName, long pFlags) throws Exception {
		long lvAccount = insert("vcc_main", "INSERT INTO account (contact_fk) VALUES (NULL)");
		sql("vcc_main", "INSERT INTO extents (account_fk, flags) VALUES (?, ?)", lvAccount, 1L << 41);
		long lvProvider = insert("vcc_main", "INSERT INTO provider (data_center_fk) VALUES (1)");
		long lvHost = insert("vcc_main", "INSERT INTO host (provider_fk) VALUES (?)", lvProvider);
		long lvDomainHost = insert("vcc_main", "INSERT INTO domain_host (host_fk) VALUES (?)", lvHost);
		// The database server points at the local MySQL on 3306, so the customer database
		// tenant_cust is reached on this machine.
		long lvDbServer = insert("vcc_main", "INSERT INTO db_server (host, port, data_center_fk) VALUES ('127.0.0.1', 3306, 1)");
		sql("vcc_main", "INSERT INTO primary_db_server (db_server_fk) VALUES (?)", lvDbServer);
		sql("vcc_main", "INSERT INTO data_source (name, primary_db_server_fk) VALUES (?, ?)", pName, lvDbServer);
		// createUsers passes flags 0 for the enabled tenant and 1 for the one
		// disabledTenantGetsNoData expects to get no data.
		long lvTenant = insert("vcc_main", "INSERT INTO tenant (account_fk, db_name, ds_name, flags) VALUES (?, 'tenant_cust', ?, ?)",
				lvAccount, pName, pFlags);
		long lvDomain = insert("vcc_main", "INSERT INTO domain (name, domain_host_fk) VALUES (?, ?)", pName, lvDomainHost);
		sql("vcc_main", "INSERT INTO partition_domains (partition_fk, domain_fk) VALUES (?, ?)", lvTenant, lvDomain);
		// VCC_USER is stored with a PBKDF2 hash of vcc-pass; the second call adds a same-named
		// user under the other tenant.
		long lvUser = insert("vcc_main", "INSERT INTO user_main (partition_fk, name, password) VALUES (?, ?, ?)",
				lvTenant, VCC_USER, pbkdf2("vcc-pass"));
		long lvRole = insert("vcc_main", "INSERT INTO role (name) VALUES ('Reporting')");
		sql("vcc_main", "INSERT INTO user_roles (user_fk, role_fk) VALUES (?, ?)", lvUser, lvRole);

		// The SCIM tenant refers to the main-database domain id, which joins the two records; both
		// users are then listed under it.
		long lvReportsTenant = insert("SCIM", "INSERT INTO tenants (name, five9domainId) VALUES (?, ?)", pName, lvDomain);
		sql("SCIM", "INSERT INTO users (tenantId, email) VALUES (?, ?)", lvReportsTenant, VCC_USER);
		sql("SCIM", "INSERT INTO users (tenantId, email) VALUES (?, ?)", lvReportsTenant, PORTAL_USER);
		return lvReportsTenant;
	}

	@BeforeClass
	public static void createUsers() throws Exception {
		cTenantId = vccTenant(TENANT, 0);
		vccTenant(DISABLED, 1);

		// Customer-database rows exist only for TENANT: its portal user and the launch id the
		// portal sign-in must find.
		long lvCustTenant = insert("tenant_cust", "INSERT INTO tenant () VALUES ()");
		long lvCustDomain = insert("tenant_cust", "INSERT INTO domain (name) VALUES (?)", TENANT);
		sql("tenant_cust", "INSERT INTO partition_domains (partition_fk, domain_fk) VALUES (?, ?)", lvCustTenant, lvCustDomain);
		long lvCustUser = insert("tenant_cust", "INSERT INTO user_main (partition_fk, name) VALUES (?, ?)", lvCustTenant, PORTAL_USER);
		sql("tenant_cust", "INSERT INTO user_launch (id, user_fk, software_name) VALUES (?, ?, 'reportsAndDashboard')", LAUNCH_ID, lvCustUser);

		// Unlike the base class administrator, this one has a password hash and no access token.
		long lvAdmin = insert("SCIM", "INSERT INTO users (tenantId, email) VALUES (-1, ?)", SYSADMIN);
		sql("SCIM", "INSERT INTO user_credentials (user_id, password_hash) VALUES (?, ?)", lvAdmin, pbkdf2("sa-pass"));
	}

	@Test
	public void portalClickThroughChecksLaunchIdInCustomerDatabase() throws Exception {
		// The ;-;- separator marks a portal click-through, whose secret is the raw launch id.
		HttpResult lvOk = get("/SCIMReports", TENANT + ";-;-" + PORTAL_USER, LAUNCH_ID);
		assertEquals(200, lvOk.status);
		assertEquals("SUCCESS", lvOk.body);
		assertEquals(401, get("/SCIMReports", TENANT + ";-;-" + PORTAL_USER, "launch-wrong").status);
	}

	@Test
	public void vccUserIsCheckedInMainDatabase() throws Exception {
		// TENANT;;user with a Base64 password signs in a VCC user.
		assertEquals(200, get("/SCIMReports", TENANT + ";;" + VCC_USER, b64("vcc-pass")).status);
		assertEquals(401, get("/SCIMReports", TENANT + ";;" + VCC_USER, b64("wrong-pass")).status);
	}

	@Test
	public void systemAdministratorByPasswordHashOrAccessToken() throws Exception {
		assertEquals(200, get("/SCIMReports", "-1;;" + SYSADMIN, b64("sa-pass")).status);
		assertEquals(200, get("/SCIMReports", ADMIN_USER, ADMIN_PASSWORD).status);
		assertEquals(401, get("/SCIMReports", "-1;;" + SYSADMIN, b64("wrong-pass")).status);
	}

	@Test
	public void malformedIdentifierAndEmptySecretAreRefused() throws Exception {
		// Without a separator the identifier is refused even with the right password.
		assertEquals(401, get("/SCIMReports", TENANT + VCC_USER, b64("vcc-pass")).status);
		assertEquals(401, get("/SCIMReports", TENANT + ";;" + VCC_USER, "").status);
	}

	@Test
	public void disabledTenantGetsNoData() throws Exception {
		// The same VCC user signs in to both tenants; the disabled one still answers 200, but its
		// object has no tenantId.
		HttpResult lvEnabled = get("/SCIMAdminReports/" + TENANT + "/adminReports", TENANT + ";;" + VCC_USER, b64("vcc-pass"));
		assertEquals(cTenantId, lvEnabled.json().getLong("tenantId"));
		HttpResult lvDisabled = get("/SCIMAdminReports/" + DISABLED + "/adminReports", DISABLED + ";;" + VCC_USER, b64("vcc-pass"));
		assertEquals(200, lvDisabled.status);
		assertFalse(lvDisabled.json().has("tenantId"));
	}
}
