/*
 * Resolves the virtual endpoint (service name, farm, virtual host, virtual IP, port) of an enabled
 * SCC cluster for a tenant's service key. The public lookup first checks that tenant info exists.
 * It then runs two queries: one finds the data center of the host chosen for the tenant's domain,
 * and the other finds clusters with a member in that data center on either of the domain's text
 * farms. Each query takes its own connection from the main VCC access service and disconnects it
 * in a finally block. Failures are logged and come back as null or -1 rather than as exceptions.
 */
package com.syratec.discovery.impl;

import com.syratec.db.Five9DBAccessSvc;
import com.syratec.db.Five9TenantInfo;
import com.syratec.db.Five9TenantInfoManager;
import com.syratec.discovery.EndpointKey;
import com.syratec.discovery.ISccDiscoveryService;
import com.syratec.discovery.VirtualEndpoint;
import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

public class SccServiceDiscoveryClient implements ISccDiscoveryService {
    /**
     * Joins the domain only through pdc_text_farm_fk and has no data center filter; in this class
     * only the deprecated overload reads it.
     */
    @Deprecated
    public static final String SQL_GET_CLUSTER_ENDPOINT = "select cr.name servicename, f.name farm, c.virtual_host, c.virtual_ip, c.port from cluster c join cluster_role cr on c.cluster_role_fk = cr.id join farm_cluster fc on c.id = fc.cluster_fk join domain d on fc.farm_fk = d.pdc_text_farm_fk join farm f on f.id = fc.farm_fk where cr.short_name = ? and c.state='enabled' and d.id = ?";
    /**
     * With no bkp_domain_host_fk, domain_host_fk is followed. Otherwise the newest ha_operations
     * row for the domain decides: domain_host_fk is chosen when that row's type name ends in
     * TO_PRIMARY, when its timestamp is null, or when no operation exists (coalesce gives 1), and
     * bkp_domain_host_fk is chosen otherwise. Because every join is LEFT, an existing domain still
     * yields a row even when no host or provider matches.
     */
    public static final String SQL_GET_CLUSTER_ENDPOINT_DC_ID = "SELECT pr.data_center_fk as data_center_id " +
            "  FROM domain d " +
            "  LEFT JOIN domain_host dh ON " +
            "\t  CASE WHEN d.bkp_domain_host_fk is null " +
            "\t\t  THEN d.domain_host_fk " +
            "\t\t  WHEN coalesce(( SELECT case WHEN ot.name like '%TO_PRIMARY' " +
            "\t\t\t  THEN 1 WHEN o.timestamp_ms is null " +
            "\t\t\t  THEN 1 ELSE -1 " +
            "\t\t\t  END " +
            "\t\t\t  FROM ha_operations as o " +
            "\t\t\t\t\t  INNER JOIN ha_operation_domains as hod ON hod.operation_fk=o.id " +
            "\t\t\t\t\t  INNER JOIN ha_operation_types as ot ON ot.ordinal = o.ha_operation_type_fk " +
            "\t\t\t  WHERE hod.domain_fk=d.id " +
            "\t\t\t  ORDER BY o.timestamp_ms desc limit 1), 1) = 1 " +
            "\t\t\t  THEN d.domain_host_fk ELSE d.bkp_domain_host_fk end = dh.id " +
            "  LEFT JOIN host h on h.id = dh.host_fk " +
            "  LEFT JOIN provider pr on pr.id=h.provider_fk " +
            "  WHERE d.id = ? ";
    /**
     * Two halves with identical filters, one reaching the domain through pdc_text_farm_fk and one
     * through bdc_text_farm_fk, each limited to clusters with a member in the given data center.
     * UNION drops duplicate rows, and with no ORDER BY the first row is whatever the database
     * returns first. Parameters 1-3 and 4-6 repeat the same service key, domain id and data center
     * id.
     */
    public static final String SQL_GET_CLUSTER_ENDPOINT_DETAILS = "SELECT  cr.name servicename, f.name farm, c.virtual_host, c.virtual_ip, c.port " +
            " FROM cluster c " +
            "  JOIN cluster_role cr ON c.cluster_role_fk = cr.id " +
            "  JOIN cluster_member cm ON cm.cluster_fk = c.id " +
            "  JOIN farm_cluster fc ON c.id = fc.cluster_fk " +
            "  JOIN domain d ON fc.farm_fk = d.pdc_text_farm_fk " +
            "  JOIN farm f ON f.id = fc.farm_fk " +
            " WHERE cr.short_name = ? " +
            "       AND c.state = 'enabled' " +
            "       AND d.id = ? " +
            "       AND cm.data_center_fk = ? " +
            "UNION " +
            "SELECT cr.name servicename, f.name farm, c.virtual_host, c.virtual_ip, c.port " +
            " FROM cluster c " +
            "  JOIN cluster_role cr ON c.cluster_role_fk = cr.id " +
            "  JOIN cluster_member cm ON cm.cluster_fk = c.id " +
            "  JOIN farm_cluster fc ON c.id = fc.cluster_fk " +
            "  JOIN domain d ON fc.farm_fk = d.bdc_text_farm_fk " +
            "  JOIN farm f ON f.id = fc.farm_fk " +
            " WHERE cr.short_name = ? " +
            "       AND c.state = 'enabled' " +
            "       AND d.id = ? " +
            "       AND cm.data_center_fk = ?" ;

    private static LoggerI LOGGER = Log5jImp.getInstance();

    /**
     * Loading the class runs its static initializer, which for this driver registers it with
     * JDBC's DriverManager.
     */
    public SccServiceDiscoveryClient() {
        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException exc) {
            // a missing driver is ignored here
        }
    }

    /**
     * Deprecated and unused. Looks up the cluster endpoint by the SCC domainId
     * only, without taking the data center into account.
     */
    @Deprecated
    private VirtualEndpoint getClusterEndpointByDomainId(Long domainId, String serviceKey) {
        VirtualEndpoint endpoint = null;
        LOGGER.debug("Get SCC cluster endpoint for domainId[%d] serviceKey[%s]", domainId, serviceKey);

        ODBCAccess sccOdb = Five9DBAccessSvc.getInstance().getMainVccODBCAccess();
        if (sccOdb == null)
            return null;
        try {
            sccOdb.CreatePrepareStatement(SQL_GET_CLUSTER_ENDPOINT);
            sccOdb.SetField(1, serviceKey);
            sccOdb.SetField(2, domainId);

            ResultSet rs = sccOdb.Select();

            if (rs.next()) {
                endpoint = new VirtualEndpoint(serviceKey, rs.getString("servicename"), rs.getString("farm"), rs.getString("virtual_host"), rs.getString("virtual_ip"), rs.getInt("port"));
            }
        } catch (Exception exc) {
            LOGGER.exception(exc, "Exception in retrieving SCC cluster endpoint for domainId[%s] serviceKey[%s]", domainId, serviceKey);
        } finally {
            // Reached on success, on an exception and when no row matched, so a connection
            // obtained above is released on every path.
            sccOdb.Disconnect();
        }

        return endpoint;
    }

    /**
     * Returns null after logging an error when the tenant has no tenant info or no enabled cluster
     * matches. The helpers fetch the tenant info again themselves, so here it only gates the
     * lookup and supplies the domain id for the debug log.
     */
    @Override
    public VirtualEndpoint getClusterEndpointByTenantId(EndpointKey key) {
        VirtualEndpoint endpoint = null;

        Five9TenantInfo tenantInfo = Five9TenantInfoManager.getInstance().getTenantInfo(key.getTenantId());
        if (tenantInfo != null) {
            // Resolves to the EndpointKey overload, not the deprecated (Long, String) one.
            endpoint = getClusterEndpointByDomainId(key);

            if (endpoint != null) {
                LOGGER.debug("SCC cluster endpoint found for domainId[%d] key[%s] endpoint[%s]", tenantInfo.getFive9domainid(), key, endpoint);
            } else {
                LOGGER.error("SCC cluster endpoint not found for %s", key);
            }
        } else {
            LOGGER.error("Tenant info could not be found for %s", key);
        }

        return endpoint;
    }

    /**
     * Get the data center id for the tenant's domain, or -1 if it cannot be retrieved.
     */
    private long getDataCenterId(EndpointKey key){
        // -1 marks "not found" and is kept when there is no connection, no row or an exception.
        long dataCenterId = -1;
        ODBCAccess sccOdb = Five9DBAccessSvc.getInstance().getMainVccODBCAccess();
        if (sccOdb == null)
            return dataCenterId;

        Five9TenantInfo tenantInfo = Five9TenantInfoManager.getInstance().getTenantInfo(key.getTenantId());
        try {
            sccOdb.CreatePrepareStatement(SQL_GET_CLUSTER_ENDPOINT_DC_ID);
            // A null tenant info makes this call throw inside the try, so the exception is logged
            // and -1 is returned.
            sccOdb.SetField(1, tenantInfo.getFive9domainid());

            ResultSet rs = sccOdb.Select();

            if (rs.next()) {
                // When the row exists but no provider matched, the column is SQL NULL and getLong
                // returns 0, not -1.
                dataCenterId = rs.getLong("data_center_id");
            }
        } catch (Exception exc) {
            LOGGER.exception(exc, "Exception in retrieving SCC cluster endpoint for %s", key);
        } finally {
            sccOdb.Disconnect();
        }

        return dataCenterId;
    }

    private VirtualEndpoint getClusterEndpointByDomainId(EndpointKey key) {
        // Runs first, on its own connection that is disconnected before the next one is taken; a
        // -1 result is still bound as the data center filter.
        long dataCenterId = getDataCenterId(key);
        VirtualEndpoint endpoint = null;
        LOGGER.debug("Get SCC cluster endpoint for %s", key);

        ODBCAccess sccOdb = Five9DBAccessSvc.getInstance().getMainVccODBCAccess();
        if (sccOdb == null)
            return null;

        Five9TenantInfo tenantInfo = Five9TenantInfoManager.getInstance().getTenantInfo(key.getTenantId());
        try {
            sccOdb.CreatePrepareStatement(SQL_GET_CLUSTER_ENDPOINT_DETAILS);
            sccOdb.SetField(1, key.getServiceKey());
            // The tenant info is looked up again here rather than passed in; if it is null, this
            // call throws, the exception is logged and null is returned.
            sccOdb.SetField(2, tenantInfo.getFive9domainid());
            sccOdb.SetField(3, dataCenterId);
            sccOdb.SetField(4, key.getServiceKey());
            sccOdb.SetField(5, tenantInfo.getFive9domainid());
            sccOdb.SetField(6, dataCenterId);

            ResultSet rs = sccOdb.Select();

            if (rs.next()) {
                // Only the first row is used, and the endpoint keeps the caller's service key next
                // to the names read from the row.
                endpoint = new VirtualEndpoint(key.getServiceKey(), rs.getString("servicename"), rs.getString("farm"), rs.getString("virtual_host"), rs.getString("virtual_ip"), rs.getInt("port"));
            }
        } catch (Exception exc) {
            LOGGER.exception(exc, "Exception in retrieving SCC cluster endpoint for %s", key);
        } finally {
            sccOdb.Disconnect();
        }

        return endpoint;
    }

}
