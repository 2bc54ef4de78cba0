package com.re.common;

import com.syratec.scc.security.SecureDataSourceFactory;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ODBCContext {
    private DataSource mDataSource1 = null;
    private int mCurrentConnection;

    private static final Logger LOGGER = LogManager.getLogger(ODBCContext.class);

    public void setActiveConnection(int datasourceId) {
        // The argument is ignored and the active id is always 1, so dataSourceFailed never
        // actually switches sources.
        mCurrentConnection = 1;
        LOGGER.debug("ODBCContext::  Active Datasource is [{}]", mCurrentConnection);
    }

    public Connection getActiveConnection() {
        long startTime = DbLogUtil.startTimer();
        try {
            // Throws NullPointerException if the JNDI lookup in the constructor failed; it is
            // caught below and null is returned.
            Connection aConn = mDataSource1.getConnection();

            return aConn;
        } catch (Exception e) {
            LOGGER.error("EXCEPTION ODBCContext:: getActiveConnection ", e);
            return null;
        } finally {
            DbLogUtil.logConnNPElapsedTime("Connection", startTime);
        }
    }

    public int getActiveDataSourceId() {
        return mCurrentConnection;
    }

    /**
     * Datasource has a connection failure
     */
    public void dataSourceFailed() {
        LOGGER.error("ODBCContext::  Datasource Failed on connection[{}]] ", mCurrentConnection);
        if (mCurrentConnection == 1) {
            setActiveConnection(2);
        } else {
            setActiveConnection(1);
        }
    }

    /**
     * Only the read name is looked up. The write name is just logged. A failed InitialContext or
     * lookup leaves mDataSource1 null without throwing.
     */
    public ODBCContext(String read, String write) {
        LOGGER.debug("ODBCContext:: InitialContext primary[{}] secondary[{}] active 1", read, write);
        setActiveConnection(1);

        Context ctx = null;
        try {
            ctx = new InitialContext();
        } catch (NamingException e) {
            LOGGER.error("EXCEPTION: ODBCContext:: InitialContext failed ", e);
        }

        if (ctx == null)
            return;

        try {
            mDataSource1 = (DataSource) ctx.lookup(read);
            LOGGER.debug("DataSource:  mDataSource1 [{}]", mDataSource1);
        } catch (NamingException e) {
            LOGGER.error("EXCEPTION: ODBCContext:: lookup failed ", e);
        }
    }

    public String getProperty(String property) {
        // Only a SecureDataSourceFactory exposes these settings. Any other source, or an unknown
        // property name, yields an empty string.
        if (mDataSource1 instanceof SecureDataSourceFactory) {
            SecureDataSourceFactory dataSourceFactory = (SecureDataSourceFactory) mDataSource1;
            if ("serverTimezone".equals(property)) {
                return dataSourceFactory.getServerTimezone();
            }
            if ("useUnicode".equals(property)) {
                return dataSourceFactory.getUseUnicode();
            }
            if ("characterEncoding".equals(property)) {
                return dataSourceFactory.getCharacterEncoding();
            }
        }
        return "";
    }
}
