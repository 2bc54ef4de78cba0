package com.renbelio.HFNReports;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class IDNameRowMapper {
    private IDNameRowMapper() {}
    
    public static JSONObject apply(final ResultSet t) throws JSONException, SQLException {
        final JSONObject result = new JSONObject();
        result.put("id", t.getLong("id"));
        result.put("name", t.getString("name"));
        return result;
    }
}
