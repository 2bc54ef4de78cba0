/*
 * Loads every stored report definition from the adminreports table and returns them as a JSON
 * array of AdminReport objects. The class has only a private constructor and one static method, so
 * it is used without instances. Each call opens its own database connection and closes it before
 * returning.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;

final class AdminReportsManager {

    private AdminReportsManager() {
    }

    public   static JSONArray   getAll()
    {
        LoggerI log = Log5jImp.getInstance();
        log.debug("getAll AdminReportsManager From Database") ;

        AdminReport lvReport ;
        JSONArray lvArrayOfReports = new JSONArray();
        ODBCAccess odbcAccess = new ODBCAccess();
        // When the connection fails the caller gets an empty array, the same result as an empty
        // table.
        if (!odbcAccess.ConnectToContext(Reports.mODBCContext)) {
            return lvArrayOfReports;
        }

        try {
            // The query has no tenant condition, so every row is returned to every caller.
            String lvSQL = "SELECT * FROM adminreports";
            odbcAccess.CreatePrepareStatement(lvSQL);
            ResultSet r = odbcAccess.Select();

            lvReport = null;
            while(r.next()) {

                // One AdminReport is built per row; JDBC getInt returns 0 for SQL NULL, so a null
                // column reads as 0.
                lvReport= new AdminReport();                          ;
                lvReport.setId(r.getLong("id"));
                lvReport.setTemplateId(r.getInt("templateId"));
                lvReport.setName(r.getString("name"));
                lvReport.setFilterDateStart(r.getInt("filterDateStart"));
                lvReport.setFilterDateEnd(r.getInt("filterDateEnd"));
                lvReport.setFilterDataIntervals(r.getInt("filterDataIntervals"));
                lvReport.setFilterGroupId(r.getInt("filterGroupId"));
                lvReport.setFilterProfileId(r.getInt("filterProfileId"));
                lvReport.setFilterClusterId(r.getInt("filterClusterId"));
                lvReport.setFilterAttributes(r.getInt("filterAttributes"));
                lvReport.setFilterANI(r.getInt("filterANI"));
                // The column is read as "filterKeywords". This read and the dashboardEnabled read
                // below each sit in their own try, so if a column is absent the error is logged,
                // the field keeps its default 0, and the row is still added.
                try {
                    lvReport.setFilterKeyWord(r.getInt("filterKeywords"));
                }
                catch (Exception e) {
                    log.exception(e, "EXCEPTION");
                }
                lvReport.setJsFileName(r.getString("jsFileName"));
                lvReport.setSectionName(r.getString("sectionName")); ;
                lvReport.setFilterMedia(r.getInt("filterMedia"));
                lvReport.setFilterProfiles(r.getInt("filterProfiles"));
                lvReport.setFilterGroups(r.getInt("filterGroups"));
                lvReport.setFilterClusters(r.getInt("filterClusters"));
                try {
                    lvReport.setDashboardsEnabled(r.getInt("dashboardEnabled"));

                }
                catch (Exception e){
                    log.exception(e, "EXCEPTION");
                }

                lvArrayOfReports.put(lvReport.toJSON());

            }

        } catch (SQLException e) {
            // A failure mid-scan still returns the reports gathered before it, so a partial list
            // looks like a normal result.
            log.exception(e, "EXCEPTION: getAll  AdminReportsManager");
        }
        finally {
            // Runs on success and failure alike, so the connection is released on every path after
            // ConnectToContext succeeds.
            odbcAccess.Disconnect();
        }

        return lvArrayOfReports;
    }

}
