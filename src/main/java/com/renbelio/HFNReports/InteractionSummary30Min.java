/*
 * Groups handle times into half-hour buckets whose key joins the hour with the minute string,
 * accumulating time and topics in the inherited mapOfData and listOfData.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

public class InteractionSummary30Min extends InteractionSummaryManager
{

    public InteractionSummary30Min()
    {
        LoggerI log = Log5jImp.getInstance();
        
        log.debug("InteractionSummary30min");
    }
    
    @Override
    public void addTotal(int hour, Long total, String topicId, String args[])
    {
        LoggerI log = Log5jImp.getInstance();

        // Parsed before the try, so a missing or non-numeric args[1] throws to the caller; args[0]
        // is not read.
        int min = Integer.parseInt(args[1]);
        // Hour 14 with "30" gives "1430", hour 9 with "00" gives "900", and hour 0 with "30" gives
        // "030", which parses to 30. The two-digit minute keeps the keys distinct.
        String objKey = hour + args[1];
        int objKeyint = Integer.parseInt(objKey);
        
        try
        {
            log.debug("InteractionSummary30min::AddTotal[%d] total[%s] ", hour+":"+args[1], total.toString());
            log.debug(" OBJK %s", objKey);
            log.debug(" OINT %s", objKeyint);
            InteractionSummaryData lvSummaryData = mapOfData.get(objKeyint);
            
            if( lvSummaryData == null )
            {
                // Add values to supply detail
                String lvDisplayId = ( (hour<10)?"0":"" ) + hour + ":" + ( (min<10)?"0":"" ) + min;
                
                // The minute is re-padded from its parsed value, so "00" becomes 0 and hour 9 is
                // labelled "09:00".
                lvSummaryData = new InteractionSummaryData( lvDisplayId );
                mapOfData.put( objKeyint, lvSummaryData );
                listOfData.add(lvSummaryData);
            }
            
            lvSummaryData.addTime(total);
            lvSummaryData.addTopic( topicId );
        }
        catch( Exception e )
        {
            log.exception( e, "EXCEPTION::InteractionSummary30min::addTotal" );
        }
    }
    
}
