/*
 * Groups totals by hour of day. It creates one summary per hour on first use, labelled as an HH:00
 * string, and keeps it in the inherited map and list. It then feeds each record's time and topic
 * into that summary.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class InteractionSummaryHourly extends InteractionSummaryManager {

  public InteractionSummaryHourly() {
	  LoggerI inLog = Log5jImp.getInstance();
	  inLog.debug("InteractionSummaryHourly");
  }

  public void addTotal( int inHour, Long inTotal, String inTopicId, String [] inInfo) {
	  LoggerI inLog = Log5jImp.getInstance();
	  try {
      	InteractionSummaryData lvSummaryData;
    	inLog.debug("InteractionSummaryHourly::AddTotal[%d] total[%s] ", inHour,inTotal.toString() );
    	lvSummaryData = mapOfData.get(inHour);
    	if ( lvSummaryData == null ) {
			// Hours below ten get a leading zero: 7 becomes 07:00, while 14 stays 14:00.
			String lvPadding = inHour>=10?"":"0";
			String lvDisplayId = lvPadding+inHour+":00";
    		lvSummaryData = new InteractionSummaryData( lvDisplayId );
    		mapOfData.put(inHour,lvSummaryData);
    		listOfData.add(lvSummaryData);
    	}
    	lvSummaryData.addTime( inTotal );
    	lvSummaryData.addTopic(inTopicId);

  		
  	} catch (Exception e) {
		inLog.exception(e,"EXCEPTION::InteractionSummaryHourly::addTotal");
	}

  }
}
