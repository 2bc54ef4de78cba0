/*
 * Checks incoming POP3 or IMAP settings by opening a JavaMail Store with the account's host, port,
 * credentials and timeouts. verify first picks a protocol name from the account type. It then
 * builds Properties keyed by that name, creates a Session whose Authenticator returns the same
 * credentials, connects, and closes the store if it is connected. Codes are 1 when the store
 * reports connected, 5 for rejected credentials, 6 when the server cannot be reached, -2 for other
 * mail or setup errors and 7 for an account type with no protocol.
 */
package com.syratec.adminconsole.email;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.sun.mail.util.MailConnectException;

import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;

/**
 *
 * Verifies incoming mail settings: POP3, IMAP and their secure variants.
 *
 */
public final class InboundValidator implements MailValidator {
    private static LoggerI log = Log5jImp.getInstance();

    private EmailAccount emailAccount;

    private static final String TESTING_CONN_IB = "TESTING INCOMING EMAIL SERVER";

    InboundValidator(EmailAccount emailAccount) {
    	this.emailAccount = emailAccount;
    }

	@Override
	public ValidateResult verify() {
		Properties properties = new Properties();
		String protocol = "";
		// Account types 1 to 5 each map to a protocol name. For example, type 4 gives pop3s, so
		// the keys below become mail.pop3s.host, mail.pop3s.port and so on.
		switch (emailAccount.getAccountType()) {
			case EmailAccount.ACCOUNT_TYPE_IMAP:
				protocol = "imap";
				break;
			case EmailAccount.ACCOUNT_TYPE_POP3:
				protocol = "pop3";
				break;
			case EmailAccount.ACCOUNT_TYPE_IMAP_SECURE:
				protocol = "imaps";
				break;
			case EmailAccount.ACCOUNT_TYPE_POP3_SECURE:
				protocol = "pop3s";
				break;
			case EmailAccount.ACCOUNT_TYPE_EXCHANGE_WEBMAIL:
				protocol = "imaps";

				// Try to disable attempts for these auth
				properties.put("mail.imaps.auth.plain.disable", "true");
				properties.put("mail.imaps.auth.ntlm.disable", "true");

				break;
			default:
				// An unsupported type, such as the outbound Exchange type 8, returns code 7 before
				// any properties are set or any connection is tried.
				return new ValidateResult(false, 7, null);
		}
		// Starts at code 0, which stays in place if connect returns but the store does not report
		// connected.
		ValidateResult result = new ValidateResult(false, 0, null);
		if (emailAccount == null) return result;

        Store store = null;
		try {
            String connectionTimeout = String.valueOf(emailAccount.getConnectionTimeout());
            String timeout = String.valueOf(emailAccount.getTimeout());
        	properties.put("mail." + protocol + ".host", emailAccount.getHost());
        	properties.put("mail." + protocol + ".port", emailAccount.getPort());
        	properties.put("mail." + protocol + ".connectiontimeout", connectionTimeout);
        	properties.put("mail." + protocol + ".timeout", timeout);
        	// mail.store.protocol names the session's default store; getStore below still passes
        	// the protocol explicitly.
        	properties.put("mail.store.protocol", protocol);

            log.debug(String.format("%s - connect %s() Adding settings for host[%s] port[%d] connectionTimeout[%s]  timeout[%s] properties: %s",
                    TESTING_CONN_IB, protocol, emailAccount.getHost(), emailAccount.getPort(), connectionTimeout, timeout, properties));

        	// Returns the same username and password that the connect call below also passes
        	// directly.
        	Session session = Session.getInstance(properties, new Authenticator() {
                  protected PasswordAuthentication getPasswordAuthentication() {
                     return new PasswordAuthentication(emailAccount.getUsername(), emailAccount.getPassword());
                  }
            });

        	try {
        		store = session.getStore( protocol );
        		store.connect(emailAccount.getHost(), emailAccount.getPort(),
        				emailAccount.getUsername(), emailAccount.getPassword());
            	if (store.isConnected()) {
            		result.setErrorCode(1);
                	log.debug("%s - connect %s() SUCCESSFUL for %s",
                			TESTING_CONN_IB, protocol, emailAccount.getLogString());
            	}
        	}
        	catch (MessagingException ex) {
        		// NOTE: connect errors are MessagingException
        		if (ex instanceof AuthenticationFailedException) {
        			result.setErrorCode(5);
        		}
                else if (ex instanceof MailConnectException) {
        			// MailConnectException means no connection could be made to the host and port;
        			// the manager reports this as a host-settings failure.
        			result.setErrorCode(6);
        		}
        		else {
        			result.setErrorCode(-2);
        		}
				log.exception(ex, "%s - EXCEPTION in connect %s for host[%s] username[%s] profileId[%s]",
						TESTING_CONN_IB, protocol,
						emailAccount.getHost(), emailAccount.getUsername(), emailAccount.getProfileId());
        		result.setException(ex);
        	}

        }
        catch (Exception ex) {
			log.exception(ex, "%s - EXCEPTION in connect %s for host[%s] username[%s] profileId[%s]",
					TESTING_CONN_IB, protocol,
					emailAccount.getHost(), emailAccount.getUsername(), emailAccount.getProfileId());
            // Errors outside the connect step, such as while building properties or the session,
            // are reported as -2, like other connection failures.
            result.setErrorCode(-2);
            result.setException(ex);
        }
		finally {
	    	// Closes only a connected store, on every path including failures; errors from close
	    	// are ignored so they cannot change the result.
	    	if (store != null && store.isConnected()) {
    			try { store.close(); } catch (MessagingException mIgnore) { }
	    	}
		}
		return result;
	}
}
