/*
 * Shared helpers for admin resources: reading URL attributes and form fields into lower-case maps,
 * parsing a URL-encoded JSON body, and building a standard JSON reply. buildResponse presets
 * status 1 and the message type, lets the caller change the response, then sends it with HTTP 200.
 */
package com.renbelio.adminconsole;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BaseResource extends ServerResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseResource.class);

    protected static final String TENANT_NAME = "tenantname";
    protected static final String TENANT_ID = "tenantid";
    protected static final String RULE_ID = "ruleid";
    protected static final String NAME = "name";
    protected static final String ID = "id";
    protected static final String TAG = "tag";
    protected static final String CLASSIFICATION = "classification";
    protected static final String RESPONSE = "response";
    protected static final String IS_RICH_TEXT = "isrichtext";
    protected static final String IS_RICH_CONTROL = "isrichcontrols";

    /**
     * Keys are lowercased and values URL-decoded as UTF-8. Restlet's own attributes and any value
     * that is not a String are skipped. For example, "TenantName"="acme%20corp" gives
     * tenantname="acme corp". When two keys differ only by case, the one seen last wins. The
     * message prefix is logged at debug level with each key and value.
     */
    protected Map<String, String> getAttributes(String message) {
        Map<String, String> attributes = new HashMap<>();

        ConcurrentMap<String, Object> attr = getRequest().getAttributes();
        StringBuilder logMessage = new StringBuilder(message);
        List<Object> logParams = new ArrayList<>();
        for (Map.Entry<String, Object> entry : attr.entrySet()) {
            String key = entry.getKey().toLowerCase();

            if (entry.getValue().getClass() == String.class && !key.startsWith("org.restlet.")) {
                String value = (String)entry.getValue();

                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LOGGER.error("Unsupported encoding exception", e);
                }

                attributes.put(key, value);

                logMessage.append(" ").append(key).append("={}");
                logParams.add(value);
            }
        }
        LOGGER.debug(logMessage.toString(), logParams.toArray());

        return attributes;
    }

    /**
     * Names are lowercased, and each value is looked up with case ignored. A repeated field
     * therefore yields its first value under any casing, e.g. Name=a and NAME=b both map "name" to
     * "a".
     */
    protected Map<String, String> getPostParams(Representation entity) {
        Map<String, String> params = new HashMap<>();

        Form form = new Form(entity);
        for (Parameter param : form) {
            String name = param.getName().toLowerCase();
            params.put(name, form.getFirstValue(name, true));
        }

        return params;
    }

    /**
     * The whole body is URL-decoded before parsing, so "+" becomes a space. Any read, decode or
     * parse failure is logged and returns null, which callers must check.
     */
    protected JSONObject getPostJson(Representation entity) {
        try {
            return new JSONObject(URLDecoder.decode(entity.getText(), "UTF-8"));
        } catch (Exception e) {
            LOGGER.error("Failed to parse json", e);
        }

        return null;
    }

    /**
     * The consumer runs after the defaults, so it can change the status or message type. The HTTP
     * status is 200 whatever the JSON status says.
     */
    protected Representation buildResponse(int msgType, Consumer<JSONResponse> func) {
        JSONResponse response = new JSONResponse();
        response.setStatus(1);
        response.setMsgType(msgType);

        func.accept(response);

        getResponse().setStatus(Status.SUCCESS_OK);
        Representation representation = new JsonRepresentation(response.toJSON());
        getResponse().setEntity(representation);

        return representation;
    }
}
