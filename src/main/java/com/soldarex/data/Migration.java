/*
 * Runs one pass of incremental contact sync for a tenant. It reads the last synced timestamp,
 * pages author rows changed since then out of the change log, and splits each page into Solr
 * deletions and Solr inserts. Both go through a single SolrConnection, and the advanced timestamp
 * is then saved. The cursor lives in the shared syncTimeInfo: checkAndLoadContactDetails moves it
 * forward in memory, and processSccContacts either saves it through updateSccTS or rolls it back
 * when Solr reports an error. init must run before doTask so that a configured zookeeper instance
 * replaces the constructor's URL.
 */
package com.soldarex.data;

import com.syratec.sync.logging.ISoldaRexProcessorLoggingContext;
import com.syratec.sync.logging.LoggingContext;
import com.syratec.sync.services.Task;
import com.re.common.ODBCAccess;
import com.soldarex.utils.Five9SoldaRex;
import com.soldarex.utils.SolrConnection;
import com.dalvetec.data.SyncTimeInfo;
import com.dalvetec.utils.StartupProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Migration implements Task, ISoldaRexProcessorLoggingContext {

	private static final Logger LOGGER = LogManager.getLogger(Migration.class);

	/**
	 * Volatile so that a setStopState call from another thread is seen by the loop condition in
	 * processSccContacts. The flag is checked only before each page, so the current page always
	 * finishes.
	 */
	private volatile boolean bStopSync = false;

	private static final String ZK_INST = StartupProperties.getInstance().getSolr_instance();

	/**
	 * Read once from startup properties and shared by every instance; how each limit ends the
	 * paging loop is traced in processSccContacts.
	 */
	private static final int maxBatchSize = StartupProperties.getInstance().getMaxContactBatcSize();
	private static final int maxLoopCount = StartupProperties.getInstance().getMaxLoopCount();
	private static final int maxContact = StartupProperties.getInstance().getMaxNumberOfContacts();

	long domainId;
	long partitionId;
	long tenantId;

	String zookeeperURL = null;

	/**
	 * Holds the sync cursor. It is loaded from storage, advanced to the newest row timestamp of
	 * each page, and saved or reset depending on how Solr handled that page.
	 */
	private SyncTimeInfo syncTimeInfo = new SyncTimeInfo();

	/**
	 * One Solr client for the whole task. It connects lazily on first use and is closed after a
	 * pass that loaded at least one row.
	 */
	SolrConnection lvSolrConnection = null;
	
	public Migration(long tenantId, long domainId, long partitionId, String zookeeperURL) {
		this.tenantId = tenantId;
		this.domainId = domainId;
		this.partitionId = partitionId;

		this.zookeeperURL = zookeeperURL;

		this.lvSolrConnection = new SolrConnection();

	}

	public void setStopState() {
		this.bStopSync = true;
	}

	public ODBCAccess getODBCAccess() {
		return getODBCAccess(-1l, 1);
	}

	public ODBCAccess getODBCAccess(final Long tenantId, final int accessType) {
		return Five9SoldaRex.getInstance().getODBCAccess(tenantId, accessType);
	}

	public Long getPartitionId() {
		return partitionId;
	}

	public void setPartitionId(final long partitionId) {
		this.partitionId = partitionId;
	}

	@Override
	public Long getTenantId() {
		return tenantId;
	}

	public void setTenantId(final long tenantId) {
		this.tenantId = tenantId;
	}

	@Override
	public Long getDomainId() {
		return domainId;
	}

	public void setDomainId(final long domainId) {
		this.domainId = domainId;
	}

	private boolean sendContactsToSolr(final ConcurrentMap<Long, ContactInfo> contactList) {
		// An empty map counts as success without contacting Solr, so a page made up only of
		// deletions or skipped contacts can still save the cursor.
		if (contactList.isEmpty()) {
			LOGGER.debug(" empty contact list.");
			return true;
		}

		return this.lvSolrConnection.insertContacts(tenantId, domainId, zookeeperURL, contactList,
				true);

	}

	@Override
	public void init() {
		try {
			// A missing or blank configured instance keeps the URL given to the constructor;
			// doTask refuses to run only if that is also null.
			if (ZK_INST != null && ZK_INST.trim().length() > 0) {
				this.zookeeperURL = ZK_INST;
				LOGGER.debug("Setting zookeeper URL {}", zookeeperURL);
			}
		} catch (final Exception ex) {
			LOGGER.error("Exception in initializing tenant", ex);
		}
	}

	@Override
	public void doTask() {
		LOGGER.debug("--- Begin task to load SCC contacts ---");

		try {

			// Puts the tenant, domain and partition ids into the logging context for this thread.
			// The finally block clears the context even when the sync throws.
			LoggingContext.injectSoldaRexProcessorLoggingContext(this);

			if (zookeeperURL != null) {
				processSccContacts();
			} else
				LOGGER.error("Zookeeper instance configuration is missing, "
						+ "Please add zookeeper configuration.");

		} catch (final Exception ex) {
			LOGGER.error("Exception in migrating changes", ex);
		} finally {
			LoggingContext.clearAllContext();
		}
	}

	private void processSccContacts() {
		boolean bSuccess;

		final Five9SoldaRex instance = Five9SoldaRex.getInstance();
		instance.getSccLastContactSyncedTime(syncTimeInfo, tenantId, partitionId);

		long nLastTs = syncTimeInfo.getLastContactSyncedTime();
		int nMySqlStartar = 0;
		final ConcurrentMap<Long, ContactInfo> map = new ConcurrentHashMap<>();
		List<String> deletedList = new ArrayList<>();
		boolean loadedFieldId = false;
		boolean bRunLoop = true;
		Map<String, String> vccFieldIds = null;
		int nLoopCount = 0;
		int contactCount = 0;
		// Stops on a stop request, on a short final page, or once the running row total exceeds
		// maxBatchSize. The check runs before each page, so with maxBatchSize 1000 and pages of
		// 500, totals of 500 and 1000 still allow another page, and 1500 ends the loop.
		while (bRunLoop && !bStopSync && contactCount <= maxBatchSize) {
			nLoopCount++;
			final List<AuthorData> list = instance.loadTenantContactIdFromLog(tenantId,
					syncTimeInfo.getLastContactSyncedTime(), nMySqlStartar);
			if (list == null || list.isEmpty()) {
				break;
			}

			// The page-count limit applies only to a short page: full pages (at least maxContact
			// rows) keep the loop going past maxLoopCount.
			if (list.size() < maxContact && nLoopCount >= maxLoopCount)
				bRunLoop = false;

			LOGGER.debug("Got SCC contactId count:{}", list.size());

			contactCount += list.size();

			// The field-id map is fetched at most once per pass, and only when the first page is
			// non-empty.
			if (!loadedFieldId) {
				loadedFieldId = true;
				vccFieldIds = instance.getVCCfieldIdsFromSccDB(tenantId, domainId);
			}

			// Load contacts and convert to VCC records
			checkAndLoadContactDetails(list, deletedList, map, vccFieldIds);

			// Pages through rows that share one timestamp. If 500 or more rows came back and the
			// cursor did not move, the next query keeps the same timestamp with offset 500, 1000
			// and so on. Once the cursor advances, the offset returns to 0 because the new
			// timestamp already excludes the rows that were read.
			if (list.size() >= 500 && nLastTs == syncTimeInfo.getLastContactSyncedTime()) {
				nMySqlStartar += 500;
			} else {
				nMySqlStartar = 0;
			}
			list.clear();
			bSuccess = true;
			// Deletions go first. If they fail, bSuccess stays false and this page's inserts are
			// skipped.
			if (!deletedList.isEmpty()) {

				bSuccess = deleteContactsFromSOLR(deletedList);
				deletedList.clear();
			}

			if (bSuccess && map.size() > 0) {

				LOGGER.debug("Sending {} SCC contact(s) to SOLR ", map.size());
				bSuccess = sendContactsToSolr(map);

				map.clear();
			}

			// Acts only when the page moved the cursor. On success the cursor is saved. On failure
			// with a positive Solr error number the cursor is reset and the loop stops. A failure
			// that left the error number at -1 still saves the cursor.
			if (nLastTs != syncTimeInfo.getLastContactSyncedTime()) {
				if (bSuccess) {
					nLastTs = syncTimeInfo.getLastContactSyncedTime();
					updateSccTS();
				} else if (this.lvSolrConnection.getErrorNum() > 0) {
					LOGGER.debug("Failed to sync contacts to SOLR ; rollback to lastSyncedTS[{}]",
							syncTimeInfo.getLastContactSyncedTime());
					syncTimeInfo.resetLastContactSyncedTime();
					bRunLoop = false;
				} else {
					nLastTs = syncTimeInfo.getLastContactSyncedTime();
					updateSccTS();
				}
			}
		}

		LOGGER.debug("\tCONTACTS LOADED TOTAL: {}", contactCount);

		// Closes the Solr client only after a pass that loaded rows; no connection was opened when
		// the first page was empty.
		if (contactCount > 0)
			this.lvSolrConnection.deleteConnection();

		// Saves a cursor that moved but was not saved inside the loop.
		if (nLastTs != syncTimeInfo.getLastContactSyncedTime()) {
			updateSccTS();
		}

	}

	/**
	 * Clears both output collections, then sorts each row. A row with an author document is queued
	 * for deletion when checkForDeletion accepts it. A row without one is skipped when Solr
	 * already has a match by id or email. Every other row is loaded into the map. The cursor
	 * becomes the largest row timestamp, and because it starts from the current value it never
	 * moves backward.
	 */
	private void checkAndLoadContactDetails(final List<AuthorData> authorDataList, 
			final List<String> deletedList, final Map<Long, ContactInfo> map, final Map<String, String> vccFieldIds) {
		LOGGER.debug("SCC - Loading list of contact details ");

		deletedList.clear();
		map.clear();

		final Map<String, Boolean> deleteIds = new HashMap<>();

		int mapIndex = 0;
		long lastTS = syncTimeInfo.getLastContactSyncedTime();
		for (AuthorData authorData : authorDataList) {
			
			if (authorData.getTS() > lastTS)
				lastTS = authorData.getTS();
			
			if (authorData.hasAuthorDoc() && checkForDeletion(authorData)) {
				// A map is used so that a row id appearing several times in one page is deleted
				// only once.
				deleteIds.put(authorData.getId(), true);
				continue;
			} else if (!authorData.hasAuthorDoc()) {
				if (lvSolrConnection.hasContactInSolr(tenantId, domainId, zookeeperURL, authorData.getId(), authorData.getEmail()))
					continue;
			}

			// mapIndex counts only the contacts actually passed on, so it stays dense even when
			// rows are deleted or skipped.
			addContactToList(authorData, map, vccFieldIds, mapIndex++);
		}
		
		syncTimeInfo.setLastContactSyncedTime(lastTS);

		if (deleteIds.size() > 0) {
			deletedList.addAll(deleteIds.keySet());
		}

	}

	/**
	 * A contact is deleted when its row is flagged as deleted, or when a mapped id greater than
	 * zero is found for it in the given domain.
	 */
	private boolean checkForDeletion(final AuthorData authorData) {

		boolean bDelete = false;

		if (authorData.isDelete()) {
			bDelete = true;
		} else {

			final long vccContactGuid = Five9SoldaRex.getInstance().getFive9IdBySccContactGuid(authorData.getId(), domainId);
			if (vccContactGuid > 0) {
				LOGGER.debug(
						"SCC contact mapping found for vccContactId[{}] sccContactId[{}] email[******]",
						vccContactGuid, authorData.getId());
				bDelete = true;
			}
		}

		return bDelete;
	}

	/**
	 * Failures while loading one contact are logged and that contact is left out, so the rest of
	 * the page still syncs. Entries are keyed by contact id, so a repeated id replaces the earlier
	 * entry.
	 */
	private void addContactToList(final AuthorData authorData, final Map<Long, ContactInfo> map, 
			final Map<String, String> vccFieldIds, final int mapIndex) {
		try {
			final ContactInfo info = Five9SoldaRex.getInstance().getEachContactForTenant(tenantId, 
					domainId, authorData.getId(), mapIndex, vccFieldIds);

			if (info != null) {
				map.put(info.getContactId(), info);
				info.setAuthorDoc(authorData.hasAuthorDoc());
			}

		} catch (final Exception ex) {
			
			LOGGER.error("Exception in querying contact details for SCC authorId[{}]", authorData.getId(), ex);
		}

	}

	/**
	 * The in-memory success mark is set before the save attempt; a failed save is only logged and
	 * does not stop the sync.
	 */
	private void updateSccTS() {
		syncTimeInfo.updateContactSuccessTS();
		try {
			Five9SoldaRex.getInstance().updateSccLastContactSyncedTime(tenantId, partitionId,
					syncTimeInfo.getLastContactSyncedTime());
		} catch (final Exception ex) {
			LOGGER.error("Migration.loadAndProcessContact - Exception in updating last contact synced time for SCC tenant", ex);
		}
	}

	@Override
	public String getLogString() {
		return String.format(
				"SCC tenantId[%s] domainId[%s] partitionId[%s] zookeeperHost[%s]",
				getTenantId(), getDomainId(), getPartitionId(), zookeeperURL);
	}

	private boolean deleteContactsFromSOLR(List<String> queryIds) {
		return this.lvSolrConnection.deleteContacts(domainId, zookeeperURL, queryIds);
	}

	@Override
	public String getZooKeeperURL() {
		return zookeeperURL;
	}

}
