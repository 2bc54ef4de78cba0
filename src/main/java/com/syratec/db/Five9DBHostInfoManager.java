/*
 * Finds which database server holds a tenant's data and caches the result per tenant id. On a
 * cache miss it takes the tenant's name from Five9TenantInfoManager and runs VCC_TENANTS_QUERY
 * against the main VCC database to get host, port and schema name. The cache map is static and
 * guarded by MAP_LOCK for inserts, so concurrent first requests for one tenant run the query once.
 */
package com.syratec.db;

import com.re.common.ODBCAccess;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Five9DBHostInfoManager {
	// Resolves the database host, port and schema of a tenant by its domain name.
    public static final String VCC_TENANTS_QUERY =
		"SELECT " +
		"  dbs.host as host," +
		" \tdbs.port as port," +
		"   \tp.db_name," +
		"  \t\tp.id as partition_fk," +
		" p.account_fk," +
		"  \td.id as domain_fk," +
		" d.name as domain_name," +
		"   c.email," +
		" \t\t\t\t" +
		"primary_host.name AS primary_host_name," +
		" h.name  AS 'active_host_name'," +
		" pr.name AS 'active provider name' " +
		" FROM tenant as p " +
		"inner join account as a on a.id = p.account_fk " +

		" inner join extents as e on e.account_fk = a.id " +

		"  inner join partition_domains as pd on pd.partition_fk = p.id " +
		"  inner join domain as d on d.id = pd.domain_fk " +
		"  left join contact as c on c.id = a.contact_fk " +

		"  left join domain_host primary_domain_host on primary_domain_host.id=d.domain_host_fk " +

		" left join host as primary_host on primary_domain_host.host_fk=primary_host.id " +

		" left join domain_host as dh on dh.id = " +
		"  case when d.bkp_domain_host_fk is null " +
		" then d.domain_host_fk " +
		"when coalesce(( " +
		"select case when ot.name like '%TO_PRIMARY%' then 1 " +
		"  when o.timestamp_ms is null then 1 " +
		"   else -1 " +
		" end " +
		"from ha_operations as o " +
		"   inner join ha_operation_domains as od on od.operation_fk = o.id " +
		"   inner join ha_operation_types as ot on ot.ordinal = o.ha_operation_type_fk " +
		" where od.domain_fk = d.id order by o.timestamp_ms desc limit 1 " +
		"  ), 1) = 1 " +
		"    then d.domain_host_fk else d.bkp_domain_host_fk " +
		"  end " +
		"  left join host as h " +
		"  on h.id = dh.host_fk " +
		"  left join provider as pr " +
		"  on pr.id = h.provider_fk " +
		" left join data_source as ds on ds.name = p.ds_name " +
		" left join primary_db_server as pdbs " +
		"  on pdbs.db_server_fk = ds.primary_db_server_fk " +
		" left join db_server as dbs " +
		"  on (dbs.id = pdbs.db_server_fk " +
		" or (dbs.id = pdbs.backup_db_server_fk and pdbs.high_availability = 1) " +
		"  ) " +
		"   and dbs.data_center_fk = pr.data_center_fk " +
		"  WHERE " +
		"e.flags & ( 7 << 41) > 0 " +
		"AND  d.name = ?";

	private static final Logger LOGGER = LogManager.getLogger(Five9DBHostInfoManager.class);

	/**
	 * Only successful lookups are stored; a tenant that cannot be resolved is looked up again on
	 * every call.
	 */
	private static Map<Long, DBHostInfo> dbHostInfoMap = new ConcurrentHashMap<Long, DBHostInfo>();
	private static final Object MAP_LOCK = new Object();

	private Five9DBHostInfoManager () {
	}

	private static class SingletonHolder {
		public static Five9DBHostInfoManager INSTANCE = new Five9DBHostInfoManager();
	}

	public static Five9DBHostInfoManager getInstance () {
		return SingletonHolder.INSTANCE;
	}

	public DBHostInfo getDBHostInfo (final long tenantId) {
		DBHostInfo dbHostInfo = dbHostInfoMap.get(tenantId);
		// Double-checked: the lock is taken only on a miss, and the containsKey check inside it
		// stops a second thread from querying again after the first has stored a result.
		if (dbHostInfo == null) {
			synchronized (MAP_LOCK) {
				if (!dbHostInfoMap.containsKey(tenantId)) {
					final DBHostInfo newInfo = newDBHostInfo(tenantId);
					if (newInfo != null) {
						dbHostInfoMap.put(tenantId, newInfo);
					}
				}
			}
			// Read again after the lock so that a value stored by another thread is returned; this
			// stays null if the lookup failed.
			dbHostInfo = dbHostInfoMap.get(tenantId);
		}
		return dbHostInfo;
	}

	/**
	 * Looks up the tenant and loads its DBHostInfo from the main VCC database.
	 */
	private DBHostInfo newDBHostInfo (final long tenantId) {

		// Returns null when the tenant id is unknown to Five9TenantInfoManager, since the next
		// method returns null for a null tenant.
		return getCustDBHostInfoFromMainVccDB(Five9TenantInfoManager.getInstance().getTenantInfo(tenantId));
	}

	private DBHostInfo getCustDBHostInfoFromMainVccDB (final Five9TenantInfo tenantInfo) {
		DBHostInfo dbHostInfo = null;
		if (tenantInfo == null) {
			return null;
		}

		LOGGER.debug("getCustDBHostInfoFromMainVccDB:  tenantId[{}]  ",tenantInfo.getTenantId());

		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (final ClassNotFoundException cnf) {
			LOGGER.error("Exception for tenantId[{}]", tenantInfo.getTenantId(), cnf);
			return dbHostInfo;
		}

		// Returns null when no access to the main VCC database is available, and nothing is
		// cached.
		final ODBCAccess odbcAccess = Five9DBAccessSvc.getInstance().getMainVccODBCAccess();
		if (odbcAccess == null) {
			return null;
		}

		try {
			// The query resolves the tenant's active domain host: with no backup host it uses the
			// primary; otherwise it uses the primary when the domain's latest HA operation has a
			// type name containing TO_PRIMARY, has a null timestamp, or does not exist (COALESCE
			// gives 1), and the backup in all other cases. It then joins a db_server that is the
			// primary server, or the backup one when high_availability = 1, in the active host
			// provider's data center, and keeps only extents with any of bits 41 to 43 set in
			// flags.
			odbcAccess.CreatePrepareStatement(VCC_TENANTS_QUERY);
			// The single parameter is the domain name, matched against d.name, so the tenant's
			// name must equal its domain name.
			odbcAccess.SetField(1, tenantInfo.getName());
			final ResultSet rs = odbcAccess.Select();
			// Only the first row is read; the returned DBHostInfo has no credential or props set.
			if (rs.next()) {
				dbHostInfo = new DBHostInfo(rs.getString("host"),
					rs.getString("port"), rs.getString("db_name"));
			}
		} catch (final Exception ex) {
			LOGGER.error("Exception in getDBHostInfoFromMainVccDB for tenantId[{}]",
				tenantInfo.getTenantId(), ex);
		} finally {
			// Runs on success and on failure, after the ResultSet has been read.
			odbcAccess.Disconnect();
		}
		return dbHostInfo;
	}
}
