/*
 * Resolves a tenant name to its id in the reports database, then checks in a second database that
 * the tenant's linked domain is enabled. It returns UNKNOWN_TENANT_ID (-1) for an empty name, an
 * unknown or deleted tenant, or a disabled one. Each lookup opens and closes its own connection in
 * turn.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

final class Tenants
{
	public static final Long UNKNOWN_TENANT_ID = -1L;
	private static final LoggerI LOG = Log5jImp.getInstance();

	private Tenants()
	{
	}

	/**
	 * SQL errors reach the caller after the connection is closed. Only the first matching row is
	 * used.
	 */
	public static Long getTenantId(String pName) throws Exception
	{
		if (pName == null || pName.isEmpty())
		{
			return UNKNOWN_TENANT_ID;
		}

		Long id = UNKNOWN_TENANT_ID;
		Long vccId = UNKNOWN_TENANT_ID;

		ODBCAccess odbcAccess = new ODBCAccess();
		if (odbcAccess.ConnectToContext(Reports.mODBCContext))
		{
			try
			{
				odbcAccess.CreatePrepareStatement("SELECT id, five9domainId FROM tenants WHERE name = ? AND deletionTime = 0");
				odbcAccess.SetField(1, pName);

				ResultSet r = odbcAccess.Select();
				if (r.next())
				{
					id = r.getLong("id");
					vccId = r.getLong("five9domainId");
				}
			}
			finally
			{
				odbcAccess.Disconnect();
			}
		}

		// This check runs even when no tenant row was found, with vccId still -1. Any outcome
		// other than a row reporting enabled resets id to -1.
		if (!checkTenantIsEnabled(vccId))
		{
			LOG.info("Tenant [%s] is disabled", pName);
			id = UNKNOWN_TENANT_ID;
		}

		return id;
	}

	// Enabled when bit 0 of the tenant flags is clear
	private static boolean checkTenantIsEnabled(Long vccId) throws Exception
	{
		ODBCAccess odbcAccess = new ODBCAccess();
		// Starts as false, so a failed connection or a missing row counts as disabled.
		boolean result = false;
		if (odbcAccess.ConnectToContext(Reports.vccDBContext))
		{
			try
			{
				odbcAccess.CreatePrepareStatement(
					"SELECT (t.flags & (1 << 0) = 0) as enabled FROM tenant t LEFT JOIN partition_domains p ON p.partition_fk = t.id WHERE p.domain_fk = ?");
				odbcAccess.SetField(1, vccId);

				ResultSet r = odbcAccess.Select();
				if (r.next())
				{
					result = r.getBoolean("enabled");
				}
			}
			finally
			{
				odbcAccess.Disconnect();
			}
		}

		return result;
	}
}
