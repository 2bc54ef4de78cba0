/*
 * Checks inbound Exchange settings by fetching the Inbox through a Service built from the
 * account's inbound host, username and password. verify applies the account's connect and read
 * timeouts and makes one folder request. It maps the outcome to 1 for success, 5 for a 401
 * response code, -2 for other service errors and 0 for any other exception.
 */
package com.syratec.adminconsole.email;

import com.independentsoft.exchange.Folder;
import com.independentsoft.exchange.RequestServerVersion;
import com.independentsoft.exchange.Service;
import com.independentsoft.exchange.ServiceException;
import com.independentsoft.exchange.StandardFolder;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

/*
 * Test connection for inbound Exchange accounts
 */
public final class IDSExchangeValidator implements MailValidator {
	private static LoggerI LOG = Log5jImp.getInstance();

	private static final String TESTING_CONN_EXCHANGE = "TESTING EMAIL SERVER";
	private EmailAccount emailAccount;
	private Service service;

	Folder inbox;

	public IDSExchangeValidator(EmailAccount emailAccount) {
		this.emailAccount = emailAccount;
		try {
			// Any mode other than INBOUND, including UNKNOWN, is refused and the error is rethrown
			// to the caller; other setup failures are only logged.
			if (emailAccount.getEmailMode() != EmailAccount.EmailMode.INBOUND) {
				throw new IllegalArgumentException("This validator is not used for outbound email.");
			}
			service = new Service(emailAccount.getHost(), emailAccount.getUsername(), emailAccount.getPassword());
			service.setRequestServerVersion(RequestServerVersion.EXCHANGE_2010_SP2);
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
			// Timeouts are set here rather than in the constructor, so they use the account's
			// values at the moment verify runs.
			service.setConnectTimeout(emailAccount.getConnectionTimeout());
			service.setReadTimeout(emailAccount.getTimeout());
			// NOTE: throws ex if can't connect.
			inbox = service.getFolder(StandardFolder.INBOX);

		} catch (ServiceException svcEx) {
			String code = svcEx.getResponseCode();
			LOG.error("Eror code[%s] while connecting to ExchangeService for %s", code, emailAccount.getLogString());
			// The response code is compared as a string, so a null code goes to the
			// connection-failure branch.
			if ("401".equals(code)) {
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
			// Runs on every path. Afterwards service is null, so a second verify on the same
			// instance ends in the generic branch with code 0.
			inbox = null;
			service = null;
		}

		result.setErrorCode(1);
		LOG.debug("%s - SUCCESSFUL: %s", TESTING_CONN_EXCHANGE, emailAccount.getLogString());
		return result;
	}
}
