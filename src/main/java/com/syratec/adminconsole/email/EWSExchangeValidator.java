/*
 * Checks outbound Exchange settings by binding to the Inbox folder over Exchange Web Services and
 * turning the outcome into a ValidateResult code. The constructor builds the ExchangeService with
 * the account's SMTP host as the service URL and the SMTP username and password as credentials.
 * verify then makes one bind request and closes the service. Codes are 1 on success, 5 when the
 * service error text mentions Unauthorized, -2 for other service errors and 0 for any other
 * exception.
 */
package com.syratec.adminconsole.email;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URI;

import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.exception.service.remote.ServiceRequestException;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.credential.WebCredentials;

/**
 * Test connection for EWS
 *
 */
public final class EWSExchangeValidator implements MailValidator {
	private static LoggerI LOG = Log5jImp.getInstance();

	private static final String TESTING_CONN_EXCHANGE = "TESTING EMAIL SERVER";
	private EmailAccount emailAccount;
	private ExchangeService service;

	public EWSExchangeValidator(EmailAccount emailAccount) {
		this.emailAccount = emailAccount;

		try {
			service = new ExchangeService(ExchangeVersion.Exchange2010_SP2);

			// Only INBOUND is refused, so OUTBOUND and UNKNOWN accounts both get a service; the
			// rethrow below passes this to the caller, while other setup errors are only logged.
			if (emailAccount.getEmailMode() == EmailAccount.EmailMode.INBOUND) {
				throw new IllegalArgumentException("This validator is not used for inbound email.");
			}
			service.setUrl(new URI(emailAccount.getSmtpHost()));
			service.setCredentials(new WebCredentials(emailAccount.getSmtpusername(), emailAccount.getSmtppassword()));
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception ex) {
			LOG.exception(ex, "Exception in creating ExchangeService for %s", emailAccount.getLogString());
		}
	}

	@Override
	public ValidateResult verify() {
		ValidateResult result = new ValidateResult(false, 0, null);

		LOG.debug("%s: Connecting to %s...", TESTING_CONN_EXCHANGE, emailAccount.getLogString());
		try {
			// PropertySet.IdOnly asks for the folder id alone, so one small request is enough to
			// test both the URL and the credentials.
			Folder.bind(service, WellKnownFolderName.Inbox, PropertySet.IdOnly);
		} catch (ServiceRequestException svcEx) {
			String exStr = svcEx.toString();
			// Authentication failures are told apart only by the exception's text, not by a typed
			// error.
			if (exStr.indexOf("Unauthorized") > 0) {
				LOG.debug("%s - EXCEPTION: Authentication FAILED for %s: %s", TESTING_CONN_EXCHANGE,
						emailAccount.getLogString(), svcEx.getMessage());
				result.setErrorCode(5);
			} else {
				LOG.debug("%s - EXCEPTION: Connection FAILED for %s: %s", TESTING_CONN_EXCHANGE,
						emailAccount.getLogString(), svcEx.getMessage());
				result.setErrorCode(-2);
			}
			result.setException(svcEx);
			return result;
		} catch (Exception ex) {
			LOG.debug("%s - EXCEPTION: Connection FAILED for %s: %s", TESTING_CONN_EXCHANGE,
					emailAccount.getLogString(), ex.getMessage());
			result.setErrorCode(0);
			result.setException(ex);
			return result;
		}

		finally {
			// Runs on every path, including the early returns above; errors from close are ignored
			// so they cannot replace the result.
			if (service != null) {
				try {
					service.close();
				} catch (Exception ex) {
				}
			}
		}

		result.setErrorCode(1);
		LOG.debug("%s - SUCCESSFUL: %s", TESTING_CONN_EXCHANGE, emailAccount.getLogString());
		return result;
	}
}
