package com.re.common;

import java.sql.Connection;

/**
 * Work done with a connection that ODBCAccess.execute lends.
 */
public interface ConnectionCallback<T> {

	/**
	 * Any exception may escape; the caller chooses the result type.
	 */
	T doInConnection(Connection pConnection) throws Exception;
}
