/*
 * Checks outgoing SMTP settings by connecting and authenticating a JavaMail Transport with the
 * account's SMTP host, port and credentials; no message is sent. verify tries encryption modes in
 * turn, setting useSSL on the shared account before each verify0 call. Each verify0 builds a fresh
 * Session and test message whose properties read that setting through setSessProperties. Codes are
 * 1 for a connected transport, 5 for rejected credentials, 6 when the server cannot be reached, -2
 * for other mail errors and 0 when the message cannot be prepared or another error occurs.
 */
package com.syratec.adminconsole.email;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.sun.mail.util.MailConnectException;

import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 *
 * 1. Verify smtp
 * 2. Get smtp session
 *
 */
public final class OutboundValidator implements MailValidator {

	private static LoggerI log = Log5jImp.getInstance();

    private EmailAccount emailAccount;

    private static final String TESTING_CONN_OB = "TESTING OUTGOING EMAIL SERVER";
    private static final String TEST_FROM_ADDRESS = "qa.tester@mail.example";
    private static final String TEST_TO_ADDRESS = "qa.tester@mail.example";
    private static final String TEST_FROM_NAME = "Test Sender";

    public OutboundValidator(EmailAccount emailAccount){
    	this.emailAccount = emailAccount;
    }

    /**
     * Timeouts are fixed at 10000 ms here rather than taken from the account. The SSL keys are
     * added last, so they match the current useSSL.
     */
    private Properties getOutboundProperties() {

        Properties props = new Properties();
        props.put("mail.smtp.user", TEST_FROM_ADDRESS);
        props.put("mail.smtp.host", emailAccount.getSmtpHost());
        props.put("mail.smtp.port", emailAccount.getSmtpPort());
        props.put("mail.smtp.debug", "true");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.sendpartial", "true");

        props.put("mail.smtp.timeout", 10000);
        props.put("mail.smtp.connectiontimeout", 10000);

        setSessProperties(props);

        return props;
    }

    /**
     * The credentials are read once into locals that the Authenticator captures;
     * Session.getInstance creates a new session on each call, so each attempt uses the current
     * properties.
     */
    private Session getEmailSession() {

        String username = emailAccount.getSmtpusername();
        String password = emailAccount.getSmtppassword();

        Properties props = getOutboundProperties();

        return Session.getInstance(props,
            new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password);
            }
        });
    }
    /**
     * Builds the test message used to check the SMTP connection.
     * @return the message, or null if it could not be prepared
     */
    private Message createSmtpMessage() {

        // A failure anywhere in this block is logged and turned into null, which verify0 reports
        // as code 0.
        Message message = null;
        try {
            Session session = getEmailSession();
            message = new MimeMessage(session);

            message.setFrom(new InternetAddress(TEST_FROM_ADDRESS, TEST_FROM_NAME));

            message.setSubject("Testing Connection...");

            message.addRecipient(Message.RecipientType.TO, new InternetAddress(TEST_TO_ADDRESS));

            Address[] addresses = message.getAllRecipients();
            // Turns a missing recipient into an exception so it is handled like any other failure
            // while preparing the message.
            if (addresses == null || addresses.length == 0)  {
            	String noRecipientErr = String.format(
            			"Exception - no recipient addresses for tenantId[%s] userName[%s] to[%s]",
	    			 	 emailAccount.getTenantId(), emailAccount.getSmtpusername(), TEST_TO_ADDRESS);
            	throw new SendFailedException(noRecipientErr);
            }
        } catch (Exception ex) {
            log.exception(ex, "Exception in preparing SMTP message for %s", emailAccount.getLogString());
            message = null;
        }
        return message;
    }
	@Override
	public ValidateResult verify( ) {

		ValidateResult result = null;
        // Port 587 starts with STARTTLS (1) and any other port starts with an SSL socket (2).
        if (emailAccount.getSmtpPort() == 587)
        	emailAccount.setUseSSL(1);
        else
        	emailAccount.setUseSSL(2);

        result = verify0(  );

        // Only code -2 leads to another try. For example, port 465 tries mode 2, then 1, then 0 if
        // both give -2, while 5, 6 or 0 stop at once. The last mode tried stays on the account.
        if (result.getErrorCode() == -2) {
	        if (emailAccount.getUseSSL() == 1)
	        	emailAccount.setUseSSL(2);
	        else
	        	emailAccount.setUseSSL(1);

	        result = verify0(  );
	        if (result.getErrorCode() == -2) {
	        	emailAccount.setUseSSL(0);
	        	result = verify0(  );
	        }

        }

        return result;
	}

	private ValidateResult verify0() {

		ValidateResult result = new ValidateResult(false, 0, null);

		Message message = createSmtpMessage();
		if (message == null) {
			return result;
		}
		Session s = message.getSession();
		if (s == null) {
			// Get session
			s = Session.getDefaultInstance(System.getProperties(), null);
		}

		Transport transport = null;
        try {
        	Address[] addresses =  message.getAllRecipients();
        	for (int i=0; i<addresses.length; i++) {
        		log.debug("address type: %s", addresses[i].getType());
        	}
    		// Picks the transport registered for the first recipient's address type; host, port
    		// and SSL mode come from the session properties.
    		transport = s.getTransport(addresses[0]);
    		try {
                log.debug("%s: Connecting to %s...",
                		TESTING_CONN_OB, emailAccount.getLogString());

            	// Connecting with the username and password is the whole test; the message serves
            	// only to reach the session and the transport.
            	transport.connect(emailAccount.getSmtpusername(), emailAccount.getSmtppassword());
    		}
    		catch (AuthenticationFailedException ex) {
        		log.debug("%s - EXCEPTION: Authentication FAILED for %s: %s",
            			TESTING_CONN_OB, emailAccount.getLogString(), ex );
        		result.setErrorCode(5);
        		result.setException(ex);
        		return result;
    		}
    		catch (MessagingException ex) {
    			String errorMsg = ex.getMessage();
    			log.debug("%s - EXCEPTION: Connection FAILED for %s: %s",
    					TESTING_CONN_OB, emailAccount.getLogString(), errorMsg );

    			if (ex instanceof MailConnectException) {
    				result.setErrorCode(6);
    			}
    			else {
    				result.setErrorCode(-2);
    			}
        		result.setException(ex);
        		return result;
    		}

    		// If connect returns without the transport being connected, the result keeps code 0.
    		if(transport != null && transport.isConnected()){
        		result.setErrorCode(1);
            	log.debug("%s - SUCCESSFUL: %s",
            			TESTING_CONN_OB, emailAccount.getLogString());
	    	}
        } catch (Exception ex) {
    		log.debug("%s - EXCEPTION: Connection FAILED for %s: %s",
    				TESTING_CONN_OB, emailAccount.getLogString(), ex );
    		result.setErrorCode(0);
    		result.setException(ex);
    		return result;
        }
		finally{
    		// Runs after every attempt, including the early returns, so an opened transport is
    		// closed; errors from close are ignored.
    		if(transport != null){
    			try { transport.close(); } catch (MessagingException mIgnore) { }
    			transport = null;
    		}
		}

		return result;
	}

	/**
	 * Configures the session properties for SSL based on the account's useSSL setting
	 * @param props
	 */
	public void setSessProperties(Properties props){

		// Each case sets one mode's keys and removes the other modes' keys, so exactly one of
		// STARTTLS, an SSL socket factory on the SMTP port, or a plain connection applies. Any
		// value other than 1 or 2 means plain.
		switch (emailAccount.getUseSSL()) {
		case 1:
			props.put("mail.smtp.starttls.enable", "true");
			props.remove("mail.smtp.socketFactory.port");
			props.remove("mail.smtp.socketFactory.class");
			break;
		case 2:
			props.put("mail.smtp.socketFactory.port", emailAccount.getSmtpPort());
			props.put("mail.smtp.socketFactory.class","javax.net.ssl.SSLSocketFactory");
			props.remove("mail.smtp.starttls.enable");
			break;
		default:
			props.remove("mail.smtp.starttls.enable");
			props.remove("mail.smtp.socketFactory.port");
			props.remove("mail.smtp.socketFactory.class");
			break;
		}
	}
}
