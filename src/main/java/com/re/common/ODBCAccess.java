/*
 * Wraps one JDBC connection together with at most one plain statement, one prepared statement and
 * one result set, all kept in fields and replaced as new work starts. A caller first attaches a
 * connection, either directly, from a context with one fallback attempt, or from a data source. It
 * then runs ad-hoc SQL through Select(String) and InsertUpdate(String), or a prepared flow:
 * CreatePrepareStatement, then SetField/SetNull bindings, then Select(), InsertUpdate(), addBatch
 * or executeBatch. Failures are logged and turned into null, false or negative codes rather than
 * thrown, with execute as the exception. Disconnect releases everything and comes last.
 */
package com.re.common;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ODBCAccess {

	private static final Logger LOGGER = LogManager.getLogger(ODBCAccess.class);

	protected String connectedTo;
	protected Connection conn = null;
	protected Statement stm = null;
	/**
	 * This is the last result handed out by either Select; the next Select or Disconnect closes
	 * it, so callers must finish reading before then.
	 */
	protected ResultSet rst = null;
	protected PreparedStatement ps = null;

	public String getConnectedTo() {
		return connectedTo;
	}

	public void setConnection(Connection connection, String connectTo) {
		this.conn = connection;
		this.connectedTo = connectTo;
	}

	public int getTransactionIsolation() {
		try {
			// -1 stands for no open connection or a failure; the JDBC isolation levels are all
			// zero or above.
			if (conn == null || conn.isClosed()) {
				return -1;
			}
			return conn.getTransactionIsolation();
		} catch (Exception e) {
			LOGGER.error("EXCEPTION: ODBCAccess:getTransactionIsolation", e);
		}
		return -1;
	}

	public boolean setTransactionIsolation(int trnsActnLevel) {
		try {
			if (conn == null || conn.isClosed()) {
				return false;
			}
			conn.setTransactionIsolation(trnsActnLevel);
			return true;
		} catch (Exception e) {
			LOGGER.error("EXCEPTION: ODBCAccess:setTransactionIsolation setTransactionIsolation[{}] ", trnsActnLevel,
					e);
		}
		return false;
	}

	public boolean setAutoCommit(boolean autoCommit) {
		try {
			if (conn == null || conn.isClosed()) {
				return false;
			}
			conn.setAutoCommit(autoCommit);
			return true;
		} catch (Exception e) {
			LOGGER.error("EXCEPTION: ODBCAccess:setAutoCommit setAutoCommit[{}] ", autoCommit, e);
		}
		return false;
	}

	public String getAutoCommit() {
		try {
			if (conn == null || conn.isClosed()) {
				return null;
			}
			// The value is returned as the text "true" or "false" so that null can mean no usable
			// connection; commit and rollback depend on that.
			return String.valueOf(conn.getAutoCommit());
		} catch (Exception e) {
			LOGGER.error("EXCEPTION: ODBCAccess:getAutoCommit", e);
		}
		return null;
	}

	public boolean commit() {
		try {
			// Commits only inside an explicit transaction. If auto-commit is on or there is no
			// open connection, the method returns false and never calls commit; rollback uses the
			// same guard.
			if (getAutoCommit() == null || !getAutoCommit().equals("false")) {
				return false;
			}
			if (conn == null || conn.isClosed()) {
				LOGGER.error("ODBCAccess:commit The autoCommit state is [{}]", getAutoCommit());
				return false;
			}
			conn.commit();
			return true;
		} catch (Exception e) {
			LOGGER.error("EXCEPTION: ODBCAccess:commit", e);
		}
		return false;
	}

	public boolean rollback() {
		try {
			if (getAutoCommit() == null || !getAutoCommit().equals("false")) {
				return false;
			}
			if (conn == null || conn.isClosed()) {
				LOGGER.error("ODBCAccess:rollback The autoCommit state is [{}]", getAutoCommit());
				return false;
			}
			conn.rollback();
			return true;
		} catch (Exception e) {
			LOGGER.error("EXCEPTION: ODBCAccess:rollback", e);
		}
		return false;
	}

	/**
	 * Connects the data layer to the context
	 * 
	 * @param odbcContext
	 * @return
	 */
	public boolean ConnectToContext(ODBCContext odbcContext) {
		if (odbcContext == null) {
			LOGGER.error("ODBCAccess: Error getting DataSource");
			return false;
		}

		// On a null connection the context is told the source failed and a second attempt is made
		// on the other source, when the context has one.
		this.conn = odbcContext.getActiveConnection();
		if (this.conn == null) {
			LOGGER.error("ODBCAccess::ConnectToContext Cannot access Context, Trying other connection");
			odbcContext.dataSourceFailed();
			return ConnectToSecondaryContext(odbcContext);
		}
		return true;
	}

	/**
	 * This is the second and last attempt: it does not call dataSourceFailed again, so
	 * ConnectToContext tries at most two connections.
	 */
	private boolean ConnectToSecondaryContext(ODBCContext odbcContext) {
		if (odbcContext == null) {
			LOGGER.error("ODBCAccess::ConnectToSecondaryContext Error getting DataSource");
			return false;
		}
		this.conn = odbcContext.getActiveConnection();
		if (this.conn == null) {
			LOGGER.error("ODBCAccess::ConnectToSecondaryContext No Connection available");
			return false;
		}
		return true;
	}

	/**
	 * Connects the data layer to the DataSource
	 * 
	 * @param dataSource
	 * @return
	 */
	public boolean ConnectToDataSource(ODBCDataSource dataSource) {
		if (dataSource == null) {
			LOGGER.error("ODBCAccess: Error getting DataSource");
			return false;
		}
		this.conn = dataSource.getActiveConnection();
		if (this.conn == null) {
			return false;
		}
		return true;
	}

	/**
	 * The timer wraps the internal call in finally, so the elapsed time is logged with the query
	 * text even when preparing fails.
	 */
	public void CreatePrepareStatement(String query) {
		long startTime = DbLogUtil.startTimer();
		try {
			CreatePrepareStatementInternal(query);
		} finally {
			DbLogUtil.logQryElapsedTime("PS", null, query, startTime);
		}
	}

	public void CreatePrepareStatementInternal(String query) {
		if (conn == null) {
			return;
		}
		// Closing the old prepared statement discards its bindings and any result set read from
		// it. If preparing then fails, ps stays null, so later SetField calls do nothing and the
		// execute methods return failure codes.
		closePStatement();

		try {
			ps = conn.prepareStatement(query);
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:CreatePrepareStatement CreatePrepareStatement[{}] ", query, e);
		}
	}

	/**
	 * Parameter indexes start at 1 as in JDBC; when there is no prepared statement the binding is
	 * skipped without a log.
	 */
	public void SetField(int idx, String value) {
		if (ps == null) {
			return;
		}
		try {
			ps.setString(idx, value);
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ", e);
		}
	}

	public void SetField(int idx, int value) {
		if (ps == null) {
			return;
		}
		try {
			ps.setInt(idx, value);
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ", e);
		}
	}

	public void SetField(int idx, Long value) {
		if (ps == null) {
			return;
		}
		try {
			// The Long is unboxed here, so a null value raises NullPointerException, which the
			// SQLException handler does not catch; SQL NULL is bound through SetNull.
			ps.setLong(idx, value);
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ", e);
		}
	}

	public void SetField(int idx, Double value) {
		if (ps == null) {
			return;
		}
		try {
			ps.setDouble(idx, value);
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ", e);
		}
	}

	public void SetField(int idx, InputStream blob, int imageLength) {
		if (ps == null) {
			return;
		}
		try {
			ps.setBinaryStream(idx, blob, imageLength);
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ", e);
		}
	}

	/**
	 * colType takes a java.sql.Types constant; this overload also passes a type name, used for
	 * user-defined and reference types.
	 */
	public void SetNull(int idx, int colType, String typeName) {
		if (ps == null) {
			return;
		}
		try {
			ps.setNull(idx, colType, typeName);
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:setNull CreatePrepareStatement ", e);
		}
	}

	public void SetNull(int idx, int colType) {
		if (ps == null) {
			return;
		}
		try {
			ps.setNull(idx, colType);
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:setNull CreatePrepareStatement ", e);
		}
	}

	public void Disconnect() {
		// Dependents close before the connection. Each helper checks for null and clears its
		// field, so a second Disconnect does nothing.
		closeResultSet();
		closeStatement();
		closePStatement();
		closeConnection();
	}

	private void closeConnection() {
		if (conn != null) {
			// A close failure is printed to standard error and the field is still cleared, so the
			// remaining resources are closed anyway.
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			conn = null;
		}
	}

	private void closeResultSet() {
		if (rst != null) {
			try {
				rst.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			rst = null;
		}
	}

	private void closeStatement() {
		if (stm != null) {
			try {
				stm.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			stm = null;
		}
	}

	private void closePStatement() {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ps = null;
		}
	}

	/**
	 * Returns the affected row count, or -3 when the error code is 1205 or the message mentions
	 * lock wait timeout. It returns -1 when there is no connection and for any other failure, a
	 * constraint violation included.
	 */
	public int InsertUpdate(String query) {
		long startTime = DbLogUtil.startTimer();
		try {
			if (conn == null) {
				return -1;
			}
			// Closing the previous plain statement also closes any result set that Select(String)
			// obtained from it.
			closeStatement();
			stm = conn.createStatement();
			return stm.executeUpdate(query);

		} catch (SQLIntegrityConstraintViolationException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:InsertUpdate failed[{}] ", query, e);
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:InsertUpdate failed[{}] ", query, e);
			if (e != null && e.getErrorCode() == 1205) {
				return -3;
			}

			if (e != null && e.getMessage() != null && e.getMessage().toLowerCase().contains("lock wait timeout")) {
				return -3;
			}

		} finally {
			DbLogUtil.logQryElapsedTime("InsertUpdate", null, query, startTime);
		}
		return -1;
	}

	/**
	 * Runs the bound prepared statement with the same codes as the text variant, except that a
	 * constraint violation yields -2. The statement stays open so it can be rebound and run again.
	 */
	public int InsertUpdate() {
		long startTime = DbLogUtil.startTimer();
		try {
			if (conn == null) {
				return -1;
			}

			if (ps == null) {
				return -1;
			}

			return ps.executeUpdate();
		} catch (SQLIntegrityConstraintViolationException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:InsertUpdate failed[{}] ", ps, e);
			return -2;
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:InsertUpdate failed[{}] ", ps, e);
			if (e != null && e.getErrorCode() == 1205) {
				return -3;
			}

			if (e != null && e.getMessage() != null && e.getMessage().toLowerCase().contains("lock wait timeout")) {
				return -3;
			}

		} finally {
			String querySt = "";
			if (ps != null) {
				// The driver's text form of the statement is logged, or an empty string when there
				// is no statement.
				querySt = ps.toString();
			}
			DbLogUtil.logQryElapsedTime("InsertUpdate", null, querySt, startTime);
		}
		return -1;
	}

	/**
	 * Execute a batch of commands to the database.
	 * 
	 * @return whether or not the batch was successful.
	 * 
	 */
	public int executeBatch() {
		// Codes: 1 success, -1 no connection, -2 no prepared statement, -4 constraint violation
		// (not logged), -3 any other SQL failure. The per-command update counts are not returned.
		if (conn == null) {
			LOGGER.error("ODBCAccess:executeBatch The Connection is null. We cannot proceed.");
			return -1;
		}

		if (ps == null) {
			LOGGER.error("ODBCAccess:executeBatch The PreparedStament is null. We cannot proceed.");
			return -2;
		}

		try {
			ps.executeBatch();
			return 1;
		} catch (SQLIntegrityConstraintViolationException e) {
			return -4;
		} catch (SQLException e) {
			LOGGER.error(
					"EXCEPTION: ODBCAccess:executeBatch encountered problems. Some or all commands in the batch could have not completed. ",
					e);
			return -3;
		}
	}

	/**
	 * Add a command to the current execution batch.
	 * 
	 * @return whether or not the addition was successful.
	 * 
	 */
	public int addBatch() {
		if (conn == null) {
			LOGGER.error("ODBCAccess:addBatch The Connection is null. We cannot proceed.");
			return -1;
		}

		if (ps == null) {
			LOGGER.error("ODBCAccess:addBatch The PreparedStament is null. We cannot proceed.");
			return -2;
		}

		try {
			// Queues the current bindings; the same prepared statement can then be rebound for the
			// next row before executeBatch sends them all.
			ps.addBatch();
			return 1;
		} catch (SQLException e) {
			LOGGER.error("EXCEPTION: ODBCAccess:addBatch encountered problems.", e);
			return -3;
		}
	}

	public ResultSet Select(String query) {
		long startTime = DbLogUtil.startTimer();
		try {
			if (conn == null) {
				return null;
			}
			// Both the old result set and the old statement are closed first, so only the newest
			// result stays open.
			closeResultSet();
			closeStatement();
			stm = conn.createStatement();
			rst = stm.executeQuery(query);
			return rst;
		} catch (Exception e) {
			LOGGER.error("EXCEPTION: ODBCAccess:Select failed[{}] ", query, e);
		} finally {
			DbLogUtil.logQryElapsedTime("Select", null, query, startTime);
		}
		return null;
	}

	protected ResultSet SelectInternal() {
		if (conn == null) {
			return null;
		}
		if (ps == null) {
			return null;
		}

		// Only the result set is closed; the prepared statement is kept so the same query can run
		// again with new bindings.
		closeResultSet();

		try {
			rst = ps.executeQuery();
			return rst;
		} catch (Exception e) {
			LOGGER.error("EXCEPTION: ODBCAccess:Select failed ", e);
		}
		return null;
	}

	/**
	 * Timing runs in finally, so slow failed queries are logged too, with the statement text as
	 * the driver renders it.
	 */
	public ResultSet Select() {
		long startTime = DbLogUtil.startTimer();
		try {
			return SelectInternal();
		} finally {
			String querySt = "";
			if (ps != null) {
				querySt = ps.toString();
			}
			DbLogUtil.logQryElapsedTime("Select", null, querySt, startTime);
		}
	}

	/**
	 * Runs the callback with the current connection, whose close is suppressed.
	 *
	 * @param connectionCallback
	 *            a ConnectionCallback
	 * @return the result of the callback
	 */
	public <T> T execute(ConnectionCallback<T> connectionCallback) throws Exception {
		// Unlike the other operations, a missing connection and any error from the callback reach
		// the caller as exceptions.
		if (conn == null) {
			throw new SQLException("Connection is not available");
		}
		return connectionCallback.doInConnection(new CloseSuppressingConnection(conn));
	}
}
