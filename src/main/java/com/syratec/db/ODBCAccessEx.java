/*
 * Extends ODBCAccess so that a connection taken from a data source can be switched to a given
 * schema by setting its catalog.
 */
package com.syratec.db;

import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ODBCAccessEx extends ODBCAccess {
	private static final Logger LOGGER = LogManager.getLogger(ODBCAccessEx.class);

	public boolean ConnectToDataSource (final ODBCDataSource dataSource, final String pDBname) {
		boolean status = false;
		this.ConnectToDataSource(dataSource);
		// conn is the connection set by the inherited ConnectToDataSource.
		status = conn != null;
		// Returns true only when a connection was obtained and, if a schema name was given, its
		// catalog was set; a failure in setCatalog returns false and leaves the connection open.
		if (status && pDBname != null && !pDBname.isEmpty()) {
			try {
				conn.setCatalog(pDBname);
			} catch (SQLException e) {
				LOGGER.error("ODBCAccessEx: Exception in set DB catalog for schema[{}]", pDBname, e);
				status = false;
			}
		}
		else {
			LOGGER.error("ODBCAccessEx: Exception in getting connection for {}.", pDBname);
		}
		return status;
	}
}
