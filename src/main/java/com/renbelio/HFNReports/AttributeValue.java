/*
 * Pairs a value id with its value text and renders them as a JSON object with keys "id" and
 * "attributeValue". Serialisation errors are logged and yield null rather than an exception.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;

import org.json.JSONObject;

class AttributeValue {
    private final String id;
    private final String attributeValue;

    public AttributeValue(String id, String attributeValue) {
        this.id = id;
        this.attributeValue = attributeValue;
    }

    public String getId() {
        return id;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public JSONObject toJSON() {
        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("id", id);
            jsonobj.put("attributeValue", attributeValue);
            return jsonobj;

        } catch (Exception e) {
            Log5jImp.getInstance().exception(e, "EXCEPTION");
        }

        return null;
    }
}
