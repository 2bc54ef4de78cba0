package com.renbelio.HFNReports;

/**
 * One authorized user of a tenant, kept in the Five9Users cache with the time (epoch seconds) it was stored.
 */
public class Five9User {

	private final String mUserToken;
	private final long mTokenTime;

	public Five9User(String pTenantId, String pUserName, String pUserToken) {
		mUserToken = pUserToken;
		mTokenTime = System.currentTimeMillis() / 1000L;
	}

	public long getTokenTime() {
		return mTokenTime;
	}

	/**
	 * True when the given token is the one stored for the user.
	 */
	public boolean authorize(String pUserToken) {
		// Throws on a null stored token. The addUser in Five9Users rejects null tokens before
		// building one.
		return mUserToken.equals(pUserToken);
	}
}
