/*
 * Holds the values of one profile summary report and turns them into a JSON object whose keys
 * match the field names. Every numeric field starts at zero and both arrays start empty, so toJSON
 * emits a complete object even when a query step never set a value. ProfileSummary fills it
 * through the setters and serialises it at the end of each request.
 */
package com.renbelio.HFNReports;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileSummaryData {
    
    /**
     * org.json drops a key whose value is null, so an unset title is left out of the output rather
     * than written as null.
     */
    String title;
    
    /**
     * Current-window count, its change against the preceding window, and that change as a
     * percentage computed by the caller; the difference fields can be negative.
     */
    int volumeTotal = 0;
    int volumeDifference = 0;
    int volumeDifferencePer = 0;

    /**
     * Same triple for each sentiment class; the three counts add up to volumeTotal because the
     * caller fills in neutral as the remainder.
     */
    int sentimentPositive = 0;
    int sentimentPositiveDiff = 0;
    int sentimentPositiveDiffPer = 0;
    int sentimentNeutral = 0;
    int sentimentNeutralDiff = 0;
    int sentimentNeutralDiffPer = 0;
    int sentimentNegative = 0;
    int sentimentNegativeDiff = 0;
    int sentimentNegativeDiffPer = 0;
    
    /**
     * Whole-number shares out of 100; the caller truncates, so they can add to less than 100, and
     * all three are 0 when no gender data exists.
     */
    int malePer = 0;
    int femalePer = 0;
    int otherPer = 0;
    /**
     * Start as empty arrays so that toJSON emits [] when a query step returned early; the setters
     * replace the reference instead of copying.
     */
    JSONArray clusters = new JSONArray();
    JSONArray topsources = new JSONArray();
    
    /**
     * Writes every field under its own name; the arrays are embedded as the same JSONArray
     * instances held here, so later changes to them would show in the returned object.
     */
    public JSONObject toJSON() {
        try {
            JSONObject lvJSON = new JSONObject();
            
            lvJSON.put("title",title);
            
            lvJSON.put("volumeTotal",volumeTotal);
            lvJSON.put("volumeDifference",volumeDifference);
            lvJSON.put("volumeDifferencePer",volumeDifferencePer);

            lvJSON.put("sentimentPositive",sentimentPositive);
            lvJSON.put("sentimentPositiveDiff",sentimentPositiveDiff);
            lvJSON.put("sentimentPositiveDiffPer",sentimentPositiveDiffPer);
            lvJSON.put("sentimentNeutral",sentimentNeutral);
            lvJSON.put("sentimentNeutralDiff",sentimentNeutralDiff);
            lvJSON.put("sentimentNeutralDiffPer",sentimentNeutralDiffPer);
            lvJSON.put("sentimentNegative",sentimentNegative);
            lvJSON.put("sentimentNegativeDiff",sentimentNegativeDiff);
            lvJSON.put("sentimentNegativeDiffPer",sentimentNegativeDiffPer);
            
            lvJSON.put("malePer", malePer);
            lvJSON.put("femalePer", femalePer);
            lvJSON.put("otherPer", otherPer);
            
            lvJSON.put("clusters",clusters);
            lvJSON.put("topsources",topsources);
            
            return lvJSON;
            
        } catch (Exception e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVolumeTotal() {
        return volumeTotal;
    }

    public void setVolumeTotal(int volumeTotal) {
        this.volumeTotal = volumeTotal;
    }

    public int getVolumeDifference() {
        return volumeDifference;
    }

    public void setVolumeDifference(int volumeDifference) {
        this.volumeDifference = volumeDifference;
    }

    public int getVolumeDifferencePer() {
        return volumeDifferencePer;
    }

    public void setVolumeDifferencePer(int volumeDifferencePer) {
        this.volumeDifferencePer = volumeDifferencePer;
    }

    public int getMalePer() {
        return malePer;
    }

    public void setMalePer(int malePer) {
        this.malePer = malePer;
    }

    public int getFemalePer() {
        return femalePer;
    }

    public void setFemalePer(int femalePer) {
        this.femalePer = femalePer;
    }

    public JSONArray getClusters() {
        return clusters;
    }

    /**
     * Keeps the caller's array reference as is, with no copy and no null check.
     */
    public void setClusters(JSONArray clusters) {
        this.clusters = clusters;
    }

    public JSONArray getTopsources() {
        return topsources;
    }

    public void setTopsources(JSONArray topsources) {
        this.topsources = topsources;
    }

    public int getSentimentPositive() {
        return sentimentPositive;
    }

    public void setSentimentPositive(int sentimentPositive) {
        this.sentimentPositive = sentimentPositive;
    }

    public int getSentimentPositiveDiff() {
        return sentimentPositiveDiff;
    }

    public void setSentimentPositiveDiff(int sentimentPositiveDiff) {
        this.sentimentPositiveDiff = sentimentPositiveDiff;
    }

    public int getSentimentPositiveDiffPer() {
        return sentimentPositiveDiffPer;
    }

    public void setSentimentPositiveDiffPer(int sentimentPositiveDiffPer) {
        this.sentimentPositiveDiffPer = sentimentPositiveDiffPer;
    }

    public int getSentimentNeutral() {
        return sentimentNeutral;
    }

    public void setSentimentNeutral(int sentimentNeutral) {
        this.sentimentNeutral = sentimentNeutral;
    }

    public int getSentimentNeutralDiff() {
        return sentimentNeutralDiff;
    }

    public void setSentimentNeutralDiff(int sentimentNeutralDiff) {
        this.sentimentNeutralDiff = sentimentNeutralDiff;
    }

    public int getSentimentNeutralDiffPer() {
        return sentimentNeutralDiffPer;
    }

    public void setSentimentNeutralDiffPer(int sentimentNeutralDiffPer) {
        this.sentimentNeutralDiffPer = sentimentNeutralDiffPer;
    }

    public int getSentimentNegative() {
        return sentimentNegative;
    }

    public void setSentimentNegative(int sentimentNegative) {
        this.sentimentNegative = sentimentNegative;
    }

    public int getSentimentNegativeDiff() {
        return sentimentNegativeDiff;
    }

    public void setSentimentNegativeDiff(int sentimentNegativeDiff) {
        this.sentimentNegativeDiff = sentimentNegativeDiff;
    }

    public int getSentimentNegativeDiffPer() {
        return sentimentNegativeDiffPer;
    }

    public void setSentimentNegativeDiffPer(int sentimentNegativeDiffPer) {
        this.sentimentNegativeDiffPer = sentimentNegativeDiffPer;
    }

    public int getOtherPer() {
        return otherPer;
    }

    /**
     * No range check is made here; the caller keeps the value between 0 and 100.
     */
    public void setOtherPer(int otherPer) {
        this.otherPer = otherPer;
    }
}
