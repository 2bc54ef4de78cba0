/*
 * Carries one counted bucket for a report: two identifiers, a display name and an item count.
 */
package com.renbelio.HFNReports;

import org.json.JSONObject;

public class AttributesData {
    String attId;
    String attValueId;
    String name;
    int total;

    public AttributesData(String attId, String attValueId, String name, int total){
        this.attId = attId;
        this.attValueId = attValueId;
        this.name = name;
        this.total = total;
    }

    /**
     * Only name and total are emitted, as "id" and "value"; attId and attValueId do not appear in
     * the JSON.
     */
    public JSONObject toJSON(){
        try{
            JSONObject lvJSON = new JSONObject();
            lvJSON.put("id",name);
            lvJSON.put("value",total);
            return lvJSON;
        }
        catch(Exception e){
            // errors are silently ignored; caller receives null
        }
        return null;
    }

}
