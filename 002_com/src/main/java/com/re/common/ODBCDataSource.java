package com.re.common;

import com.syratec.db.DSPropertyInfo;

import java.sql.Connection;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

/**
 * Manages the availability of JDBC Datasources
 * 
 * @see javax.sql.DataSource
 *
 */
public class ODBCDataSource {
	private static final Logger LOGGER = LogManager.getLogger(ODBCDataSource.class);
	public static int CONNECTION_MASTER = 1;

	private DataSource mDataSource1 = null;
	private static DSPropertyInfo DSPROPS = new DSPropertyInfo();

	/**
	 * Generates the Datasource based on the given Properties
	 * 
	 * @param url
	 * @param userName
	 * @param passWord
	 * @param active
	 * @param idle
	 * @param initialSize
	 * @param waitMS
	 * @param minIdle
	 * @param removeAbandonedTimeout
	 * @param timeZone
	 * @param useUnicode
	 * @param characterEncoding
	 * @return
	 */
	private DataSource setupDataSource(String url, String userName, String passWord, int active, int idle,
			int initialSize, int waitMS, int minIdle, int removeAbandonedTimeout, String timeZone, String useUnicode,
			String characterEncoding) {
		PoolProperties poolProperties = new PoolProperties();
		poolProperties.setUrl(url);
		// The MySQL driver class is fixed here whatever URL is passed in.
		poolProperties.setDriverClassName("com.mysql.jdbc.Driver");
		poolProperties.setUsername(userName);
		poolProperties.setPassword(passWord);

		// These driver properties are filled in but never attached to poolProperties, so
		// useUnicode, serverTimezone and characterEncoding do not reach the connections.
		Properties dbProperties = new Properties();
		if (useUnicode != null && !useUnicode.isEmpty()) {
			dbProperties.put("useUnicode", useUnicode);
		}

		if (timeZone != null && !timeZone.isEmpty()) {
			dbProperties.put("serverTimezone", timeZone);
		}

		if (characterEncoding != null && !characterEncoding.isEmpty()) {
			dbProperties.put("characterEncoding", characterEncoding);
		}

		poolProperties.setJmxEnabled(DSPROPS.getJmxEnabled());
		poolProperties.setTestWhileIdle(DSPROPS.getTestWhileIdle());
		poolProperties.setTestOnBorrow(DSPROPS.getTestOnBorrow());

		poolProperties.setValidationQuery(DSPROPS.getValidationQuery());
		poolProperties.setTestOnReturn(DSPROPS.getTestOnReturn());

		poolProperties.setValidationInterval(DSPROPS.getValidationInterval());
		poolProperties.setTimeBetweenEvictionRunsMillis(DSPROPS.getTimeBetweenEvictionRunsMillis());

		// Overwritten a few lines below by the DSPROPS value, so the removeAbandonedTimeout
		// argument has no effect.
		poolProperties.setRemoveAbandonedTimeout(removeAbandonedTimeout);
		poolProperties.setMaxActive(active);
		poolProperties.setMaxIdle(idle);

		poolProperties.setInitialSize(initialSize);
		poolProperties.setMaxWait(waitMS);
		poolProperties.setMinIdle(minIdle);

		poolProperties.setRemoveAbandonedTimeout(DSPROPS.getRemoveAbandonedTimeout());
		poolProperties.setMinEvictableIdleTimeMillis(DSPROPS.getMinEvictableIdleTimeMillis());
		poolProperties.setLogAbandoned(DSPROPS.getLogAbandoned());
		poolProperties.setRemoveAbandoned(DSPROPS.getRemoveAbandoned());
		poolProperties.setFairQueue(DSPROPS.getFairQueue());
		// ConnectionState caches connection state such as auto-commit and isolation.
		// StatementFinalizer closes statements left open when a connection goes back to the pool.
		poolProperties.setJdbcInterceptors(
				"org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;"
						+ "org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer");
		DataSource dataSource = new DataSource();
		dataSource.setPoolProperties(poolProperties);
		return dataSource;
	}

	public ODBCDataSource() {
		LOGGER.debug("Creating ODBCDataSource");
	}

	public Connection getActiveConnection() {

		Connection aConn = null;
		long startTime = DbLogUtil.startTimer();
		int poolSize = -1;
		try {

			// Read before borrowing so the profile log shows the pool size at request time. It
			// stays -1 if mDataSource1 is null, because createDataSource was never called.
			poolSize = mDataSource1.getPoolSize();
			aConn = mDataSource1.getConnection();

			if (aConn == null) {
				return null;
			}

			return aConn;
		} catch (Exception e) {
			LOGGER.error("{} ODBCDataSource: Exception in getting DB connection:", Thread.currentThread().getName(),
					e);
			return null;
		} finally {
			DbLogUtil.logConnElapsedTime("Connection", startTime, poolSize);
		}
	}

	/**
	 * connectionType is not used; every source is built the same way.
	 */
	public void createDataSource(DatabaseAccess databaseAccess, int connectionType) {
		mDataSource1 = setupDataSource(databaseAccess.getName(), databaseAccess.getUsername(),
				databaseAccess.getPassword(), databaseAccess.getMaxActive(), databaseAccess.getMaxIdle(),
				databaseAccess.getInitialSize(), databaseAccess.getMaxWait(), databaseAccess.getMinIdle(),
				databaseAccess.getRemoveAbandonedTimeout(), databaseAccess.getServerTimezone(),
				databaseAccess.getUseUnicode(), databaseAccess.getCharacterEncoding());
	}
}
