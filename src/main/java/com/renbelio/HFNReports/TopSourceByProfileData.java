/*
 * Accumulates per-profile counts for one source and ranks sources by their combined count.
 * addProfileTotal keeps a single ProfileData per id, shared by a map for lookup and a list for
 * ordered output. getTotal sums the list on demand, compareTo orders sources by that sum with the
 * largest first, and toJSON writes the source plus one "id<N>" key per profile.
 */
package com.renbelio.HFNReports;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TopSourceByProfileData implements Comparable<TopSourceByProfileData>
{
    String source;
    List<ProfileData> listOfTotals = new LinkedList<ProfileData>();
    Map<Long, ProfileData> mapOfTotals = new HashMap<Long, ProfileData>();
    
    public JSONObject toJSON()
    {
        try
        {
            JSONObject lvJSON = new JSONObject();
            lvJSON.put("source", source);
            
            // Sorts the shared list in place, so later iteration sees the new order. Any exception
            // makes toJSON return null.
            Collections.sort(listOfTotals);
            
            for (ProfileData profileData : listOfTotals)
            {
                String lvName = "id" + profileData.getId();
                lvJSON.put(lvName, profileData.getTotal());
            }
            
            return lvJSON;
            
        } catch (Exception e)
        {
            return null;
        }
    }
    
    // Higher totals sort first
    @Override
    public int compareTo(TopSourceByProfileData o)
    {
        // Example: totals 12 and 7 give a difference of 5 and return -1, so 12 sorts first. Both
        // sums are recomputed on every comparison.
        int lvDiff = this.getTotal() - o.getTotal();
        if (lvDiff > 0)
        {
            return -1;
        }
        else if (lvDiff == 0)
        {
            return 0;
        }
        else
        {
            return 1;
        }   
    }
    
    public int getTotal()
    {
        int total = 0;
        for (ProfileData profileData : listOfTotals)
        {
            total += profileData.getTotal();
        }
        return total;
    }


    /**
     * The first call for an id creates its entry in both collections; later calls pass their total
     * to the same object's addTotal.
     */
    public void addProfileTotal(Long id, int total)
    {
        ProfileData lvData = mapOfTotals.get(id);
        if (lvData == null)
        {
            lvData = new ProfileData();
            lvData.setId(id);
            mapOfTotals.put(id, lvData);
            listOfTotals.add(lvData);
        }

        lvData.addTotal(total);
    }
    
    public String getSource()
    {
        return source;
    }
    
    public void setSource(String source)
    {
        this.source = source;
    }
}
