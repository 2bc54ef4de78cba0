package com.re.common;

import java.sql.Connection;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Manages DataSource creation and access to MySql
 * 
 * 
 * 
 * <b>Singleton</b>
 * <p>
 * Requires the DataSource be initialized.
 *
 */
public final class TenantAccessManager {
	/**
	 * Created eagerly, so getInstance always returns the same instance; mConfigSource is null
	 * until initialize or setConfigDataSourceInformation runs.
	 */
	private static final TenantAccessManager INSTANCE = new TenantAccessManager();

	public static final int READ_CONNECTION = 1;
	public static final int WRITE_CONNECTION = 2;
	public static final int REPORT_CONNECTION = 3;
	/**
	 * Stored but not read anywhere in this class.
	 */
	private String location = "Santa Clara";

	private static final Logger LOGGER = LogManager.getLogger(TenantAccessManager.class);

	private ODBCDataSource mConfigSource = null;

	/**
	 * Private constructor for singleton pattern
	 */
	private TenantAccessManager() {
		mConfigSource = null;
	}


	/**
	 * Set Location so we can connect
	 * @deprecated
	 * @param location
	 */
	@Deprecated
	public void setLocation(String location) {
		this.location = location;
	}
	/**
	 * Returns the singleton instance.
	 * 
	 * @return instance of the singleton class.
	 */
	public static TenantAccessManager getInstance() {
		return INSTANCE;
	}

	/**
	 * tenantId and connectionType only appear in log messages. Every caller gets a connection from
	 * the same single source. Returns null on failure, and the caller owns the returned ODBCAccess
	 * and must Disconnect it.
	 */
	public ODBCAccess getODBCAccess(Long tenantId, int connectionType) {
		Connection aConn = null;
		long startTime = DbLogUtil.startTimer();
		try {
			// Throws NullPointerException before initialization; it is logged and null is
			// returned.
			aConn = mConfigSource.getActiveConnection();

			if (aConn == null) {
				LOGGER.error(
						"TenantAccessManager::getODBCAccess NO Active Connections avaialble for tenant [{}] and type [{}]",
						tenantId, connectionType);
				return null;
			}
			ODBCAccess odbc = new ODBCAccess();
			odbc.setConnection(aConn, "Master Database");
			return odbc;
		} catch (Exception e) {
			LOGGER.error("Exception getODBCAccess() for tenantId[{}]", tenantId, e);
		} finally {
			DbLogUtil.logQryElapsedTime("ODBCAccess", tenantId, null, startTime);
		}
		return null;
	}

	/**
	 * 
	 * Sets the information for the MySql Datasource.
	 * 
	 * @param hostName
	 * @param userName
	 * @param passWord
	 * @param type
	 * @deprecated
	 */
	@Deprecated
	public void setConfigDataSourceInformation(String hostName, String userName, String passWord, String type) {
		DatabaseAccess databaseAccess = null;
		if (hostName != null) {
			// Passes passWord in the slot after hostName and never uses userName; the numeric
			// arguments set small fixed pool sizes and waits.
			databaseAccess = new DatabaseAccess(1, hostName, passWord, type, 1, 1, 1, 30000, 1, 180000);
		}
		mConfigSource = new ODBCDataSource();
		if (databaseAccess != null) {
			mConfigSource.createDataSource(databaseAccess, ODBCDataSource.CONNECTION_MASTER);
		}
	}
	/**
	   * Initialize the {@link ODBCDataSource}
	   * @param branch Name of the Branch
	   * @param configuration Configuration
	   */
  public void initialize(String branch, Properties configuration) {
	 this.location = branch;
	 // Each setter takes a key to read from configuration rather than the value itself; 1 is
	 // passed to the builder as a fixed argument.
	 this.mConfigSource = new DataSourceBuilder(configuration, 1)
         .setUrl("primary_connection")
          .setUser("primary_user")
         .setPassword("primary_password")
         .setEncryptedPassword("primary_encrypted_password")
         .setInitialSize("primary_initial_size")
		  .setMaxActive("primary_max_active")
		  .setMaxIdle("primary_max_idle")
          .setMaxWait("primary_max_wait")
          .setMinIdle("primary_min_idle")
          .setRemoveAbandonedTimeout("primary_remove_abandoned_timeout")
          .build();
  }

}
