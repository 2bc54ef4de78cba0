/*
 * Wraps one ODBCDataSource built from DatabaseAccess settings for a single DBHostInfo, and records
 * when it was last handed out so that Five9DBConnPoolManager's cleaner can drop it after an hour
 * unused. Removal takes two steps: checkAndMarkIfObsolete sets a flag when the pool is stale, and
 * isToBeRemoved reports true only if that flag is set and the pool is still stale when checked
 * again. The manager updates lastAccessedTS on each fetch, which keeps a pool alive.
 */
package com.syratec.db;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Five9DBConnPool {
	private static final Logger LOGGER = LogManager.getLogger(Five9DBConnPool.class);

	private ODBCDataSource dataSource = null;
	private DatabaseAccess databaseAccess= null;

	// purposing of 'timeToRemove' is to clean up objects created for more than an hour and unused.
	private static final long TIME_TO_REMOVE_IN_MS = 60 * 60 * 1000; // 1 hour
	private boolean bToBeRemoved = false;
	private boolean bBypassedCleaner = true;

	protected DBHostInfo serverInfo = null;
	/**
	 * Stays -1 until setLassAccessedTS is called, and a pool at -1 counts as stale on its first
	 * check.
	 */
	protected long lastAccessedTS = -1;

	public static Five9DBConnPool newConnPool (final DBHostInfo server, final DatabaseAccess dbInfo, final boolean bypassCleaner) {
		return new Five9DBConnPool(server, dbInfo, bypassCleaner);
	}

	/**
	 * server.getProps() must be non-null here; the three connection properties are copied into
	 * databaseAccess before init so that the data source is created with them.
	 */
	public Five9DBConnPool (final DBHostInfo server, final DatabaseAccess databaseAccess, final boolean bypassCleaner) {
		this.serverInfo = server;
		this.databaseAccess = databaseAccess;
		this.bBypassedCleaner = bypassCleaner;
		this.databaseAccess.setServerTimezone(server.getProps().getProperty("serverTimezone"));
		this.databaseAccess.setUseUnicode(server.getProps().getProperty("useUnicode"));
		this.databaseAccess.setCharacterEncoding(server.getProps().getProperty("characterEncoding"));
		init();
	}

	/**
	 * This form copies no connection properties from server into databaseAccess.
	 */
	public Five9DBConnPool (final DBHostInfo server, final DatabaseAccess databaseAccess, final DatabaseAccess databaseAccessByName, final boolean bypassCleaner) {
		this.serverInfo = server;
		this.databaseAccess = databaseAccess;
		this.bBypassedCleaner = bypassCleaner;
		init();
	}

	private void init () {
		try {
			// If the driver class cannot be loaded, the catch below runs before dataSource is
			// assigned, so getDataSource returns null for this pool.
			Class.forName("com.mysql.jdbc.Driver");
			dataSource = new ODBCDataSource();
			LOGGER.debug("DBConnectionPool: creating connection pool({}) for {}:{}",
				this.databaseAccess.getMaxActive(), this.serverInfo.getDbHostName(),
				this.serverInfo.getPort());
			if (this.databaseAccess != null) {
				dataSource.createDataSource(this.databaseAccess, ODBCDataSource.CONNECTION_MASTER);
			}
		} catch (final ClassNotFoundException cnf) {
			LOGGER.error("Failed to create JDBC Connection pool for {}:{}", this.serverInfo.getDbHostName(),
				this.serverInfo.getPort(), cnf);
		}
	}

	public ODBCDataSource getDataSource () {
		return this.dataSource;
	}

	@Override
	public String toString () {
		return String.format("host:%s,port:%s", this.serverInfo.getDbHostName(), this.serverInfo.getPort());
	}

	public long getLassAccessedTS () {
		return this.lastAccessedTS;
	}

	public void setLassAccessedTS (final long lastAccessedTS) {
		this.lastAccessedTS = lastAccessedTS;
	}

	public boolean checkAndMarkIfObsolete () {
		// The check is strictly greater: last access at T becomes stale only after T + 3,600,000
		// ms, not at that exact moment. The flag is set here and never cleared.
		if (System.currentTimeMillis() > getLassAccessedTS() + TIME_TO_REMOVE_IN_MS) {
			this.bToBeRemoved = true;
			return true;
		}
		return false;
	}

	public boolean isToBeRemoved () {
		// A pool marked earlier but fetched again since then is no longer stale, so it is kept
		// even though the flag remains true.
		if (this.bToBeRemoved && checkAndMarkIfObsolete()) {
			return true;
		}
		return false;
	}

	public boolean isBypassedCleaner () {
		return bBypassedCleaner;
	}

	public DBHostInfo getDBHostInfo () {
		return this.serverInfo;
	}

}
