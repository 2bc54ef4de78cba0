/*
 * Runs the validator chosen for an account and attaches a user-facing message to its result code.
 * When no validator exists, the result gets code 8 and the unsupported-type text. Otherwise the
 * code selects the message, and a success message names the kind of validator that ran.
 */
package com.syratec.adminconsole.email;

/**
 * This is the wrapper class for email validation source.
 *
 */
public final class MailValidatorManager {
    public static final String CONNECTION_SUCCESS_MSG   = "Connection successful for %s email settings.";
	public static final String CONNECTION_FAIL_MSG		= "Connection failed due to incorrect host settings.";
	public static final String AUTH_FAIL_MSG			= "Connection failed due to incorrect username or password.";
	public static final String UNSUPPORTED_TYPE_MSG     = "Unknown email type validation.";

	public static ValidateResult verify(EmailAccount emailAcct) {
		ValidateResult result = null;
		MailValidator mailValidator = MailValidatorFactory.newMailValidator(emailAcct);
		if ( mailValidator == null ) {
			result = new ValidateResult(false,0,null);
			result.setErrorCode(8);
			result.setErrorMsg(UNSUPPORTED_TYPE_MSG);
		} else {
			result = mailValidator.verify();
		}
		// Codes -2 and 6 share the host-settings message and 5 gets the credentials message; codes
		// such as 0 or 7 fall through to default.
		switch (result.getErrorCode()) {
		  case -2:
		  case 6:
			    result.setErrorMsg(CONNECTION_FAIL_MSG);
		    	break;
		  case 5:
			    result.setErrorMsg(AUTH_FAIL_MSG);
		    	break;
		  case 8:
			    // keeps the unsupported-type message set above
		    	break;
		  // For example, an InboundValidator success gives "Connection successful for Inbound
		  // email settings."; a validator class not listed fills the blank with an empty string.
		  case 1: {
			  String text = "";

			  if (mailValidator instanceof IDSExchangeValidator) {
				  text = "Inbound Exchange";
			  }
			  else if (mailValidator instanceof EWSExchangeValidator) {
				  text = "Outbound Exchange";
			  }
			  else if (mailValidator instanceof InboundValidator) {
				  text = "Inbound";
			  }
			  else if (mailValidator instanceof OutboundValidator) {
				  text = "Outbound";
			  }

			  result.setErrorMsg(String.format(CONNECTION_SUCCESS_MSG, text));
			  break;
		  }
		default:
		    // other error codes, such as an unknown exception
			result.setErrorMsg(CONNECTION_FAIL_MSG);
			break;
		}

		return result;
	}
}
