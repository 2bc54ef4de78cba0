/*
 * Keeps one Five9DBConnPool per database server, keyed by "host_port", and creates each pool the
 * first time it is asked for. The manager is a lazily created singleton whose construction starts
 * a background thread. Every hour that thread first removes pools marked in an earlier pass that
 * are still idle, then marks pools idle for more than an hour, so an idle pool is dropped on the
 * pass after it is marked.
 */
package com.syratec.db;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Five9DBConnPoolManager {
	private static final Logger LOGGER = LogManager.getLogger(Five9DBConnPoolManager.class);

	private ConcurrentMap<String, Five9DBConnPool> connPoolMap = new ConcurrentHashMap<String, Five9DBConnPool>();

	private static final Object CPOOL_LOCK = new Object();
	/**
	 * Read only when a new pool is created, so a change through setPoolsize affects later pools
	 * and not existing ones.
	 */
	private static int POOLSIZE = 1;
	/**
	 * volatile so that the cleaner thread sees a stop() made from another thread.
	 */
	private volatile boolean STOP_STATE = false;
	// sleep-time 1 hour
	private static final long CP_CLEANER_SLEEP_TIME = 60 * 60 * 1000;

	// ctor
	private Five9DBConnPoolManager () {
		// start the cleaner thread
		LOGGER.debug("Creating DBConnectionPoolManager...");
		// Runs when SingletonHolder is first loaded, i.e. on the first getInstance call, so the
		// cleaner starts together with the singleton.
		new DBConnPoolCleaner().start();
	}

	// This holder is meant for lazy loading of ConnPool.
	private static class SingletonHolder {
		public static final Five9DBConnPoolManager INSTANCE = new Five9DBConnPoolManager();
	}

	protected ConcurrentMap<String, Five9DBConnPool> getConnectionPoolMap () {
		return connPoolMap;
	}

	protected void setPoolsize (final int poolsize) {
		int ps = poolsize;
		if (ps <= 0) {
			ps = 10;
		}
		// Adds 20% headroom, rounded up: 10 gives 10 + ceil(2.0) = 12, 3 gives 3 + ceil(0.6) = 4,
		// and 0 or a negative value is replaced by 10, giving 12.
		POOLSIZE = ps + (int) Math.ceil(0.2 * ps);
	}

	public static Five9DBConnPoolManager getInstance () {
		return SingletonHolder.INSTANCE;
	}

	protected ODBCDataSource getDataSource (final DBHostInfo server) {
		return getDBConnectionPool(server).getDataSource();
	}

	public int getCount () {
		return connPoolMap.size();
	}

	@Override
	public String toString () {
		boolean first = false;
		final StringBuilder sb = new StringBuilder();
		for (final Five9DBConnPool cp : connPoolMap.values()) {
			if (!first) {
				sb.append(String.format("{%s}", cp));
				first = true;
			} else {
				sb.append(",").append(String.format("{%s}",cp));
			}
		}
		return sb.toString();
	}

	protected void stop () {
		STOP_STATE = true;
	}

	protected Five9DBConnPool getDBConnectionPool (final DBHostInfo server) {
		final Five9DBConnPool cp = getCachedEntry(server);
		// Every fetch refreshes the timestamp, which is what keeps a pool in use from being
		// removed by the cleaner.
		cp.setLassAccessedTS(System.currentTimeMillis());
		return cp;
	}

	protected Five9DBConnPool getCachedEntry (final DBHostInfo server) {
		final String key = getDBKey(server);
		// A fast path without the lock.
		final Five9DBConnPool cp = connPoolMap.get(key);
		if (cp != null) {
			return cp;
		}
		synchronized (CPOOL_LOCK) {
			// newPoolConnection runs only if the key is still absent; if it throws, nothing is
			// stored and the exception reaches the caller.
			return connPoolMap.computeIfAbsent(key, k -> newPoolConnection(server));
		}
	}

	protected String getDBKey (final Five9DBConnPool cp) {
		return getDBKey(cp.getDBHostInfo());
	}

	protected String getDBKey (final  DBHostInfo server) {
		// The schema name is not part of the key, so every schema on the same host and port shares
		// one pool.
		return String.format("%s_%s", server.getDbHostName(), server.getPort());
	}

	protected Five9DBConnPool newPoolConnection (final DBHostInfo server) {
		final DatabaseAccess da = create(server, POOLSIZE);
		return new Five9DBConnPool(server, da, false);
	}

	protected static DatabaseAccess create (final DBHostInfo server, final int maxActive) {
		// Half of maxActive, rounded up: 12 gives 6, and 1 gives 1.
		final int maxIdle = (int) Math.ceil(0.5 * maxActive);
		final DatabaseAccess dbInfo = Five9DBConnPoolUtil.createDatabaseAccess(server, maxActive);
		dbInfo.setMaxIdle(maxIdle);
		return dbInfo;
	}

	protected void insert (final Five9DBConnPool cp) {
		final String key = getDBKey(cp);
		// Writes into the singleton's map under the same "host_port" key, replacing any pool
		// already stored there.
		Five9DBConnPoolManager.getInstance().getConnectionPoolMap().put(key, cp);
	}

	private class DBConnPoolCleaner extends Thread {
		/**
		 * Reused on each pass and cleared after use; only the cleaner thread touches it.
		 */
		List<String> listToRemove = new ArrayList<String>();

		public DBConnPoolCleaner () {
			super.setName("DBConnPOOL");
		}

		@Override
		public void run () {
			while (!STOP_STATE) {
				try {
					LOGGER.debug("Performing check on DBConnPool Mgr...");
					// Removing before marking means a pool marked in this pass cannot be removed
					// until the next pass, an hour later, and only if it has not been fetched in
					// between.
					checkAndRemoveObsoleteEntry();
					markObsoleteEntry();
					Thread.sleep(CP_CLEANER_SLEEP_TIME);
				} catch (final Exception ex) {
					// An interrupt during sleep lands here, is logged, and the loop goes on; only
					// STOP_STATE ends it.
					LOGGER.error("Connection pool cleaner thread interrupted:", ex);
				}
			}
		}

		private void checkAndRemoveObsoleteEntry () {
			if (Five9DBConnPoolManager.this.connPoolMap.size() <= 0) {
				return;
			}
			for (final Five9DBConnPool cp : Five9DBConnPoolManager.this.connPoolMap.values()) {
				if (cp.isToBeRemoved()) {
					// Keys are collected first and removed in a second loop, after iteration over
					// the map's values has finished.
					listToRemove.add(getDBKey(cp));
				}
			}
			if (listToRemove.size() > 0) {
				for (final String key : listToRemove) {
					LOGGER.debug("Remove obsolete connection pool {}", key);
					remove(key);
				}
				listToRemove.clear();
			}
		}

		private void markObsoleteEntry () {
			if (Five9DBConnPoolManager.this.connPoolMap.size() <= 0) {
				return;
			}
			for (final Five9DBConnPool cp : Five9DBConnPoolManager.this.connPoolMap.values()) {
				cp.checkAndMarkIfObsolete();
			}
		}

		private void remove (final String key) {
			try {
				Five9DBConnPoolManager.this.connPoolMap.remove(key);
			} catch (final Exception ex) {
				LOGGER.error("Exception in removing {}", key, ex);
			}
		}
	}
}
