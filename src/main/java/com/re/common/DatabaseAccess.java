/*
 * Carries one database's connection and pool settings as a plain value: the constructor fills the
 * name, credentials, pool sizes and timeouts, and the getters only read them back. It has no
 * setters, so once built an instance never changes and can be handed to several readers.
 */
package com.re.common;

/**
 * Connection settings of one database: its JDBC URL (the name), credentials and pool sizes.
 */
public class DatabaseAccess {

	private String mName;
	private String mUsername;
	private String mPassword;
	private int mMaxActive;
	private int mMaxIdle;
	private int mInitialSize;
	private int mMaxWait;
	private int mMinIdle;
	private int mRemoveAbandonedTimeout;
	private String mServerTimezone;
	private String mUseUnicode;
	private String mCharacterEncoding;

	/**
	 * Copies each argument into its field as given, with no range or null check, so a zero or
	 * negative pool size reaches getMaxActive and the other getters unchanged.
	 */
	public DatabaseAccess(int pId, String pName, String pUsername, String pPassword, int pMaxActive, int pMaxIdle,
			int pInitialSize, int pMaxWait, int pMinIdle, int pRemoveAbandonedTimeout) {
		mName = pName;
		mUsername = pUsername;
		mPassword = pPassword;
		mMaxActive = pMaxActive;
		mMaxIdle = pMaxIdle;
		mInitialSize = pInitialSize;
		mMaxWait = pMaxWait;
		mMinIdle = pMinIdle;
		mRemoveAbandonedTimeout = pRemoveAbandonedTimeout;
	}

	public String getName() {
		return mName;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getPassword() {
		return mPassword;
	}

	public int getMaxActive() {
		return mMaxActive;
	}

	public int getMaxIdle() {
		return mMaxIdle;
	}

	public int getInitialSize() {
		return mInitialSize;
	}

	public int getMaxWait() {
		return mMaxWait;
	}

	public int getMinIdle() {
		return mMinIdle;
	}

	public int getRemoveAbandonedTimeout() {
		return mRemoveAbandonedTimeout;
	}

	public String getServerTimezone() {
		return mServerTimezone;
	}

	public String getUseUnicode() {
		return mUseUnicode;
	}

	public String getCharacterEncoding() {
		return mCharacterEncoding;
	}
}
