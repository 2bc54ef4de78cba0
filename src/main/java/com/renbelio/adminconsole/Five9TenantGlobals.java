/*
 * Handles a POST that updates one tenant's global settings, taking the tenant name from the URL
 * path and ignoreAgentInteractionLimit from the form body. On success the JSON envelope also
 * carries the tenant's current record from Tenants.getTenant, otherwise ERROR_UPDATING_GLOBALS.
 * The HTTP status is 200 either way, so callers must read the status inside the JSON.
 */
package com.renbelio.adminconsole;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Status;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;

public class Five9TenantGlobals  extends ServerResource {
	@Post
  public Representation accept(Representation entity) {
  	LoggerI log= Log5jImp.getInstance();
  	String 					tenantName;
  	Long 						tenantId;
  	JSONResponse		lvResponse = null;
  	boolean					lvGlobalsUpdated= false;
  	boolean					lvParseFailed= false;
  	JSONArray				lvArrayOfTenants;
  	// Defaults used when the form omits the field; vccDispositionOnly is never changed here, so
  	// each update writes 0.
  	int 						ignoreAgentInteractionLimit= 1;
  	int 						vccDispositionOnly= 0;


  	log.debug("");
    log.debug(" * F9 - TENANTS:  HandlePOST update a tenant's global settings");

    tenantName= (String) getRequest().getAttributes().get("tenantName");

    try {
			// The path attribute arrives URL-encoded, for example Acme%20Corp becomes Acme Corp
			// before the id lookup.
			tenantName= URLDecoder.decode(tenantName, "UTF-8");
		} 
    catch (UnsupportedEncodingException e) {
    	log.exception(e, "Exception decoding tenant name");
		}

    tenantId= (long) -1;

    if (tenantName != null) {
    	tenantId= Tenants.getTenantId(tenantName);
    }

    Form lvPostForm= new Form(entity);

    if(lvPostForm != null) {
	    for(Parameter parameter : lvPostForm) {
	    	log.debug("Param Name: %s", parameter.getName());
	    	try {
		    	// Both the name match and getFirstValue with true ignore case, so a repeated field
		    	// uses its first value; a value such as abc throws NumberFormatException and marks
		    	// the parse as failed.
		    	if (parameter.getName().compareToIgnoreCase("ignoreAgentInteractionLimit") == 0)
		    		ignoreAgentInteractionLimit= Integer.parseInt(lvPostForm.getFirstValue("ignoreAgentInteractionLimit", true));
	    	}
	    	catch(Exception e) {
	    		lvParseFailed= true;
	    	}
	    }
    }

    log.debug("Params name id [%d] name [%s] ignoreAgentInteractionLimit [%d] vccDispositionOnly [%d]", tenantId, tenantName, ignoreAgentInteractionLimit, vccDispositionOnly);

		lvResponse= new JSONResponse();
		lvResponse.setMsgType(JSONResponse.MSG_UPDATE_GLOBALS);
		// A failed parse short-circuits, so updateTenantGlobals is not called at all.
		lvGlobalsUpdated= !lvParseFailed && Tenants.updateTenantGlobals(tenantId, ignoreAgentInteractionLimit, vccDispositionOnly);

		if(lvGlobalsUpdated == false) {
			lvResponse.setStatus(JSONResponse.ERROR_UPDATING_GLOBALS);
		}
		else {
			lvArrayOfTenants= Tenants.getTenant(tenantName);
			lvResponse.setmJSArray(lvArrayOfTenants);
			lvResponse.setStatus(JSONResponse.RESULT_SUCCESS);
		}

    getResponse().setStatus(Status.SUCCESS_OK);

    Representation rep = new JsonRepresentation(lvResponse.toJSON());

    getResponse().setEntity(rep);

    return rep;
  }  //public Representation accept(Representation entity)
}
