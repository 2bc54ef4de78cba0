/*
 * Reads and writes a tenant campaign's opt-out settings through the messaging configuration cloud
 * service. Each call loads the tenant's cloud settings from the database and takes the cached
 * client from CloudServicesFactory. It then runs the request synchronously, passing the tenant and
 * campaign ids as strings. Failures are logged, not thrown: the read returns null and the write
 * returns false.
 */
package com.renbelio.adminconsole.cloud;

import com.renbelio.adminconsole.Five9CampaignTenant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class OptOutSettingsApiHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger(OptOutSettingsApiHelper.class);

    public static OptOutSettings getOptOutSettingsCloud(Five9CampaignTenant five9CampaignTenant) {

        OptOutSettings optOutSettings = null;

        CloudSettings cloudSettings = CloudServicesFactory.getSATCloudSettings(five9CampaignTenant.getTenantId());

        // Skips the call when the settings are missing or fail isValid, which also covers the
        // partly filled settings returned after a query error.
        if (cloudSettings != null && cloudSettings.isValid()) {
            try {
                // A null client, left by a failed client build, fails on the call below and is
                // caught as an exception.
                MessagingConfigClient configClientApi = CloudServicesFactory.getMessageConfigService(cloudSettings);

                Response<OptOutSettings> httpResponse = configClientApi.getOptOutDetails(String.valueOf(five9CampaignTenant.getTenantId()),
                        String.valueOf(five9CampaignTenant.getCampaignId())).execute();

                // A non-2xx reply logs its code and error body and leaves the result null.
                if (!httpResponse.isSuccessful()) {
                    LOGGER.error("Messaging Configuration Service response code [{}] with body [{}]",
                            httpResponse.code(), httpResponse.errorBody() != null ? httpResponse.errorBody().string() : "");
                } else {
                    optOutSettings = httpResponse.body();
                }
            } catch (Exception exception) {
                LOGGER.error("Messaging Configuration Service Exception", exception);
            }
        } else {
            LOGGER.error("Cloud configuration is not valid.  Cannot use cloud API for domain [{}]", five9CampaignTenant.getTenantId());
        }
        return optOutSettings;
    }


    public static boolean setOptOutSettingsCloud(Five9CampaignTenant five9CampaignTenant, OptOutSettings optOutSettings) {

        boolean status = false;

        CloudSettings cloudSettings = CloudServicesFactory.getSATCloudSettings(five9CampaignTenant.getTenantId());

        if (cloudSettings != null && cloudSettings.isValid()) {

            // This sits outside the try so the check below can tell a thrown call, where it stays
            // null, from an unsuccessful reply.
            Response<Void> httpResponse = null;
            try {
                MessagingConfigClient configClientApi = CloudServicesFactory.getMessageConfigService(cloudSettings);

                httpResponse = configClientApi.setOptOutDetails(String.valueOf(five9CampaignTenant.getTenantId()),
                        String.valueOf(five9CampaignTenant.getCampaignId()), optOutSettings).execute();

                if (!httpResponse.isSuccessful()) {
                    LOGGER.error("Messaging Configuration Service response code [{}] with body [{}]",
                            httpResponse.code(), httpResponse.errorBody() != null ? httpResponse.errorBody().string() : "");
                }
            } catch (Exception ex) {
                LOGGER.error("Error connecting to messaging services to set opt out details", ex);
            }

            // Only a completed call with a 2xx code yields true.
            if (httpResponse != null && httpResponse.isSuccessful()) {
                status = true;
            }
        } else {
            LOGGER.error("Cloud configuration is not valid.  Cannot use cloud API for domain [{}]", five9CampaignTenant.getTenantId());
        }
        return status;
    }
}
