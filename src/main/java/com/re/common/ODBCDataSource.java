/*
 * Builds a Tomcat JDBC connection pool for the MySQL driver from the settings of a DatabaseAccess
 * and lends connections from it. createDataSource must run with the master id before any borrow;
 * until then getMasterConnection and getActiveConnection return null. Only the master pool exists,
 * so getActiveConnection simply delegates to it and isMasterActive reports true.
 */
package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Connection;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public class ODBCDataSource {

	/**
	 * The only id createDataSource acts on; any other id leaves the pool unset.
	 */
	public static int CONNECTION_MASTER   = 1;
	
	private DataSource mDataSource1 = null;
	
	private DataSource setupDataSource(String connectURI, String username, String password, int maxActive, 
				int maxIdle, int initialSize, int maxWait, int minIdle, int removeAbandonedTimeout,
				String serverTimezone, String characterEncoding, String useUnicode) {
		PoolProperties poolProperties = new PoolProperties();
	    poolProperties.setUrl(connectURI);
	    poolProperties.setDriverClassName("com.mysql.jdbc.Driver");
	       
		poolProperties.setUsername(username);
		poolProperties.setPassword(password);  
	    poolProperties.setJmxEnabled(true);
	    poolProperties.setTestWhileIdle(false);
	    // With validation on borrow and an interval of 0, each borrowed connection is checked with
	    // SELECT 1 before it is handed out.
	    poolProperties.setTestOnBorrow(true);
	    poolProperties.setValidationQuery("SELECT 1");
	    poolProperties.setTestOnReturn(false);
	    poolProperties.setValidationInterval(0);
	    // The evictor runs every 30 seconds and, with the 30-second idle limit set below, closes
	    // connections idle that long down to minIdle.
	    poolProperties.setTimeBetweenEvictionRunsMillis(30000);
	    
	    poolProperties.setRemoveAbandonedTimeout(removeAbandonedTimeout);
	    poolProperties.setMaxActive(maxActive);
	    poolProperties.setMaxIdle(maxIdle);
	    poolProperties.setInitialSize(initialSize);
	    poolProperties.setMaxWait(maxWait);
	    poolProperties.setMinIdle(minIdle);
	    Properties props = new Properties();
        
      
        // Driver properties are added only when non-null and non-empty, so a blank setting leaves
        // the driver default in place.
        if (useUnicode != null && !useUnicode.isEmpty()) {
        		props.put( "useUnicode", useUnicode );
        }
        if (serverTimezone != null && !serverTimezone.isEmpty()) {
        		props.put("serverTimezone", serverTimezone);
        }
        if (characterEncoding != null && !characterEncoding.isEmpty()) {
        		props.put("characterEncoding", characterEncoding);
        }
       
        poolProperties.setDbProperties(props);

	    poolProperties.setRemoveAbandonedTimeout(60); //60 seconds
	    poolProperties.setMinEvictableIdleTimeMillis(30000);
	    poolProperties.setLogAbandoned(true);
	    poolProperties.setRemoveAbandoned(true);
	    // A fair queue serves threads waiting for a connection in arrival order.
	    poolProperties.setFairQueue(true);
	    // ConnectionState tracks connection settings such as autocommit to avoid redundant calls;
	    // StatementFinalizer closes statements left open when the connection is returned.
	    poolProperties.setJdbcInterceptors(
	      "org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;"+
	      "org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer");
	    DataSource datasource = new DataSource();
	    datasource.setPoolProperties(poolProperties); 
      
	    return datasource;
   }    

   /**
    * Returns null both when no pool was created and when borrowing fails; a failed borrow is
    * logged.
    */
   public Connection getMasterConnection() {
	  
	   if (mDataSource1 != null) {  
		   long startTime = DbLogUtil.startTimer();
		   // Pool size is read before borrowing, so the logged size does not count a connection
		   // this call opens.
		   int poolSize = mDataSource1.getPoolSize();
		   try {
			   return mDataSource1.getConnection();
		   } catch (Exception e) {
			   LoggerI log = Log5jImp.getInstance();
			   log.exception(e, "ODBCDataSource:: getMasterConnection");
			   return null;
		   } finally {
			   DbLogUtil.logConnElapsedTime("Connection", startTime, poolSize);
		   }
	   }
	   else return null; 
   }
   
   public ODBCDataSource() {
	   LoggerI log = Log5jImp.getInstance();
	   log.debug("ODBCDataSource InitialContext");
   }    
   
   public boolean isMasterActive() {
	   return true;
   }
   
   public Connection getActiveConnection() {
	   LoggerI log = Log5jImp.getInstance();
	   log.debug("ODBCDataSource:: getActiveConnection");
	   return getMasterConnection();
	 
   }
   
   public void createDataSource(DatabaseAccess pDatabaseAccess, int pConnectionId) {
	   if( pConnectionId == CONNECTION_MASTER) {
		   // Calling again with the master id replaces the pool reference without closing the
		   // previous pool.
		   mDataSource1 = setupDataSource(pDatabaseAccess.getName(),pDatabaseAccess.getUsername(),pDatabaseAccess.getPassword(),
				   pDatabaseAccess.getMaxActive(),pDatabaseAccess.getMaxIdle(),pDatabaseAccess.getInitialSize(),pDatabaseAccess.getMaxWait(),
				   pDatabaseAccess.getMinIdle(), pDatabaseAccess.getRemoveAbandonedTimeout(),
				   pDatabaseAccess.getServerTimezone(),pDatabaseAccess.getCharacterEncoding(),pDatabaseAccess.getUseUnicode());  	   
		   
	   }  
   }
}
