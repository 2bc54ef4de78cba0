/*
 * Groups totals by week number. It creates a summary labelled "Week n" the first time a week is
 * seen, then adds each record's time and topic to it. The report order follows the order in which
 * weeks first appear.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class InteractionSummaryWeekly extends InteractionSummaryManager {

  public InteractionSummaryWeekly() {
	  LoggerI inLog = Log5jImp.getInstance();
	  inLog.debug("InteractionSummaryWeekly");
  }

  public void addTotal( int inWeek, Long inTotal, String inTopicId, String [] inInfo) {
	  LoggerI inLog = Log5jImp.getInstance();
	  try {
      	InteractionSummaryData lvSummaryData;
    	inLog.debug("InteractionSummaryWeekly::week [%d] total[%s] ", inWeek,inTotal.toString() );
    	lvSummaryData = mapOfData.get(inWeek);
    	if ( lvSummaryData == null ) {
			// No padding is added: week 5 gives the label Week 5.
			String lvDisplayId = "Week "+inWeek;
    		lvSummaryData = new InteractionSummaryData( lvDisplayId );
    		mapOfData.put(inWeek,lvSummaryData);
    		listOfData.add(lvSummaryData);
    	}
    	lvSummaryData.addTime( inTotal );
    	lvSummaryData.addTopic(inTopicId);

  		
  	} catch (Exception e) {
		inLog.exception(e,"EXCEPTION::InteractionSummaryWeekly::addTotal");
	}

  }
  
}
