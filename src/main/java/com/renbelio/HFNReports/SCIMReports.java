/*
 * A Restlet resource that answers GET requests by reading five query parameters, logging them, and
 * replying 200 with the plain-text body SUCCESS.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;
import org.restlet.resource.ServerResource;

public class SCIMReports extends ServerResource
{
	@Get
	public void handleGet()
	{
		// getFirstValue takes the first value when a parameter repeats and gives null when the
		// parameter is absent.
		Form form = getRequest().getResourceRef().getQueryAsForm();
		String reportId = form.getFirstValue("reportId");
		String type = form.getFirstValue("type");
	    String groupName = form.getFirstValue("groupName");
		String year = form.getFirstValue("year");
	    String sortType = form.getFirstValue("sortType");

	    LoggerI log = Log5jImp.getInstance();
	    log.debug("SCIMReports reportId [%s] type[%s] groupName[%s] year[%s] sortType[%s]", reportId, type, groupName, year, sortType);
	    
	    // Status and body are the same for every request, whatever the parameters hold.
	    getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);
	    Representation rep = new StringRepresentation("SUCCESS", MediaType.TEXT_PLAIN);
	    getResponse().setEntity(rep);
	    }
}
