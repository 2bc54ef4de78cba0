/*
 * Contract for objects that choose a MailValidator for an account.
 */
package com.syratec.adminconsole.email;

/**
 * Factory interface.
 */
interface Validator {
	public MailValidator getMailValidator(EmailAccount emailAcct);
}
