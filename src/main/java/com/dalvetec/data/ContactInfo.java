/*
 * Collects one contact's fields, social accounts and notes and turns them into a Solr input
 * document with one child document per account and per note. addInfoToContact fills two maps
 * together: fields keyed by field id, and field names kept as a set for case-insensitive presence
 * checks. getSolrInputDocument builds the parent fields, then addTemplateFields adds defaults for
 * names never supplied, updateNodeAccounts adds account children and picks an avatar, and
 * updateNodeNotes adds note children. The existing SolrDocument and the two timestamps are only
 * stored and handed back.
 */
package com.dalvetec.data;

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
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrInputDocument;

public class ContactInfo {
	private static final Logger LOGGER = LogManager.getLogger(ContactInfo.class);

	long contactId = -1;
	String SCCId = null;
	/**
	 * Keyed by field id, so a second add with the same id replaces the first, while two ids with
	 * the same name are both kept.
	 */
	private ConcurrentMap<String, ContactField> contactInfoList = new ConcurrentHashMap<String, ContactField>();
	/**
	 * Used as a set of field names (key and value are equal), filled in step with contactInfoList
	 * and read only by checkMandatoryField.
	 */
	private ConcurrentMap<String, String> checkingList = new ConcurrentHashMap<String, String>();
	private Collection<AuthorAccount> accounts = new ArrayList<AuthorAccount>();
	private Collection<Note> notes = new ArrayList<Note>();
	private long modifiedTime = -1;
	private long createdTime = -1;
	private SolrDocument existingDoc = null;

	public ContactInfo(long contactId, long createdTime, long modifiedTime) {
		this.contactId = contactId;
		this.createdTime = createdTime;
		this.modifiedTime = modifiedTime;
	}

	/**
	 * Nothing is stored if any argument is null or the value is empty, so an empty value never
	 * reaches the document.
	 */
	public void addInfoToContact(String label, String fieldName, String fieldValue, String fieldId) {
		if (label == null || fieldName == null || fieldValue == null || fieldValue.isEmpty() || fieldId == null) {
			return;
		}

		ContactField contactField = new ContactField(label, fieldName, fieldValue, fieldId);
		contactInfoList.put(fieldId, contactField);
		checkingList.put(fieldName, fieldName);
	}

	public ConcurrentMap<String, ContactField> getContactInfoList() {
		return this.contactInfoList;
	}

	/**
	 * Returns null when no fields were added or when any step throws. Both creation_time and
	 * modification_time are set to the current time in milliseconds, not to the stored created and
	 * modified times.
	 */
	public SolrInputDocument getSolrInputDocument(long contactId, long tenantId, String emailField, boolean update) {

		// The passed id is adopted only when this object holds a negative id, so the constructor's
		// id normally wins.
		if(this.contactId < 0)
			this.contactId = contactId;	
				
		Long currentTime = System.currentTimeMillis();
		// The empty check comes after the id is adopted, so the debug line can report the passed
		// id.
		if (contactInfoList.isEmpty()) {
			LOGGER.debug("contactId {} is empty", this.contactId);
			return null;
		}

		SolrInputDocument doc = new SolrInputDocument();
		String authoId = String.valueOf(this.contactId);
		String emailCustomField = emailField;

		try {
			String curFieldId = null;
			String curFieldName = null;
			
			
			// A non-empty SCC id replaces the numeric id as the document id and as the parent id
			// given to the child documents.
			if(SCCId != null && ! SCCId.isEmpty()) {
				
				authoId = SCCId;
			}
			
			doc.addField("tenant_Id", tenantId);
			doc.addField("id", Utilities.stringVal(authoId));
			doc.addField("objtype", "author");
			
			doc.addField("creation_time", currentTime);
			doc.addField("modification_time", currentTime);
		
			doc.setField("upd_src", "fcs_v_" + currentTime);
			
			doc.setField("five9Version", StartupProperties.getInstance().getFive9ReleaseVersion());
			
			String displayName = null;
			String firstName = null;
			String lastName = null;
			String emailVal = null;
			
			
			
			StringBuilder bldr = new StringBuilder();
			// Each field adds two entries; for example name "city", id "42", value "Oslo" gives
			// city=Oslo and FIELD_NAME_ID_city=42. addField appends, so two ids sharing one name
			// give that name two values.
			for (Map.Entry<String, ContactField> info : contactInfoList.entrySet()) {
				if (info == null) {
					continue;
				}

				curFieldId = Utilities.stringVal(info.getKey());

				ContactField contactField = info.getValue();
				if (curFieldId != null && contactField != null) {
					curFieldName = Utilities.stringVal(contactField.getFieldName());

					String fieldValue = Utilities.stringVal(contactField.getFieldValue());
					
					doc.addField(curFieldName, fieldValue);
					doc.addField("FIELD_NAME_ID_" + curFieldName, curFieldId);
					bldr.append(String.format("%s=%s, %s=%s, ", curFieldName, fieldValue, "FIELD_NAME_ID_" + curFieldName, curFieldId));
				}
			}

			// Runs after the loop, but it checks the name set filled by addInfoToContact rather
			// than the document itself.
			addTemplateFields(doc, emailCustomField);
						
			String avatar = updateNodeAccounts(doc, tenantId, authoId);
			if(avatar != null)
			{
				// setField replaces every earlier "avatar" value, including the empty default that
				// addTemplateFields adds when no avatar field was supplied.
				doc.setField("avatar", avatar);
				
				bldr.append(String.format("avatar=%s", avatar));
			}
			
			
			updateNodeNotes(doc, tenantId, authoId);

			
			LOGGER.debug("contactId[{}] - Vcc author node fields", authoId	);
					
			
		} catch (Exception e) {
			LOGGER.error("Exception in preparing to add contactId[{}] with emailCustomField[******]", contactId, e);
			return null;
		}
		return doc;
	}
	
	
	/**
	 * For each of nine names (the given email field plus eight fixed ones) that is absent from the
	 * name set, adds a default value (empty string or 0) and a fixed field-id string. The email
	 * field uses setField and the others use addField.
	 */
	private void addTemplateFields(SolrInputDocument contactDoc, String emailCustomField)
	{

	    if(!checkMandatoryField(emailCustomField)){
	    	
	    	contactDoc.setField(emailCustomField, "");
	    	contactDoc.setField("FIELD_NAME_ID_" + emailCustomField, "113");
	    }
	    if(!checkMandatoryField("influence_score")){
	    	contactDoc.addField("influence_score", 0);
	    	contactDoc.addField("FIELD_NAME_ID_" + "influence_score", "114");
	    }
	    if(!checkMandatoryField("spam_score")){
	    	contactDoc.addField("spam_score", 0);
	    	contactDoc.addField("FIELD_NAME_ID_" + "spam_score", "115");
	    }
	    if(!checkMandatoryField("enterprise_score")){
	    	contactDoc.addField("enterprise_score", 0);
	    	contactDoc.addField("FIELD_NAME_ID_" + "enterprise_score", "116");
	    }
	    if(!checkMandatoryField("gender")){
	    	contactDoc.addField("gender", 0);
	    	contactDoc.addField("FIELD_NAME_ID_" + "gender", "117");
	    }
	    if(!checkMandatoryField("birthday")){
	    	contactDoc.addField("birthday", "");
	    	contactDoc.addField("FIELD_NAME_ID_" + "birthday", "118");
	    }
	    if(!checkMandatoryField("timezone")){
	    	contactDoc.addField("timezone", "");
	    	contactDoc.addField("FIELD_NAME_ID_" + "timezone", "119");
	    }
	    if(!checkMandatoryField("bio")){
	    	contactDoc.addField("bio", "");
	    	contactDoc.addField("FIELD_NAME_ID_" + "bio", "120");
	    }
	    if(!checkMandatoryField("avatar")){
	    	contactDoc.addField("avatar", "");
	    	contactDoc.addField("FIELD_NAME_ID_" + "avatar", "121");
	    }

	}

	/**
	 * With no accounts, one placeholder child is added with id "<parentId>.0" and type "None", and
	 * null is returned. Otherwise, each account becomes a child with a random UUID id.
	 */
	private String updateNodeAccounts(SolrInputDocument contactDoc, long tenantId, String contactId)
	{
		String avatar = null;
		
		boolean checkAvatar = false;
	
		if (accounts.isEmpty()) {
			
			LOGGER.debug("contactId[{}] - VCC adding dummy account!", contactId);
		
			
			
			SolrInputDocument childDoc = new SolrInputDocument();
			
			childDoc.addField("id", contactId + ".0");
			childDoc.addField("objtype", "account");
			childDoc.addField("type", "None");
			contactDoc.addChildDocument(childDoc);
		} else {
			LOGGER.debug("contactId[{}] - VCC adding accounts count[{}]...", contactId, accounts.size());

			for (AuthorAccount item : accounts) {
				SolrInputDocument childDoc = new SolrInputDocument();
				
				childDoc.addField("id", Utilities.stringVal(UUID.randomUUID().toString()));
				childDoc.addField("objtype", "account");
				childDoc.addField("type", Utilities.stringVal(item.getType()));
				childDoc.addField("handle_name", Utilities.stringVal(item.getHandleName()));
				childDoc.addField("handle_id", Utilities.stringVal(item.getHandleName()));
				
				if(!checkAvatar)
				{
					String urlImage = Utilities.stringVal(item.getImageURL());
					 if (urlImage != null && urlImage.trim().length() > 5)
					 {
						 avatar = urlImage;
						 checkAvatar = true;
					 }
				}
				
				childDoc.addField("image_url", Utilities.stringVal(item.getImageURL()));
				childDoc.addField("update_time", Utilities.longVal(item.getUpdateTime()));
				childDoc.addField("relation", item.getRelation());
				childDoc.addField("profile_url", Utilities.stringVal(item.getProfileURL()));
				contactDoc.addChildDocument(childDoc);
			}
		}
		
		return avatar;
	}


	/**
	 * Adds nothing when there are no notes.
	 */
	private void updateNodeNotes(SolrInputDocument contactDoc, long tenantId, String contactId)
	{		
		if (!notes.isEmpty()) {
			LOGGER.debug("contactId[{}] - VCC adding notes count[{}]...", contactId, notes.size());
			String noteId = null;
			long createdTime = -1;
			
			for (Note item : notes) {
				SolrInputDocument childDoc = new SolrInputDocument();
				
				noteId = item.getId();

				// A null, empty or "-1" note id is replaced with a random UUID, so each child gets
				// an id.
				if(noteId == null || noteId.length() == 0 || "-1".equals(noteId))				
					noteId = UUID.randomUUID().toString();
					
				String agentId = item.getAgentId();
				
				// When a note has no agent id, the parent id is used in its place.
				if(agentId == null || agentId.length() == 0)
					agentId = contactId;
				
				childDoc.addField("id",  Utilities.stringVal(noteId));
				childDoc.addField("objtype", "note");
				
				// Integer division by 1000, so 12345 becomes 12; this one value is used for both
				// child timestamps.
				createdTime = item.getModificationTime() / 1000;
				
				childDoc.addField("creation_time", createdTime);
				childDoc.addField("modification_time", createdTime);
				childDoc.addField("note",Utilities.stringVal(item.getNote()));
				childDoc.addField("social_item_id", Utilities.stringVal(item.getSocialItemId()));
				childDoc.addField("author_id", contactId);
				childDoc.addField("name", Utilities.stringVal(item.getName()));
				childDoc.addField("agent_id", Utilities.stringVal(agentId));								
				
				contactDoc.addChildDocument(childDoc);
			}
		}
		
	}


	public void addAccount(AuthorAccount account) {
		accounts.add(account);
	}

	public Collection<AuthorAccount> getAccounts() {
		return accounts;
	}
	
	public void addNote(Note note) {
		notes.add(note);
	}

	public Collection<Note> getNotes() {
		return notes;
	}

	/**
	 * Looks at the names stored in the field values rather than at the name set; the comparison
	 * ignores case.
	 */
	public boolean checkMandatoryFieldOnMainList(String field) {
		for (Map.Entry<String, ContactField> info : contactInfoList.entrySet()) {
			if (field.equalsIgnoreCase(info.getValue().getFieldName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Compares names without regard to case. If the field is null and the set is not empty, the
	 * exception is swallowed and the method returns false.
	 */
	private boolean checkMandatoryField(String field) {
		try {
			for (Map.Entry<String, String> info : checkingList.entrySet()) {

				String fieldName = info.getKey();
				if (field.equalsIgnoreCase(fieldName.toLowerCase())) {
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}
	
	  public void setSCCId(String SCCContactId) {
		  	// A null argument throws NullPointerException from the String constructor.
		  	this.SCCId = new String(SCCContactId);  	
		  }
	  
	  public String getSCCId()
	  {
		  return SCCId;
	  }

	public long getCreationTime() {
		return createdTime;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public void setExistingSolrDoc(SolrDocument doc) {
		this.existingDoc = doc;
	}

	public SolrDocument getExistingSolrDoc() {
		return this.existingDoc;
	}
	
}
