/*
 * Loads the MySQL JDBC driver class, reads the primary database user, password and connection
 * string from Keys, and registers one DatabaseAccess built from them as the master connection of a
 * new ODBCDataSource, which getDataSource then hands out.
 */
package com.dalvetec.utils;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCDataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DBConnection {

	ODBCDataSource lvDataSource = null;	
	private static final Logger LOGGER = LogManager.getLogger(DBConnection.class);	
	
	/**
	 * Must run before getDataSource is useful; if the driver class is missing the error is only
	 * logged and, on a first call, the data source stays null.
	 */
	public void createVCCODBCAccess() {
		try {
			Class.forName("com.mysql.jdbc.Driver");
			
			LOGGER.debug("createODBCAccessOne()");
			lvDataSource = new ODBCDataSource();
		
			LOGGER.debug("  Five9 DbInfo ");
			
			String f9PrimaryDbUser = Keys.getF9PrimaryDbUser();
			String f9PrimaryDbPass = Keys.getF9PrimaryDbPass();
			String f9PrimaryConnection = Keys.getF9PrimaryConnection();
			
			String f9SecondaryDbUser = Keys.getF9SecondaryDbUser();
			String f9SecondaryDbPass = Keys.getF9SecondaryDbPass();
			String f9SecondaryConnection = Keys.getF9SecondaryConnection();
			
			LOGGER.debug("  creating DatabaseAccess1 and DatabaseAccess2 ");
		
			
			// To access Five9 System
			DatabaseAccess dataBase1 = new DatabaseAccess(1, f9PrimaryConnection, f9PrimaryDbUser, f9PrimaryDbPass, 100, 10, 1, 30000,1, 3600);
										           		
			lvDataSource.createDataSource(dataBase1, ODBCDataSource.CONNECTION_MASTER);
				
		} catch (ClassNotFoundException cnfe) {
			LOGGER.error(" Error getting VCC DB Connection", cnfe);
		}
	}

	
	public ODBCDataSource getDataSource() {
		return lvDataSource;
	}
	
}
