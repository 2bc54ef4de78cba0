/*
 * Read-only summary of one stored token (id, creation instant, client profile id) plus an optional
 * settable email. TokensResource uses it as the JSON element of its token listing.
 */
package com.renbelio.adminconsole.oauth2.response;

import com.renbelio.adminconsole.JSONSerializable;
import com.renbelio.adminconsole.Utilities;

import java.time.Instant;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenInfo implements JSONSerializable {
    private final long id;
    private final Instant creationDate;
    private final long clientProfileId;
    private String email;

    public TokenInfo(long id, Instant creationDate, long clientProfileId) {
        // creationDate must be non-null because toJSON calls toEpochMilli on it without a check.
        Utilities.checkNotNull(creationDate, "creationDate");
        this.id = id;
        this.creationDate = creationDate;
        this.clientProfileId = clientProfileId;
    }

    public long getId() {
        return id;
    }

    public Instant getCreationDate() {
        return creationDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Boxes the primitive field, so the result is never null.
     */
    public Long getClientProfileId() {
        return clientProfileId;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        // The id is written as a string, e.g. 42 becomes "42".
        result.put("id", String.valueOf(id));
        // Whole seconds since the epoch, with the milliseconds dropped by integer division, e.g.
        // 1700000001500 ms gives 1700000001.
        result.put("creationDate", creationDate.toEpochMilli() / 1000L);
        // putOpt omits the key when email is null, while clientProfileId is a boxed primitive and
        // is always present.
        result.putOpt("email", email);
        result.putOpt("clientProfileId", clientProfileId);
        return result;
    }
}
