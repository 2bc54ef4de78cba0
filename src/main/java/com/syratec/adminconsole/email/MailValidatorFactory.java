/*
 * Static entry point that hands validator selection for an account to ValidatorContainer; it
 * cannot be instantiated.
 */
package com.syratec.adminconsole.email;

public class MailValidatorFactory {
	private MailValidatorFactory() {
	}

	public static MailValidator newMailValidator(EmailAccount emailAccount) {
		return ValidatorContainer.getMailValidator(emailAccount);
	}
}
