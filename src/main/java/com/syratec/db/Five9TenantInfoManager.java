/*
 * Maps a tenant id to its name and related partition, domain and account ids, caching each result
 * in a static map. On a miss it reads one row from the tenants table through a read connection
 * from TenantAccessManager. A failed or empty lookup is not cached, so it is retried on the next
 * call.
 */
package com.syratec.db;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Five9TenantInfoManager {

	private static String TENANT_INFO_QUERY =
		"SELECT name, five9domainid, five9partitionid, five9accountid " +
			"FROM tenants " +
			"WHERE id = ? ";

	private static final Logger LOGGER = LogManager.getLogger(Five9TenantInfoManager.class);

	/**
	 * Static, so every caller shares one cache; entries are added but never removed by the shown
	 * code.
	 */
	private static Map<Long, Five9TenantInfo> tenantInfoMap = new ConcurrentHashMap<Long, Five9TenantInfo>();
	private static final Object MAP_LOCK = new Object();

	/**
	 * One hour in milliseconds, used only by isTimeToRefresh.
	 */
	private long REFRESH_INTERVAL = 3600000L;
	private long LAST_TS = System.currentTimeMillis();

	private Five9TenantInfoManager () {
	}

	private static class SingletonHolder {
		public static Five9TenantInfoManager INSTANCE = new Five9TenantInfoManager();
	}

	public static Five9TenantInfoManager getInstance () {
		return SingletonHolder.INSTANCE;
	}

	public Five9TenantInfo getTenantInfo (final Long tenantId) {
		Five9TenantInfo tenantInfo = tenantInfoMap.get(tenantId);
		if (tenantInfo == null) {
			synchronized (MAP_LOCK) {
				// Double-checked under MAP_LOCK so that concurrent first requests for one tenant
				// run the query once.
				if (!tenantInfoMap.containsKey(tenantId)) {
					final Five9TenantInfo newInfo = newTenantInfo(tenantId);
					if (newInfo != null) {
						tenantInfoMap.put(tenantId, newInfo);
					}
				}
			}
			tenantInfo = tenantInfoMap.get(tenantId);
		}
		return tenantInfo;
	}

	private Five9TenantInfo newTenantInfo (final Long tenantId) {

		return getTenantInfoFromSccDB(tenantId);
	}

	private Five9TenantInfo getTenantInfoFromSccDB (final Long tenantId) {
		Five9TenantInfo tenantInfo = null;

		LOGGER.debug("getTenantInfoFromSccDB:  tenantId[{}]  ",tenantId);

		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (final ClassNotFoundException cnf) {
			LOGGER.error("Exception for tenantId[{}]", tenantId, cnf);
			return tenantInfo;
		}

		// The meaning of the argument -1L comes from TenantAccessManager.
		final ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(-1L, TenantAccessManager.READ_CONNECTION);
		if (odbcAccess == null) {
			return tenantInfo;
		}

		try {
			odbcAccess.CreatePrepareStatement(TENANT_INFO_QUERY);
			odbcAccess.SetField(1, tenantId);
			final ResultSet rs = odbcAccess.Select();
			if (rs.next()) {
				// Columns are read by name, so the argument order follows the constructor
				// (partition, then domain, then account) rather than the SELECT list.
				tenantInfo = new Five9TenantInfo(tenantId, rs.getString("name"),
					rs.getLong("five9partitionid"),
					rs.getLong("five9domainid"),
					rs.getLong("five9accountid"));
			}
		} catch (final Exception ex) {
			LOGGER.error("Exception in getTenantInfoFromSccDB for tenantId[{}]", tenantId, ex);
		} finally {
			// Runs whether or not the query succeeded, after the ResultSet has been read.
			odbcAccess.Disconnect();
		}
		return tenantInfo;
	}

	public boolean isTimeToRefresh () {
		// True once more than 3,600,000 ms have passed since LAST_TS, which is set when the
		// singleton is created.
		if (System.currentTimeMillis() > (LAST_TS + REFRESH_INTERVAL)) {
			return true;
		}
		return false;
	}
}
