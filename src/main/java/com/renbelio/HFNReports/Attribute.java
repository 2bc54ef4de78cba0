/*
 * Holds one attribute with its id, name and list of values, and renders them as a JSON object. The
 * object's "values" array keeps the order in which values were added.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Attribute {
    private final String id;
    private final String name;

    private final List<AttributeValue> listofValues;

    public Attribute(String id, String name) {
        this.id = id;
        this.name = name;
        listofValues = new LinkedList<>();
    }

    /**
     * Null values are dropped, so the list never holds null. Duplicates are kept.
     */
    public void addValue(AttributeValue value) {
        if (value != null)
            listofValues.add(value);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Any exception while building the object is logged, and the method returns null instead of
     * throwing.
     */
    public JSONObject toJSON() {
        try {
            JSONObject jsonobj = new JSONObject();
            jsonobj.put("id", id);
            jsonobj.put("name", name);
            JSONArray lvValues = new JSONArray();
            for (AttributeValue lvValue : listofValues)
                lvValues.put(lvValue.toJSON());

            jsonobj.put("values", lvValues);
            return jsonobj;
        } catch (Exception e) {
            Log5jImp.getInstance().exception(e, "EXCEPTION");
        }

        return null;
    }
}
