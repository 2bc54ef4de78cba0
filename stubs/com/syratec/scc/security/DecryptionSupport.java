package com.syratec.scc.security;

/**
 * Stand-in for the platform's secret store, which can't be had here: it decrypts nothing and
 * answers null, so callers fall back to their plain settings.
 */
public class DecryptionSupport {

	public static String decrypt(String pEncrypted) {
		return null;
	}
}
