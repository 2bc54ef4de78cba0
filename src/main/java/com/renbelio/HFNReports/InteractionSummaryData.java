/*
 * Accumulates interaction statistics for one reporting period: handle time, item count and how
 * often each topic id recurs. Managers call addTime and then addTopic for each record. toJSON
 * later turns these sums into averages. calculatePosts rebuilds totalPosts from the topic counts
 * on every average request, so it can be called repeatedly. It needs no particular order relative
 * to the add calls.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class InteractionSummaryData  {

	String			id;
	/**
	 * Counts how many added records carried each topic id; only ids of five or more characters are
	 * stored.
	 */
	Map <String,Integer>	mapOfTopics;
	/**
	 * Sum of every added time, each divided by 60 before adding.
	 */
	float			totalHandleTime;
	/**
	 * Number of addTime calls, held as a float; it is the divisor for both averages.
	 */
	float			totalItems;
	/**
	 * Meaningful only after calculatePosts, which resets and recomputes it on each call.
	 */
	float			totalPosts;
  
  
	public InteractionSummaryData( String inId ) {
		id=inId;
		totalHandleTime=0;
		totalItems = 0;
		totalPosts= 0;
		mapOfTopics = new HashMap <String,Integer>();
	}

    
  public void addTime( Long inTotalTime) {
    LoggerI inLog = Log5jImp.getInstance();
    Float lvAddTime = Float.valueOf(inTotalTime);
    // An input of 150 adds 2.5 here.
    totalHandleTime +=  lvAddTime/60;
    totalItems++;
    inLog.debug("InteractionSummaryData:: id: [%s] addtime[%s] totalHandleTime [%s] ",id,inTotalTime.toString(), Float.valueOf(totalHandleTime).toString() );
  }
	public void addTopic( String inTopicId ) {
		// Records with a null or short id still count as items through addTime but add no posts.
		if ( inTopicId == null || inTopicId.length() < 5) {
			return;
		}
		LoggerI inLog = Log5jImp.getInstance();
		try {
			Integer lvTotal= mapOfTopics.get(inTopicId);
			if ( lvTotal == null )  {
				lvTotal=Integer.valueOf(1);
				mapOfTopics.put(inTopicId, lvTotal);
				return;
			} 
			lvTotal ++;
			mapOfTopics.put(inTopicId, lvTotal);		  
		} catch (Exception e)  {
			inLog.exception(e,"EXCEPTION:: addtopic");
		}
			
	}
	
	/**
	 * Each topic seen n times adds n-1 posts on top of one post per item. With 4 items, topic A
	 * seen 3 times and topic B once, totalPosts becomes 4 + 2 + 0 = 6.
	 */
	private void calculatePosts() {
		LoggerI inLog = Log5jImp.getInstance();
		inLog.debug("InteractionSUmmary:: calculating posts");
		try {
			totalPosts = 0;
			for (Map.Entry<String, Integer> entry : mapOfTopics.entrySet()) {
			 	Integer lvValue = entry.getValue();
	  		 totalPosts += Float.valueOf(lvValue - 1);
		   }
		   Float lvPosts = Float.valueOf(totalItems + totalPosts);
		   Float lvTotalItems = Float.valueOf(totalItems);
		   totalPosts=lvPosts;
		   inLog.debug("InteractionSUmmary:: totals posts [%s] total items[%s]",lvPosts.toString(),lvTotalItems);
		} catch ( Exception e ) {
			inLog.exception(e,"EXCEPTION:: calculate posts");
		}
	}

	public String getId() {
		return id;
	
	}
	public float getAvgHandleTime() {
		return Utilities.getAverageFloat(totalHandleTime,totalItems);
	}

	public float getAvgPosts() {
		// Recomputes totalPosts first so the average reflects every topic added so far.
		calculatePosts();
		return Utilities.getAverageFloat(totalPosts,totalItems);
	}
	public float getAvgTimePerInteraction( float inAvgHandleTime , float inAvgPosts ) {
		float lvRtn = inAvgHandleTime * inAvgPosts;
  		// Locale.ROOT keeps '.' as the separator so Float.valueOf can parse the text, including
  		// forms like ".50" for values below one. For example, 2.0 times 1.333 formats as 2.67.
  		DecimalFormat lvFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
  		return Float.valueOf(lvFormat.format(lvRtn));
	}
	  public JSONObject toJSON(){
	    LoggerI inLog = Log5jImp.getInstance();
	    try {

  		DecimalFormat lvFormat = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
	    	JSONObject lvJSON   = new JSONObject();
	    	lvJSON.put("id", id );

	  	    Float lvTotHandleTime = Float.valueOf(totalHandleTime);
			Float lvTotItems = Float.valueOf(totalItems);
			float avgHandleTimePerINteraction = getAvgHandleTime();
			float avgPostPerInteraction = getAvgPosts();
			Float lvHandleTimePErInteraction = Float.valueOf(avgHandleTimePerINteraction);
			Float lvAvgPosts = Float.valueOf(avgPostPerInteraction);
      		inLog.debug("InteractionSummaryData:: id[%s] totalHandleTime [%s] totalITems[%s] lvHandleTimePErInteraction[%s] lvAvgPosts[%s]",id, lvTotHandleTime.toString(), lvTotItems.toString(), lvHandleTimePErInteraction.toString(), lvAvgPosts.toString() );
            String lvAvgPerIn = Float.valueOf(avgHandleTimePerINteraction).toString();
      		String lvAvgPostsIn = Float.valueOf(lvFormat.format(avgPostPerInteraction)).toString();
      		String lvAvgTimePerIn = Float.valueOf(getAvgTimePerInteraction(avgHandleTimePerINteraction,avgPostPerInteraction)).toString();
      		
      		inLog.debug("lvAvgPerIn %s",lvAvgPerIn);
	    	// action is the unrounded average handle time, posts the average posts rounded to two
	    	// places, time their product rounded the same way, and balloonTotals the raw item
	    	// count.
	    	lvJSON.put("action", lvAvgPerIn);
	    	lvJSON.put("posts", lvAvgPostsIn);
	    	lvJSON.put("time",lvAvgTimePerIn);
	    	lvJSON.put("balloonTotals",totalItems);
	    	return lvJSON;

			
	    } catch (Exception e) {
	    	inLog.exception(e, "EXCEPTION::toJSON");
	    }
		// Reached only when building the object throws, so callers receive null.
		return null;

	  }
	
}
