/*
 * Loads all attributes of one tenant, with their values, in a single joined query and returns them
 * as a JSON array of attribute objects. Rows are grouped by attribute id into Attribute instances,
 * each row adding its value, and the grouped attributes are then serialised. The connection is
 * opened for each call and closed in a finally block, whether the query succeeds or throws.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

final class AttributeManager {

    private AttributeManager() {

    }

    /**
     * Returns null when the connection cannot be opened. Query or result errors propagate to the
     * caller after the connection is closed.
     */
    public static JSONArray getAttributes(Long tenantId) throws Exception {
        LoggerI log = Log5jImp.getInstance();
        log.debug("Tenants::getAttributes");

        ODBCAccess odbcAccess = new ODBCAccess();

        if (odbcAccess.ConnectToContext(Reports.mODBCContext)) {
            try {
                odbcAccess.CreatePrepareStatement(
                        "SELECT attributes.attId,attributes.name,attributesvalues.attvalueId as attvalueId, attributesvalues.attributevalue FROM attributes " +
                                " LEFT JOIN attributesvalues ON attributes.attId = attributesvalues.attId " +
                                "  WHERE attributes.tenantId = ?");
                odbcAccess.SetField(1, tenantId);

                ResultSet r = odbcAccess.Select();
                Map<String, Attribute> lvMapOfAttributes = new HashMap<>();
                while (r.next()) {
                    // The join yields one row per attribute value, so an attribute seen before is
                    // looked up and reused. Its name comes from its first row.
                    Attribute lvAttribute = lvMapOfAttributes.get(r.getString("attId"));

                    if (lvAttribute == null) {
                        lvAttribute = new Attribute(r.getString("attId"), r.getString("name"));
                        lvMapOfAttributes.put(lvAttribute.getId(), lvAttribute);
                    }

                    // An attribute with no values still gets one row with null value columns, which
                    // adds no value.
                    AttributeValue lvAttributeValue = new AttributeValue(r.getString("attvalueId"), r.getString("attributevalue"));
                    if (lvAttributeValue.getId() != null)
                        lvAttribute.addValue(lvAttributeValue);
                }


                JSONArray listOfAllAttributeJSON = new JSONArray();

                // The array's order follows HashMap iteration, not the query's row order.
                for (Map.Entry<String, Attribute> attr : lvMapOfAttributes.entrySet()) {
                    listOfAllAttributeJSON.put(attr.getValue().toJSON());
                }

                return listOfAllAttributeJSON;


            } finally {
                odbcAccess.Disconnect();
            }
        }

        return null;
    }
}
