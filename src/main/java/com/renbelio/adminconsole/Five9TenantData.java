/*
 * Checks whether a user in one tenant's customer database knows the given password and holds the
 * DomainAdmin role. Each instance keeps a MySQL server URL with no schema in it, plus the tenant's
 * schema name. A static map shares one connection pool per host and port across instances.
 * authorizeAdmin takes a connection from that pool and runs one prepared query with the schema
 * name substituted in. It checks the stored hash, then the admin flag, and disconnects in a
 * finally block.
 */
package com.renbelio.adminconsole;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Five9TenantData {

	/**
	 * Keyed by connection URL, so tenants on the same host and port share one pool; the schema is
	 * chosen per query, not per pool.
	 */
	private static final Map<String, ODBCDataSource> databaseConnections = new ConcurrentHashMap<>();
	private final String connectionUrl;
	private final String dbName;

	public Five9TenantData(String dbHostName, int dbPort, String dbName) {
		connectionUrl = "jdbc:mysql://" + dbHostName + ":" + dbPort + "/";
		// Builds the shared pool for this URL now if none exists, so Five9Users.createInstance
		// must have run and its customer DB credentials must be set before a tenant object is
		// created.
		getDataSource();
		this.dbName = dbName;
	}
	
	private ODBCDataSource createDataSource() {
		ODBCDataSource odbcDataSource = new ODBCDataSource();
		Five9Users five9Users = Five9Users.getInstance();
		DatabaseAccess lvDatabaseAccess =  new DatabaseAccess(1, connectionUrl, five9Users.getCustDBUsername(), five9Users.getCustDBPassword(), 10, 5, 5, 30000, 5, 180000);

		odbcDataSource.createDataSource(lvDatabaseAccess, ODBCDataSource.CONNECTION_MASTER);
		return odbcDataSource;
	}
	
	private ODBCDataSource getDataSource() {
		// ConcurrentHashMap.computeIfAbsent stores a single pool per URL, so concurrent callers
		// get the same pool, and credentials are read only when it is first built.
		return databaseConnections.computeIfAbsent(connectionUrl, unused -> createDataSource());
	}
	
	boolean authorizeAdmin(String userName, String password) {
		LoggerI log = Log5jImp.getInstance();

        log.debug("");
        log.debug("");
        log.debug("Five9DataManager::authorizeAdmin dbname[%s] userName[%s]",  
                dbName, userName);

        try {
            // If the MySQL driver class is not on the classpath, the check ends with false instead
            // of throwing.
            Class.forName("com.mysql.jdbc.Driver");
        } catch(ClassNotFoundException e) {
        	log.exception(e, "Five9DataManager::authorizeAdmin - EXCEPTION drive name");
            return false;
        }

        ODBCDataSource dataSource = getDataSource();

        if (dataSource == null) {
            log.debug("Five9DataManager::authorizeAdmin dbname[%s] No Datasource found",
                          dbName);

            return false;
        }
        
        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.ConnectToDataSource(dataSource)) {
            log.error("Five9DataManager::authorizeReports Error connecting to DB ");

            return false;
        }

        try {
            // The admin column is 1 when the user has DomainAdmin directly, which counts only if
            // the user has no profile, or through the assigned profile's roles, and 0 otherwise;
            // user_main and role come from a fixed schema rather than the tenant's.
            String lvQuery = "select user_cust.name, user_main.password, COALESCE(user_roles.role_fk, user_profile_roles.user_profile_fk) IS NOT NULL AS `admin` "+
                             "from __SCHEMA_NAME__.user_cust "+
                             "join Five9App.user_main on user_cust.id=user_main.id "+
                             "  join Five9App.role on role.name = 'DomainAdmin' "+
                             "  left join __SCHEMA_NAME__.user_roles on (user_roles.user_fk=user_cust.id and user_roles.role_fk = role.id and user_cust.user_profile_fk is null) "+
                             "  left join __SCHEMA_NAME__.user_profile on user_profile.id=user_cust.user_profile_fk "+
                             "  left join __SCHEMA_NAME__.user_profile_roles on (user_profile_roles.user_profile_fk=user_cust.user_profile_fk and user_profile_roles.role_fk=role.id) "+
                             "where user_cust.name = ?";
            // Each placeholder becomes this tenant's schema name before the statement is prepared;
            // only the user name is bound as a parameter.
            lvQuery = lvQuery.replace("__SCHEMA_NAME__", this.dbName);
            log.debug("Five9DataManager::authorizeAdmin query[%s]", lvQuery);
            odbcAccess.CreatePrepareStatement(lvQuery);

            odbcAccess.SetField(1, userName);

            ResultSet r = odbcAccess.Select();
            String vccHashPass = "";

            // Only the first matching row is read; an unknown user name gives false.
            if (r.next() == false) {
                return false;
            }

            log.debug("Five9DataManager::authorizeAdmin result name[%s] - admin[%s]",
                          r.getString("name"), r.getInt("admin"));

            vccHashPass = r.getString("password");

            if (vccHashPass == null || vccHashPass.isEmpty()) {
                log.debug("authorizeAdmin - failed to retrieve password");
                return false;
            }

            log.debug("authorizeAdmin - verifying vcc password");
            if (!HashUtils.verifyPassword(vccHashPass, password)) {
                log.debug("authorizeAdmin - verifying vcc password failed");
                return false;
            }

            // Reached only after the hash matched, so a correct password still yields false when
            // admin is 0.
            if (r.getInt("admin") <= 0) {

                log.debug("authorizeAdmin - user do not have admin role");
                return false;
            }

            log.debug("authorizeAdmin - user validated with admin role");
            
            return true;
        } catch (Exception e) {
        	log.exception(e, "five9DataManager::authorizeAdmin EXCEPTION select");
        } finally {
            // Runs after a successful connect on every path, including the returns in the try
            // block; exceptions are logged and end in the false below.
            odbcAccess.Disconnect();
        }

        return false;
    }
}
