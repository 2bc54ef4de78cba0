/*
 * Manages a SolrCloud client for one tenant collection, named tenant_ plus the given id and
 * reached through a ZooKeeper host string. Host and collection must be set, through the
 * constructor or the setters, before initSolrServer builds the client; the other calls then send
 * their requests through it, adding Basic auth only when both user and password are non-empty.
 * Inserts and deletes carry their commit in the same request. nErrorNum records the outcome of the
 * last insert or delete for getErrorNum, and deleteConnection shuts the client so a new one can be
 * built.
 */
package com.dalvetec.utils;

import com.dalvetec.data.ContactInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BinaryRequestWriter;
import org.apache.solr.client.solrj.impl.BinaryResponseParser;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.CollectionAdminResponse;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;

public class SolrConnection {
	private static final Logger LOGGER = LogManager.getLogger(SolrConnection.class);
	static int queryTimeout = 60000;
	private CloudSolrClient server = null;
	private String solrCloudUser;
	private String solrCloudPass;
	private boolean hardCommit;
	/**
	 * -1 means no recorded error; insert sets 2 for a Solr error other than a missing content
	 * stream and 3 for any other exception, and deleteContacts sets 3. initSolrServer, insert and
	 * deleteContacts reset it to -1 first.
	 */
	private int nErrorNum = -1;
	
	private String tenantSocketUrl = "";
	private String tenantCollection = "";

	
	/**
	 * Leaves collection and host empty, so setTenantCollecion and setTenantZookeeperHost must be
	 * called before initSolrServer, which refuses an empty host.
	 */
	public SolrConnection() {
		nErrorNum = -1;
	}
	
	public SolrConnection(String tenantCollection, String tenantSocketUrl, String solrCloudUser, 
			String solrCloudPass, boolean hardCommit) {
		setTenantCollecion(tenantCollection);
		setTenantZookeeperHost(tenantSocketUrl);
		setConnectionParams(solrCloudUser, solrCloudPass, hardCommit);
	}
	
	public void setTenantCollecion(String tenantCollection) {
		// The prefix is added to the argument, not to the current value, so a second call replaces
		// rather than stacks; 42 gives tenant_42.
		this.tenantCollection = "tenant_"+tenantCollection;
	}
	
	public void setTenantZookeeperHost(String tenantSocketUrl) {
		this.tenantSocketUrl = tenantSocketUrl;
	}
		
	private void setConnectionParams(String solrCloudUser, String solrCloudPass, boolean hardCommit) {
		this.solrCloudUser = solrCloudUser;
		this.solrCloudPass = solrCloudPass;
		this.hardCommit = hardCommit;
	}
	/**
	 * Set only after a successful check or create and never cleared in this class, not even by
	 * deleteConnection, so later checkAndCreateCollection calls skip Solr.
	 */
	boolean collectionChecked = false;

	
	/**
	 * Returns the same request so calls can be chained; if either credential is null or empty the
	 * request is sent without authentication.
	 */
	private <T extends SolrRequest<?>> T setCredentials(T req) {
		if (solrCloudUser != null && !solrCloudUser.isEmpty() && solrCloudPass != null && !solrCloudPass.isEmpty()) {
			req.setBasicAuthCredentials(solrCloudUser, solrCloudPass);
		}
		
		return req;
	}

	public void initSolrServer() {
		try {
			nErrorNum = -1;
			
			// An existing client is kept as is, so changing host or collection afterwards has no
			// effect on it until deleteConnection clears it.
			if (server != null) {
				return;
			}
			
			if(this.tenantSocketUrl == null || this.tenantSocketUrl.isEmpty()) {
				LOGGER.error("Solr connection host URL cannot be empty for collection[{}]!", tenantCollection);
				return;
			}
			
			nErrorNum = -1;
			
			this.server = new CloudSolrClient(tenantSocketUrl);
			
			// Requests that name no collection go to tenantCollection; the binary parser and
			// writer exchange data in Solr's javabin format, and the ZooKeeper client timeout is
			// 1000 ms.
			server.setDefaultCollection(tenantCollection);
			server.setZkClientTimeout(1000);
			server.setParser(new BinaryResponseParser());
			server.setRequestWriter(new BinaryRequestWriter());			
			
			LOGGER.debug(" Started SOLR connection for collection[{}] using zk[{}]", tenantCollection, tenantSocketUrl);
		} catch (Exception e) {
			LOGGER.error("Exception in starting SOLR connection for collection[{}]!", tenantCollection, e);
			// Leaves server null so a later initSolrServer call tries again.
			this.server = null;
		}
	}

	/**
	 * Turns each map entry into a document via ContactInfo.getSolrInputDocument, skipping null
	 * results, and sends them in one insert. Returns true when no document was built, the insert
	 * result otherwise, and false if building throws; three contacts where one yields null send
	 * two documents.
	 */
	public boolean insertContacts(long domainId, String emailSolrField, ConcurrentMap<Long, ContactInfo> contactMap, boolean onlyEmailRealTime) {
		try {			
			LOGGER.debug(" TOTAL VCC CONTACTS TO INSERT for collection[{}]: {}", tenantCollection, contactMap.size());
			Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();	
			// Looked up once per call for the domain and passed both to every conversion and to
			// insert, where it is only logged.
			String emailCustomField = Five9Sync.getInstance().getEmailCustomField(domainId);
			
			for (Map.Entry<Long, ContactInfo> entry : contactMap.entrySet()) {
				long contactId = entry.getKey();
				ContactInfo contactInfo = entry.getValue();
				SolrInputDocument solrInputDocument = contactInfo.getSolrInputDocument(contactId, domainId, emailCustomField, onlyEmailRealTime);
				if (solrInputDocument != null) {
					docs.add(solrInputDocument);
				}
			}
			if (docs.size() > 0) {
				LOGGER.debug("# of documents to INSERT for collection[{}]: {}", tenantCollection, docs.size());
				return insert(domainId, emailCustomField, docs);
			} else {
				LOGGER.debug("This domain has no document to insert.");
			}
		} catch (Exception e) {
			LOGGER.error("Exception inserting VCC contacts for collection[{}]", tenantCollection, e);
			return false;
		}
		return true;		
	}
	
	public int checkAndCreateCollection(){
		// Returns 1 if the collection exists or was checked before, 2 if it was created now, 0 on
		// failure. A failed create also shuts down and clears server.
		int res = 1; // Collection was found;
		
		// The cached answer is 1 even if the collection was removed from Solr after the first
		// check.
		if(collectionChecked){
			return res;
		}
		
		try{
			//check if collection exists
			CollectionAdminRequest.List list_fcollection = new CollectionAdminRequest.List();
			setCredentials(list_fcollection);
			CollectionAdminResponse response_list_coollections = list_fcollection.process(server);
			// Names are compared exactly with tenantCollection, so the tenant_ prefix must match
			// too.
			ArrayList<String> arr = (ArrayList<String>)response_list_coollections.getResponse().get("collections");
			boolean collectionExists = false;
			for(String e_collection: arr){
				if(tenantCollection.equals(e_collection)) {
					collectionExists = true;
					break;
				}
			}
			LOGGER.debug(" COLLECTION[{}] {} IN SOLR", tenantCollection, collectionExists? "ALREADY EXISTED" : "DOES NOT EXIST" );
			// If it does not exists, create it
			if( !collectionExists ){
				try{
					CollectionAdminRequest.Create create = new CollectionAdminRequest.Create();
					create.setCollectionName(tenantCollection);
					// Config set, replica count, shard count and shards per node all come from
					// StartupProperties.
					create.setConfigName(StartupProperties.getInstance().getSolr_configName());
					create.setReplicationFactor(StartupProperties.getInstance().getNumberOfReplicas());
					create.setNumShards(StartupProperties.getInstance().getNumberOfShards());
					create.setMaxShardsPerNode(StartupProperties.getInstance().getMaxShardsPerNode());

					CollectionAdminResponse response = create.process(server);
					if( response.isSuccess() ){
						res = 2; // Collection created successfully.
					}else{
						LOGGER.debug("Unable to create collection[{}]", tenantCollection);
						deleteConnection();
						return 0;
					}
				}catch(Exception e){
					LOGGER.error("Exception in creating collection[{}]", tenantCollection, e);
					deleteConnection();
					return 0;
				}
			}
			// Reached only when the collection existed or was just created; a failure while
			// listing leaves the flag false so the next call checks again, and keeps the client
			// open.
			collectionChecked = true;
			
		}catch(Exception e){
			res = 0;
			LOGGER.error("Exception checking if collection exists", e);
		}

		return res;
	}
	
	public boolean insert(long domainId, String emailCustomField, Collection<SolrInputDocument> listSolrDocuments) {
		nErrorNum = -1;
		UpdateResponse respInsert = null;
		try {
			UpdateRequest ur = new UpdateRequest();
			setCredentials(ur);
			
			// hardCommit is passed as both waitFlush and waitSearcher, and the commit is sent
			// together with the added documents; with hardCommit true the call also waits for the
			// flush and a new searcher.
			ur.setAction(AbstractUpdateRequest.ACTION.COMMIT, hardCommit, hardCommit);
			ur.add(listSolrDocuments);
			respInsert = ur.process(server);


			LOGGER.debug("  VCC Sync - SOLR STATUS INSERT for collection[{}] customEmailField[{}] count[{}]: {}", tenantCollection, emailCustomField, listSolrDocuments.size(), respInsert.getStatus());
			return true;
		} catch (SolrServerException | SolrException e) {

			// An error about a missing content stream is only a warning: the method still returns
			// false but leaves nErrorNum at -1.
			if (e.getMessage().indexOf("missing content stream") > -1) {
				LOGGER.debug("Warning: SOLR complains about empty inserted collection[{}]  emailCustomField[{}]:",tenantCollection, emailCustomField);
			} else {
				nErrorNum = 2;
				LOGGER.error("Exception in VCC Sync SOLR insert collection[{}] emailCustomField[{}]:", tenantCollection, emailCustomField);
			}
		} catch (Exception e) {
			nErrorNum = 3;
			LOGGER.error("Exception inserting collection[{}] emailCustomField[******]:", tenantCollection, e );
		}

		return false;
	}

	/**
	 * Makes sure the collection exists, then returns the first document get finds for contactId,
	 * or null when nothing is found, get fails, or anything throws.
	 */
	public SolrDocument checkContactInSolr(long domainId, String emailCustomField, long contactId) {
		int statusCollection = 0;
		try {
			// Make sure the collection exists
			statusCollection = checkAndCreateCollection();			

			boolean inserted = false;
			SolrDocumentList solrDocList = get(domainId, contactId);

			if (solrDocList != null && solrDocList.size() > 0) {
				inserted = true;
			}

			LOGGER.debug(" Contact with contactId[{}] is {} IN SOLR", contactId, inserted? "FOUND" : "NOT FOUND" );

			return inserted ? solrDocList.get(0) : null;
		} catch (Exception e) {
			LOGGER.error("Exception while checking SOLR for Contact with contactId[{}]", contactId, e);
		}

		return null;
	}
	
	public SolrDocumentList get(long domainId, long contactId) {
		// contactId 123 gives {!parent which="id:123 AND objtype:author"}, and the [child]
		// transformer in fl attaches each returned author's account and note children.
		String query = String.format("{!parent which=\"id:%s AND objtype:author\"}", contactId);
		String fl = "*,[child parentFilter=objtype:author childFilter=\"objtype: account OR note\"]";

		SolrDocumentList vResults = null;
		try {
			SolrQuery solrQuery = new SolrQuery();
			LOGGER.debug(query);
			solrQuery.setQuery(query);

			solrQuery.set("defType", "edismax");
			solrQuery.setParam("fl", fl);
			solrQuery.setStart(0);
			// Only one row is asked for, so the list holds at most the first match even when more
			// are found; null is returned if the query throws.
			solrQuery.setRows(1);
			solrQuery.set("collection", tenantCollection);

			QueryRequest req = new QueryRequest(solrQuery);
			setCredentials(req);
			QueryResponse rsp = req.process(server);

			vResults = rsp.getResults();
		} catch (Exception e) {
			LOGGER.error("Exception while querying SOLR contactId[{}]", contactId, e);
		}

		return vResults;
	}
	
	public long getTotalRecords() {
		String flParam = "*,[child parentFilter=objtype:author childFilter=\"objtype: account OR note\"]";		
		try {
			SolrQuery solrQuery = new SolrQuery();
			solrQuery.setQuery("*:*");

			solrQuery.set("defType", "edismax");
			solrQuery.setParam("fl", flParam);
			solrQuery.setStart(0);
			solrQuery.set("collection", tenantCollection);
			// Zero rows means no documents are transferred; getNumFound still gives the full match
			// count, and -1 is returned on any error.
			solrQuery.setRows(0);

			QueryRequest req = new QueryRequest(solrQuery);
			setCredentials(req);
			QueryResponse rsp = req.process(server);

			SolrDocumentList vResults = rsp.getResults();

			long recordCount = vResults.getNumFound();
			LOGGER.debug("Collection[{}] number of records in SOLR: {}", tenantCollection, recordCount);

			return recordCount;
		} catch (Exception e) {
			LOGGER.error("Exception in retrieving record count from SOLR for collection[{}] on zookeeperhost[{}]", tenantCollection, tenantSocketUrl, e);
		}

		return -1;
	}
	
	/**
	 * When no collection is set yet, derives tenant_ plus domainId and stores it in the field, so
	 * later calls use it too; zooKeeperHost only appears in the error log, and the request goes
	 * through the client already built.
	 */
	public long getTotalRecords(long domainId, String zooKeeperHost) {
		
		if(tenantCollection == null || tenantCollection.isEmpty()) {
			tenantCollection = "tenant_"+domainId;
		}
		
		String flParam = "*,[child parentFilter=objtype:author childFilter=\"objtype: account OR note\"]";		
		try {
			SolrQuery solrQuery = new SolrQuery();
			solrQuery.setQuery("*:*");

			solrQuery.set("defType", "edismax");
			solrQuery.setParam("fl", flParam);
			solrQuery.setStart(0);
			solrQuery.set("collection", tenantCollection);
			solrQuery.setRows(0);

			QueryRequest req = new QueryRequest(solrQuery);
			setCredentials(req);
			QueryResponse rsp = req.process(server);

			SolrDocumentList vResults = rsp.getResults();

			long recordCount = vResults.getNumFound();
			LOGGER.debug("");
			LOGGER.debug("Collection[{}] number of records in SOLR: {}", tenantCollection, recordCount);
			LOGGER.debug("");

			return recordCount;
		} catch (Exception e) {
			LOGGER.error("Exception in retrieving record count from SOLR for collection[{}] on zookeeperhost[{}]", tenantCollection, zooKeeperHost, e);
		}

		return -1;
	}

	/**
	 * @param ids - list of contacts IDs
	 * @return true if the contacts were successfully deleted, false OTHERWISE
	 */
	public boolean deleteContacts(long domainId, List<String> ids) {

		LOGGER.debug("");
		LOGGER.debug(" Deleting contacts in SOLR - count: {}", ids.size());
		LOGGER.debug("");
		
		
		// An empty list returns true without contacting Solr; ids must not be null, as its size is
		// read above.
		if (ids.isEmpty()) { // Nothing to delete
			return true;
		}
		
		
		nErrorNum = -1;
		// Perform batch deletion
		boolean res = true;
		UpdateResponse respDel = null;
		try {
			UpdateRequest ur = new UpdateRequest();
			setCredentials(ur);
			
			ur.setAction(AbstractUpdateRequest.ACTION.COMMIT, hardCommit, hardCommit);
			// The first request removes the documents whose ids are the given contact ids,
			// committing with them.
			ur.deleteById(ids);
			
			respDel = ur.process(server);
			
			LOGGER.debug("  SOLR contact list deleteById status : {}", respDel.getStatus());
			
			// PS: Empty strings are handled in query creation
			String vRootParamIDs = createSpacedQueryString(ids);
			if(vRootParamIDs != null && vRootParamIDs.length() > 0) {
				// NOTES: Since all the IDs are contact IDs, here we could simply use root to remove all child docs.
				String queryRootIDs = String.format("_root_:(%s)", vRootParamIDs);
				
				ur = new UpdateRequest();
				setCredentials(ur);
				
				ur.setAction(AbstractUpdateRequest.ACTION.COMMIT, hardCommit, hardCommit);
				// The second request deletes every document whose _root_ is one of the ids,
				// covering each whole block; ids 5 and 7 give _root_:(5 7).
				ur.deleteByQuery(queryRootIDs);
				
				respDel = ur.process(server);
				
				LOGGER.debug("  SOLR contact list deleteByQuery for (child) status : {}", respDel.getStatus());
				
			}
			
		} catch(Exception e) {
			// If the first request already succeeded, its committed deletions stay even when the
			// second one fails.
			res = false;
			nErrorNum = 3;
			
			LOGGER.error("Exception deleting contacts for collection[{}]", tenantCollection, e);
		}
		
		return res;
	}

	/**
	 * Joins the entries with single spaces and trims only the ends: [5, 7] gives 5 7, an empty
	 * list gives an empty string, and [5, , 7] gives 5, two spaces, then 7.
	 */
	public String createSpacedQueryString(List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i) + " ");
		}
		return sb.toString().trim();
	}

	/**
	 * No-op when no client exists; otherwise shuts it down and clears it so initSolrServer will
	 * build a new one, while collectionChecked keeps its value.
	 */
	public void deleteConnection() {
		try{
			if (server == null) {
				return;
			}
			server.shutdown();
			server = null;
			LOGGER.debug(" Shutdown SOLR connection for collection[{}] using zk[{}]", tenantCollection, tenantSocketUrl);
		} catch (Exception e) {
			LOGGER.error("Exception in closing SOLR connection for collection[{}]", tenantCollection, e);
		}
	}

	public int getErrorNum() {
		return nErrorNum;
	}
	
}
