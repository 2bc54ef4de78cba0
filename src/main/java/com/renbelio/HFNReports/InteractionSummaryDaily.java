/*
 * Groups handle times by day of month, labelling each bucket MM/DD and accumulating time and
 * topics in the inherited mapOfData and listOfData.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class InteractionSummaryDaily extends InteractionSummaryManager
{
    
    public InteractionSummaryDaily()
    {
        LoggerI log = Log5jImp.getInstance();
        
        log.debug( "InteractionSummaryDaily");
    }
   
    /**
     * The key is the day alone. args[0] holds the month and is parsed before the try, so a bad
     * value throws to the caller. The month only labels a new bucket, so a row with the same day
     * number from another month joins the existing bucket and keeps its label.
     */
    @Override
    public void addTotal(int day, Long total, String topicId, String args[])
    {
        LoggerI log = Log5jImp.getInstance();
        
        int month = Integer.parseInt(args[0]);
        
        try
        {
            log.debug("InteractionSummaryDaily::AddTotal[%d] total[%s] ", day, total.toString());
              
            InteractionSummaryData lvSummaryData = mapOfData.get(day);
            
            if( lvSummaryData == null )
            {
                // Add values to supply detail
                String lvDisplayId = ( (month<10)?"0":"" ) + month + "/" + ( (day<10)?"0":"" ) + day;
                
                // Month 3 and day 7 give the label "03/07".
                lvSummaryData = new InteractionSummaryData( lvDisplayId );
                mapOfData.put( day, lvSummaryData );
                listOfData.add(lvSummaryData);
            }
            
            lvSummaryData.addTime(total);
            lvSummaryData.addTopic( topicId );
        }
        catch( Exception e )
        {
            log.exception( e, "EXCEPTION::InteractionSummaryWeekly::addTotal" );
        }
        
    }
     
}
