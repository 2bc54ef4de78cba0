/*
 * Carries the tenant, profile, media type and filters of a bulk disposition request, and renders
 * them as JSON and as a log string. The constructor sets the required three values and marks the
 * optional numeric filters as unset with -1 and the optional references with null. toJSON leaves
 * out every optional filter that is still unset, and always writes the required fields plus
 * isUnifiedDisposition, dispositionId and isClose.
 */
package com.renbelio.adminconsole;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulkDispositionParams {
    private long tenantId;
    private long profileId;
    /**
     * Stored and written as given; the class puts no limit on which values are accepted.
     */
    private int mediaType;

    private boolean isUnifiedDisposition;
    private long startTime;
    private long endTime;
    private long userId;
    private long closingUserId;
    private long dispositionId;
    private boolean isClose;
    private JSONArray groupsIds;
    private long systemActionId;
    private String srNumber;

    /**
     * isUnifiedDisposition, isClose and dispositionId keep Java defaults of false, false and 0,
     * since the constructor does not set them.
     */
    public BulkDispositionParams(long tenantId, long profileId, int mediaType) {
        this.tenantId = tenantId;
        this.profileId = profileId;
        this.mediaType = mediaType;

        groupsIds = null;
        startTime = -1;
        endTime = -1;
        userId = -1;
        closingUserId = -1;
        systemActionId = -1;
        srNumber = null;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonobj = new JSONObject();
        jsonobj.put("tenantId", tenantId);
        jsonobj.put("profileId", profileId);
        jsonobj.put("mediaType", mediaType);

        // The test is greater than zero, so 0 is treated as unset like -1: a startTime of 0 is
        // left out of the JSON.
        if (startTime > 0) {
            jsonobj.put("startTime", startTime);
        }
        if (endTime > 0) {
            jsonobj.put("endTime", endTime);
        }
        if (userId > 0) {
            jsonobj.put("userId", userId);
        }
        if (closingUserId > 0) {
            jsonobj.put("closingUserId", closingUserId);
        }
        // The array is stored by reference, so later changes to it by the caller show up in the
        // output.
        if (groupsIds != null) {
            jsonobj.put("groupsIds", groupsIds);
        }
        if (systemActionId > 0) {
            jsonobj.put("systemActionId", systemActionId);
        }
        // An empty string is not null, so it is still written.
        if (srNumber != null) {
            jsonobj.put("srNumber", srNumber);
        }
        // Written even when never set, so dispositionId appears as 0 and the flags as false unless
        // the setters were called.
        jsonobj.put("isUnifiedDisposition", isUnifiedDisposition);
        jsonobj.put("dispositionId", dispositionId);
        jsonobj.put("isClose", isClose);


        return jsonobj;
    }

    /**
     * Unlike toJSON, prints every field including unset ones, so -1 and null values show up in
     * logs.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("BulkDispositionParams [tenantId=")
               .append(tenantId)
               .append(", profileId=")
               .append(profileId)
               .append(", mediaType=")
               .append(mediaType)
               .append(", isUnifiedDisposition=")
               .append(isUnifiedDisposition)
               .append(", startTime=")
               .append(startTime)
               .append(", endTime=")
               .append(endTime)
               .append(", userId=")
               .append(userId)
               .append(", closingUserId=")
               .append(closingUserId)
               .append(", dispositionId=")
               .append(dispositionId)
               .append(", isClose=")
               .append(isClose)
               .append(", groupsIds=")
               .append(groupsIds)
               .append(", systemActionId=")
               .append(systemActionId)
               .append(", srNumber=")
               .append(srNumber)
               .append("]");
        return builder.toString();
    }

    public long getTenantId() {
        return tenantId;
    }

    public long getProfileId() {
        return profileId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isUnifiedDisposition() {
        return isUnifiedDisposition;
    }

    public void setUnifiedDisposition(boolean isUnifiedDisposition) {
        this.isUnifiedDisposition = isUnifiedDisposition;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getClosingUserId() {
        return closingUserId;
    }

    public void setClosingUserId(long closingUserId) {
        this.closingUserId = closingUserId;
    }

    public long getDispositionId() {
        return dispositionId;
    }

    public void setDispositionId(long dispositionId) {
        this.dispositionId = dispositionId;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }

    public JSONArray getGroupsIds() {
        return groupsIds;
    }

    /**
     * The setter keeps the caller's array as is, and a null here drops groupsIds from the JSON.
     */
    public void setGroupsIds(JSONArray groupsIds) {
        this.groupsIds = groupsIds;
    }

    public long getSystemActionId() {
        return systemActionId;
    }

    public void setSystemActionId(long systemActionId) {
        this.systemActionId = systemActionId;
    }

    public String getSrNumber() {
        return srNumber;
    }

    public void setSrNumber(String srNumber) {
        this.srNumber = srNumber;
    }
}
