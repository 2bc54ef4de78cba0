package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

/**
 * Static helpers only; the private constructor stops instances.
 */
final class Profiles {

    private Profiles() {}

    private final static LoggerI log = Log5jImp.getInstance();

    /**
     * Returns id and name for the tenant's profiles that are not deleted; an empty array when the
     * connection fails.
     */
    public static JSONArray getTenantsProfiles(Long tenantId) throws Exception {
        log.debug("");
        log.debug("getTenantsProfiles() From Database tenant[%s]", tenantId);
        log.debug("  starttime %s", System.currentTimeMillis() / 1000);
        log.debug("");

        JSONArray result = new JSONArray();

        ODBCAccess odbcAccess = new ODBCAccess();

        if (odbcAccess.ConnectToContext(Reports.mODBCContext)) {
            try {
                odbcAccess.CreatePrepareStatement("SELECT profiles.id, profiles.name FROM profiles WHERE profiles.tenantId = ? AND profiles.deletionTime = 0");

                odbcAccess.SetField(1, tenantId);

                ResultSet resultSet = odbcAccess.Select();

                while (resultSet.next()) {
                    result.put(IDNameRowMapper.apply(resultSet));
                }
            }finally{
                odbcAccess.Disconnect();
            }
        }

        log.debug("");
        log.debug("  endtime %s", System.currentTimeMillis() / 1000);
        log.debug("");

        return result;
    }
}
