/*
 * Builds a per-group SLA report for a tenant as a JSON array. getGroupSLA first has
 * getAvgQueueTimeForGroupWithWorkingHours query the responded items in a period. That method adds
 * queue, progress and handle seconds per profile into the mGroupSLAData field. getGroupSLA then
 * looks up each profile's group name and merges profiles that share a name into one row. Every
 * interval is measured by two SLADuration calculators and their elapsed seconds are summed. The
 * field is filled by the second method and read by the first, so the query must run before the
 * grouping loop.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.json.JSONArray;

public class GroupSLA {
    
    /**
     * Per-profile accumulators keyed by profile id, in the order profiles first appear in the
     * result set. Nothing in this class clears it, so entries persist for the life of the instance
     * and are read again on later calls.
     */
    Map<Long, GroupSLAData> mGroupSLAData = new LinkedHashMap<>();
    
    public JSONArray getGroupSLA(Long tenantId, Long profileId, Long groupId, Long startPeriod, Long endPeriod, boolean firstResolution, JSONArray filterProfiles, int mediaType, String timezone, JSONArray attributes, Map<String, Item> attrItems) {
        JSONArray lvArray = new JSONArray();
        
        
        LoggerI log = Log5jImp.getInstance();
        log.debug("tenantId[%s]:  getGroupSLA  Profile[%s] groupId[%s] start[%s] end[%s] mediaType[%d]", tenantId.toString(), profileId.toString(), groupId.toString(), startPeriod.toString(), endPeriod.toString(), mediaType);
        
        // Stays null when groupId is 0 or negative. The query then matches any worker with id
        // above 1 instead of one group's users.
        String listOfUsers = null;
        if (groupId > 0) {
            listOfUsers = Utilities.getGroupUsers(groupId);
        }
        // Lookup from profile id to group name; profiles missing from it are labelled "Unknown".
        Map<Long,String> lvMapGroupName = Utilities.getGroupsProfiles(tenantId);
        getAvgQueueTimeForGroupWithWorkingHours(tenantId, profileId, startPeriod, endPeriod, listOfUsers, firstResolution, filterProfiles, mediaType, timezone, attributes, attrItems);
        // Keyed by group name so several profiles that map to the same group collapse into one
        // report row. Profiles with no name all share the null key, because the key is lvGroupName
        // and not the "Unknown" label.
        Map<String, GroupSLAData> lvGroupData = new LinkedHashMap<>();
        for (Map.Entry<Long, GroupSLAData> entry : mGroupSLAData.entrySet()) {
            
            GroupSLAData lvData = entry.getValue();
            String lvGroupName = lvMapGroupName.get(entry.getValue().getProfileId());
            if (lvGroupName != null) {
                lvData.setName(lvGroupName);
            }
            else {
                lvData.setName("Unknown");
            }
            // The first profile seen for a name becomes that row's accumulator and later ones are
            // merged into it. For example, profiles 5 and 9 both named "Sales", with 3 and 4
            // items, give one "Sales" row with 7 items.
            GroupSLAData lvFinalData = lvGroupData.get(lvGroupName);
            if (lvFinalData == null) {
                lvGroupData.put(lvGroupName, lvData);
            }
            else {
                lvFinalData.mergeData(lvData);
            }
        }
        for (Map.Entry<String, GroupSLAData> entry : lvGroupData.entrySet()) {
            lvArray.put(entry.getValue().toJSON());
        }
        return lvArray;
    }
    
    /**
     * Runs one query over responded items and, for each qualifying row, adds elapsed seconds to
     * the GroupSLAData for its profile in mGroupSLAData. It returns without touching the map if
     * the driver class cannot be loaded or the connection fails. firstResolution chooses whether
     * an item ends at its first reply time from firstresponse or at its resDate.
     */
    void getAvgQueueTimeForGroupWithWorkingHours(Long tenantId, Long profileId, Long startPeriod, Long endPeriod, String listOfUsers, Boolean firstResolution, JSONArray filterProfiles, int mediaType, String timezone, JSONArray attributes, Map<String, Item> attrItems) {
        LoggerI log = Log5jImp.getInstance();
        log.debug("tenantId[%s]:  getAvgQueueTimeForGroupWithWorkingHours  startPeriod[%s] endPeriod[%s] firstResolution[%s] mediaType[%d]", tenantId.toString(), startPeriod.toString(), endPeriod.toString(), firstResolution.toString(), mediaType);
        // Each interval below is measured with both calculators, and the two results are summed
        // into every total and maximum.
        SLADuration sla = new SLADuration(tenantId);
        SLADuration secondSLA = new SLADuration(tenantId,true);
        try {
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException e) {
            log.exception(e, "tenantId[%s]:  getAvgQueueTimeForGroupWithWorkingHours - EXCEPTION drive name", tenantId.toString());
            return;
        }
        ODBCAccess odbcAccess = new ODBCAccess();
        if (!odbcAccess.ConnectToContext(Reports.mODBCContext))
            return;
        
        String[] profileIds = null;
        Map<String, Item> items = new HashMap<>();
        boolean runWithAttributes = false;
        // Attribute filtering applies only for tenant ids 171 and 172. Preloaded attrItems are
        // used when given, otherwise they are loaded here; for other tenants attributes are
        // ignored.
        if (attributes != null) {
            if (tenantId == 171 || tenantId == 172) {
                runWithAttributes = true;
                if (attrItems != null) {
                    items = attrItems;
                }
                else {
                    items = Utilities.loadAttributes(tenantId, attributes);
                }
            }
        }
        
        try {
            // The profile clause is built as text with one placeholder per profile. The SetField
            // calls further down must bind values in the same order the placeholders appear.
            String lvParams = " AND ";
            boolean lvShouldUseProfiles = false;
            // A list whose first entry is 0 or negative is treated as no filter, so all profiles
            // are included.
            if (filterProfiles != null && filterProfiles.length() > 0 && filterProfiles.getLong(0) > 0L) {
                log.debug("tenantId[%s]:  getAvgQueueTimeForGroupWithWorkingHours Profiles[%s]", tenantId.toString(), filterProfiles);
                lvShouldUseProfiles = true;
                // The always-false seed lets every profile be appended the same way with OR. With
                // two profiles this yields "( 1 = 2 OR socialitems.profileId = ? OR
                // socialitems.profileId = ? )".
                lvParams += "( 1 = 2";
                for (int i = 0; i < filterProfiles.length(); i++) {
                    lvParams += " OR socialitems.profileId = ? ";
                }
                lvParams += " )";
            } else {
                // Binding -1 to this placeholder later makes it match every profile id above -1.
                lvParams += " socialitems.profileId > ? ";
                log.debug("tenantId[%s]:  getAvgQueueTimeForGroupWithWorkingHours using All Profiles", tenantId.toString());
            }
            
            lvParams += Utilities.mediaTypeParam(mediaType);

            String lvUsersParam = "";
            // listOfUsers is inserted directly into the SQL text, so it must already be the
            // parenthesised list form returned by Utilities.getGroupUsers.
            if (listOfUsers != null) 
                lvUsersParam = " socialitems.workedById in " + listOfUsers + " ";
            else 
                lvUsersParam = " socialitems.workedById > 1 ";
            
            
            String lvQuery;
            if (firstResolution) {               
                lvQuery = "SELECT socialitems.id, socialitems.profileId, socialitems.assignedTime, socialitems.startTime, socialitems.lastDispositionId, firstresponse.replyTime "
                        + "FROM socialitems LEFT JOIN firstresponse on socialitems.id = firstresponse.id WHERE socialitems.tenantId = ? AND  socialitems.wasResponded = 1 " +
                        " AND " + lvUsersParam + lvParams +
                        " AND firstresponse.replyTime BETWEEN ? AND ? ";
            } else {
                lvQuery = "SELECT socialitems.id, profileId,assignedTime,startTime,lastDispositionId,resDate FROM socialitems WHERE tenantId = ? AND  wasResponded = 1 AND " + lvUsersParam + lvParams + " AND resDate BETWEEN ? AND ?";
            }
            odbcAccess.CreatePrepareStatement(lvQuery);
            // Placeholders are bound in the order tenant, each profile, then period start and end.
            // With two profiles, the profiles take 2 and 3 and the period takes 4 and 5.
            if (lvShouldUseProfiles) {
                int lvIndex = 2;
                odbcAccess.SetField(1, tenantId);
                for(int i = 0; i < filterProfiles.length(); i++) {
                    odbcAccess.SetField(lvIndex++, filterProfiles.getLong(i));
                }
                odbcAccess.SetField(lvIndex++, startPeriod);
                odbcAccess.SetField(lvIndex++, endPeriod);
                
            }
            else {
                // Without a profile filter the binding is tenant, the -1 lower profile bound, then
                // the period start and end.
                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, -1);
                odbcAccess.SetField(3, startPeriod);
                odbcAccess.SetField(4, endPeriod);
            }
            
            log.debug("tenantId[%s]:  getAvgQueueTimeForGroupWithWorkingHours - query [%s]", tenantId.toString(), lvQuery);
            
            ResultSet r = odbcAccess.Select();
            
            // Interval endpoints are interpreted in the caller's zone, so timezone must be an id
            // that DateTimeZone.forID accepts.
            DateTimeZone dtz = DateTimeZone.forID(timezone);
            
            while (r.next()) {
                try {
                    // With attribute filtering on, only items present in the attribute map are
                    // counted.
                    String lvItemId = r.getString("id");
                    if (runWithAttributes && items.get(lvItemId) == null)
                        continue;
                    // Database times are in seconds and are scaled to milliseconds here;
                    // lastDispositionId is read the same way, as a time value. Rows without an
                    // assigned time are skipped.
                    Long lvAssignTime = r.getLong("assignedTime") * 1000L;
                    Long lvDispositionTime = r.getLong("lastDispositionId") * 1000L;
                    if (lvAssignTime <= 0) {
                        continue;
                    }
                    Long lvStartTime = r.getLong("startTime") * 1000L;
                    
                    Long lvResolutionTime;
                    if (firstResolution) {
                        lvResolutionTime = r.getLong("replyTime") * 1000L;
                    } else {
                        lvResolutionTime = r.getLong("resDate") * 1000L;
                    }
                    // A row counts only if it has a resolution time and was resolved within
                    // 1209600000 ms of its start. Neither its start nor its resolution may fall
                    // inside the excluded window between the two fixed timestamps.
                    if (lvResolutionTime > 0
                            && (lvResolutionTime - lvStartTime) <= 1209600000L // must be responded within 14 days
                            && !((lvStartTime > 1384819200000L && lvStartTime < 1384992000000L)
                            || (lvResolutionTime > 1384819200000L && lvResolutionTime < 1384992000000L))) {
                        Long lvProfileId = r.getLong("profileId");
                        // The profile's accumulator is created before the interval check below. A
                        // profile whose rows all fail that check therefore still appears in the
                        // report, with zero items.
                        GroupSLAData lvGroupData = mGroupSLAData.get(lvProfileId);
                        if (lvGroupData == null) {
                            lvGroupData = new GroupSLAData();
                            lvGroupData.setProfileId(lvProfileId);
                            mGroupSLAData.put(lvProfileId,lvGroupData);
                        }
                        
                        
                        DateTime fromDate = new DateTime(lvStartTime, dtz);
                        DateTime toDate = new DateTime(lvAssignTime, dtz);
                        Duration duration = null;
                        Duration durationSecond = null;
                        // full queue time
                        
                        if (lvAssignTime >= lvStartTime && lvAssignTime < lvResolutionTime ) {
                            // Only items assigned at or after their start and before their
                            // resolution are counted. Queue time runs from start to assignment;
                            // for example, start 1000 s and assignment 1300 s give a 300 s
                            // interval to the SLA calculators.
                            duration = sla.calculateElapsedTime(fromDate, toDate,dtz);
                            durationSecond = secondSLA.calculateElapsedTime(fromDate, toDate,dtz);
                            // The item count rises only here, and it is the divisor for every
                            // average in GroupSLAData. Progress time, however, is added for only
                            // some of these items.
                            lvGroupData.addItem();
                            lvGroupData.addQueueTime(duration.getStandardSeconds() + durationSecond.getStandardSeconds());
                            lvGroupData.checkIfMaxQueueTime(duration.getStandardSeconds() + durationSecond.getStandardSeconds());

                            // Progress time, from assignment to the disposition time, is added
                            // only when that time comes after assignment. Other items still count
                            // in the divisor, with zero progress.
                            if (lvDispositionTime > lvAssignTime) {
                                fromDate = new DateTime(lvAssignTime, dtz);
                                toDate = new DateTime(lvDispositionTime, dtz);
                                duration = sla.calculateElapsedTime(fromDate, toDate,dtz);
                                durationSecond = secondSLA.calculateElapsedTime(fromDate, toDate,dtz);
                                lvGroupData.addProgressTime(duration.getStandardSeconds() + durationSecond.getStandardSeconds());
                                lvGroupData.checkIfMaxProgressTime(duration.getStandardSeconds() + durationSecond.getStandardSeconds());
                            }

                            // Handle time spans the whole item, from start to resolution.
                            // GroupSLAData derives the resolution and response averages from it.
                            fromDate = new DateTime(lvStartTime, dtz);
                            toDate = new DateTime(lvResolutionTime, dtz);
                            duration = sla.calculateElapsedTime(fromDate, toDate,dtz);
                            durationSecond = secondSLA.calculateElapsedTime(fromDate, toDate,dtz);
                            lvGroupData.addHandleTime(duration.getStandardSeconds() + durationSecond.getStandardSeconds());
                            lvGroupData.checkIfMaxHandleTime(duration.getStandardSeconds() + durationSecond.getStandardSeconds());
                        }                            
                    }            
                }
                catch (Exception e) {
                    // A failure on one row is logged and skipped, so the remaining rows are still
                    // counted.
                    log.exception(e, "Exception parsing item from db");
                }
            }
        } catch (Exception e) {
            // A query failure leaves whatever was accumulated so far in mGroupSLAData. The finally
            // block still disconnects before the method returns.
            log.exception(e, "tenantId[%s]:  getAvgQueueTime - EXCEPTION ", tenantId.toString());
            return;
        } finally {
            odbcAccess.Disconnect();
        }
   }
    
}
