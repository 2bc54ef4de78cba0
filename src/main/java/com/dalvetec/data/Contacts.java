/*
 * Holds the state for one sync pass: field definitions from two sources, contacts being built,
 * contacts that already exist with their Solr documents, deleted ids and SCC author ids. A contact
 * must be registered with addContact before addContactInfo, addAccountToContact or
 * addNoteToContact, which silently drop data for unknown ids. addContactInfo also drops a field
 * unless the SCC field map holds its id with a label equal apart from case. That map must
 * therefore be filled first with addSccField or setMapOfSccFields. clearMaps resets the
 * per-contact maps and keeps the field definitions.
 */
package com.dalvetec.data;

import com.syratec.sync.data.VccCrmContact;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.common.SolrDocument;

public class Contacts {
	// this map holds 
	// [key: five9 custom field id,  value: five9 custom field name].
	private ConcurrentMap<Long, FieldData> mapOfContactFields = new ConcurrentHashMap<Long, FieldData>();
	/**
	 * Same key and value shape as mapOfContactFields, for number fields.
	 */
	private ConcurrentMap<Long, FieldData> mapOfContactNumbers = new ConcurrentHashMap<Long, FieldData>();
	
	// this map holds SCC custom field which is matching to five9, used for comparition between five9 and socialcc fields
	// [key: SCC custom field id, value: SCC custom field label]. 
	private ConcurrentMap<Long, String> mapOfSccFields = new ConcurrentHashMap<Long, String>();
	
	/**
	 * Contacts being built for this pass, keyed by contact id; getSolrInputDocument is later
	 * called on these.
	 */
	private ConcurrentMap<Long, ContactInfo> mapOfContacts = new ConcurrentHashMap<Long, ContactInfo>();
	private ConcurrentMap<Long, ContactInfo> mapOfExistingContacts = new ConcurrentHashMap<Long, ContactInfo>();
	/**
	 * Used as a set: each deleted id maps to itself.
	 */
	private ConcurrentMap<Long, Long> mapOfDeletedContacts = new ConcurrentHashMap<Long, Long>();
	
	private ConcurrentMap<Long,String> mapOfSccAuthorId = new ConcurrentHashMap<Long, String>();
	

	private static final Logger LOGGER = LogManager.getLogger(Contacts.class);

	public Contacts() {
	}

	public void addSccContactId(long contactId, String SCCId)
	{
		mapOfSccAuthorId.put(contactId, SCCId);
	}
	
	public void addSccField(long fieldId, String fieldName) {
		mapOfSccFields.put(fieldId, fieldName);
	}
	
	/**
	 * Ids of 0 or less and null or empty names are ignored; a null value is still stored, and the
	 * same id replaces the earlier entry.
	 */
	public void addCustomField(long fieldId, String fieldName, String fieldValue) {
		if (fieldId <= 0 || fieldName == null || fieldName.isEmpty()) {
			return;
		}
		
		FieldData customField = new FieldData(String.valueOf(fieldId), fieldName, fieldValue);
		mapOfContactFields.put(fieldId, customField);
	}

	public void addContactNumber(long fieldId, String fieldName, String fieldValue) {
		if (fieldId <= 0 || fieldName == null || fieldName.isEmpty()) {
			return;
		}
		
		FieldData contactNumber = new FieldData(String.valueOf(fieldId), fieldName, fieldValue);
		mapOfContactNumbers.put(fieldId, contactNumber);
	}

	/**
	 * Ids of 0 or less are ignored. Adding an id again replaces its ContactInfo and discards the
	 * fields, accounts and notes already gathered for it.
	 */
	public void addContact(VccCrmContact vccCrmContact ) {		
			if(vccCrmContact.getContactId() > 0)
			{
				ContactInfo info = new ContactInfo(vccCrmContact.getContactId(), vccCrmContact.getCreatedTime(),vccCrmContact.getModifiedTime());
				mapOfContacts.put(vccCrmContact.getContactId(), info);
			}
	}
	
	public boolean checkContact(long contactId) {
		try {
			return mapOfContacts.containsKey(contactId);
		} catch (Exception e) {
		}
		
		return false;
	}

	public void addExistingContact(VccCrmContact vccCrmContact, SolrDocument doc) {
		
		if(vccCrmContact.getContactId() > 0)
		{
			ContactInfo info = new ContactInfo(vccCrmContact.getContactId(), vccCrmContact.getCreatedTime(),vccCrmContact.getModifiedTime());
			info.setExistingSolrDoc(doc);
			mapOfExistingContacts.put(vccCrmContact.getContactId(), info);
		}
	}

	public ConcurrentMap<Long, ContactInfo> getExistingContacts() {
		return mapOfExistingContacts;
	}

	/**
	 * Example: with SCC map {42:"City"}, fieldId "42" and fieldName "city" pass and are stored,
	 * while fieldId "43" is dropped. A null or non-numeric fieldId makes checkField throw
	 * NumberFormatException out of this method.
	 */
	public void addContactInfo(long contactId, String label, String fieldName, String fieldValue, String fieldId) {
		if (!checkContact(contactId) || fieldValue == null || fieldValue.isEmpty()) {
			return;
		}
		
		if (!checkField(fieldId, fieldName))
		{
			return;
		}
		
		mapOfContacts.get(contactId).addInfoToContact(label, fieldName, fieldValue, fieldId);
	}

	public void addAccountToContact(long contactId, AuthorAccount accountInfo) {		
		if (!checkContact(contactId)) {
			return;
		}

		if (accountInfo == null) {
			return;
		}
		
		mapOfContacts.get(contactId).addAccount(accountInfo);
	}

	public void addNoteToContact(long contactId, Note note) {		
		if (!checkContact(contactId)) {
			return;
		}

		if (note == null) {
			return;
		}
		
		mapOfContacts.get(contactId).addNote(note);
	}
	
	public FieldData getCustomField(long id) {
		FieldData customField = mapOfContactFields.get(id);
		if (customField == null) {
			return null;
		}
		return customField;
	}

	public FieldData getNumberField(long id) {
		FieldData contactNumbers = mapOfContactNumbers.get(id);
		if (contactNumbers == null) {
			return null;
		}
		return contactNumbers;
	}

	public ConcurrentMap<Long, ContactInfo> getMapOfContacts() {
		return mapOfContacts;
	}
	
	public ConcurrentMap<Long,String> getMapOfSccContacts()
	{
		return mapOfSccAuthorId;
	}

	/**
	 * Only the contacts being built are cleared; existing, deleted and SCC-id maps remain.
	 */
	public void clearMapOfContacts() {
		mapOfContacts.clear();
	}

	public ConcurrentMap<Long, ContactInfo> getMapOfExistingContacts() {
		return mapOfExistingContacts;
	}

	public int returnTotalCustomFields() {
		return mapOfContactFields.size();
	}
	
	public int returnTotalCustomNumbers() {
		return mapOfContactNumbers.size();
	}
	
	public int returnTotalContacts() {
		return mapOfContacts.size();
	}

	/**
	 * Logs each contact id at debug level; exceptions are logged, not rethrown.
	 */
	public void printAllInfo() {
		try {
			
			long cId;
			ContactInfo contactInfo = null;
			for (Map.Entry<Long, ContactInfo> contact : mapOfContacts.entrySet()) {				
				cId = contact.getKey();
				contactInfo = contact.getValue();

				LOGGER.debug("contact {}", cId);
				
				for (Map.Entry<String, ContactField> info : contactInfo.getContactInfoList().entrySet()) {
					
					String field = info.getKey();
					
					ContactField contactField = info.getValue();
					
				}
			}
		} catch (Exception e) {
			LOGGER.error("Exception with contact info", e);
		}
	}
	
	public void addDeletedContact(long contactId) {
		mapOfDeletedContacts.put(contactId, contactId);
	}
	
	public ConcurrentMap<Long, Long> getMapOfDeletedContacts() {
		return mapOfDeletedContacts;
	}

	/**
	 * True only when both field-definition maps are empty.
	 */
	public boolean checkMaps() {
		return mapOfContactFields.isEmpty() && mapOfContactNumbers.isEmpty();		
	}

	/**
	 * Parses the id as a long to look up the SCC label; the result is true only when a label
	 * exists and matches the name apart from case.
	 */
	public boolean checkField(String fieldId, String fieldName) {
		String fieldNameSCC = mapOfSccFields.get(Long.parseLong(fieldId));
		if (fieldNameSCC == null) {
			return false;
		} else if (!fieldNameSCC.equalsIgnoreCase(fieldName)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true when the SCC map is empty or when any custom field or number field fails
	 * checkField. Returns false when all of them match, and also when an exception is thrown and
	 * logged partway.
	 */
	public boolean checkFields() {
		if (mapOfSccFields == null || mapOfSccFields.isEmpty()) {
			LOGGER.debug("mapOfSccFields is empty");
			return true;
		}
		try {
			FieldData contactField = null;
			String fieldName = null;

			for (Map.Entry<Long, FieldData> field : mapOfContactFields.entrySet()) {
				contactField = field.getValue();
				fieldName = contactField.getFieldName();

				if (!checkField(contactField.getFieldId(), fieldName)) {
					return true;
				}
			}

			for (Map.Entry<Long, FieldData> field : mapOfContactNumbers.entrySet()) {
				contactField = field.getValue();
				fieldName = contactField.getFieldName();

				if (!checkField(contactField.getFieldId(), fieldName)) {
					return true;
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}

		LOGGER.debug("return FALSE");
		return false;
	}
	
	/**
	 * Merges both field maps into a new map keyed by id string; numbers are put second, so on an
	 * equal id the number's name wins.
	 */
	public ConcurrentHashMap<String, String> getMapOfCustomFields()
	{
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		
		
		for(Map.Entry<Long, FieldData> field: mapOfContactFields.entrySet())
		{
			map.put(field.getValue().getFieldId(), field.getValue().getFieldName());
		}
		for(Map.Entry<Long, FieldData> field: mapOfContactNumbers.entrySet())
		{
			map.put(field.getValue().getFieldId(), field.getValue().getFieldName());
		}
		
		
		return map;
	}

	/**
	 * Returns only the count of SCC fields; nothing is printed.
	 */
	public long printMapOfSccFields()
	{
		return mapOfSccFields.size();
	}	
	
	public boolean checkSccMap()
	{
		if (mapOfSccFields == null || mapOfSccFields.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Stores the caller's map itself, so later addSccField calls write into that same map.
	 */
	public void setMapOfSccFields(ConcurrentMap<Long, String> map)
	{
		mapOfSccFields = map;
	}

	/**
	 * Field-definition maps and the SCC field map are left in place for the next pass.
	 */
	public void clearMaps() {
		try {
			mapOfContacts.clear();
			mapOfExistingContacts.clear();
			mapOfDeletedContacts.clear();	
			
			mapOfSccAuthorId.clear();	
			
		} catch (Exception e) {
		}
		
	}
	
}
