/*
 * Keeps one summary per integer period key. The map finds the summary for a key, and the list
 * holds the same objects in creation order, which becomes the report order. The base addTotal keys
 * by month and labels each entry through the month display helper, using the month minus one. The
 * hourly and weekly subclasses change only the key meaning and label. getTotalsForReport
 * serialises the list into a JSON array.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class InteractionSummaryManager {

	/**
	 * Holds the same objects as mapOfData, in creation order; reports follow this order.
	 */
	List<InteractionSummaryData> listOfData;
	Map <Integer,InteractionSummaryData > mapOfData;

  public InteractionSummaryManager( ) {
	listOfData = new LinkedList<InteractionSummaryData>();
	mapOfData = new HashMap<Integer,InteractionSummaryData >();
  }

  public void addTotal( int inMonth, Long inTotal, String inTopicId, String [] inInfo) {
	  LoggerI inLog = Log5jImp.getInstance();
	  try {
      	InteractionSummaryData lvSummaryData;
    	inLog.debug("InteractionSummmaryMonthlyManager::AddTotal[%d] total[%s] ", inMonth,inTotal.toString() );
    	lvSummaryData = mapOfData.get(inMonth);
    	if ( lvSummaryData == null ) {
			String lvDisplayId = Utilities.getMonthdisplay(inMonth-1);
    		lvSummaryData = new InteractionSummaryData( lvDisplayId );
    		mapOfData.put(inMonth,lvSummaryData);
    		listOfData.add(lvSummaryData);
    	}
    	lvSummaryData.addTime( inTotal );
    	lvSummaryData.addTopic(inTopicId);

  		
  	} catch (Exception e) {
		inLog.exception(e,"EXCEPTION::addTotal");
	}
  }
  
  public JSONArray getTotalsForReport(boolean reverse) {
	  LoggerI inLog = Log5jImp.getInstance();
	  JSONArray results = new JSONArray();
	  
	  // reverses the stored list in place
	  if(reverse){
	    // Because the list itself is reversed, a second call with true restores the original
	    // order.
	    Collections.reverse(listOfData);
	  }

	  try {
		  for ( InteractionSummaryData lvData : listOfData ) {
			  results.put(lvData.toJSON());
		  }
	  }catch (Exception e ) {
		  inLog.exception(e,"EXCEPTION::getTotalsForReport");
	  }
	  inLog.debug("InteractionSummmaryMonthlyManager:: Totals [%s]",results.toString());

	  return results;
  }
	
}
