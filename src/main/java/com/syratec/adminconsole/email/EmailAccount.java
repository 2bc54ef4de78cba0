/*
 * Holds one tenant's mail account settings on top of ProfileEmailAccount and adds an
 * inbound/outbound mode and an SSL mode, which outbound checks change as they try connection
 * types. The constructor turns the numeric mode into an EmailMode. getLogString builds the
 * one-line account description that the validators use in their log messages.
 */
package com.syratec.adminconsole.email;

import com.renbelio.adminconsole.ProfileEmailAccount;

public class EmailAccount extends ProfileEmailAccount {

    public static final int ACCOUNT_TYPE_IMAP = 1;
    public static final int ACCOUNT_TYPE_POP3 = 2;
    public static final int ACCOUNT_TYPE_IMAP_SECURE = 3;
    public static final int ACCOUNT_TYPE_POP3_SECURE = 4;
    // Incoming - MICROSOFT EXCHANGE
	public static final int ACCOUNT_TYPE_EXCHANGE_WEBMAIL = 5;

	// Outgoing - MICROSOFT EXCHANGE
	public static final int ACCOUNT_TYPE_EXCHANGE = 8;


	public enum EmailMode
	{
		INBOUND(0),
		OUTBOUND(1),
		UNKNOWN(-1);

		private final int value;

	    private EmailMode(int value) {
	        this.value = value;
	    }
	    public int value() { return value; }

		/**
		 * Does a linear search over the constants; an id with no match, such as 2, gives UNKNOWN
		 * instead of an error.
		 */
		public static EmailMode getById(int id)
		{
			for(EmailMode e: values()) {
				if(e.value == id) {
					return e;
				}
			}
			return UNKNOWN;
		}
	}

	//	0 = none, 1 = STARTTLS, 2 = SSL socket
	private int useSSL = 0;
	// For Incoming=0 or Outgoing mode=1 for the Email Account
	private EmailMode emailMode = EmailMode.INBOUND;

	public EmailAccount(String id, Long profileId, Long tenantId, int accountType, String host, int port,
    		String username, String password, int deleteFromServer, int deleteDays, String smtpHost, int smtpPort,
    		String smtpusername, String smtppassword, String replyEmailAddress, int enableEmail,
    		int enableAutoPushback, int autoPushback4LoggedinUsers, int autoPushbackInterval,
    		int emailMode, int smtpOutbound,
	        int enableReplyToHeader, String emailAddressOutbound ) {

    	super (id, profileId, tenantId, accountType, host, port, username, password, deleteFromServer, deleteDays,
    			smtpHost, smtpPort, smtpusername, smtppassword, replyEmailAddress, enableEmail,
    			enableAutoPushback, autoPushback4LoggedinUsers, autoPushbackInterval,
    			smtpOutbound, enableReplyToHeader, emailAddressOutbound);

		// The mode is stored only here and is not passed to the superclass, so getEmailMode is its
		// only source.
		this.emailMode 	= EmailMode.getById(emailMode);
    }


	public void initAccount() {
	}

	public EmailMode getEmailMode() {
		return emailMode;
	}

	public int getUseSSL() { return useSSL; }

	/**
	 * OutboundValidator sets this before each connection attempt (0 none, 1 STARTTLS, 2 SSL
	 * socket) and leaves the last value it tried in place.
	 */
	public void setUseSSL(int useSSL) { this.useSSL = useSSL; }


	public String getLogString() {

		String logStr = null;

    	// Exchange accounts with smtpOutbound set get a shorter form without port or type; for
    	// example, mode OUTBOUND gives "Exchange Outbound tenantId[..] host[smtpHost]
    	// user[smtpusername]".
    	if (accountType == EmailAccount.ACCOUNT_TYPE_EXCHANGE && smtpOutbound != 0) {
    		// Here and in the non-Exchange branch below, any mode other than INBOUND, including
    		// UNKNOWN, takes the outbound form with the SMTP host and user. The plain outbound
    		// form also shows useSSL.
    		if (emailMode == EmailMode.INBOUND)
				logStr = String.format(
		    			"Exchange Inbound tenantId[%s] host[%s] user[%s] ",
		    			tenantId, host, username);
    		else
				logStr = String.format(
		    			"Exchange Outbound tenantId[%s] host[%s] user[%s] ",
		    			tenantId, smtpHost, smtpusername);
    	}

    	else if (emailMode == EmailMode.INBOUND)
			logStr = String.format(
	    			"Inbound tenantId[%s] host[%s] port[%s] user[%s] type[%d] ",
	    			tenantId, host, port, username, accountType);
    	else
			logStr = String.format(
	    			"Outbound tenantId[%s] host[%s] port[%s] user[%s] type[%d] useSSL[%s]",
	    			tenantId, smtpHost, smtpPort, smtpusername, accountType, useSSL);
		return logStr;
	}
}
