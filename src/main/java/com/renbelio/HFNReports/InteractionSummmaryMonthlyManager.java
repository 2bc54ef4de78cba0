/*
 * Prepares a fixed twelve-month window ending at a given month, then routes monthly totals into
 * it. The constructor fills the shared map and list in descending month order, so the list runs
 * newest first and getTotalsForReport(true) yields oldest first. Its addTotal takes three
 * arguments, so it overloads the four-argument base version rather than overriding it.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class InteractionSummmaryMonthlyManager extends InteractionSummaryManager {

  public InteractionSummmaryMonthlyManager( int inLastMonth) {
	  LoggerI inLog = Log5jImp.getInstance();
  	  inLog.debug("InteractionSummmaryMonthlyManager::");
  	  int lvCurrentMonth = inLastMonth;
  	  // Walks back from inLastMonth, wrapping from 1 to 12: starting at 3 gives 3, 2, 1, 12, 11
  	  // and so on down to 4.
  	  for ( int i=1; i <=12; i++ ) {
  		  String lvDisplayId = Utilities.getMonthdisplay(lvCurrentMonth-1);
 		  InteractionSummaryData lvSummaryData = new InteractionSummaryData(lvDisplayId);
 		  listOfData.add(lvSummaryData);
 		  mapOfData.put(lvCurrentMonth,lvSummaryData);
    	  inLog.debug("InteractionSummmaryMonthlyManager::  adding month[%d]", lvCurrentMonth );
 		  lvCurrentMonth --;
  		  if (lvCurrentMonth < 1) {
  			  lvCurrentMonth = 12;
  		  }
  	  }
  } 

  public void addTotal( int inMonth, Long inTotal, String inTopicId) {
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
    		return;
    	}
    	lvSummaryData.addTime( inTotal );
    	lvSummaryData.addTopic(inTopicId);

  		
  	} catch (Exception e) {
		inLog.exception(e,"EXCEPTION::addTotal");
	}

  }
    

	
}
