package com.soldarex.data;

import com.dalvetec.data.AuthorAccount;
import com.dalvetec.data.ContactField;
import com.dalvetec.data.FieldData;
import com.dalvetec.data.Note;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.common.SolrDocument;

/**
 * Per-sync holding area for contacts, their field definitions and deleted ids, keyed by numeric
 * id.
 */
@Deprecated
public class Contacts {

	private ConcurrentMap<Long, FieldData> mapOfContactFields = new ConcurrentHashMap<Long, FieldData>();
	private ConcurrentMap<Long, FieldData> mapOfContactNumbers = new ConcurrentHashMap<Long, FieldData>();
	private ConcurrentMap<Long, ContactInfo> mapOfContacts = new ConcurrentHashMap<Long, ContactInfo>();
	private ConcurrentMap<Long, SolrDocument> mapOfExistingContacts = new ConcurrentHashMap<Long, SolrDocument>();
	private ConcurrentMap<Long, Long> mapOfDeletedContacts = new ConcurrentHashMap<Long, Long>();
	private ConcurrentMap<Long, String> mapOfSccFields = new ConcurrentHashMap<Long, String>();
	private static final Logger LOGGER = LogManager.getLogger(Contacts.class);

	
	public void addSccField(long id, String name) {
			mapOfSccFields.put(id, name);
			}
	/**
	 * Method adds a custom field to this class
	 * @param key
	 * @param id
	 * @param name
	 */
	public void addCustomField(long key, String id, String name) {
		// Keys of zero or less, and null or empty ids, are ignored without notice. The same rule
		// applies to addContactNumber.
		if (key > 0 && id != null && !id.isEmpty()) {
			FieldData entry = new FieldData(String.valueOf(key), id, name);
			mapOfContactFields.put(key, entry);
		}// end if
		return;
	}// end addContactField

	public void addContactNumber(long key, String id, String name) {
		if (key > 0 && id != null && !id.isEmpty()) {
			FieldData entry = new FieldData(String.valueOf(key), id, name);
			mapOfContactNumbers.put(key, entry);
		}// end if
		return;
	}// end addContactNumber

	/**
	 * method adds a contact to the map
	 * @param id
	 */
	public void addContact(long id) {
		LOGGER.debug("    --new contact in SOLR--");
		LOGGER.debug("adding contact to new contacts map {}",  id);
		// Ids of zero or less are logged but never stored, so later info, accounts and notes for
		// them are dropped.
		if (id > 0) {
			ContactInfo ci = new ContactInfo(id);
			mapOfContacts.put(id, ci);
		}
		return;
	}// end addContact

	/**
	 * Method to check if a contact has been created
	 * @param id
	 * @return
	 */
	public boolean checkContact(long id) {
		try {
			return mapOfContacts.containsKey(id);
		} catch (Exception e) {
			LOGGER.error("Exception with contact info",e);
		}// end try/catch
		return false;
	}

	/**
	 * Method to add an existing contact to the contacts object
	 * @param id
	 * @param doc
	 */
	public void addExistingContact(long id, SolrDocument doc) {
		LOGGER.debug("    --existing contact in SOLR--");
		LOGGER.debug("adding contact to existing contacts map {}", id );
		if (id > 0) {
			mapOfExistingContacts.put(id, doc);
		} 
		LOGGER.debug("total items on this map {}", mapOfExistingContacts.size());
		return;
	}// end addExistingContact

	public ConcurrentMap<Long, SolrDocument> getExistingContacts(){
		return mapOfExistingContacts;
	}//end getExistingContacts

	/**
	 * Method checks to see if a contact has been created
	 * If contact exists, info is added to map
	 * @param contactId
	 * @param type
	 * @param id
	 * @param name
	 * @param primary
	 */
	public void addContactInfo(long contactId, String type, String id, String name, String primary) {
		// Info for a contact that addContact never registered is dropped without notice.
		if (!checkContact(contactId)) { //check contact id
			return;
		} else {
			if (name == null || name.isEmpty()) {
				return;
			}//end if
			ContactInfo ci = mapOfContacts.get(contactId);
			// This branch only runs if the contact was removed between the check and the get. The
			// new object is then put back under the same id.
			if (ci == null) {
				ci = new ContactInfo(contactId);
			}// end if
			// The arguments are passed on as type, name, value and id, so this method's id is used
			// as the field name, its name as the value, and primary as the key.
			ci.addInfoToContact(type, id, name, primary);
			mapOfContacts.put(contactId, ci);
		}// end if/else
		return;
	}// end addContactInfo

	/**
	 * method adds an Author Account to a contact in the map
	 * checks to see if contact exists first
	 * @param id
	 * @param account
	 */
	public void addAccountToContact(long id, AuthorAccount account) {
		if (!checkContact(id)) {
			return;
		} else {
			if (account == null) { //if account is null then do not do anything
				return;
			}//end if
			ContactInfo ci = mapOfContacts.get(id);
			if (ci == null) {
				ci = new ContactInfo(id);
			}// end if
			ci.addAccount(account);
			mapOfContacts.put(id, ci);
		}// end if/else
		return;
	}// end addAccountForContact

	
	/**
	 * Method adds a note to a contact id
	 * @param id
	 * @param note
	 */
	public void addNoteToContact(long id, Note note) {
		if (!checkContact(id)) {
			return;
		} else {
			if (note == null) { //if note is null then do not do anything
				return ;
			}// end if
			ContactInfo ci = mapOfContacts.get(id);
			if (ci == null) {
				ci = new ContactInfo(id); 
			}//end if
			ci.addNote(note);
			mapOfContacts.put(id, ci);
		}// end if/else
		return;
	}//end addNoteToContact

	/**
	 * Returns the details of an individual custom field, indicated by contact field ID.
	 * @param k
	 * @return
	 */
	public FieldData getCustomField(long k) {
		FieldData tp = mapOfContactFields.get(k);
		if (tp == null) {
			return null;
		} else {
			return tp;
		}// end if/else
	}// end getCustomField
	
	public FieldData getNumberField(long k) {
		FieldData tp = mapOfContactNumbers.get(k);
		if (tp == null) {
			return null;
		} else {
			return tp;
		}// end if/else
	}// end getNumberField

	/**
	 * method gets the map of contacts
	 * @return
	 */
	public ConcurrentMap<Long, ContactInfo> getMapOfContacts() {
		return mapOfContacts;
	}// end getMapOfContacts

	/**
	 * If we know that we no longer need the map of contacts, we can clean it to save memory.
	 */
	public void clearMapOfContacts() {
		mapOfContacts.clear();
	}// end clearMapOfContacts

	/**
	 * method to return a map of existing solr contacts
	 * @return
	 */
	public ConcurrentMap<Long, SolrDocument> getMapOfExistingContacts() {
		return mapOfExistingContacts;
	}// end getMapOfExistingContacts

	/**
	 * method to return the total number of custom fields on map
	 * @return
	 */
	public int returnTotalCustomFields() {
		return mapOfContactFields.size();
	}// end returnTotalCustomFields
	
	public int returnTotalCustomNumbers() {
		return mapOfContactNumbers.size();
	}// end returnTotalCustomNumbers

	/**
	 * returns the total number of contacts to be added to SCC
	 * @return
	 */
	public int returnTotalContacts() {
		return mapOfContacts.size();
	}// end returnTotalContacts

	/**
	 * method to print information from the contacts map
	 */
	public void printAllInfo() {
		try {
			Iterator<Map.Entry<Long, ContactInfo>> it = mapOfContacts.entrySet().iterator();
			long id;
			while (it.hasNext()) {
				Map.Entry<Long, ContactInfo> entry = it.next();
				id = entry.getKey();
				ContactInfo ci = entry.getValue(); //ci contact info object
				LOGGER.debug("  contact {}", id);
				ConcurrentMap<String, ContactField> map = ci.getContactFieldList(); //pull our map of object contact fields
				for (Map.Entry<String, ContactField> entry2 : map.entrySet()) { //look through our fields for a contact
					String key = entry2.getKey();
					ContactField tf = entry2.getValue();
				}//end for loop
			}//end while
		}catch(Exception e){
			LOGGER.error("Exception with contact info",e);
		} //end trycatch

	}//end printMap


	/**
	 * method to add a deleted contact to the list
	 * @param id
	 */
	public void addDeletedContact(long id) {
		mapOfDeletedContacts.put(id, id);
	}//end addDeletedContact

	/**
	 * method to return the map of deleted contacts
	 * @return
	 */
	public ConcurrentMap<Long, Long> getMapOfDeletedContacts() {
		return mapOfDeletedContacts;
	}// end getMapOfDeletedContacts

	/**
	 * method to check if both maps are empty
	 * @return
	 */
	public boolean checkMaps() {
		if (mapOfContactFields.isEmpty() && mapOfContactNumbers.isEmpty()) { //check both maps before proceeding
			return true;
		} else {
			return false;
		}//end if
	}//end checkMaps

	/**
	 * method to check if the scc field id has the same name
	 * @param id
	 * @param name
	 * @return
	 */
	public boolean checkField(String id, String name) {
		// Throws NumberFormatException when id is not numeric. checkFields catches it and ends up
		// returning false.
		String temp = mapOfSccFields.get(Long.parseLong(id));
		if (temp == null){ //check if returned value is null
			return false;
		}else{
		//check if the strings are not the same return false
		if(!temp.equalsIgnoreCase(name)){
			return false;
		}
		LOGGER.debug("returning true");
		return true;
		}//end if
		 
	}//end checkField

	/**
	 * method to check for any changes in custom files or phone numbers
	 * @return
	 */
	public boolean checkFields() {
		try {
			// With no SCC field list loaded, every field counts as changed.
			if (mapOfSccFields == null || mapOfSccFields.isEmpty()){ //check if scc field is null. If null return back true
				LOGGER.debug("mapOfSccFields is empty");
				return true;
			}else {
				//run through the scc field map and compare to our custom map
				for (Map.Entry<Long, FieldData> tempInfo : mapOfContactFields.entrySet()) {
					boolean bReturn=checkField(tempInfo.getValue().getFieldId(),tempInfo.getValue().getFieldName()) ;				
					if (bReturn==false){
					  return true;
					}
				}//end for loop
				 for (Map.Entry<Long, FieldData> tempInfo : mapOfContactNumbers.entrySet()) {
						boolean bReturn=checkField(tempInfo.getValue().getFieldId(),tempInfo.getValue().getFieldName());				
						if (bReturn==false){
							return true;
						 }
					}//end for loop 
			}//end else
		} catch (Exception e) {
			LOGGER.error("Exception with contact fields check",e);
		}// end try catch
		LOGGER.debug("return FALSE");
		return false;
	}// end checkFields


	/**
	 * method to return a hashmap of fields for auto-map
	 * @return
	 */
	public ConcurrentHashMap<String, String> getMapOfCustomFields() {
		// Custom fields and numbers go into one map keyed by field id. When ids collide, the
		// number entry wins because it is written second.
		ConcurrentHashMap<String, String> customMap = new ConcurrentHashMap<String, String>(); //map to be returned
		//loop through each and get the ID and Name
		for (Map.Entry<Long, FieldData> entry : mapOfContactFields.entrySet()) {
			//Build out list of fields
			customMap.put(entry.getValue().getFieldId(), entry.getValue().getFieldName());
		}// end for
		for (Map.Entry<Long, FieldData> entry : mapOfContactNumbers.entrySet()) {
			//Build out list of numbers
			customMap.put(entry.getValue().getFieldId(), entry.getValue().getFieldName());
		}// end for
		return (customMap);
	}//end getMapOfCustomFields
	
	/**
	 * Despite the name, this only returns how many SCC fields are held.
	 */
	public long printMapOfSccFields(){
		return mapOfSccFields.size();
	}//end printMapOfSccFields

	/**
	 * check for the passed scc initial fields
	 * @return
	 */
	public boolean checkSccMap(){
		if (mapOfSccFields == null || mapOfSccFields.isEmpty()){ //check if scc field is null. If null return back true
			return true;
		}else {
			return false;
		}//end if
	}//checkSccMap
	
}// end Contacts
