/*
 * Accumulates per-group SLA totals in seconds and turns them into a JSON row of averages and
 * maximums. GroupSLA feeds it one item at a time through the add and checkIfMax methods, combines
 * rows for the same group with mergeData, and then calls toJSON.
 */
package com.renbelio.HFNReports;

import org.json.JSONObject;

public class GroupSLAData {
    /**
     * Default label, replaced through setName by GroupSLA when building the report.
     */
    String name = "Unknown";
    long maxProgressTime = 0;
    long maxQueueTime = 0;
    long maxHandleTime = 0;
    Long profileId = 0L;
    long totalItems = 0L;
    long totalQueueTime = 0L;
    long totalProgressTime = 0L;
    long totalHandleTime = 0L;
    
    
   
    
    /**
     * Keeps the largest value seen. Maxima start at 0, so a negative value never becomes a
     * maximum.
     */
    public void checkIfMaxHandleTime(Long value) {
        if (value > maxHandleTime) {
            maxHandleTime = value;
        }         
    }
    
    public void checkIfMaxQueueTime(Long value) {
        if (value > maxQueueTime) {
            maxQueueTime = value;
        }         
    }
    
    public void checkIfMaxProgressTime(Long value) {
        if (value > maxProgressTime) {
            maxProgressTime = value;
        }         
    }
   
    
    public void addHandleTime(long handleTime) {
        totalHandleTime += handleTime;
    }
    
    public void addProgressTime(long progressTime) {
        totalProgressTime += progressTime;
    }
    
    public void addQueueTime(long queueTime) {
        totalQueueTime += queueTime;
    }
    
    public void addItem() {
        totalItems += 1;
    }
    
    /**
     * Adds the other row's totals and keeps the larger of each maximum. This row's name and
     * profileId are left unchanged.
     */
    public void mergeData(GroupSLAData pData) {
        totalItems += pData.totalItems;
        totalHandleTime += pData.totalHandleTime;
        totalProgressTime += pData.totalProgressTime;
        totalQueueTime += pData.totalQueueTime;
        if (pData.maxHandleTime > maxHandleTime) {
            maxHandleTime = pData.maxHandleTime;
        }
        if (pData.maxProgressTime > maxProgressTime) {
            maxProgressTime = pData.maxProgressTime;
        }
        if (pData.maxQueueTime > maxQueueTime) {
            maxQueueTime = pData.maxQueueTime;
        }        
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }
    
    
    /**
     * Each average divides by totalItems with integer division and is 0 when there are no items.
     * All values are seconds passed to Utilities.formatIntoMMSS, and the method returns null if
     * building the object throws.
     */
    public JSONObject toJSON() {
        try {
            JSONObject lvJSON = new JSONObject();
            lvJSON.put("name", name);
            
            // add progress time
            long lvAvgProgressTime = 0L;
            if (totalItems > 0) {
                lvAvgProgressTime = totalProgressTime / totalItems;
            }            
            lvJSON.put("avgProgressTime",Utilities.formatIntoMMSS(lvAvgProgressTime));
            lvJSON.put("maxProgressTime",Utilities.formatIntoMMSS(maxProgressTime));
            
            // add queue time
            long lvAvgQueueTime = 0L;
            if (totalItems > 0) {
                lvAvgQueueTime = totalQueueTime / totalItems;
            }
            lvJSON.put("avgQueueTime",Utilities.formatIntoMMSS(lvAvgQueueTime));
            lvJSON.put("maxQueueTime",Utilities.formatIntoMMSS(maxQueueTime));
            
            // resolution times
            long avgResolutionTime = 0L;
            if (totalItems > 0) {
                // Resolution time is handle time minus queue and progress time. For example, 2
                // items with handle 1000, queue 200 and progress 300 give (1000-200-300)/2 = 250
                // s; a negative result is set to 0.
                avgResolutionTime = ((totalHandleTime - totalQueueTime - totalProgressTime) / totalItems);
            }
            if (avgResolutionTime < 0) {
                avgResolutionTime = 0L;
            }
            lvJSON.put("avgResolutionTime", Utilities.formatIntoMMSS(avgResolutionTime));
            lvJSON.put("maxHandleTime", Utilities.formatIntoMMSS(maxHandleTime));
            
            // response times
            long avgResponseTime = 0L;
            if (totalItems > 0) {
                // Response time subtracts only queue time: with the numbers above, (1000-200)/2 =
                // 400 s. Unlike resolution time, it is not clamped at 0.
                avgResponseTime = (totalHandleTime - totalQueueTime) / totalItems;
            }
            lvJSON.put("avgResTime", Utilities.formatIntoMMSS(avgResponseTime));
            return lvJSON;
        }
        catch (Exception e) {
            
        }
        return null;
        
    }

    public void setName(String groupName) {
        this.name = groupName;
    }
    
    public void setMaxHandleTime(int maxHandleTime){
        this.maxHandleTime = maxHandleTime;
    }

    public void setMaxProgressTime(int maxProgressTime) {
        this.maxProgressTime = maxProgressTime;
    }
}
