/*
 * A process-wide singleton that holds settings: file and messaging paths, system URL, database
 * pool size, master key, sync credentials, mail transport flags, Flyway options, bulk disposition
 * timing and main cluster ids. Values are filled in through the setters and read back through the
 * getters; the class itself loads nothing. String fields start empty, the pool size starts at 10,
 * the ints with no initializer start at 0, and the Flyway path and main cluster collection start
 * null until set.
 */
package com.renbelio.adminconsole;

import java.util.Collection;

public final class Configuration {
    /**
     * Created eagerly when the class loads; with the constructor private, getInstance always
     * returns this one object.
     */
    private static final Configuration INSTANCE = new Configuration();

    private String ftpPath = "";
    private String systemUrl = "";
    private String messagingPath = "";

    /**
     * Default pool size used until setVccDBPoolSize is called.
     */
    private int vccDBPoolSize = 10;
    /**
     * Starts empty, so isEncryptionKeyAvailable reports false until a non-empty key is set.
     */
    private String masterKey = "";

    private String syncUser = "";
    private String syncPassword = "";
    private boolean useEWSForExchangeInbound = false;
    private boolean useEWSForExchangeOutbound = false;

    private boolean rightNowCredentialsEncryptionDisabled = false;

    /**
     * Null until set, unlike the string fields above, so readers must handle null.
     */
    private String flywayCustomerPath;
    private boolean flywayAllowOutOfOrder;

    private int bulkDispositionTimeout;
    private int bulkDispositionInterRequestDelay;

    // ids of the SCC main clusters
    private Collection<Long> sccMainClusters;

    private Configuration() {
    }

    public static Configuration getInstance() {
        return INSTANCE;
    }

    /**
     * True only for a non-null, non-empty key; for example, setMasterKey(null) or setMasterKey("")
     * both make this return false.
     */
    public boolean isEncryptionKeyAvailable() {
        return (masterKey != null && !masterKey.isEmpty());
    }

    public void setFtpPath(String ftpPath) {
        this.ftpPath = ftpPath;
    }

    public void setSystemUrl(String systemUrl) {
        this.systemUrl = systemUrl;
    }

    public void setMessagingPath(String messagingPath) {
        this.messagingPath = messagingPath;
    }

    public void setVccDBPoolSize(int vccDBPoolSize) {
        this.vccDBPoolSize = vccDBPoolSize;
    }

    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public void setSyncUser(String syncUser) {
        this.syncUser = syncUser;
    }

    public void setSyncPassword(String syncPassword) {
        this.syncPassword = syncPassword;
    }

    public void setUseEWSForExchangeInbound(boolean useEWSForExchangeInbound) {
        this.useEWSForExchangeInbound = useEWSForExchangeInbound;
    }

    public void setUseEWSForExchangeOutbound(boolean useEWSForExchangeOutbound) {
        this.useEWSForExchangeOutbound = useEWSForExchangeOutbound;
    }

    public void setRightNowCredentialsEncryptionDisabled(boolean rightNowCredentialsEncryptionDisabled) {
        this.rightNowCredentialsEncryptionDisabled = rightNowCredentialsEncryptionDisabled;
    }

    public void setFlywayCustomerPath(String flywayCustomerPath) {
        this.flywayCustomerPath = flywayCustomerPath;
    }

    public void setFlywayAllowOutOfOrder(boolean flywayAllowOutOfOrder) {
        this.flywayAllowOutOfOrder = flywayAllowOutOfOrder;
    }

    public void setBulkDispositionTimeout(int bulkDispositionTimeout) {
        this.bulkDispositionTimeout = bulkDispositionTimeout;
    }

    public void setBulkDispositionInterRequestDelay(int bulkDispositionInterRequestDelay) {
        this.bulkDispositionInterRequestDelay = bulkDispositionInterRequestDelay;
    }

    /**
     * Stores the caller's collection reference as is, so later changes to that collection show
     * through getSccMainClusters.
     */
    public void setSccMainClusters(Collection<Long> sccMainClusters) {
        this.sccMainClusters = sccMainClusters;
    }

    public String getFtpPath() {
        return ftpPath;
    }

    public String getSystemUrl() {
        return systemUrl;
    }

    public String getMessagingPath() {
        return messagingPath;
    }

    public int getVccDBPoolSize() {
        return vccDBPoolSize;
    }

    public String getMasterKey() {
        return masterKey;
    }

    public String getSyncUser() {
        return syncUser;
    }

    public String getSyncPassword() {
        return syncPassword;
    }

    public boolean isUseEWSForExchangeInbound() {
        return useEWSForExchangeInbound;
    }

    public boolean isUseEWSForExchangeOutbound() {
        return useEWSForExchangeOutbound;
    }

    public boolean isRightNowCredentialsEncryptionDisabled() {
        return rightNowCredentialsEncryptionDisabled;
    }

    public String getFlywayCustomerPath() {
        return flywayCustomerPath;
    }

    public boolean isFlywayAllowOutOfOrder() {
        return flywayAllowOutOfOrder;
    }

    public int getBulkDispositionTimeout() {
        return bulkDispositionTimeout;
    }

    public int getBulkDispositionInterRequestDelay() {
        return bulkDispositionInterRequestDelay;
    }

    /**
     * Returns the stored reference, or null if the setter was never called.
     */
    public Collection<Long> getSccMainClusters() {
        return sccMainClusters;
    }
}
