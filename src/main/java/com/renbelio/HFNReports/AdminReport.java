/*
 * Holds one report definition row as plain fields and turns it into a JSON object for clients.
 * Instances are filled through the setters, one per column, and then serialised with toJSON.
 * Nothing here validates or links the values, so every field is exactly what the caller last set.
 * Numeric filter fields start at 0 and the two text fields at an empty string, so a row reader
 * that skips a column leaves those defaults in the output.
 */
package com.renbelio.HFNReports;

import org.json.JSONObject;

public class AdminReport {
    Long id     ;
    int  templateId    ;
    String  name                ;
    /**
     * The filter fields below are ints that start at 0, and any value a caller sets is copied to
     * JSON unchanged, with no range check.
     */
    int filterDateStart  =  0      ;
    int filterDateEnd     = 0   ;
    int filterDataIntervals  = 0  ;
    int filterGroupId    = 0    ;
    int filterProfileId   =  0 ;
    int filterClusterId  =  0  ;
    int filterAttributes = 0 ;
    int  filterANI = 0  ;
    int filterMedia = 0 ;
    int filterKeyWord = 0;


    /**
     * These start as empty strings so they serialise even when never set; setting them to null
     * instead makes toJSON drop their keys.
     */
    String jsFileName = ""  ;
    String sectionName = "" ;
    int filterProfiles  =   0;
    int filterGroups =   0;
    int filterClusters =   0;
    int dashboardsEnabled = 0  ;

    /**
     * Copies every field into a new JSONObject under a key that matches the field name, except
     * dashboardsEnabled. A fresh object is built on each call, so changing the report later does
     * not alter JSON already returned.
     */
    public JSONObject toJSON() {

        try {

            JSONObject jsonobj = new JSONObject();
            // org.json removes a key whose value is null, so a report with no id or no name yields
            // JSON without the "id" or "name" key rather than a null entry.
            jsonobj.put("id",id);
            jsonobj.put("name" , name );
            jsonobj.put("templateId" , templateId);
            jsonobj.put("filterDateStart", filterDateStart);
            jsonobj.put("filterDateEnd", filterDateEnd);
            jsonobj.put("filterDataIntervals", filterDataIntervals);
            jsonobj.put("filterGroupId", filterGroupId);
            jsonobj.put("filterProfileId", filterProfileId);
            jsonobj.put("filterClusterId", filterClusterId);
            jsonobj.put("filterAttributes", filterAttributes);
            jsonobj.put("filterANI",filterANI);
            jsonobj.put("jsFileName", jsFileName);
            jsonobj.put("sectionName", sectionName);
            jsonobj.put("filterMedia", filterMedia);
            jsonobj.put("filterKeyWord", filterKeyWord);
            jsonobj.put("filterProfiles",filterProfiles);
            jsonobj.put("filterGroups",filterGroups);
            jsonobj.put("filterClusters",filterClusters);
            // Exported under "dashboard", not the field name, so clients reading this JSON must
            // use that key.
            jsonobj.put("dashboard",dashboardsEnabled);


            return jsonobj;
        }
        catch (Exception ex) {
            // Any exception while building yields null rather than a partial object, so callers
            // must allow for a null return.
            return  null;
        }

    }

    public int getDashboardsEnabled() {
        return dashboardsEnabled;
    }

    public void setDashboardsEnabled(int dashboardsEnabled) {
        this.dashboardsEnabled = dashboardsEnabled;
    }

    public int getFilterProfiles() {
        return  filterProfiles;
    }

    public void setFilterProfiles(int filterProfiles) {
        this.filterProfiles = filterProfiles;
    }

    public int getFilterGroups() {
        return  filterGroups;
    }

    public void setFilterGroups(int filterGroups) {
        this.filterGroups  = filterGroups;
    }

    public int getFilterClusters() {
        return filterClusters;
    }

    public void setFilterClusters(int filterClusters) {
        this.filterClusters = filterClusters;
    }


    public int getFilterMedia() {
        return filterMedia;
    }
    public void setFilterMedia(int filterMedia) {
        this.filterMedia = filterMedia;
    }
    public int getFilterAttributes() {
        return filterAttributes;
    }
    public void setFilterAttributes(int filterAttributes) {
        this.filterAttributes = filterAttributes;
    }

    public int getFilterANI() {
        return filterANI;
    }

    public void setFilterANI(int filterANI) {
        this.filterANI = filterANI;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
            this.sectionName= sectionName;
    }

    public String getJsFileName() {
        return jsFileName;
    }

    public void setJsFileName(String jsFileName) {
        this.jsFileName = jsFileName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFilterDateStart() {
        return filterDateStart;
    }

    public void setFilterDateStart(int filterDateStart) {
        this.filterDateStart = filterDateStart;
    }

    public int getFilterDateEnd() {
        return filterDateEnd;
    }

    public void setFilterDateEnd(int filterDateEnd) {
        this.filterDateEnd = filterDateEnd;
    }

    public int getFilterDataIntervals() {
        return filterDataIntervals;
    }

    public void setFilterDataIntervals(int filterDataIntervals) {
        this.filterDataIntervals = filterDataIntervals;
    }

    public int getFilterGroupId() {
        return filterGroupId;
    }

    public void setFilterGroupId(int filterGroupId) {
        this.filterGroupId = filterGroupId;
    }

    public int getFilterProfileId() {
        return filterProfileId;
    }

    public void setFilterProfileId(int filterProfileId) {
        this.filterProfileId = filterProfileId;
    }

    public int getFilterClusterId() {
        return filterClusterId;
    }

    public void setFilterClusterId(int filterClusterId) {
        this.filterClusterId = filterClusterId;
    }

    public final int getFilterKeyWord() {
        return filterKeyWord;
    }

    public final void setFilterKeyWord(int filterKeyWord) {
        this.filterKeyWord = filterKeyWord;
    }

}
