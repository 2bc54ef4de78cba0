/*
 * Resolves the tenant and profile ids for the business-hours handlers from URL attributes. The
 * profile id comes from the "profileId" attribute, and the tenant is the one
 * Profiles.getProfileTenant returns for that profile under the named tenant.
 */
package com.renbelio.adminconsole;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessHoursResourceV2 extends BaseBusinessHoursResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(BusinessHoursResourceV2.class);

    @Override
    protected boolean extractTenantProfileIds() {
        Long tenantId = null;
        try {
            // profileId is assigned before the tenant check, so it can stay set even when this
            // method then fails.
            profileId = Long.parseLong(URLDecoder.decode((String) getRequest().getAttributes().get("profileId"), "UTF-8"));

            String tenantName = URLDecoder.decode((String) getRequest().getAttributes().get("tenantName"), "UTF-8");
            tenantId = Profiles.getProfileTenant(profileId, Tenants.getTenantId(tenantName));
        } catch (UnsupportedEncodingException ex) {
            LOGGER.error("EXCEPTION: BusinessHoursResource::extractTenantProfileIds", ex);
            handleClientErrorBadRequest();
            return false;
        } catch (Exception e) {
            // Left Blank Intentionally
        }
        // Both null and -1 count as no tenant; on either, the status is set to 400 and the
        // handlers return without a body.
        if (tenantId == null || tenantId == -1) {
            LOGGER.error("BusinessHoursResource::extractTenantProfileIds():" + " tenantId[{}] is invalid", tenantId);
            handleClientErrorBadRequest();
            return false;
        } else {
            this.tenantId = tenantId;
        }
        return true;
    }
}
