/*
 * Holds one CloudSolrClient for a per-domain collection named "tenant_" plus the domain id. The
 * client is created lazily from a zookeeper URL by the first insertContacts, hasContactInSolr or
 * deleteContacts call. Insert and exists-check paths verify or create the collection once per
 * instance, while deletion skips that check. Inserts, deletes and lookups then go through it, with
 * basic-auth credentials added when both are configured. Results are reported as booleans plus
 * nErrorNum, which callers read after a failure: -1 when cleared, 2 for a Solr error on insert, 3
 * for any other failure.
 */
package com.soldarex.utils;

import com.soldarex.data.ContactInfo;
import com.dalvetec.utils.StartupProperties;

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
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.AbstractUpdateRequest;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.client.solrj.request.QueryRequest;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.CollectionAdminResponse;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrException;
import org.apache.solr.common.SolrInputDocument;

public class SolrConnection {

	/**
	 * Passed as both waitFlush and waitSearcher on the commit sent with every insert and delete; a
	 * commit is requested either way.
	 */
	private static final boolean HARDCOMMIT = StartupProperties.getInstance().isSolrHardCommitEabled();
	
	private static final String SOLR_USER = StartupProperties.getInstance().getSolrCloudUser();
	private static final String SOLR_PASS = StartupProperties.getInstance().getSolrCloudPass();
	
	private static final Logger LOGGER = LogManager.getLogger(SolrConnection.class);

	static int queryTimeout = 60000;

	CloudSolrClient server = null;

	/**
	 * Status of the last operation: -1 after a reset, 2 when Solr rejects an insert, 3 for
	 * connection, collection, delete or other insert failures. Migration rolls back its cursor
	 * only when this value is positive.
	 */
	private int nErrorNum = -1;
	
	String tenantSocketUrl = "";

	String tenantCollection = "";
	
	/**
	 * Credentials are added only when both user and password are non-empty; otherwise the request
	 * goes out without authentication. The same request is returned so calls can be chained.
	 */
	private static <T extends SolrRequest<?>> T setCredentials (T request) {
		
		if (SOLR_USER != null && !SOLR_USER.isEmpty() && SOLR_PASS != null && !SOLR_PASS.isEmpty())
			request.setBasicAuthCredentials(SOLR_USER, SOLR_PASS);
		
		return request;
	}

	/**
	 * Escapes a term twice because it sits inside the quoted which="..." local parameter. For a"b,
	 * escapeQueryChars gives a\"b, and doubling backslashes then escaping quotes gives a\\\"b. The
	 * local-param parser reads that back as a\"b, a literal quote. Null becomes an empty term.
	 */
	private static String escapeTermInLocalParam(final String value) {
		final String term = ClientUtils.escapeQueryChars(value == null ? "" : value);
		return term.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public void setTenantCollecion(final String tenantId) {
		this.tenantCollection = "tenant_" + tenantId;
	}

	/**
	 * Set once the collection is found or created, and never cleared, even after deleteConnection.
	 */
	boolean collectionChecked = false;

	/**
	 * Clears the error number before connecting. A null or empty host only logs, leaving server as
	 * it was, and construction exceptions are also only logged.
	 */
	public void getSolrServer(final String hostPortAddress) {
		try {

			nErrorNum = -1;

			if (hostPortAddress == null || hostPortAddress.isEmpty() ) {
				LOGGER.error("HOST CAN NOT BE NULL");
				return;
			}

			this.server = new CloudSolrClient(hostPortAddress);
			this.server.setDefaultCollection(tenantCollection);

			LOGGER.debug("GetSolrServer function with zk {} and collection {}", hostPortAddress, tenantCollection);

		} catch (final Exception ex) {
			LOGGER.error("SolrConnection.getSolrServer - Exception in creating SOLR instance for {}", hostPortAddress,
					ex);
		}

	}

	/**
	 * An empty document set returns true before any connection is made. Otherwise the client is
	 * connected, the collection is checked once, and the documents go to insert. Contacts whose
	 * document builds as null are silently dropped. Any exception thrown here returns false
	 * without changing nErrorNum.
	 */
	public boolean insertContacts(final long tenantId, final long domainId, final String sccSolrZkURL, 
			final ConcurrentMap<Long, ContactInfo> contactMap, final boolean bSendAuthor) {

		try {

			LOGGER.debug("");
			LOGGER.debug(" TOTAL SCC CONTACTS TO INSERT for collection[{}]", contactMap.size() );
			LOGGER.debug("");
			final Collection<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();

			final String emailCustomFieldName = Five9SoldaRex.getInstance().getEmailCustomField(tenantId, domainId);

			for (final Map.Entry<Long, ContactInfo> entry : contactMap.entrySet()) {
				final long scc_contactId = entry.getKey();
				final ContactInfo info = entry.getValue();
				final SolrInputDocument doc = info.getSolrInputDocument(tenantId, scc_contactId, domainId, 
						emailCustomFieldName, bSendAuthor);

				if (doc != null)
					docs.add(doc);
			}

			if (docs.size() <= 0) {
				LOGGER.debug("This tenant has no document to insert.");
				return true;
			}

			if (this.server == null) {

				this.tenantCollection = "tenant_" + domainId;
				this.tenantSocketUrl = sccSolrZkURL;
				getSolrServer(tenantSocketUrl);
			}

			if (!collectionChecked) {

				if (!checkCollection()) {
					return false;
				}
			}
			LOGGER.debug("INSERT");
			return insert(tenantId, domainId, emailCustomFieldName, docs);

		} catch (final Exception ex) {
			LOGGER.error("Exception insertContacts contacts to SOLR", ex);
			return false;
		}

	}

	/**
	 * Lists existing collections and creates the tenant collection from configured config name,
	 * replicas, shards and shards-per-node when it is absent. Every failure sets nErrorNum to 3
	 * and returns false, leaving collectionChecked false so the next call tries again.
	 */
	private boolean checkCollection() {
		try {
			final CollectionAdminRequest.List request = new CollectionAdminRequest.List();
			
			setCredentials(request);
			
			final CollectionAdminResponse response = request.process(this.server);
			
			// get the collection list
			final ArrayList<String> list = (ArrayList<String>) response.getResponse().get("collections");
			
			boolean bFound = false;
			for (final String collection : list) {
				if (tenantCollection.equals(collection)) {

					LOGGER.debug("Collection already exists [{}]", tenantCollection);
					bFound = true;
					break;
				}
			}
			if (!bFound) {
				LOGGER.debug(" COLLECTION DOES NOT EXIST");
				LOGGER.debug("Creating collection [{}]", tenantCollection);
				try {
					final CollectionAdminRequest.Create createRequest = new CollectionAdminRequest.Create();
					
					setCredentials(createRequest);
					
					createRequest.setCollectionName(tenantCollection);
					createRequest.setConfigName(StartupProperties.getInstance().getSolr_configName());
					createRequest.setReplicationFactor(StartupProperties.getInstance().getNumberOfReplicas());
					createRequest.setNumShards(StartupProperties.getInstance().getNumberOfShards());
					createRequest.setMaxShardsPerNode(StartupProperties.getInstance().getMaxShardsPerNode());
					final CollectionAdminResponse createResponse = createRequest.process(this.server);
					if (!createResponse.isSuccess()) {
						LOGGER.debug("Unable to create collection [{}]", tenantCollection);
						this.nErrorNum = 3;
						return false;
					}
				} catch (final Exception ex) {
					LOGGER.error("Exception in creating collection[{}]", tenantCollection, ex);
					this.nErrorNum = 3;
					return false;
				}

			}
			this.collectionChecked = true;
		} catch (final Exception ex) {
			this.nErrorNum = 3;
			LOGGER.error("Exception in checking for collection[{}]", tenantCollection, ex);
			return false;
		}

		return true;
	}

	public boolean insert(final long tenantId, final long domainId, final String customEmailFieldName,
			final Collection<SolrInputDocument> docs) {

		// Returns false without setting an error number when no client exists.
		if (this.server == null)
			return false;

		try {
			nErrorNum = -1;

			// insert
			this.server.setDefaultCollection(tenantCollection);

			final UpdateRequest request = new UpdateRequest();
			
			setCredentials(request);
			
			// Sends a commit together with the added documents, so they are committed by this same
			// request.
			request.setAction(AbstractUpdateRequest.ACTION.COMMIT, HARDCOMMIT, HARDCOMMIT);
			request.add(docs);

			final UpdateResponse response = request.process(this.server);
			
			LOGGER.debug(  "  SCC Sync - SOLR STATUS INSERT for collection[{}] customEmailField[{}] count[{}]: {}  ", 
					tenantCollection, customEmailFieldName, docs.size(), response.getStatus());
			return true;
			
		} catch (SolrServerException | SolrException ex) {
			// A "missing content stream" error is logged only as a warning and leaves nErrorNum at
			// -1. insert still returns false, but Migration then saves its cursor instead of
			// rolling it back.
			if (ex.getMessage().indexOf("missing content stream") > -1) {
				LOGGER.warn("Warning: SOLR complains about empty inserted collection[{}] for emailCustomField[{}]:", tenantCollection, customEmailFieldName);
			} else {
				nErrorNum = 2;
				LOGGER.error("Exception in SCC Sync SOLR insert for collection[{}] customEmailField[{}]:", tenantCollection, customEmailFieldName);
			}

		} catch (final Exception ex) {
			this.nErrorNum = 3;
			LOGGER.error("Exception inserting collection[{}] for emailCustomField[{}]:", tenantCollection, customEmailFieldName, ex);
		}

		return false;
	}

	/**
	 * Connects lazily like insertContacts. A failed collection check returns true, so the caller
	 * treats the contact as present and skips it. An exception returns false. The id is looked up
	 * first, and the email only when the id finds nothing and the email is non-blank.
	 */
	public boolean hasContactInSolr(final long tenantId, final long domainId, final String sccSolrZkURL, 
			final String contactGuid, final String email) {

		try {
			LOGGER.debug("Check if SCC contactId[{}] email[******] exists in SOLR...", contactGuid);

			if (server == null) {
				
				this.tenantCollection = "tenant_" + domainId;
				this.tenantSocketUrl = sccSolrZkURL;
				getSolrServer(tenantSocketUrl);
			}

			if (!collectionChecked) {
				if (!checkCollection()) {
					return true;
				}
			}

			SolrDocumentList results = null;

			boolean exists = false;
			// A null result from a failed query counts as not found, the same as an empty result.
			results = getById(tenantId, domainId, contactGuid);
			if (results != null && results.size() > 0) {
				exists = true;
			}

			if (!exists && (email != null && !email.trim().isEmpty())) {
				results = getByEmail(tenantId, domainId, email);

				if (results != null && results.size() > 0) {
					exists = true;
				}
			}

			LOGGER.debug("SCC contact {} in SOLR contactId[{}] email[******]", exists ? "found" : "not found", contactGuid);
			return exists;

		} catch (final Exception ex) {
			LOGGER.error("SolrConnection.hasContactInSolr - Exception due to", ex);
		}

		return false;

	}

	/**
	 * Matches author parents whose id or plain email field equals the given values, returning at
	 * most one parent with its account children except those of type none.
	 */
	public SolrDocumentList getByIdOrEmail(final long tenantId, final String contactId,
			final String email) {

		final String query = String.format("{!parent which=\"(id:%s OR email:%s) AND objtype:author\"}",
				escapeTermInLocalParam(contactId), escapeTermInLocalParam(email));
		final String paramSearch = "*,[child parentFilter=objtype:author childFilter=\"objtype:account AND NOT type:none\"]";
		SolrDocumentList results = null;
		try {

			final SolrQuery solrQuery = new SolrQuery();

			LOGGER.debug(query);
			solrQuery.setQuery(query);

			solrQuery.set("defType", "edismax");
			solrQuery.setParam("fl", paramSearch);
			solrQuery.setStart(0);
			// One row is enough because callers only test whether any match exists.
			solrQuery.setRows(1);
			solrQuery.set("collection", tenantCollection);
			final QueryRequest request = new QueryRequest(solrQuery);
			setCredentials(request);
			final QueryResponse response = request.process(this.server);
			results = response.getResults();

		} catch (final Exception ex) {
			LOGGER.error("Exception solr server while querying email[******]", ex);
		}

		return results;
	}

	public SolrDocumentList getByEmail(final long tenantId, final long domainId, final String emailId) {

		// The email field name comes from the tenant's configuration. Only the email value goes
		// through escapeTermInLocalParam; the field name is inserted as is.
		final String emailCustomFieldName = Five9SoldaRex.getInstance().getEmailCustomField(tenantId, domainId);
		final String query = String.format("{!parent which=\"%s:%s AND objtype:author\"}", emailCustomFieldName,
				escapeTermInLocalParam(emailId));
		final String paramSearch = "*,[child parentFilter=objtype:author childFilter=\"objtype:account AND NOT type:none\"]";
		
		SolrDocumentList results = null;
		try {

			final SolrQuery solrQuery = new SolrQuery();

			LOGGER.debug("Search SOLR by email");
			solrQuery.setQuery(query);

			solrQuery.set("defType", "edismax");
			solrQuery.setParam("fl", paramSearch);
			solrQuery.setStart(0);
			solrQuery.setRows(1);
			solrQuery.set("collection", tenantCollection);
			final QueryRequest request = new QueryRequest(solrQuery);
			setCredentials(request);
			final QueryResponse response = request.process(this.server);
			results = response.getResults();

		} catch (final Exception ex) {
			LOGGER.error("Exception solr server while querying email[******]", ex);
		}

		return results;
	}

	public SolrDocumentList getById(final long tenantId, final long domainId, final String id) {

		final String query = String.format("{!parent which=\"id:%s AND objtype:author\"}", escapeTermInLocalParam(id));
		// Unlike the email lookups, this child filter returns both account and note children.
		final String paramSearch = "*,[child parentFilter=objtype:author childFilter=\"objtype:account OR objtype:note\"]";
		SolrDocumentList results = null;
		try {

			final SolrQuery solrQuery = new SolrQuery();

			LOGGER.debug("Search SOLR by id");
			solrQuery.setQuery(query);

			solrQuery.set("defType", "edismax");
			solrQuery.setParam("fl", paramSearch);
			solrQuery.setStart(0);
			solrQuery.setRows(1);
			solrQuery.set("collection", tenantCollection);
			final QueryRequest request = new QueryRequest(solrQuery);
			setCredentials(request);
			final QueryResponse response = request.process(this.server);
			results = response.getResults();

		} catch (final Exception ex) {
			LOGGER.error("Exception solr server while querying contactId[{}]", id, ex);
		}

		return results;
	}

	/**
	 * Shuts the client down and drops it, so the next insert, lookup or delete reconnects.
	 * collectionChecked stays set, so the collection is not checked again.
	 */
	public void deleteConnection() {
		
		try {
			if (server == null)
				return;
			
			this.server.shutdown();
			this.server = null;

		} catch (final Exception ex) {
			LOGGER.error("Exception in closing SOLR connection for collection", ex);
		}
	}

	public int getErrorNum() {
		return nErrorNum;
	}

	/**
	 * Unlike inserts, this path does not check or create the collection. Parents are deleted by
	 * id, then their children by _root_ query, each in its own committed request. Any failure sets
	 * nErrorNum to 3 and returns false, even if the parent delete already succeeded.
	 */
	public boolean deleteContacts(final long domainId, final String sccSolrZkURL, final List<String> listOfIdsToDelete) {
		
		LOGGER.debug("SCC - Deleting SCC contacts  in SOLR - count: {}",  listOfIdsToDelete.size());
		
		if (listOfIdsToDelete.isEmpty())
			return true;
		
		nErrorNum = -1;

		try {
			if (this.server == null){
				this.tenantCollection = "tenant_" + domainId;
				this.tenantSocketUrl = sccSolrZkURL;
				getSolrServer(tenantSocketUrl);
			}
				
			//
			// Delete Parent
			//
			UpdateRequest request = new UpdateRequest();
			setCredentials(request);
			request.setAction(AbstractUpdateRequest.ACTION.COMMIT, HARDCOMMIT, HARDCOMMIT);
			request.deleteById(listOfIdsToDelete);
			
			UpdateResponse response = request.process(this.server);
			
			LOGGER.debug("SCC - SOLR contact list deleteById status : {}",  response.getStatus());
			
			//
			// Delete child
			//
			String inFilter = createSpacedQueryString(listOfIdsToDelete);
			if (inFilter != null && inFilter.length() > 0 ){
				inFilter = String.format("_root_:(%s)", inFilter);
				
				request = new UpdateRequest();
				setCredentials(request);	
				request.setAction(AbstractUpdateRequest.ACTION.COMMIT, HARDCOMMIT, HARDCOMMIT);
				request.deleteByQuery(inFilter);

				response = request.process(this.server);
				
				LOGGER.debug("SCC - SOLR contact list deleteByQuery for (child) status : {}",  response.getStatus());
			}
			
			return true;

		} catch (final Exception ex) {
			nErrorNum = 3;
			LOGGER.error("Exception deleting SCC contacts for collection[{}]", tenantCollection, ex);
		}

		return false;
	}
	
	/**
	 * Null or empty ids are skipped, and the rest are escaped and joined with single spaces. The
	 * result is trimmed, so an input made only of blank ids returns an empty string and
	 * deleteContacts then sends no child delete.
	 */
	private String createSpacedQueryString(List<String> itemArray) {
		final StringBuilder retVal = new StringBuilder();
		for (int nItem = 0; nItem < itemArray.size(); nItem++) {

			final String item = itemArray.get(nItem);
			if (item == null || item.isEmpty())
				continue;
			retVal.append(ClientUtils.escapeQueryChars(item));
			retVal.append(" ");
		}

		return retVal.toString().trim();
	}
}
