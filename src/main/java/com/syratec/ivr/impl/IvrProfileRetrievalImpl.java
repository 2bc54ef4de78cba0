/*
 * Works out whether IVR may be used for email, chat and cases for a tenant and one of its
 * profiles. Tenant-level flags come from two bits of the account's extents flags, read over the
 * main VCC connection by the tenant's domain id. Profile-level flags come from the profiles table
 * over the tenant's own read connection. getIvrProfile combines the two so that a profile flag
 * stays true only when the matching tenant flag is true. Each read first checks that the MySQL
 * driver class loads, and returns its newly built object when it does not.
 */
package com.syratec.ivr.impl;

import com.syratec.db.Five9DBAccessSvc;
import com.syratec.db.Five9TenantInfo;
import com.syratec.db.Five9TenantInfoManager;
import com.syratec.ivr.IIvrProfileRetrieval;
import com.syratec.ivr.IvrProfile;
import com.syratec.ivr.IvrSetting4Tenant;
import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

public class IvrProfileRetrievalImpl implements IIvrProfileRetrieval {
    private static LoggerI LOGGER = Log5jImp.getInstance();

    /**
     * Bit 41 gives ivrChatEnabled and bit 42 gives ivrEmailEnabled. MySQL evaluates & before >, so
     * each column is 1 when its bit is set and 0 otherwise; for example, flags = 1 << 41 gives
     * chat 1 and email 0. The tenant is reached from the domain through partition_domains.
     */
    private static final String SQL_GET_IVR_TENANT_EMAIL = "SELECT (extents.flags & (1 << 41) > 0) as ivrChatEnabled, " +
            " (extents.flags & (1 << 42) > 0) as ivrEmailEnabled " +
            " FROM " +
            " extents " +
            "\tLEFT JOIN   " +
            "\t\ttenant ON tenant.account_fk = extents.account_fk  " +
            " LEFT JOIN   " +
            "\t\tpartition_domains p ON p.partition_fk = tenant.id" +
            " WHERE" +
            "\tp.domain_fk=?";

    private static final String SQL_GET_IVR_PROFILE_SCC = "select enableEW4Email, enableEW4Chat from profiles " +
            " where tenantId=? AND id=?";

    /**
     * Both lookups run before the null check, so the profile query happens even when the tenant
     * result is null. A null tenant setting makes the result null, and a null profile is returned
     * as null.
     */
    @Override
    public IvrProfile getIvrProfile(Long tenantId, Long profileId) {

        IvrSetting4Tenant ivrSetting4Tenant = getIvrSettingFromVcc(tenantId);
        IvrProfile profileIvrSetting = getIvrProfileFromScc(tenantId, profileId);

        if (ivrSetting4Tenant == null) {
            return null;
        }

        if (profileIvrSetting != null) {
            // if both tenant and profile are enabled, ivr4Email/Chat is enabled
            profileIvrSetting.setUseIvr4Email(ivrSetting4Tenant.isEmailEnabled() && profileIvrSetting.isUseIvr4Email());
            profileIvrSetting.setUseIvr4Chat(ivrSetting4Tenant.isChatEnabled() && profileIvrSetting.isUseIvr4Chat());
            // The case flag is gated by the tenant's chat flag. Example: tenant email true and
            // chat false, with profile email, chat and case all true, gives email true, chat false
            // and case false.
            profileIvrSetting.setUseIvr4Case(ivrSetting4Tenant.isChatEnabled() && profileIvrSetting.isUseIvr4Case());
        }

        return profileIvrSetting;
    }

    @Override
    public IvrSetting4Tenant getIvrSetting4Tenant(Long tenantId) {
        return getIvrSettingFromVcc(tenantId);
    }

    /**
     * A missing driver class or missing tenant info returns the newly built setting, which carries
     * only the tenant id. A missing connection returns null. When no row is found or an exception
     * is thrown, the setting keeps its constructed flags.
     */
    private IvrSetting4Tenant getIvrSettingFromVcc(Long tenantId) {
        LOGGER.debug("Get tenant IVR setting for tenantId[%d]...", tenantId);

        boolean fFound = false;
        IvrSetting4Tenant ivrSetting = new IvrSetting4Tenant();
        ivrSetting.setTenantId(tenantId);

        Five9TenantInfo tenantInfo = Five9TenantInfoManager.getInstance().getTenantInfo(tenantId);

        // Without the MySQL driver, fail safe and return the default setting

        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException exc) {
            return ivrSetting;
        }

        if (tenantInfo == null) {
            return ivrSetting;
        }

        ODBCAccess sccOdb = Five9DBAccessSvc.getInstance().getMainVccODBCAccess();
        if (sccOdb == null) {
            return null;
        }

        try {

            sccOdb.CreatePrepareStatement(SQL_GET_IVR_TENANT_EMAIL);
            // Filters by the tenant's domain id, not by the tenant id passed in.
            sccOdb.SetField(1, tenantInfo.getFive9domainid());

            ResultSet rs = sccOdb.Select();

            if (rs.next()) {
                ivrSetting.setChatEnabled(rs.getInt("ivrChatEnabled") > 0);
                ivrSetting.setEmailEnabled(rs.getInt("ivrEmailEnabled") > 0);
                fFound = true;
            }
        } catch (Exception exc) {
            LOGGER.exception(exc, "Exception in retrieving tenant IVR setting for tenantId[%d]", tenantId);
        } finally {
            sccOdb.Disconnect();
        }

        // fFound only changes this log message; the same object is returned either way.
        LOGGER.debug("Tenant IVR setting %s for ivrSetting: %s", fFound ? "found" : "not found", ivrSetting.toString());
        return ivrSetting;
    }

    private IvrProfile getIvrProfileFromScc(Long tenantId, Long profileId) {

        boolean fFound = false;
        IvrProfile ivrProfile = new IvrProfile();
        ivrProfile.setTenantId(tenantId);
        ivrProfile.setProfileId(profileId);

        LOGGER.debug("Get profile IVR setting for tenantId[%d] profileId[%d]", tenantId, profileId);

        // Without the MySQL driver, fail safe and return the default profile

        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException exc) {
            return ivrProfile;
        }

        // Uses the tenant's read connection from TenantAccessManager rather than the main VCC
        // connection used for tenant flags.
        ODBCAccess sccOdb = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);
        if (sccOdb == null) {
            return null;
        }

        try {
            sccOdb.CreatePrepareStatement(SQL_GET_IVR_PROFILE_SCC);
            sccOdb.SetField(1, tenantId);
            sccOdb.SetField(2, profileId);

            ResultSet rs = sccOdb.Select();

            if (rs.next()) {
                // Any positive column value counts as enabled. Only chat and email are set here,
                // so the case flag keeps the value the profile had when it was constructed.
                ivrProfile.setUseIvr4Chat(rs.getInt("enableEW4Chat") > 0);
                ivrProfile.setUseIvr4Email(rs.getInt("enableEW4Email") > 0);
                fFound = true;
            }
        } catch (Exception exc) {
            LOGGER.exception(exc, "Exception in retrieving profile IVR setting for tenantId[%d] profileId[%d]", tenantId, profileId);
        } finally {
            // Runs on every path through the try, so the tenant connection is released even when
            // the query throws.
            sccOdb.Disconnect();
        }

        LOGGER.debug("Profile IVR setting %s for ivrProfile: %s", fFound ? "found" : "not found", ivrProfile.toString());
        return ivrProfile;
    }
}
