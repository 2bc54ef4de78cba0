/*
 * Starts an OAuth2 authorization for a tenant's mail client profile. The POST handler resolves the
 * tenant, checks access through TenantContext, and generates a random state. It then builds the
 * authorization server URL from the client profile row by filling in the redirect URL, state and
 * client id. Only when that succeeds does it store the state with an expiry, so the later browser
 * callback can be matched. The HTTP status is always 200; the JSON status 1 or 1000 signals
 * success or failure.
 */
package com.renbelio.adminconsole.oauth2;

import com.syratec.db.ODBCAccessFactory;
import com.renbelio.adminconsole.BaseProfileResource;
import com.renbelio.adminconsole.JSONResponse;
import com.renbelio.adminconsole.Tenants;
import com.renbelio.adminconsole.Utilities;
import com.renbelio.adminconsole.context.TenantContext;
import com.re.common.ODBCAccess;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.routing.Template;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles creation of authorization states
 * 
 */
public class AuthorizationStateResource extends BaseProfileResource {
	private static final Logger LOGGER = LoggerFactory.getLogger(AuthorizationStateResource.class);

	/**
	 * Shared by all requests; generateStateValue synchronizes on it while drawing bytes.
	 */
	private static final SecureRandom secureRandom = new SecureRandom();

	/**
	 * Returns a row only when the profile is used by at least one protocol of a global mail server
	 * (tenant_id NULL) or of one of the given tenant's servers. Parameters are the profile id,
	 * then the tenant id.
	 */
	private static final String GET_AUTHORIZATION_SERVER_REDIRECT_URL_DATA = "SELECT ocp.authorization_url, ocp.client_id FROM oauth_client_profiles ocp " +
																			"WHERE \tocp.id = ? " +
																			"AND \tEXISTS(SELECT * FROM mail_servers_protocols msp " +
																			"JOIN mail_servers ms ON msp.server_id = ms.id " +
																			"WHERE msp.oauth_client_profile_id = ocp.id AND (ms.tenant_id IS NULL OR ms.tenant_id = ?)) ";

	/**
	 * Generates a random, Base64-encoded state value of the configured length
	 */
	private static String generateStateValue() {
		final int authorizationStateLength = OAuth2Configuration.getAuthorizationStateLength();
		
		// Base64 output is 4*ceil(n/3) characters long; for example, 32 bytes give a 44-character
		// state.
		final byte[] stateBytes = new byte[authorizationStateLength];
		
		synchronized (secureRandom) {
			secureRandom.nextBytes(stateBytes);	
		}
		
		return Base64.getEncoder().encodeToString(stateBytes);
	}

	private void saveAuthorizationState(long tenantId, long profileId, long clientProfileId, String stateValue,
			String redirectUrl, Instant expires) throws SQLException {
		try (ODBCAccess odbcAccess = ODBCAccessFactory.createSccMain()) {
			final String INSERT_AUTHORIZATION_STATE = "INSERT INTO oauth_authorization_states(client_profile_id, tenant_id, profile_id, state_value, expires, active, redirect_url) VALUES(?, ?, ?, ?, FROM_UNIXTIME(?), 1, ?)";
			
			// Instant millis are divided by 1000 because FROM_UNIXTIME takes seconds, so
			// 1700000000123 becomes 1700000000. The row is stored active and holds the state
			// without any custom suffix.
			final int updatedRows = odbcAccess.InsertUpdate(INSERT_AUTHORIZATION_STATE, new Object[] {clientProfileId, tenantId, profileId, stateValue, expires.toEpochMilli() / 1000, redirectUrl});
			
			if (updatedRows <= 0) {
				throw new IllegalStateException("Failed to save authorization state");
			}
		}
	}

	private String expandPlaceholders(String authorizationUrl, Map<String, Object> variablesMap) {
		final Template template = new Template(authorizationUrl);
		// With encoding on, each value is URL-encoded as it fills its {name} variable, so a
		// redirect URL containing '?' or '&' stays one query value.
		template.setEncodingVariables(true);

		return template.format(variablesMap);
	}

	/**
	 * Generates an url of authorization server,
	 * which can be followed by web client to enable authorization of our application
	 */
	private String generateRedirectUrl(long tenantId, long profileId, long clientProfileId, String redirectUrl,
			String state) throws SQLException {
		final String customStateSuffix = OAuth2Configuration.getCustomStateSuffix();
		
		// When a custom suffix is configured, it is appended to the state
		final String stateWithSuffix = StringUtils.isNotEmpty(customStateSuffix) ?
				state + "@" + customStateSuffix :
				state;
				
		try (ODBCAccess odbcAccess = ODBCAccessFactory.createSccMain()) {
			return odbcAccess.Query(GET_AUTHORIZATION_SERVER_REDIRECT_URL_DATA, rs -> {
				final String authorizationUrl = rs.getString("authorization_url");
				final String clientId = rs.getString("client_id");

				if (StringUtils.isEmpty(authorizationUrl)) {
					LOGGER.error("Authorization url is empty");

					// A null result makes the caller report status 1000 without saving any state.
					return null;
				}

				if (StringUtils.isEmpty(clientId)) {
					LOGGER.error("Client id is empty");

					return null;
				}

				final Map<String, Object> paramsMap = new HashMap<>();

				paramsMap.put("redirectUrl", redirectUrl);
				// The state placed in the URL carries the suffix, unlike the value saved by
				// saveAuthorizationState.
				paramsMap.put("state", stateWithSuffix);
				paramsMap.put("clientId", clientId);

				return expandPlaceholders(authorizationUrl, paramsMap);
			}, new Object[] {clientProfileId, tenantId});
		} catch (Exception e) {
			LOGGER.error("Exception in generateRedirect Url" , e);
			throw e;
		}
	}

	@Post
	public void createAuthorizationState(Representation representation) {
		final JSONResponse response = new JSONResponse();

		response.setMsgType(127);

		final String tenantName = Utilities.getRequestAttributeValueWithFallback(getRequest(), "tenantName");
		try {
			final JSONObject requestData = getRequestData(representation);
			final long tenantId = Tenants.getTenantId(tenantName);
			// A denied check throws a ResourceException, which the catch below turns into status
			// 1000 under HTTP 200 rather than a 403.
			TenantContext.get(getRequest()).checkTenantAccess(tenantId);
			final long profileId = getProfileId(tenantId);

			// Make sure tenant keys are set
			Tenants.ensureKeyExists(tenantId);

			String authorizationServerUrl = null;
			final String redirectUrl = OAuth2Configuration.getClientRedirectUrl();
			final String stateValue = generateStateValue();

			// A missing clientProfileId yields Long.MIN_VALUE, which fails the positive check and
			// leads to status 1000.
			final long clientProfileId = requestData.optLong("clientProfileId", Long.MIN_VALUE);

			if (clientProfileId > 0) {
				authorizationServerUrl = generateRedirectUrl(tenantId, profileId, clientProfileId, redirectUrl, stateValue);
			}

			if (authorizationServerUrl == null) {
				LOGGER.error("Failed to generate authorization service URL for clientProfileId: [{}]", clientProfileId);

				response.setStatus(1000);
			} else {
				// Save the state we are going to use in order to be able match authorization callback, called by user's browser,
				// call will pass state value to match to the authorization process initiated here
				final int authorizationStateValidity = OAuth2Configuration.getAuthorizationStateValidity();

				// Expiry is now plus the configured validity in seconds; for example, 600 gives
				// ten minutes.
				saveAuthorizationState(tenantId, profileId, clientProfileId, stateValue, redirectUrl,
						Instant.now().plus(authorizationStateValidity, ChronoUnit.SECONDS));

				final JSONArray result = new JSONArray();

				result.put(authorizationServerUrl);

				response.setmJSArray(result);
				response.setStatus(1);
			}
		} catch (Exception e) {
			LOGGER.error("Unexpected error", e);

			response.setStatus(1000);
		}

		// Set after the try block, so the HTTP status is 200 even when the JSON status is 1000.
		getResponse().setStatus(Status.SUCCESS_OK);
		getResponse().setEntity(new JsonRepresentation(response.toJSON()));
	}
}
