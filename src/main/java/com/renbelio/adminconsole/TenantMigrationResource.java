/*
 * Creates a migration schema for a tenant on a given cluster in answer to a POST. Checks run in
 * this order: the caller's tenant context must be -1, the tenantId URL attribute must name an
 * existing tenant, and the body must hold a positive clusterId. Only then is
 * Tenants.createMigrationSchema called. Each rejection first stores a message and JSON path in
 * responseDetail, which buildResponse attaches to the reply. Any exception ends in a 500 with
 * status 69 and the exception message.
 */
package com.renbelio.adminconsole;

import com.renbelio.adminconsole.context.TenantContext;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TenantMigrationResource extends ServerResource {

    private static final Logger LOGGER = LoggerFactory.getLogger(TenantMigrationResource.class);

    /**
     * Set by setBadRequestDetail before the 401 and 400 replies; it is not set on the success or
     * 500 paths.
     */
    private JSONObject responseDetail = null;

    @Post
    public Representation accept(Representation entity) {
        try {
            //only a user authenticated without a tenant (tenant id -1) can do this
            if (TenantContext.get(getRequest()).getTenantId() != -1) {
                LOGGER.error("TenantMigrationResource::accept - POST - Authenticated user not authorized");
                setBadRequestDetail("", "Authenticated user not authorized");
                return buildResponse(Status.CLIENT_ERROR_UNAUTHORIZED, 0, null);//401 Unauthorized status code
            }

            // validate tenantId from URL
            long tenantId = getTenantId();
            // getTenantId returns -1 both for a missing or malformed attribute and for an unknown
            // tenant, so all three cases give the same 400.
            if (tenantId == -1) {
                LOGGER.error("TenantMigrationResource::accept - POST - Wrong tenantId provided");
                setBadRequestDetail("$.tenantId", "Wrong tenantId provided");
                return buildResponse(Status.CLIENT_ERROR_BAD_REQUEST, 0, null);/// 400 Bad Request status code
            }

            //get clusterId from json request
            String payload = getPayload(entity);
            // With an empty form, the payload is null and parsing throws, which lands in the 500
            // branch below.
            JSONObject jsonobj = new JSONObject(payload);
            // getLong throws JSONException when the key is missing or not numeric, which also
            // lands in the 500 branch.
            Long clusterId = jsonobj.getLong("clusterId");
            if (clusterId == null || clusterId <= 0) {
                LOGGER.error("TenantMigrationResource::accept - POST - Invalid clusterId");
                setBadRequestDetail("", "Invalid clusterId");
                return buildResponse(Status.CLIENT_ERROR_BAD_REQUEST, 0, null);/// 400 Bad Request status code
            }

            LOGGER.debug(" TenantMigrationResource:  POST to create a schema for tenantId[{}] - clusterId[{}]", tenantId, clusterId);
            Tenants.createMigrationSchema(tenantId, clusterId);
            return buildResponse(Status.SUCCESS_OK, 0, null);///200 - OK
        } catch (Exception e) {
            LOGGER.error("EXCEPTION: TenantMigrationResource::accept - POST", e);
            // The exception message is passed on to the client as the error text.
            return buildResponse(Status.SERVER_ERROR_INTERNAL, 69, e.getMessage());// 500 Internal Server Error
        }
    }

    /**
     * The JSON body is sent form-encoded, so the whole JSON text arrives as the name of the first
     * form parameter.
     */
    private String getPayload(Representation entity) {
        Form postForm = new Form(entity);
        if (!postForm.isEmpty()) {
            Parameter parameter = postForm.get(0);
            return parameter.getName();
        }
        return null;
    }

    /**
     * Gives -1 when the attribute is absent, when parsing throws (the exception is logged and
     * swallowed), or when no tenant has that id; otherwise it gives the parsed id.
     */
    private long getTenantId() {
        long tenantId = -1;
        try {
            String id = Utilities.getRequestAttributeValueIgnoreEncodingException(getRequest(), "tenantId");
            if (id != null) {
                tenantId = Tenants.isTenantExist(Long.valueOf(id)) ? Long.valueOf(id) : -1;
            }
        } catch (Exception ex) {
            LOGGER.error("EXCEPTION: TenantMigrationResource::getTenantId()", ex);

        }
        return tenantId;
    }

    /**
     * Set json object with error message and a field that may be invalid.
     *
     * @param path    for field in json error message
     * @param message for error message
     * @throws JSONException for error details in json object
     */
    private void setBadRequestDetail(String path, String message) throws JSONException {
        responseDetail = new JSONObject();
        responseDetail.put("message", message);
        responseDetail.put("path", path);
    }

    /**
     * Uses whatever responseDetail holds at call time, and sets the same representation as the
     * response entity along with the HTTP status.
     */
    private Representation buildResponse(Status httpStatus, int status, String errorMsg) {
        Representation representation = Utilities.buildRepresentation(129, status, errorMsg, responseDetail);
        getResponse().setStatus(httpStatus);
        getResponse().setEntity(representation);
        return representation;
    }
}
