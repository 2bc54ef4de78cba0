/*
 * Lists the tenant's attributes from AttributeManager, answered under the attributes message type,
 * through the ProfilesResource list flow.
 */
package com.renbelio.HFNReports;

import org.json.JSONArray;

public class AdminAttributesResource extends ProfilesResource {

	/**
	 * Gets all attributes.
	 */
	@Override
	JSONArray getTenantsList(Long tenantId) throws Exception {
		return AttributeManager.getAttributes(tenantId);
	}

	@Override
	int getMsgType() {
		return JSONResponse.MSG_GET_ATTRIBUTES;
	}
}
