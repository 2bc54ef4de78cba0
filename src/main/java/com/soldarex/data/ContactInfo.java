package com.soldarex.data;

import com.dalvetec.data.AuthorAccount;
import com.dalvetec.data.ContactField;
import com.dalvetec.data.Note;
import com.dalvetec.utils.StartupProperties;
import com.dalvetec.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.common.SolrInputDocument;

/**
 * Holds one contact's fields, accounts and notes, and turns them into a Solr author document with
 * account and note child documents.
 */
public class ContactInfo {
	private static final Logger LOGGER = LogManager.getLogger(ContactInfo.class);

	long contactId = -1L;
	/**
	 * The Solr document id uses SCCId when it is set and not empty. Otherwise it uses the numeric
	 * contactId.
	 */
	String SCCId = null; // contactId is, by default, the SCC ContactId. This gets set at a later time
	private ConcurrentMap<String, ContactField> contactFieldList = new ConcurrentHashMap<String, ContactField>();
	/**
	 * Maps field name to field id. The mandatory-field checks look names up here, and the match is
	 * case-sensitive.
	 */
	private ConcurrentMap<String, String> checkingList = new ConcurrentHashMap<String, String>();
	private Collection<AuthorAccount> accounts = new ArrayList<AuthorAccount>();
	private Collection<Note> notes = new ArrayList<Note>();
	long creation_time = -1L;
	long modification_time = -1L;
	private boolean bAuthorDoc = false;

	public ContactInfo(long id) {
		this.contactId = id;

		return;
	}// end contactInfo

	public long getContactId() {
		return this.contactId;
	}// end getContactId

	/**
	 * This method maps a key to a contact field stored in an object. It is then
	 * put in a map
	 * 
	 * @param type
	 * @param name
	 * @param value
	 * @param id
	 */
	public void addInfoToContact(String type, String name, String value, String id) {
		// Fields with a null or empty value are dropped, so they later count as missing and may be
		// filled with template defaults.
		if (type != null && name != null && value != null && !value.isEmpty() && id != null) {
			ContactField field = new ContactField(type, name, value, id);

			// A second field with the same id replaces the first, but the name that was first
			// mapped to that id stays in checkingList.
			this.contactFieldList.put(id, field);
			this.checkingList.put(name, id);
		} // end if
		return;
	}// end addInfoToContact

	/**
	 * Method returns the map of contact fields
	 * 
	 * @return
	 */
	public ConcurrentMap<String, ContactField> getContactFieldList() {
		return this.contactFieldList;
	}

	/**
	 * Converts SCC author node in to a Solr input Document
	 * 
	 * @param partnerId
	 * @param contactId
	 * @param tenantId
	 * @param emailCustomField
	 * @param createNodeAccounts
	 * @return Solr input document if exists
	 */
	@SuppressWarnings("unused")
	public SolrInputDocument getSolrInputDocument(long partnerId, long contactId, long tenantId, String emailCustomField,
			boolean createNodeAccounts) {

		String contactIdTxt; // used when we don't have an SCCId
		// A negative stored id is replaced by the id passed in, and that change persists on this
		// object.
		if (this.contactId < 0)
			this.contactId = contactId;
		contactIdTxt = String.valueOf(this.contactId);
		String emCustomField = emailCustomField;

		// A contact with no fields produces no document at all. The accounts and notes are not
		// written either.
		if (this.contactFieldList.isEmpty()) {
			return null;
		}

		SolrInputDocument doc = new SolrInputDocument();
		/*
		 * create our list of fields. This method loops through all contact fields.
		 */

		try {
			String docid;
			if (this.SCCId == null || this.SCCId.isEmpty())
				docid = contactIdTxt;
			else
				docid = this.SCCId;

			doc.addField("tenant_Id", tenantId);
			doc.addField("id", docid);
			doc.addField("objtype", "author");
			long now = System.currentTimeMillis();
			// Existing author documents keep their stored times, falling back to the current time
			// in seconds, as new documents get. For now = 1700000000123, a new document gets
			// 1700000000.
			if (hasAuthorDoc()) {
				// preserve creation and modification times
				long t0 = getCreationTime();
				long t1 = getModificationTime();
				doc.setField("creation_time", (t0 > 0) ? t0 : now / 1000);
				doc.setField("modification_time", (t1 > 0) ? t1 : now / 1000);
				doc.setField("five9Version", StartupProperties.getInstance().getFive9ReleaseVersion());
			} else {
				doc.setField("creation_time", now / 1000);
				doc.setField("modification_time", now / 1000);
			}
			// The source tag carries the current time in milliseconds, for example
			// fcs_s_1700000000123.
			doc.setField("upd_src", "fcs_s_" + now);
			StringBuilder fieldVals = new StringBuilder();

			// Load our contact fields
			for (Map.Entry<String, ContactField> entry : this.contactFieldList.entrySet()) {
				String fieldid = Utilities.stringVal(entry.getKey());
				ContactField val = entry.getValue();
				// A null key is skipped. Field names and values are written as given, so a contact
				// field that shares a name with id or objtype would overwrite those fields.
				if (fieldid == null)
					continue;
				String fieldName = Utilities.stringVal(val.getFieldName());
				String fieldValue = Utilities.stringVal(val.getFieldValue());
				doc.setField(fieldName, fieldValue);
				doc.setField("FIELD_NAME_ID_" + fieldName, fieldid);
				fieldVals.append(String.format("%s=%s, FIELD_NAME_ID_%s=%s, ", fieldName, fieldValue, fieldName, fieldid));
			}

			// ensure that missing mandatory fields are populated
			addTemplateFields(doc, emCustomField);

			// set account and note fields
			String avatarUrl = updateNodeAccounts(doc, tenantId, docid);

			// The avatar taken from the first account with a usable image replaces the empty
			// default that addTemplateFields may have set.
			if (avatarUrl != null) {
				doc.setField("avatar", avatarUrl);
				fieldVals.append(String.format("avatar=%s", avatarUrl));
			}

			updateNodeNotes(doc, tenantId, docid);

			LOGGER.debug("contactId[{}] - SCC author node fields: {}", docid, fieldVals);
		} catch (Exception e) {
			// The email field name is masked in this message, and null is returned so the caller
			// skips this contact.
			LOGGER.error("Exception in preparing to add contactId[{}] with emailCustomField[******]", contactId, e);
			return null;
		}
		return doc;
	}

	/**
	 * Add any missing mandatory fields based on the current SCC author template to
	 * a Solr document
	 * 
	 * @param doc
	 * @param mandatoryEmailFieldName
	 */
	private void addTemplateFields(SolrInputDocument doc, String mandatoryEmailFieldName) {
		// Only the email field uses setField, which replaces any existing value. The others use
		// addField and would add a second value if the field was already on the document under
		// another key.
		if (!checkMandatoryField(mandatoryEmailFieldName)) {
			doc.setField(mandatoryEmailFieldName, "");
			doc.setField("FIELD_NAME_ID_" + mandatoryEmailFieldName, "113");
		} // check for email field
		if (!checkMandatoryField("influence_score")) {
			doc.addField("influence_score", 0);
			doc.addField("FIELD_NAME_ID_influence_score", "114");
		}
		if (!checkMandatoryField("spam_score")) {
			doc.addField("spam_score", 0);
			doc.addField("FIELD_NAME_ID_spam_score", "115");
		}
		if (!checkMandatoryField("enterprise_score")) {
			doc.addField("enterprise_score", 0);
			doc.addField("FIELD_NAME_ID_enterprise_score", "116");
		}
		if (!checkMandatoryField("gender")) {
			doc.addField("gender", 0);
			doc.addField("FIELD_NAME_ID_gender", "117");
		}
		if (!checkMandatoryField("birthday")) {
			doc.addField("birthday", "");
			doc.addField("FIELD_NAME_ID_birthday", "118");
		}
		if (!checkMandatoryField("timezone")) {
			doc.addField("timezone", "");
			doc.addField("FIELD_NAME_ID_timezone", "119");
		}
		if (!checkMandatoryField("bio")) {
			doc.addField("bio", "");
			doc.addField("FIELD_NAME_ID_bio", "120");
		}
		if (!checkMandatoryField("avatar")) {
			doc.addField("avatar", "");
			doc.addField("FIELD_NAME_ID_avatar", "121");
		}
	}

	/**
	 * Adds the contact's accounts as child documents; a dummy account is added
	 * when there are none.
	 * 
	 * @param doc
	 * @param tenantId
	 * @param contactId
	 * @return the first usable image url, used as avatar
	 */
	private String updateNodeAccounts(SolrInputDocument doc, long tenantId, String contactId) {
		String imgurl = null; // will be returned as the avatar url for this contact/author
		Collection<AuthorAccount> accts = this.getAccounts();
		// A contact with no accounts always gets one placeholder account child, with id
		// "<contactId>.0" and type None.
		if (accts == null || accts.isEmpty()) {
			LOGGER.debug("contactId[{}] - SCC adding dummy account!", contactId);
			SolrInputDocument doc3 = new SolrInputDocument();
			doc3.addField("id", contactId + ".0");
			doc3.addField("objtype", "account");
			doc3.addField("type", "None");
			doc.addChildDocument(doc3);
		} // end if
		else {
			LOGGER.debug("contactId[{}] - SCC adding accounts count[{}]...", contactId, accts.size());
			boolean picChecked = false;
			for (AuthorAccount acct : accts) {
				SolrInputDocument doc2 = new SolrInputDocument();
				// Account child ids are random, so the same account gets a new id every time the
				// document is built.
				doc2.addField("id", Utilities.stringVal(UUID.randomUUID().toString()));
				doc2.addField("objtype", "account");
				String type = Utilities.stringVal(acct.getType());
				doc2.addField("type", type);
				doc2.addField("handle_name", Utilities.stringVal(acct.getHandleName()));
				// handle_id is filled from the handle name, the same value as handle_name.
				doc2.addField("handle_id", Utilities.stringVal(acct.getHandleName()));
				if (!picChecked) {
					String url = Utilities.stringVal(acct.getImageURL());
					// A url needs more than 5 characters after trimming to count as the avatar.
					// Later accounts cannot replace the first one that qualifies.
					if (url != null && url.trim().length() > 5) {
						imgurl = url;
						picChecked = true;
					} // end if
				} // end if
				doc2.addField("image_url", Utilities.stringVal(acct.getImageURL()));
				doc2.addField("update_time", Utilities.longVal(acct.getUpdateTime()));
				doc2.addField("relation", acct.getRelation());
				doc2.addField("profile_url", Utilities.stringVal(acct.getProfileURL()));
				doc.addChildDocument(doc2);
			} // end for
		} // end else
		return imgurl;
	}

	/**
	 * @param doc
	 * @param tenantId
	 * @param contactId
	 */
	private void updateNodeNotes(SolrInputDocument doc, long tenantId, String contactId) {
		Collection<Note> nts = this.getNotes();
		String NID;

		if (nts != null && !nts.isEmpty()) {
			LOGGER.debug("contactId[{}] - SCC adding notes count[{}]...", contactId, nts.size());
			String agentId;
			long modTime = -1;
			for (Note nt : nts) {
				SolrInputDocument innDoc = new SolrInputDocument();
				NID = nt.getId();
				// A missing, empty or "-1" note id becomes a random UUID.
				if (NID == null || NID.length() == 0 || "-1".equals(NID)) {
					NID = UUID.randomUUID().toString();
				} // end if

				agentId = nt.getAgentId();
				// A note without an agent id is attributed to the contact itself.
				if (agentId == null || agentId.length() == 0) {
					agentId = contactId;
				} // end if

				innDoc.addField("id", Utilities.stringVal(NID));
				innDoc.addField("objtype", "note");
				modTime = nt.getModificationTime();
				// Both time fields of a note take its modification time.
				innDoc.addField("creation_time", modTime);
				innDoc.addField("modification_time", modTime);
				innDoc.addField("note", Utilities.stringVal(nt.getNote()));
				innDoc.addField("social_item_id", Utilities.stringVal(nt.getSocialItemId()));
				innDoc.addField("author_id", contactId);
				innDoc.addField("name", Utilities.stringVal(nt.getName()));
				innDoc.addField("agent_id", Utilities.stringVal(agentId));
				doc.addChildDocument(innDoc);
			}
		}
	}// end updateNodeNotes

	/**
	 * Add an AuthorAccount to the contact's collection of accounts
	 * 
	 * @param account
	 *            AuthorAccount object
	 */
	public void addAccount(AuthorAccount account) {
		this.accounts.add(account);
	}

	public Collection<AuthorAccount> getAccounts() {
		return this.accounts;
	}

	/**
	 * Add a Note to the contact's collection of notes
	 * 
	 * @param note
	 *            Note object
	 */
	public void addNote(Note note) {
		this.notes.add(note);
	}

	public Collection<Note> getNotes() {
		return this.notes;
	}

	/**
	 * method to check if a mandatory field exists in the main list
	 * 
	 * @param mandatoryName
	 * @return true if field exists
	 */
	public boolean checkMandatoryFieldOnMainList(String mandatoryName) {
		// Unlike checkMandatoryField, this check ignores case and looks at the field names stored
		// on the fields.
		for (Map.Entry<String, ContactField> entry : this.contactFieldList.entrySet()) {
			if (mandatoryName.equalsIgnoreCase(entry.getValue().getFieldName())) {
				return true;
			} // end if
		} // end for
		return false;
	}// end checkMandatoryField

	/**
	 * method to check if a mandatory field exists in the mapping
	 * 
	 * @param mandatoryName
	 * @return true if field exists
	 */
	private boolean checkMandatoryField(String mandatoryName) {
		if (this.checkingList.containsKey(mandatoryName))
			return true;
		return false;
	}// end checkMandatoryField

	/**
	 * method to check if a mandatory field id exists in the mapping
	 * 
	 * @param id
	 * @return true if field exists
	 */
	private boolean checkMandatoryFieldId(String id) {
		if (this.checkingList.containsValue(id))
			return true;
		return false;
	}// end checkMandatoryField

	/**
	 * This method sets the SCC id of the saved contact
	 * 
	 * @param id
	 */
	public void setSCCId(String id) {
		// Throws NullPointerException when id is null.
		this.SCCId = new String(id);
	}

	public String getSCCId() {
		return this.SCCId;
	}

	/**
	 * @return the modification_time
	 */
	public long getModificationTime() {
		return this.modification_time;
	}

	/**
	 * @param modtime the modification_time to set
	 */
	public void setModificationTime(long modtime) {
		this.modification_time = modtime;
	}

	/**
	 * @return the creation_time
	 */
	public long getCreationTime() {
		return this.creation_time;
	}

	/**
	 * @param credate the creation_time to set
	 */
	public void setCreationTime(long credate) {
		this.creation_time = credate;
	}

	public void setAuthorDoc(boolean bDoc) {
		this.bAuthorDoc = bDoc;
	}

	public boolean hasAuthorDoc() {
		return this.bAuthorDoc;
	}
}// end ContactInfo object
