/*
 * Carries the computed result of one dashboard report and renders it as a JSON message: its
 * identity, title, filter text, summary figures and up to three data arrays. Callers fill it
 * through setters and then call toJSON, which always tags the message with MsgType 20000. The
 * identifiers default to -1 and the status to 1 until set.
 */
package com.renbelio.HFNReports;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminReportsResponse {

    /**
     * A boxed Integer, so both setStatus overloads can assign it; toJSON writes it under the
     * lower-case key "status".
     */
    Integer Status  = 1 ;
    int reportId = -1 ;
    int dashboardTemplateId = -1  ;

    String  filters  = "";
    String title  = "" ;
    /**
     * These start as null, and org.json drops keys with null values, so "slowest" and "fastest"
     * appear in the JSON only after they are set.
     */
    String slowest = null;
    String fastest = null;
    int avg = 0 ;
    int upTrend = 0 ;

    JSONArray  mJSArray1 = null;
    JSONArray  mJSArray2 = null;
    JSONArray  mJSArray3 = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUpTrend() {
        return upTrend;
    }

    public void setUpTrend(int upTrend) {
        this.upTrend = upTrend;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    public int getDashboardTemplateId() {
        return dashboardTemplateId;
    }

    public void setDashboardTemplateId(int dashboardTemplateId) {
        this.dashboardTemplateId = dashboardTemplateId;
    }

    /**
     * An Integer overload beside setStatus(int): a plain int argument picks the int version and a
     * boxed one picks this version.
     */
    public void setStatus(Integer status) {
        Status = status;
    }

    public JSONArray getmJSArray1() {
        return mJSArray1;
    }

    public void setmJSArray1(JSONArray mJSArray) {
        this.mJSArray1 = mJSArray;
    }

    public JSONArray getmJSArray2() {
        return mJSArray2;
    }

    public void setmJSArray2(JSONArray mJSArray) {
        this.mJSArray2 = mJSArray;
    }

    public final JSONArray getmJSArray3() {
        return mJSArray3;
    }

    public final void setmJSArray3(JSONArray mJSArray3) {
        this.mJSArray3 = mJSArray3;
    }


    public String getSlowest() {
        return slowest;
    }

    public void setSlowest(String slowest) {
        this.slowest = slowest;
    }

    public String getFastest() {
        return fastest;
    }

    public void setFastest(String fastest) {
        this.fastest = fastest;
    }

    public int getAvg() {
        return avg;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    /**
     * Builds a new JSONObject on every call, always writing the scalar fields and writing the
     * arrays only when present. Any exception gives null instead of a partial message.
     */
    public JSONObject toJSON() {

        try {

            JSONObject jsonobj = new JSONObject();

            jsonobj.put("MsgType", 20000);
            jsonobj.put("status", Status);
            jsonobj.put("reportId" ,  reportId  ) ;
            jsonobj.put("dashboardTemplateId" , dashboardTemplateId) ;
            jsonobj.put("slowest", slowest);
            jsonobj.put("fastest", fastest);
            jsonobj.put("avg", avg);
            jsonobj.put("filters", filters);
            jsonobj.put("upTrend", upTrend);
            jsonobj.put("title" , title ) ;



            // Each array is written only when set: mJSArray1 as "totals", mJSArray2 as "totals2"
            // and mJSArray3 as "totals3". A report with one series therefore sends only "totals".
            if (mJSArray1 != null)
                jsonobj.put("totals", mJSArray1)  ;

            if (mJSArray2 != null)
                jsonobj.put("totals2", mJSArray2)  ;

            if (mJSArray3 != null)
                jsonobj.put("totals3", mJSArray3) ;

            return jsonobj  ;
        }
        catch (Exception ex) {
            return  null;
        }

    }
}
