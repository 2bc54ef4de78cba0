/*
 * Holds process-wide authorization state: a short-lived token cache per tenant, and a lazily
 * filled map from domain name to the Five9TenantData that checks admin credentials. getInstance
 * returns null until createInstance has run. The customer DB user name and password must be set
 * before the first admin check, because Five9TenantData reads them when it builds a pool. Admin
 * checks go from authorizeVCCUser to verifyVCCUserOnMainDB, then either to the cached
 * Five9TenantData or to a main-database lookup that finds the tenant's server and schema.
 */
package com.renbelio.adminconsole;

import com.re.common.ODBCAccess;
import com.re.common.ODBCContext;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Five9Users {
	private static Five9Users                                                cInstance=null;
	/**
	 * Tenant name to user name to cached user; addUser fills it and authorizeUser drops entries
	 * whose token time is too old.
	 */
	private final Map<String, Map<String, Five9User> > 					usersMap;
	/**
	 * Token lifetime in seconds, compared against the current time in whole seconds.
	 */
	private static final long 											EXPIRATION_TIME= 60;
	/**
	 * Domain name to tenant data; when a lookup returns null, computeIfAbsent stores nothing, so
	 * the lookup is retried on the next call.
	 */
	private Map<String, Five9TenantData>								mMapOfConnections= null;
	private ODBCContext 												mainDBFive9Datasource= null;
	private String 														custDBUsername;
	private String 														custDBPassword;
	
	public synchronized static Five9Users createInstance() {
		if(cInstance == null) {
			cInstance= new Five9Users();
		}
		return cInstance;
	}
	
	public static Five9Users getInstance() {
		return cInstance;
	}
	
	public Five9Users() {
		usersMap= new ConcurrentHashMap<>();
		mMapOfConnections= new ConcurrentHashMap<String, Five9TenantData>();
		mainDBFive9Datasource= new ODBCContext("java:comp/env/jdbc/Five9MainDBPrimary", "java:comp/env/jdbc/Five9MainDBSecondary");
	}

	/**
	 * Returns null when the driver is missing, the connection fails, no row matches or the query
	 * throws.
	 */
	private Five9TenantData loadFive9TenantDatasourceInformation(String tenantName) {
		LoggerI log= Log5jImp.getInstance();

        log.debug("");
        log.debug("");
        log.debug("Five9Users::loadFive9TenantDatasourceInformation  tenantName[%s]", 
          tenantName);
        log.debug("");
        log.debug("");

        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch(ClassNotFoundException e) {
        	log.exception(e, "Five9Users::loadFive9TenantDatasourceInformation - EXCEPTION drive name");
            return null;
        }
        
        if (mainDBFive9Datasource == null) {
            log.debug("Five9Users::loadFive9TenantDatasourceInformation tenantId[%s] No Datasource found",
                          tenantName);

            return null;
        }
        
        ODBCAccess odbcAccess = new ODBCAccess();

        if (!odbcAccess.ConnectToContext(mainDBFive9Datasource)) {
            return null;
        }

        try {
            // The domain uses its primary host unless it has a backup host and its latest HA
            // operation is neither a TO_PRIMARY type nor untimed; in that case the backup host is
            // used, and a domain with no HA operations stays on primary. The server is the primary
            // DB server, or its backup when high_availability is 1, limited to that host's data
            // center. Only accounts whose extents flags have any of bits 41 to 43 set are kept.
            String lvQuery =" SELECT "+       
                            "  dbs.host as db_server_host, "+
                            " dbs.port as db_server_port, "+
                            " p.db_name, "+
                            " p.id as partition_fk, "+
                            " p.account_fk, "+
                            " d.id as domain_fk, "+
                            " d.name as domain_name, "+
                            " c.email "+
                            " FROM tenant as p "+
                            " inner join account as a on a.id = p.account_fk "+
                            " inner join extents as e on e.account_fk = a.id "+
                            " inner join partition_domains as pd on pd.partition_fk = p.id "+
                            " inner join domain as d on d.id = pd.domain_fk "+
                            " left join contact as c on c.id = a.contact_fk "+
                            " left join domain_host as dh on dh.id =  "+
                            " case "+
                            " when d.bkp_domain_host_fk is null "+
                            " then d.domain_host_fk "+

                            " when coalesce(( "+
                            " select case when ot.name like '%TO_PRIMARY%' then 1 "+
                            " when o.timestamp_ms is null then 1 "+
                            " else -1 "+
                            " end "+
                            " from ha_operations as o "+
                            " inner join ha_operation_domains as od "+
                            " on od.operation_fk = o.id "+

                            " inner join ha_operation_types as ot "+
                            " on ot.ordinal = o.ha_operation_type_fk "+
                            " where od.domain_fk = d.id "+
                            " order by o.timestamp_ms desc "+
                            " limit 1 "+
                            " ), 1) = 1 "+
                            " then d.domain_host_fk "+
                            " else d.bkp_domain_host_fk "+
                            " end "+
                            " left join host as h "+
                            " on h.id = dh.host_fk "+
                            " left join provider as pr "+
                            " on pr.id = h.provider_fk "+
                            " left join data_source as ds on ds.name = p.ds_name "+
                            " left join primary_db_server as pdbs "+
                            " on pdbs.db_server_fk = ds.primary_db_server_fk "+
                            " left join db_server as dbs "+ 
                            "  on (dbs.id = pdbs.db_server_fk "+
                            " or (dbs.id = pdbs.backup_db_server_fk and pdbs.high_availability = 1) "+
                            " ) "+
                            " and dbs.data_center_fk = pr.data_center_fk "+
                            " WHERE e.flags & ( 7 << 41) > 0 AND d.name = ? ";

            odbcAccess.CreatePrepareStatement(lvQuery);

            // Set the first ?
            odbcAccess.SetField(1, tenantName);

            ResultSet r = odbcAccess.Select();

            // Only the first row is used; the backup-server join can match two rows, and the query
            // does not fix their order.
            if (r.next() == false) 
                return null;

            // Creating Five9TenantData also creates or reuses the pool for that host and port.
            return new Five9TenantData(r.getString("db_server_host"), r.getInt("db_server_port"), r.getString("db_name"));
        } 
        catch (Exception e) {
        	log.exception(e, "Five9Users::loadFive9TenantDatasourceInformation EXCEPTION select");
        } 
        finally {
            odbcAccess.Disconnect();
        }

        return null;
    }

	public void addUser(String tenantName, String username, String token){
		LoggerI log= Log5jImp.getInstance();

		try{
			// Null arguments are ignored; a second add for the same user replaces the earlier
			// entry and its token.
			if(tenantName == null || username == null || token == null)
				return ;
			Map<String, Five9User> tenantUsersMap = usersMap.computeIfAbsent(tenantName, unused -> new ConcurrentHashMap<>());
			Five9User lvUser= new Five9User(tenantName, username, token);
			tenantUsersMap.put(username, lvUser);
		}
		catch(Exception e){
			log.exception(e,"EXCEPTION adding user");
		}
	}
	
	public String getCustDBUsername() {
		return custDBUsername;
	}
	
	public void setCustDBUsername(String custDBUsername) {
		this.custDBUsername = custDBUsername;
	}
	
	public String getCustDBPassword() {
		return custDBPassword;
	}
	
	public void setCustDBPassword(String custDBPassword) {
		this.custDBPassword = custDBPassword;
	}
	
	public boolean authorizeUser(String tenantName, String username, String token){
		LoggerI log= Log5jImp.getInstance();

		try{
			if(tenantName == null || username == null || token == null)
				return false;

			log.debug("Five9Users::Verify if user is already authorized tenantName[%s] username[%s]",
					tenantName, username);
			Five9User 			lvFive9User= null;
			Map<String, Five9User> tenantUsersMap = usersMap.get(tenantName);
			if (tenantUsersMap != null) {
				lvFive9User = tenantUsersMap.get(username);
			}

			if(lvFive9User == null)
				return false;

			// Current time in seconds
			long lvNow= System.currentTimeMillis()/1000;

			// With EXPIRATION_TIME 60 and a token time of 1000, the token is still checked at now
			// 1060, since 1000 is not greater than 1000, and it expires at now 1061.
			if((lvNow - EXPIRATION_TIME) > lvFive9User.getTokenTime()){
				// The two-argument remove below drops the entry only if it is still this object,
				// so a newer entry that addUser put in meanwhile is kept.
				log.debug(" Token Expired");
				// Drop the expired user
				tenantUsersMap.remove(username, lvFive9User);
				return false;
			}

			return lvFive9User.authorize(token);
		}
		catch(Exception e){
			log.exception(e,"EXCEPTION:: Five9Users::authorizeUser");
		}
		return false;
	}

	public boolean authorizeVCCUser(String domainName, String userName, String password){
		LoggerI log= Log5jImp.getInstance();

		try{
			if(domainName == null || userName == null || password == null)
				return false;
			// The role is fixed to DomainAdmin for this path.
			return verifyVCCUserOnMainDB(userName, password, domainName, "DomainAdmin");
		} catch(Exception e) {
			log.exception(e,"EXCEPTION:: Five9Users::authorizeVCCUser");
		}
		return false;
	}

	public boolean verifyVCCUserOnMainDB(String user, String password, String domainName, String role) {
		LoggerI log= Log5jImp.getInstance();

        log.debug("");
        log.debug("");
        log.debug("Five9Users::verifyVCCUserOnMainDB  domainName[%s] role[%s]", 
          domainName, role);
        log.debug("");
        log.debug("");

        try {
        	// The first call for a domain queries the main database, and ConcurrentHashMap makes
        	// other callers for that domain wait while it runs; later calls reuse the stored
        	// object and its pool.
        	Five9TenantData lvTenantData = mMapOfConnections.computeIfAbsent(domainName, this::loadFive9TenantDatasourceInformation);

        	if(lvTenantData == null)
				return false;
        	
        	return lvTenantData.authorizeAdmin(user, password);
        } 
        catch (Exception e) {
        	log.exception(e, "Five9Users::verifyVCCUserOnMainDB EXCEPTION select");
        } 

        log.debug("INVALID USER! returning false");
        return false;
    }
}
