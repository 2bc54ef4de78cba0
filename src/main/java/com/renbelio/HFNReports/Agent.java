/*
 * Accumulates one agent's status history and derives from it the agent's time in each status and
 * total logged-in time. Each addStatus call updates the session bounds, then the per-name time
 * table, then the list of changes, and the last two steps share the previousStatus name. The gap
 * arithmetic assumes statuses arrive in ascending creation time. getSessionTime and getTotalTimes
 * read the results afterwards.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is the agent data holder for the extracted data.
 */
public class Agent {

    /**
     * The id of the agent
     */
    long userId;
    /**
     * The name of the agent
     */
    String name;
    /**
     * The id of the agent's group
     */
    long groupId;
    /**
     * The number of times the agent snoozed
     */
    int totalSnoozed;
    /**
     * The list of agent satus
     */
    List <Status> statuses = null;
    /**
     * Start of the open session, or -1 when none is open, which is the case before the first
     * status and after each logout.
     */
    long loginTime;
    /**
     * Name of the last status added to the statuses list; it is null until the first one.
     */
    String previousStatus = null ;

    /**
     * The accumulated time per status name
     */
    Map<String, Status> totalStatusTime;
    /**
     * Latest creation time seen so far; it is never reset by a logout.
     */
    long logoutTime;
    /**
     * Summed length of the sessions already closed by a logout.
     */
    long previousSession ;
    public Agent(long userId, String name, long groupId  ) {
        this.previousSession = 0 ;
        this.loginTime = -1  ;
        this.logoutTime = -1;
        this.userId = userId;
        this.name = name;
        this.groupId = groupId;
        this.totalSnoozed = 0;
        this.statuses = new ArrayList<Status>();
        this.totalStatusTime = new HashMap<String,Status>() ;
    }
    public void setTotalSnoozed(int totalSnoozed)
    {
        this.totalSnoozed = totalSnoozed;
    }
    public int getTotalSnoozed()
    {
        return totalSnoozed;
    }
    /**
     * Gets the agent's id.
     * @return userId
     */
    public long getUserId() {
        return userId;
    }
    /**
     * Gets the agent's name.
     * @return name
     */
    public String getName() {
        return name;
    }
    /**
     * Gets the agent's group id
     * @return groupId
     */
    public long getGroupId() {
        return groupId;
    }
    /**
     * Gets the agent's status list
     * @return statuses
     */
    public final List<Status> getStatuses() {
        return statuses;
    }

 public void addStatus( long statusId, String statusName, long creationTime )
    {
        Status lvStatus = new Status(statusId, statusName, creationTime) ;
        // Keeps loginTime at the earliest time in the open session; after a logout reset it takes
        // the next status's time, starting a new session.
        if((loginTime < 0 ) || (creationTime < loginTime))
        {
            loginTime = creationTime  ;
        }

        if( (logoutTime < 0 ) || (creationTime > logoutTime))
        {
            logoutTime = creationTime  ;
        }

        // Example: login at 100 and logout at 700 add 600 to previousSession and close the
        // session.
        if((statusId ==  Status.STATUS_LOGGEDOUT) && (loginTime > 0))
        {
            // close the current session and keep its length
            previousSession += creationTime - loginTime ;
            loginTime = -1 ;
        }

        // Must run before checkStatus, because it needs previousStatus to still hold the old name,
        // which checkStatus overwrites.
        checkCountToStatusDEB(lvStatus) ;

        if(checkStatus(lvStatus)) {
            statuses.add(lvStatus);
        }
        return  ;
    }

    /**
     * Updates the per-name table when the status name changes. The outgoing status gets the gap
     * since its recorded time, and both entries move their time to the new status's time.
     */
    private void checkCountToStatusDEB(Status pStatus) {
        Status lvNewStatus ;
        Status lvPreviousStatus  ;
        Long hours ;

        LoggerI log = Log5jImp.getInstance();


        // For the first status, its entry starts with its time minus loginTime, which addStatus
        // has just set to this time, so it is usually 0.
        if( previousStatus == null )
        {
            totalStatusTime.put(pStatus.getStatusName(),  new Status(pStatus.getStatusName(), pStatus.getCreationTime(), ( pStatus.getCreationTime() - loginTime)));
            return  ;
        }

        // The same name (compared case-sensitively) means no change, so nothing is timed.
        if( previousStatus.equals(pStatus.getStatusName()) ){
            return  ;
        }

        log.debug("") ;
        log.debug(" - PreviousStatus %s - NewStatus %s" , previousStatus, pStatus.getStatusName()  );

        lvPreviousStatus = totalStatusTime.get(previousStatus) ;
        if(lvPreviousStatus ==   null )
        {
            log.error("Previous Status was null" );
        }
        log.debug(" - PreviousStatus hours %s" , lvPreviousStatus.getTotalStatusTimeInMills() );
        log.debug(" - PreviousStatus Time %s" , lvPreviousStatus.getCreationTime() );
        log.debug(" - NewStatus Time %s" ,      pStatus.getCreationTime() ) ;

        // Example: "Ready" is recorded at 1000 and "Break" arrives at 1300, so 300 is passed for
        // Ready.
        hours = pStatus.getCreationTime() - lvPreviousStatus.getCreationTime() ;
        // too long a gap is treated as a logout
        if(hours > (60 * 60) * 2)
        {
            log.debug("ITS A LOGOUT FOR US") ;
            hours = 0L ;
        }
        log.debug(" - PreviousStatus New Hours in mills %s" , hours );

        lvPreviousStatus.setTotalStatusTimeInMills(hours );
        // Moving the old entry's time forward makes the next gap for that name start from this
        // change.
        lvPreviousStatus.setCreationTime(pStatus.getCreationTime() ) ;

        totalStatusTime.put(previousStatus, lvPreviousStatus  )  ;
        // add new one
        lvNewStatus = totalStatusTime.get(pStatus.getStatusName()  )  ;
        // A name seen for the first time starts at 0; a known name keeps its total and only has
        // its time reset to now.
        if(lvNewStatus ==  null )
        {
            totalStatusTime.put(pStatus.getStatusName(),  new Status(pStatus.getStatusName(), pStatus.getCreationTime(), 0 ));
            log.debug(" - NewStatus was null. C Time %s" , pStatus.getCreationTime() );
        }
        else
        {
            lvNewStatus.setCreationTime(pStatus.getCreationTime() ) ;
        }

        return ;
    }

    /**
     * Accepts a status only if its name differs, ignoring case, from the previously accepted one,
     * and records it as the new previous name. Repeats are therefore dropped from statuses.
     */
    private boolean checkStatus(Status pStatus){

        if( previousStatus != null )
        {
            if( previousStatus.equalsIgnoreCase(pStatus.getStatusName()) )
            {
                return false  ;
            }
        }
        previousStatus = pStatus.getStatusName() ;
        return  true ;
    }

    /**
     * Returns the open session span plus all closed sessions. Example: login 100, logout 700, then
     * new statuses at 900 and 1000 give (1000 - 900) + 600 = 700.
     */
    public long getSessionTime()
    {
        try
        {
            // Returns -1 when the latest time seen precedes the session start.
            if( logoutTime <  loginTime)
                return  -1 ;
            // With no open session, for example right after a logout, only closed sessions count.
            if(loginTime < 0) {
                return previousSession  ;
            }
            return (logoutTime - loginTime) + previousSession ;
        }
        catch(Exception e)
        {
            return -1 ;
        }
    }

    /**
     * Returns new Status copies holding the name and total of each timed status, leaving the table
     * itself unchanged.
     */
    public ArrayList<Status> getTotalTimes(){
        LoggerI log = Log5jImp.getInstance();
        log.debug("")   ;
        log.debug("GET TOTAL TIMES FOR AGENT %s - %s", userId, name) ;
        log.debug("")   ;

        ArrayList<Status>  lvRes = new ArrayList<Status>();
        Status lvAux ;
        for( Map.Entry<String, Status> value : totalStatusTime.entrySet() ) {
            log.debug("")   ;
            if ((value.getKey() != null) && (!value.getKey().toString().isEmpty())) {
                String sName = value.getKey();
                long time = value.getValue().getTotalStatusTimeInMills();
                // Names containing "Logged" together with "In" or "Out", such as "Logged In", are
                // left out of the result.
                if (sName.contains("Logged") && (sName.contains("In") || sName.contains("Out"))) {
                    // dont add to the list
                } else {
                    log.debug("STATUS %S TIME %S ", sName, time);
                    lvAux = new Status(sName, time);
                    lvRes.add(lvAux);
                }
            }
        }
        log.debug(" list size %s" , lvRes.size()) ;
        log.debug("" ) ;

        // When exactly one status is left, its total is replaced with the whole session time from
        // getSessionTime, which can be -1.
        if((lvRes.size() > 0 ) && (lvRes.size() < 2) ) {
            // only one status: it gets the whole session time
            for (int i = 0; i < lvRes.size(); i++)
            {
                log.debug("item %s value %s", i, lvRes.get(i).getStatusName());
            }

            lvRes.get(0).setTotalStatusTime(getSessionTime());
        }

        return lvRes ;
    }


}
