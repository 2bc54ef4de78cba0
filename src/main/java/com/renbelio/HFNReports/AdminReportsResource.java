/*
 * Serves a tenant's report settings over HTTP for a Restlet route that carries a tenantName
 * attribute. A GET resolves the tenant name to an id, then gathers all report definitions and the
 * tenant's clusters, attributes, groups and profiles into one JSON object. An OPTIONS request
 * answers the browser's cross-origin preflight. Both handlers add their headers to the response
 * through SCIMDashboardReports.getMessageHeaders.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.restlet.data.Header;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.ServerResource;
import org.restlet.util.Series;

public class AdminReportsResource extends ServerResource {
    private static final LoggerI LOG = Log5jImp.getInstance();


    @Options
    public void doOptions(Representation entity) {
        // CORS preflight response
        Series<Header> responseHeaders = new Series(Header.class);

        responseHeaders.add("Access-Control-Allow-Origin", "*");
        responseHeaders.add("Access-Control-Allow-Methods", "GET,OPTIONS");
        responseHeaders.add("Access-Control-Allow-Headers","Content-Type,Authorization");
        responseHeaders.add("Access-Control-Allow-Credentials", "true");
        // Browsers may cache this preflight answer for 60 seconds.
        responseHeaders.add("Access-Control-Max-Age", "60");
        SCIMDashboardReports.getMessageHeaders(getResponse()).addAll(responseHeaders);
    }
    /**
     * Obtains the tenant's Id.
     * @return TenantId looked up from the URL TenantName field
     */
    private Long getTenantId() throws Exception {
        String tenantName;
        try {
            // The name arrives URL-encoded, so "My%20Tenant" becomes "My Tenant" before lookup; a
            // missing attribute makes decode throw, which reaches the catch in handleGet.
            tenantName =  URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            tenantName = (String) getRequest().getAttributes().get("tenantName");
        }

        Long tenantId = Tenants.getTenantId(tenantName);
        LOG.debug("AdminReportsResource:  HandleGet getTenantId for name[%s], result[%s]", tenantName, tenantId);

        return tenantId;
    }
    /**
     * Returns the AdminReports for a tenant in JSON format.
     * {
     * "msgType": 99999,
     * "reports": Array of AdminReports,
     * }
     */
    @Get
    public void handleGet() {
        JSONObject result = new JSONObject();
        try {
            Long tenantId = getTenantId() ;
            // A null or negative id leaves result empty, so the client receives {} with no Status
            // key.
            if (tenantId != null && tenantId >= 0) {
                LOG.debug("AdminReportsResource:  HandleGet reports [%s]", tenantId);
                result.put("msgType", 99999);
                result.put("reports", AdminReportsManager.getAll() ) ;
                result.put("tenantId" , tenantId);
                result.put("clusters", Clusters.getTenantsClusters(tenantId));
                result.put("attributes" , AttributeManager.getAttributes(tenantId)) ;
                result.put("groups", Groups.getTenantsGroups(tenantId)) ;
                result.put("profiles" , Profiles.getTenantsProfiles(tenantId)) ;

                Series<Header> responseHeaders = new Series(Header.class);
                responseHeaders.add("Access-Control-Allow-Origin", "*");
                SCIMDashboardReports.getMessageHeaders(getResponse()).addAll(responseHeaders);
                // Status 1 is added only after every lookup above succeeded; if one throws, the
                // keys already added are still sent, without Status.
                result.put("Status", 1);
            }

        } catch (Exception ex) {
            LOG.exception(ex, "EXCEPTION: AdminReportsResource");
        }
        // The status is 200 OK on every path, including failures, so clients must check for the
        // Status key instead of the HTTP code.
        getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(result.toString());
        getResponse().setEntity(rep);

    }
}
