/*
 * Groups handle times into quarter-hour buckets keyed by hour and minute, keeping each bucket's
 * time and topics in the inherited mapOfData and listOfData.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class InteractionSummary15Min extends InteractionSummaryManager
{

    public InteractionSummary15Min()
    {
        LoggerI log = Log5jImp.getInstance();
        
        log.debug("InteractionSummary15min");
    }
    
    /**
     * args[0] is not read here, so the same quarter hour on different days shares one bucket. The
     * parse runs before the try, so a missing or non-numeric args[1] throws to the caller instead
     * of being logged.
     */
    @Override
    public void addTotal(int hour, Long total, String topicId, String args[])
    {
        LoggerI log = Log5jImp.getInstance();
        
        // args[1] must be "0", "15", "30" or "45". The key is hour * 100 plus the minute, for
        // example hour 14 with "45" gives 1445, and hour 1 with "0" gives 100.
        int min = Integer.parseInt(args[1]);
        int objKeyint = hour * 100 + min;
        
        try
        {
            log.debug("InteractionSummary15min::AddTotal[%d] total[%s] ", hour, total.toString());
            log.debug(" HOUR %s", hour + min);
              
            InteractionSummaryData lvSummaryData = mapOfData.get(objKeyint);
            
            if( lvSummaryData == null )
            {
                // Add values to supply detail
                String lvDisplayId = ( (hour<10)?"0":"" ) + hour + ":" + ( (min<10)?"0":"" ) + min;
                
                // Hour 9 with min 0 gives the label "09:00". A new bucket goes into the map for
                // lookup and into the list, which keeps first-seen order.
                lvSummaryData = new InteractionSummaryData( lvDisplayId );
                mapOfData.put( objKeyint, lvSummaryData );
                listOfData.add(lvSummaryData);
            }
            
            lvSummaryData.addTime(total);
            lvSummaryData.addTopic( topicId );
        }
        catch( Exception e )
        {
            log.exception( e, "EXCEPTION::InteractionSummary15min::addTotal" );
        }
    }
    
}
