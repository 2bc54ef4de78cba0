/*
 * Answers a login POST with a JSON response that describes one user for the tenant already set on
 * the request's TenantContext. The request body is not read. The user always gets the ALL_ACCESS
 * role, and the response carries the tenant name looked up by id.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.context.TenantContext;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginResource extends ServerResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoginResource.class);
    /**
     * Role value given to every user built by this resource.
     */
    private static final int ALL_ACCESS = 3;

    @Post
    public Representation accept(Representation entity) {
        LOGGER.debug("  - LOGIN RESOURCE -  ");
        TenantContext tenantContext = TenantContext.get(getRequest());

        User user = new User();
        user.setTenantId(tenantContext.getTenantId());
        user.setRole(ALL_ACCESS);

        JSONArray users = new JSONArray();
        users.put(user.toJSON());

        JSONResponse lvResponse = new JSONResponse();
        lvResponse.setMsgType(1);

        String tenantName = Tenants.getTenantName(tenantContext.getTenantId());
        // A tenant id with no name (null or empty) gives status -10, otherwise 1; the HTTP status
        // stays 200 either way.
        lvResponse.setStatus(StringUtils.isNotEmpty(tenantName) ? 1 : -10);
        lvResponse.setmJSArray(users);
        lvResponse.setName(tenantName);

        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(lvResponse.toJSON());
        getResponse().setEntity(rep);

        // The same representation is set on the response and returned.
        return rep;
    }
}
