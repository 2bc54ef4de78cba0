/*
 * Builds the clients this program uses to call the messaging configuration cloud service, caching
 * them per cloud environment. getSATCloudSettings reads a domain's environment and service row
 * from the database and decrypts the client secret from the customer vault.
 * getCachedCloudConfiguration keys a configuration by environment id and version and creates its
 * auth token provider on first use. getMessageConfigService then lazily adds a client built on
 * that provider, so later calls for the same key reuse both.
 */
package com.renbelio.adminconsole.cloud;

import com.syratec.db.ODBCAccessFactory;
import com.syratec.db.exception.DatabaseConnectionUnavailableException;
import com.syratec.db.vault.CustomerVault;
import com.syratec.service.client.HttpClientType;
import com.syratec.service.client.ServiceClientBuilder;
import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthType;
import com.syratec.service.client.auth.ser2cloudser.ServiceToCloudServiceAuthTokenProviderFactory;
import com.syratec.service.client.config.RequestLogLevel;
import com.syratec.service.client.interceptor.request.CustomHeaderAppender;
import com.re.common.ODBCAccess;

import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudServicesFactory {

    private static final Logger LOGGER = LoggerFactory.getLogger(CloudServicesFactory.class);

    public static String CLOUD_URL_PATH = "messaging-config/v1/";

    // cached configuration keyed by cloud environment id and version
    private static Map<ImmutablePair<Long, String>, CloudServiceConfiguration> cloudServiceConfiguration = new ConcurrentHashMap<>();

    /**
     * Returns the client stored for the settings' environment id and version, building it on first
     * request. If building fails, the stored client stays null, so the caller gets null and the
     * next call tries again.
     */
    public static MessagingConfigClient getMessageConfigService(CloudSettings cloudSettings) {

        LOGGER.debug("Getting service client from cache");

        CloudServiceConfiguration config = getCachedCloudConfiguration(cloudSettings);
        if (config.getCloudMessageConfigService() == null) {
            LOGGER.debug("creating new service client instance and adding to cache [{}]-[{}]", cloudSettings.getEnvId(), cloudSettings.getEnvVersion());
            MessagingConfigClient service = createMessagingConfigClient(cloudSettings);
            config.setCloudMessageConfigClient(service);
        }

        return config.getCloudMessageConfigService();
    }

    public static AuthTokenProvider getCloudAuthTokenProvider(CloudSettings cloudSettings) {

        CloudServiceConfiguration config = getCachedCloudConfiguration(cloudSettings);
        return config.getAuthProvider();
    }

    public static CloudServiceConfiguration getCachedCloudConfiguration(CloudSettings cloudSettings) {

        LOGGER.debug("Retrieving cloud config from cache");
        // ConcurrentHashMap.computeIfAbsent runs this lambda at most once per key, so one auth
        // token provider is built per environment id and version. The version concatenates the
        // environment and service entity versions, so a change to either row gives a new key and a
        // fresh provider.
        return cloudServiceConfiguration.computeIfAbsent(new ImmutablePair<>(cloudSettings.getEnvId(), cloudSettings.getEnvVersion()), key -> {
            LOGGER.debug("adding new authTokenProvider to cache [{}]-[{}]", cloudSettings.getEnvId(),
                    cloudSettings.getEnvVersion());
            CloudServiceConfiguration cfg = new CloudServiceConfiguration();
            cfg.setAuthProvider(CloudServicesFactory.createCloudAuthTokenProvider(cloudSettings));
            return cfg;
        });
    }


    /**
     * Every client sends the two fixed calling headers and uses bearer auth with the cached
     * provider. The base URL appends CLOUD_URL_PATH directly to the service URI, so a URI ending
     * "/api/" gives "/api/messaging-config/v1/".
     */
    public static MessagingConfigClient createMessagingConfigClient(CloudSettings cloudSettings) {

        LOGGER.debug("Creating cloud messagingConfigClient for envId [{}], envVersion [{}]",
                cloudSettings.getEnvId(), cloudSettings.getEnvVersion());

        final Map<String, String> headers = new HashMap<>();
        headers.put("X-FIVE9-CallingRole", "Admin");
        headers.put("X-FIVE9-CallingService", "SCCAdmin");
        CustomHeaderAppender customHeaderAppender = new CustomHeaderAppender(headers);

        AuthTokenProvider authTokenProvider = CloudServicesFactory.getCloudAuthTokenProvider(cloudSettings);
        // A null provider stays cached for this key, so no client is built for it.
        if (authTokenProvider == null) {
            LOGGER.error("error creating auth token provider for MCS cloud service");
            return null;
        }

        return (MessagingConfigClient) new ServiceClientBuilder(
                cloudSettings.getServiceUri() + CLOUD_URL_PATH,
                MessagingConfigClient.class.getName())
                .setHttpClientType(HttpClientType.OKHTTP).setLogLevel(RequestLogLevel.BASIC)
                .addRequestInterceptor(customHeaderAppender)
                .setAuthType(AuthType.BEARER)
                .setAuthTokenProvider(authTokenProvider)
                .build();
    }


    /**
     * Passes the client id, the decrypted secret and the auth URI from the settings to the
     * provider factory, with OkHttp as the provider's HTTP client.
     */
    public static AuthTokenProvider createCloudAuthTokenProvider(CloudSettings cloudSettings) {
        LOGGER.debug("Creating cloud authTokenProvider for envId [{}], envVersion [{}]",
                cloudSettings.getEnvId(), cloudSettings.getEnvVersion());

        Map<String, String> authTokenProviderParams = new HashMap<>();

        // clientId
        authTokenProviderParams.put("clientId", cloudSettings.getClientId());

        // secret
        authTokenProviderParams.put("clientSecret", cloudSettings.getSecret());

        // authURL
        authTokenProviderParams.put("cloudAuthHostname", cloudSettings.getAuthUri());

        authTokenProviderParams.put("cloudAuthHttpClient", HttpClientType.OKHTTP.toString());

        ServiceToCloudServiceAuthTokenProviderFactory authTokenProviderFactory = new ServiceToCloudServiceAuthTokenProviderFactory("SCCAdmin");

        return authTokenProviderFactory.create(authTokenProviderParams);
    }


    /**
     * Returns null when no row matches or the database is unavailable. Any other exception returns
     * the partly filled settings, which callers screen with isValid. Only the first matching row
     * of the service type 2 join is read.
     */
    public static CloudSettings getSATCloudSettings(Long domainId) {
        LOGGER.debug("Fetching SCC cloud configuration for org [{}]", domainId);

        CloudSettings cloudSettings = new CloudSettings();

        try (ODBCAccess odbcAccess = ODBCAccessFactory.createVccMain()) {

            String lvQuery = "select  d.id, ce.cloud_auth_type_fk as auth_type, ce.service_uri, ce.auth_uri, " +
                    "cs.id as cloud_service_id, cs.client_id as client_id_value, cs.client_secret_fk, ce.id as cloud_env_id, concat(ce.entity_version, cs.entity_version) as version from domain d " +
                    "inner join cloud_env ce on d.cloud_env_fk = ce.id " +
                    "inner join cloud_service cs on (cs.cloud_env_fk = ce.id ) " +
                    "where d.id = ? " +
                    "and cs.service_type_fk = 2";


            odbcAccess.CreatePrepareStatement(lvQuery);

            odbcAccess.SetField(1, domainId);

            ResultSet r = odbcAccess.Select();

            if (!r.next()) {
                LOGGER.error("cloud credentials for SCC and domain [{}] not found.", domainId);
                return null;
            }

            cloudSettings.setServiceUri(r.getString("service_uri"));
            cloudSettings.setAuthUri(r.getString("auth_uri"));

            // An auth type of 1 means basic; any other value means bearer.
            cloudSettings.setAuthType(r.getInt("auth_type") == 1 ? AuthType.BASIC : AuthType.BEARER);

            cloudSettings.setClientId(r.getString("client_id_value"));

            cloudSettings.setEnvId(r.getLong("cloud_env_id"));
            cloudSettings.setEnvVersion(r.getString("version"));

            // cloud service id to use as AAD for Vault
            byte[] aad = ByteBuffer.allocate(8).putLong(r.getLong("cloud_service_id")).array();
            // The service id becomes 8 big-endian bytes, so id 5 gives seven zero bytes and then
            // 5. These bytes serve as AAD, so decryption depends on them matching those bound to
            // the stored secret. Decryption runs inside the try-with-resources because the vault
            // reads through this connection, which closes when the block ends.
            cloudSettings.setSecret(getDecryptedValue(odbcAccess, r.getLong("client_secret_fk"), aad));


            LOGGER.debug("  SAT cloud service retrieved URI is [{}] and auth URI is [{}]",
                    cloudSettings.getServiceUri(), cloudSettings.getAuthUri());

            return cloudSettings;
        } catch (DatabaseConnectionUnavailableException e) {
            LOGGER.error("Exception in database connection", e);
            return null;
        } catch (Exception ex) {
            LOGGER.error("Exception getting SAT cloud client URL for domain [{}]", domainId, ex);
        }
        return cloudSettings;
    }

    /**
     * Fetch secret from customer vault and decrypt.
     *
     * @param access - open ODBCAccess object with database connection.
     * @param id - id of vault that contains string.
     * @param aad - valid bytes that are used to encrypt stored value for decryption.
     * @return string that is decrypted value.
     */
    private static String getDecryptedValue(ODBCAccess access, Long id, byte[] aad) {

        try {
            // Any vault failure is logged and returns null, leaving the secret null while the
            // other settings stay set.
            CustomerVault customerVault = new CustomerVault(id, access);

            return customerVault.getSecret(id, aad);

        }
        catch (Exception ex) {
            LOGGER.error("Cannot decrypt value from encrypted vault [{}]", id, ex);
            return null;
        }
    }



}
