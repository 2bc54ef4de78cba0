/*
 * Holds per-request tenant permissions in the attributes of the current Restlet request, keyed by
 * the class name. Exactly one of the three static initializers stores a context for the request.
 * Later code reads it with get and calls checkTenantAccess, which either returns or throws a 403
 * ResourceException. Sysadmin and sync-user contexts may reach any tenant, while an admin context
 * is bound to a single tenant id.
 */
package com.renbelio.adminconsole.context;

import com.renbelio.adminconsole.Tenants;

import org.restlet.Request;
import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents current context parameters of the user
 * 
 */
public class TenantContext {
	private static final Logger LOGGER = LoggerFactory.getLogger(TenantContext.class);

	private static final String ATTRIBUTE_NAME = TenantContext.class.getName();

	/** Tenant access allows to access all tenants */
	private final boolean canAccessAllTenants;
	
	/** Access only to this specific tenant */
	private final Long tenantId;

	/**
	 * Not final because only initializeSysadminContext sets it after construction; it stays false
	 * for every other context.
	 */
	private boolean isSysadmin;

	public TenantContext(boolean canAccessAllTenants, Long tenantId) {
		this.canAccessAllTenants = canAccessAllTenants;
		this.tenantId = tenantId;
	}

	private static Object setTenantContext(TenantContext tenantContext) {
		return Request.getCurrent().getAttributes().put(ATTRIBUTE_NAME, tenantContext);
	}

	public static void initializeSysadminContext() {
		// The -1 is never compared, because canAccessAllTenants makes checkTenantAccess return
		// before the tenant id is read.
		final TenantContext tenantContext = new TenantContext(true, -1L);

		tenantContext.setSysadmin(true);
		setTenantContext(tenantContext);
	}

	public static void initializeSyncUserContext() {
		setTenantContext(new TenantContext(true, -1L));
	}

	public static void initializeAdminContext(Long tenantId) {
		setTenantContext(new TenantContext(false, tenantId));
	}

	/**
	 * Throws IllegalStateException when no initializer ran for this request, so callers never
	 * receive null.
	 */
	public static final TenantContext get(Request request) {
		final TenantContext tenantContext = (TenantContext)request.getAttributes().get(ATTRIBUTE_NAME);

		if (tenantContext == null) {
			throw new IllegalStateException("Tenant context is unavailable");
		}

		return tenantContext;
	}

	public void checkTenantAccess(String tenantName) {
		if (tenantName == null) {
			LOGGER.error("Request tenant name is null");

			// throwInvalidAccessException always throws, so the lookup below never runs with a
			// null name.
			throwInvalidAccessException();
		}

		checkTenantAccess(Long.valueOf(Tenants.getTenantId(tenantName)));
	}

	public void checkTenantAccess(Long tenantId) {
		if (tenantId == null) {
			LOGGER.error("Request tenant id is null");
			
			// The throw stops here, so the comparisons below never see a null argument.
			throwInvalidAccessException();
		}

		// If user can access all, nothing to check
		if (canAccessAllTenants) {
			return;
		}
		
		// A context without a valid tenant id grants access to no tenant
		if (this.tenantId == null || this.tenantId <= 0) {
			LOGGER.error("Tenant id is null, negative or zero");
			
			throwInvalidAccessException();
		}
		
		// Example: a context for tenant 7 asked for tenant 9 fails with 403, while 7 asked for 7
		// passes.
		if (!tenantId.equals(this.tenantId)) {
			LOGGER.error("User does not have permissions to access tenant: {}", tenantId);
			
			throwInvalidAccessException();
		}
	}

	private void throwInvalidAccessException() {
		throw new ResourceException(Status.CLIENT_ERROR_FORBIDDEN);
	}

	public Long getTenantId() {
		return tenantId;
	}

	public boolean isSysadmin() {
		return isSysadmin;
	}

	private void setSysadmin(boolean isSysadmin) {
		this.isSysadmin = isSysadmin;
	}
}
