/*
 * Answers GET on a tenant's profiles route by decoding the tenant name from the path, resolving it
 * to an id and loading that tenant's profile rows. The rows are sent back inside a JSONResponse.
 * getTenantsList and getMsgType supply the only listing-specific parts; handleGet does the rest.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class ProfilesResource extends ServerResource {

	/**
	 * The tenant's rows that this resource lists.
	 */
	JSONArray getTenantsList(Long tenantId) throws Exception {
		return Profiles.getTenantsProfiles(tenantId);
	}

	int getMsgType() {
		return JSONResponse.MSG_GET_PROFILES;
	}

	/**
	 * Gets all profiles.
	 */
	@Get
	public void handleGet() {

		LoggerI log = Log5jImp.getInstance();
		
		try{

			String lvTenantName = null;
			try {
				// Decodes percent escapes and '+', so "My%20Team" becomes "My Team"; the raw
				// attribute is used only if UTF-8 is reported as unsupported.
				lvTenantName = URLDecoder.decode((String)getRequest().getAttributes().get("tenantName"), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				lvTenantName = (String)getRequest().getAttributes().get("tenantName");
			}

			log.debug("PROFILES:  HandleGet Returning all profiles for a tenant [%s]", lvTenantName);

			Long tenantId = Tenants.getTenantId(lvTenantName);
			JSONArray lvArrayOfProfiles = getTenantsList(tenantId);
			JSONResponse lvResponse = new JSONResponse();
			lvResponse.setMsgType(getMsgType());


			// Only a null list gives RESULT_EMPTY with no "array"; an empty list still reports
			// RESULT_SUCCESS with an empty array.
			if( lvArrayOfProfiles == null ) {
				lvResponse.setStatus(JSONResponse.RESULT_EMPTY);
			}else {
				lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
				lvResponse.setmJSArray(lvArrayOfProfiles);
			}

			getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);

			// transform the internal response to the right output repesentation
			Representation rep = new JsonRepresentation(lvResponse.toJSON());

			getResponse().setEntity(rep);

		} catch ( Exception e ){
			// Any exception from decoding, lookup or building the reply ends as status 500 with no
			// entity set.
			log.exception(e, "EXCEPTION handleGet profiles");
			getResponse().setStatus(org.restlet.data.Status.SERVER_ERROR_INTERNAL);
		}
	}
}
