/*
 * Serves the identity provider settings (issuer, client id and WebFinger URL) as a JSON object on
 * GET. Values come from the shared PhoenixConfiguration, and clients may cache the response.
 */
package com.renbelio.adminconsole;

import com.syratec.phoenix.config.PhoenixConfiguration;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.CacheDirective;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class IdpResource extends ServerResource {
    /**
     * Used as the Cache-Control max-age, which is in seconds, so 300 means five minutes.
     */
    private static final int CACHE_EXPIRATION = 300;

    @Get
    public void handleGet() throws JSONException {
        PhoenixConfiguration phoenixConfiguration = PhoenixConfiguration.get();

        JSONObject result = new JSONObject();
        result.put("issuer", phoenixConfiguration.getIssuer());
        result.put("clientId", phoenixConfiguration.getClientId());
        result.put("webFingerUrl", phoenixConfiguration.getWebFingerUrl());

        Representation rep = new JsonRepresentation(result);

        getResponse().setStatus(Status.SUCCESS_OK);
        // Lets clients reuse the response for CACHE_EXPIRATION seconds instead of asking again on
        // each load.
        getResponse().setCacheDirectives(Arrays.asList(CacheDirective.maxAge(CACHE_EXPIRATION)));
        getResponse().setEntity(rep);
    }
}
