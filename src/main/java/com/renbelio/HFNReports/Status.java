/*
 * Holds one status entry for a report: a numeric id, a display name, a creation time and two
 * separate time totals. The name comes from the caller, or, when the caller gives null, from the
 * fixed table of ids declared below; parseSystemStatus offers the same table as a lookup that
 * changes no fields. The seconds total set through setTotalStatusTime is kept with an hours string
 * derived from it. The millisecond total is independent of it and grows only through its own
 * setter.
 */
package com.renbelio.HFNReports;

public class Status
{

    public static long STATUS_OFFLINE = -1000;
    public static long STATUS_AVAILABLE = 0;
    public static long STATUS_BUSY = 1;
    public static long STATUS_LOGGEDOUT = -1020;
    public static long STATUS_ONSOCIAL = -2000;
    public static long STATUS_ONCHAT = -3000;
    public static long STATUS_ONEMAIL = -4000;
    public static long STATUS_REFUSED_ITEM = -5000;
    public static long STATUS_LOGGEDIN = -6000;

    /**
     * Defaults to 0, which equals STATUS_AVAILABLE, so an entry built without an id compares as
     * available.
     */
    long statusId = 0;
    /**
     * Kept when neither the caller nor the id table supplies a name.
     */
    String statusName = "Unknown";
    long creationTime = 0;
    /**
     * Separate from totals below: written by the three-argument constructor and summed by
     * setTotalStatusTimeInMills, never by setTotalStatusTime.
     */
    long totalStatusTimeInMills = 0;
    String totalStatusTimeInHours =  "";
    long totals = 0;

    
    /**
     * pTime is taken as seconds, because setTotalStatusTime multiplies it by 1000 before
     * converting it to hours.
     */
    public Status(String pStatus, long pTime)
    {
        statusName = pStatus;
        setTotalStatusTime(pTime);
    }

    /**
     * A null name falls back to the id table, and an id missing from the table leaves "Unknown".
     * An empty name also leaves "Unknown", because setStatusName ignores empty strings.
     */
    public Status(long statusId, String statusName, long seconds)
    {
        this.statusId = statusId;
        this.creationTime = seconds;
        if (statusName == null)
        {
            getSystemStatus(statusId);
        }
        else
        {
            setStatusName(statusName);
        }

    }

    /**
     * Sets the creation time and the millisecond total directly. setTotalStatusTime is not called,
     * so totals stays 0 and the hours string stays empty.
     */
    public Status(String statusName, long creation, long total)
    {
        this.creationTime = creation;
        this.totalStatusTimeInMills = total;
    }
    
    /**
     * Writes the field instead of returning a value; an id outside the table leaves the current
     * name unchanged.
     */
    private void getSystemStatus(long statusId)
    {
        if (statusId == STATUS_OFFLINE)
        {
            statusName = "Offline";
        }
        else if (statusId == STATUS_AVAILABLE)
        {
            statusName = "Available";
        }
        else if (statusId == STATUS_BUSY)
        {
            statusName = "Busy";
        }
        else if (statusId == STATUS_LOGGEDOUT)
        {
            statusName = "Logged Out";
        }
        else if (statusId == STATUS_ONSOCIAL)
        {
            statusName = "On Social";
        }
        else if (statusId == STATUS_ONCHAT)
        {
            statusName = "On Chat";
        }
        else if (statusId == STATUS_ONEMAIL)
        {
            statusName = "On Email";
        }
        else if (statusId == STATUS_REFUSED_ITEM)
        {
            statusName = "Refused Item";
        }
        else if (statusId == STATUS_LOGGEDIN)
        {
            statusName = "Logged In";
        }
    }

    /**
     * pStatus must not be null, since isEmpty is called on it; an empty string keeps the previous
     * name.
     */
    public void setStatusName(String pStatus)
    {
        if (!pStatus.isEmpty())
        {
            statusName = pStatus;
        }
    }

    public final long getStatusId()
    {
        return statusId;
    }

    public final void setStatusId(long statusId)
    {
        this.statusId = statusId;
    }

    public final long getCreationTime()
    {
        return creationTime;
    }

    public final void setCreationTime(long creationTime)
    {
        this.creationTime = creationTime;
    }

    public final String getStatusName()
    {
        return statusName;
    }


    public final long getTotalStatusTimeInMills()
    {
        return totalStatusTimeInMills;
    }

    // Accumulates onto the current total rather than replacing it
    public final void setTotalStatusTimeInMills(long totalStatusTime)
    {
        this.totalStatusTimeInMills += totalStatusTime;
    }

    /**
     * Reads only its argument, not the object's fields, and returns "ND" for any id outside the
     * table.
     */
    public String parseSystemStatus(long statusId)
    {
        if (statusId == STATUS_OFFLINE)
        {
            return "Offline";
        }
        else if (statusId == STATUS_AVAILABLE)
        {
            return "Available";
        }
        else if (statusId == STATUS_BUSY)
        {
            return "Busy";
        }
        else if (statusId == STATUS_LOGGEDOUT)
        {
            return "Logged Out";
        }
        else if (statusId == STATUS_ONSOCIAL)
        {
            return "On Social";
        }
        else if (statusId == STATUS_ONCHAT)
        {
            return "On Chat";
        }
        else if (statusId == STATUS_ONEMAIL)
        {
            return "On Email";
        }
        else if (statusId == STATUS_REFUSED_ITEM)
        {
            return "Refused Item";
        }
        else if (statusId == STATUS_LOGGEDIN)
        {
            return "Logged In";
        }
        return "ND";
    }

    public String getTotalStatusTimeInHours()
    {
        return totalStatusTimeInHours;
    }

    public long getTotal() {
        return totals;
    }

    /**
     * Example: 5400 seconds is stored in totals, and 5,400,000 ms is passed to
     * Utilities.getHoursFromMills. totals is assigned first, so if the conversion throws, totals
     * keeps the new value while the hours string keeps its previous one.
     */
    public void setTotalStatusTime(long totalStatusTime) {
        try {
            totals = totalStatusTime;            
            totalStatusTimeInHours = Utilities.getHoursFromMills(totalStatusTime * 1000);
        } catch (Exception e) {
        }
    }


}
