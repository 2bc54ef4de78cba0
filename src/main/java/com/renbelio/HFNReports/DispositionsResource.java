/*
 * Lists the tenant's dispositions from Dispositions, answered under the dispositions message type,
 * through the ProfilesResource list flow.
 */
package com.renbelio.HFNReports;

import org.json.JSONArray;

public class DispositionsResource extends ProfilesResource {

	/**
	 * Gets all dispositions.
	 */
	@Override
	JSONArray getTenantsList(Long tenantId) throws Exception {
		return Dispositions.getTenantsDispositions(tenantId);
	}

	@Override
	int getMsgType() {
		return JSONResponse.MSG_GET_DISPOSITIONS;
	}
}
