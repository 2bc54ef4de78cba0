/*
 * Looks up a primary and a secondary data source by JNDI name and lends connections from whichever
 * is active, starting with the primary. When a source breaks, callers call dataSourceFailed, which
 * flips the active id so that later getActiveConnection calls borrow from the other source.
 * getProperty reads driver settings from the primary, or from the secondary when the primary is
 * missing.
 */
package com.re.common;

import com.syratec.scc.security.SecureDataSourceFactory;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ODBCContext {
	
	private DataSource mDataSource1 = null;
	private DataSource mDataSource2 = null;
	private int mCurrentConnection;
	
	/**
	 * Any value other than 1 selects the secondary only if it was found; for example, 2 after a
	 * failed secondary lookup leaves the id at 1.
	 */
	public void setActiveConnection(int pActive) {
		if (pActive == 1) {
			mCurrentConnection = 1;
		} else if (mDataSource2 != null){
			mCurrentConnection = 2;
		}
		LoggerI log = Log5jImp.getInstance();
		log.debug("ODBCContext::  Active Datasource is [%d]",mCurrentConnection);
	}

	/**
	 * Any exception, including one from an unset source, is logged and yields null, so callers
	 * must check for null; the elapsed time is logged either way.
	 */
	public Connection getActiveConnection() {
		LoggerI log = Log5jImp.getInstance();
		long startTime = DbLogUtil.startTimer();
		try {
			if (mCurrentConnection == 1) {
				return mDataSource1.getConnection();
			} else {
				return mDataSource2.getConnection();
			}
		} catch (Exception e) {
			log.exception(e,"EXCEPTION ODBCContext:: getActiveConnection ");
			return null;
		} finally {
			DbLogUtil.logConnNPElapsedTime("Connection", startTime);
		}
	}
	
	public int getActiveDataSourceId() {
		return mCurrentConnection;
	}
	
	/**
	 * From 2 this always returns to 1; from 1 it stays on 1 when no secondary exists.
	 */
	public void dataSourceFailed() {
		LoggerI log = Log5jImp.getInstance();
		log.error("ODBCContext::  Datasource Failed on connection[%d] ",mCurrentConnection);
		if (mCurrentConnection == 1) {
			setActiveConnection(2);
		} else {
			setActiveConnection(1);
		}
		
	}
	
	public ODBCContext(String primaryName, String secondaryName) {
		LoggerI log = Log5jImp.getInstance();
		log.debug("ODBCContext:: InitialContext primary[%s] secondary[%s] active 1",primaryName,secondaryName);
		setActiveConnection(1);
		Context ctx = null;
		try {
			ctx = new InitialContext();
		} catch (NamingException e) {
			log.exception(e,"EXCEPTION: ODBCContext:: InitialContext failed ");
		}
		if (ctx == null) return;

		try {  
			// Both lookups share one try, so a failed primary lookup skips the secondary lookup
			// too.
			mDataSource1 = (DataSource) ctx.lookup(primaryName);
			mDataSource2 = (DataSource) ctx.lookup(secondaryName);
			log.debug("DataSource:  mDataSource1 [%s]",mDataSource1.toString());
			log.debug("DataSource:  mDataSource2 [%s]",mDataSource2.toString());
		} catch (NamingException e) {
			log.exception(e,"EXCEPTION: ODBCContext:: lookup failed ");

		} 
	   
	}    
	
	public String getProperty(String prop) {
		// A present primary is the only source consulted, even if it is not a
		// SecureDataSourceFactory; unknown keys and other source types yield an empty string.
		if (mDataSource1 != null) {
			// get property from datasource 1 
			if (mDataSource1 instanceof SecureDataSourceFactory) {
				SecureDataSourceFactory ds = (SecureDataSourceFactory)mDataSource1;
			    if ("serverTimezone".equals(prop)) {
			    	return ds.getServerTimezone();
			    } else if ("useUnicode".equals(prop)) {
			    	return ds.getUseUnicode();
			    } else if ("characterEncoding".equals(prop)) {
			    	return ds.getCharacterEncoding();
			    }
			}
			
		} else if (mDataSource2 != null) {
			if (mDataSource2 instanceof SecureDataSourceFactory) {
				SecureDataSourceFactory ds = (SecureDataSourceFactory)mDataSource2;
			    if ("serverTimezone".equals(prop)) {
			    	return ds.getServerTimezone();
			    } else if ("useUnicode".equals(prop)) {
			    	return ds.getUseUnicode();
			    } else if ("characterEncoding".equals(prop)) {
			    	return ds.getCharacterEncoding();
			    }
			}
			
		}
		return ""; 
	}
}
