/*
 * Tallies, for one SLA profile, how many items were counted and how many met the profile's SLA
 * limit, and renders the tally with an integer percentage as JSON. The constructor sets the
 * profile fields; addItem is then called once per item, and toJSON reads the counters.
 */
package com.renbelio.HFNReports;

import org.json.JSONObject;

public class SLAPercentage {
    public SLAPercentage(long profileId, String profileName, long profileSla, long profilePercentage) {
        super();
        this.profileName        = profileName;
        this.profileId          = profileId;
        this.profileSla         = profileSla;
        this.profilePercentage  = profilePercentage;
    }
    
    /**
     * Empty until setId is called; it is serialized as it stands.
     */
    String id               = "";
    int total               = 0;
    int slaItems            = 0;
    long profileId          = 0;
    String profileName      = "";
    long profileSla         = 0L;
    long profilePercentage  = 0L;
    
    /**
     * Returns null if building the JSON throws, so callers get either a complete object or
     * nothing.
     */
    public JSONObject toJSON()
    {
        try
        {
            JSONObject lvJSON = new JSONObject();
            lvJSON.put("id", id);
            lvJSON.put("profileName", profileName);
            lvJSON.put("profileId", profileId);
            lvJSON.put("profileSla", profileSla);
            lvJSON.put("profilePerc", profilePercentage);
            lvJSON.put("total", total);
            lvJSON.put("slaItems", slaItems);
            // The percentage is computed on each call from the current counters, not stored.
            lvJSON.put("slaPercentage", calculatePercentage());
    
            return lvJSON;
        }
        catch ( Exception e )
        {
            return null;
        }
        
    }
    
    /**
     * Integer arithmetic truncates: 2 within SLA out of 3 gives 200 / 3 = 66. With total zero the
     * division throws ArithmeticException and 100 is reported, so an empty profile reads as fully
     * met.
     */
    private long calculatePercentage()
    {
        try {
            return slaItems * 100L / total;
        } catch (Exception e) {
            return 100;
        }
    }

    
    public final String getProfileName() {
        return profileName;
    }

    public final void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final int getTotal() {
        return total;
    }

    public final void setTotal(int total) {
        this.total = total;
    }

    public final int getSlaItems() {
        return slaItems;
    }

    public final void setSlaItems(int slaItems) {
        this.slaItems = slaItems;
    }

    public final long getProfileId() {
        return profileId;
    }

    public final void setProfileId(long profileId) {
        this.profileId = profileId;
    }

    public final long getProfileSla() {
        return profileSla;
    }

    public final void setProfileSla(long sla) {
        this.profileSla = sla;
    }

    public final long getProfilePercentage() {
        return profilePercentage;
    }

    public final void setProfilePercentage(long profilePercentage) {
        this.profilePercentage = profilePercentage;
    }

    
    /**
     * Total grows on every call; an item meets the SLA when its value is at or below profileSla,
     * so an equal value counts as met.
     */
    public void addItem(long itemSLA)
    {
        total++;
        if (itemSLA <= profileSla)
        {
            slaItems++;
        }            
    }


}
