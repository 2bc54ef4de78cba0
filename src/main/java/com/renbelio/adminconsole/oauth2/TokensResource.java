/*
 * Handles an HTTP GET that lists the OAuth tokens stored for the request's tenant and profile as a
 * JSON array of TokenInfo objects. listTokens resolves the tenant name, checks access, then
 * getTokens runs a single query over a connection that it opens and closes itself, mapping each
 * row to a TokenInfo. Any exception yields status 1000; otherwise the status is 1. The HTTP status
 * is 200 either way.
 */
package com.renbelio.adminconsole.oauth2;

import com.syratec.db.ODBCAccessFactory;
import com.renbelio.adminconsole.BaseProfileResource;
import com.renbelio.adminconsole.JSONResponse;
import com.renbelio.adminconsole.Tenants;
import com.renbelio.adminconsole.Utilities;
import com.renbelio.adminconsole.context.TenantContext;
import com.renbelio.adminconsole.oauth2.response.TokenInfo;
import com.re.common.ODBCAccess;

import java.sql.SQLException;
import java.util.List;

import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.resource.Get;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokensResource extends BaseProfileResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(TokensResource.class);

    private static final String SELECT_TOKENS_QUERY =
            "SELECT id, creation_time, client_profile_id, email FROM oauth_tokens WHERE tenant_id = ? AND profile_id = ?";

    /**
     * try-with-resources closes the connection on both return and exception. A NULL creation_time
     * would make toInstant throw, and that exception ends up in listTokens' catch as status 1000.
     */
    private List<TokenInfo> getTokens(long tenantId, long profileId) throws SQLException {
        try (ODBCAccess odbcAccess = ODBCAccessFactory.createSccCustomer(tenantId)) {
            return odbcAccess.QueryForList(SELECT_TOKENS_QUERY, rs ->
                            {
                                final TokenInfo token = new TokenInfo(rs.getLong("id"), rs.getTimestamp("creation_time").toInstant(),
                                        rs.getLong("client_profile_id"));
                                // Email is set after construction because the TokenInfo
                                // constructor does not take it; a NULL column leaves it null.
                                token.setEmail(rs.getString("email"));
                                return token;
                            },
                    tenantId, profileId);
        }
    }

    @Get
    public void listTokens() {
        final JSONResponse response = new JSONResponse();
        response.setMsgType(124);

        final String lvTenantName = Utilities.getRequestAttributeValueWithFallback(getRequest(), "tenantName");

        try {
            final long tenantId = Tenants.getTenantId(lvTenantName);
            TenantContext.get(getRequest()).checkTenantAccess(tenantId);
            // The profile lookup and the query come after the tenant access check.
            final List<TokenInfo> tokens = getTokens(tenantId, getProfileId(tenantId));
            response.setStatus(1);
            // An empty result still gets status 1, with an empty array.
            response.setmJSArray(Utilities.iterableToJSONArray(tokens));
        } catch (Exception e) {
            LOGGER.error("Unexpected error", e);
            response.setStatus(1000);
        }

        getResponse().setEntity(new JsonRepresentation(response.toJSON()));
        getResponse().setStatus(Status.SUCCESS_OK);
    }
}
