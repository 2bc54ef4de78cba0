/*
 * Serves a single social item as JSON over REST, with its data, its tags and the name of the user
 * working it. handleGet reads tenantId and itemId from the request attributes and getItem loads
 * and maps one database row. The handler answers 200 with the item, 404 when nothing is found, or
 * 500 on an error. doOptions answers preflight requests with cross-origin headers.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;
import java.sql.ResultSet;

import org.restlet.data.Form;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.ServerResource;

public class HistoryResource extends ServerResource {

    @Options
    public void doOptions(Representation entity) {
        // Restlet keeps extra HTTP headers in a Form under this response attribute. One is created
        // and stored when none exists yet, so the headers added below are sent.
        Form responseHeaders = (Form) getResponse().getAttributes().get("org.restlet.http.headers");
        if (responseHeaders == null) {
            responseHeaders = new Form();
            getResponse().getAttributes().put("org.restlet.http.headers", responseHeaders);
        }

        responseHeaders.add("Access-Control-Allow-Origin", "*");
        responseHeaders.add("Access-Control-Allow-Methods",
                "POST,OPTIONS");
        responseHeaders.add("Access-Control-Allow-Headers",
                "Content-Type,Authorization");
        responseHeaders.add("Access-Control-Allow-Credentials", "true");
        // Browsers may cache this preflight answer for 60 seconds.
        responseHeaders.add("Access-Control-Max-Age", "60");

    }

    @Get
    public void handleGet() {
        LoggerI log = Log5jImp.getInstance();
        try {
            log.debug("HistoryResource:");
            
            // Both path values arrive URL-encoded. A tenantId that is not a number throws, which
            // becomes a 500 response.
            Long tenantId = Long.parseLong(URLDecoder.decode((String) getRequest().getAttributes().get("tenantId"),"UTF-8"));
            String itemId = URLDecoder.decode((String) getRequest().getAttributes().get("itemId"), "UTF-8");
            log.debug("HistoryResource: tenantId[%s] itemId[%s] ",tenantId.toString(), itemId);
            
            Item lvItem = getItem(tenantId,itemId);
            // getItem also returns null when the driver is missing or no connection could be made,
            // so those cases answer 404 as well.
            if (lvItem == null) {
                getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
                return;
            }

            getResponse().setStatus(Status.SUCCESS_OK);
            
            Representation rep = new JsonRepresentation(lvItem.toJSON());
            getResponse().setEntity(rep);
        } catch (Exception e) {
            log.exception(e, "EXCEPTION: HistoryResource");
            getResponse().setStatus(Status.SERVER_ERROR_INTERNAL);
        }
    }
    
    
    /**
     * Returns the item for this tenant and id, or null when there is no matching row, no driver or
     * no connection. Query errors are logged and rethrown to the caller after the connection is
     * closed.
     */
    public Item getItem(Long tenantId, String itemId) throws Exception {

        LoggerI log = Log5jImp.getInstance();
        log.debug("TenantId[%s]:  getItem [%s]", tenantId.toString(), itemId);

        try {
            Class.forName("com.mysql.jdbc.Driver");
        } catch (ClassNotFoundException e) {
            log.exception(e, "TenantId[%s]:  getMyItems - EXCEPTION drive name", tenantId.toString());
            return null;
        }
        ODBCAccess odbcAccess = new ODBCAccess();
        if (odbcAccess.ConnectToContext(Reports.mODBCContext)) {
            try {
                // The left joins keep the item even when it has no data, tag or user row; the
                // missing columns then read as null.
                String lvQuery = "SELECT socialitems.id,socialitems.tenantId,socialitems.profileId,socialitems.socialItemId,url,title,"
                        + "publicationId, socialitems.authorAccount, datePublished,mediatype,socialitems.author,socialitems.influenceScore,socialitems.relevancy, startTime, workedById, dispositionId , wasResponded, "
                        + " socialitemsdata.fullData, socialitemsdata.replyData, "
                        + "socialitems.personId, socialitems.authorId,socialitemstags.manualSentiment, socialitemstags.manualSpam,socialitemstags.spamScore, socialitemstags.sentimentScore,socialitemstags.manualIssue,socialitemstags.autoIssue,"
                        + "users.fname,users.lname "
                        + "FROM socialitems LEFT JOIN socialitemsdata ON socialitems.Id = socialitemsdata.Id  "
                        + "LEFT JOIN socialitemstags ON  socialitemstags.socialitemid =  socialitems.id "
                        + "LEFT JOIN users ON users.id = socialitems.workedById "
                        + " WHERE socialitems.tenantId = ? AND socialitems.id = ? ";

                log.debug("TenantId[%s]:  getMyItems query [%s] ", tenantId.toString(), lvQuery);

                odbcAccess.CreatePrepareStatement(lvQuery);
                // Tenant id
                odbcAccess.SetField(1, tenantId);
                odbcAccess.SetField(2, itemId);

                ResultSet r = odbcAccess.Select();

                Double lvSentiment = -2.0;
                Double lvSpam = -2.0;
                long lvClusterId = -1;
                String lvTMP = null;
                
                // Only the first row is mapped; any further rows produced by the joins are
                // ignored.
                if (!r.next()) {
                    return null;
                }

                Item lvItem = new Item();

                lvItem.setId(r.getString("id"));
                lvItem.setTenantId(r.getString("tenantId"));
                lvItem.setProfileId(r.getString("profileId"));
                lvItem.setSocialItemId(r.getString("socialItemId"));
                lvItem.setUrl(r.getString("url"));               
                lvItem.setTitle(r.getString("title"));               
                lvItem.setPublicationId(r.getString("publicationId"));
                lvItem.setAuthorAccount(r.getString("authorAccount"));
                lvItem.setDatePublished(r.getString("datePublished"));
                lvItem.setMediatype(r.getInt("mediatype"));
                lvItem.setAuthor(r.getString("author"));
                lvItem.setInfluenceScore(r.getDouble("influenceScore"));
                lvItem.setRelevancy(r.getDouble("relevancy"));
                lvItem.setStartTime(r.getLong("startTime"));
                lvItem.setWorkedById(r.getLong("workedById"));
                lvItem.setDispositionId(r.getString("dispositionId"));
                lvItem.setWasResponded(r.getLong("wasResponded"));

                lvItem.setItemStartData(r.getString("fullData"));
                lvItem.setItemResponseData(r.getString("replyData"));
                // The worker's name is set only when a joined user row supplies a first name.
                if (r.getString("fname") != null)
                    lvItem.setLockByName(r.getString("fname") + " " + r.getString("lname"));
                
                
                try {
                    // A manual sentiment wins over the computed score unless it is null or the
                    // literal text "null". With manualSentiment "0.5" the item gets 0.5. With null
                    // it gets sentimentScore, which getDouble reads as 0.0 when that column is SQL
                    // NULL. An unparsable value sets 0.0.
                    lvTMP = r.getString("manualSentiment");
                    if (lvTMP == null || lvTMP.equalsIgnoreCase("null")) {
                        lvSentiment = r.getDouble("sentimentScore");
                    } else {
                        lvSentiment = Double.parseDouble(lvTMP);
                    }
                    lvItem.setSentiment(lvSentiment);
                } catch (Exception e) {
                    lvItem.setSentiment(0.0);
                }

                try {
                    // Spam follows the same rule: manualSpam when present, otherwise spamScore,
                    // and 0.0 on a parse failure.
                    lvTMP = r.getString("manualSpam");
                    if (lvTMP == null || lvTMP.equalsIgnoreCase("null")) {
                        lvSpam = r.getDouble("spamScore");
                    } else {
                        lvSpam = Double.parseDouble(lvTMP);
                    }
                    lvItem.setSpam(lvSpam);
                } catch (Exception e) {
                    lvItem.setSpam(0.0);
                }

                try {
                    // The cluster id comes from manualIssue when present, otherwise from
                    // autoIssue; any failure sets -1.
                    lvTMP = r.getString("manualIssue");
                    if (lvTMP == null || lvTMP.equalsIgnoreCase("null")) {
                        lvClusterId = r.getLong("autoIssue");
                    } else {
                        lvClusterId = Long.parseLong(lvTMP);
                    }
                    lvItem.setCluserId(lvClusterId);
                } catch (Exception e) {
                    lvItem.setCluserId(-1L);
                }

                lvItem.setAuthorId(r.getString("authorId"));
                lvItem.setPersonId(r.getString("personId"));
                
                return lvItem;

            } catch (Exception e) {
                log.exception(e, "TenantId[%s]: getItems - EXCEPTION select", tenantId.toString());
                // Rethrowing lets handleGet report a server error, and the finally block still
                // disconnects first.
                throw e;
            } finally {
                odbcAccess.Disconnect();
            }
        }
        return null;
    }

}
