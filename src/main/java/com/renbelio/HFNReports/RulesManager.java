/*
 * Builds ranked count reports from two MySQL tables for one tenant, for one profile or all
 * profiles, and for a ctime range. Each method loads the JDBC driver and connects through
 * ODBCAccess with the shared Reports.mODBCContext. It then binds four parameters in order and
 * turns each grouped row into a RulesData JSON entry, largest total first. Driver, connection and
 * query failures are logged, and the method returns whatever array it has built so far.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

public class RulesManager {
	
	
	/**
	 * Counts agentnextaction rows per guvnor value and returns them as id/value objects. The array
	 * stays empty if the driver is missing or the connection fails, because the if around the try
	 * then skips both the query and the Disconnect call.
	 */
	public JSONArray getNBATotals(Long tenantId, Long profileId, Long startPeriod, Long endPeriod) 
	{
    	JSONArray lvArray = new JSONArray();
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("tenantId[%s]:  getNBATotals   For Profile[%s] ",tenantId.toString(), profileId.toString());
	
        try {
            Class.forName("com.mysql.jdbc.Driver");
        }catch(ClassNotFoundException e)
        {
        	 log.exception(e, "tenantId[%s]:  getNBATotals - EXCEPTION drive name", tenantId.toString());
       	    return lvArray;
        }
    	
    	ODBCAccess odbcAccess = new ODBCAccess();
    	if(odbcAccess.ConnectToContext(Reports.mODBCContext))
		try 
		{
				    // profileId -1 selects all profiles
				    String lvParamProfile = " AND ";
				    // With -1 the clause becomes profileId > ?, and the same -1 is bound at slot
				    // 2, so the clause matches every profile id above -1.
				    if(profileId == -1)
				    {
				    	lvParamProfile += " profileId > ?";
				    }
				    else
				    {
				    	lvParamProfile+= " profileId = ?";
				    }
				    // Placeholders are bound in this order: tenantId, profileId, startPeriod,
				    // endPeriod. BETWEEN includes both ends. Reordering the clauses means
				    // renumbering the SetField calls.
				    String lvQuery = " SELECT count(1) as total ,guvnor FROM agentnextaction "
				    		+ " WHERE tenantId = ? "+lvParamProfile  
				    		+ " AND ctime BETWEEN ? AND ? group by guvnor" 
				    		+ " order by total desc";
				    
				 	odbcAccess.CreatePrepareStatement(lvQuery);
				 	odbcAccess.SetField(1, tenantId);
				 	odbcAccess.SetField(2, profileId);
				 	odbcAccess.SetField(3, startPeriod);
				 	odbcAccess.SetField(4, endPeriod);
				 	log.debug("tenantId[%s]:  getNBATotals - query [%s] [%s] [%s]",tenantId.toString(), lvQuery, startPeriod.toString(), endPeriod.toString());
			 		ResultSet r = odbcAccess.Select();
			 		
			 		while (r.next())
			 		{
			 			RulesData lvData = new RulesData();
			 			// The label is the group value, a separator and the count, for example "X
			 			// ----- Total: 12". It is cut to its first 150 characters, so a long group
			 			// value can push the total text out of the label.
			 			String lvLabel = r.getString("guvnor")+" ----- Total: "+r.getInt("total"); 
			 			int lvLen = lvLabel.length();
			 			if (lvLen > 150)
			 			{
		 		    		lvData.setId(lvLabel.substring(0, 150));
			 			}	
		 		 		else
		 		    		lvData.setId(lvLabel);
			 			// The count is also kept as the numeric value, so consumers need not parse
			 			// it back out of the label.
			 			lvData.setValue(r.getInt("total"));
			 			lvArray.put(lvData.toJSON());
			 		}
		 		} catch (Exception e) 
		 		{
		 			// Catches SQL and row-reading errors, and rows already added stay in the
		 			// returned array.
		 			log.exception(e, "tenantId[%s]:  getNBATotals - EXCEPTION ", tenantId.toString());
		 		}
        finally{
        	// Runs only when the connect call succeeded, and releases the connection after both
        	// success and failure.
        	odbcAccess.Disconnect();
		}
		return lvArray;
	}
	
	/**
	 * Same flow and return rules as getNBATotals, but it groups automatedrules rows by postTag
	 * instead of guvnor.
	 */
	public JSONArray getRulesTotals(Long tenantId, Long profileId, Long startPeriod, Long endPeriod) 
	{
    	JSONArray lvArray = new JSONArray();
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("tenantId[%s]:  getRulesTotals   For Profile[%s] ",tenantId.toString(), profileId.toString());
	
        try {
            Class.forName("com.mysql.jdbc.Driver");
        }catch(ClassNotFoundException e)
        {
        	 log.exception(e, "tenantId[%s]:  getRulesTotals - EXCEPTION drive name", tenantId.toString());
       	    return lvArray;
        }
    	
    	ODBCAccess odbcAccess = new ODBCAccess();
    	if(odbcAccess.ConnectToContext(Reports.mODBCContext))
		try 
		{
				    // profileId -1 selects all profiles
				    String lvParamProfile = " AND ";
				    if(profileId == -1)
				    {
				    	lvParamProfile += " profileId > ?";
				    }
				    else
				    {
				    	lvParamProfile+= " profileId = ?";
				    }
				    String lvQuery = " SELECT count(1) as total ,postTag FROM automatedrules "
				    		+ " WHERE tenantId = ? "+lvParamProfile  
				    		+ " AND ctime BETWEEN ? AND ? group by postTag" 
				    		+ " order by total desc";
				    
				 	odbcAccess.CreatePrepareStatement(lvQuery);
				 	odbcAccess.SetField(1, tenantId);
				 	odbcAccess.SetField(2, profileId);
				 	odbcAccess.SetField(3, startPeriod);
				 	odbcAccess.SetField(4, endPeriod);
			 		log.debug("tenantId[%s]:  getRulesTotals - query [%s] [%s] [%s]",tenantId.toString(), lvQuery, startPeriod.toString(), endPeriod.toString());
			 		ResultSet r = odbcAccess.Select();
			 		
			 		while (r.next())
			 		{
			 			RulesData lvData = new RulesData();
  			 			String lvLabel = r.getString("postTag")+" ----- Total: "+r.getInt("total"); 
			 			int lvLen = lvLabel.length();
			 			if (lvLen > 150)
			 			{
		 		    		lvData.setId(lvLabel.substring(0, 150));
			 			}	
		 		 		else
		 		    		lvData.setId(lvLabel);
			 			lvData.setValue(r.getInt("total"));
			 			lvArray.put(lvData.toJSON());
			 		}
		 		} catch (Exception e) 
		 		{
		 			log.exception(e, "tenantId[%s]:  getRulesTotals - EXCEPTION ", tenantId.toString());
		 		}
        finally{
        	odbcAccess.Disconnect();
		}
		return lvArray;
	}
}
