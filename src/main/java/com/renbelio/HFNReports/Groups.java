/*
 * Loads a tenant's non-deleted groups as a JSON array, with one entry per row built by
 * IDNameRowMapper. The class has only static members, and its private constructor prevents
 * instances.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

final class Groups {
   
   private Groups()
   {
      
   }
   
   public static JSONArray getTenantsGroups(final Long tenantId) throws Exception
   {
     final LoggerI log = Log5jImp.getInstance();
 
      log.debug("getTenantsGroups() From Database [%s]", tenantId);
      JSONArray result = new JSONArray();
      ODBCAccess odbcAccess = new ODBCAccess();
      if (odbcAccess.ConnectToContext(Reports.mODBCContext)) {
          try {
             // The join with tenants limits rows to the tenant id bound to the single placeholder.
             // Rows with a nonzero deletionTime are left out.
             odbcAccess.CreatePrepareStatement("SELECT groups.id, groups.name FROM groups, tenants where tenants.id = ? AND groups.deletionTime = 0 AND tenants.id = groups.tenantId");
             // Tenant id
             odbcAccess.SetField(1, tenantId);
             ResultSet r = odbcAccess.Select();         
             while (r.next()) {
                result.put(IDNameRowMapper.apply(r));
             }
          }
          finally {
             // Disconnect runs even when the query or row mapping throws; the exception then
             // propagates to the caller.
             odbcAccess.Disconnect();
          }
       } else {
          // Unlike the report queries, a failed connection is raised as an error here rather than
          // returned as an empty result.
          throw new Exception("getTenantsGroups() no database connection");
       }
       return result;
   }
}
