/*
 * Common contract: each validator runs one connection check and returns a ValidateResult.
 */
package com.syratec.adminconsole.email;

interface MailValidator {

	public ValidateResult verify();

}
