/*
 * Holds where one MySQL database lives: host, port, schema name, an optional credential and
 * optional connection Properties. It can be built from a jdbc:mysql URL or from its parts, and the
 * setters let callers fill in the credential and Properties later. equals and hashCode use only
 * host, port and schema name, so two objects that differ only in credential or Properties are
 * equal and hash the same.
 */
package com.syratec.db;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBHostInfo {
	private static final String URL_PATTERN = "^jdbc:mysql://(.*?):(.*?)/(.*?)(\\?(.*?))?$";
	// <host:port/dbName?prop1=a&prop2=b...>
	private String dbHostName;
	private String dbPort;
	private String dbName;
	private DBCredential credential;
	private Properties props;

	/**
	 * Only host, port and schema name are taken from the URL; the query string is not parsed into
	 * props, which stays null until setProps is called.
	 */
	public DBHostInfo (String connURL) {
		Pattern ptrn = Pattern.compile(URL_PATTERN);
		Matcher matcher = ptrn.matcher(connURL);
		// The pattern is anchored with ^ and $ and no multiline flag, so find succeeds at most
		// once; a URL that does not match leaves all three fields null.
		while (matcher.find()) {
			// group(1) is the host, group(2) the port, group(3) the db name
			this.dbHostName = matcher.group(1);
			this.dbPort = matcher.group(2);
			this.dbName = matcher.group(3);
		}
	}

	public DBHostInfo (String dbHostName, String dbPort, String dbName) {
		this.dbHostName = dbHostName;
		this.dbPort = dbPort;
		this.dbName = dbName;
	}

	public DBHostInfo (String dbHostName, String dbPort, String dbName, DBCredential credential) {
		this.dbHostName = dbHostName;
		this.dbPort = dbPort;
		this.dbName = dbName;
		this.credential = credential;
	}

	public String getDbName () {
		return dbName;
	}

	public void setDbName (final String dbName) {
		this.dbName = dbName;
	}

	public String getDbHostName () {
		return dbHostName;
	}

	public void setDbHostName (final String dbHostName) {
		this.dbHostName = dbHostName;
	}

	public String getPort () {
		return dbPort;
	}

	public void setPort (final String port) {
		this.dbPort = port;
	}

	public DBCredential getCredential () {
		return credential;
	}

	public void setCredential (final DBCredential credential) {
		this.credential = credential;
	}

	public Properties getProps () {
		return props;
	}

	public void setProps (final Properties props) {
		this.props = props;
	}

	@Override
	public String toString () {
		// A null credential prints fixed text in place of the user name, so this never
		// dereferences a missing credential.
		return String.format("host:%s, port:%s, dbName:%s userName:%s", dbHostName, dbPort, dbName,
			credential != null ? credential.getUserName() : "no userName found!");
	}

	@Override
	public int hashCode () {
		// Combines the same three fields that equals compares, with a null field adding 0, so
		// equal objects always get equal hash codes.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.dbHostName == null) ? 0 : this.dbHostName.hashCode());
		result = prime * result + ((this.dbPort == null) ? 0 : this.dbPort.hashCode());
		result = prime * result + ((this.dbName == null) ? 0 : this.dbName.hashCode());
		return result;
	}

	@Override
	public boolean equals (final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof DBHostInfo)) {
			return false;
		}
		final DBHostInfo other = (DBHostInfo) obj;
		if (this.dbHostName == null) {
			if (other.dbHostName != null) {
				return false;
			}
		} else if (!this.dbHostName.equals(other.dbHostName)) {
			return false;
		}
		if (this.dbPort == null) {
			if (other.dbPort != null) {
				return false;
			}
		} else if (!this.dbPort.equals(other.dbPort)) {
			return false;
		}
		if (this.dbName == null) {
			if (other.dbName != null) {
				return false;
			}
		} else if (!this.dbName.equals(other.dbName)) {
			return false;
		}
		return true;
	}


}
