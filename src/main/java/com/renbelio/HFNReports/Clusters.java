package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

/**
 * Static helper only; the private constructor blocks instantiation.
 */
final class Clusters {
  private Clusters(){}

  /**
   * Throws when the connection cannot be made, so an empty result means the tenant has no clusters.
   */
  public static JSONArray getTenantsClusters(Long tenantId) throws Exception
  {
    LoggerI log = Log5jImp.getInstance();
    log.debug("getTenantsClusters() From Database [%s]", tenantId);

    JSONArray result = new JSONArray();

    //get a data reader
    ODBCAccess odbcAccess = new ODBCAccess();

    //check for the connection
    if (odbcAccess.ConnectToContext(Reports.mODBCContext)) {

      try
      {
        //create the select for the query
        odbcAccess.CreatePrepareStatement("SELECT clusters.id, clusters.name FROM clusters, tenants where tenants.id = ? AND clusters.deletionTime = 0 AND tenants.id = clusters.tenantId");
        odbcAccess.SetField(1, tenantId);

        //perform the select
        ResultSet r = odbcAccess.Select();

        //add each cluster of the tenant
        while ( r.next() ) {
          // Each row is turned into JSON by IDNameRowMapper, in the order the database returns
          // them.
          result.put(IDNameRowMapper.apply(r));
        }//while ( r.next() )

      }
      finally
      {
        //disconnect
        odbcAccess.Disconnect();
      }//finally

    }//if ( odbcAccess.ConnectToContext(...) )
    else {
      throw new Exception("getTenantsClusters() no database connection");
    }

    return result;
  }
}
