package com.syratec.scc.security;

import org.apache.tomcat.jdbc.pool.DataSource;

/**
 * Stand-in for the platform's data source: a tomcat-jdbc pool that also carries the three driver
 * settings ODBCContext reads, and hands them to the driver.
 */
public class SecureDataSourceFactory extends DataSource {

	private String mServerTimezone;
	private String mUseUnicode;
	private String mCharacterEncoding;

	private void setDriverProperty(String pName, String pValue) {
		if (pValue != null) {
			getPoolProperties().getDbProperties().setProperty(pName, pValue);
		}
	}

	public String getServerTimezone() {
		return mServerTimezone;
	}

	public void setServerTimezone(String pServerTimezone) {
		mServerTimezone = pServerTimezone;
		setDriverProperty("serverTimezone", pServerTimezone);
	}

	public String getUseUnicode() {
		return mUseUnicode;
	}

	public void setUseUnicode(String pUseUnicode) {
		mUseUnicode = pUseUnicode;
		setDriverProperty("useUnicode", pUseUnicode);
	}

	public String getCharacterEncoding() {
		return mCharacterEncoding;
	}

	public void setCharacterEncoding(String pCharacterEncoding) {
		mCharacterEncoding = pCharacterEncoding;
		setDriverProperty("characterEncoding", pCharacterEncoding);
	}
}
