package com.re.common;

import java.sql.Connection;

import org.apache.commons.dbcp2.DelegatingConnection;

/**
 * A connection whose close does nothing, so that the one who lent it still owns it.
 */
public class CloseSuppressingConnection extends DelegatingConnection<Connection> {

	public CloseSuppressingConnection(Connection pConnection) {
		super(pConnection);
	}

	/**
	 * Leaves the wrapped connection open; its owner must close it.
	 */
	@Override
	public void close() {
	}
}
