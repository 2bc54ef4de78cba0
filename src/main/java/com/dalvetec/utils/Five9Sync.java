/*
 * Loads the set of tenants this server handles and reads and writes their sync bookkeeping, each
 * step through an ODBCAccess handle that is opened, used for one query or update, and disconnected
 * in a finally block. A single process-wide instance first sets up the Five9DBAccessSvc pool from
 * StartupProperties. loadSCCTenants fills mapOfSCCTenants (partition id to domain id) from
 * contactsync_resources for this server id. loadFreedomTenants must run after it, because it keeps
 * only VCC query rows whose partition is in that map and rebuilds the tenants map from them.
 * verifyTenants later stops and removes tenants whose partition is no longer assigned, and a
 * static cache holds each domain's email field name.
 */
package com.dalvetec.utils;

import com.syratec.db.DBCredential;
import com.syratec.db.DBHostInfo;
import com.syratec.db.Five9DBAccessSvc;
import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.dalvetec.data.SyncTimeInfo;
import com.dalvetec.data.Tenant;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Five9Sync {

    private static final Logger LOGGER = LogManager.getLogger(Five9Sync.class);

    /**
     * Keyed by partition id. loadFreedomTenants fills it and verifyTenants prunes it. getTenants
     * returns this same map, so callers see later changes.
     */
    private final ConcurrentMap<Long, Tenant> tenants = new ConcurrentHashMap<>();

    /**
     * Static cache from domain id to email field name, shared by every instance. This class only
     * adds entries, so a cached value lasts for the life of the process.
     */
    private static ConcurrentMap<Long, String> emailCustomFieldList = new ConcurrentHashMap<>();
    /**
     * Serialises the cache-miss path in getEmailCustomField.
     */
    private static final Object emailLock = new Object();

    private Five9DBAccessSvc five9DBSvc;

    enum fieldsNames {
        tenant_Id, id, spam_score, enterprise_score, name, first_name,
        last_name, email, gender, locale, influence_score,
        timezone, location_name, birthday, bio,
        accounts, topics, modification_time, creation_time,
        number1, number2, number3, company, street, street2, city, state, zip, country, avatar
    }

    /**
     * Private, so only SingletonHolder builds it. Sets up the primary host with its user and
     * password and the driver properties serverTimezone, useUnicode and characterEncoding. It then
     * passes min(2 * poolSize, 100) and poolSize as the two sizing arguments of init. For example,
     * a pool size of 30 gives 60 and 30, and a pool size of 70 gives 100 and 70.
     */
    private Five9Sync() {
        five9DBSvc = Five9DBAccessSvc.getInstance();
        DBCredential credential = new DBCredential(StartupProperties.getInstance().getPrimary_user(), StartupProperties.getInstance().getPrimary_password());
        DBHostInfo info = new DBHostInfo(StartupProperties.getInstance().getPrimary_connection());
        info.setCredential(credential);

        Properties props = new Properties();
        props.setProperty("serverTimezone", StartupProperties.getInstance().getServerTimeZone());
        props.setProperty("useUnicode", StartupProperties.getInstance().getUseUnicode());
        props.setProperty("characterEncoding", StartupProperties.getInstance().getCharacterEncoding());
        info.setProps(props);

        int size = StartupProperties.getInstance().getPoolSize();

        five9DBSvc.init(info, Math.min(size * 2, 100), size);

    }

    /**
     * Holder idiom: the JVM initialises this class, and so runs the constructor, once, lazily and
     * thread-safely, on the first getInstance call.
     */
    private static class SingletonHolder {

        public static final Five9Sync INSTANCE = new Five9Sync();
    }

    public static Five9Sync getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public final ConcurrentMap<Long, Tenant> getTenants() {
        return tenants;
    }

    /**
     * Package-private and unsynchronised; only setLastUserSync moves it, and only forward.
     */
    Long lastUserSync = 0L;

    public final Long getLastUserSync() {
        return lastUserSync;
    }

    /**
     * Keeps the largest value seen. For example, with the current value at 500, setting 400 leaves
     * 500 and setting 600 stores 600. The comparison unboxes value, so a null argument throws
     * NullPointerException.
     */
    public final void setLastUserSync(Long value) {
        if (value > this.lastUserSync) {
            this.lastUserSync = value;
        }
    }

    /**
     * Default read handle with partition -1, used by most queries in this class.
     */
    public ODBCAccess getODBCAccess() {
        return getODBCAccess(-1L, TenantAccessManager.READ_CONNECTION);
    }

    /**
     * Hands the partition to the TenantAccessManager singleton, which supplies the handle.
     */
    public ODBCAccess getODBCAccess(Long partition, int access_type) {
        return TenantAccessManager.getInstance().getODBCAccess(partition, TenantAccessManager.READ_CONNECTION);
    }

    public ODBCAccess getVccODBCAccess() {
        return loadAndGetVccODBCAccess();
    }
    
    /**
     * Created on the first loadAndGetVccODBCAccess call and reused afterwards; guarded by that
     * method's lock.
     */
    DBConnection vccDBConnection = null;

    /**
     * Synchronized so that concurrent first calls create only one DBConnection and VCC data
     * source. Every call returns a new ODBCAccess connected to that shared data source, and each
     * caller in this class disconnects it when done.
     */
    private synchronized ODBCAccess loadAndGetVccODBCAccess() {
        ODBCAccess open_db = new ODBCAccess();
        if(vccDBConnection == null) {
            vccDBConnection = new DBConnection();
            vccDBConnection.createVCCODBCAccess();
        }
        open_db.ConnectToDataSource(vccDBConnection.getDataSource());
        return open_db;
    }

    /**
     * Per-tenant handle chosen by the tenant's server info through the pool service set up in the
     * constructor.
     */
    public ODBCAccess getVccCustODBCAccess(Tenant tenant) {
        return five9DBSvc.getVccODBCAccessBySchema(tenant.getServerInfo());
    }

    /**
     * Copies the primary and secondary connection, user and password, plus the file system and
     * main DB name, from properties into Keys. It logs connections and users but not passwords.
     * The return value is whatever Keys.checkFive9Params decides about the copied values.
     */
    public boolean loadFive9DbInfo() {
        LOGGER.debug("");
        LOGGER.debug("  Loading F9 Info from properties");
        LOGGER.debug("");

        StartupProperties props = StartupProperties.getInstance();
        Keys.setF9PrimaryConnection(props.getString("f9_primaryConnection"));
        Keys.setF9PrimaryDbUser(props.getString("f9_primaryUserName"));
        Keys.setF9PrimaryDbPass(props.getString("f9_primaryUserPassword"));

        Keys.setF9SecondaryConnection(props.getString("f9_secondaryConnection"));
        Keys.setF9SecondaryDbUser(props.getString("f9_secondaryUserName"));
        Keys.setF9SecondaryDbPass(props.getString("f9_secondaryUserPassword"));

        Keys.setFileSystem(props.getString("f9_fileSystem"));
        Keys.setMainDbName(props.getString("f9_mainDbName"));

        LOGGER.debug("");
        LOGGER.debug("F9 properties INFO:  ");
        LOGGER.debug("   {} ", Keys.getF9PrimaryConnection());
        LOGGER.debug("   {} ", Keys.getF9PrimaryDbUser());

        LOGGER.debug("");
        LOGGER.debug("   {} ", Keys.getF9SecondaryConnection());
        LOGGER.debug("   {} ", Keys.getF9SecondaryDbUser());

        LOGGER.debug("");
        return Keys.checkFive9Params();
    }

    /**
     * One row per tenant partition and domain pairing, joined through account, extents and
     * partition_domains. The domain host is the primary one unless a backup host exists and the
     * latest HA operation by timestamp_ms neither has a TO_PRIMARY type name nor a null timestamp;
     * in that case the backup host is used. With no HA operation, coalesce yields 1 and the
     * primary host is kept. The DB server is the data source's primary server, or its backup when
     * high_availability is 1, limited to the host's data center; without a match, host, port and
     * db_name come back null.
     */
    private static final String VCC_TENANTS_QUERY
            = "SELECT   dbs.host as host, "
            + "\tdbs.port as port,   "
            + "\tp.db_name,  "
            + "\t\tp.id as partition_fk, p.account_fk,  "
            + "\td.id as domain_fk, d.name as domain_name,   c.email "
            + "\t\t\t\tFROM tenant as p inner join account as a on a.id = p.account_fk  inner join extents as e on e.account_fk = a.id   inner join partition_domains as pd on pd.partition_fk = p.id   inner join domain as d on d.id = pd.domain_fk   left join contact as c on c.id = a.contact_fk   left join domain_host as dh on dh.id =   case when d.bkp_domain_host_fk is null  then d.domain_host_fk when coalesce(( select case when ot.name like '%TO_PRIMARY%' then 1   when o.timestamp_ms is null then 1    else -1  end from ha_operations as o    inner join ha_operation_domains as od on od.operation_fk = o.id    inner join ha_operation_types as ot on ot.ordinal = o.ha_operation_type_fk  where od.domain_fk = d.id order by o.timestamp_ms desc limit 1   ), 1) = 1     then d.domain_host_fk else d.bkp_domain_host_fk   end   left join host as h   on h.id = dh.host_fk   left join provider as pr   on pr.id = h.provider_fk  left join data_source as ds on ds.name = p.ds_name  left join primary_db_server as pdbs   on pdbs.db_server_fk = ds.primary_db_server_fk  left join db_server as dbs   on (dbs.id = pdbs.db_server_fk  or (dbs.id = pdbs.backup_db_server_fk and pdbs.high_availability = 1)   )    and dbs.data_center_fk = pr.data_center_fk   "
            + "WHERE e.flags & ( 1 << 46) > 0 and (p.flags & (1 << 0) = 0)";

    /**
     * Applies the same primary-or-backup host choice as VCC_TENANTS_QUERY and returns the data
     * center name for one domain and partition; the parameters are bound in that order.
     */
    private static final String TENANT_ACTIVE_LOCATION_QUERY
            = "SELECT   dc.name as name FROM partition_domains as pd "
            + " inner join domain as d on d.id = pd.domain_fk   left join domain_host as dh on dh.id =   "
            + "case when d.bkp_domain_host_fk is null  then d.domain_host_fk when coalesce(( select case when ot.name like '%TO_PRIMARY%' then 1   "
            + "when o.timestamp_ms is null then 1    else -1  end from ha_operations as o    "
            + "inner join ha_operation_domains as od on od.operation_fk = o.id    "
            + "inner join ha_operation_types as ot on ot.ordinal = o.ha_operation_type_fk  "
            + "where od.domain_fk = d.id order by o.timestamp_ms desc limit 1   ), 1) = 1     "
            + "then d.domain_host_fk else d.bkp_domain_host_fk   end   left join host as h   "
            + "on h.id = dh.host_fk   left join provider as pr   on pr.id = h.provider_fk  "
            + "join data_center dc on pr.data_center_fk = dc.id WHERE pd.domain_fk=? AND pd.partition_fk=?";

    /**
     * Rebuilds tenants from the VCC query. The tenants map is cleared before anything else, so
     * every early return leaves it empty.
     */
    public void loadFreedomTenants() {
        LOGGER.debug("Loading tenant's info from main Vcc DB for serverId/location:{}/{}",
                StartupProperties.getInstance().getServerId(), StartupProperties.getInstance().getLocation());

        ODBCAccess open_db = getVccODBCAccess();
        tenants.clear();
        if (open_db == null) {
            return;
        }

        // An empty map means loadSCCTenants found no assignment for this server or has not run;
        // every row would be skipped, so the method returns early and disconnects.
        if (mapOfSCCTenants.isEmpty()) {
            LOGGER.debug("No tenants assigned to this resource for serverId/location:{}/{}",
                    StartupProperties.getInstance().getServerId(), StartupProperties.getInstance().getLocation());
            open_db.Disconnect();
            return;
        }
        LOGGER.info(" Vcc tenants query[{}]", VCC_TENANTS_QUERY);

        try {
            open_db.CreatePrepareStatement(VCC_TENANTS_QUERY);
            ResultSet r = open_db.Select();
            long tenantPatitionId = -1L;
            String account_name = null;
            String account_email = null;
            String dbHost = null;
            String dbPort = null;
            String dbName = null;
            long domainId = -1L;
            while (r.next()) {
                try {
                    long partitionId = r.getLong("partition_fk");
                    String domain_name = r.getString("domain_name");

                    // Keeps only partitions assigned to this server in contactsync_resources.
                    if (!mapOfSCCTenants.containsKey(partitionId)) {
                        LOGGER.debug("  I should not handle this tenant name[{}]...", domain_name);
                        continue;
                    }
                    Tenant t = new Tenant();
                    t.setName(domain_name);

                    t.setDomain_id(r.getLong("domain_fk"));
                    t.setPartition_id(partitionId);
                    t.setAccount_id(r.getLong("account_fk"));

                    LOGGER.debug("  Adding this VCC tenant name[{}] to Vcc processor list", t.getName());

                    boolean setAsFreedom = true;

                    // A negative domain id stored for the partition marks a VCC-only tenant. The
                    // map entry is overwritten with this row's domain id and the tenant is not
                    // flagged as freedom. For example, an entry 12 -> -1 and a row with domain 345
                    // becomes 12 -> 345. verifyTenants then keeps partition 12, and a later row
                    // for partition 12 sees 345 and is flagged.
                    if (mapOfSCCTenants.get(t.getPartition_id()) < 0) {
                        LOGGER.debug(" this tenant is a vcc only with partition {} and domain {}", t.getPartition_id(), t.getDomain_id());
                        mapOfSCCTenants.put(t.getPartition_id(), t.getDomain_id());
                        setAsFreedom = false;
                    }

                    try {
                        dbHost = r.getString("host");
                        dbPort = r.getString("port");
                        dbName = r.getString("db_name");
                    } catch (Exception e) {
                        LOGGER.error("Exception in retrieving host info for {}", domain_name, e);
                    }

                    // A null or empty host, port or db_name, as happens when no db_server matched
                    // in the host's data center, sends the tenant to the main DB. Otherwise the
                    // tenant keeps its own host, name and port.
                    if (dbHost == null || dbHost.isEmpty() || dbPort == null || dbPort.isEmpty() || dbName == null || dbName.isEmpty()) {
                        LOGGER.debug(" Using main Vcc DB for this tenant.");
                        t.setUse_main(true);

                    } else {
                        t.setDb_host(dbHost);
                        t.setDb_name(dbName);
                        t.setDb_port(dbPort);

                    }
                    // Keyed by partition, so a later row for the same partition replaces the
                    // earlier tenant.
                    tenants.put(t.getPartition_id(), t);
                    LOGGER.debug("  * FREEDOM TENANT LOADED name {}   partitionid {}", t.getName(), t.getPartition_id());
                    // The flag is set after the tenant is in the map, and only for tenants not
                    // marked VCC-only above.
                    if (setAsFreedom) {
                        t.setTenantAsFreedomInSCC();
                    }
                } catch (Exception e) {
                    // A failure parses away only this row; the loop continues with the next one.
                    LOGGER.error(" Exception parsing F9 Partition tenant", e);
                }
            }
        } catch (Exception ex) {
            LOGGER.error("Exception in loadFreedomTenants() for serverId/location:{}/{}", StartupProperties.getInstance().getServerId(),
                    StartupProperties.getInstance().getLocation(), ex);
        } finally {
            // Runs after the query on every path past the empty-map check, including a failed
            // Select.
            open_db.Disconnect();
            LOGGER.debug("Total tenant's info from main Vcc DB for serverId[{}] location[{}]: {}", StartupProperties.getInstance().getServerId(),
                    StartupProperties.getInstance().getLocation(), tenants.size());

        }

    }

    /**
     * Logs every loaded tenant. Each entry has its own catch, so one failing getter does not stop
     * the listing.
     */
    public void printTenants() {
        for (Map.Entry<Long, Tenant> entry : this.getTenants().entrySet()) {
            try {
                Tenant tenant = entry.getValue();
                LOGGER.debug("Vcc tenant to be processed: name[{}] partition[{}] domain[{}] useMain[{}] dbHost[{}] dbPort[{}] dbName[{}]", tenant.getName(),
                    tenant.getPartition_id(), tenant.getDomain_id(), tenant.isUse_main(), tenant.getDb_host(),tenant.getDb_port(),tenant.getDb_name());
            } catch (Exception ex) {
                LOGGER.error("Exception in getting tenant value", ex);
            }
        }
    }

    public void addVccTenantLastContactSyncId() {
        // Passes the live tenants map to Tenant's static registry of last synced contact ids.
        Tenant.addTenantToMapOfLastSyncedContactId(this.getTenants());
    }

    @Deprecated
    public Map<String, String> getVCCfieldIds(String partition_fk, String dId) {
        LOGGER.debug("");
        LOGGER.debug("getVCCfieldIds:");
        LOGGER.debug("");
        // Long.valueOf throws NumberFormatException for a non-numeric partition_fk before any
        // handle is opened.
        ODBCAccess open_db = getODBCAccess((Long.valueOf(partition_fk)), TenantAccessManager.READ_CONNECTION);
        if (open_db == null) {
            return null;
        }
        // Reads the unqualified vcccontactsids table, unlike the SCIM.-qualified queries further
        // down.
        String sql = "SELECT fieldName, fieldId FROM vcccontactsids WHERE domainId = ?";
        try {
            open_db.CreatePrepareStatement(sql);
            open_db.SetField(1, String.valueOf(dId));
            ResultSet r = open_db.Select();
            Map<String, String> fieldIds = new HashMap<>();
            while (r.next()) {
                try {
                    // Names are lowercased, so names differing only in case collapse and the last
                    // row wins. A row with a null name throws here and is skipped silently.
                    fieldIds.put(r.getString("fieldName").toLowerCase(), r.getString("fieldId"));
                } catch (Exception e) {
                }
            }
            LOGGER.debug("");
            if (fieldIds.isEmpty()) {
                LOGGER.debug("No custom fields for this tenant");
            }
            LOGGER.debug("");
            // The map is empty when the domain has no rows. Null is returned only when no handle
            // is available or the query fails.
            return fieldIds;
        } catch (Exception ex) {
            LOGGER.error("EXCEPTION: getVCCfieldIds", ex);
        } finally {
            open_db.Disconnect();
        }
        return null;
    }

    
    /**
     * Selects the rows whose current_server matches this server's id, bound in loadSCCTenants.
     */
    private static final String CONTACTSYNC_RESOURCES_QUERY = "SELECT tenantid, partitionid, domainid  FROM contactsync_resources WHERE current_server = ?";

    
    /**
     * Partition id to domain id for this server. loadSCCTenants fills it, loadFreedomTenants reads
     * it and rewrites negative entries, and verifyTenants reads it.
     */
    Map<Long, Long> mapOfSCCTenants = new HashMap<>();

    public void loadSCCTenants() {
        LOGGER.debug("Loading domain/partition ids from SCC contactsync_resources for serverId/location:{}/{}", StartupProperties.getInstance().getServerId(), StartupProperties.getInstance().getLocation());
        // Cleared first, so a missing handle or failed query leaves no assignments, and
        // loadFreedomTenants then loads nothing.
        mapOfSCCTenants.clear();

        ODBCAccess open_db = getODBCAccess();
        if (open_db == null) {
            return;
        }
        try {
            open_db.CreatePrepareStatement(CONTACTSYNC_RESOURCES_QUERY);
            open_db.SetField(1, StartupProperties.getInstance().getServerId());
            ResultSet r = open_db.Select();
            while (r.next()) {
                try {
                    // getLong returns 0 for SQL NULL, so a null id is stored as 0. A partition
                    // listed twice keeps its last domain id.
                    Long domainId = r.getLong("domainid");
                    Long partitionId = r.getLong("partitionid");
                    mapOfSCCTenants.put(partitionId, domainId);
                } catch (Exception e) {
                    LOGGER.error(" Error getting the domain id", e);
                }
            }
        } catch (Exception ex) {
            LOGGER.error("Exception in loading tenant ids from contactsync_resources:", ex);
        } finally {
            open_db.Disconnect();
            LOGGER.debug("Total domain/partition ids from SCC contactsync_resources for serverId[{}] location[{}]: {}", StartupProperties.getInstance().getServerId(),
                    StartupProperties.getInstance().getLocation(), mapOfSCCTenants.size());

        }

    }

    /**
     * Removes every tenant whose partition is no longer in mapOfSCCTenants, usually refreshed by
     * loadSCCTenants just before. Each removed tenant gets setStopState first, then leaves the
     * map.
     */
    public void verifyTenants() {
        for (Map.Entry<Long, Tenant> entry : getTenants().entrySet()) {

            long keyPartitionId = entry.getKey();

            if (mapOfSCCTenants.containsKey(keyPartitionId)) {
                // in the right place!
                continue;
            }
            Tenant tenant = entry.getValue();
            try {
                LOGGER.debug("VccProcessor: remove tenant name[{}] domainId[{}] partitionId[{}] from VCC contact sync process", tenant.getName(), tenant.getDomain_id(), tenant.getPartition_id());
                entry.getValue().setStopState();
                // Removing from a ConcurrentHashMap during iteration over its entry set is
                // allowed, because its iterator is weakly consistent and does not throw
                // ConcurrentModificationException.
                getTenants().remove(keyPartitionId);

            } catch (Exception ex) {
                LOGGER.error("VccProcessor: EXCEPTION in remove tenant name[{}] domainId[{}] partitionId[{}] from VCC contact sync process", tenant.getName(), tenant.getDomain_id(), tenant.getPartition_id(), ex);
            }
        }
    }

    /*
        GETTER for eMAIL custom field   
     */
    public String getEmailCustomField(long domainId) {
        // The fast path reads the cache without locking. On a miss the lookup runs under
        // emailLock, but the cache is not checked again inside the lock, so concurrent misses for
        // one domain each query in turn and store the same result.
        String emailCustomField = this.emailCustomFieldList.get(domainId);
        if (emailCustomField == null) {
            //static list handled by synchronized
            synchronized (emailLock) {
                emailCustomField = getEmailCustomFieldFromSccDB(domainId);
                // A missing row, a null or empty column, or a failed lookup all become "email".
                // That default is cached too, so the database is not asked again for this domain.
                if (emailCustomField == null || emailCustomField.length() == 0) {
                    //no map found.  use default
                    emailCustomField = "email";
                }

                LOGGER.debug("Five9Sync.getEmailCustomField - Adding emailCustomField[******] to cache for domainId[{}]", domainId);
                emailCustomFieldList.put(domainId, emailCustomField);
            }
        }

        return emailCustomField;
    }

    /*
        GETTER for eMAIL custom field   
     */
    private String getEmailCustomFieldFromSccDB(long domainId) {
        // Returns emailCustomField from the first tenants row whose five9domainid matches. It
        // returns null when there is no handle, no row, or an error, and getEmailCustomField maps
        // null to the default.
        LOGGER.debug("Five9Sync.getEmailCustomField - Loading tenant's emailCustomField for domainId[{}]", domainId);
        String emailField = null;
        ODBCAccess open_db = getODBCAccess();
        if (open_db == null) {
            return emailField;
        }

        String sql = "SELECT emailCustomField from tenants where five9domainid=?";
        try {
            open_db.CreatePrepareStatement(sql);
            open_db.SetField(1, domainId);
            ResultSet r = open_db.Select();
            if (r.next()) {
                //take first one
                emailField = r.getString("emailCustomField");
            }

        } catch (Exception ex) {
            LOGGER.error("EXCEPTION: Five9Sync.getEmailCustomField", ex);
        } finally {
            open_db.Disconnect();
        }
        return emailField;

    }
    
    /**
     * Returns the smallest lastDeletedSyncedTime across every location's contactsync row for the
     * partition, or -1 when there is no handle or the read fails. MIN over no rows yields SQL
     * NULL, which getLong reads as 0, so a partition with no rows returns 0, not -1.
     */
    public long getLeastSyncedTimeForAllDataCenters(long partition) {
        
        long timeRange = -1L;

        LOGGER.debug("");
        LOGGER.debug("----------------------------------------------------------------------------------------------------");
        LOGGER.debug("  Loading information about deleted synced contacts from DB");
        LOGGER.debug("");
        LOGGER.debug("\tpartition {}", partition);

        ODBCAccess open_db = getODBCAccess();
        if (open_db == null) {
            return timeRange;
        }

        String sql = "SELECT MIN(lastDeletedSyncedTime) AS leastSyncTime FROM contactsync WHERE partitionId = ?";

        open_db.CreatePrepareStatement(sql);

        open_db.SetField(1, partition);

        try {
            // Try-with-resources closes the ResultSet before the finally disconnects the handle.
            try (ResultSet r = open_db.Select()) {
                if (r.next()) {
                    timeRange = r.getLong("leastSyncTime");
                }
            }
        } catch (Exception ex) {
            LOGGER.error("Exception retrieving/information about SCC deleted synced contacts for partitition[{}]:", partition, ex);

        } finally {
            open_db.Disconnect();
        }
        return timeRange;
    }            
    
    /**
     * Reads this partition's timestamps for the configured location. Each plain time and its
     * success variant receive the same stored value. When no row exists, it creates rows through
     * insertContactSync and returns a SyncTimeInfo with its default values.
     */
    public SyncTimeInfo getLastSyncedTime(long partition) {
        LOGGER.debug("");
        LOGGER.debug("----------------------------------------------------------------------------------------------------");
        LOGGER.debug("  Loading timestamp for contacts from DB");
        LOGGER.debug("");
        LOGGER.debug("    partition {}", partition);

        ODBCAccess open_db = getODBCAccess();
        SyncTimeInfo syncTimeInfo = new SyncTimeInfo();
        if (open_db == null) {
            return syncTimeInfo;
        }

        String location = StartupProperties.getInstance().getLocation();
        long sleep = StartupProperties.getInstance().getPollIntervalSleepPeriodMs();

        //LAST SYNCED TIME
        String sql = "SELECT lastContactSyncedTime, lastNotesSyncedTime, "
                + " lastDeletedSyncedTime, lastBatchSizeCommitted "
                + " FROM contactsync WHERE partitionId = ? AND location = ?";

        open_db.CreatePrepareStatement(sql);

        open_db.SetField(1, partition);
        open_db.SetField(2, location);

        ResultSet r = open_db.Select();
        try {
            if (r.next()) {

                try {
                    long lastContactSyncedT = r.getLong("lastContactSyncedTime");
                    long lastNotesSyncedT = r.getLong("lastNotesSyncedTime");
                    long lastDeletedSyncedT = r.getLong("lastDeletedSyncedTime");
                    long lastBatchSizeCommitted = r.getLong("lastBatchSizeCommitted");

                    syncTimeInfo.setLastContactSyncedTime(lastContactSyncedT);
                    syncTimeInfo.setLastContactSuccessSyncedTime(lastContactSyncedT);

                    syncTimeInfo.setLastNotesSyncedTime(lastNotesSyncedT);
                    syncTimeInfo.setLastNotesSuccessSyncedTime(lastNotesSyncedT);

                    syncTimeInfo.setLastDeletedSyncedTime(lastDeletedSyncedT);
                    syncTimeInfo.setLastDeletedSuccessSyncedTime(lastDeletedSyncedT);
                    
                    syncTimeInfo.setLastBatchSizeCommitted(lastBatchSizeCommitted);
                } catch (Exception ex) {
                    // no entry, return the default
                    LOGGER.error("Exception retrieving/parsing SCC contactsync table for partitition[{}] location[{}]:", partition, location, ex);

                }

            } else {
                // insertContactSync opens its own handle while this one is still open.
                insertContactSync(partition, location);
            }

        } catch (SQLException ex) {
            LOGGER.error("Exception in refreshing from SCC contactsync table for partitition[{}] location[{}]:", partition, location, ex);

        } finally {
            open_db.Disconnect();
        }
        return syncTimeInfo;
    }

    /**
     * Inserts one contactsync row for the partition per dbalive row whose id equals location.
     * Since the select filters on that id, the inserts either repeat the location or do not
     * happen. With no dbalive match nothing is inserted, and getLastSyncedTime takes this path
     * again on its next call.
     */
    public void insertContactSync(long partition, String location) {
        ODBCAccess open_db = null;
        open_db = getODBCAccess();
        if (open_db == null) {
            return;
        }
        
        try {
            //look up the matching rows in dbalive
            String sql = "SELECT id FROM dbalive where id = ?";

            open_db.CreatePrepareStatement(sql);
            open_db.SetField(1, location);

            ResultSet r = open_db.Select();
            ArrayList<String> locationsFromDbAlive = new ArrayList<>();
            while (r.next()) {
                locationsFromDbAlive.add(r.getString("id"));
            }
            
            //now insert rows
            sql = "INSERT INTO contactsync(partitionId, location) VALUES (?,?)";

            // Prepared once, with the two parameters rebound before each insert in the loop.
            open_db.CreatePrepareStatement(sql);
            for (String locationFromDbAlive : locationsFromDbAlive) {
                open_db.SetField(1, partition);
                open_db.SetField(2, locationFromDbAlive);
                open_db.InsertUpdate();
            }
            
        } catch (SQLException ex) {
            LOGGER.error("Exception inserting new row into contactsync table for partitition[{}] location[{}]:", partition, location, ex);

        } finally {
            open_db.Disconnect();
        }
        
    }
    
    /**
     * Writes the three sync times, the batch commit time and the batch size for this partition and
     * location, and returns 0 on every path. The UPDATE changes nothing when no row exists, so
     * getLastSyncedTime must have created the row first.
     */
    public long updateLastSynced(long partition, SyncTimeInfo syncTimeInfo) {
        String location = StartupProperties.getInstance().getLocation();
        LOGGER.debug("  Update VccSYNC timestamp for partition[{}] in location[{}]: lastContactTS[{}] lastNotesTS[{}] lastDeletedTS[{}] lastBatchCommittedTS[{}] lastBatchSizeCommitted[{}]",
                partition, location, syncTimeInfo.getLastContactSyncedTime(), syncTimeInfo.getLastNotesSyncedTime(),
                syncTimeInfo.getLastDeletedSyncedTime(), syncTimeInfo.getLastBatchCommittedTime(), syncTimeInfo.getLastBatchSizeCommitted());

        ODBCAccess open_db = getODBCAccess();
        if (open_db == null) {
            return 0L;
        }

        String sql = "UPDATE contactsync SET lastContactSyncedTime = ?,"
                + "\t\t\tlastNotesSyncedTime = ?, "
                + "\t\t\tlastDeletedSyncedTime = ?,            "
                + "lastBatchCommittedTime = ?,            "
                + "lastBatchSizeCommitted = ?          "
                + "WHERE partitionId = ? AND location = ?";

        try {
            open_db.CreatePrepareStatement(sql);

            open_db.SetField(1, syncTimeInfo.getLastContactSyncedTime());
            open_db.SetField(2, syncTimeInfo.getLastNotesSyncedTime());
            open_db.SetField(3, syncTimeInfo.getLastDeletedSyncedTime());
            
            open_db.SetField(4, syncTimeInfo.getLastBatchCommittedTime());
            open_db.SetField(5, syncTimeInfo.getLastBatchSizeCommitted());

            open_db.SetField(6, partition);
            open_db.SetField(7, location);

            open_db.InsertUpdate();

        } catch (Exception ex) {
            LOGGER.error("Exception in updating VccSYNC timestamp for partition[{}] in location[{}]", partition, location, ex);

        } finally {
            open_db.Disconnect();
        }

        return 0L;
    }

    /**
     * Replaces the domain's rows in SCIM.vcccontactsids. All rows for the domain id, passed as a
     * string, are deleted, then one row is inserted per map entry with a random UUID id, the entry
     * value as fieldName and the key as fieldId. A null or empty map returns before the delete, so
     * existing rows stay. An exception stops the remaining inserts and is only logged.
     */
    public void updateSccCustomFields(long tenant_id, ConcurrentHashMap<String, String> customFields) {
        if (customFields == null || customFields.isEmpty()) {
            return;
        }

        LOGGER.debug("");
        LOGGER.debug("----------------------------------------------------------------------------------------------------");
        LOGGER.debug("  Updating SCC with the contactfields for domain {}", tenant_id);
        LOGGER.debug("");

        ODBCAccess open_db = getODBCAccess(-1L, TenantAccessManager.WRITE_CONNECTION);
        if (open_db == null) {
            return;
        }

        try {
            String sTenantId = String.valueOf(tenant_id);

            //first delete all from that domain...
            String sql = "DELETE FROM SCIM.vcccontactsids WHERE domainId = ?";
            open_db.CreatePrepareStatement(sql);
            open_db.SetField(1, sTenantId);
            open_db.InsertUpdate();

            //now build these backs in...
            sql = "INSERT INTO SCIM.vcccontactsids (id, domainid, fieldName, fieldId) VALUES (?,?,?,?)";
            Iterator<Entry<String, String>> it = customFields.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = it.next();
                // Re-prepared on each pass, and all four parameters are bound fresh for each
                // entry.
                open_db.CreatePrepareStatement(sql);

                open_db.SetField(1, UUID.randomUUID().toString());
                open_db.SetField(2, sTenantId);
                open_db.SetField(3, pair.getValue());
                open_db.SetField(4, pair.getKey());

                open_db.InsertUpdate();
            }
        } catch (Exception ex) {
            LOGGER.error("WARNING: Exception in updateSccCustomFields for domainId[{}]", tenant_id, ex);
        } finally {
            open_db.Disconnect();
        }
    }

    
    private static final String SOLR_INSTANCE_QUERY = "SELECT contactsZooKeeperHosts FROM tenants WHERE five9domainid = ?";

    
    /**
     * Returns contactsZooKeeperHosts from the domain's tenants row when it is non-empty. No row, a
     * null or empty value, or an error falls back to the configured solr_instance. Only a missing
     * handle returns null.
     */
    public String loadSolrInstance(long domain) {
        LOGGER.debug("");
        LOGGER.debug(" Loading ZooKeeper URL for tenant with domainID {}", domain);
        LOGGER.debug("");

        ODBCAccess open_db = getODBCAccess();
        if (open_db == null) {
            return null;
        }
        try {
            open_db.CreatePrepareStatement(SOLR_INSTANCE_QUERY);
            open_db.SetField(1, domain);
            ResultSet r = open_db.Select();
            if (r.next()) {
                String solrUrl = r.getString("contactsZooKeeperHosts");
                if(solrUrl != null && !solrUrl.isEmpty()) {
                    // Returning inside the try still runs the finally, so the handle is
                    // disconnected.
                    return solrUrl;
                }
            }
        } catch (Exception ex) {
            LOGGER.error("EXCEPTION: loadSolrInstance for domainId[{}]", domain, ex);
        } finally {
            open_db.Disconnect();
        }
        return StartupProperties.getInstance().getSolr_instance();
    }

    
    private static final String CONTACT_CUSTOM_FIELDS_QUERY = "SELECT fieldName, fieldId FROM SCIM.vcccontactsids WHERE domainId = ?";

    /**
     * Builds field id to field name for the domain, binding the domain id as a string in the same
     * way updateSccCustomFields stores it. A duplicate field id keeps the last name. Null is
     * returned only when no handle is available; after a query error the method returns whatever
     * was read so far, possibly an empty map.
     */
    public ConcurrentMap<Long, String> loadContactsCustomFieldsFromSCC(long domain) {
        ODBCAccess open_db = getODBCAccess();
        if (open_db == null) {
            return null;
        }

        ConcurrentMap<Long, String> contactfields = new ConcurrentHashMap<>();
        String fName = null;
        long fId = -1L;
        try {
            LOGGER.debug("domainId[{}] - Vcc lookup vcccontactsids query[{}]", domain, CONTACT_CUSTOM_FIELDS_QUERY);
            open_db.CreatePrepareStatement(CONTACT_CUSTOM_FIELDS_QUERY);
            open_db.SetField(1, String.valueOf(domain));
            ResultSet r = open_db.Select();

            while (r.next()) {
                try {
                    fName = r.getString("fieldName");
                    fId = r.getLong("fieldId");
                    contactfields.put(fId, fName);
                } catch (Exception e) {
                    LOGGER.error(" Error loading custom fields for domainId[{}]", domain, e);
                }
            }
        } catch (Exception ex) {
            LOGGER.error("Exception in loadContactsCustomFieldsFromSCC for domainId[{}]", domain, ex);
        } finally {
            open_db.Disconnect();

        }
        LOGGER.debug("Vcc custom fields loaded for domainId[{}] vcccontactsids count: {} results: {}", domain, contactfields.size(), contactfields);

        return contactfields;
    }

    /**
     * Runs TENANT_ACTIVE_LOCATION_QUERY on the VCC connection. If several rows match, the last
     * row's data center name is kept; the result is null when nothing matches or the query fails.
     */
    public String getTenantLocation(long domain, long partition) {
        
        ODBCAccess open_db = getVccODBCAccess();
        if (open_db == null) {
            return null;
        }

        String location = null;
        try {
            open_db.CreatePrepareStatement(TENANT_ACTIVE_LOCATION_QUERY);
            open_db.SetField(1, domain);
            open_db.SetField(2, partition);
            ResultSet r = open_db.Select();

            while (r.next()) {
                location = r.getString("name");
            }
        } catch (Exception ex) {
            LOGGER.error(" Error getting tenant location for domainId[{}] partitionId[{}]", domain, partition, ex);
        } finally {
            open_db.Disconnect();
        }
        LOGGER.info("domainId[{}] partitionId[{}] - getTenantLocation, result[{}]", domain, partition, location);
        return location;
    }

}
