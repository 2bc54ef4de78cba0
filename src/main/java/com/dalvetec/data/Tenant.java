/*
 * Keeps one tenant's contacts in a SOLR collection in step with the tenant's own VCC database, and
 * updates or removes the SCC records linked to them. A scheduler calls init once to resolve the
 * zookeeper address, then doTask for each run. A run loads field definitions, then pages changed
 * contact ids and note ids and sorts them into new and already indexed contacts. It loads their
 * details, inserts them into SOLR, then pages and removes deleted contacts, and finally trims the
 * deleted-contacts table. The paging cursors in syncTimeInfo and the last*IdSynced fields carry
 * over between pages and runs. tenantContacts holds only the current page and is cleared after
 * each one. Failure counters and times decide whether doTask skips a run while SOLR keeps failing.
 */
package com.dalvetec.data;

import com.syratec.db.DBCredential;
import com.syratec.db.DBHostInfo;
import com.syratec.sync.data.VccCrmContact;
import com.syratec.sync.logging.IVccSyncProcessorLoggingContext;
import com.syratec.sync.logging.LoggingContext;
import com.syratec.sync.services.Task;
import com.re.common.ODBCAccess;
import com.soldarex.utils.Five9SoldaRex;
import com.dalvetec.utils.Five9Sync;
import com.dalvetec.utils.HTTPConnection;
import com.dalvetec.utils.Keys;
import com.dalvetec.utils.SolrConnection;
import com.dalvetec.utils.StartupProperties;
import com.dalvetec.utils.Utilities;

import java.sql.ResultSet;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.StringUtils;

/**
 * One instance per tenant; it holds the tenant's database fields, its paging cursors, its SOLR
 * connection and its failure state. The Task methods drive the sync, and the logging-context
 * methods expose partition, domain and zookeeper values to log output.
 */
public class Tenant implements Task,IVccSyncProcessorLoggingContext {

    private static final Logger LOGGER = LogManager.getLogger(Tenant.class);

    /**
     * A non-blank value here replaces the per-domain zookeeper lookup in init for every tenant on
     * this node.
     */
    private static final String ZK_INST = StartupProperties.getInstance().getSolr_instance();

    /**
     * When true, an indexed contact whose SOLR modification_time equals the VCC modified value is
     * skipped rather than re-sent.
     */
    private static final boolean HAS_UPDATE_BY_TIME = StartupProperties.getInstance().isUpdateByModifiedTime();


    /**
     * The configured minutes are turned into milliseconds; for example 5 minutes gives 5 * 60 *
     * 1000 = 300000 ms. doTask skips runs for this long after the failure limit is reached.
     */
    private static final long MAX_TIME_IN_MS_TO_STOP_SYNC = StartupProperties.getInstance().getMaxTimeInMinutesToStopSync() * 60 * 1000;
    /**
     * doTask compares this with the sum of the contact and delete failure counters, not with
     * either counter alone.
     */
    private static final int MAX_SOLR_FAIL_COUNT = StartupProperties.getInstance().getMaxSolrFailCount();

    /**
     * whether insert/delete are invoked with hard commit.
     */
    private static final boolean HARDCOMMIT = StartupProperties.getInstance().isSolrHardCommitEabled();

    /**
     * These credentials, with HARDCOMMIT, are passed to every SolrConnection this class creates.
     */
    private static final String SOLR_USER = StartupProperties.getInstance().getSolrCloudUser();
    private static final String SOLR_PASS = StartupProperties.getInstance().getSolrCloudPass();

    /**
     * Static, so it outlives Tenant objects. Entries are written under partition_id and read back
     * into fresh instances by addTenantToMapOfLastSyncedContactId.
     */
    private static ConcurrentMap<Long, Long> mapOfLastSyncedContactId = new ConcurrentHashMap<Long, Long>();
    /**
     * Marks "no id read yet" as a cursor start and as a cleared entry in the shared map; real
     * contact ids are 0 or above, and rows with negative ids are skipped by the loaders.
     */
    private static final long UNKNOWN_CONTACT_ID = -1L;
    /**
     * Makes init resolve the zookeeper address at most once per object, even if that lookup
     * returns nothing.
     */
    private boolean bZKChecked = false;

    //VCC fields
    long id = 0;
    String name = "";
    long modificationTime = 0;
    long domain_id = 0;
    long partition_id = 0;
    long account_id = 0;
    /**
     * When true, getCustomerODBCAccess returns null, so every loader in this class returns without
     * reading anything.
     */
    boolean use_main = false;
    String db_name = "";
    String db_port = "";
    String db_host = "";
    boolean sync = false;
    /**
     * Only ever raised by its setter, never lowered.
     */
    long lastSyncItem=0;
    String main_db_name="";
    String file_system="";
    boolean social=false;

    //collection of all tenant related contacts
    Contacts tenantContacts=new Contacts();

    // sync time info for this tenant
    private SyncTimeInfo syncTimeInfo = new SyncTimeInfo();
    /**
     * True only until the first processVccContacts call loads syncTimeInfo from storage; after
     * that the in-memory cursors are reused from run to run.
     */
    private boolean bRefreshSyncTime=true;

    // for solr cloud connectivity
    private SolrConnection lvSolrConnection=null;
    /**
     * Set by init; doTask runs nothing while it is null.
     */
    private String zookeeperURL = null;
    /**
     * Becomes true once checkAndCreateCollection returns a positive value, so later
     * startSolrConnection calls stop trying to create the collection.
     */
    private boolean hasCollection = false;
    /**
     * Set from the collection's record count at the start of a run. When false,
     * combineAndCheckSOLR treats every contact as new and makes no per-contact SOLR lookups.
     */
    private boolean hasRecord = false;
    /**
     * Reset at the start of processMainContactsByTimeStamp and set after each iteration, so the
     * record count is read only before the first page of a run.
     */
    private boolean loopStarted=false;

    /**
     * Cleared at the start of every run, so field definitions are reloaded once per run and not
     * again within it.
     */
    private boolean bCustomFieldLoaded = false;

    // for db connection
    private DBHostInfo serverInfo = null;

    // number of contact rows read from VCC in the current run
    private int batchCount = 0;
    /**
     * Loop flag of processMainContactsByTimeStamp, cleared when a page hits the size or loop
     * limit.
     */
    private boolean goNext = true;

    /**
     * Created lazily on first use, with the domain id as a string as its first argument, and kept
     * for the life of the object; deleteSolrConnection closes it but does not drop it.
     */
    public SolrConnection getSolrConnection() {
        if (lvSolrConnection==null)
            lvSolrConnection=new SolrConnection(String.valueOf(getDomain_id()), zookeeperURL, SOLR_USER, SOLR_PASS, HARDCOMMIT);
        return lvSolrConnection;
    }

    public final long getId() {
        return id;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final long getModificationTime() {
        return modificationTime;
    }

    public final void setModificationTime(long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public final long getDomain_id() {
        return domain_id;
    }

    public final void setDomain_id(long domain_id) {
        this.domain_id = domain_id;
    }

    public final long getPartition_id() {
        return partition_id;
    }

    public final void setPartition_id(long partition_id) {
        this.partition_id = partition_id;
    }

    public final String getDb_name() {
        return db_name;
    }

    public final void setDb_name(String db_name) {
        this.db_name = db_name;
    }

    public final String getDb_port() {
        return db_port;
    }

    public final void setDb_port(String db_port) {
        this.db_port = db_port;
    }

    public final String getDb_host() {
        return db_host;
    }

    public final void setDb_host(String db_host) {
        this.db_host = db_host;
    }

    public boolean use_main() {
       return use_main;
    }

    public final boolean isUse_main() {
        return use_main;
    }

    public final void setUse_main(boolean use_main) {
        this.use_main = use_main;
    }

    public final long getAccount_id() {
        return account_id;
    }

    public final void setAccount_id(long account_id) {
        this.account_id = account_id;
    }

    public final boolean isSync() {
        return sync;
    }

    public final void setSync(boolean sync) {
        this.sync = sync;
    }

    public final long getLastSyncItem() {
        return lastSyncItem;
    }

    /**
     * Example: with a stored value of 10, setting 7 keeps 10 and setting 12 stores 12.
     */
    public final void setLastSyncItem(long lastSyncItem) {
        //store only the latest syncItem value
        if (lastSyncItem>this.lastSyncItem)
            this.lastSyncItem = lastSyncItem;
    }

    public final String getMain_db_name() {
        return main_db_name;
    }

    public final void setMain_db_name(String main_db_name) {
        this.main_db_name = main_db_name;
    }

    public final String getFile_system() {
        return file_system;
    }

    public final void setFile_system(String file_system) {
        this.file_system = file_system;
    }

    public final void enableSocial() {
        this.social = true;
    }

    public final boolean isSocial() {
        return this.social;
    }

    public ODBCAccess getODBCAccess() {
        // Passes partition id -1 and access type 1 to the sync singleton.
        return getODBCAccess(Long.valueOf(-1L), 1);
    }

    public ODBCAccess getODBCAccess(Long lvPartitionId, int lvAccessType) {
        return Five9Sync.getInstance().getODBCAccess(lvPartitionId, lvAccessType);
    }

    private ODBCAccess getVccODBCAccess() {
        return Five9Sync.getInstance().getVccODBCAccess();
    }

    /**
     * Called only from the static restore method, which puts a previously stored contact cursor
     * into a new instance.
     */
    private void setLastIdSynced(long lvLastIdSynced) {
        lastIdSynced = lvLastIdSynced;
    }

    /**
     * populates map of tenants with their last synced contact id
     * @param lvMapTenant - map of active tenants in this sync node
     */
    public static void addTenantToMapOfLastSyncedContactId(ConcurrentMap<Long, Tenant> lvMapTenant) {

        // Each active tenant that has a stored id gets it back as lastIdSynced, so a replaced
        // Tenant object resumes the (modified, id) cursor rather than starting the timestamp over
        // from id -1.
        for (Long key : lvMapTenant.keySet()) {
            if (mapOfLastSyncedContactId.containsKey(key))
            {
                lvMapTenant.get(key).setLastIdSynced(mapOfLastSyncedContactId.get(key));
            }
        }

        //clear static map of old obsoleted tenant contact id
        for (Long key : mapOfLastSyncedContactId.keySet()) {
            // Drops stored ids of tenants no longer active. ConcurrentHashMap iterators are weakly
            // consistent, so removing entries while iterating its key set does not throw.
            if (!lvMapTenant.containsKey(key))
            {
                mapOfLastSyncedContactId.remove(key);
            }
        }

    }

    private void updateTenantLastSyncContactId(long lastSyncContactId){
        // The key is partition_id, and the static restore method looks entries up by the keys of
        // the active tenant map.
        mapOfLastSyncedContactId.put(partition_id, lastSyncContactId);
    }

    /**
     * Connect to the VCC of the individual tenant to get all related data.
     *
     * @return the customer ODBC access class to get into the customer VCC database, null if the tenant uses main
     */
    public ODBCAccess getCustomerODBCAccess() {
        ODBCAccess lvODBCAccess=null;
        // Builds and caches the host info first, then gets a connection for this tenant from the
        // sync singleton. Callers must handle null and call Disconnect when done.
        if (!use_main) {
            getServerInfo();
            lvODBCAccess = Five9Sync.getInstance().getVccCustODBCAccess(this);
        }
        return lvODBCAccess;
    }

    /**
     * Deleted linked contacts from SOLR
     */
    private void deleteLinkedContactsFromSOLR()
    {
        // The SCC map is filled by getSCCGuidForLinkedContact. That only happens after
        // startSolrConnection(true), which creates lvSolrConnection through getSolrConnection, so
        // the field is set whenever this point is passed.
        if (tenantContacts.getMapOfSccContacts().isEmpty())
        {
            return;
        }
        LOGGER.debug("deleteLinkedContactsFromSOLR count: {}", tenantContacts.getMapOfSccContacts().size());
        // The values are SCC person ids, not VCC contact ids, and they are the ids deleted from
        // the domain's collection.
        Collection valueCollection = tenantContacts.getMapOfSccContacts().values();
        lvSolrConnection.deleteContacts(domain_id, new ArrayList<String>(valueCollection));
    }

    /**
     * builds the db connection info of this tenant once and caches it.
     */
    public DBHostInfo getServerInfo() {
        // Built once from the current host, port and name. Later changes to those fields are not
        // reflected in the cached value.
        if (serverInfo == null) {
            DBCredential credential = new DBCredential(StartupProperties.getInstance().getString("f9_primaryUserName"),
                    StartupProperties.getInstance().getString("f9_primaryUserPassword"));
            serverInfo = new DBHostInfo(getDb_host(), getDb_port(), getDb_name(), credential);

            Properties props = new Properties();
            // Each connection property is read from the startup properties under the same key
            // name.
            props.setProperty("serverTimezone", StartupProperties.getInstance().getString("serverTimezone"));
            props.setProperty("useUnicode", StartupProperties.getInstance().getString("useUnicode"));
            props.setProperty("characterEncoding", StartupProperties.getInstance().getString("characterEncoding"));

            serverInfo.setProps(props);
        }

        return serverInfo;
    }

    /**
     * method called to check if new tenant info have the same account info (partition/domain/account id).
     * @param lvTenant new tenant information
     * @return should return true if account info has been change, false otherwise.
     *
     */
    public boolean checkDomain(Tenant lvTenant) {
        // True if any of the three ids differs. For example, the same domain and partition with
        // account 5 against 6 gives true.
        if (domain_id==lvTenant.getDomain_id() &&
            partition_id==lvTenant.getPartition_id() &&
            account_id==lvTenant.getAccount_id()) {
            return false;
        }
        return true;
    }

    /**
     * method called to check if new tenant info have the same db connection info (host/port/name).
     * @param lvTenant new tenant information
     * @return should return true if db info has been change, false otherwise.
     *
     */
    public boolean checkDb(Tenant lvTenant){
        // The comparison ignores case, so "DBHOST" and "dbhost" count as the same. A null field on
        // lvTenant makes equalsIgnoreCase return false, so the method returns true.
        if (db_host.equalsIgnoreCase(lvTenant.getDb_host()) &&
                db_name.equalsIgnoreCase(lvTenant.getDb_name()) &&
                db_port.equalsIgnoreCase(lvTenant.getDb_port())) {
            return false;
        }
        return true;
    }

    /**
     * Loads the custom field and number field definitions of this tenant from VCC.
     * They are stored on each tenant separately.
     */
    private void loadContactsCustomFieldsFromVCC(){
        LOGGER.debug("");
        LOGGER.debug(" Loading Contacts Custom Fields for this tenant from VCC");
        LOGGER.debug("");

        // A tenant on main gets no connection, so no field definitions are loaded and every data
        // row later fails the type lookup.
        ODBCAccess dbAccess = getCustomerODBCAccess();
        if(dbAccess==null)
            return;

        ResultSet lvRslt;
        try {

            // Check if crm_field_info exists
            String lvCheckFieldInfoQuery;
                // If the table is missing the method returns early; the finally block still
                // disconnects on that path.
                lvCheckFieldInfoQuery = "SHOW TABLES LIKE 'crm_field_info'";
                dbAccess.CreatePrepareStatement(lvCheckFieldInfoQuery);
                lvRslt = dbAccess.Select();
                if(lvRslt==null || !lvRslt.next()){
                    if(lvRslt!=null)
                        lvRslt.close();
                    LOGGER.debug("WARNING: crm_field_info does not exists while social settings are enabled. Skipping contacts for this tenant {}", getName());
                    return;
                }

            // Only this partition's definitions are read. Each row maps a numeric type to a name
            // and id, which loadContactInformation uses to label data rows.
            lvCheckFieldInfoQuery = "SELECT * FROM crm_field_info WHERE partition_fk = ?";
            LOGGER.info("      Vcc field info quuery[{}]", lvCheckFieldInfoQuery);

            dbAccess.CreatePrepareStatement(lvCheckFieldInfoQuery);
            dbAccess.SetField(1, Long.valueOf(partition_id));
            lvRslt = dbAccess.Select();
            // A bad row is logged and skipped while the remaining rows still load.
            while (lvRslt.next()) {
                try {
                    long lvType = lvRslt.getLong("type");
                    String lvName =  lvRslt.getString("name");
                    String lvId =  lvRslt.getString("id");
                    tenantContacts.addCustomField(lvType, lvName, lvId);
                } catch (Exception e) {
                    LOGGER.error(" Error loading custom fields", e);
                }
            }
            lvRslt.close();

            // Same shape as the field query, but the rows go into the number-field map that is
            // used for the crm_numbers rows.
            String lvCheckNumberInfoQuery = "SELECT * FROM crm_number_info WHERE partition_fk = ?";
            LOGGER.info("      Vcc number info query[{}]", lvCheckNumberInfoQuery);
            dbAccess.CreatePrepareStatement(lvCheckNumberInfoQuery);
            dbAccess.SetField(1, Long.valueOf(partition_id));
            lvRslt = dbAccess.Select();

            while (lvRslt.next()) {
                try {
                    long lvType = lvRslt.getLong("type");
                    String lvName =  lvRslt.getString("name");
                    String lvId =  lvRslt.getString("id");
                    tenantContacts.addContactNumber(lvType, lvName, lvId);
                } catch (Exception e) {
                    LOGGER.error("Error loading custom fields", e);
                }
            }

        } catch(Exception e) {

            LOGGER.error("Exception in loadContactsCustomFieldsFromVCC", e);

        } finally {
            // Runs on every exit path, including the early return when the table is missing.
            dbAccess.Disconnect();
        }

        LOGGER.debug("Vcc custom fields loaded crm count: {} results: {}", tenantContacts.getMapOfCustomFields().size(), tenantContacts.getMapOfCustomFields());

    }

    /**
     * Load all contacts ids from Vcc timestamp.
     *
     */
    private List<VccCrmContact> loadContactsByIDs(){

        // Starting timestamp of the (modified, id) cursor. The loop below only moves it forward.
        long lvMaxTimeStampLoaded = syncTimeInfo.getLastContactSyncedTime();

        ODBCAccess dbAccess = getCustomerODBCAccess();
        List<VccCrmContact> lvVccCrmContactList = new ArrayList<VccCrmContact>();
        if (dbAccess==null)
            return lvVccCrmContactList;

        String lvTableName = "";

        // The table name is built from the numeric partition id, so each tenant reads its own
        // table.
        lvTableName = "partition_" + partition_id + "_crm";

        LOGGER.debug("");
        LOGGER.debug(" - tableid for this tenant {}", lvTableName);

        // Fallback page size used if reading the property throws; the value goes straight into the
        // LIMIT clause.
        String lvMaxContacts = "500";

        try {
            lvMaxContacts = String.valueOf(StartupProperties.getInstance().getMaxNumberOfContacts());

        } catch(Exception e) {

            LOGGER.error("Exception in loadContactsByIDs", e);
        }

        try {

            //Get all matching VCC contact ids and timestamp
            lastIdSuccessSynced = lastIdSynced;
            // Keyset paging on (modified, id). Example: with cursor (1000, 42), row (1000, 41) is
            // excluded, while (1000, 43) and (1001, 5) are returned in that order.
            String lvQuery = "SELECT id AS contactID, modified, created_time  FROM " + lvTableName + " WHERE " +
                    "(modified = ? AND id > ?) OR (modified > ?) ORDER BY modified ASC, id LIMIT " + lvMaxContacts;

            LOGGER.debug("old lastIdSynced/lastContactSyncedTS[{}/{}]", lastIdSynced, syncTimeInfo.getLastContactSyncedTime());

            LOGGER.debug("");
            LOGGER.info("Vcc contact ids query[{}]", lvQuery);

            dbAccess.CreatePrepareStatement(lvQuery);

            // Parameters bind in order: the timestamp for the equality test, the id, then the
            // timestamp again for the greater-than test.
            dbAccess.SetField(1, Long.valueOf(lvMaxTimeStampLoaded));
            dbAccess.SetField(2, Long.valueOf(lastIdSynced));
            dbAccess.SetField(3, Long.valueOf(lvMaxTimeStampLoaded));

            ResultSet lvRslt = dbAccess.Select();
            long lvContactID = UNKNOWN_CONTACT_ID;
            long lvTimeStamp = UNKNOWN_CONTACT_ID;
            long lvCreateTS = UNKNOWN_CONTACT_ID;
            long lvLastIdSynced = UNKNOWN_CONTACT_ID;

            while (lvRslt.next()) {

                // Counts every row read, including skipped negative ids. It accumulates across
                // loop iterations of a run, and processMainContactsByTimeStamp checks it against
                // the batch-size limit.
                batchCount++;

                try {
                    lvTimeStamp = lvRslt.getLong("modified");
                    lvContactID = lvRslt.getLong("contactID");
                    lvCreateTS = lvRslt.getLong("created_time");

                    // store the max contact time that is loaded from VCC
                    if (lvMaxTimeStampLoaded < lvTimeStamp)
                    {
                        // Rows come in ascending order, so this ends at the modified value of the
                        // last row read.
                        lvMaxTimeStampLoaded = lvTimeStamp;
                    }

                    if (lvContactID >= 0)
                    {
                        LOGGER.debug(" -> Loading contactId[{}] modified[{}] createdTime[{}] from Vcc table[{}]", lvContactID, lvTimeStamp, lvCreateTS, lvTableName);
                        // Follows the last valid row read, so together with the max timestamp it
                        // forms the next cursor.
                        lastIdSynced = lvContactID;
                        lvVccCrmContactList.add(new VccCrmContact(lvContactID, lvCreateTS, lvTimeStamp));
                    } else {
                        LOGGER.debug(" -> Ignore contactId[{}] from Vcc table[{}]", lvContactID, lvTableName);
                    }

                } catch (Exception e) {
                    LOGGER.error(" Exception in loading contact ", e);
                }
            }

            //update time values for this tenant
            if (lvMaxTimeStampLoaded == syncTimeInfo.getLastContactSyncedTime()){
                // successful (parial or complete) query, check if we get to the last contact on this tenant.
                updateTenantLastSyncContactId(lastIdSynced);
            } else {
                // we habe already went to the next set of contact timestamp
                // so if something goes wrong, it can't scan back to that next timestamp.
                // thus need to clear the last synced id
                updateTenantLastSyncContactId(UNKNOWN_CONTACT_ID);
            }

            // The shared map was updated just before this. It keeps lastIdSynced when the
            // timestamp did not move and -1 when it did. Example: starting at (1000, 42) and
            // reading up to (1005, 7) gives cursor (1005, 7) and a shared entry of -1.
            syncTimeInfo.setLastContactSyncedTime(lvMaxTimeStampLoaded);

            LOGGER.debug("new lastIdSynced/lastContactSyncedTS[{}/{}]", lastIdSynced, syncTimeInfo.getLastContactSyncedTime());


        } catch (Exception e){
            LOGGER.error("Exception in loadContactsByIDs", e);
        } finally {
            // Runs on every path, so the connection is released even if the query throws.
            dbAccess.Disconnect();
        }

        LOGGER.debug(" -> New contacts loaded from Vcc main table[{}]: size: {}", lvTableName, lvVccCrmContactList.size());
        return lvVccCrmContactList;
    }

    /**
     * Loads changed contact ids from the main contact table and the notes table
     * and sorts them into new and existing (already in SOLR) contacts.
     */
    private void loadAllContactIdsByTimeStamp(){

        // Both loaders run on every iteration, and each moves its own cursor forward whether or
        // not the later SOLR send succeeds.
        List<VccCrmContact> lvVccCrmContactList = loadContactsByIDs();
        List<VccCrmContact> lvVccNotesList = loadContactsByNotes();

        boolean bContact = false;
        boolean bNotes = false;

        if (lvVccCrmContactList != null && lvVccCrmContactList.size() > 0)
        {
            bContact = true;
        }

        if (lvVccNotesList != null && lvVccNotesList.size() > 0)
        {
            bNotes = true;
        }

        // SOLR is contacted only when something was loaded. Passing true lets the first page of a
        // run refresh hasRecord.
        if (bContact || bNotes)
        {
            startSolrConnection(true);
        }

        try {

            if (bContact) {

                // Linked SCC ids are looked up only for contacts from the main table, not for
                // contacts found through notes.
                getSCCGuidForLinkedContact(lvVccCrmContactList);
                // A contact that appears in both lists is added once, because the check methods
                // skip ids already in the maps.
                combineAndCheckSOLR(lvVccCrmContactList);
                // release memory
                lvVccCrmContactList.clear();
                lvVccCrmContactList = null;
            }

            if (bNotes) {
                combineAndCheckSOLR(lvVccNotesList);
                // release memory
                lvVccNotesList.clear();
                lvVccNotesList = null;
            }


        } catch (Exception e)
        {
            LOGGER.error("WARNING: Exception in loadAllContactIdsByTimeStamp()", e);
        }

        LOGGER.debug(" -> Total new contacts loaded : {}", tenantContacts.getMapOfContacts().size());
        LOGGER.debug(" -> Total existing contacts loaded : {}", tenantContacts.getMapOfExistingContacts().size());

    }

    /**
     * Chooses per-contact SOLR lookups when the collection held records at the start of the run,
     * or plain adds when it was empty.
     */
    private void combineAndCheckSOLR(List<VccCrmContact> vccCrmContactList) {
        //if solr is empty, no need to check for existing contact
        if (hasRecord)
        {
            for (VccCrmContact lvVccCrmContact : vccCrmContactList)
            {
                checkSOLRAndAddContact(lvVccCrmContact);
            }
        } else {
            for (VccCrmContact lvVccCrmContact : vccCrmContactList)
            {
                checkAndAddContact(lvVccCrmContact);
            }
        }
    }

    /**
     * For each contact, an SCC person id found for its VCC id and domain is recorded.
     * deleteLinkedContactsFromSOLR later removes documents under those person ids.
     */
    private void getSCCGuidForLinkedContact(List<VccCrmContact> lvVccCrmContactList) {
        if (lvVccCrmContactList == null || lvVccCrmContactList.size() == 0)
        {
            return;
        }

        for (VccCrmContact lvVccCrmContact : lvVccCrmContactList)
        {
            Long lvVccContactId = lvVccCrmContact.getContactId();
            String lvSccPersonId = Five9SoldaRex.getInstance().getSCCPersonIdByVCCContactId(lvVccContactId, getDomain_id());
            if (lvSccPersonId != null)
            {
                tenantContacts.addSccContactId(lvVccContactId, lvSccPersonId);
            }
        }
    }

    /**
     * check if each received contact is already existing in SOLR or not
     * 1. If not exists, it will be added to map of contacts
     * 2. If exists, it will be added to map of existing contacts
     * @param vccCrmContact
     */
    private void checkSOLRAndAddContact(VccCrmContact vccCrmContact){
        // Skips ids already sorted during this page, so a contact in both the main and notes lists
        // triggers only one SOLR query.
        if (tenantContacts.getMapOfContacts().containsKey(vccCrmContact.getContactId()) || tenantContacts.getExistingContacts().containsKey(vccCrmContact.getContactId()))
        {
            return;
        }

        // One SOLR query per contact. A null result means the contact is not indexed yet.
        SolrDocument existingDoc = getSolrConnection().checkContactInSolr(domain_id, zookeeperURL, vccCrmContact.getContactId());
        if (existingDoc == null)
        {
            tenantContacts.addContact(vccCrmContact);
        } else {
            if (HAS_UPDATE_BY_TIME)
            {

                long lvModificationTimeInSOLR = Utilities.longVal(existingDoc.getFieldValue("modification_time"));

                // Example: VCC modified 1700 and SOLR 1700 skips the contact; 1701 against 1700
                // sends it as an existing contact.
                boolean bHasModifiedTSUpdate = (vccCrmContact.getModifiedTime() == lvModificationTimeInSOLR);
                LOGGER.debug("Contact modified TS for contactId[{}] - Vcc_ts{}SOLR_ts [{}/{}]", vccCrmContact.getContactId(), (bHasModifiedTSUpdate? "==":"!="), vccCrmContact.getModifiedTime(), lvModificationTimeInSOLR);
                if (bHasModifiedTSUpdate) {
                    // skip updating of contact modified timestamp on solr is same as the timestamp of queried data from VCC
                    return;
                }
            }

            // The SOLR document is stored with the contact so its child account documents can be
            // rebuilt later.
            tenantContacts.addExistingContact(vccCrmContact, existingDoc);
        }
    }

    /**
     * adds the contact to the map of contacts if it is not already there
     * @param vccCrmContact
     */
    private void checkAndAddContact(VccCrmContact vccCrmContact){
        // Used only while the collection is empty, so no SOLR lookup is made and only duplicates
        // within the page are dropped.
        if (tenantContacts.getMapOfContacts().containsKey(vccCrmContact.getContactId()))
        {
            return;
        }

        // always add the contact as new contact without solr record
        tenantContacts.addContact(vccCrmContact);
    }

    /**
     * get contact details for each contact ids
     */
    private void loadContactInformation(){

        // The same null connection for tenants on main ends the method before any query.
        ODBCAccess dbAccess = getCustomerODBCAccess();
        if (dbAccess==null)
            return;

        try {

            String lvTableName = "partition_" + partition_id + "_crm_data";
            LOGGER.debug(" - Loading contact data with table[{}]", lvTableName);

            // Uses the keys of the contact map: new contacts normally, or the merged existing
            // contacts when called from loadExistingContactInformation. An empty map returns
            // before any query, and the finally block still disconnects.
            String lvLoadedContactIds = getContactsIdsFromContactsMap();
            if (lvLoadedContactIds.isEmpty())
                return;

            // The IN list is built from numeric Long keys, so it holds only digits and comma
            // separators.
            String lvQuery = "SELECT * FROM " + lvTableName + " WHERE crm_fk IN ( " + lvLoadedContactIds + " ) ORDER BY crm_fk";

            LOGGER.debug("");
            LOGGER.info("      lvQuery [{}]", lvQuery);

            dbAccess.CreatePrepareStatement(lvQuery);
            ResultSet lvRslt = dbAccess.Select();

            long lvContactID = UNKNOWN_CONTACT_ID;
            while (lvRslt.next()) {

                try {

                    lvContactID = lvRslt.getLong("crm_fk");
                    String lvType = lvRslt.getString("type");
                    String lvData = lvRslt.getString("data");

                    // Row types are looked up in the definitions loaded by
                    // loadAndCheckCustomFields; rows with unknown types are skipped, so that load
                    // must come first.
                    FieldData lvFieldData = tenantContacts.getCustomField(lvRslt.getLong("type"));

                    if (null == lvFieldData)
                    {
                        continue;
                    }

                    String lvFieldName = lvFieldData.getFieldName();
                    String lvGroupID = lvFieldData.getFieldId();

                    tenantContacts.addContactInfo(lvContactID, lvType, lvFieldName, lvData, lvGroupID);
                    LOGGER.debug("{}_crm_data - contactId[{}] TYPE[{}] NAME[{}] DATA[******]", partition_id, lvContactID, lvType, lvFieldName);
                } catch (Exception e) {
                    LOGGER.error(" Exception in loading contact data from table[{}].", lvTableName, e);
                }
            }
            lvRslt.close();


            //get NUMBERS
            lvTableName = "partition_" + partition_id + "_crm_numbers";
            LOGGER.debug(" - Loading contact numbers for table[{}]", lvTableName);

            lvQuery = "SELECT * FROM " + lvTableName + " WHERE crm_fk IN ( " + lvLoadedContactIds + " ) ORDER BY crm_fk";


            LOGGER.debug("");
            LOGGER.info("      lvQuery [{}]", lvQuery);

            dbAccess.CreatePrepareStatement(lvQuery);
            lvRslt = dbAccess.Select();
            lvContactID = UNKNOWN_CONTACT_ID;

            while (lvRslt.next()) {

                try {

                    lvContactID = lvRslt.getLong("crm_fk");
                    String lvType = lvRslt.getString("type");
                    String lvNumber = lvRslt.getString("number");

                    FieldData lvFieldData = tenantContacts.getNumberField(lvRslt.getLong("type"));

                    if (null == lvFieldData)
                    {
                        continue;
                    }

                    String lvFieldName = lvFieldData.getFieldName();
                    String lvGroupID = lvFieldData.getFieldId();

                    tenantContacts.addContactInfo(lvContactID, lvType, lvFieldName, lvNumber, lvGroupID);;
                    LOGGER.debug("{}_crm_numbers - CID[{}] TYPE[{}] NAME[{}] DATA[******]", partition_id, lvContactID, lvType, lvFieldName);

                } catch (Exception e) {
                    LOGGER.error(" Exception in loading contact numbers from table[{}] ", lvTableName, e);
                }
            }
            lvRslt.close();

            //get NOTES
            lvTableName = "account_" + account_id + "_session_comments";
            LOGGER.debug(" - Loading contact notes for table[{}]", lvTableName);

            lvQuery = "SELECT cmt.crm_fk, cmt.comments_text, cmt.last_update_time, user.id, user.full_name FROM " + lvTableName + " as cmt, user_cust as user " +
                    " WHERE cmt.user_fk=user.id AND crm_fk IN ( " + lvLoadedContactIds + " )  ORDER BY crm_fk";

            LOGGER.debug("");
            LOGGER.info("      lvQuery [{}]", lvQuery);

            dbAccess.CreatePrepareStatement(lvQuery);
            lvRslt = dbAccess.Select();

            while (lvRslt.next()) {

                try {

                    lvContactID = lvRslt.getLong("crm_fk");
                    String lvText = lvRslt.getString("comments_text");
                    String lvFullName = lvRslt.getString("full_name");
                    long lvAgentId = lvRslt.getLong("id");
                    long lvUpdateTime = lvRslt.getLong("last_update_time");

                    // Every load gives each note a new random UUID, so a note's id differs from
                    // one run to the next.
                    Note lvNote = new Note(UUID.randomUUID().toString(),
                            domain_id,
                            "",
                            lvText, System.currentTimeMillis(),
                            lvUpdateTime,
                            String.valueOf(lvContactID), lvFullName);

                    lvNote.setAgentId(String.valueOf(lvAgentId));

                    tenantContacts.addNoteToContact(lvContactID, lvNote);


                } catch (Exception e) {
                    LOGGER.error(" Exception in loading contact notes from table[{}]", lvTableName, e);
                }

            }

        } catch (Exception e) {
            LOGGER.error("Exception in loadContactInformation ", e);
        } finally {
            dbAccess.Disconnect();
        }

    }

    /**
     * add contact ids to string to be used in query
     */
    private String getContactsIdsFromContactsMap(){
        // Example: keys 5, 9 and 12 give "5, 9, 12", in map iteration order; an empty map gives
        // "".
        StringBuilder lvLoadedContactIds = new StringBuilder();

        if (tenantContacts.getMapOfContacts().isEmpty())
            return "";

        boolean bfirst = true;
        for (Map.Entry<Long, ContactInfo> lvContactIDMap : tenantContacts.getMapOfContacts().entrySet()) {
            if (bfirst) {
                lvLoadedContactIds.append(lvContactIDMap.getKey().toString());
                bfirst = false;
            } else {
                lvLoadedContactIds.append(", ").append(lvContactIDMap.getKey().toString());
            }
        }

        return lvLoadedContactIds.toString();
    }

    /**
     * Send contact info to be inserted to SOLR
     * @return result of the SOLR insert
     */
    private boolean sendContactsToSOLR() {

        LOGGER.debug("->SendingContactsToSOLR<- count: {}", tenantContacts.getMapOfContacts().size());
        // Passes false as the last argument, where sendExistingContactsToSOLR passes true.
        return getSolrConnection().insertContacts(domain_id, zookeeperURL, tenantContacts.getMapOfContacts(), false);
    }


    /**
     * closes the SOLR connection of this tenant
     */
    private void deleteSolrConnection() {
        // Goes through getSolrConnection, so it creates a connection object first if none exists
        // yet.
        getSolrConnection().deleteConnection();

    }


    /**
     * Send contacts to be deleted in SOLR
     *
     * @return result of the SOLR delete, true if there is nothing to delete
     */
    public boolean deleteContactsInSOLR() {

        // Nothing to delete counts as success and avoids opening a SOLR connection.
        if (tenantContacts.getMapOfDeletedContacts().isEmpty())
            return true;

        // False skips the record-count check, which only matters for contact paging.
        startSolrConnection(false);

        LOGGER.debug("->deleteContactsInSOLR<- count: {}", tenantContacts.getMapOfDeletedContacts().size());


        List<String> listOfId = new ArrayList<String>();

        // The keys are VCC contact ids, sent as strings.
        for (Map.Entry<Long, Long> lvDeletedRecordIDMap : tenantContacts.getMapOfDeletedContacts().entrySet()) {
            try {
                listOfId.add(lvDeletedRecordIDMap.getKey().toString());

            } catch (Exception e) {
                LOGGER.error(" Deleting contacts cannot retrieve deleted contacts :", e);
            }
        }

        return getSolrConnection().deleteContacts(domain_id, listOfId);
    }

    /**
     * Sending existing contact and update in SCC if needed
     */
    public boolean sendExistingContactsToSOLR() {

        //clear info to update existing contact only
        tenantContacts.clearMapOfContacts();

        // The new contacts of this page were already sent, so the contact map now holds only
        // existing contacts after the clear above.
        loadExistingContactInformation();

        // SCC is updated before SOLR and whatever the SOLR result turns out to be.
        updateExistingContactInSCC();

        // Existing contacts skipped earlier, for example by the equal-timestamp rule, can leave
        // the map empty; that counts as success.
        if (tenantContacts.getMapOfContacts().isEmpty()) {
            LOGGER.debug("NO EXISTING CONTACTS TO UPDATE");
            return true;
        }

        LOGGER.debug("");
        LOGGER.debug(" ->SendingExistingContactsToSOLR<- count: {}", tenantContacts.getMapOfContacts().size());
        return getSolrConnection().insertContacts(domain_id, zookeeperURL, tenantContacts.getMapOfContacts(), true);
    }

    /**
     * converts an attribute value to a string.
     * list values are joined, each followed by a comma.
     * @param lvValues
     * @return the value as string, null for an empty list
     */
    public static String parseValue(Object lvValues){

        // Only ArrayList values are joined. Example: ["a","b"] gives "a,b," with a trailing comma,
        // ["a"] gives "a", and an empty list gives null. Other values, including null and other
        // List types, go through String.valueOf, so null gives "null".
        String lvValue = null;
        if(lvValues instanceof ArrayList){
            ArrayList lvArray  = (ArrayList) lvValues;

            if (lvArray.size()==1)
                lvValue =String.valueOf(lvArray.get(0));
            else if(lvArray.size()>1){
                StringBuilder lvDupType =new StringBuilder();
                Iterator lvIter = lvArray.iterator();
                while(lvIter.hasNext()){
                    lvDupType.append(lvIter.next());
                    lvDupType.append(",");
                }
                lvValue =lvDupType.toString();
            }
        }else{
            lvValue = String.valueOf(lvValues);
        }
        return lvValue;
    }

    private void loadExistingContactInformation() {

        // Copies the existing contacts into the contact map so loadContactInformation builds its
        // IN list from them.
        tenantContacts.getMapOfContacts().putAll(tenantContacts.getExistingContacts());

        // load existing contact information
        loadContactInformation();


        // Account child documents of the indexed contact are turned back into author accounts so
        // the re-sent contact keeps them; children typed "None" are dropped.
        for (Map.Entry<Long, ContactInfo> lvContactIDMap : tenantContacts.getMapOfContacts().entrySet()) {
            long lvContactID = lvContactIDMap.getKey().longValue();

            // repopulate authorAccount data from existingSolrDoc
            SolrDocument existingSolrDoc = lvContactIDMap.getValue().getExistingSolrDoc();
            List<SolrDocument> childDocuments = existingSolrDoc.getChildDocuments();
            if (childDocuments != null)
            {
                for (SolrDocument lvChildDoc : childDocuments)
                {
                    if("account".equalsIgnoreCase(Utilities.stringVal(lvChildDoc.getFieldValue("objtype"))))
                    {
                        String type = Utilities.stringVal(lvChildDoc.getFieldValue("type"));
                        if("None".equals(type))
                            continue;

                        AuthorAccount lvAuthorAccount=new AuthorAccount();
                        // The author id is taken from the parent document's id, not from the child
                        // document.
                        lvAuthorAccount.setAuthorId(Utilities.stringVal(existingSolrDoc.getFieldValue("id")));
                        lvAuthorAccount.setType(type);
                        lvAuthorAccount.setHandleName(Utilities.stringVal(lvChildDoc.getFieldValue("handle_name")));
                        lvAuthorAccount.setHandleId(Utilities.stringVal(lvChildDoc.getFieldValue("handle_id")));
                        lvAuthorAccount.setImageURL(Utilities.stringVal(lvChildDoc.getFieldValue("image_url")));
                        // A value that fails to parse is ignored and the field keeps its default,
                        // while the other fields are still set.
                        try {
                            lvAuthorAccount.setUpdateTime(Utilities.longVal(lvChildDoc.getFieldValue("update_time")));
                        } catch (Exception lvE){}
                        try {
                            lvAuthorAccount.setRelation(Utilities.intVal(lvChildDoc.getFieldValue("relation")));
                        } catch (Exception lvE){}
                        lvAuthorAccount.setProfileURL(Utilities.stringVal(lvChildDoc.getFieldValue("profile_url")));

                        tenantContacts.addAccountToContact(lvContactID, lvAuthorAccount);
                    }

                }
            }

        }
    }

    /**
     * Update linked contact in SCC
     */
    private void updateExistingContactInSCC()
    {
        if (tenantContacts.getMapOfContacts().isEmpty())
        {
            LOGGER.debug("NO EXISTING CONTACTS TO UPDATE in SCC");
            return;
        }

        // The email mapping is fetched once for the whole batch.
        String lvSccEmailMapping = Five9Sync.getInstance().getEmailCustomField(getDomain_id());

        //update here the contacts in SCC using mapping info
        for (Map.Entry<Long, ContactInfo> lvContactIDMap : tenantContacts.getMapOfContacts().entrySet()) {
            long lvContactID = lvContactIDMap.getKey().longValue();
            ContactInfo lvRebuiltContactInfo = lvContactIDMap.getValue();


            // Contacts with no SCC link, whether null or empty, are only logged.
            String lvSccPersonId = Five9SoldaRex.getInstance().getSCCPersonIdByVCCContactId(lvContactID, getDomain_id());

            if (!StringUtils.isEmpty(lvSccPersonId)) {
                Five9SoldaRex.getInstance().updateSccContactById(lvSccPersonId, lvRebuiltContactInfo.getContactInfoList(), lvSccEmailMapping, getDomain_id());
            } else {

                LOGGER.debug("SCC personId not found VCC contact Id : {}", lvContactID);
            }

        }
    }

    /**
     * the deleted contacts table of a tenant is named partition_[id]_crm_deleted
     *
     * @return name of deleted table for this tenant. null if the table does not exist
     */
    private String getDeletedContactsTableName(){

        // Returns the table name only if SHOW TABLES finds it, and null when the tenant is on main
        // or the table does not exist.
        ODBCAccess dbAccess = getCustomerODBCAccess();
        if (dbAccess==null)
            return null;
        ResultSet lvRslt;

        String lvTableName = "partition_" + partition_id + "_crm_deleted";

        try {

            // The LIKE pattern is built from the numeric partition id.
            String lvQuery = "SHOW TABLES LIKE '" + lvTableName + "'";
            dbAccess.CreatePrepareStatement(lvQuery);
            lvRslt = dbAccess.Select();
            if (lvRslt!=null && lvRslt.next())
            {
                return lvTableName;
            } else {
                LOGGER.debug("WARNING: {} does not exists for this tableId[{}] tenantName[{}]", lvTableName, getName());
                return null;
            }
        } catch (Exception e){
            LOGGER.error("Exception getting deleted contacts.", e);
        } finally {
            dbAccess.Disconnect();
        }

        return lvTableName;
    }

    /**
     * Load deleted contact from customer db deleted contact table.
     * we skip the load if the table does not exists.
     * data will be stored on the map of deleted contacts
     */
    private void loadDeletedContact(String lvTableName){

        // Cleared before any check, so a missing table leaves an empty map and
        // processDeletedContacts stops on it.
        tenantContacts.getMapOfDeletedContacts().clear();
        if (lvTableName==null)
            return;

        long lvLastDeletedSyncedTs = syncTimeInfo.getLastDeletedSyncedTime();

        LOGGER.debug("");
        LOGGER.debug("Loading deleted contacts where TS > {}", lvLastDeletedSyncedTs);

        ODBCAccess dbAccess = getCustomerODBCAccess();

        // A limit of zero or less falls back to 500 rows per page.
        long lvMaxDeleteContacts = StartupProperties.getInstance().getMaxNumberOfDeleteContacts();
        if (lvMaxDeleteContacts <= 0)
        {
            lvMaxDeleteContacts = 500;
        }

        if (dbAccess==null)
            return;
        try {

            String lvQuery = null;
            ResultSet lvRslt = null;

            // The two-range query is used once an id (0 or above) was read, and the parameters below
            // follow it.
            if (lastDeletedIdSynced > -1)
            {
                // Keyset paging on (deleted, id). Example: with cursor (deleted 2000, id 15), row
                // (2000, 16) and any row with deleted above 2000 are returned.
                lvQuery = "SELECT id, deleted  FROM " + lvTableName + " WHERE (id > ? AND deleted = ?) OR " +
                        "(deleted > ?)  ORDER BY deleted,id ASC LIMIT " + lvMaxDeleteContacts;
            } else {
                // Used while no id has been read yet (still -1), so only the timestamp bounds the
                // page.
                lvQuery = "SELECT id, deleted  FROM " + lvTableName + " WHERE deleted > ?  ORDER BY deleted,id ASC LIMIT " + lvMaxDeleteContacts;
            }


            LOGGER.info("Delete contact query[{}]", lvQuery);

            dbAccess.CreatePrepareStatement(lvQuery);
            // Binding order follows the placeholders: the id first, then the timestamp twice.
            if (lastDeletedIdSynced > -1)
            {
                dbAccess.SetField(1, Long.valueOf(lastDeletedIdSynced));
                dbAccess.SetField(2, Long.valueOf(lvLastDeletedSyncedTs));
                dbAccess.SetField(3, Long.valueOf(lvLastDeletedSyncedTs));
            }
            else {
                dbAccess.SetField(1, Long.valueOf(lvLastDeletedSyncedTs));
            }

            lvRslt = dbAccess.Select();

            while (lvRslt.next()) {

                try {

                    long lvDelete = lvRslt.getLong("deleted");
                    long lvId = lvRslt.getLong("id");

                    // Set from every row, even one whose negative id is skipped below, so the
                    // cursor always follows the last row read.
                    lastDeletedIdSynced = lvId;

                    if(lvDelete> lvLastDeletedSyncedTs)
                        lvLastDeletedSyncedTs = lvDelete;

                    if (lvId >= 0)
                    {
                        LOGGER.debug(" -> Loading deleted contactId[{}] - deleteTS[{}]", lvId, lvDelete);
                        tenantContacts.addDeletedContact(lvId);
                    } else {
                        LOGGER.debug(" -> Ignore deleted contactId[{}] - deleteTS[{}]", lvId, lvDelete);
                    }

                } catch (Exception e) {
                    LOGGER.error(" Exception in loading deleted contact", e);
                }
            }

            // Stored only in memory here. setFailureDeleteTS resets it if the SOLR delete fails,
            // and updateSyncTimeInfo persists it.
            syncTimeInfo.setLastDeletedSyncedTime(lvLastDeletedSyncedTs);
            LOGGER.debug("");
            LOGGER.debug("new lastDeletedSyncedTime: {}, lastDeletedIdSynced: {}", syncTimeInfo.getLastDeletedSyncedTime(), lastDeletedIdSynced);


        } catch (Exception e){
            LOGGER.error("Exception in loading deleted contacts", e);
        } finally {
            dbAccess.Disconnect();
        }

        LOGGER.debug("");
        LOGGER.debug(" -> Total deleted contacts loaded : {}", tenantContacts.getMapOfDeletedContacts().size());

    }

    /**
     * Get the max of all 4
     * @param lvTs1 timestamp1
     * @param lvTs2 timestamp2
     * @param lvTs3 timestamp3
     * @param lvTs4 timestamp4
     * @return the max value among 4
     */
    private long getMax(long lvTs1, long lvTs2, long lvTs3, long lvTs4){
        // Example: (3, 9, 2, 5) returns 9; ties keep the earlier value.
        long lvMax = lvTs1;

        if (lvMax < lvTs2)
            lvMax = lvTs2;

        if (lvMax < lvTs3)
            lvMax = lvTs3;

        if (lvMax < lvTs4)
            lvMax = lvTs4;

        return lvMax;
    }

    /**
     * checks the VCC custom fields against the SCC custom fields
     *
     * @return true if SCC custom fields need to be updated
     */
    private boolean checkCustomFields(){
        LOGGER.debug("");
        LOGGER.debug(" Checking custom fields");
        LOGGER.debug("");

        try {

            // SCC table is empty: all fields from VCC need to be added to SCC
            if (tenantContacts.checkSccMap()){
                LOGGER.debug(" scc table is empty for this tenant, reload all the data from vcc");
                return true;
            }

            // check fields against the scc table
            return tenantContacts.checkFields();

        } catch (Exception e){
            LOGGER.error("EXCEPTION CHECKING CUSTOM FIELDS", e);
            return true;
        }
    }


    /**
     * runs one sync pass over the contacts of this tenant
     */
    private void processVccContacts(){

        //general
        batchCount = 0;
        // Makes loadAndCheckCustomFields reload the definitions once in this run.
        bCustomFieldLoaded = false;

        // Starts from empty maps, so nothing from an earlier run is sent again.
        tenantContacts.clearMaps();
        if (bRefreshSyncTime)
        {
            LOGGER.debug(" Retrieving info from contactsync table.");
            // Read from storage only on the first run of this object; later runs keep advancing
            // the in-memory cursors.
            syncTimeInfo = Five9Sync.getInstance().getLastSyncedTime(partition_id);
            bRefreshSyncTime = false;
        }
        try {

            // Must come before contact loading, because data and number rows are labelled through
            // these definitions.
            loadAndCheckCustomFields();

            LOGGER.debug("Start loading contacts - TIMESTAMP[{}]", syncTimeInfo.getLastContactSyncedTime());

            // load all contactids by last modified ts
            processMainContactsByTimeStamp();

            LOGGER.debug(" CONTACTS LOADED {}", batchCount);

            // delete contact info
            String lvTableName = getDeletedContactsTableName();

            // A missing table still goes through processDeletedContacts, which finds an empty set
            // and stops; cleanup returns early on null.
            if (null == lvTableName)
            {
                LOGGER.debug("Deleted contacts table does not exist");
            }

            processDeletedContacts(lvTableName);

            cleanupDeletedContacts(lvTableName);

        } catch (Exception e){
            LOGGER.error("Exception in processing", e);
        }
        finally {
            // Runs even after an exception: the sync times are persisted subject to the throttle,
            // the maps are cleared and the SOLR connection is closed.
            updateSyncTimeInfoEx();

            tenantContacts.clearMaps();

            deleteSolrConnection();

        }
    }

    private boolean isActiveDataCenter() {
        // The match ignores case, and a null location gives false, which stops cleanup.
        String lvDatacenter = Five9Sync.getInstance().getTenantLocation(getDomain_id(), getPartition_id());
        String lvCurrentLocation = StartupProperties.getInstance().getLocation();

        boolean lvResult = false;
        if (null != lvDatacenter)
        {
            lvResult = lvDatacenter.equalsIgnoreCase(lvCurrentLocation);
        }
        LOGGER.debug("Checking if active provider is in the same datacenter: location=[{}], activeLocation=[{}]. Result=[{}]",
                lvCurrentLocation, lvDatacenter, lvResult);
        return lvResult;
    }

    private void processDeletedContacts(String lvTableNameDeleted) {
        //process delete contact here everytime.
        long lvMaxDeleteContacts = StartupProperties.getInstance().getMaxNumberOfDeleteContacts();
        long lvMaxDeleteContactBatcSize = StartupProperties.getInstance().getMaxDeleteContactBatcSize();
        int lvMaxLoopCount = StartupProperties.getInstance().getMaxLoopCount();

        int lvBatchCount = 0;
        int lvLoopCount = 0;
        boolean bContinueProcessRecord = true;
        // Stops at the batch-size limit, on an empty page, on a SOLR failure, or at the loop limit
        // when the last page was short. Example: with 500 per page and a loop limit of 3, pages of
        // 500, 500 and 200 stop after the third. Full pages keep looping until the batch-size
        // limit.
        while (bContinueProcessRecord && !bStopSync) {
            if (lvBatchCount >= lvMaxDeleteContactBatcSize)
            {
                LOGGER.debug(" Deleted contact processing reaches limit of {}", lvMaxDeleteContactBatcSize);
                bContinueProcessRecord = false;
                break;
            }

            // load delete table here dynamically to make sure to load the latest timstamp
            loadDeletedContact(lvTableNameDeleted);

            int lvDeleteRecords = tenantContacts.getMapOfDeletedContacts().size();
            if (lvDeleteRecords <= 0)
            {
                LOGGER.debug(" There is no deleted contact to process!");
                break;
            }

            // The linked SCC records are removed even when the SOLR delete failed.
            boolean bRslt = deleteContactsInSOLR(); // operate on deleted record list
            deleteLinkedContactFromSCC();
            if (!bRslt)
            {
                setFailureDeleteTS();

                LOGGER.debug("Failed to remove deleted contacts from SOLR ; rollback to lastDeletedSyncedTime[{}]",
                        lastIdSynced, syncTimeInfo.getLastDeletedSyncedTime());

                break;
            } else {
                resetFailureDeleteTS();
            }

            // Counts the rows loaded, not the rows SOLR confirmed.
            lvBatchCount += lvDeleteRecords;

            lvLoopCount ++;

            if (lvLoopCount >= lvMaxLoopCount && lvDeleteRecords < lvMaxDeleteContacts)
            {
                //stop once the max loop is reached and the last set was smaller than the limit
                LOGGER.debug(" Stop deleted contact processing loop due to delete contacts max loop[{}]", lvMaxLoopCount);
                break;
            }

        }
    }

    private void cleanupDeletedContacts(final String lvTableNameDeleted)
    {
        // Returns early if the stop flag is set, the table is missing, cleanup is off for this
        // partition, this node is not in the active data center, or there is no connection.
        if (bStopSync)
        {
            LOGGER.debug("Synchronization has been signaled to stop, not processing deleted contacts");
            return;
        }

        if (null == lvTableNameDeleted)
        {
            return;
        }

        StartupProperties lvManager = StartupProperties.getInstance();

        if(!lvManager.isDeletedContactsCleanupEnabledForPartition(getPartition_id()))
        {
            LOGGER.debug("Deleted contacts cleanup is disabled");
            return;
        }

        if(!isActiveDataCenter())
        {
            //only a node in the active data center cleans up
            return;
        }


        ODBCAccess lvAccess = getCustomerODBCAccess();
        if (lvAccess == null)
        {
            return;
        }

        try {
            // The least synced time across all data centers bounds what may be removed; a value of
            // zero or less aborts the cleanup.
            long lvAllNodesMinTime = Five9Sync.getInstance().getLeastSyncedTimeForAllDataCenters(getPartition_id());
            if (lvAllNodesMinTime <= 0)
            {
                //failed to identify safe boundary for deleting contacts
                LOGGER.error("Failed to identify safe deletion interval.");
                return;
            }

            long lvBatchSize = lvManager.getDeletedContactsCleanupBatchSize();

            // Removes at most the batch size of rows per statement. Rows with id -1 are kept, and
            // a row goes only when its modified, created_time and deleted values are all older
            // than the threshold.
            String lvQuery = "DELETE FROM " + lvTableNameDeleted + " WHERE id != -1 AND (modified < ? AND created_time < ? AND deleted < ?)  ORDER BY deleted LIMIT ?";

            LOGGER.info("Delete contact query[{}]", lvQuery);

            // Example: a least synced time of 1,000,000,000 ms with a keep duration of one day
            // (86,400,000 ms) gives a threshold of 913,600,000 ms.
            Instant lvThreshold = Instant.ofEpochMilli(lvAllNodesMinTime);

            //Keep contacts for the configured duration
            lvThreshold = lvThreshold.minus(lvManager.getDeletedContactsCleanupKeepDuration());
            long lvThresholdMillis = lvThreshold.toEpochMilli();

            int lvLoopCount = 1;
            boolean lvKeepLooping = true;
            // The statement is prepared again on each pass before its four parameters are bound.
            do {
                lvAccess.CreatePrepareStatement(lvQuery);
                lvAccess.SetField(1, Long.valueOf(lvThresholdMillis));
                lvAccess.SetField(2, Long.valueOf(lvThresholdMillis));
                lvAccess.SetField(3, Long.valueOf(lvThresholdMillis));
                lvAccess.SetField(4, Long.valueOf(lvBatchSize));

                // Returns the number of rows removed, which decides whether another pass runs.
                int lvRemoved = lvAccess.InsertUpdate();
                LOGGER.debug("Cleaned up {} deleted rows in loop {}.", lvRemoved, lvLoopCount);
                ++lvLoopCount;
                // Example: with batch 1000, removing 1000 rows runs another pass and removing 300
                // stops. The count starts at 1 and is raised after each pass, so a maximum of 3
                // allows exactly three passes.
                if (bStopSync)
                {
                    LOGGER.debug("Synchronization has been signaled to stop, exiting");
                    lvKeepLooping = false;
                }
                else if (lvRemoved < lvBatchSize)
                {
                    //fewer rows than the batch size were deleted, assume that nothing is left
                    lvKeepLooping = false;
                }
                else
                {
                    if (lvLoopCount > lvManager.getDeletedContactsCleanupMaxLoopCount())
                    {
                        LOGGER.debug("Reached maximum loop count limit for deleted rows cleanup");
                        lvKeepLooping = false;
                    }
                }
            } while (lvKeepLooping);
        }
        catch (Exception e)
        {
            LOGGER.error("Exception in loading deleted contacts.");
        }
        finally
        {
            // Releases the connection however the loop ended, including after an exception.
            lvAccess.Disconnect();
        }
    }

    /**
     * update last synced time by assigning and update last scanned timestamp
     */
    private void updateSyncTimeInfo(){

        // The commit time is always set, but the batch size is written only when it is positive
        // and differs from the stored value. The whole object is then persisted for the partition.
        syncTimeInfo.setLastBatchCommittedTime(System.currentTimeMillis());
        syncTimeInfo.updateSuccessTS();

        // only update number of batch committed if it is different to current value
        if (batchCount>0 && syncTimeInfo.getLastBatchSizeCommitted() != batchCount)
            syncTimeInfo.setLastBatchSizeCommitted(batchCount);

        // commit to the db
        Five9Sync.getInstance().updateLastSynced(partition_id, syncTimeInfo);
    }

    /**
     * {THROTTLE UPDATE TIME}
     * update last synced time by assigning and update last scanned timestamp
     */
    private void updateSyncTimeInfoEx(){

        // Writes to storage at most once per throttle interval. Example: with a 60000 ms throttle
        // and a write at T, a call at T+30000 is skipped and one at T+61000 writes.
        // lastUpdateTimestamp starts at 0, so the first call writes.
        long lvCurrTimeStamp = System.currentTimeMillis();
        long lvThrottle = StartupProperties.getInstance().getUpdateTimestampThrottle();

        long lvDiff = lvCurrTimeStamp - lastUpdateTimestamp;
        if (lvDiff > lvThrottle)
        {
            LOGGER.info("Updating timestamp. Current time: {}, last timestamp: {}, allowed difference: {}, actual difference: {}",
                    lvCurrTimeStamp, lastUpdateTimestamp, lvThrottle, lvDiff);
            lastUpdateTimestamp = System.currentTimeMillis();
            updateSyncTimeInfo();
        }
        else
        {
            LOGGER.warn("Skipping update timestamp. Current time: {}, last timestamp: {}, allowed difference: {}, actual difference: {}",
                    lvCurrTimeStamp, lastUpdateTimestamp, lvThrottle, lvDiff);
        }

    }

    private void deleteLinkedContactFromSCC()
    {
        // For each deleted contact with an SCC link, the mapping record is removed before the SCC
        // contact. A failure is logged and the loop moves on to the next contact.
        for (Map.Entry<Long, Long> lvDeletedRecordIDMap : tenantContacts.getMapOfDeletedContacts().entrySet()) {
            try {
                Long lvVccContactId = lvDeletedRecordIDMap.getKey();


                String lvSccPersonId = Five9SoldaRex.getInstance().getSCCPersonIdByVCCContactId(lvVccContactId, getDomain_id());

                if (!StringUtils.isEmpty(lvSccPersonId)) {
                    Five9SoldaRex.getInstance().deleteRecordFromContactsByFive9Id(lvVccContactId, getDomain_id());

                    Five9SoldaRex.getInstance().deleteSCCContactById(lvSccPersonId);

                } else {

                    LOGGER.debug("SCC personId not found VCC contact Id : {}", lvVccContactId);
                }

            } catch (Exception e) {
                LOGGER.error(" Deleting contacts cannot retrieve deleted contacts :", e);
            }
        }

    }

    private void loadAndCheckCustomFields() {
        if (bCustomFieldLoaded)
        {
            return;
        }

        LOGGER.debug("** loading SCC custom fields.");
        // The SCC fields are stored in tenantContacts before the VCC load, so checkCustomFields
        // can compare the two sets.
        ConcurrentMap<Long, String> lvMapOfFields = Five9Sync.getInstance().loadContactsCustomFieldsFromSCC(domain_id);
        tenantContacts.setMapOfSccFields(lvMapOfFields);

        LOGGER.debug("** loading VCC custom fields.");
        loadContactsCustomFieldsFromVCC();

        LOGGER.debug("** Check VCC custom fields against SCC custom fields.");
        if (checkCustomFields())
        {
            LOGGER.debug("  Need to update SCC custom fields.");
            Five9Sync.getInstance().updateSccCustomFields(domain_id, tenantContacts.getMapOfCustomFields());
        } else {
            LOGGER.debug("  No need to update SCC custom fields.");
        }

        // Set even if loading or updating failed, so no retry happens until the next run resets
        // it.
        bCustomFieldLoaded = true;
    }

    /**
     * loops loading contacts from vcc and sending them to SOLR until no contact is left,
     * a limit is reached, sync is stopped or sending to SOLR fails.
     *
     * @return true if no contact was left or a limit was reached,
     *         otherwise the result of the last SOLR send
     */
    private boolean processMainContactsByTimeStamp() {

        int lvLoopCount = 0;
        boolean bRetValue = false;
        
        // The page-size limit, compared with the number of contacts in each page to decide when to
        // stop.
        long lvMaxContacts = StartupProperties.getInstance().getMaxNumberOfContacts();
        long lvMaxContactBatcSize = StartupProperties.getInstance().getMaxContactBatcSize();
        int lvMaxLoopCount = StartupProperties.getInstance().getMaxLoopCount();

        // Reset at every call, so a stop from the previous run does not carry over.
        goNext = true;
        long lvLastTS = 0;
        long lvDeleteTS = 0;
        long lvNoteTS = 0;
        // Lets startSolrConnection refresh hasRecord before the first page of this run only.
        loopStarted = false;

        while (goNext && !bStopSync) {

            // batchCount counts rows read from the main contact table across all iterations of
            // this run; notes rows are not counted.
            if (batchCount >= lvMaxContactBatcSize)
            {
                LOGGER.debug(" Contact processing reaches limit of {} ", lvMaxContactBatcSize);
                bRetValue = true;
                break;
            }

            lvLoopCount ++;

            try {

                // load all contactids for last modified ts
                LOGGER.debug("** Loading contacts loopCount[{}] mainTS/noteTS[{}/{}]", lvLoopCount, syncTimeInfo.getLastContactSyncedTime(), syncTimeInfo.getLastNotesSyncedTime());

                // load all type of contact ids here
                loadAllContactIdsByTimeStamp();

                int lvNewContacts = tenantContacts.getMapOfContacts().size();
                int lvExistingContacts = tenantContacts.getMapOfExistingContacts().size();

                int lvTotalItems = (lvNewContacts + lvExistingContacts);

                // Runs on every iteration, before the empty check, so linked contacts found in
                // this page are removed from SOLR.
                deleteLinkedContactsFromSOLR();

                if (lvTotalItems <= 0)
                {
                    LOGGER.debug(" There is no contact found. No sync needed!");
                    bRetValue = true;
                    break;
                }

                // check current set of contact is > than limit
                // or
                // check if loop reaches the limit but with contact set is < limit
                if (lvTotalItems > lvMaxContacts || (lvLoopCount >= lvMaxLoopCount && lvTotalItems < lvMaxContacts))
                {
                    // Example with a page-size limit of 500 and a loop limit of 3: a set of 501
                    // stops at once, and a set of 300 on the third loop stops. A set of exactly
                    // 500 is neither above nor below the limit, so it never stops here. The
                    // current set is still sent before the loop exits.
                    LOGGER.debug(" Stop contact processing loop  due to contacts limit[{}], or max loop[{}]", lvTotalItems, lvMaxLoopCount);
                    goNext = false;
                    bRetValue = true;
                }

                LOGGER.debug(" Total items loaded {}", lvTotalItems);

                boolean bRslt = true;

                // load contacts information into map of contact
                // and send contacts to solr
                if (lvNewContacts > 0)
                {
                    LOGGER.debug(" Loading contact details for new ones ");

                    // load contact information
                    loadContactInformation();

                    // insert contacts to solr
                    bRslt = sendContactsToSOLR();
                    // Keeps a true result from a limit stop and otherwise takes the result of the
                    // send.
                    if (!bRetValue)
                    {
                        // we don't want to overwrite "true" condition on first condition
                        bRetValue = bRslt;
                    }

                    // A failure counts only when the connection reports errors. The cursor is then
                    // rolled back and the loop ends; the finally block still clears the maps and
                    // persists the times.
                    if (!bRslt && getSolrConnection().getErrorNum() > 0)
                    {
                        setFailureTS();

                        LOGGER.debug("Failed to sync contacts(N) to SOLR rollback to lastIdSynced[{}] and syncTS[{}]",
                                lastIdSynced, syncTimeInfo.getLastContactSyncedTime());
                        break;
                    }

                }

                // check only for existing contacts
                if (lvExistingContacts>0)
                {
                    LOGGER.debug(" Loading contact details for existing ones...");

                    // Existing contacts are handled after new ones in the same page, with their
                    // own failure check.
                    bRslt = sendExistingContactsToSOLR();
                    if (!bRetValue)
                    {
                        // we don't want to overwrite "true" condition on first condition
                        bRetValue = bRslt;
                    }

                    if (!bRslt && getSolrConnection().getErrorNum() > 0)
                    {
                        setFailureTS();

                        LOGGER.debug("Failed to sync contacts(E) to SOLR rollback to lastIdSynced[{}] and syncTS[{}]",
                                lastIdSynced, syncTimeInfo.getLastContactSyncedTime());
                        break;
                    }
                }

                //success
                if (bRslt)
                    resetFailureTS();

            } catch (Exception e){
                LOGGER.error("Exception in VCC contact processing loop.", e);
            } finally {
                // Clearing after each page keeps the next page from seeing this page's contacts.
                // The throttled persist saves the cursor after every page.
                tenantContacts.clearMaps();
                updateSyncTimeInfoEx();
            }

            // set loop started flag to get allow updating of collection
            loopStarted = true;
        }
        
        // The result is not read by processVccContacts.
        return bRetValue;

    }

    private void resetFailureTS()
    {
        // -1 means no failure time has been recorded.
        previousFailedCount = 0;
        previousFailedSyncedTime = -1;
    }

    private void resetFailureDeleteTS()
    {
        previousFailedDeleteCount = 0;
        previousFailedDeleteSyncedTime = -1;
    }

    private void setFailureTS()
    {
        // The first failure time is kept across repeated failures, so doTask measures its skip
        // window from the first failure.
        previousFailedCount ++;
        if (previousFailedSyncedTime <=0)
        {
            previousFailedSyncedTime = System.currentTimeMillis();
        }

        // Puts the id cursor back to the start of the failed page; syncTimeInfo is then asked to
        // reset its query timestamp so the next query can retry that page.
        lastIdSynced = lastIdSuccessSynced;

        // reset query timestamp so next query can do retry
        syncTimeInfo.resetQuerySyncedTime();
    }

    private void setFailureDeleteTS()
    {
        previousFailedDeleteCount ++;
        if (previousFailedDeleteSyncedTime <=0)
        {
            previousFailedDeleteSyncedTime = System.currentTimeMillis();
        }


        // reset LAST DELETED TIMESTAMP that was set before calling deleteContactsInSOLR
        syncTimeInfo.resetLastDeletedSyncedTime();
    }

    /**
     * counts the contacts modified after the given time.
     *
     * @return number of contacts, 1000000000 if it cannot be determined
     */
    public long getTotalRecordsOnDb(long lvModifiedTime) {
        LOGGER.debug(" Loading total number of records with ModificationTime > {}", lvModifiedTime);

        // 1000000000 is returned when the tenant is on main, when there is no row, or when the
        // query throws.
        ODBCAccess dbAccess = getCustomerODBCAccess();
        if (dbAccess==null)
            return 1000000000;

        ResultSet lvRslt;

        try {

            String lvTableName = "partition_" + partition_id + "_crm";
            LOGGER.debug("");
            LOGGER.debug(" - tableid for this tenant {}", lvTableName);

            //Get number of contacts modified after the timestamp
            String lvQuery = "SELECT count(*) as count  FROM " + lvTableName + " WHERE modified > ? " +
                    " ORDER BY modified ASC ";

            LOGGER.debug("");
            LOGGER.info("  - lvQuery {}", lvQuery);

            dbAccess.CreatePrepareStatement(lvQuery);
            dbAccess.SetField(1, Long.valueOf(lvModifiedTime));

            lvRslt = dbAccess.Select();


            if (lvRslt.next()) {

                long lvTotalItems = lvRslt.getLong("count");
                LOGGER.debug(" total items {}", lvTotalItems);
                return lvTotalItems;

            }

        } catch (Exception e){
            LOGGER.error("Exception in Loading total number of records with ModificationTime > {}", lvModifiedTime, e);
        } finally {
            dbAccess.Disconnect();
        }

        return 1000000000;
    }


    /**
     * get contacts and timestamp using last notes timestamp and tenant's database
     *
     * @return contacts with notes updated since the last notes timestamp
     */
    private List<VccCrmContact> loadContactsByNotes() {

        // Cursor (last_update_time, crm_fk), kept apart from the main contact cursor so notes page
        // on their own.
        long lvMaxTimeStampLoaded = syncTimeInfo.getLastNotesSyncedTime();

        ODBCAccess dbAccess = getCustomerODBCAccess();
        List<VccCrmContact> lvVccCrmContactList = new ArrayList<VccCrmContact>();
        if (dbAccess==null)
            return lvVccCrmContactList;

        String lvMaxContacts = "500";
        try {
            lvMaxContacts = String.valueOf(StartupProperties.getInstance().getMaxNumberOfContacts());
        } catch (Exception e){}


        String lvTableName = null;
        try {

            lvTableName = "account_" + account_id + "_session_comments";

            //Get list if contact ids and timestamp, resuming after the last (last_update_time, crm_fk) read
            String lvQuery = "SELECT crm_fk, last_update_time FROM  " + lvTableName + "  WHERE (last_update_time = ? AND crm_fk > ?) OR " +
                    "(last_update_time > ?) ORDER BY last_update_time ASC, crm_fk LIMIT " + lvMaxContacts;

            LOGGER.debug("");
            LOGGER.info("Vcc contact notes ids query[{}]", lvQuery);

            dbAccess.CreatePrepareStatement(lvQuery);

            dbAccess.SetField(1, Long.valueOf(lvMaxTimeStampLoaded));
            dbAccess.SetField(2, Long.valueOf(lastNotesIdSynced));
            dbAccess.SetField(3, Long.valueOf(lvMaxTimeStampLoaded));

            ResultSet lvRslt = dbAccess.Select();
            long lvContactID = UNKNOWN_CONTACT_ID;

            while (lvRslt.next()) {

                try {
                    lvContactID = lvRslt.getLong("crm_fk");
                    long lvTimeStamp = lvRslt.getLong("last_update_time");
                    // Set from every row read, even one whose negative id is skipped, so the next
                    // page starts after the last row read.
                    lastNotesIdSynced = lvContactID;

                    // store the max contact time that is loaded from VCC
                    if (lvMaxTimeStampLoaded < lvTimeStamp)
                        lvMaxTimeStampLoaded = lvTimeStamp;

                    if (lvContactID >= 0)
                    {
                        LOGGER.debug(" -> Loading note contactId[{}] from Vcc table[{}]", lvContactID, lvTableName);
                        // The second argument holds the current time, where the main-table loader
                        // passes created_time.
                        lvVccCrmContactList.add(new VccCrmContact(lvContactID, System.currentTimeMillis(), lvTimeStamp));
                    } else {
                        LOGGER.debug(" -> Ignore note contactId[{}] from Vcc table[{}]", lvContactID, lvTableName);
                    }

                } catch (Exception e){
                    LOGGER.error("EXCEPTION READING CONTACTID[{}]", lvContactID, e);
                }
            }

            //update time values for this tenant
            syncTimeInfo.setLastNotesSyncedTime(lvMaxTimeStampLoaded);


            // The advanced notes timestamp is stored only in memory and is not rolled back by
            // setFailureTS.
            LOGGER.debug("new lastNotesSyncedTS: {}", syncTimeInfo.getLastNotesSyncedTime());


        } catch (Exception e) {
            LOGGER.error("Exception in loadContactsByNotes", e);
        }
        finally {
            dbAccess.Disconnect();
        }

        LOGGER.debug(" -> New contacts loaded from Vcc notes table[{}]: {}", lvTableName, lvVccCrmContactList.size());

        return lvVccCrmContactList;
    }

    @Override
    public void init() {

        // The lookup runs only once per object, so a missing address is not looked up again and
        // doTask keeps logging the error.
        if (!bZKChecked)
        {
            bZKChecked = true;

            //override solr instance - use the one from properties file // may be empty
            if (ZK_INST != null && ZK_INST.trim().length() > 0)
            {
                zookeeperURL = ZK_INST;

                LOGGER.debug("Setting zookeeper URL for {}", getLogString());
            }


            // Falls back to a per-domain lookup when the property was blank.
            if (zookeeperURL == null || zookeeperURL.trim().length() == 0){
                zookeeperURL = Five9Sync.getInstance().loadSolrInstance(domain_id);
            }
        }
    }

    @Override
    public void doTask() {
        LOGGER.debug("   Begin task to load VCC contacts...");
        // Set before any work and cleared in finally, so log lines from this run carry this
        // tenant's fields.
        LoggingContext.injectVccSyncProcessorLoggingContext(this);
        try {
            // Example with a limit of 3 and a 300000 ms window: counters 2 + 1 and a first failure
            // at T skip every run until T+300000. After that both counters are reset and the run
            // goes ahead. The contact failure time is used if set, otherwise the delete failure
            // time.
            if (previousFailedCount + previousFailedDeleteCount >= MAX_SOLR_FAIL_COUNT) {
                if (System.currentTimeMillis() <= (previousFailedSyncedTime > 0 ? previousFailedSyncedTime : previousFailedDeleteSyncedTime) + MAX_TIME_IN_MS_TO_STOP_SYNC)
                {
                    LOGGER.debug("Skip task to load VCC contacts. Zookeeper/SOLR might not be available.");
                    // A skipped run resets batchCount, so the throttled persist does not write an
                    // old batch size.
                    batchCount = 0;
                    updateSyncTimeInfoEx();
                    return;
                }

                // reset this flag after MAX_TIME_IN_MS_TO_STOP_SYNC
                // to retry in case SOLR has recovered
                resetFailureTS();

                resetFailureDeleteTS();
            }

            // processVccContacts runs only when init found a zookeeper address.
            if (zookeeperURL!=null) {
                processVccContacts();
            } else {
                LOGGER.error("Exception: Zookeeper instance configuration is missing Please add zookeeper configuration.");
            }

        } catch (Exception e){
            LOGGER.error("Exception updating changes", e);
        } finally {
            LoggingContext.clearAllContext();
        }

    }


    /**
     * registers this Tenant as freedom tenant on the SCC admin.
     * @return the http response, null on error
     */
    public HttpResponse setTenantAsFreedomInSCC() {

        try {
            HTTPConnection connection = new HTTPConnection();
            // The tenant name is appended to the path, and the tenant's three ids go in as form
            // values.
            String url = Keys.SCC_SERVER_PATH+"/freedom_five9/"+getName();

            List<NameValuePair> lvNameValuePairs = new ArrayList<NameValuePair>(5);
            lvNameValuePairs.add(new BasicNameValuePair("name",getName()));
            lvNameValuePairs.add(new BasicNameValuePair("five9partitionid",String.valueOf(getPartition_id())));
            lvNameValuePairs.add(new BasicNameValuePair("five9domainid",String.valueOf(getDomain_id())));
            lvNameValuePairs.add(new BasicNameValuePair("five9accountid",String.valueOf(getAccount_id())));
            lvNameValuePairs.add(new BasicNameValuePair("email","syncProgram@sync.example"));

            // Set before the post is sent, so it stays true even if the post fails or throws.
            sync = true;

            LOGGER.debug("Setting as freedom Tenant on SCC admin for URL[{}]...", url);
            return connection.httpPost(url, lvNameValuePairs, null);
        } catch (Exception e){
            LOGGER.error("Exception in setting as freedom Tenant on SCC admin.", e);
            return null;
        }

    }

    private long getCollectionRecord() {
        return getSolrConnection().getTotalRecords();

    }

    private void startSolrConnection(boolean bCheckRecords) {
            // Initialises the server on every call; collection creation is tried only until it has
            // succeeded once.
            getSolrConnection().initSolrServer();

        if (!hasCollection) {
            if (getSolrConnection().checkAndCreateCollection() > 0){
                hasCollection = true;
            }
        }

        // only check the number of records before the first loop of a run
        if (bCheckRecords && !loopStarted)
        {
            hasRecord = (getCollectionRecord() > 0);
        }
    }

    @Override
    public String getLogString() {
        return String.format("VCC tenantName[%s] domainId[%s] partitionId[%s] zookeeperHost[%s]", getName(), getDomain_id(), getPartition_id(), zookeeperURL);
    }

    public void setStopState() {
        // May be called from another thread. The loops check the flag at iteration boundaries, so
        // the current page finishes first.
        bStopSync = true;
    }

    @Override
    public Long getPartitionId() {
        return partition_id;
    }

    @Override
    public Long getDomainId() {
        return domain_id;
    }

    @Override
    public String getZooKeeperURL() {
        return zookeeperURL;
    }

    /**
     * Volatile so that a stop set by another thread is seen by the sync loops.
     */
    private volatile boolean bStopSync = false;

    //processing contact by last id Synced.
    private long lastIdSynced = -1;

    //processing deleted contact by last id deleted
    private long lastDeletedIdSynced = -1;

    //processing notes by last contact id read at the last notes timestamp
    private long lastNotesIdSynced = -1;

    /**
     * Copied from lastIdSynced before each main-table query and restored by setFailureTS.
     */
    private long lastIdSuccessSynced = -1;

    /**
     * Time of the first delete failure in the current failure streak; -1 when none is recorded.
     */
    private long previousFailedDeleteSyncedTime = -1;

    private long previousFailedSyncedTime = -1;

    /**
     * Added to previousFailedCount when doTask checks against MAX_SOLR_FAIL_COUNT.
     */
    private int previousFailedDeleteCount = 0;

    private int previousFailedCount = 0;

    /**
     * Starts at 0, so the first throttled update always writes.
     */
    private long lastUpdateTimestamp;
}
