/*
 * Keeps one process-wide registry of authorized users and checks report logins against databases.
 * addUser caches users per tenant, and authorizeUser later drops entries older than
 * EXPIRATION_TIME seconds before asking the stored user to check the token. authorizeFive9UserInDB
 * resolves a tenant's own database server once through the shared VCC database, caches the
 * resulting Five9TenantData per tenant name and asks it to count matching launch rows.
 * verifyVCCUserOnMainDB instead reads a stored password hash from the VCC database and checks the
 * given password against it. createInstance must run before getInstance returns anything but null.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Five9Users{

  // Seconds a stored user token stays valid before a new authorization is required.
  private static final long EXPIRATION_TIME = 60L;

  private static Five9Users cInstance = null;

  /**
   * Synchronized so that two first callers cannot build two instances; later calls return the same
   * one.
   */
  public synchronized static Five9Users createInstance() {
    if ( cInstance == null )
      cInstance = new Five9Users();

    return cInstance;
  }

  /**
   * Not synchronized and returns null until createInstance has run, so Five9TenantData must not be
   * built before then.
   */
  public static Five9Users getInstance() {
    return cInstance;
  }

  // tenant mapping to maps of Five9Users
  private final Map<String, Map<String, Five9User>> mMapOfFive9Tenants = new ConcurrentHashMap<>();
  // db connections by tenant
  private final Map<String, Five9TenantData> mMapOfConnections = new ConcurrentHashMap<>();

  /**
   * Credentials used by each Five9TenantData pool created afterwards; a pool already made keeps
   * the values read when it was built.
   */
  private String mainDBUsername;
  private String mainDBPassword;

  public String getMainDBUsername() {
    return mainDBUsername;
  }

  public void setMainDBUsername(String mainDBUsername) {
    this.mainDBUsername = mainDBUsername;
  }

  public String getMainDBPassword() {
    return mainDBPassword;
  }

  public void setMainDBPassword(String mainDBPassword) {
    this.mainDBPassword = mainDBPassword;
  }


  /**
   * Looks up which database server, port and schema hold the given tenant's data, matching the
   * tenant by its domain name. It returns null when the driver class is missing, the VCC context
   * is unset or unreachable, no row matches, or the query throws.
   */
  private Five9TenantData loadFive9TenantDatasourceInformation(String tenantName ){

    LoggerI log = Log5jImp.getInstance();
    log.debug("Five9DataManager::loadFive9TenantDatasourceInformation  tenantName[%s]",
            tenantName );

    try {
      Class.forName("com.mysql.jdbc.Driver");
    }catch(ClassNotFoundException e){
      log.exception(
              e,
              "Five9DataManager::loadFive9TenantDatasourceInformation - EXCEPTION drive name" );
      return null;
    }

    if (Reports.vccDBContext == null) {
      log.debug("Five9DataManager::loadFive9TenantDatasourceInformation tenantId[%s] No Datasource found",
              tenantName);
      return null;
    }
    ODBCAccess odbcAccess = new ODBCAccess();

    if( !odbcAccess.ConnectToContext( Reports.vccDBContext ) )
      return null;

    try {

      String lvQuery = " SELECT   dbs.host as db_server_host,  dbs.port as db_server_port,  p.db_name,  "
              + "p.id as partition_fk,  p.account_fk,  d.id as domain_fk,  d.name as domain_name,  c.email  "
              + "FROM tenant as p  inner join account as a on a.id = p.account_fk  inner join extents as e on e.account_fk = a.id  "
              + "inner join partition_domains as pd on pd.partition_fk = p.id  inner join domain as d on d.id = pd.domain_fk  "
              + "left join contact as c on c.id = a.contact_fk  left join domain_host as dh on dh.id =   case  when d.bkp_domain_host_fk is null"
              + "  then d.domain_host_fk  when coalesce((  select case when ot.name like '%TO_PRIMARY%' then 1  when o.timestamp_ms is null "
              + "then 1  else -1  end  from ha_operations as o  inner join ha_operation_domains as od  on od.operation_fk = o.id  inner join "
              + "ha_operation_types as ot  on ot.ordinal = o.ha_operation_type_fk  where od.domain_fk = d.id  order by o.timestamp_ms desc  limit 1  )"
              + ", 1) = 1  then d.domain_host_fk  else d.bkp_domain_host_fk  end  left join host as h  on h.id = dh.host_fk  left join provider as pr  "
              + "on pr.id = h.provider_fk  left join data_source as ds on ds.name = p.ds_name  left join primary_db_server as pdbs  on pdbs.db_server_fk = ds.primary_db_server_fk"
              + "  left join db_server as dbs   on (dbs.id = pdbs.db_server_fk  or (dbs.id = pdbs.backup_db_server_fk and pdbs.high_availability = 1)  )  "
              + "and dbs.data_center_fk = pr.data_center_fk  WHERE e.flags & ( 7 << 41) > 0 AND d.name = ? ";

      odbcAccess.CreatePrepareStatement( lvQuery );

      odbcAccess.SetField(1, tenantName);

      ResultSet r = odbcAccess.Select();

      // Only the first matching row is read; when the joins yield several servers, whichever row
      // the database returns first wins.
      if( ! r.next() )
        return null;

      // Building Five9TenantData also creates or reuses the pool for that host and port.
      Five9TenantData lvFive9TenantData = new Five9TenantData(r.getString("db_server_host"), r.getInt("db_server_port"),  r.getString("db_name") );
      return lvFive9TenantData;
    }
    catch( Exception ex )
    {
      log.exception( ex , "Five9DataManager::loadTenantDatasource EXCEPTION select" );
      return null;
    }
    finally
    {
      odbcAccess.Disconnect();
    }

  }

  /**
   * Null arguments and any exception are silently ignored, so a caller cannot tell whether the
   * user was stored. A second call for the same tenant and user name replaces the earlier entry.
   */
  public void addUser( String pTenantId, String pUserName, String pUserToken )
  {

    try
    {

      //validate
      if ( (pTenantId == null) || (pUserName == null) || (pUserToken == null) )
        return;

      //get the tenantId
      Map<String, Five9User> lvMapOfUsers = mMapOfFive9Tenants.get( pTenantId );

      //create the new user data
      Five9User lvUser = new Five9User( pTenantId, pUserName, pUserToken );

      //check the given data, if it doesn't exist then create it
      if ( lvMapOfUsers == null )
      {
        //create the new map of users for the given tenant
        lvMapOfUsers = new ConcurrentHashMap<>();

        //add the tenant to the mMapOfFive9Tenants, or take the map another thread added first
        mMapOfFive9Tenants.putIfAbsent( pTenantId, lvMapOfUsers );
        // Reading the map back after putIfAbsent picks up whichever map won if another thread
        // inserted one first, so no user is written into a map that was never stored.
        lvMapOfUsers = mMapOfFive9Tenants.get( pTenantId );

      }//if ( lvMapOfUsers == null )

      //add or replace the user for the tenant
      lvMapOfUsers.put( pUserName, lvUser );


    }
    catch ( Exception ex )
    {

    }//try

  }//addUser()

  /**
   * Same lookup as authorizeUser but with no expiry check, so an entry stays usable until it is
   * replaced.
   */
  public boolean authorizeUser_old( String pTenantName, String pUserName, String pUserToken )
  {
    LoggerI log = Log5jImp.getInstance();
    try
    {
      //validate the input
      if ( ( pTenantName == null ) || (pUserName == null) || (pUserToken == null) )
        return false;

      log.debug("Five9Users::authorizeUser tenantName[%s] username[%s]", pTenantName, pUserName );
      //get the tenantId
      Map<String, Five9User> lvMapOfUsers = mMapOfFive9Tenants.get( pTenantName );

      //validate the map of users for the tenant
      if ( lvMapOfUsers == null )
        return false;

      //get the stored data for the user
      Five9User lvFive9User = lvMapOfUsers.get( pUserName );

      //validate the user
      if ( lvFive9User == null )
        return false;

      //now check if the user data has been changed
      return lvFive9User.authorize( pUserToken );
    }
    catch ( Exception ex )
    {
      log.exception(ex,"EXCEPTION:: Five9Users::authorizeUser");
      return false;
    }//try

  }//authorizeUser_old()

  /**
   * Returns true only when the tenant and user are cached, the entry is still within
   * EXPIRATION_TIME, and the stored user accepts the token; all other paths, including exceptions,
   * return false.
   */
  public boolean authorizeUser( String pTenantName, String pUserName, String pUserToken )
  {
    LoggerI log = Log5jImp.getInstance();
    try
    {


      //validate the input
      if ( ( pTenantName == null ) || (pUserName == null) || (pUserToken == null) )
        return false;

      log.debug("Five9Users::Verify if user is already authorized tenantName[%s] username[%s]",pTenantName,pUserName );
      //get the tenantId
      Map<String, Five9User> lvMapOfUsers = mMapOfFive9Tenants.get( pTenantName );

      //validate the map of users for the tenant
      if ( lvMapOfUsers == null )
        return false;

      //get the stored data for the user
      Five9User lvFive9User = lvMapOfUsers.get( pUserName );

      //validate the user
      if ( lvFive9User == null )
        return false;

      // Current time in whole seconds, the unit the expiry check compares against the stored token
      // time.
      long lvNow = System.currentTimeMillis() / 1000L;

      // Check if user session expired
      if (lvNow - EXPIRATION_TIME > lvFive9User.getTokenTime()) {
        log.debug(" Token Expired");
        // The two-argument remove deletes the entry only if it is still this same object, so a
        // fresh entry put by addUser in the meantime survives.
        lvMapOfUsers.remove(pUserName, lvFive9User);
        return false;
      }

      //now check if the user data has been changed
      return lvFive9User.authorize( pUserToken );
    }
    catch ( Exception ex )
    {
      log.exception(ex,"EXCEPTION:: Five9Users::authorizeUser");
      return false;
    }//try

  }

  /**
   * computeIfAbsent stores nothing when the loader returns null, so a tenant whose lookup failed
   * is looked up again on the next call, while a found tenant stays cached for the life of the
   * process.
   */
  public boolean authorizeFive9UserInDB(String tenantName, String userName, String password){
    LoggerI log = Log5jImp.getInstance();
    try{

      Five9TenantData lvTenantData = mMapOfConnections.computeIfAbsent(tenantName, this::loadFive9TenantDatasourceInformation);
      if ( lvTenantData == null )
        return false;

      return lvTenantData.authorizeReports(tenantName, userName, password);
    }
    catch ( Exception ex )
    {
      log.exception(ex,"EXCEPTION:: Five9Users::authorizeFive9UserInDB");
      return false;
    }//try
  }

  /**
   * Returns true only when a user with the given name, role and domain exists and HashUtils
   * accepts the given password against the stored hash.
   */
  public boolean verifyVCCUserOnMainDB(String user, String password, String domainName, String role){
    LoggerI log = Log5jImp.getInstance();
    String tid = Thread.currentThread().getName();
    log.debug("");
    log.debug("");
    log.debug("%s - Five9DataManager::verifyVCCUserOnMainDB  domainName[%s] role[%s]",
            tid, domainName, role );
    log.debug("");
    log.debug("");

    try {
      Class.forName("com.mysql.jdbc.Driver");
    }catch(ClassNotFoundException e){
      log.exception(
              e,
              "Five9DataManager::verifyVCCUserOnMainDB - EXCEPTION drive name" );
      return false;
    }

    if (Reports.vccDBContext == null) {
      log.debug("Five9DataManager::verifyVCCUserOnMainDB domainName[%s] No Datasource found",
              domainName);
      return false;
    }

    ODBCAccess odbcAccess = new ODBCAccess();

    if( !odbcAccess.ConnectToContext( Reports.vccDBContext ) )
      return false;

    // Starts empty so that when no row is found, or reading fails, the check after the finally
    // block falls through to false.
    String vccHashPass = "";
    try {

      String lvQuery = " SELECT    u.name, u.password, role.name FROM  user_main u     INNER JOIN     tenant p \t\t ON p.id=u.partition_fk   INNER JOIN     partition_domains ON partition_domains.partition_fk=p.id  INNER JOIN     domain \t\t\t ON partition_domains.domain_fk=domain.id       INNER JOIN     user_roles \t\t ON user_roles.user_fk = u.id         INNER JOIN     role \t\t\t ON role.id = user_roles.role_fk  WHERE     u.name \t\t= ? AND  role.name \t\t= ? AND    domain.name \t= ?";

      log.debug("%s - NAME %s ROLE %s DOMAIN %s" , tid , user , role , domainName);

      odbcAccess.CreatePrepareStatement(lvQuery);

      odbcAccess.SetField(1, user);
      odbcAccess.SetField(2, role);
      odbcAccess.SetField(3, domainName);

      //perform the select
      ResultSet r = odbcAccess.Select();

      // Only the first row is checked, so if the user matches more than once the first stored hash
      // decides.
      if (r.next()) {
        try{
          vccHashPass = r.getString("u.password");

          if(vccHashPass == null || vccHashPass.isEmpty()){
            // Returning here still runs the finally block, so the connection is released.
            return false;
          }
        }catch(Exception e){
          log.exception(e,"EXCEPTION parsing password");
        }
      }

    }
    catch( Exception ex )
    {
      log.exception( ex , "%s - Five9DataManager::verifyVCCUserOnMainDB EXCEPTION select" , tid);
    }
    finally
    {
      odbcAccess.Disconnect();
    }

    // The hash is verified only after the connection is closed; a blank or whitespace-only value
    // counts as no user.
    if(vccHashPass != null && vccHashPass.trim().length() > 0){
      log.debug("%s - Five9DataManager - verifying vcc password for domain[%s] user[%s]",tid,
              domainName,
              user);

      try {
        return HashUtils.verifyPassword(vccHashPass, password);
      } catch ( NoSuchAlgorithmException | InvalidKeySpecException e) {
        log.exception(e, "%s - Failed to verify encryption for domain[%s] user[%s]",
                tid,
                domainName,
                user);
        // Hashing errors count as a failed login rather than propagating to the caller.
        return false;
      }
    }

    log.debug("%s - INVALID USER! returning false for domain[%s] user[%s]" ,tid,
            domainName,
            user);
    return false;
  }
}//class Five9Users
