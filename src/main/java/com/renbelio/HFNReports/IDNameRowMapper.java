/*
 * Converts the current result-set row into a JSON object with "id" and "name", and adds "tenantId"
 * when the query selected such a column.
 */
package com.renbelio.HFNReports;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class IDNameRowMapper {

    private IDNameRowMapper() {}

    public static JSONObject apply(ResultSet rs) throws JSONException, SQLException {
        final JSONObject result = new JSONObject();
        // SELECT id, name[, tenantId]
        result.put("id", rs.getLong("id"));
        result.put("name", rs.getString("name"));
        // Column indexes are 1-based, and the label match ignores case, so a column labelled
        // "TENANTID" also counts.
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
            if ("tenantId".equalsIgnoreCase(rs.getMetaData().getColumnLabel(i))) {
                result.put("tenantId", rs.getLong("tenantId"));
            }
        }
        return result;
    }

}
