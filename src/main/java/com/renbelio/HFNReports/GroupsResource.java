/*
 * Lists the tenant's groups from Groups under the groups message type, through the
 * ProfilesResource flow.
 */
package com.renbelio.HFNReports;

import org.json.JSONArray;

public class GroupsResource extends ProfilesResource {

	/**
	 * Gets all groups.
	 */
	@Override
	JSONArray getTenantsList(Long tenantId) throws Exception {
		return Groups.getTenantsGroups(tenantId);
	}

	@Override
	int getMsgType() {
		return JSONResponse.MSG_GET_GROUPS;
	}
}
