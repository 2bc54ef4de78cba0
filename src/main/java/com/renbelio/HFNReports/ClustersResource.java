/*
 * Lists the tenant's clusters from Clusters, answered under the clusters message type, through the
 * ProfilesResource list flow.
 */
package com.renbelio.HFNReports;

import org.json.JSONArray;

public class ClustersResource extends ProfilesResource {

	/**
	 * Gets all clusters.
	 */
	@Override
	JSONArray getTenantsList(Long tenantId) throws Exception {
		return Clusters.getTenantsClusters(tenantId);
	}

	@Override
	int getMsgType() {
		return JSONResponse.MSG_GET_CLUSTERS;
	}
}
