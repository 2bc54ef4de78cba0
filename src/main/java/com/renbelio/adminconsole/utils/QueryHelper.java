/*
 * Runs a query with a single parameter and groups each mapped row into a JSON array, keyed by a
 * long column.
 */
package com.renbelio.adminconsole.utils;

import com.syratec.db.ODBCAccessFactory;
import com.re.common.ODBCAccess;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(QueryHelper.class);

    private QueryHelper() {

    }

    @FunctionalInterface
    public interface CheckedFunction<T, R> {
        R apply(T t) throws SQLException;
    }

    public static Map<Long, JSONArray> getRelatedObjectsMap(String query, String keyColumnName,
                                                            Long param, CheckedFunction<ResultSet, Object> mapper) {
        Map<Long, JSONArray> result = new HashMap<>();
        // The same param both selects the access object and binds the query's only placeholder;
        // try-with-resources closes the access object.
        try (ODBCAccess sccOdbcAccess = ODBCAccessFactory.createSccCustomer(param)) {
            sccOdbcAccess.CreatePrepareStatement(query);
            sccOdbcAccess.SetField(1, param);
            ResultSet resultSet = sccOdbcAccess.Select();
            while (resultSet.next()) {
                // With JDBC getLong, a SQL NULL key reads as 0, so such rows are grouped under 0.
                Long id = resultSet.getLong(keyColumnName);
                // Rows with keys 7, 7 and 9 give {7: [a, b], 9: [c]}, and each array keeps the
                // order of the result set.
                JSONArray relatedObjects = result.computeIfAbsent(id, k -> new JSONArray());
                relatedObjects.put(mapper.apply(resultSet));
            }
        } catch (SQLException e) {
            // After a failure, the method logs the error and returns whatever was grouped so far,
            // which may be empty.
            LOGGER.error("EXCEPTION: getRelatedObjectsMap param=[{}], query=[{}]", param, query, e);
        }
        return result;
    }
}
