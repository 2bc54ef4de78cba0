/*
 * Reads a key=value properties file from a given path and turns its settings into typed fields,
 * each with a default, that the rest of the program reads through getters. The constructor loads
 * the file and then parses it. Most optional keys are parsed in their own try block, so a missing
 * or malformed value leaves that field's initializer value in place. A second group of settings
 * goes into the static props map, where getString, getInt, getLong and getBoolean look them up by
 * name. createInstance must run before getInstance returns anything but null. setSolrInstances and
 * getNextInstance share a counter that hands out the configured instance strings in rotation.
 */
package com.dalvetec.utils;

import com.syratec.scc.security.DecryptionSupport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartupProperties {
    /**
     * Kept as a String because it is passed as the default argument of Properties.getProperty and
     * parsed with Long.parseLong afterwards.
     */
    private static final String DEFAULT_TIMESTAMP_THROTTLE = Long.toString(15000);
	/**
	 * Serves both as the default when the cleanup batch size key is absent and as the value
	 * getDeletedContactsCleanupBatchSize returns when the configured size is zero or negative.
	 */
	private static final int MAX_DELETED_CONTACTS_CLEANUP_BATCH_SIZE = 2000;
	private static final Logger LOGGER = LogManager.getLogger(StartupProperties.class);
	/**
	 * Static, so every instance reads and writes the same map. setValue can store any Object, but
	 * getString casts each value to String.
	 */
	private static Map<String, Object> props = new HashMap<String, Object>();

	private String primary_connection;
    private String primary_user;
    private String primary_password;

	private int serverId;
	private String location;

	private String solr_instance = "";
	private String solr_collection = "";

	private String sococare_server_url = "";
	private String sococare_server_user = "";
	private String sococare_server_password = "";

	private boolean isDebug = false;
	private boolean enableForcedSync = false;
	private boolean loadFreedomTenants = false;

	/**
	 * Set only by createInstance. Calling the public constructor directly does not change it.
	 */
	private static StartupProperties cInstance = null;

	private int poolSize = 20;

	private float five9ReleaseVersion = 9.5f;

	private String solr_configName="";
	private int numberOfReplicas = 1;
	private int NumberOfShards = 1;
	private int MaxShardsPerNode = 1;
	private boolean isCloud = true;
	/**
	 * Maps keys 0..n-1 to instance strings; setSolrInstances fills it.
	 */
	private Map<Integer,String> solrInstances = new HashMap<Integer,String>();
	/**
	 * Holds the key that getNextInstance returns next. setSolrInstances also uses it as its
	 * insertion index and resets it to 0 when done.
	 */
	private int instanceCounter = 0;
	/**
	 * Holds the highest valid key once setSolrInstances has run, and caps the rotation in
	 * getNextInstance.
	 */
	private int maxInstances = 1;
	private long updateTimestampThrottle;

	private int maxDeleteContactBatchSize = 10000;
	private int maxNumberOfDeleteContacts = 500;
	private int maxNumberOfContacts = 500;
	private int maxContactBatchSize = 10000;

	private int maxLoopCount = 3;
	private boolean bUpdateByModifiedTime = false;

	private long pollIntervalSleepPeriodMs = 10000;
	private boolean bSoldaRexEnabled = true;

	private int maxSolrFailCount = 2;
	private int maxTimeInMinutesToStopSync = 5;

	private int solrHardCommit = 1;
	private String solrCloudUser;
	private String solrCloudPass;

	private boolean deletedContactsCleanupEnabled;
	private Duration deletedContactsCleanupKeepDuration;
	private Set<String> deletedContactsCleanupEnabledPartitions;
	private Set<String> deletedContactsCleanupDisabledPartitions;
	private int deletedContactsCleanupBatchSize;
	private int deletedContactsCleanupMaxLoopCount;

	private String serverTimeZone;
	private String useUnicode;
	private String characterEncoding;

	private Properties properties;

	/**
	 * Returns null until createInstance has run, because this method neither creates nor waits for
	 * the instance.
	 */
	public static StartupProperties getInstance()
	{
		return cInstance;
	}
	
	/**
	 * Synchronized so that concurrent first calls build a single instance. On any later call the
	 * path argument is ignored and the existing instance is returned.
	 */
	public static synchronized StartupProperties createInstance(String contextRealPath)
	{
		if (cInstance == null) {
			cInstance = new StartupProperties(contextRealPath);
		}
		
		return cInstance;
	}
	
	/**
	 * Example: ("abc", "x") gives "abc", while ("", "x") and (null, "x") give "x". The fallback
	 * itself may be null.
	 */
	private static final String firstNonEmpty(String value, String fallback )
	{
		return value != null && !value.isEmpty() ? value : fallback;
	}
	
	/**
	 * Only IOException is caught here. A NumberFormatException or DateTimeParseException from an
	 * unguarded parse leaves the constructor after the finally block has logged. If the file
	 * cannot be opened, properties stays null and every field keeps its initializer value.
	 */
	public StartupProperties(String contextRealPath)
	{
		LOGGER.debug("*********************  StartupProperties  *************************");
		LOGGER.debug("StartupProperties - Loading file [{}]", contextRealPath);
		try( InputStream in = new FileInputStream(contextRealPath) )
	    {           
			properties = new Properties();
	    	properties.load(in);
	        
	    	// serverId has no default: if the key is absent, Integer.parseInt(null) throws
	    	// NumberFormatException and construction fails.
	    	serverId = Integer.parseInt(properties.getProperty("serverId"));
			location = properties.getProperty("location");

			primary_connection = properties.getProperty("primary_connection");
			primary_user = properties.getProperty("primary_user");
			// A non-empty value from decrypting primary_encrypted_password takes precedence over
			// the plain primary_password. The same pattern applies to every password read below.
			primary_password = firstNonEmpty( DecryptionSupport.decryptProperty( properties, "primary_encrypted_password" ), properties.getProperty("primary_password") );
			
			try
			{
				sococare_server_url = properties.getProperty("sococare_server_url");
				sococare_server_user = properties.getProperty("sococare_server_user");
				sococare_server_password = firstNonEmpty( DecryptionSupport.decryptProperty( properties, "sococare_server_encrypted_password" ), properties.getProperty("sococare_server_password") );
			}
			catch(Exception ex)
			{
				LOGGER.error("ERROR reading SCC server configuration", ex);
			}
	        
			// These defaults also apply when the try block above failed partway, because the
			// fields may then still be null or empty.
			if(sococare_server_user == null || sococare_server_user.isEmpty()) {
				sococare_server_user = "sync_api_user";
			}
			if(sococare_server_password == null || sococare_server_password.isEmpty()) {
				sococare_server_password = "CHANGE_ME";
			}
			
			try
			{
				solr_instance = properties.getProperty("solr_instance");
			}
			catch(Exception ex)
			{
				LOGGER.error("ERROR reading SCC server configuration", ex);
			}
			
			try
			{
				solr_collection = properties.getProperty("solr_collection");
			}
			catch(Exception ex)
			{
				LOGGER.error("ERROR reading SCC server configuration", ex);
			}
			
			try
			{
				// An absent poolSize makes parseInt(null) throw. The exception is caught, so
				// poolSize keeps 20.
				poolSize = Integer.parseInt(properties.getProperty("poolSize"));
			}
			catch(Exception ex)
			{
				LOGGER.error("ERROR reading SCC server configuration", ex);
			}
			
			try
			{
			    String strLoadFreedomTenants = properties.getProperty("loadFreedomTenants");
						// An absent key makes equalsIgnoreCase throw NullPointerException, which
						// is caught, so the flag stays false. Only "1" enables it.
						loadFreedomTenants = strLoadFreedomTenants.equalsIgnoreCase("1");
			    }
			catch(Exception ex)
			{
				LOGGER.error("Exception loading settings for freedom tenants, default is false", ex);
				//We don't know if we want to load freedom tenants or not, we'll just not load them
			}
			
			// Receives whatever URL was read, which can be null when the key is absent.
			Keys.setServerPath(sococare_server_url);
			
			try {
				solr_configName = properties.getProperty("solr_configName");
			}catch(Exception ex){
				LOGGER.debug("Exception parsing solr_configName. add it to the file ",ex);
			}
			
			try {
				numberOfReplicas = Integer.parseInt(properties.getProperty("numberOfReplicas"));
			}catch(Exception ex){
				LOGGER.debug("Exception parsing numberOfReplicas. add it to the file ",ex);
			}
			
			try {
				NumberOfShards = Integer.parseInt(properties.getProperty("NumberOfShards"));
			}catch(Exception ex){
				LOGGER.debug("Exception parsing NumberOfShards. add it to the file ",ex);
			}
			
			try {
				MaxShardsPerNode = Integer.parseInt(properties.getProperty("MaxShardsPerNode"));
			}catch(Exception ex){
				LOGGER.debug("Exception parsing MaxShardsPerNode. add it to the file ",ex);
			}
			
			try {
				// Absent key keeps the initializer true. A present key gives true only for "1", so
				// "true" or "0" give false.
				isCloud = properties.getProperty("cloud").equalsIgnoreCase("1");
			}catch(Exception ex){
				LOGGER.debug("Exception parsing cloud. add it to the file ",ex);
			}
		
			try {
				// Runs only once per construction. The list is comma-separated, and
				// setSolrInstances returns early when the key is absent.
				setSolrInstances(properties.getProperty("solrInstances"));
			}catch(Exception ex){
				LOGGER.debug("Exception parsing cloud. add it to the file ",ex);
			}
			
			// From here on, absent keys take the default given to getProperty. A present but
			// malformed number is not caught and fails construction.
			updateTimestampThrottle = Long.parseLong(properties.getProperty("updateTimestampThrottle",DEFAULT_TIMESTAMP_THROTTLE));
			maxNumberOfContacts = Integer.parseInt(properties.getProperty("maxNumberOfContacts", "500"));
			pollIntervalSleepPeriodMs = Long.parseLong(properties.getProperty("pollIntervalSleepPeriodMs", "10000"));
			// Exact comparison with "1": "0", "yes" or "true" all disable it, while an absent key
			// enables it through the "1" default.
			bSoldaRexEnabled = properties.getProperty("soldaRexEnabled", "1").equals("1");
			
			maxContactBatchSize = Integer.parseInt(properties.getProperty("maxContactBatchSize", "10000"));
			solrHardCommit = Integer.parseInt(properties.getProperty("solrHardCommit", "1"));
			
			maxLoopCount = Integer.parseInt(properties.getProperty("maxLoopCount", "3"));
			bUpdateByModifiedTime = properties.getProperty("updateByModifiedTime", "0").equals("1");
			
			maxTimeInMinutesToStopSync = Integer.parseInt(properties.getProperty("maxTimeInMinutesToStopSync", "5"));
			maxSolrFailCount = Integer.parseInt(properties.getProperty("maxSolrFailCount", "2"));
			five9ReleaseVersion = Float.valueOf(properties.getProperty("five9ReleaseVersion", "9.5"));
			maxNumberOfDeleteContacts = Integer.parseInt(properties.getProperty("maxNumberOfDeleteContacts", "500"));
			
			maxDeleteContactBatchSize = Integer.parseInt(properties.getProperty("maxDeleteContactBatchSize", "10000"));

			serverTimeZone = properties.getProperty("serverTimezone", "");
			useUnicode = properties.getProperty("useUnicode", "");
			characterEncoding = properties.getProperty("characterEncoding", "");

			solrCloudUser = properties.getProperty("solrCloudUser");
			solrCloudPass = firstNonEmpty( DecryptionSupport.decryptProperty( properties, "solrCloudEncryptedPass" ), properties.getProperty("solrCloudPass") );

			// Boolean.parseBoolean gives true only for "true" in any case, so a value of "1"
			// disables cleanup, unlike the "1" flags above.
			deletedContactsCleanupEnabled = Boolean.parseBoolean(properties.getProperty("deletedContactsCleanupEnabled", "true"));
			// Parsed as an ISO-8601 duration: "P90D" means 90 days and "PT12H" means 12 hours.
			// Malformed text throws DateTimeParseException out of the constructor.
			deletedContactsCleanupKeepDuration = Duration.parse(properties.getProperty("deletedContactsCleanupKeepDuration", "P90D"));
			// An empty string yields an empty set, which
			// isDeletedContactsCleanupEnabledForPartition treats as "every partition".
			deletedContactsCleanupEnabledPartitions = stringToSet(properties.getProperty("deletedContactsCleanupEnabledPartitions", ""));
			deletedContactsCleanupDisabledPartitions = stringToSet(properties.getProperty("deletedContactsCleanupDisabledPartitions", ""));
			deletedContactsCleanupBatchSize = Integer.parseInt(properties.getProperty("deletedContactsCleanupBatchSize", String.valueOf(MAX_DELETED_CONTACTS_CLEANUP_BATCH_SIZE)));
			deletedContactsCleanupMaxLoopCount = Integer.parseInt(properties.getProperty("deletedContactsCleanupMaxLoopCount", "5"));

			// Every value stored here is a String, so getString's cast holds. The two password
			// entries can be null when neither the encrypted nor the plain key yields a value.
			props.put("f9_primaryConnection", properties.getProperty("f9_primaryConnection", ""));
			props.put("f9_primaryUserName", properties.getProperty("f9_primaryUserName", ""));
			props.put("f9_primaryUserPassword", firstNonEmpty(DecryptionSupport.decryptProperty( properties, "f9_primaryUserEncryptedPassword" ), properties.getProperty("f9_primaryUserPassword")));
			// The same three connection settings are also held in the serverTimeZone, useUnicode
			// and characterEncoding fields, so they are readable both ways.
			props.put("serverTimezone",properties.getProperty("serverTimezone", ""));
			props.put("useUnicode", properties.getProperty("useUnicode", ""));
			props.put("characterEncoding", properties.getProperty("characterEncoding", ""));
			props.put("f9_secondaryConnection", properties.getProperty("f9_secondaryConnection", ""));
			props.put("f9_secondaryUserName", properties.getProperty("f9_secondaryUserName", ""));
			props.put("f9_secondaryUserPassword", firstNonEmpty(DecryptionSupport.decryptProperty( properties, "f9_secondaryUserEncryptedPassword" ), properties.getProperty("f9_secondaryUserPassword")));
			props.put("f9_fileSystem", properties.getProperty("f9_fileSystem", ""));
			props.put("f9_mainDbName",properties.getProperty("f9_mainDbName", ""));

			try
			{
			    // Both flags share one try: if debugMode is absent, the NullPointerException skips
			    // forcedSyncEnabled too, so enableForcedSync stays false and neither Keys setter
			    // is called.
			    String strDebug = properties.getProperty("debugMode");
						isDebug = strDebug.equalsIgnoreCase("1");
						Keys.setIsDebug(isDebug);

					String strForceSync = properties.getProperty("forcedSyncEnabled");
						enableForcedSync = strForceSync.equalsIgnoreCase("1");
						Keys.setForcedSyncEnabled(enableForcedSync);
			 }
			 catch(Exception e)
			 {
					LOGGER.debug(" E* ForcedSyncEnabled: {}", enableForcedSync);
					LOGGER.debug(" E* IS DEBUG: {}", isDebug);
					LOGGER.error("Exception in setting ForcedSyncEnabled", e);
			 }
	    }
		catch(IOException ioe)
		{
			LOGGER.error("Exception in processing StartupProperties:" , ioe);
		}
		
		finally
		{
			// Runs on success and on failure, so the log shows whatever values the fields held
			// when construction stopped.
			printProperties();
		}
	}

	/**
	 * Example: "1, 2;3  4" splits into {"1","2","3","4"}. The empty first element produced by a
	 * leading separator is dropped by the isEmpty check. Blank or null input returns an immutable
	 * empty set.
	 */
	private Set<String> stringToSet(String str) {
		if (str == null || str.isEmpty()) {
			return Collections.emptySet();
		}
		Set<String> items = new HashSet<>();
		// The separator pattern takes one space, comma or semicolon together with any whitespace
		// around it, so ", " or " ; " count as a single break.
		String[] itemsArray = str.split("\\s*(\\s|,|;)\\s*"); //split by space/comma/semicolon
		for (String item : itemsArray) {
			item = item.trim();
			if (!item.isEmpty()) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Logs every setting at debug level. The SCC password is shown only as asterisks or as empty,
	 * and other passwords are not logged.
	 */
	private void printProperties()
	{
		LOGGER.debug("StartupProperties - serverId[{}]", serverId);
		LOGGER.debug("StartupProperties - location[{}]", location);
		LOGGER.debug("");
		LOGGER.debug("StartupProperties - sococare_server_url[{}]", sococare_server_url);
		LOGGER.debug("StartupProperties - sococare_server_user[{}]", sococare_server_user);
		LOGGER.debug("StartupProperties - sococare_server_password[{}]", sococare_server_password.isEmpty() ? "" : "*******");
		LOGGER.debug("StartupProperties - solr_instance[{}]", solr_instance);
		LOGGER.debug("StartupProperties - poolSize[{}]", poolSize);
		LOGGER.debug("");
		LOGGER.debug("StartupProperties - solr_configName[{}]", solr_configName);
		LOGGER.debug("StartupProperties - numberOfReplicas[{}]", numberOfReplicas);
		LOGGER.debug("StartupProperties - NumberOfShards[{}]", NumberOfShards);
		LOGGER.debug("StartupProperties - MaxShardsPerNode[{}]", MaxShardsPerNode);
		LOGGER.debug("StartupProperties:: updateTimestampThrottle  [{}]", updateTimestampThrottle);
		LOGGER.debug("");
		LOGGER.debug("StartupProperties - maxContactBatchSize[{}] - # of contacts to process for each run.", maxContactBatchSize);
		LOGGER.debug("StartupProperties - maxNumberOfContacts[{}] - # of contacts to sync from DB to SOLR each time.", maxNumberOfContacts);
		LOGGER.debug("StartupProperties - pollIntervalSleepPeriodMs[{}]", pollIntervalSleepPeriodMs);
		LOGGER.debug("");
		LOGGER.debug("");
		LOGGER.debug("StartupProperties - deletedContactsCleanupEnabled[{}] - whether deleted records cleanup in DB is enabled.", deletedContactsCleanupEnabled);
		LOGGER.debug("StartupProperties - deletedContactsCleanupKeepDuration[{}] - period of time to keep deleted records in DB before they are purged.", deletedContactsCleanupKeepDuration);
		LOGGER.debug("StartupProperties - deletedContactsCleanupEnabledPartitions[{}] - list of partitions for which deleted records cleanup is enabled.", deletedContactsCleanupEnabledPartitions);
		LOGGER.debug("StartupProperties - deletedContactsCleanupDisabledPartitions[{}] - list of partitions for which deleted records cleanup is disabled.", deletedContactsCleanupDisabledPartitions);
		LOGGER.debug("StartupProperties - deletedContactsCleanupBatchSize[{}] - # of DB records to delete for each run.", deletedContactsCleanupBatchSize);
		LOGGER.debug("StartupProperties - deletedContactsCleanupMaxLoopCount[{}] - # of loops to use when cleaning deleted records.", deletedContactsCleanupMaxLoopCount);
		LOGGER.debug("");
		LOGGER.debug("StartupProperties - f9_primaryConnection[{}]", props.get("f9_primaryConnection"));
		LOGGER.debug("StartupProperties - f9_primaryUserName[{}]", props.get("f9_primaryUserName"));
		LOGGER.debug("StartupProperties - f9_secondaryConnection[{}]", props.get("f9_secondaryConnection"));
		LOGGER.debug("StartupProperties - f9_secondaryUserName[{}]", props.get("f9_secondaryUserName"));
		LOGGER.debug("StartupProperties - f9_primaryUserName[{}]", props.get("f9_primaryUserName"));
		LOGGER.debug("StartupProperties - f9_fileSystem[{}]", props.get("f9_fileSystem"));
		LOGGER.debug("StartupProperties - f9_mainDbName[{}]", props.get("f9_mainDbName"));
		LOGGER.debug("");
		LOGGER.debug("****** StartupProperties OBSOLETE Begins ******");

		LOGGER.debug("StartupProperties - cloud[{}] - OBSOLETE", isCloud);
		LOGGER.debug("StartupProperties - instances[{}] - OBSOLETE", solrInstances);

		LOGGER.debug("StartupProperties - Debug[{}] - OBSOLETE", isDebug);
		LOGGER.debug("StartupProperties - ForcedSyncEnabled[{}] - OBSOLETE", enableForcedSync);
		LOGGER.debug("StartupProperties - LoadFreedomTenants[{}] - OBSOLETE", loadFreedomTenants);
		LOGGER.debug("StartupProperties - solr_collection[{}] - OBSOLETE", solr_collection);
		LOGGER.debug("******* StartupProperties OBSOLETE Ends *******");
	}

	public int getServerId()
	{
		return serverId;
	}
	
	public void setServerId(int serverId)
	{
		this.serverId = serverId;
	}
	
	public String getLocation()
	{
		return location;
	}
	
	public void setLocation(String location)
	{
		this.location = location;
	}

	public final String getPrimary_connection()
	{
		return primary_connection;
	}

	public final String getPrimary_user()
	{
		return primary_user;
	}

	public final String getPrimary_password()
	{
		return primary_password;
	}

	public final String getSococare_server_url()
	{
		return sococare_server_url;
	}
	
	public String getSococare_server_user()
	{
		return sococare_server_user;
	}
	
	public String getSococare_server_password()
	{
		return sococare_server_password;
	}
	
	public String getSolr_instance()
	{
		return solr_instance;
	}
	
	public void setSolr_instance(String solr_instance)
	{
		this.solr_instance = solr_instance;
	}
	
	public String getSolr_collection()
	{
		return solr_collection;
	}
	
	public void setSolr_collection(String solr_collection)
	{
		this.solr_collection = solr_collection;
	}

	public int getPoolSize()
	{
		return poolSize;
	}
	
	public void setPoolSize(int poolSize)
	{
		this.poolSize = poolSize;
	}
	
	/**
	 * Example: "" or the two-character text '' return false and log a notice, while any other
	 * non-null text returns true. The URL itself is not validated.
	 */
	public boolean checkSOLR()
	{
		if(solr_instance != null && !solr_instance.isEmpty() && !solr_instance.equalsIgnoreCase("''"))
		{
			return true;
		}
		else
		{
			LOGGER.debug(" No SOLR server configured. please add the instance url to sync.properties. Contacts will not be synced");
		}

		return false;
    }
	
	public boolean loadFreedomTenants()
	{
		return loadFreedomTenants;
	}
	
	
	public String getSolr_configName() {
		return solr_configName;
	}

	
	public int getNumberOfReplicas() {
		return numberOfReplicas;
	}

	
	public int getNumberOfShards() {
		return NumberOfShards;
	}

	
	public int getMaxShardsPerNode() {
		return MaxShardsPerNode;
	}

	
	public boolean isCloud() {
		return isCloud;
	}

	/**
	 * Example: "a,b,c" gives {0:"a",1:"b",2:"c"} and maxInstances 2. Entries are not trimmed, so
	 * "a, b" stores " b". An empty string stores a single "" at key 0. A later call with a shorter
	 * list overwrites from key 0; the higher keys stay in the map but are outside the new
	 * maxInstances.
	 */
	public void setSolrInstances(String instances) {
		
		if(instances == null)return;
		
		String[] arry = instances.split(",");
		
		for (String ins : arry) {
			solrInstances.put(instanceCounter, ins);
			instanceCounter ++;
		}
	
		// Decremented because the loop left instanceCounter one past the last key.
		maxInstances = instanceCounter -1;
		instanceCounter = 0;
	}
	
	/**
	 * Rotates through keys 0..maxInstances: with "a,b,c", successive calls return a, b, c, a. If
	 * the map has no entry at the current key, it returns null and does not advance. The counter
	 * is shared instance state and is not synchronized.
	 */
	public String getNextInstance() {
		
		//for cycle
		if(instanceCounter > maxInstances) {
			instanceCounter = 0;
		}
	
		String instance = solrInstances.get(instanceCounter);
		
		if(instance != null) {
			instanceCounter++;
			return instance;
		}
		
		return null;
	}

	public int getMaxNumberOfDeleteContacts() {
		return maxNumberOfDeleteContacts;
	}
	
	public int getMaxDeleteContactBatcSize() {
		return maxDeleteContactBatchSize;
	}
	
	public int getMaxNumberOfContacts() {
		return maxNumberOfContacts;
	}
	
	public int getMaxContactBatcSize() {
		return maxContactBatchSize;
	}
	
	public long getPollIntervalSleepPeriodMs() {
		return pollIntervalSleepPeriodMs;
	}

	public void setPollIntervalSleepPeriodMs(long nTimeInMilliseconds) {
		pollIntervalSleepPeriodMs = nTimeInMilliseconds;
	}

	/**
	 * Throws RuntimeException for a key not in the map. A value stored through setValue that is
	 * not a String makes the cast throw ClassCastException.
	 */
	public String getString(String propertyName) {
		if(props.containsKey(propertyName))
		{
			return (String) props.get(propertyName);
		}
		else
		{
			throw new RuntimeException(propertyName + " field does not exists");
		}
	}
	
	 /**
	  * Writes to the static map, so the value is visible through every instance and replaces any
	  * value loaded from the file under the same name.
	  */
	 public void setValue(String propertyName,Object propertyValue) {
		 props.put(propertyName, propertyValue);
	}

	 /**
	  * The value must parse as an int: a null value (for example a password with no configured
	  * source) or non-numeric text throws NumberFormatException.
	  */
	 public int getInt(String propertyName) {
			if(props.containsKey(propertyName))
			{
				return Integer.parseInt(getString(propertyName));
			}
			else
			{
				throw new RuntimeException(propertyName + " field does not exists");
			}
	}

	 public long getLong(String propertyName) {
			if(props.containsKey(propertyName))
			{
				return Long.parseLong(getString(propertyName));
			}
			else
			{
				throw new RuntimeException(propertyName + " field does not exists");
			}
	}
	
	 /**
	  * Boolean.parseBoolean never throws: a null value or any text other than "true" in any case
	  * gives false.
	  */
	 public boolean getBoolean(String propertyName) {
			if(props.containsKey(propertyName))
			{
				return Boolean.parseBoolean(getString(propertyName));
			}
			else
			{
				throw new RuntimeException(propertyName + " field does not exists");
			}
	}
	
	public boolean isSoldaRexEnabled() {
		return bSoldaRexEnabled;
	}
	
	/**
	 * True only when solrHardCommit is exactly 1; 2 or 0 both give false.
	 */
	public boolean isSolrHardCommitEabled() {
		return solrHardCommit == 1;
	}
	
	public int getMaxLoopCount() {
		return maxLoopCount;
	}
	
	public boolean isUpdateByModifiedTime() {
		return bUpdateByModifiedTime;
	}
	
	public int getMaxSolrFailCount() {
		return maxSolrFailCount;
	}
	
	public int getMaxTimeInMinutesToStopSync() {
		return maxTimeInMinutesToStopSync;
	}
	
	public float getFive9ReleaseVersion() {
		return five9ReleaseVersion;
	}

	public long getUpdateTimestampThrottle() {
		return updateTimestampThrottle;
	}
	
	public void setUpdateTimestampThrottle(long time) {
		updateTimestampThrottle = time;
	}

	public String getSolrCloudUser() {
		return solrCloudUser;
	}

	public String getSolrCloudPass() {
		return solrCloudPass;
	}

	public String getServerTimeZone() {
		return serverTimeZone;
	}

	public String getUseUnicode() {
		return useUnicode;
	}

	public String getCharacterEncoding() {
		return characterEncoding;
	}

	/**
	 * The global switch is checked first. Then the disabled list overrides the enabled list, and
	 * an empty enabled list means all partitions. Example: enabled {} and disabled {"7"} give
	 * false for 7 and true for 8; enabled {"3"} gives true for 3 and false for 4.
	 */
	public boolean isDeletedContactsCleanupEnabledForPartition(long partitionId) {
		if (!deletedContactsCleanupEnabled) {
			return false;
		}

		// The sets hold strings, so the id is converted for lookup; "007" in the file would not
		// match partition 7.
		String strPartitionId = String.valueOf(partitionId);
		if (deletedContactsCleanupDisabledPartitions.contains(strPartitionId)) {
			return false;
		}

		if (deletedContactsCleanupEnabledPartitions.isEmpty() || deletedContactsCleanupEnabledPartitions.contains(strPartitionId)) {
			return true;
		}

		return false;
	}

	/**
	 * Example: a configured 0 or -5 yields 2000, while 500 yields 500.
	 */
	public int getDeletedContactsCleanupBatchSize() {
		return deletedContactsCleanupBatchSize > 0 ? deletedContactsCleanupBatchSize : MAX_DELETED_CONTACTS_CLEANUP_BATCH_SIZE;
	}

	public Duration getDeletedContactsCleanupKeepDuration() {
		return deletedContactsCleanupKeepDuration;
	}

	public int getDeletedContactsCleanupMaxLoopCount() {
		return deletedContactsCleanupMaxLoopCount;
	}

	/**
	 * Returns the raw loaded Properties, or null when the file could not be opened.
	 */
	public Properties getProperties() {
		return properties;
	}
}
