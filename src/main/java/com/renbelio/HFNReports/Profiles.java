package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

final class Profiles {

	private final static LoggerI log = Log5jImp.getInstance();

	private Profiles() {}

	/**
	 * Returns all registered profiles for a tenant (determined by the "tenantId" parameter).
	 * @param tenantId
	 * @return a list of profile JSON objects ({"id": {long}, "name": "{String}", "tenantId": {long}} ...)
	 * @throws Exception error or connection problem
	 */
	public static JSONArray getTenantsProfiles(Long tenantId) throws Exception {
		log.debug("");
		log.debug("getTenantsProfiles() From Database tenant[%s]", tenantId);
		log.debug("  starttime %s", System.currentTimeMillis()/1000);
		log.debug("");

		ODBCAccess odbcAccess = null;
		ResultSet r = null;
		JSONArray result = new JSONArray();

		odbcAccess = new ODBCAccess();
		if ( odbcAccess.ConnectToContext(Reports.mODBCContext) ) {
			try {
				odbcAccess.CreatePrepareStatement("SELECT profiles.id, profiles.name, profiles.tenantId FROM profiles WHERE profiles.tenantId = ? AND profiles.deletionTime = 0");
				odbcAccess.SetField(1, tenantId);
				r = odbcAccess.Select();
				while (r.next()) {
					result.put(IDNameRowMapper.apply(r));
				}
			} finally {
				odbcAccess.Disconnect();
			}
		} else {
			throw new Exception("getTenantsProfiles() no database connection");
		}

		log.debug("");
		log.debug("  endtime %s", System.currentTimeMillis()/1000);
		log.debug("");

		return result;
	}

}
