/*
 * Lists the mail servers a tenant may use, with their protocols and authentication options, as the
 * JSON answer to a GET. A single query returns one row per server protocol, covering global
 * servers and the tenant's own, each with at most one current message of authentication_type 1.
 * getMailServers folds these rows into one MailServer per server id. Each recognised protocol gets
 * a basic configuration, carrying the message if there is one, plus an OAuth2 configuration when
 * the protocol has a client profile. Access is checked through TenantContext first, and errors
 * become JSON status 1000 under HTTP 200.
 */
package com.renbelio.adminconsole.oauth2;

import com.syratec.db.ODBCAccessFactory;
import com.renbelio.adminconsole.BaseProfileResource;
import com.renbelio.adminconsole.JSONResponse;
import com.renbelio.adminconsole.Tenants;
import com.renbelio.adminconsole.Utilities;
import com.renbelio.adminconsole.context.TenantContext;
import com.renbelio.adminconsole.oauth2.response.AuthenticationType;
import com.renbelio.adminconsole.oauth2.response.DeprecationMessage;
import com.renbelio.adminconsole.oauth2.response.MailAuthenticationConfiguration;
import com.renbelio.adminconsole.oauth2.response.MailProtocolType;
import com.renbelio.adminconsole.oauth2.response.MailServer;
import com.renbelio.adminconsole.oauth2.response.MailServerProtocol;
import com.renbelio.adminconsole.oauth2.response.MessageSeverityType;
import com.re.common.ODBCAccess;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.resource.Get;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mail servers resource is responsible for exposing info and messages for provided mail servers
 */
public class TenantMailServersResource extends BaseProfileResource {
	private static final Logger LOGGER = LoggerFactory.getLogger(TenantMailServersResource.class);

	// Get all servers visible to this tenant
	private static final String SELECT_EMAIL_SERVERS_AND_PROTOCOLS_QUERY = "SELECT \tms.id as server_id, \tms.name as server_name, \tms.host as server_host, \tmsp.protocol_type as protocol_type, \tmsp.oauth_client_profile_id as protocol_client_profile_id, \tmspm.message as message_text, \tmspm.severity as message_severity "
			+ "FROM \tmail_servers ms \tJOIN \tmail_servers_protocols msp ON msp.server_id = ms.id \tLEFT JOIN \t(SELECT mspm1.* FROM mail_servers_protocols_messages mspm1 LEFT JOIN mail_servers_protocols_messages mspm2 ON \t\tmspm1.mail_servers_protocols_id = mspm2.mail_servers_protocols_id \t\tAND \t\tmspm1.authentication_type = mspm2.authentication_type \t\tAND \t\t(mspm1.active_from < mspm2.active_from \t\tOR \t\t((mspm1.active_from = mspm2.active_from) AND mspm1.id < mspm2.id) \t\t) \t\tAND mspm1.active_from < NOW() AND mspm2.active_from < NOW() \t\tAND NOW() <= mspm1.active_to \t\tAND NOW() <= mspm2.active_to \tWHERE mspm2.id IS NULL AND mspm1.authentication_type = 1 AND mspm1.active_from < NOW() AND NOW() <= mspm1.active_to) as mspm ON mspm.mail_servers_protocols_id=msp.id "
			+ "WHERE \tms.tenant_id IS NULL OR ms.tenant_id = ?";

	private MailProtocolType convertToMailProtocolType(Integer protocolTypeValue) {
		final MailProtocolType result = MailProtocolType.fromTypeCode(protocolTypeValue);
		
		// getMailServers treats null as a signal to skip this protocol row.
		if (result == null) {
			LOGGER.error("Unsupported mail protocol type: {}", protocolTypeValue);
		}
		
		return result;
	}

	private MessageSeverityType convertToMessageSeverity(Integer messageSeverityValue) {
		MessageSeverityType result = MessageSeverityType.fromTypeCode(messageSeverityValue);
		
		if (result == null) { 
			LOGGER.error("Unuspported message severity: {}", messageSeverityValue);
			
			// Unknown codes fall back to ERROR, so a message is still shown even when its severity
			// is not recognised.
			result = MessageSeverityType.ERROR;
		}
		
		return result;
	}

	private Collection<MailServer> getMailServers(long tenantId) throws SQLException {
		final Map<Long, MailServer> mailServersMap = new HashMap<>();
		
		try (ODBCAccess odbcAccess = ODBCAccessFactory.createSccMain()) {
    		odbcAccess.QueryAndProcess(SELECT_EMAIL_SERVERS_AND_PROTOCOLS_QUERY, rs -> {
				// Yes. force it to be long, it might be integer in database, but we know what we do
    			final long serverId = rs.getLong("server_id");
    			
    			final String serverHost = rs.getString("server_host"); 
    			final String serverName = rs.getString("server_name");
    			
    			// One entry per server, shared by all its protocol rows
    			final MailServer mailServer = mailServersMap.computeIfAbsent(serverId, unused -> new MailServer(serverHost, serverName));
    			
    			final MailProtocolType mailProtocolType = convertToMailProtocolType(Utilities.getObjectOrNull(rs, "protocol_type", Integer.class));
    			
    			if (mailProtocolType == null) {
    				// Failed to recognize the protocol type, ignore the record
    				return;
    			}
    			
    			// Create protocol metadata 
    			final MailServerProtocol mailServerProtocol = new MailServerProtocol(mailProtocolType);
    			
    			// A basic configuration is added for every recognised protocol, always before any
    			// OAuth2 entry.
    			final MailAuthenticationConfiguration basicAuthenticationConfiguration = new MailAuthenticationConfiguration(AuthenticationType.BASIC);
    			
    			final String deprecationMessageText = rs.getString("message_text");
    			
    			if (deprecationMessageText != null) {
    				final Integer messageSeverityCode = Utilities.getObjectOrNull(rs, "message_severity", Integer.class);
    				
					// The message is attached only to the basic configuration, never to the OAuth2
					// one.
					final DeprecationMessage deprecationMessage = new DeprecationMessage(deprecationMessageText,
							convertToMessageSeverity(messageSeverityCode));

    				
    				// Attach deprecation message to basic authentication method
    				basicAuthenticationConfiguration.setDeprecationMessage(deprecationMessage);
    			}
    			
    			mailServerProtocol.addAuthenticationConfiguration(basicAuthenticationConfiguration);
    			
    			final Long clientProfileId = Utilities.getObjectOrNull(rs, "protocol_client_profile_id", Long.class);
    			
    			// OAuth2 is offered only when the column yields a non-null client profile id,
    			// which a client then uses for AuthorizationStateResource.
    			if (clientProfileId != null) {
    				// Read oauth2 client profile id and configure oauth access for the protocol
					final MailAuthenticationConfiguration oauth2AuthenticationConfiguration = new MailAuthenticationConfiguration(
							AuthenticationType.OAUTH2);

    				oauth2AuthenticationConfiguration.setClientProfileId(clientProfileId);
    				mailServerProtocol.addAuthenticationConfiguration(oauth2AuthenticationConfiguration);
    			}

    			// A server with several protocol rows collects them all on the same shared
    			// MailServer instance.
    			mailServer.addProtocol(mailServerProtocol);
    		}, new Object[] {tenantId});
        }

		// These are HashMap values, so the order of servers in the response is not defined.
		return mailServersMap.values();
	}

	@Get
    public void listMailServers()  {
		final JSONResponse response = new JSONResponse();
		
		response.setMsgType(126);
		
		final String tenantName = Utilities.getRequestAttributeValueWithFallback(getRequest(), "tenantName");

		try {
			final long tenantId = Tenants.getTenantId(tenantName);

			// A denial throws and is caught below, giving status 1000 rather than an HTTP 403.
			TenantContext.get(getRequest()).checkTenantAccess(tenantId);

			final Collection<MailServer> mailServers = getMailServers(tenantId);
			
			// Set before serialising; if iterableToJSONArray throws, the catch overwrites it with
			// 1000.
			response.setStatus(1);
			
			response.setmJSArray(Utilities.iterableToJSONArray(mailServers));
		} catch (Exception e) {
			LOGGER.error("Unexpected error", e);
			
	        response.setStatus(1000);
		}
		
		getResponse().setEntity(new JsonRepresentation(response.toJSON()));
    	getResponse().setStatus(Status.SUCCESS_OK);
	}
}
