/*
 * Starts the web application in an embedded Jetty server and gives tests JDBC helpers for seeding
 * the local MySQL databases, HTTP helpers that add Basic authentication, and a fixed system
 * administrator. startServer runs before every subclass's own setup but returns at once after the
 * first start, so all test classes in the JVM share one server and the base URL in cBase.
 */
package com.renbelio.HFNReports;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.mindrot.jbcrypt.BCrypt;

/**
 * Starts src/main/webapp once per test JVM in an embedded Jetty, as web.xml and jetty-env.xml join it,
 * and talks to it over HTTP. The databases are the ones scripts/db-setup.sh creates.
 */
public abstract class ServerTestBase {

	static final String ADMIN_EMAIL = "sysadmin@example.com";
	/**
	 * The -1 tenant prefix marks the system administrator; the password goes out Base64-encoded
	 * while the database holds a BCrypt hash of the plain text.
	 */
	static final String ADMIN_USER = "-1;;" + ADMIN_EMAIL;
	static final String ADMIN_PASSWORD = Base64.getEncoder().encodeToString("admin-secret".getBytes(StandardCharsets.UTF_8));

	private static Server cServer;
	private static String cBase;
	private static final HttpClient cClient = HttpClient.newHttpClient();

	static class HttpResult {
		int status;
		String body;
		Map<String, List<String>> headers;

		JSONObject json() {
			return new JSONObject(body);
		}
	}

	@BeforeClass
	public static synchronized void startServer() throws Exception {
		if (cServer != null) {
			return;
		}
		// Deleting first keeps reruns from piling up administrator rows with the same email.
		sql("SCIM", "DELETE FROM users WHERE email = ?", ADMIN_EMAIL);
		// Cost 4 keeps BCrypt hashing fast; the hash lands in accessToken, and the credentials row
		// below gets no password hash.
		long lvAdminId = insert("SCIM", "INSERT INTO users (email, tenantId, accessToken, deletionTime) VALUES (?, -1, ?, 0)",
				ADMIN_EMAIL, BCrypt.hashpw("admin-secret", BCrypt.gensalt(4)));
		sql("SCIM", "INSERT INTO user_credentials (user_id) VALUES (?)", lvAdminId);
		// Port 0 takes any free port; the real one is read back after start.
		Server lvServer = new Server(0);
		WebAppContext lvContext = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading lets the web app use the test class path, drivers included, before
		// anything in WEB-INF/lib.
		lvContext.setParentLoaderPriority(true);
		// EnvConfiguration reads jetty-env.xml and PlusConfiguration binds its JNDI entries;
		// without them the data sources named there would not exist.
		lvContext.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new EnvConfiguration(), new PlusConfiguration() });
		lvServer.setHandler(lvContext);
		lvServer.start();
		cBase = "http://localhost:" + ((ServerConnector) lvServer.getConnectors()[0]).getLocalPort();
		// cServer is set only after a successful start, so a failed start is tried again by the
		// next test class.
		cServer = lvServer;
	}

	static Connection connect(String pDatabase) throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/" + pDatabase, "hfn", "hfn");
	}

	static void sql(String pDatabase, String pStatement, Object... pParams) throws Exception {
		insert(pDatabase, pStatement, pParams);
	}

	/**
	 * Runs one statement with its parameters bound in order from index 1 and returns the first
	 * generated key, or -1 when the statement makes none, as for DELETE or RENAME.
	 */
	static long insert(String pDatabase, String pStatement, Object... pParams) throws Exception {
		try (Connection lvConn = connect(pDatabase);
				PreparedStatement lvPs = lvConn.prepareStatement(pStatement, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < pParams.length; i++) {
				lvPs.setObject(i + 1, pParams[i]);
			}
			lvPs.executeUpdate();
			ResultSet lvKeys = lvPs.getGeneratedKeys();
			return lvKeys.next() ? lvKeys.getLong(1) : -1;
		}
	}

	/**
	 * A null body sends none, and a null user sends no Authorization header at all.
	 */
	private static HttpResult send(String pMethod, String pPath, String pBody, String pUser, String pPassword) throws Exception {
		HttpRequest.Builder lvRequest = HttpRequest.newBuilder(URI.create(cBase + pPath))
				.method(pMethod, pBody == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(pBody));
		if (pBody != null) {
			lvRequest.header("Content-Type", "application/x-www-form-urlencoded");
		}
		if (pUser != null) {
			// Basic credentials are Base64 of "user:password", so a password that is already
			// Base64 is encoded a second time.
			String lvToken = Base64.getEncoder().encodeToString((pUser + ":" + pPassword).getBytes(StandardCharsets.UTF_8));
			lvRequest.header("Authorization", "Basic " + lvToken);
		}
		HttpResponse<String> lvResponse = cClient.send(lvRequest.build(), HttpResponse.BodyHandlers.ofString());
		HttpResult lvResult = new HttpResult();
		lvResult.status = lvResponse.statusCode();
		lvResult.body = lvResponse.body();
		lvResult.headers = lvResponse.headers().map();
		return lvResult;
	}

	static HttpResult get(String pPathAndQuery, String pUser, String pPassword) throws Exception {
		return send("GET", pPathAndQuery, null, pUser, pPassword);
	}

	static HttpResult post(String pPath, String pFormBody, String pUser, String pPassword) throws Exception {
		return send("POST", pPath, pFormBody, pUser, pPassword);
	}

	static HttpResult options(String pPath, String pUser, String pPassword) throws Exception {
		return send("OPTIONS", pPath, null, pUser, pPassword);
	}
}
