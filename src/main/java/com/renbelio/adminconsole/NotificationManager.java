/*
 * Reads, inserts and deletes rows of the tenant_notifications table for one tenant. Each public
 * method opens its own database access for that tenant in a try-with-resources block, so the
 * connection is closed even on error. Failures are logged rather than thrown, so callers cannot
 * tell a failed write from a successful one. insertDeleteNotifications combines the two writes: it
 * deletes or inserts one row per array element.
 */
package com.renbelio.adminconsole;

import com.syratec.db.ODBCAccessFactory;
import com.syratec.db.exception.DatabaseConnectionUnavailableException;
import com.re.common.ODBCAccess;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationManager.class);
    private static final String UNEXPECTED_ERROR = "Unexpected error";

    private NotificationManager() {
    }

    /**
     * Returns null only when no database connection is available; any other failure leaves the
     * empty array, so callers must check for null as well as for emptiness.
     */
    public static JSONArray getNotification(long tenantId) {
        LOGGER.debug("getNotification() From Database");
        JSONArray notificationEmails = new JSONArray();
        try (ODBCAccess odbcAccess = ODBCAccessFactory.createSccCustomer(tenantId)){
            odbcAccess.CreatePrepareStatement(
                    "SELECT id, email FROM tenant_notifications where tenantid = ? ");
            odbcAccess.SetField(1, tenantId);

            ResultSet r = odbcAccess.Select();
            notificationEmails = getNotificationList(r);
        } catch (DatabaseConnectionUnavailableException e) {
            notificationEmails = null;
            LOGGER.error(UNEXPECTED_ERROR, e);
        } catch (Exception ex) {
            LOGGER.error(UNEXPECTED_ERROR, ex);
        }
        return notificationEmails;
    }

    /**
     * Walks the result set row by row; if an SQLException occurs partway, the rows read so far are
     * returned.
     */
    private static JSONArray getNotificationList(ResultSet r) {
        JSONArray notificationEmails = new JSONArray();
        try {
            while (r.next()) {
                notificationEmails.put(getTenantNotification(r).toJSON());
            }
        } catch (SQLException e) {
            LOGGER.error(UNEXPECTED_ERROR, e);
        }
        return notificationEmails;
    }

    /**
     * On a failed column read, the notification comes back partly filled, for example with an id
     * but no email.
     */
    private static TenantNotification getTenantNotification(ResultSet r) {
        TenantNotification notification = new TenantNotification();
        try {
            notification.setId(r.getLong("id"));
            notification.setEmail(r.getString("email"));
        } catch (SQLException e) {
            LOGGER.error(UNEXPECTED_ERROR, e);
        }
        return notification;
    }

    /**
     * Matches on both tenant id and row id, so an id from another tenant deletes nothing.
     */
    static public void deleteNotificationForTenant(long tenantId, long id) {
        LOGGER.debug("deleteNotificationForTenant() From Database");
        try (ODBCAccess odbcAccess = ODBCAccessFactory.createSccCustomer(tenantId)){
            odbcAccess.CreatePrepareStatement(
                    "DELETE FROM tenant_notifications WHERE tenantid = ? and id = ? ");
            odbcAccess.SetField(1, tenantId);
            odbcAccess.SetField(2, id);
            odbcAccess.InsertUpdate();
        } catch (Exception e) {
            LOGGER.error("EXCEPTION: deleteNotificationForTenant", e);
        }
    }

    static public void insertNotificationForTenant(long tenantId, String email) {
        LOGGER.debug("insertNotificationForTenant() From Database");
        try (ODBCAccess odbcAccess = ODBCAccessFactory.createSccCustomer(tenantId)){
            odbcAccess.CreatePrepareStatement(
                    "INSERT INTO tenant_notifications (email, tenantid) VALUES (?,?)");
            odbcAccess.SetField(1, email);
            odbcAccess.SetField(2, tenantId);
            odbcAccess.InsertUpdate();
        } catch (Exception e) {
            LOGGER.error("EXCEPTION: insertNotificationForTenant", e);
        }
    }

    /**
     * A non-zero id means delete that row and zero means insert the email; for example, elements
     * {id 5} and {id 0, email a} delete row 5 and insert a. A null array does nothing. Each
     * element uses its own connection, so one failure does not stop the rest.
     */
    static public void insertDeleteNotifications(TenantNotification[] notifications, long tenantId) {
        if (notifications != null) {
            for (TenantNotification notification : notifications) {
                if (notification.getId() != 0) {
                    deleteNotificationForTenant(tenantId, notification.getId());
                } else {
                    insertNotificationForTenant(tenantId, notification.getEmail());
                }
            }
        }
    }
}
