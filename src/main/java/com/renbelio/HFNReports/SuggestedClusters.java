/*
 * Builds JSON arrays of suggested clusters for one tenant from two MySQL queries on a single
 * connection. The first query loads clusters from detectedclusters into a map keyed by cluster id.
 * The second counts social items grouped by their autoTopic tag and writes each count into the
 * matching cluster. loadClusters reports each recent cluster above a size threshold, while
 * loadTopClustersFortime reports the five largest in a given window after excluding spam.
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

public class SuggestedClusters
{

    public JSONArray loadClusters(Long tenantId)
    {

        LoggerI log = Log5jImp.getInstance();
        log.debug("tenantId[%s]:  SuggestedClusters::loadClusters", tenantId.toString());
        try
        {
            // A missing driver returns null, which callers can tell apart from the empty array
            // returned when the connection fails.
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e)
        {
            log.exception(e, "tenantId[%s]:  SuggestedClusters::loadClusters- EXCEPTION drive name", tenantId.toString());
            return null;
        }
        ResultSet r;
        JSONArray lvResult = new JSONArray();
        Map<Long, SuggestedCluster> lvMapOfClusters = new HashMap<Long, SuggestedCluster>();

        ODBCAccess odbcAccess = new ODBCAccess();
        // If the connection cannot be made, both queries are skipped and the empty array is
        // returned.
        if (odbcAccess.ConnectToContext(Reports.mODBCContext))
        {
            try
            {
                // Only clusters from the last 7 days
                Long lvNow = System.currentTimeMillis() / 1000;
                String lvQuery = "SELECT "
                        + "id,clustername,topPhrases,topicEpoch "
                        + "FROM detectedclusters "
                        + "WHERE tenantId = ? AND topicEpoch > ?";
                odbcAccess.CreatePrepareStatement(lvQuery);
                odbcAccess.SetField(1, tenantId);
                // lvNow is in seconds, so the cutoff is lvNow minus 604800. For lvNow
                // 1,700,000,000 that gives 1,699,395,200, so topicEpoch must also hold epoch
                // seconds.
                odbcAccess.SetField(2, lvNow - 7 * 24 * 3600);
                log.debug("tenantId[%s]:  SuggestedClusters::loadClusters - query [%s]", tenantId.toString(), lvQuery);

                r = odbcAccess.Select();
                while (r.next())
                {
                    SuggestedCluster lvCluster = new SuggestedCluster();
                    lvCluster.setName(r.getString("clustername"));
                    lvCluster.setCreationTime(r.getLong("topicEpoch"));
                    lvCluster.createCluster(r.getString("topPhrases"));
                    // A repeated id would replace the cluster stored under it earlier.
                    lvMapOfClusters.put(r.getLong("id"), lvCluster);
                }

                // Uses the same seconds cutoff against socialitems.startTime. Counts for topics
                // that are not loaded clusters are dropped in the loop below.
                lvQuery = "select socialitemstags.autoTopic , count(1) as total from socialitems left join socialitemstags on socialitems.id = socialitemstags.socialItemId WHERE tenantId = ? AND startTime > ? GROUP BY socialitemstags.autoTopic";
                odbcAccess.CreatePrepareStatement(lvQuery);
                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, lvNow - 7 * 24 * 3600);
                r = odbcAccess.Select();
                while (r.next())
                {
                    SuggestedCluster lvCluster = lvMapOfClusters.get(r.getLong("autoTopic"));
                    if (lvCluster == null)
                    {
                        continue;
                    }
                    lvCluster.setTotal(r.getInt("total"));
                }



                // Only clusters with more than 5 items are reported
                int lvCount = 0;
                // HashMap iteration gives no defined order, so the array is unsorted. A cluster
                // with no counted items keeps total 0; a total of 6 is included and 5 is not.
                for (Map.Entry<Long, SuggestedCluster> entry : lvMapOfClusters.entrySet())
                {
                    if (entry.getValue().getTotal() > 5)
                    {
                        lvResult.put(entry.getValue().getCluster());
                        lvCount++;
                    }
                }
                log.debug("tenantId[%s]:  SuggestedClusters::loadClusters - found [%d] clusters", tenantId.toString(), lvCount);
            } catch (Exception e)
            {
                // A failure after some puts returns the partly filled array, and Disconnect runs
                // in either case.
                log.exception(e, "tenantId[%s]:  SuggestedClusters::loadClusters - EXCEPTION ", tenantId.toString());
            } finally
            {
                odbcAccess.Disconnect();
            }
        }
        return lvResult;
    }

    /**
     * startTime and endTime are compared inclusively with both topicEpoch and
     * socialitems.startTime, so they must use the same unit as those columns. Unlike loadClusters,
     * no minimum size applies.
     */
    public JSONArray loadTopClustersFortime(Long tenantId, Long startTime, Long endTime)
    {

        LoggerI log = Log5jImp.getInstance();
        log.debug("tenantId[%s]:  SuggestedClusters::loadTopClustersFortime", tenantId.toString());
        try
        {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e)
        {
            log.exception(e, "tenantId[%s]:  SuggestedClusters::loadTopClustersFortime- EXCEPTION drive name", tenantId.toString());
            return null;
        }
        ResultSet r;
        JSONArray lvResult = new JSONArray();
        Map<Long, SuggestedCluster> lvMapOfClusters = new HashMap<Long, SuggestedCluster>();

        ODBCAccess odbcAccess = new ODBCAccess();
        if (odbcAccess.ConnectToContext(Reports.mODBCContext))
        {
            try
            {

                String lvQuery = "SELECT "
                        + "id,clustername,topPhrases,topicEpoch "
                        + "FROM detectedclusters "
                        + "WHERE tenantId = ? "
                        + "AND topicEpoch >= ? "
                        + "AND  topicEpoch <= ?";

                odbcAccess.CreatePrepareStatement(lvQuery);
                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, startTime);
                odbcAccess.SetField(3, endTime);



                log.debug("tenantId[%s]:  SuggestedClusters::loadClusters - query [%s]", tenantId.toString(), lvQuery);

                r = odbcAccess.Select();
                while (r.next())
                {
                    SuggestedCluster lvCluster = new SuggestedCluster();
                    lvCluster.setName(r.getString("clustername"));
                    lvCluster.setCreationTime(r.getLong("topicEpoch"));
                    lvCluster.createCluster(r.getString("topPhrases"));
                    lvMapOfClusters.put(r.getLong("id"), lvCluster);
                }


                // An item counts if it is marked manualSpam = 0, or if it is unmarked and has
                // spamScore at most 0.5. With both null, the SQL comparison is not true and the
                // item is excluded.
                lvQuery = "SELECT socialitemstags.autoTopic , count(1) AS total "
                        + "FROM socialitems "
                        + "LEFT JOIN socialitemstags on socialitems.id = socialitemstags.socialItemId "
                        + "WHERE tenantId = ? "
                        + "AND startTime >= ? "
                        + "AND startTime <= ?  "
                        + "AND (   ( manualSpam = 0) OR (manualSpam is null AND spamScore <= 0.5 )  ) "
                        + " GROUP BY socialitemstags.autoTopic order by total DESC";

                odbcAccess.CreatePrepareStatement(lvQuery);
                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, startTime);
                odbcAccess.SetField(3, endTime);

                r = odbcAccess.Select();
                int lvTopClouds = 0;
                List<SuggestedCluster> lvListOfClusters = new LinkedList<SuggestedCluster>();

                // Rows come sorted by total, keep the first 5 known clusters
                while (r.next())
                {
                    SuggestedCluster lvCluster = lvMapOfClusters.get(r.getLong("autoTopic"));
                    if (lvCluster == null)
                    {
                        continue;
                    }
                    
                    // Every matched cluster gets its total, even past the fifth, but only those in
                    // the list are emitted.
                    lvCluster.setTotal(r.getInt("total"));
                    
                    if (lvTopClouds < 5)
                    {
                        lvListOfClusters.add(lvCluster);
                    }
                    // Only rows that match a loaded cluster advance the counter, so unknown topics
                    // take no slot. For counts 40 (unknown), 30 and 20, the kept clusters start
                    // with 30.
                    lvTopClouds += 1;
                }

                int lvCount = 0;
                // The list keeps the query's descending-total order, so the array is ranked
                // largest first.
                for (SuggestedCluster currentCluster : lvListOfClusters)
                {
                    lvResult.put(currentCluster.getCluster());
                    lvCount++;
                }
                log.debug("tenantId[%s]:  SuggestedClusters::loadTopClustersFortime - found [%d] clusters", tenantId.toString(), lvCount);
            } catch (Exception e)
            {
                log.exception(e, "tenantId[%s]:  SuggestedClusters::loadTopClustersFortime - EXCEPTION ", tenantId.toString());
            } finally
            {
                odbcAccess.Disconnect();
            }
        }
        return lvResult;
    }
}
