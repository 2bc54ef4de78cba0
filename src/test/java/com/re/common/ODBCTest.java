/*
 * Integration tests of the database layer against a local MariaDB server on port 3306 with
 * database SCIM. They check that an ODBCContext fails over from a primary JNDI data source to a
 * secondary one and back, and that it stays on the primary when no secondary is bound. They also
 * check that ODBCAccess binds values, reads rows, reports a failed statement as -1 and runs a
 * callback on a connection.
 */
package com.re.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import javax.naming.InitialContext;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.junit.Test;

import com.syratec.scc.security.SecureDataSourceFactory;

/**
 * The shared database layer against the MariaDB databases that scripts/db-setup.sh creates.
 */
public class ODBCTest {

	/**
	 * maxWait of 2000 ms bounds how long a borrow waits, so the tests that expect failing
	 * connections stay short.
	 */
	private static DataSource dataSource(String pUrl) {
		SecureDataSourceFactory lvDataSource = new SecureDataSourceFactory();
		lvDataSource.setUrl(pUrl);
		lvDataSource.setUsername("hfn");
		lvDataSource.setPassword("hfn");
		lvDataSource.setServerTimezone("UTC");
		lvDataSource.setMaxWait(2000);
		return lvDataSource;
	}

	@Test
	public void contextSwitchesToSecondaryAndBack() throws Exception {
		// rebind replaces an existing binding, so the same names can be bound again.
		InitialContext lvJndi = new InitialContext();
		// nothing listens on port 1, so the primary fails
		lvJndi.rebind("odbcTestPrimary", dataSource("jdbc:mysql://localhost:1/SCIM?connectTimeout=2000"));
		lvJndi.rebind("odbcTestSecondary", dataSource("jdbc:mysql://localhost:3306/SCIM"));
		ODBCContext lvContext = new ODBCContext("odbcTestPrimary", "odbcTestSecondary");
		assertEquals("UTC", lvContext.getProperty("serverTimezone"));

		ODBCAccess lvAccess = new ODBCAccess();
		assertTrue(lvAccess.ConnectToContext(lvContext));
		// Port 1 refuses the connection, so success can only come from the secondary, whose id is
		// 2.
		assertEquals(2, lvContext.getActiveDataSourceId());
		lvAccess.Disconnect();

		// Reporting a failure while on the secondary moves the context back to the primary and
		// leaves no active connection.
		lvContext.dataSourceFailed();
		assertEquals(1, lvContext.getActiveDataSourceId());
		assertNull(lvContext.getActiveConnection());
	}

	@Test
	public void contextWithoutSecondaryStaysOnPrimary() throws Exception {
		new InitialContext().rebind("odbcTestOnly", dataSource("jdbc:mysql://localhost:1/SCIM?connectTimeout=2000"));
		// "odbcTestMissing" is never bound, so there is no fallback; the connection fails and the
		// id stays 1.
		ODBCContext lvContext = new ODBCContext("odbcTestOnly", "odbcTestMissing");
		assertFalse(new ODBCAccess().ConnectToContext(lvContext));
		assertEquals(1, lvContext.getActiveDataSourceId());
	}

	@Test
	public void accessBindsAndReadsRows() throws Exception {
		ODBCDataSource lvDataSource = new ODBCDataSource();
		lvDataSource.createDataSource(new DatabaseAccess(1, "jdbc:mysql://localhost:3306/SCIM", "hfn", "hfn", 2, 1, 1, 5000, 1, 60), ODBCDataSource.CONNECTION_MASTER);
		ODBCAccess lvAccess = new ODBCAccess();
		assertTrue(lvAccess.ConnectToDataSource(lvDataSource));
		try {
			// DDL reports 0 affected rows.
			assertEquals(0, lvAccess.InsertUpdate("CREATE TEMPORARY TABLE odbc_test (id BIGINT, name VARCHAR(20), score DOUBLE, n INT)"));
			lvAccess.CreatePrepareStatement("INSERT INTO odbc_test VALUES (?, ?, ?, ?)");
			lvAccess.SetField(1, 7L);
			lvAccess.SetField(2, "seven");
			lvAccess.SetField(3, 0.5);
			// The NULL stored here is read back as a Java null by getObject below.
			lvAccess.SetNull(4, java.sql.Types.INTEGER);
			assertEquals(1, lvAccess.InsertUpdate());

			lvAccess.CreatePrepareStatement("SELECT name, score, n FROM odbc_test WHERE id = ? AND name = ?");
			lvAccess.SetField(1, 7L);
			lvAccess.SetField(2, "seven");
			ResultSet lvRows = lvAccess.Select();
			assertTrue(lvRows.next());
			assertEquals("seven", lvRows.getString("name"));
			assertEquals(0.5, lvRows.getDouble("score"), 0);
			assertNull(lvRows.getObject("n"));
			assertFalse(lvRows.next());

			// A failing statement is reported as -1 instead of an exception.
			assertEquals(-1, lvAccess.InsertUpdate("INSERT INTO missing_table VALUES (1)"));
			// execute hands the lambda a Connection and returns its value; the table holds the one
			// row inserted above.
			Integer lvCount = lvAccess.execute(pConnection -> {
				ResultSet lvCountRows = pConnection.createStatement().executeQuery("SELECT COUNT(*) FROM odbc_test");
				lvCountRows.next();
				pConnection.close();
				return lvCountRows.getInt(1);
			});
			assertEquals(Integer.valueOf(1), lvCount);
			assertTrue(lvAccess.Select("SELECT 1").next());
		} finally {
			lvAccess.Disconnect();
		}
	}
}
