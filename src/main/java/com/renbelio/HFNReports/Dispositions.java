/*
 * Loads the tenant's dispositions as id and name pairs, each row mapped by IDNameRowMapper.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

final class Dispositions {

	/**
	 * Private constructor: the class only offers the static lookup.
	 */
	private Dispositions() {}

	/**
	 * Returns id and name of the tenant's dispositions; throws when the connection fails.
	 */
	public static JSONArray getTenantsDispositions(Long tenantId) throws Exception {
		LoggerI log = Log5jImp.getInstance();
		log.debug("getTenantsDispositions() From Database [%s]", tenantId);
		JSONArray result = new JSONArray();
		ODBCAccess odbcAccess = new ODBCAccess();
		// Unlike the report classes, a failed connection throws instead of returning an empty
		// list, and query errors propagate to the caller; finally still disconnects on every path
		// after connecting.
		if (odbcAccess.ConnectToContext(Reports.mODBCContext)) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT dispositions.id, dispositions.disposition AS name FROM dispositions WHERE dispositions.tenantid = ?");
				odbcAccess.SetField(1, tenantId);
				ResultSet r = odbcAccess.Select();
				while (r.next()) {
					result.put(IDNameRowMapper.apply(r));
				}
			} finally {
				odbcAccess.Disconnect();
			}
		} else {
			throw new Exception("getTenantsDispositions() no database connection");
		}
		return result;
	}
}
