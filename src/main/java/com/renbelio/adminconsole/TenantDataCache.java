/*
 * Keeps one tenant data cache per current Restlet request, stored in the request attributes under
 * the class name and created on first use. It works only while a request is being handled, since
 * it relies on Request.getCurrent.
 */
package com.renbelio.adminconsole;

import com.syratec.foundation.util.AbstractTenantDataCache;

import org.restlet.Request;

public class TenantDataCache extends AbstractTenantDataCache {
    private static final String ATTRIBUTE_NAME = TenantDataCache.class.getName();

    protected TenantDataCache() {
        super(false);
    }

    static TenantDataCache get() {
        // computeIfAbsent makes later calls in the same request return the same instance.
        return (TenantDataCache) Request.getCurrent().getAttributes()
                .computeIfAbsent(ATTRIBUTE_NAME, unused -> new TenantDataCache());
    }
}
