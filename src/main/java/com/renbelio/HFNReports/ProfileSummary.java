/*
 * Builds a one-element JSON array that summarises social items for a tenant and profile over a
 * time window. It covers the total and per-sentiment counts, their change against the equally long
 * window just before it, gender shares, each source's share and each named cluster's share.
 * getProfileSummaryData runs four queries in turn, and each one opens its own connection, writes
 * into the instance counters or straight into the shared ProfileSummaryData, and disconnects. Both
 * summary queries must finish before the difference fields are computed, which is why they run
 * first. Results land in instance state, so one instance holds the outcome of its latest call.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ProfileSummary {

    /**
     * Result object filled piecemeal by the query methods and serialised at the end; the same
     * object is reused across calls on this instance.
     */
    ProfileSummaryData  mData = new ProfileSummaryData();

    
    /**
     * Counts for the requested window, written only by getSummaryData with isHistory false;
     * neutral is derived rather than read from the query.
     */
    int mTotalVolume = 0;
    int mTotalPositive = 0;
    int mTotalNegative = 0;
    int mTotalNeutral = 0;
    /**
     * Counts for the preceding window of equal length, written only by getSummaryData with
     * isHistory true and used solely as the baseline for the differences.
     */
    int mTotalHistoryVolume = 0;
    int mTotalHistoryPositive = 0;
    int mTotalHistoryNeutral = 0;
    int mTotalHistoryNegative= 0;
    
    public JSONArray getProfileSummaryData(Long tenantId, Long profileId, Long startPeriod, Long endPeriod, int mediaType )
    {
        LoggerI lvLog = Log5jImp.getInstance();
        
        lvLog.debug("tenantId[%s]:  getProfileSummaryData  Profile[%s]", tenantId.toString(), profileId.toString());

        // The history window ends where the requested one starts and has the same length: for
        // start 1000 and end 1600, diff is 600 and history runs from 400 to 1000. BETWEEN is
        // inclusive, so the shared boundary value 1000 falls in both windows.
        Long diff = endPeriod - startPeriod;
        Long endHistoryPeriod = startPeriod;
        Long startHistoryPeriod = endHistoryPeriod - diff;
        
        JSONArray lvArray = new JSONArray();
    
        // Gender shares are zeroed up front because only the current-window summary sets them; if
        // that query returns no row or fails, the output shows 0/0/0 rather than a result from an
        // earlier call.
        mData.setMalePer(0); mData.setFemalePer(0); mData.setOtherPer(0);
        
        // Both summary calls must complete before the totals below are read; the sources and
        // clusters calls write their arrays directly into mData.
        getSummaryData(tenantId, profileId, startPeriod, endPeriod, false, mediaType);
        getSummaryData(tenantId, profileId, startHistoryPeriod, endHistoryPeriod, true, mediaType);
        getSourcesData(tenantId, profileId, startPeriod, endPeriod, mediaType);
        getClustersData(tenantId, profileId, startPeriod, endPeriod, mediaType);

        mData.setVolumeTotal(mTotalVolume);
        // Difference is current minus baseline, so a drop gives a negative value: 80 now against
        // 100 before yields -20.
        mData.setVolumeDifference(mTotalVolume - mTotalHistoryVolume);
        mData.setVolumeDifferencePer(Utilities.calculatePercentageDifference(mTotalVolume, mTotalHistoryVolume));
        
        mData.setSentimentPositive(mTotalPositive);
        mData.setSentimentPositiveDiff(mTotalPositive - mTotalHistoryPositive);
        mData.setSentimentPositiveDiffPer(Utilities.calculatePercentageDifference(mTotalPositive, mTotalHistoryPositive));

        mData.setSentimentNeutral(mTotalNeutral);
        mData.setSentimentNeutralDiff(mTotalNeutral - mTotalHistoryNeutral);
        mData.setSentimentNeutralDiffPer(Utilities.calculatePercentageDifference(mTotalNeutral, mTotalHistoryNeutral));

        mData.setSentimentNegative(mTotalNegative);
        mData.setSentimentNegativeDiff(mTotalNegative - mTotalHistoryNegative);
        mData.setSentimentNegativeDiffPer(Utilities.calculatePercentageDifference(mTotalNegative, mTotalHistoryNegative));

        mData.setTitle("Profile Summary");
        
        lvArray.put(mData.toJSON());
        
        return lvArray;
    }
    
    /**
     * Counts items in one window and stores them in either the current or the history counters
     * depending on isHistory; only the current pass also derives gender shares. A failed
     * connection skips the work without logging, and any exception during the query is logged and
     * swallowed, leaving the counters as they were.
     */
    void getSummaryData(Long tenantId, Long profileId, Long startPeriod, Long endPeriod, boolean isHistory, int mediaType )
    {
        LoggerI lvLog = Log5jImp.getInstance();
        
        lvLog.debug("tenantId[%s]:  getSummaryData  startPeriod[%s] endPeriod[%s] mediaType[%d]", tenantId.toString(), startPeriod.toString(), endPeriod.toString(), mediaType);
        
        try {
            // Loads the MySQL driver class; if it is missing the method logs and returns without
            // touching any counter.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            lvLog.exception(e,"tenantId[%s]:  getSummaryData - EXCEPTION drive name", tenantId.toString());
            return ;
        }

        ODBCAccess odbcAccess = new ODBCAccess();

        if(odbcAccess.ConnectToContext(Reports.mODBCContext)) {
            try {
                String lvParam = " AND ";
                
                // A positive profileId selects that one profile; zero or below switches to a
                // greater-than test against the same value, so 0 matches every profile with a
                // positive id. Both branches keep exactly one placeholder, so the binding at
                // position 2 stays valid.
                if(profileId > 0L) lvParam += " socialitems.profileId = ? ";
                else               lvParam += " socialitems.profileId > ? ";

                lvParam += Utilities.mediaTypeParam(mediaType);

                // A manual sentiment, when present, overrides the automatic score in each of the
                // three sums. Gender codes 1 and 2 count as male and female; any other code or a
                // missing author adds to neither.
                String lvQuery = "SELECT count(1) as totalVolume, "
                               + "sum( if(  ( manualSentiment is not null AND manualSentiment > 0) OR ( manualSentiment is null AND sentimentScore > 0),1,0) ) as positive, "
                               + "sum( if(  ( manualSentiment is not null AND manualSentiment = 0) OR ( manualSentiment is null AND sentimentScore = 0),1,0) ) as neutral, "
                               + " sum( if(  ( manualSentiment is not null AND manualSentiment < 0)  OR ( manualSentiment is null AND sentimentScore < 0),1,0) ) as negative, "
                               + " sum( if (author.gender = 1,1,0) ) as male, "
                               + " sum( if (author.gender = 2,1,0) ) as female "
                               + " FROM SCIM.socialitems "
                               + " LEFT join SCIM.socialitemstags ON socialitemstags.socialitemId = socialitems.id "
                               + " LEFT join SCIM.author ON author.id = socialitems.personId "
                               + " WHERE "
                               + " socialitems.tenantId = ? " + lvParam + " AND datePublished BETWEEN ? AND ? ";
                
                odbcAccess.CreatePrepareStatement(lvQuery);

                // Positions follow the placeholder order in the query text: tenant, profile,
                // window start, window end.
                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, profileId);
                odbcAccess.SetField(3, startPeriod);
                odbcAccess.SetField(4, endPeriod);

                lvLog.debug("tenantId[%s]:  getSummaryData - query [%s]", tenantId.toString(), lvQuery);
                
                ResultSet resultSet = odbcAccess.Select();

                if (resultSet.next())
                {
                    if( !isHistory )
                    {
                        mTotalVolume = resultSet.getInt("totalVolume");
                        mTotalPositive = resultSet.getInt("positive");
                        mTotalNegative = resultSet.getInt("negative");
                        // Neutral is the remainder rather than the neutral column, so rows with
                        // neither manual sentiment nor score, which fall into none of the three
                        // sums, count as neutral here: volume 10 with 4 positive and 3 negative
                        // gives 3 neutral.
                        mTotalNeutral = mTotalVolume - mTotalPositive - mTotalNegative;
                    
                        lvLog.debug("tenantId[%s]:  getSummaryData - TOTAL [%d]", tenantId.toString(), mTotalVolume);

                        int lvMale = resultSet.getInt("male");
                        int lvFemale = resultSet.getInt("female");
                    
                        int malePer = 0;
                        int femalePer = 0;
                    
                        if( mTotalVolume > 0 )
                        {
                            // Integer division truncates: volume 7 with 3 male and 2 female gives
                            // 42 and 28, leaving 30 for other.
                            malePer = lvMale * 100 / mTotalVolume;
                            femalePer = lvFemale * 100 / mTotalVolume;
                        }
                        int otherPer = 100 - malePer - femalePer;
                    
                        // Other is held at zero or above and is forced to zero when neither male
                        // nor female was counted, so items without gender data give 0/0/0 rather
                        // than 0/0/100.
                        if( otherPer < 0) otherPer = 0;
                        if( malePer == 0 && femalePer == 0) otherPer = 0;
                    
                        mData.setMalePer(malePer); mData.setFemalePer(femalePer); mData.setOtherPer(otherPer);
                    }
                    else
                    {
                        // The history pass keeps only the sentiment counts; gender is not compared
                        // across windows.
                        mTotalHistoryVolume = resultSet.getInt("totalVolume");
                        mTotalHistoryPositive = resultSet.getInt("positive");
                        mTotalHistoryNegative = resultSet.getInt("negative");
                        mTotalHistoryNeutral = mTotalHistoryVolume - mTotalHistoryPositive - mTotalHistoryNegative;
                    }
                }
            } catch (Exception e) {
                lvLog.exception(e,"tenantId[%s]:  getSummaryData - EXCEPTION ", tenantId.toString());
            } finally {
                // Disconnect runs whether the query succeeded or threw, so each call releases its
                // own connection.
                odbcAccess.Disconnect();
            }
        }
    }
    
    /**
     * Ranks publishing sources by item count in the requested window and stores each one's name,
     * count and rounded share in mData as topsources.
     */
    void getSourcesData(Long tenantId, Long profileId, Long startPeriod, Long endPeriod, int mediaType )
    {
        LoggerI lvLog = Log5jImp.getInstance();
        
        lvLog.debug("tenantId[%s]:  getSourcesData  startPeriod[%s] endPeriod[%s] mediaType[%d]", tenantId.toString(), startPeriod.toString(), endPeriod.toString(), mediaType);
        
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            lvLog.exception(e,"tenantId[%s]:  getSourcesData - EXCEPTION drive name", tenantId.toString());
            return ;
        }
        
        ODBCAccess odbcAccess = new ODBCAccess();

        if(odbcAccess.ConnectToContext(Reports.mODBCContext)) {
            try {
                String lvParam = " AND ";
                
                if(profileId > 0L) lvParam += " socialitems.profileId = ? ";
                else               lvParam += " socialitems.profileId > ? ";
                
                lvParam += Utilities.mediaTypeParam(mediaType);
                
                String lvQuery = "SELECT count(1) as total, source as topSource "
                + " FROM SCIM.socialitems "
                + " WHERE "
                + " socialitems.tenantId = ? " + lvParam + " AND datePublished BETWEEN ? AND ? GROUP BY source ORDER BY total DESC";
                
                odbcAccess.CreatePrepareStatement(lvQuery);
                
                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, profileId);
                odbcAccess.SetField(3, startPeriod);
                odbcAccess.SetField(4, endPeriod);
                
                lvLog.debug("tenantId[%s]:  getSummaryData - query [%s]", tenantId.toString(), lvQuery);
                
                ResultSet resultSet = odbcAccess.Select();
                
                // The list keeps the order in which names first appear, which is highest count
                // first from the query; the map finds an entry already made for a name so a
                // repeated name adds to it.
                List<ProfileSummarySourceData> lvListOfSource = new LinkedList<ProfileSummarySourceData>();

                Map<String, ProfileSummarySourceData> lvMapOfSource = new HashMap<String, ProfileSummarySourceData>();
                
                ProfileSummarySourceData lvSumData;
                String lvSource;
                int grandTotal = 0;
                
                while (resultSet.next())
                {
                    lvSource = resultSet.getString("topSource");
                    
                    // Null, empty, and one- or two-character source names are all reported as
                    // Twitter, so several query groups can merge into one entry. Example: rows A
                    // 10, empty 8 and x 5 give A 10 and Twitter 13, with Twitter listed after A
                    // despite its larger total.
                    if(lvSource == null || lvSource.contentEquals("") || lvSource.length() < 3) lvSource = "Twitter";
                    
                    lvSumData = lvMapOfSource.get(lvSource);
                    
                    if( lvSumData == null )
                    {
                        lvSumData = new ProfileSummarySourceData();
                        // grandTotal sums every row, merged or not, so each share is taken against
                        // all items in the window.
                        grandTotal += resultSet.getInt("total");
                        lvSumData.setName(lvSource);
                        lvSumData.setTotal(resultSet.getInt("total"));
                        lvListOfSource.add(lvSumData);
                        lvMapOfSource.put(lvSource, lvSumData);
                        
                    }
                    else
                    {
                        grandTotal += resultSet.getInt("total");
                        lvSumData.addTotal(resultSet.getInt("total"));
                    }
                }
                
                JSONArray lvArray = new JSONArray();
                
                double lvPer = 0;
                
                for (ProfileSummarySourceData element : lvListOfSource) {
                    // With no rows the list is empty and this division never runs; otherwise
                    // grandTotal is at least 1, since each group counts one or more items. Totals
                    // 30 and 10 give 75 and 25.
                    lvPer = element.getTotal()*100 / grandTotal;
                    element.setPercentage((int)Math.round(lvPer));
                    lvArray.put(element.toJSON());
                }
                
                mData.setTopsources(lvArray);
                
            } catch (Exception e) {
                lvLog.exception(e,"tenantId[%s]:  getSummaryData - EXCEPTION ", tenantId.toString());
            } finally {
                odbcAccess.Disconnect();
            }
        }
    }

    
    /**
     * Counts items per issue in the requested window and keeps only issues that have a name in the
     * tenant's cluster map. It stores name, count and rounded share in mData as clusters.
     */
    void getClustersData(Long tenantId, Long profileId, Long startPeriod, Long endPeriod, int mediaType )
    {
        LoggerI lvLog = Log5jImp.getInstance();
        
        lvLog.debug("tenantId[%s]:  getClustersData  startPeriod[%s] endPeriod[%s] mediaType[%d]", tenantId.toString(), startPeriod.toString(), endPeriod.toString(), mediaType);
        
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            lvLog.exception(e,"tenantId[%s]:  getClustersData - EXCEPTION drive name", tenantId.toString());
            return ;
        }
        
        // With no cluster map the method returns before connecting, and mData keeps the clusters
        // array it already had.
        Map<Long, String> lvAllClusters = Utilities.getCluseters( tenantId );
        
        if( lvAllClusters == null )  return;
        
        ODBCAccess odbcAccess = new ODBCAccess();

        if(odbcAccess.ConnectToContext(Reports.mODBCContext)) {
            try {
                String lvParam = " AND ";
                
                if(profileId > 0L) lvParam += " socialitems.profileId = ? ";
                else               lvParam += " socialitems.profileId > ? ";
                
                lvParam += Utilities.mediaTypeParam(mediaType);
                
                // A manual issue overrides the automatic one, and grouping is on that chosen
                // value.
                String lvQuery = "SELECT count(1) as total, if(manualIssue is not null, manualIssue, autoIssue) as issue "
                + " FROM socialitems "
                + " LEFT join socialitemstags ON socialitemstags.socialitemId = socialitems.id "
                + " WHERE "
                + " socialitems.tenantId = ? " + lvParam + " AND datePublished BETWEEN ? AND ? GROUP BY issue ORDER BY total DESC";
                
                odbcAccess.CreatePrepareStatement(lvQuery);

                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, profileId);
                odbcAccess.SetField(3, startPeriod);
                odbcAccess.SetField(4, endPeriod);

                lvLog.debug("tenantId[%s]:  getClustersData - query [%s]", tenantId.toString(), lvQuery);
                
                ResultSet resultSet = odbcAccess.Select();

                List<ProfileSummaryClusterData> lvListOfSource = new LinkedList<ProfileSummaryClusterData>();

                ProfileSummaryClusterData lvSumData;
                int grandTotal = 0;
                Long cluserId;
                String clusterName;
                
                while (resultSet.next())
                {
                    // getLong returns 0 for SQL NULL, so items with no issue are looked up under
                    // id 0.
                    cluserId = resultSet.getLong("issue");
                    clusterName = lvAllClusters.get(cluserId);
                    // Issues missing from the map are dropped and left out of grandTotal, so
                    // shares are of named clusters only: named 30 and 10 plus unnamed 60 give 75
                    // and 25.
                    if( clusterName != null )
                    {
                        grandTotal += resultSet.getInt("total");
                        
                        lvSumData = new ProfileSummaryClusterData();
                        lvSumData.setName(clusterName);
                        lvSumData.setTotal(resultSet.getInt("total"));
                        lvListOfSource.add(lvSumData);
                    }
                }
                
                JSONArray lvArray = new JSONArray();

                double lvPer = 0;
                
                for (ProfileSummaryClusterData element : lvListOfSource) {
                    lvPer = element.getTotal()*100 / grandTotal;
                    element.setPercentage((int)Math.round(lvPer));
                    lvArray.put(element.toJSON());
                }

                // Order follows the query, highest count first, since no merging happens here.
                mData.setClusters(lvArray);
                
            } catch (Exception e) {
                lvLog.exception(e,"tenantId[%s]:  getClustersData - EXCEPTION ", tenantId.toString());
            } finally {
                odbcAccess.Disconnect();
            }
        }
    }
}
