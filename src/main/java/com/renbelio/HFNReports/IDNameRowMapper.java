package com.renbelio.HFNReports;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class IDNameRowMapper {

    private IDNameRowMapper() {}

    public static JSONObject apply(ResultSet t) throws JSONException, SQLException {
        final JSONObject result = new JSONObject();
        // SELECT id, name[, tenantId]
        result.put("id", t.getLong("id"));
        result.put("name", t.getString("name"));
        for (int i = 1; i <= t.getMetaData().getColumnCount(); i++) {
            if ("tenantId".equalsIgnoreCase(t.getMetaData().getColumnLabel(i))) {
                result.put("tenantId", t.getLong("tenantId"));
            }
        }
        return result;
    }

}
