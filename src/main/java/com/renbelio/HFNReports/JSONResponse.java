/*
 * Collects the fields of one reply through setters: status code, message type, optional user
 * fields, error text and a result array. toJSON then turns them into the object sent to clients.
 * The MSG_ constants supply the message type, and the RESULT_ and ERROR_ constants supply the
 * status.
 */
package com.renbelio.HFNReports;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONResponse {
    private int status;
    private int msgType;
    private JSONArray mJSArray = null;
    private String name = null;
    private String email = null;
    private String id = null;
    private String errorMsg = null;
    /**
     * Message-type codes copied into "MsgType"; each resource picks one, for example the profiles
     * listing sends 27.
     */
    public static int MSG_GET_ALL_TENANTS = 4;
    public static int MSG_GET_GROUPS = 12;
    public static int MSG_CREATE_GROUP = 13;
    public static int MSG_GET_ATTRIBUTES = 71;
    public static int MSG_GET_CLUSTERS = 22;
    public static int MSG_GET_PROFILES = 27;
    public static int MSG_GET_DISPOSITIONS = 32;
    public static int MSG_GET_PROFILE = 29;
    public static int MSG_GET_DISPOSITION = 34;
    public static int MSG_GET_MEDIA_TYPES = 67;

    /**
     * Status codes copied into "Status"; the profiles listing uses RESULT_EMPTY only when its list
     * is null.
     */
    public static int RESULT_SUCCESS = 1;
    public static int RESULT_EMPTY = 2;
    public static int ERROR_CREATING_GROUP = 10;

    
    public int getMsgType() {
        return msgType;
    }
    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public JSONArray getmJSArray() {
        return mJSArray;
    }
    public void setmJSArray(JSONArray mJSArray) {
        this.mJSArray = mJSArray;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getErrorMsg() {
        return errorMsg;
    }
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }


    public JSONObject toJSON() {
        
          try{
              JSONObject jsonobj = new JSONObject();
              jsonobj.put("Status", status);
              jsonobj.put("MsgType", msgType);
              // org.json removes the key when the value is null, so an unset name, email, id or
              // errorMsg never appears in the output.
              jsonobj.put("name", name);
              jsonobj.put("email", email);
              jsonobj.put("id", id);
              jsonobj.put("errorMsg", errorMsg);
              if (mJSArray != null) {
                    jsonobj.put("array", mJSArray);
              }
     
              return jsonobj;
        }catch (Exception e) {
        }
        // Any failure while building ends here, so callers get null instead of an exception.
        return null;
    }

}
