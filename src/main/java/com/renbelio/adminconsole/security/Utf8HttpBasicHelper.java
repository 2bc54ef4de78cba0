/*
 * Replaces Restlet's HTTP Basic credential parsing. parseResponse takes the decoded string from
 * decodeCredentialsString and splits it at the first colon into identifier and secret. When the
 * raw value is missing, is not valid Base64, decodes to an empty string or has no colon, a warning
 * is logged and the challenge's identifier and secret are left unset.
 */
package com.renbelio.adminconsole.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;

import org.restlet.Request;
import org.restlet.data.ChallengeResponse;
import org.restlet.engine.header.Header;
import org.restlet.engine.security.HttpBasicHelper;
import org.restlet.util.Series;

/**
 * HTTP Basic helper that always decodes credentials with {@link StandardCharsets#UTF_8}.
 */
public class Utf8HttpBasicHelper extends HttpBasicHelper {

    /**
     * Uses the basic Base64 alphabet, so whitespace or other invalid characters raise
     * IllegalArgumentException, which is logged and turned into null.
     */
    private String decodeCredentialsString(ChallengeResponse challenge) {
        String rawValue = challenge.getRawValue();
        if (rawValue == null) {
            return null;
        }

        try {
            byte[] credentialsBytes = Base64.getDecoder().decode(rawValue);
            String credentialsString = null;
            if (credentialsBytes != null) {
                credentialsString = new String(credentialsBytes, StandardCharsets.UTF_8);
            }
            return credentialsString;
        } catch (IllegalArgumentException e) {
            getLogger().log(Level.WARNING, e.getMessage(), e);
            return null;
        }
    }

    @Override
    public void parseResponse(ChallengeResponse challenge, Request request, Series<Header> httpHeaders) {
        String credentialsString = decodeCredentialsString(challenge);
        if (credentialsString == null || credentialsString.isEmpty()) {
            getLogger().warning("No credentials provided");
            return;
        }

        // Only the first colon splits, so "user:pa:ss" gives identifier "user" and secret "pa:ss";
        // a colon can appear in the secret but never in the identifier.
        int sepIdx = credentialsString.indexOf(':');
        if (sepIdx == -1) {
            getLogger().warning("Unable to parse credentials");
            return;
        }

        challenge.setIdentifier(credentialsString.substring(0, sepIdx));
        challenge.setSecret(credentialsString.substring(sepIdx + 1));
    }

}
