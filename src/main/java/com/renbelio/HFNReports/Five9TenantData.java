/*
 * Checks a user's report access against one tenant's own MySQL schema. The constructor builds a
 * host-and-port JDBC URL and makes sure a pooled data source for it exists in a static map shared
 * by all instances, so tenants whose schemas live on the same server reuse one pool. The schema
 * name is kept per instance and substituted into the query text. authorizeReports then takes a
 * connection from that pool, runs one count query and disconnects on every path once connected.
 */
package com.renbelio.HFNReports;

import com.re.common.DatabaseAccess;
import com.re.common.ODBCAccess;
import com.re.common.ODBCDataSource;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Five9TenantData {

    private final static Map<String, ODBCDataSource> databaseConnections = new ConcurrentHashMap<>();

    private final String dbName;
    private final String connectionUrl;

    public Five9TenantData(String dbHostName, int dbPort, String dbName) {
        this.connectionUrl = "jdbc:mysql://" + dbHostName + ":" + dbPort + "/";
        // Creating the pool here needs Five9Users.createInstance to have run and the main database
        // credentials to be set, because createDataSource reads them from that singleton.
        getDataSource();
        this.dbName = dbName;
    }

    private ODBCDataSource createDataSource(){
        ODBCDataSource lvODBCDataSource = new ODBCDataSource();
        final Five9Users f9Users = Five9Users.getInstance();
        DatabaseAccess lvDatabaseAccess = new DatabaseAccess(
                1,
                connectionUrl,
                f9Users.getMainDBUsername(),
                f9Users.getMainDBPassword(),
                10,
                5,
                5,
                30000,
                5,
                180000
        );
        lvODBCDataSource.createDataSource(
                lvDatabaseAccess,
                ODBCDataSource.CONNECTION_MASTER
        );
        return lvODBCDataSource;
    }

    private ODBCDataSource getDataSource() {
        // computeIfAbsent runs createDataSource at most once per URL even under concurrent calls,
        // so two threads asking for the same server get the same pool.
        ODBCDataSource lvODBCDataSource = databaseConnections.computeIfAbsent(connectionUrl, (value) -> createDataSource());
        return lvODBCDataSource;
    }

    boolean authorizeReports(String tenantName, String userName, String password) {

        LoggerI log = Log5jImp.getInstance();
        log.debug("");
        log.debug("");
        log.debug("Five9DataManager::authorizeReports dbname[%s] tenantName[%s]",
                dbName , tenantName);

        try {
            Class.forName("com.mysql.jdbc.Driver");
        }catch(ClassNotFoundException e){
            log.exception(
                    e,
                    "Five9DataManager::authorizeReports - EXCEPTION drive name" );
            return false;
        }

        ODBCDataSource dataSource = getDataSource();

        if (dataSource == null) {
            log.debug("Five9DataManager::authorizeReports dbname[%s] No Datasource found",
                    dbName);
            return false;
        }
        ODBCAccess odbcAccess = new ODBCAccess();

        if (odbcAccess.ConnectToDataSource(dataSource) == false) {
            log.error("Five9DataManager::authorizeReports Error connecting to DB " );
            return false;
        }

        try
        {

            String lvQuery = "SELECT COUNT(1) as count "
                    + "FROM __SCHEMA_NAME__.user_main u  "
                    + "inner join __SCHEMA_NAME__.tenant p on p.id=u.partition_fk  "
                    + "inner join __SCHEMA_NAME__.partition_domains on partition_domains.partition_fk=p.id  "
                    + "inner join __SCHEMA_NAME__.domain on partition_domains.domain_fk=domain.id  "
                    + "inner join __SCHEMA_NAME__.user_launch ul on u.id = ul.user_fk  "
                    + "WHERE u.name= ? AND  ul.id = ? AND domain.name = ? AND ul.software_name = 'reportsAndDashboard'  ";

            // The schema name is spliced into the SQL text because identifiers cannot be bound as
            // parameters; only the three values in the WHERE clause are bound.
            odbcAccess.CreatePrepareStatement(lvQuery. replace("__SCHEMA_NAME__", dbName));

            int idx  = 1;
            odbcAccess.SetField(idx++, userName );
            odbcAccess.SetField(idx++, password );
            odbcAccess.SetField(idx++, tenantName);


            ResultSet r = odbcAccess.Select();

            int lvCount = 0;

            // COUNT(1) yields one row; if none comes back the count stays 0 and access is denied.
            if ( r.next() )
                lvCount = r.getInt("count");

            log.debug("Five9DataManager::authorizeAdmin result [%d]",
                    lvCount);

            if ( lvCount <= 0 )
                return false;

            return true;

        }
        catch( Exception ex )
        {
            log.exception( ex , "five9DataManager::authorizeAdmin EXCEPTION select" );
            // Any database error is reported as a refusal, and the finally block still releases
            // the connection.
            return false;
        }
        finally
        {
            odbcAccess.Disconnect();
        }
    }//authorizeReports()


}
