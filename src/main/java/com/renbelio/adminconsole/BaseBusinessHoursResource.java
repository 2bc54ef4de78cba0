/*
 * Serves get, create-or-update and delete of a tenant's business-hours profile as JSON over
 * Restlet. Each handler first asks the subclass to fill tenantId and profileId, stopping if that
 * fails, and then calls the tenant access check. It then calls BusinessHoursDetails and reports
 * the outcome in MsgType and Status fields, always with HTTP 200. A shared Gson instance converts
 * the detail object, writing dates as yyyy-mm-dd and times as HH:mm.
 */
package com.renbelio.adminconsole;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.renbelio.adminconsole.context.TenantContext;

import java.lang.reflect.Type;
import java.sql.Date;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Delete;
import org.restlet.resource.Get;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseBusinessHoursResource extends ServerResource {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseBusinessHoursResource.class);

    public static final String MSG_TYPE = "MsgType";
    public static final String STATUS = "Status";
    /**
     * Both ids stay -1 until extractTenantProfileIds fills them, and every handler reads them only
     * after that call returns true.
     */
    protected long tenantId = -1;
    protected long profileId = -1;
    /**
     * A serializer and a deserializer are registered for each of Date and Time, so one Gson
     * instance covers both directions.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateDeserializer())
            .registerTypeAdapter(Time.class, new TimeDeserializer())
            .registerTypeAdapter(Date.class, new DateSerializer())
            .registerTypeAdapter(Time.class, new TimeSerializer())
            .create();

    @Get
    public void getProfile() {
        if (!extractTenantProfileIds()) {
            return;
        }
        TenantContext.get(this.getRequest()).checkTenantAccess(tenantId);

        JSONObject jsonobj = new JSONObject();
        try {
            // Status starts at 54 and stays there when no detail is found. It becomes 2 when the
            // detail has -1 as both tenant and profile id, and 1 when a real detail is returned.
            jsonobj.put(MSG_TYPE, 83);
            jsonobj.put(STATUS, 54);

            BusinessHoursDetail businessHoursDetail = BusinessHoursDetails.get(tenantId, profileId);

            if (businessHoursDetail != null) {
                if ((businessHoursDetail.getTenantId() == -1) && businessHoursDetail.getProfileId() == -1) {
                    jsonobj.put(STATUS, 2);
                } else {
                    // The detail passes through Gson to a string and then into org.json, so the
                    // custom date and time formats show up in the reply.
                    JSONObject detailsJson = new JSONObject(gson.toJson(businessHoursDetail));
                    jsonobj.put("BusinessHourDetails", detailsJson);
                    jsonobj.put(STATUS, 1);
                }
            }
        } catch (JSONException ex) {
            // The log tag names handleGet, but it is logged from getProfile; any JSON error is
            // logged and a partly filled object is still sent.
            LOGGER.error("EXCEPTION: BusinessHoursResource::handleGet", ex);
        }

        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(jsonobj);
        getResponse().setEntity(rep);
    }

    @Post
    public Representation createUpdate(Representation entity) {
        if (!extractTenantProfileIds()) {
            return null;
        }
        TenantContext.get(this.getRequest()).checkTenantAccess(tenantId);

        // The body is read as a form whose first parameter name is the whole JSON text, with no
        // value; this means the client posts the JSON as an unkeyed form field.
        Form postForm = new Form(entity);
        if (postForm.isEmpty()) {
            LOGGER.error("BusinessHoursResource::accept Post form empty");
            getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            return null;
        }
        Parameter parameter = postForm.get(0);
        String jsonString = parameter.getName();
        JSONObject jsonobj = new JSONObject();
        BusinessHoursDetail businessHoursDetail;

        // Malformed JSON or an unparseable date or time ends the request with 400 and a null
        // entity.
        try {
            businessHoursDetail = gson.fromJson(jsonString, BusinessHoursDetail.class);
        } catch (Exception ex) {
            LOGGER.error("EXCEPTION: BusinessHoursResource::accept", ex);
            getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            return null;
        }

        // Ids from the URL overwrite any ids in the posted JSON, so a body cannot target another
        // tenant or profile.
        businessHoursDetail.setTenantId(tenantId);
        businessHoursDetail.setProfileId(profileId);
        JSONResponse response = BusinessHoursDetails.createUpdate(businessHoursDetail);
        // On status 1 the record is read back so the reply shows what was stored; any other status
        // leaves the detail out and only echoes the status and message type.
        businessHoursDetail = (response.getStatus() == 1) ?
            BusinessHoursDetails.get(tenantId, profileId) : null;
        try {
            if (businessHoursDetail != null) {
                JSONObject detailsJson = new JSONObject(gson.toJson(businessHoursDetail));
                jsonobj.put("BusinessHourDetails", detailsJson);
            }
            jsonobj.put(STATUS, response.getStatus());
            jsonobj.put(MSG_TYPE, response.getMsgType());
        } catch (Exception ex) {
            LOGGER.error("EXCEPTION: BusinessHoursResource::accept", ex);
        }

        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(jsonobj);
        getResponse().setEntity(rep);
        return rep;
    }

    @Delete
    public void deleteProfile() {
        if (!extractTenantProfileIds()) {
            return;
        }
        TenantContext.get(this.getRequest()).checkTenantAccess(tenantId);

        JSONObject jsonobj = new JSONObject();
        // The status from BusinessHoursDetails.delete goes into the reply unchanged, beside
        // message type 85.
        int status = BusinessHoursDetails.delete(tenantId, profileId);

        try {
            jsonobj.put(MSG_TYPE, 85);
            jsonobj.put(STATUS, status);
        } catch (JSONException ex) {
            LOGGER.error("EXCEPTION:", ex);
        }

        getResponse().setStatus(Status.SUCCESS_OK);
        Representation rep = new JsonRepresentation(jsonobj);
        getResponse().setEntity(rep);
    }

    /**
     * Implementations must set tenantId and profileId and return true, or set the error response
     * themselves and return false, because callers just return.
     */
    protected abstract boolean extractTenantProfileIds();

    protected void handleClientErrorBadRequest() {
        getResponse().setStatus(Status.CLIENT_ERROR_BAD_REQUEST);
    }

    private static class DateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // java.sql.Date.toString always gives yyyy-mm-dd.
            return new JsonPrimitive(src.toString());
        }
    }

    private static class TimeSerializer implements JsonSerializer<Time> {
        @Override
        public JsonElement serialize(Time time, Type typeOfSrc, JsonSerializationContext context) {
            // Only hours and minutes are written, in the JVM default time zone, so seconds are
            // lost: 09:30:45 becomes "09:30".
            Date date = new Date(time.getTime());
            DateFormat df = new SimpleDateFormat("HH:mm");
            return new JsonPrimitive(df.format(date));
        }
    }

    private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return Date.valueOf(json.getAsString());
        }
    }

    private static class TimeDeserializer implements JsonDeserializer<Time> {
        @Override
        public Time deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Adds ":00" so the HH:mm text fits Time.valueOf's hh:mm:ss form. "09:30" becomes
            // 09:30:00, while input that already has seconds makes valueOf throw.
            return Time.valueOf(json.getAsString() + ":00");
        }
    }
}
