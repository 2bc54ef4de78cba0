/*
 * Handles update (POST) and delete (DELETE) of one cluster for the tenant named in the request.
 * Both handlers resolve the tenant id from the "tenantName" attribute, ask the request's
 * TenantContext to check access to the cluster's tenant, and only then hand a callback to
 * buildResponse that does the database work and fills in the response. If the database call
 * reports failure, the callback sets a status code, and the update then returns without cluster
 * data.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.context.TenantContext;

import java.util.Map;

import org.json.JSONArray;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Post;

/**
 * ClusterResourceV2 extends {@link BaseResource} and updates or deletes
 * a cluster of a tenant.
 */
public class ClusterResourceV2 extends BaseResource {

    @Post
    public Representation handleCreateCluster(Representation entity) {
        final Map<String, String> params = getAttributes("Handle update a cluster");
        final Map<String, String> form = getPostParams(entity);
        final String id = form.get("id");

        String lvTenantName = Utilities.getRequestAttributeValueWithFallback(getRequest(), "tenantName");
        long tenantId = Tenants.getTenantId(lvTenantName);
        TenantContext.get(getRequest()).checkTenantAccess(Clusters.getClusterTenant(tenantId, id));

        // The cluster id is parsed inside the callback, so a missing or non-numeric "id" form
        // field throws NumberFormatException there, after the access check has already run.
        return buildResponse(25,
                response -> {
                    Long clusterId = Long.valueOf(id);
                    if (!Clusters.updateCluster(tenantId, id, form.get("name"), form.get("tag"), form.get("classification"))) {
                        // The update failed, so return before loading the cluster and leave the
                        // response without a cluster array.
                        response.setStatus(17);
                        return;
                    }
                    // The cluster is read back after the update, so the response holds the stored
                    // values rather than the submitted form fields.
                    JSONArray cluster = Clusters.getCluster(clusterId, tenantId);
                    response.setmJSArray(cluster);
                });
    }

    @Delete
    public void handleDeleteCluster() {
        final Map<String, String> params = getAttributes("Handle delete a cluster");
        // Unlike the update, the cluster id comes from the request attributes and not from a
        // posted form.
        final String stringClusterId = params.get("id");

        String lvTenantName = Utilities.getRequestAttributeValueWithFallback(getRequest(), "tenantName");
        Long tenantId = Tenants.getTenantId(lvTenantName);
        TenantContext.get(getRequest()).checkTenantAccess(Clusters.getClusterTenant(tenantId, stringClusterId));

        buildResponse(26,
                response -> {
                    Long clusterId = Long.valueOf(stringClusterId);
                    // The id is set before the delete, so it is echoed in the response even when
                    // the delete fails.
                    response.setId(clusterId.toString());

                    if (!Clusters.deleteCluster(tenantId, clusterId)) {
                        response.setStatus(18);
                    }
                });
    }
}
