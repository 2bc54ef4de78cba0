/*
 * Handles an HTTP DELETE that removes one stored OAuth token of the request's tenant and profile,
 * together with its linked secret_vault rows, and clears any mail-account references to it, all in
 * one transaction. The tenant name from the request is resolved to an id, access to it is checked,
 * the profile id comes from the base class and the token id from the request attributes. The
 * transaction is committed only when the delete matched something; every other path rolls back in
 * the finally block. The HTTP status is always 200, and the outcome travels in the JSON status
 * field.
 */
package com.renbelio.adminconsole.oauth2;

import com.syratec.db.ODBCAccessFactory;
import com.renbelio.adminconsole.BaseProfileResource;
import com.renbelio.adminconsole.JSONResponse;
import com.renbelio.adminconsole.Tenants;
import com.renbelio.adminconsole.Utilities;
import com.renbelio.adminconsole.context.TenantContext;
import com.re.common.ODBCAccess;

import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.resource.Delete;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenResource extends BaseProfileResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(TokenResource.class);

    /**
     * The LEFT JOIN picks up every secret_vault row whose id equals either the access- or the
     * refresh-token vault id of the matched token, so both secrets go with it. The token row is
     * still deleted when no vault row matches. The tenant and profile filters mean that an id
     * belonging to another profile matches nothing.
     */
    private static final String DELETE_TOKEN_QUERY =
            "DELETE t, sv "
                    + "   FROM oauth_tokens t "
                    + "   LEFT JOIN secret_vault sv ON sv.id IN (t.access_token_vault_id, t.refresh_token_vault_id)"
                    + " WHERE t.tenant_id = ? AND t.profile_id = ? AND t.id = ?";

    /**
     * Each IF keeps a column unless it equals the token id, so one statement clears the incoming
     * and outgoing slots independently for all of this profile's mail accounts. Parameters are the
     * token id twice, then tenant and profile.
     */
    private static final String NULLIFY_TOKEN_REFRENCES_QUERY = "UPDATE mailaccounts ma "
            + "SET \tincomingTokenId = IF(incomingTokenId = ?, NULL, incomingTokenId), "
            + "\toutgoingTokenId = IF(outgoingTokenId = ?, NULL, outgoingTokenId) "
            + "WHERE ma.tenantId = ? AND ma.profileId = ?";

    @Delete
    public void deleteToken() {
        final String lvTenantName = Utilities.getRequestAttributeValueWithFallback(getRequest(), "tenantName");

        final JSONResponse response = new JSONResponse();
        response.setMsgType(125);

        ODBCAccess odbcAccess = null;
        // Becomes true only once the delete has matched, and it decides in finally whether to
        // commit or roll back.
        boolean status = false;
        final long tenantId = Tenants.getTenantId(lvTenantName);
        try {
            odbcAccess = ODBCAccessFactory.createSccCustomer(tenantId);
            // Turning autocommit off makes the delete and the nullify a single unit, settled in
            // the finally block.
            odbcAccess.setAutoCommit(false);
            TenantContext.get(getRequest()).checkTenantAccess(tenantId);

            long profileId = getProfileId(tenantId);

            final String tokenIdString = (String) getRequest().getAttributes().get("tokenId");

            // A missing or non-numeric tokenId makes parseLong throw NumberFormatException, which
            // the catch turns into status 1000.
            final Long tokenId = Long.parseLong(tokenIdString);

            // Vault rows are reached only through a matched token, so a count of zero means no
            // such token exists for this tenant and profile.
            int updatedRows = odbcAccess.InsertUpdate(DELETE_TOKEN_QUERY, tenantId, profileId, tokenId);

            // Runs even when nothing was deleted; its changes are then undone by the rollback in
            // finally.
            odbcAccess.InsertUpdate(NULLIFY_TOKEN_REFRENCES_QUERY, tokenId, tokenId, tenantId, profileId);

            if (updatedRows > 0) {
                status = true;
                response.setStatus(1);
            } else {
                response.setStatus(57);
            }
        } catch (Exception e) {
            LOGGER.error("Unexpected error", e);
            response.setStatus(1000);
        } finally {
            if (null != odbcAccess) {
                // A failed commit sets status back to false, so the next block rolls back and the
                // reply becomes 1000.
                if (status) {
                    status = odbcAccess.commit();
                    if (!status) {
                        response.setStatus(1000);
                    }
                }
                if (!status) {
                    odbcAccess.rollback();
                }

                // Autocommit is restored before closing so the connection is not left in
                // manual-commit mode.
                odbcAccess.setAutoCommit(true);
                odbcAccess.close();
            }
        }

        getResponse().setStatus(Status.SUCCESS_OK);
        getResponse().setEntity(new JsonRepresentation(response.toJSON()));
    }

}
