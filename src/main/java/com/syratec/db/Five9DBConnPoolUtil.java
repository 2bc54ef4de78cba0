/*
 * Builds DatabaseAccess settings for a MySQL server from a DBHostInfo, with a URL either without a
 * schema or with the schema name in its path. Both methods require non-null credential and props
 * on the DBHostInfo.
 */
package com.syratec.db;

import com.re.common.DatabaseAccess;

import java.util.Properties;

public class Five9DBConnPoolUtil {

	public static DatabaseAccess createDatabaseAccess(final DBHostInfo dbHostInfo, final int maxActive) {
		final String properties = getConnectionPropertiesAsString(dbHostInfo.getProps());
		final String url = String.format("jdbc:mysql://%s:%s%s", dbHostInfo.getDbHostName(), dbHostInfo.getPort(), properties);
		return new DatabaseAccess(1, url, dbHostInfo.getCredential().getUserName(),
				dbHostInfo.getCredential().getPassword(), maxActive, 1, 1,
				30000,
				1,
				180000);
	}

	public static DatabaseAccess createDatabaseAccessWithSchema(final DBHostInfo dbHostInfo, final int maxActive) {
		final String properties = getConnectionPropertiesAsString(dbHostInfo.getProps());
		final String url = String.format("jdbc:mysql://%s:%s/%s%s", dbHostInfo.getDbHostName(), dbHostInfo.getPort(), dbHostInfo.getDbName(), properties);
		return new DatabaseAccess(1, url, dbHostInfo.getCredential().getUserName(),
				dbHostInfo.getCredential().getPassword(), maxActive, 1, 1,
				30000,
				1,
				180000);
	}

	private static String getConnectionPropertiesAsString(final Properties props) {
		// Turns Properties.toString output into a query string: "{useSSL=false, useUnicode=true}"
		// becomes "useSSL=false&useUnicode=true", and empty props give "{}", then "", so no "?" is
		// added.
		final String propsStr = props.toString().replaceAll("\\,\\s", "&").replace("{", "").replace("}", "");
		return (propsStr.isEmpty() ? "" : "?".concat(propsStr));
	}
}
