/*
 * Builds per-tenant report buckets of counted items for a publish-time window, each returned as a
 * map of AttributesData. Each loader loads the JDBC driver class, opens its own connection, runs a
 * parameterised query and closes the connection in a finally block. Failures are logged and become
 * a null result rather than an exception. LoadCoxSourceTagDataNew counts in Java after fetching
 * item ids and their attribute values through Utilities, while the other two loaders let the
 * database count.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AttributesManager {

	
	/**
	 * Collects ids of items the tenant published between startTime and endTime and attaches each
	 * item's value for a fixed attribute id. It then counts items per value and returns one entry
	 * per value with a known name, keyed by value id. Returns null if the driver is missing, the
	 * connection fails, no items match, the attribute lookup returns null, or anything throws.
	 */
	public Map<String,AttributesData> LoadCoxSourceTagDataNew(Long tenantId, JSONArray attributes, Long startTime, Long endTime){
		LoggerI log = Log5jImp.getInstance();
        log.debug("");
        
        String name = "coxSourceTag";
        
        try
        {
        try
        {
            // Loading the driver class registers it with DriverManager; a missing class ends the
            // call with null.
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch(ClassNotFoundException e)
        {
            log.exception(e, "tenantId[%s]:  AttributesManager::LoadCoxSourceTagDataNew - EXCEPTION drive name",  tenantId.toString());
            return null;
        }

  
        
        Map<String, Item> items = new HashMap<>();
        Map<String, AttributesData> lvMapOfData = new HashMap<>();
        
        
        String lvQuery =
                "SELECT id FROM socialitems " +
                "WHERE socialitems.tenantId = ? AND datePublished BETWEEN ? AND ? " ;
        
        log.debug("AttributesManager::LoadCoxSourceTagDataNew query [%s]", lvQuery);
        

        ODBCAccess odbcAccess = new ODBCAccess();
        try
        {
            // The finally block still runs on this early return, so Disconnect is called even when
            // connecting failed.
            if (!odbcAccess.ConnectToContext(Reports.mODBCContext))  return null;
            

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, startTime);
            odbcAccess.SetField(3, endTime);
            
            ResultSet r = odbcAccess.Select();
            
            while (r.next()) {
                String itemId = r.getString("id");

                // Null ids are skipped, and a repeated id overwrites the earlier Item, so each id
                // appears once.
                if (itemId != null){
                	Item lvItem = new Item();
                	lvItem.setId(itemId);
                    items.put(itemId, lvItem);	
                }
                	
            }


        } catch (Exception e) {
            log.exception(e, "EXCEPTION:: AttributesManager::LoadTenantAttribute SELECT");
            return null;
        } finally {
            odbcAccess.Disconnect();
        }
        
        log.debug("");
		log.debug("1 - total items %s", items.size());
		log.debug("");
        

		// With no items there is nothing to count, and the result is null rather than an empty
		// map.
		if (items.size() == 0)
			return null;
        
        
        
        Map<String, Item> attrItems = Utilities.loadAttributesForCoxByItems(items, "bf83b068-d0a1-4d91-9332-4f2ef7710fde");
  		
  		if (attrItems == null)
  			return null;
  		

  		Map<String, String> attValueNames = Utilities.loadAttributesValuesFromId(tenantId, "bf83b068-d0a1-4d91-9332-4f2ef7710fde");

  		
  		log.debug("");
		log.debug("2 - total attrItems %s", attrItems.size());
		log.debug("");

		// items is replaced by the merged map, and both the counting and the loop below read this
		// new map.
		items = Utilities.loadItemsWithAttributes(items, attrItems, true);
		

		Map<String, Integer> valueTotals = calculateTotals(items);
		

		// Example: three items with values A, A and B give totals A=2 and B=1. The loop writes A
		// twice with the same data, leaving two entries. Items whose value has no name in
		// attValueNames are left out.
		for (Map.Entry<String, Item> item : items.entrySet()) {

			
			// A failure on one item is logged, and the loop continues with the next.
			try {
				
				String attId = item.getValue().getAttrId();
				String attValue = attValueNames.get(item.getValue().getAttrValue());
				
				if (attValue != null) {
					AttributesData attributeVale = new AttributesData(name, attId, attValue, valueTotals.get(item.getValue().getAttrValue()));
					lvMapOfData.put(item.getValue().getAttrValue(), attributeVale);
				}
				

			} catch (Exception e) {
				log.exception(e, "EXCEPTION:: exception creating new source tag");
			}
			

		}
        
        return lvMapOfData;
        }
        
        catch (Exception e){
            log.exception(e, "EXCEPTION:: AttributesManager::LoadTenantAttribute");
            return null;
        }
       	}
	
	/**
	 * Counts items per attribute value, starting at 1 the first time a value is seen. Items
	 * sharing a value, including a null value, accumulate under the same key.
	 */
	private Map<String, Integer> calculateTotals(Map<String, Item> items) {
	
		Map<String, Integer> lvRes = new HashMap<>();
		
		for (Map.Entry<String, Item> item : items.entrySet()){
			
			String value = item.getValue().getAttrValue();
			Integer total = lvRes.get(value);
			if(total == null)
				total = 1;
			else total++;
			
			lvRes.put(value, total);
		}
		
		return lvRes;
	}
	
	/**
	 * Counts, per value name, the tenant's items published in the window whose attribute id equals
	 * name, leaving out rows with attValueId -1. The result is keyed by value name. The name
	 * argument is bound as the fourth query parameter and is also stored as each entry's attId.
	 */
	public Map<String,AttributesData> LoadCoxSourceTagData(Long tenantId, String name, Long startTime, Long endTime){

        LoggerI log = Log5jImp.getInstance();
       
        
        try{
        try
        {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch(ClassNotFoundException e)
        {
            log.exception(e, "tenantId[%s]:  AttributesManager::LoadCoxSourceTagData - EXCEPTION drive name",  tenantId.toString());
            return null;
        }

  
        String lvQuery =
                "SELECT  count(1) AS Total , itemsAttributes.attributeValue AS attValueId, attributesvalues.attributevalue as valueName FROM socialitems " +
                "LEFT JOIN itemsAttributes ON itemsAttributes.itemId = socialitems.id " +
                "LEFT JOIN attributesvalues ON itemsAttributes.attributeValue = attributesvalues.attvalueId " +
                " WHERE socialitems.tenantId = ? "+ 
                "  AND datePublished BETWEEN ? AND ?  AND  itemsAttributes.attributeId = ? " + 
                " AND attValueId != -1 "+
                " GROUP BY valueName ";
        
        log.debug("AttributesManager::LoadTenantAttribute [%s]", lvQuery);
        

        ODBCAccess odbcAccess = new ODBCAccess();
        try
        {
            if (!odbcAccess.ConnectToContext(Reports.mODBCContext))  return null;
            

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, startTime);
            odbcAccess.SetField(3, endTime);
            odbcAccess.SetField(4, name);
            
            ResultSet r = odbcAccess.Select();


            

            Map<String, AttributesData> lvMapOfData = new HashMap<>();

            // GROUP BY is on valueName, so each name arrives once and put never replaces an
            // earlier entry. A null name from the left join becomes a null key.
            while (r.next()) {
                AttributesData attributeVale = new AttributesData(name,r.getString("attValueId"), r.getString("valueName"), r.getInt("Total"));
                lvMapOfData.put(r.getString("valueName"), attributeVale);
            }


            return lvMapOfData;
        } catch (Exception e) {
            log.exception(e, "EXCEPTION:: AttributesManager::LoadTenantAttribute SELECT");
        } finally {
            odbcAccess.Disconnect();
        }
        
                
        // Reached only after the inner catch logs an error; the finally block has already closed
        // the connection.
        return null;
        }
        
        catch (Exception e){
            log.exception(e, "EXCEPTION:: AttributesManager::LoadTenantAttribute");
            return null;
        }
	}
	
	/**
	 * Splits the tenant's volumeReports rows published in the window into two buckets, "Spam" and
	 * "NoSpam". Both keys are always returned unless an error or failed connection yields null.
	 */
	public Map<String,AttributesData> LoadSourceTagData(Long tenantId, Long startTime, Long endTime){


        LoggerI log = Log5jImp.getInstance();
        
        try{
        try
        {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch(ClassNotFoundException e)
        {
            log.exception(e, "tenantId[%s]:  AttributesManager::LoadSourceTagData - EXCEPTION drive name",  tenantId.toString());
            return null;
        }


        // A row counts as spam when manualSPAM is 1, or when manualSPAM is -1 and SPAMScore is 1.
        String lvQuery =
                "SELECT count(1) as total,  sum( if(  " +
                "(manualSPAM = 1  OR (manualSPAM = -1 AND SPAMScore = 1))" +
                "  ,1,0) )    as spam " +  
                " FROM volumeReports " + 
                "  WHERE tenantId = ? "+ 
                " AND datePublished BETWEEN ? AND ? ";
        
        log.debug("AttributesManager::LoadTenantAttribute [%s]", lvQuery);
        

        ODBCAccess odbcAccess = new ODBCAccess();
        try
        {
            if (!odbcAccess.ConnectToContext(Reports.mODBCContext))  return null;
            

            odbcAccess.CreatePrepareStatement(lvQuery);
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, startTime);
            odbcAccess.SetField(3, endTime); 
            
            ResultSet r = odbcAccess.Select();


            int total = 0;
            int spam = 0;
            Map<String, AttributesData> lvMapOfData = new HashMap<>();
            // An aggregate without GROUP BY returns one row even when nothing matches. SUM over no
            // rows is SQL NULL, which getInt reads as 0, so both counts stay 0.
            if(r.next()){
            	total = r.getInt("total");
            	spam = r.getInt("spam");
            	
            }
            
            
            // NoSpam is derived by subtraction: total 10 with spam 3 gives NoSpam 7 and Spam 3.
            AttributesData attributeVale = new AttributesData("NoSpam", "NoSpam", "NoSpam", total-spam);
            lvMapOfData.put("NoSpam", attributeVale);
            
            attributeVale = new AttributesData("Spam", "Spam", "Spam", spam);
            lvMapOfData.put("Spam", attributeVale);
            


            return lvMapOfData;
        } catch (Exception e) {
            log.exception(e, "EXCEPTION:: AttributesManager::LoadTenantAttribute SELECT");
        } finally {
            odbcAccess.Disconnect();
        }
        
                
        return null;
        }
        
        catch (Exception e){
            log.exception(e, "EXCEPTION:: AttributesManager::LoadTenantAttribute");
            return null;
        }
        
		
	}
}
