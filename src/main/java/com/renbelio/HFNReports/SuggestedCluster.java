/*
 * Represents one suggested topic cluster, with its name, creation epoch, item count and weighted
 * words, and serializes it to JSON. The loader fills the words once through createCluster from a
 * delimited string and sets the total separately. getCluster then emits all fields, with the words
 * array in parse order.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestedCluster
{

    private String name;
    private Long creationTime;
    private int total;
    /**
     * The LinkedList keeps words in the order they were parsed, and the constructor ensures the
     * field is never null.
     */
    private List<ClusterWord> listOfWords;

    public SuggestedCluster()
    {
        total = 0;
        listOfWords = new LinkedList<ClusterWord>();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Long getCreationTime()
    {
        return creationTime;
    }

    public void setCreationTime(Long creationTime)
    {
        this.creationTime = creationTime;
    }

    public int getTotal()
    {
        return total;
    }

    public void setTotal(int total)
    {
        this.total = total;
    }

    /**
     * Any exception, for example one thrown by a word's toJSON, makes this return null rather than
     * a partial object.
     */
    public JSONObject getCluster()
    {
        try
        {
            JSONObject lvJSON = new JSONObject();
            lvJSON.put("name", name);
            lvJSON.put("creationTime", creationTime);
            lvJSON.put("total", total);

            JSONArray lvResult = new JSONArray();
            for (ClusterWord element : listOfWords)
            {
                lvResult.put(element.toJSON());
            }

            lvJSON.put("words", lvResult);

            return lvJSON;
        } catch (Exception e)
        {
            return null;
        }
    }

    // Parses "word:weight|word:weight|..." into the list of words
    void createCluster(String cluster)
    {
        // A null string leaves the word list empty.
        if (cluster == null)
        {
            return;
        }
        LoggerI log = Log5jImp.getInstance();



        try
        {
            log.debug("createCluster [%s]", cluster);
            String[] lvWords = cluster.split("\\|");
            log.debug("createCluster found [%d] words", lvWords.length);
            for (int i = 0; i < lvWords.length; i++)
            {
                // Example: "refund:0.8|delay:0.3|bad" adds two words. "bad" has one part and is
                // skipped; "a:b:1" would have three parts and is skipped too.
                String[] lvClusterItem = lvWords[i].split(":");
                if (lvClusterItem != null && lvClusterItem.length == 2)
                {
                    if (lvClusterItem[0] != null)
                    {
                        // The word is masked case-insensitively against one profanity before it is
                        // stored.
                        String lvCorrectString = lvClusterItem[0].replaceAll("(?i)fuck", "***k");
                        // A non-numeric weight throws NumberFormatException, which is caught below
                        // and ends parsing; words already added stay in the list.
                        ClusterWord lvClusterWord = new ClusterWord(lvCorrectString, Float.parseFloat(lvClusterItem[1]));
                        listOfWords.add(lvClusterWord);
                    }
                }
            }
        } catch (Exception e)
        {
            log.exception(e, "EXCEPTION: createCluster");
        }
    }
}
