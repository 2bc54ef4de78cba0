/*
 * Mutable holder for an access-token value, a username and an access-token vault id, each starting
 * null until its setter is called.
 */
package com.renbelio.adminconsole.oauth2.response;

public class Token {
    private String accessTokenValue;
    private String username;
    /**
     * Boxed Long, so "no vault id" is null rather than 0.
     */
    private Long accessTokenVaultId;

    public String getAccessTokenValue() {
        return accessTokenValue;
    }

    public String getUsername() {
        return username;
    }

    public void setAccessTokenValue(String accessTokenValue) {
        this.accessTokenValue = accessTokenValue;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getAccessTokenVaultId() {
        return accessTokenVaultId;
    }

    public void setAccessTokenVaultId(Long accessTokenVaultId) {
        this.accessTokenVaultId = accessTokenVaultId;
    }
}
