/*
 * Builds handle-time summaries for responded social items, grouped into 15-minute, 30-minute,
 * hourly, daily, weekly or monthly buckets. getData maps an interval code to a run method, which
 * turns an end time in epoch seconds into a start time and calls getAgentHandleTime. That method
 * fills attrItems when attributes are given, queries items by reply time, and filters the rows.
 * For each remaining row it sums two SLA elapsed times and passes the total to an
 * InteractionSummaryManager subclass chosen by the same code, and that manager builds the returned
 * JSONArray. The methods log their exceptions and return an empty JSONArray instead of throwing.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.json.JSONArray;

public class InteractionSummary
{
        
    Long    totalHandleTime;
    /**
     * Item ids that matched the attribute filter, used as a set with the same id as key and value.
     * getAttributes adds to it and nothing in this class removes entries, so a reused instance
     * also keeps ids from earlier calls.
     */
    Map<String, String> attrItems = new HashMap<>();

    public InteractionSummary()
    {
        totalHandleTime = 0L;
    }

    /**
     * endDate is in epoch seconds. Codes 1 to 5 select the 15-minute, 30-minute, hourly, daily and
     * weekly reports. Every other value, including 0 and 6, takes the monthly path.
     */
    public JSONArray getData(Long tenantId, Long endDate, int filterDataIntervals, Long profileId, Long clusterId, JSONArray attributes, String timezone, Long groupId, int mediaTypes)
    {
        LoggerI log = Log5jImp.getInstance();
        
        log.debug("");
        log.debug( "InteractionSummary - filterDataIntervals %s", filterDataIntervals );
        log.debug( "  mediaTypes selected %s", mediaTypes);
        log.debug("");
        try
        {
            if(  filterDataIntervals == 4 )
            {
                log.debug("Getting Daily data for timezone[%s] endDate[%s]", timezone,  endDate.toString() );
                return runDaily( tenantId, profileId, groupId, timezone, endDate, attributes, clusterId, mediaTypes );
            }
            else if(  filterDataIntervals == 5 )
            {
                log.debug("Getting Weekly data for timezone[%s] endDate[%s]", timezone,  endDate.toString() );
                return runWeekly( tenantId, profileId, groupId, timezone, endDate, attributes, clusterId, mediaTypes );
            }
            else if(  filterDataIntervals == 3 )
            {
                log.debug("Getting Hourly data for timezone[%s] endDate[%s]", timezone,  endDate.toString() );
                return runHourly( tenantId, profileId, groupId, timezone, endDate, attributes, clusterId, mediaTypes );
            }
            else if(  filterDataIntervals == 2 )
            {
                log.debug("Getting 30min data for timezone[%s] endDate[%s]", timezone,  endDate.toString() );
                return run30min( tenantId, profileId, groupId, timezone, endDate, attributes, clusterId, mediaTypes );
            }
            else if(  filterDataIntervals == 1 )
            {
                log.debug("Getting 30min data for timezone[%s] endDate[%s]", timezone,  endDate.toString() );
                return run15min( tenantId, profileId, groupId, timezone, endDate, attributes, clusterId, mediaTypes  );
            }
            else
            {
                // Any other interval is reported monthly
                DateTimeZone dtz = DateTimeZone.forID(timezone);
                // One second is subtracted before converting to milliseconds, so an endDate
                // exactly at local midnight on the first of a month counts as the previous month.
                // For example, an end at the start of April yields month 3.
                DateTime endTimeDate = new DateTime(  ( (endDate - 1) * 1000), dtz);                
                                            
                log.debug("Getting Monthly data for timezone[%s] month[%d] endDate[%s]", timezone,  endTimeDate.getMonthOfYear(), endDate.toString() );
                return  runMonthly( tenantId, profileId, groupId, timezone, endTimeDate.getMonthOfYear(), endDate, attributes, clusterId, mediaTypes );
            }
        }
        catch(Exception e)
        {
            log.exception( e,  "EXCEPTION::InteractionSummary " );
        }
        
        return new JSONArray();
    }
    
    /**
     * endTime is in epoch seconds, and code 5 selects the weekly manager inside
     * getAgentHandleTime.
     */
    public JSONArray runWeekly(Long tenantId, Long profileId, Long groupId, String timezone, Long endTime, JSONArray attributes, Long clusterId, int mediaTypes)
    {
        LoggerI log = Log5jImp.getInstance();
        try
        {
            log.debug( "InteractionSummary::running weekly [%s]", tenantId.toString());

            // Seven days in seconds is 604800, so the start lies 7257600 seconds before endTime. A
            // window that short cannot reach the same week number twice, so weekly keys don't
            // collide.
            long weekTime = 60 * 60 * 24 * 7; 
            long startTime = endTime - (12 * weekTime);
            return getAgentHandleTime(tenantId, profileId, groupId, startTime, endTime, timezone, 5, 0, attributes, clusterId, mediaTypes);

        }
        catch( Exception e )
        {
            log.exception( e,  "EXCEPTION:: InteractionSummary:: runWeekly" );
        }
        
        return new JSONArray();
    }
    
    public JSONArray runDaily(Long tenantId, Long profileId, Long groupId, String timezone, Long endTime, JSONArray attributes, Long clusterId, int mediaTypes)
    {
        LoggerI log = Log5jImp.getInstance();
        
        try
        {
            log.debug( "InteractionSummary::running daily [%s]", tenantId.toString());

            // 24 * 24 * 60 * 60 is 2073600 seconds, or 24 days. The window touches at most 25
            // calendar dates, which is fewer than the shortest month, so the daily manager's
            // day-of-month keys cannot repeat.
            long startTime = endTime - (24*24 * 60 * 60);
            return getAgentHandleTime(tenantId, profileId, groupId, startTime, endTime, timezone, 4, 0, attributes, clusterId, mediaTypes);

        }
        catch( Exception e )
        {
            log.exception( e,  "EXCEPTION:: InteractionSummary:: runWeekly" );
        }
        
        return new JSONArray();
    }
    
    public JSONArray runHourly(Long tenantId, Long profileId, Long groupId, String timezone, Long endTime, JSONArray attributes, Long clusterId, int mediaTypes)
    {
        LoggerI log = Log5jImp.getInstance();
        
        try
        {
            log.debug( "InteractionSummary::running Hourly [%s]", tenantId.toString());

            // One day back, 86400 seconds. Buckets are keyed by hour of day, so there are at most
            // 24 of them.
            long startTime = endTime - (24 * 1  * 60 * 60);
            return getAgentHandleTime(tenantId, profileId, groupId, startTime, endTime, timezone, 3, 0, attributes, clusterId, mediaTypes);

        }
        catch( Exception e )
        {
            log.exception( e,  "EXCEPTION:: InteractionSummary:: runWeekly" );
        }
        
        return new JSONArray();
    }
    
    public JSONArray run30min(Long tenantId, Long profileId, Long groupId, String timezone, Long endTime, JSONArray attributes, Long clusterId, int mediaTypes)
    {
        LoggerI log = Log5jImp.getInstance();
        
        try
        {
            log.debug( "InteractionSummary::running 30min [%s]", tenantId.toString());

            // 60 * 30 * 24 is 43200 seconds, a twelve-hour window. That is short enough that
            // hour-of-day keys do not wrap around.
            long startTime = endTime - (60 * 30  * 24);
            return getAgentHandleTime(tenantId, profileId, groupId, startTime, endTime, timezone, 2, 0, attributes, clusterId, mediaTypes);

        }
        catch( Exception e )
        {
            log.exception( e,  "EXCEPTION:: InteractionSummary:: runWeekly" );
        }
        
        return new JSONArray();
    }
    
    public JSONArray run15min(Long tenantId, Long profileId, Long groupId, String timezone, Long endTime, JSONArray attributes, Long clusterId, int mediaTypes)
    {
        LoggerI log = Log5jImp.getInstance();
        
        try
        {
            log.debug( "InteractionSummary::running 15min [%s]", tenantId.toString());

            // Six hours back, 21600 seconds. Because the window is under a day, the
            // hour-and-quarter keys stay distinct.
            long startTime = endTime - (60 * 60 * 6);
            return getAgentHandleTime(tenantId, profileId, groupId, startTime, endTime, timezone, 1, 0, attributes, clusterId, mediaTypes);

        }
        catch( Exception e )
        {
            log.exception( e,  "EXCEPTION:: InteractionSummary:: runWeekly" );
        }
        
        return new JSONArray();
    }
    
    /**
     * Starts 11 months before monthOfYear, on the first day at local midnight, and runs to
     * endTime, so twelve months are covered. The year is the year of endTime in the timezone.
     */
    private JSONArray runMonthly(Long tenantId, Long profileId, Long groupId, String timezone, int monthOfYear, Long endTime, JSONArray attributes, Long clusterId, int mediaTypes )
    {
        LoggerI log = Log5jImp.getInstance();
        
        try
        {
            log.debug("");
            log.debug( "InteractionSummary::running Monthly[%s]", tenantId.toString());

            DateTimeZone dtz = DateTimeZone.forID(timezone);

            // The year comes from endTime minus one second, the same shift getData used to pick
            // monthOfYear, so the year and the month describe the same instant.
            int lvCurrentYear = new DateTime( (endTime - 1) * 1000, dtz ).getYear();
            int lvCurrentMonth = monthOfYear;
            int lvDaysInMonth = Utilities.getDaysInMonth( lvCurrentYear, lvCurrentMonth, timezone );
            
            log.debug( "InteractionSummary::running Monthly[%s] Month[%s] daysInMonth[%d]", tenantId.toString(), Utilities.getMonthdisplay(lvCurrentMonth - 1), lvDaysInMonth);
            
            int lvFirstMonth = lvCurrentMonth;
            // Steps back eleven months, wrapping to December and decrementing the year. For
            // example, month 3 of 2020 ends as month 4 of 2019.
            for( int i = 1; i < 12; i++   )
            {
                lvFirstMonth --;
                if( lvFirstMonth < 1 )
                {
                    lvFirstMonth = 12;
                    lvCurrentYear --;
                }
            }
            
            log.debug(" First month %s last month %s", lvFirstMonth, lvCurrentMonth);
        
            DateTime dateBeingProcessed = new DateTime(lvCurrentYear, lvFirstMonth, 1, 0, 0, 0, dtz).withTimeAtStartOfDay();
            // Converted from milliseconds to epoch seconds to match endTime and the reply times
            // stored in the database.
            Long startTime = dateBeingProcessed.getMillis() / 1000;
           
            log.debug( " startTime %s, endTime %s", startTime, endTime);
            // Code 6 selects the monthly manager, and lvCurrentMonth is passed along as its
            // lastInterval.
            return getAgentHandleTime(tenantId, profileId, groupId, startTime, endTime, timezone, 6, lvCurrentMonth, attributes, clusterId, mediaTypes);
        }
        catch( Exception e )
        {
            log.exception( e,  "EXCEPTION:: InteractionSummary:: runMonthly" );
        }
        
        return new JSONArray();        
    }
    
    /**
     * startPeriod and endPeriod are epoch seconds, compared inclusively with
     * firstresponse.replyTime. lastInterval reaches only the monthly manager. The method returns
     * an empty array when the driver class is missing, when no connection is obtained, or when any
     * later step throws.
     */
    private JSONArray getAgentHandleTime(Long tenantId, Long profileId, Long groupId, Long startPeriod, Long endPeriod, String timezone, int filterDataIntervals, int lastInterval, JSONArray attributes, Long clusterId, int mediaType)
    {
        
        LoggerI log = Log5jImp.getInstance();

        log.debug("tenantId[%s]:  InteractionSummary::getAgentHandleTime  startPeriod[%s] endPeriod[%s] clusterId[%s]",   tenantId.toString(), startPeriod.toString(), endPeriod.toString(), clusterId.toString() );
        boolean checkAttributes = false;

        try
        {
            // Loads the MySQL JDBC driver class by name before connecting.
            Class.forName("com.mysql.jdbc.Driver" );
        }
        catch (ClassNotFoundException e)
        {
            log.exception( e, "tenantId[%s]:  InteractionSummary::getAgentHandleTime - EXCEPTION drive name", tenantId.toString()  );
            return new JSONArray();
        }

        // Two SLA calculators for the tenant; the second is built with the extra true flag. Each
        // row's elapsed time from both is summed below.
        SLADuration sla = new SLADuration( tenantId );
        SLADuration secondSLAFrame = new SLADuration( tenantId, true  );
        
        DateTimeZone dtz = DateTimeZone.forID(timezone);        
        
        ODBCAccess odbcAccess = new ODBCAccess();
        // On a failed connect the method returns before the try, so the finally block that
        // disconnects does not run.
        if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
        {
            return new JSONArray();
        }

        try
        {
            // When filtering is on and attrItems ends up empty, every row is skipped.
            if( attributes != null )
            {
                getAttributes(attributes);
                checkAttributes = true;
            }
            
           String lvParams = " AND ";

            // A non-positive profileId is still bound to the placeholder, so with 0 the clause
            // keeps every positive profile id except the fixed ones listed. A positive value
            // selects exactly that profile.
            if( profileId <= 0 )
            {
                lvParams += " socialitems.profileId > ? AND socialitems.profileId != '1376951958'  AND socialitems.profileId != '1376951988'  AND socialitems.profileId != '1377284196'  AND socialitems.profileId != '1376511768'  AND socialitems.profileId != '1376952026'  ";
            }
            else
            {
                lvParams += " socialitems.profileId = ? ";
            }
            
            lvParams += " AND ";

            // Without a group, rows with workedById of 1 or less are dropped. With a group, the
            // user list from Utilities is spliced into the SQL text and so needs no bound
            // parameter.
            if( groupId <= 0 )
            {
                lvParams += " workedById > 1 ";
            }
            else
            {
                String listOfUsers = Utilities.getGroupUsers(groupId);
                lvParams += " workedById in  " + listOfUsers;
            }

            String lvClusterParams = null;
            
            // Both placeholders receive clusterId: manualIssue is compared when it is set, and
            // autoIssue otherwise. The socialitemstags join is added only under this same
            // condition.
            if( clusterId > 0 )
            {
                lvClusterParams = " AND (  (manualIssue is not null AND manualIssue = ?)  OR (manualIssue is null AND autoIssue = ?)  ) ";
                
                lvParams += lvClusterParams;
            }
            // The binding code below assumes this media-type clause adds no placeholders of its
            // own.
            lvParams += Utilities.mediaTypeParamVolumeReports( mediaType );
     
            
            String lvQuery = "SELECT  "
                    + "\tsocialitems.id, "
                    + "\tassignedTime, "
                    + "\t\tfirstresponse.replyTime,"
                    + "\ttopicthreadId "
                    + "\t FROM socialitems  "
                    + "\t LEFT JOIN firstresponse on socialitems.id = firstresponse.id  ";
            
            if( clusterId > 0 )
            {
                lvQuery +=  " LEFT join socialitemstags ON socialitemstags.socialitemId = socialitems.id ";
            }
            
            // Rows come newest reply first, so the managers create their buckets in descending
            // reply-time order.
            lvQuery  +=  " WHERE socialitems.tenantId = ? AND  socialitems.wasResponded = 1  "
                    + lvParams
                    + " AND firstresponse.replyTime BETWEEN ? AND ? ORDER BY firstresponse.replyTime DESC";

            log.debug("");
            log.debug( "  [lvquery %s]",  lvQuery );
            log.debug("");
            odbcAccess.CreatePrepareStatement(  lvQuery );
              // Placeholders are numbered in text order: 1 is the tenant and 2 the profile.
              // Positions 3 and 4 hold the cluster when clusterId > 0, and the start and end of
              // the range follow. Without a cluster filter, the range takes positions 3 and 4.
              int fieldCount = 2;
              
              odbcAccess.SetField( 1, tenantId );
              odbcAccess.SetField( 2, profileId );
              
              if( clusterId > 0 )
              {
                  fieldCount ++;
                  odbcAccess.SetField( fieldCount, clusterId );
                  fieldCount ++;
                  odbcAccess.SetField( fieldCount, clusterId );

              }
              
              fieldCount ++;
              odbcAccess.SetField( fieldCount, startPeriod );
              fieldCount ++;
              odbcAccess.SetField( fieldCount, endPeriod );

              log.debug(   "tenantId[%s]:  InteractionSummary::getAgentHandleTime - query [%s]",  tenantId.toString(), lvQuery);
              log.debug("");
              log.debug( "filterDataIntervals %s", filterDataIntervals);
              log.debug("");
            ResultSet r = odbcAccess.Select();
            
            DateTimeZone dtzWorkingHours = DateTimeZone.forID(timezone);        
            
            // Monthly is the default. The chain below replaces it only for codes 1 to 5, and code
            // 6 rebuilds the same monthly manager.
            InteractionSummaryManager dataManager = new InteractionSummmaryMonthlyManager(lastInterval);
            
            if(  filterDataIntervals == 4 )
                dataManager = new InteractionSummaryDaily();
            else if(  filterDataIntervals == 5 )
                dataManager = new InteractionSummaryWeekly();
            else if(  filterDataIntervals == 3 )
                dataManager = new InteractionSummaryHourly();
            else if(  filterDataIntervals == 2 )
                dataManager = new InteractionSummary30Min();
            else if(  filterDataIntervals == 1 )
                dataManager = new InteractionSummary15Min();
            else if(  filterDataIntervals == 6 )
                dataManager = new InteractionSummmaryMonthlyManager(lastInterval);
                        
            while( r.next() )
            {
                String lvItemId = r.getString(  "id" );
                

                // Rows whose id was not returned by the attribute query are dropped.
                if( checkAttributes )
                {
                    if( ! checkAttributes( attributes,  lvItemId ) )
                        continue;
                }
                
                // Both times are stored in seconds. JDBC getLong returns 0 for SQL NULL, so a
                // missing reply becomes 0 and is rejected below.
                Long lvAssignTime = r.getLong( "assignedTime" ) * 1000;
                Long lvResponseTime = r.getLong( "replyTime" ) * 1000;
                
                // Skips rows with no reply time, and rows whose reply came more than 1209600000 ms
                // after assignment.
                if( lvResponseTime <= 0 || lvResponseTime - lvAssignTime > 1209600000 )
                    continue;

                // Skip responses inside this fixed time window
                if( lvResponseTime > 1384819200000L && lvResponseTime < 1384992000000L )
                    continue;
                
                String topicId = r.getString( "topicthreadId" );

                DateTime fromDate = new DateTime( lvAssignTime ,dtz);
                DateTime toDate = new DateTime( lvResponseTime ,dtz);

                // Elapsed time between assignment and reply as measured by each SLA frame. Their
                // standard seconds are added to give one total per row.
                Duration duration = sla.calculateElapsedTime(fromDate, toDate, dtzWorkingHours);
                Duration secondDuration = secondSLAFrame.calculateElapsedTime(fromDate, toDate, dtzWorkingHours);
                
                // Bucket keys come from the reply instant in the report timezone, not from the
                // assignment time.
                DateTime itemTime = new DateTime( lvResponseTime ,dtz);
                
                // The weekly key is the week of the weekyear, and args[0] repeats it as a string.
                if( filterDataIntervals == 5 )
                {
                    log.debug( "weekly data manager");
                    
                    String args [] = new String[1];
                    args[0] = String.valueOf(itemTime.getWeekOfWeekyear());            
                    dataManager.addTotal(itemTime.getWeekOfWeekyear(), duration.getStandardSeconds() + secondDuration.getStandardSeconds(),  topicId,  args );
                }
                else if( filterDataIntervals == 1 )
                {
                    // 15-minute: the key is the hour of day, args[0] the day of month and args[1]
                    // the start of the quarter. For minute 37 the checks leave "30".
                    // InteractionSummary15Min reads only args[1].
                    String args [] = new String[2];
                    
                    args[0] = String.valueOf(itemTime.getDayOfMonth()); 
                    
                    long lvItemMins = itemTime.getMinuteOfHour();
                    String min = "0";
                    
                    if( lvItemMins >= 15 ) min = "15";
                    if( lvItemMins >= 30 ) min = "30";
                    if( lvItemMins >= 45 ) min = "45";

                    args[1] = min;
                    dataManager.addTotal(itemTime.getHourOfDay(), duration.getStandardSeconds() + secondDuration.getStandardSeconds(),  topicId,  args );
                }
                else if( filterDataIntervals == 2 )
                {
                    String args [] = new String[2];
                    
                    args[0] = String.valueOf(itemTime.getDayOfMonth()); 
                    
                    long lvItemMins = itemTime.getMinuteOfHour();
                    // Minutes 0 to 29 give "00" and 30 to 59 give "30". InteractionSummary30Min
                    // appends this string to the hour to build its key.
                    String min = "00";
                    
                    if( lvItemMins >= 30 ) min = "30";
                    
                    args[1] = min;
                    dataManager.addTotal(itemTime.getHourOfDay(), duration.getStandardSeconds() + secondDuration.getStandardSeconds(),  topicId,  args );
                }
                else if( filterDataIntervals == 3 )
                {
                    // Hourly: the key is the hour of day, and args[0] is the day of month.
                    String args [] = new String[1];
                    args[0] = String.valueOf(itemTime.getDayOfMonth());  
                    dataManager.addTotal(itemTime.getHourOfDay(), duration.getStandardSeconds() + secondDuration.getStandardSeconds(),  topicId,  args );
                }
                else if( filterDataIntervals == 4 )
                {
                    // Daily: the key is the day of month, and args[0] is the month, which
                    // InteractionSummaryDaily uses for its MM/DD label.
                    String args [] = new String[1];
                    args[0] = String.valueOf(itemTime.getMonthOfYear());  
                    dataManager.addTotal(itemTime.getDayOfMonth(), duration.getStandardSeconds() + secondDuration.getStandardSeconds(), topicId,   args );
                }
                else if( filterDataIntervals == 6 )
                {
                    String args [] = new String[1];
                    args[0] = String.valueOf(itemTime.getMonthOfYear());                      
                    // Monthly: the key is the month of the year, passed with null args.
                    dataManager.addTotal(itemTime.getMonthOfYear(), duration.getStandardSeconds() + secondDuration.getStandardSeconds(), topicId,  null );
                }
            }

            return dataManager.getTotalsForReport(true);

        }
        catch (Exception e)
        {
            log.exception( e, "InteractionSummary::getAgentHandleTime - EXCEPTION ");
        }
        finally
        {
            // Runs after success, after an exception and after the return above, and releases the
            // connection obtained earlier.
            odbcAccess.Disconnect();
        }

        return new JSONArray();

    }
    
    /**
     * Returns true only when itemId is a key in attrItems, as filled by getAttributes. A null or
     * unknown id gives false.
     */
    private boolean checkAttributes(JSONArray attributes, String itemId)
    {
        LoggerI log = Log5jImp.getInstance();
        
        log.debug("checkAttributes for item %s", itemId );
       
        boolean lvFound = false;
        
        try
        {
            if( attrItems.containsKey(itemId) )
            {
                return true;
            }
        }
        catch(NullPointerException e)
        {
            
        }
        
        return lvFound;
    }

   
    
    /**
     * Adds to attrItems the itemId of every itemsAttributes row that matches the clause from
     * Utilities.getAttributesParams. The binding assumes two placeholders per attribute,
     * attributeId then valueId, in array order, so two attributes bind positions 1 to 4. Null item
     * ids are skipped and repeated ids just overwrite. On failure it logs, and attrItems keeps
     * whatever was already read.
     */
    private void getAttributes( JSONArray attributes )
    {
        LoggerI log = Log5jImp.getInstance();
        
        if( attributes == null )
            return;
        
        log.debug(" Get all items for attributes:  %s ", attributes.toString() );
        
        try
        {
            Class.forName("com.mysql.jdbc.Driver" );
        }
        catch (ClassNotFoundException e)
        {
            log.exception( e, " EXCEPTION jdbc.Driver" );
            return;
        }
        
        ODBCAccess odbcAccess = new ODBCAccess();
        if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
        {
            log.debug("ERROR GETTING POOL CONNECTION");
            return;
        }

        try
        {
            String lvQuery = "SELECT * FROM itemsAttributes WHERE 1 = 1 ";
            lvQuery += Utilities.getAttributesParams(attributes);
            
            log.debug("   lvQuery [  %s  ]", lvQuery);

            odbcAccess.CreatePrepareStatement(  lvQuery );
            
            int fieldCount = 1;
            
            for( int i = 0; i < attributes.length(); i++ )
            {
                odbcAccess.SetField(fieldCount++, attributes.getJSONObject(i).getString("attributeId"));
                odbcAccess.SetField(fieldCount++, attributes.getJSONObject(i).getString("valueId"));
            }

            log.debug( "  checkAttributes - query [%s]",  lvQuery );
            ResultSet r = odbcAccess.Select();

            while( r.next() )
            {
                String lvItemId = r.getString(  "itemId" );
                if( lvItemId != null )
                    attrItems.put( lvItemId, lvItemId );
            }
            
        }
        catch( Exception e )
        {
            log.debug("EXCEPTION checkAttributes");
        }
        finally
        {
            odbcAccess.Disconnect();
        }            
        
        log.debug("TOTAL ATTRITEMS %s", attrItems.size());
    }

    
}
