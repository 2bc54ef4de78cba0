/*
 * Gives profile resources two request helpers: one resolves a profile id within a tenant, and one
 * reads the JSON sent as a form body. The profile id comes from an explicit numeric attribute when
 * present, and otherwise from a lookup by profile name.
 */
package com.renbelio.adminconsole;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.representation.Representation;
import org.restlet.resource.ServerResource;

public abstract class BaseProfileResource extends ServerResource {
    private static final String PROFILE_ID = "profileId";

    protected long getProfileId(long tenantId) {
        String explicitProfileId = Utilities.getRequestAttributeValueWithFallback(getRequest(), PROFILE_ID);
        if (explicitProfileId != null) {
            // A non-numeric profileId throws NumberFormatException; the name lookup is not tried
            // as a fallback.
            return Long.parseLong(explicitProfileId);
        }

        String profileName = Utilities.getRequestAttributeValueWithFallback(getRequest(), "name");
        Long profileId = Profiles.getProfileId(profileName, tenantId);
        if (profileId == null) {
            // A missing name reaches Profiles.getProfileId as null, and any null result is
            // reported as this exception.
            throw new IllegalArgumentException("Profile not found: " + profileName);
        }

        return profileId;
    }

    /**
     * The JSON text is carried as the form field name. An empty form gives an empty object, and
     * text that is not valid JSON throws JSONException.
     */
    protected JSONObject getRequestData(Representation representation) throws JSONException {
        Form form = new Form(representation);

        Set<String> names = form.getNames();
        if (names == null) {
            return new JSONObject();
        }

        Iterator<String> iterator = names.iterator();
        //noinspection SimplifiableIfStatement
        if (! iterator.hasNext()) {
            return new JSONObject();
        }

        return new JSONObject(iterator.next());
    }
}
