/*
 * Serves dashboard report data over Restlet for one tenant, answering CORS preflight, GET and
 * POST. GET reads its parameters from the query string and POST reads them from a URL-encoded form
 * body. Each parameter that is missing or unparsable keeps a default of -1 ("Unknown" and 0 for
 * the timezone fields). Both then call handleTemplateDataRequests, which switches on the template
 * id to one report class and fills a SCIMResponse, and toAnswer stamps that response with the
 * screen and dashboard ids and turns it into the JSON entity. Every response header goes through
 * getMessageHeaders.
 */
package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.net.URLDecoder;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.Message;
import org.restlet.data.Form;
import org.restlet.data.Header;
import org.restlet.engine.adapter.HttpResponse;
import org.restlet.ext.json.JsonRepresentation;
import org.restlet.representation.Representation;
import org.restlet.resource.Get;
import org.restlet.resource.Options;
import org.restlet.resource.Post;
import org.restlet.resource.ServerResource;
import org.restlet.util.Series;

/**
 * Holds no instance fields, so each handler works only through getRequest(), getResponse() and its
 * own locals.
 */
public class SCIMDashboardReports extends ServerResource 
{
	/**
	 * Attribute key under which Restlet keeps the extra response headers. Of the headers added to
	 * the Series stored here, Restlet 2.5 sends only the non-standard ones (no Access-Control-*).
	 */
	private static final String HEADERS_KEY = "org.restlet.http.headers";
	
	/**
	 * Template ids matched against the dashboardTemplateId parameter in
	 * handleTemplateDataRequests; some ids share a branch, and an id with no case, such as the
	 * default -1, yields an empty SCIMResponse.
	 */
	static final int PROFILE_SUMMARY = 1;
	static final int INFLUENCE_RELEVANCY = 2;
	static final int DISPOSITION_SUMMARY = 3;
	static final int VOLUME_TREND = 5;
	static final int VOLUME_MEDIA = 6;
	static final int VOLUME_CLUSTER = 7;
	static final int TOP_SOURCES = 8;
	static final int GROUP_SLA = 10;
	static final int CLUSTERS_SENTIMENT = 11;
	static final int SPAM_SUMMARY = 12;
	static final int AGENTS_SLA = 13;
	static final int AGENTS_OUTREACHED = 14;
	static final int SUGGESTED_CLUSTERS = 20;
	static final int VOLUME_BY_ATTRIBUTE = 30;	
	static final int TOP_PROFILES = 35;
	static final int TOP_PROFILES_RETWEET = 36;	
	static final int AGENT_HOME_TOTALS = -500;
	
	/**
	 * Returns the header Series for a message, from the HTTP call when there is one and otherwise
	 * from the attribute map; the unchecked casts assume anything stored under HEADERS_KEY is a
	 * Series<Header>.
	 */
	@SuppressWarnings("unchecked")
	static Series<Header> getMessageHeaders(Message message)
	{
		// An HTTP response's own header Series is written to the wire as is.
		if (message instanceof HttpResponse) {
			return ((HttpResponse) message).getHttpCall().getResponseHeaders();
		}
		// Get or create the Headers attribute
		ConcurrentMap<String, Object> attrs = message.getAttributes();
		Series<Header> headers = (Series<Header>) attrs.get(HEADERS_KEY);

		if (headers == null) {
			headers = new Series<Header>(Header.class);
			// putIfAbsent returns the Series another thread stored first, if any; taking that one
			// instead of the new one keeps all added headers in a single stored Series.
			Series<Header> prev = (Series<Header>) attrs.putIfAbsent(HEADERS_KEY, headers);
			if (prev != null) {
				headers = prev;
			}
		}
		return headers;
	}

	
	
	/**
	 * Answers a CORS preflight by adding five Access-Control headers to the same Series, which
	 * getMessageHeaders fetches again on each call; Max-Age 60 lets a browser reuse this answer
	 * for sixty seconds, and the request entity is not read.
	 */
	@Options
	public void doOptions(Representation entity) 
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("SCIMDashboardReports: HandleOPTIONS 2");				

		getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Methods", "GET,POST,OPTIONS");				
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Headers", "Content-Type,Authorization");
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Credentials", "true");
	 	getMessageHeaders(getResponse()).add("Access-Control-Max-Age","60");
	 	log.debug("SCIMDashboardReports: HandleOPTIONS Allow - origin 3");	 			
	}
	
	@Get
	public void handleGet()
	{
		LoggerI log = Log5jImp.getInstance();
		log.debug("SCIMDashboardReports: Handle Get Request");		

		// The tenant id comes from the route attribute and is parsed outside the try below, so a
		// missing or non-numeric value throws NumberFormatException out of handleGet instead of
		// being logged as Invalid Params.
		Long tenantId = Long.parseLong((String)getRequest().getAttributes().get("tenantId"));
		
		log.debug("SCIMDashboardReports: tenantId[%s]", tenantId.toString());

		// A value of -1 marks a filter the caller did not give; the report branches below turn it
		// into text such as "All" for the profile.
		Integer templateId = -1;
		String virtualScreenId = null;
		
		Long dashBoardId = -1L;
		Long filterReportDateRangeStart = -1L;
		Long filterReportDateRangeEnd = -1L;
		Integer filterDataIntervals = -1;
		Long filterGroupId = -1L;
		Long filterProfileId = -1L;
		Long filterClusterId = -1L;
		Long filterDispositionId = -1L;
		int filterInfluenceScore = -1;
		int filterSPAM = -1;
		int filterSentiment = -1;
		String timezone = "Unknown";
		int timezoneOffset = 0;
		
		JSONArray attributes = null;
		JSONObject mediaTypes = null;
		Form form = null;
		
		try
		{
			// Parameters come from the URL query here; handlePOST reads the same names from the
			// body.
			form = getRequest().getResourceRef().getQueryAsForm();		
			log.debug("SCIMDashboardReports: tenantId[%s] FORM [%s]", tenantId.toString(), form.toString());

			// The template id, dashboard id, group id and profile id have no inner try, so the
			// first of them that fails jumps to the outer catch and skips everything after it. For
			// example, a query without filterGroupId leaves the profile, cluster and other filters
			// at -1, timezone "Unknown", offset 0, and both JSON filters null.
			templateId = Integer.parseInt(form.getFirstValue("dashboardTemplateId"));
			
			virtualScreenId = form.getFirstValue("virtualScreenId");
			dashBoardId = Long.parseLong(form.getFirstValue("dashboardId"));
			
			try
			{
				// Optional parameter: the empty catch keeps the default -1 when the value is
				// absent or not a number, and parsing goes on with the next one.
				filterReportDateRangeStart = Long.parseLong(form.getFirstValue("filterReportDateRangeStart"));
			}
			catch(Exception e)
			{
			}
			
			try
			{
				filterReportDateRangeEnd = Long.parseLong(form.getFirstValue("filterReportDateRangeEnd"));
			}
			catch(Exception e)
			{
			}
			
			try
			{
				filterDataIntervals = Integer.parseInt(form.getFirstValue("filterDataIntervals"));
			}
			catch(Exception e)
			{
			}
			
			filterGroupId = Long.parseLong(form.getFirstValue("filterGroupId"));
			
			filterProfileId = Long.parseLong(form.getFirstValue("filterProfileId"));
			
			try
			{
				filterClusterId = Long.parseLong(form.getFirstValue("filterClusterId"));
			}
			catch(Exception e)
			{
			}
			
			try
			{
				filterDispositionId = Long.parseLong(form.getFirstValue("filterDispositionId"));
			}
			catch(Exception e)
			{
			}
			
			try
			{
				filterInfluenceScore = Integer.parseInt(form.getFirstValue("filterInfluenceScore"));
			}
			catch(Exception e)
			{
			}
			
			try
			{
				filterSPAM = Integer.parseInt(form.getFirstValue("filterSPAM"));
			}
			catch(Exception e)
			{
			}
			
			
			try
			{
				filterSentiment = Integer.parseInt(form.getFirstValue("filterSentiment"));
			}
			catch(Exception e)
			{
			}
			
			try
			{
				// A missing timezone makes URLDecoder.decode throw, so the value stays "Unknown"
				// and the exception is logged.
				timezone = URLDecoder.decode(form.getFirstValue("timezone"), "UTF-8");
			}
			catch(Exception e)
			{
				log.exception(e, "SCIMAdminDashboardReports:  Invalid timezone");					
			}	
			
			
			try
			{
				timezoneOffset = Integer.parseInt(form.getFirstValue("timezoneOffset"));
			}
			catch(Exception e)
			{
				log.exception(e, "SCIMAdminDashboardReports:  Invalid timezoneOffset");					
			}						
			
			try
			{
				// The true argument matches the parameter name without regard to case; a missing
				// value makes decode throw, and the catch below leaves attributes null.
				String sjsonAttributes = URLDecoder.decode(form.getFirstValue("filterAttributes", true), "UTF-8");
				
				if (sjsonAttributes != null)
				{
					attributes = new JSONArray(sjsonAttributes);
					
					log.debug("GOT DAshboard Attributes [%s]", attributes.toString());
				}
			}
			catch(Exception e)
			{
				log.exception(e, "SCIMAdminDashboardReports:  Invalid attributes");
				attributes = null;
			}						
			
			try
			{
				// Parsed as a JSON object; when the parameter is absent or is not valid JSON,
				// mediaTypes stays null and each report branch gets its media type from that null.
				String smediaAttributes = URLDecoder.decode(form.getFirstValue("filterMediaTypes", true), "UTF-8");
				
				if (smediaAttributes != null)
				{
					log.debug("GOT Dashboard mediaTypes Before PARSE[%s]", smediaAttributes);
					
					mediaTypes = new JSONObject(smediaAttributes);
					
					log.debug("GOT Dashboard mediaTypes [%s]", mediaTypes.toString());
				}
			}
			catch(Exception e)
			{
				log.exception(e, "EXCEPTION: SCIMAdminDashboardReports:  Invalid mediaTypes");
				mediaTypes = null;				
			}	
				

		}
		catch(Exception e)
		{
			log.exception(e, "SCIMDashboardReports: Invalid Params");		
		}
		
		// Each value logged here is non-null even after a parse failure, because all the boxed
		// locals start at a default.
		log.debug("SCIMDashboardReports: GET tenantId[%s] virtualScreenId [%s] dashBoardId[%s] templateId[%d] timezone[%s] timezoneOffset[%d] filterClusterId[%s] filterProfileId[%s]", tenantId.toString(), virtualScreenId, dashBoardId.toString(), templateId, timezone, timezoneOffset, filterClusterId.toString(), filterProfileId.toString());		
		
		// Only the origin header is added to real requests; the other Access-Control headers are
		// sent only on the preflight.
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
		
		// Status is 200 whatever happened while parsing; a bad request still gets whatever report
		// the switch builds from the defaults.
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);	
		JsonRepresentation rep = null;

		SCIMResponse lvResponse = handleTemplateDataRequests(tenantId, templateId, filterReportDateRangeStart, filterReportDateRangeEnd, filterDataIntervals, filterGroupId, filterProfileId, filterClusterId, filterDispositionId, filterInfluenceScore, filterSPAM, filterSentiment, timezone, timezoneOffset, attributes, mediaTypes);
		// toAnswer adds the screen and dashboard ids to the report before it becomes the JSON
		// entity.
		rep = new JsonRepresentation(toAnswer(lvResponse, form, templateId, virtualScreenId, dashBoardId));
			
		getResponse().setEntity(rep);
	}
	
	
	@Post
	public Representation handlePOST(Representation entity)
	{
		JsonRepresentation lvRep = null;
		
		LoggerI log = Log5jImp.getInstance();
		log.debug("SCIMDashboardReports: Handle POST REquest");		
	
		Long tenantId = Long.parseLong((String)getRequest().getAttributes().get("tenantId"));
		
		log.debug("SCIMDashboardReports: tenantId[%s]", tenantId.toString());
		
		Integer templateId = -1;
		String virtualScreenId = null;
		
		Long dashBoardId = -1L;
		Long filterReportDateRangeStart = -1L;
		Long filterReportDateRangeEnd = -1L;
		Integer filterDataIntervals = -1;
		Long filterGroupId = -1L;
		Long filterProfileId = -1L;
		Long filterClusterId = -1L;
		Long filterDispositionId = -1L;
		int filterInfluenceScore = -1;
		int filterSPAM = -1;
		int filterSentiment = -1;
		String timezone = "Unknown";
		int timezoneOffset = 0;
		
		JSONArray attributes = null;
		JSONObject mediaTypes = null;
		Form form = null;
		
		try
		{
			// Reads the parameters from the URL-encoded request body rather than the query string.
			form = new Form(entity);		
			
			// Unlike GET, all thirteen numeric parameters are required in one block. The first one
			// that fails skips the rest, including timezone and both JSON filters. For example, a
			// body without filterClusterId leaves the cluster, disposition, influence, SPAM and
			// sentiment filters at -1, timezone "Unknown" and attributes null.
			templateId = Integer.parseInt(form.getFirstValue("dashboardTemplateId"));
			virtualScreenId = form.getFirstValue("virtualScreenId");
			dashBoardId = Long.parseLong(form.getFirstValue("dashboardId"));
			filterReportDateRangeStart = Long.parseLong(form.getFirstValue("filterReportDateRangeStart"));
			filterReportDateRangeEnd = Long.parseLong(form.getFirstValue("filterReportDateRangeEnd"));		
			filterDataIntervals = Integer.parseInt(form.getFirstValue("filterDataIntervals"));		
			filterGroupId = Long.parseLong(form.getFirstValue("filterGroupId"));			
			filterProfileId = Long.parseLong(form.getFirstValue("filterProfileId"));			
			filterClusterId = Long.parseLong(form.getFirstValue("filterClusterId"));
			filterDispositionId = Long.parseLong(form.getFirstValue("filterDispositionId"));
			filterInfluenceScore = Integer.parseInt(form.getFirstValue("filterInfluenceScore"));
			filterSPAM = Integer.parseInt(form.getFirstValue("filterSPAM"));
			filterSentiment = Integer.parseInt(form.getFirstValue("filterSentiment"));
			
			try
			{
				timezone = URLDecoder.decode(form.getFirstValue("timezone"), "UTF-8");
			}
			catch(Exception e)
			{
				log.exception(e, "SCIMAdminDashboardReports:  Invalid timezone");					
			}			
			
			try
			{
				timezoneOffset = Integer.parseInt(form.getFirstValue("timezoneOffset"));
			}
			catch(Exception e)
			{
				log.exception(e, "SCIMAdminDashboardReports:  Invalid timezoneOffset");					
			}						
			
			try
			{
				// The lookup here matches case exactly, unlike GET. Decoded text of five
				// characters or fewer, such as "[]" or "null", is never parsed and leaves
				// attributes null.
				String sjsonAttributes = URLDecoder.decode(form.getFirstValue("filterAttributes"), "UTF-8");
				
				if (sjsonAttributes != null && sjsonAttributes.length() > 5)
				{
					attributes = new JSONArray(sjsonAttributes);
					
					log.debug("GOT DAshboard Attributes [%s]", attributes.toString());
				}
			}
			catch(Exception e)
			{
				log.exception(e, "SCIMAdminDashboardReports:  Invalid attributes");	
				attributes = null;
			}								
			
			try
			{
				String smediaAttributes = URLDecoder.decode(form.getFirstValue("filterMediaTypes"), "UTF-8");
				
				if (smediaAttributes != null)
				{
					mediaTypes = new JSONObject(smediaAttributes);
					
					log.debug("GOT Dashboard mediaTypes [%s]", mediaTypes.toString());
				}
			}
			catch(Exception e)
			{
				log.exception(e, "SCIMAdminDashboardReports:  Invalid mediaTypes");
				mediaTypes = null;				
			}	

		}
		catch(Exception e)
		{
			log.exception(e, "SCIMDashboardReports: Invalid Params");		
		}
		
		log.debug("SCIMDashboardReports: POST tenantId[%s] virtualScreenId [%s] dashBoardId[%s] templateId[%d] timezone[%s] timezoneOffset[%d] filterClusterId[%s] filterProfileId[%s]", tenantId.toString(), virtualScreenId, dashBoardId.toString(), templateId, timezone, timezoneOffset, filterClusterId.toString(), filterProfileId.toString());	
		
		// Same header and status handling as GET: only the origin header, and 200 regardless of
		// parse failures.
		getMessageHeaders(getResponse()).add("Access-Control-Allow-Origin", "*");
		getResponse().setStatus(org.restlet.data.Status.SUCCESS_OK);		
		
		SCIMResponse lvResponse = handleTemplateDataRequests(tenantId, templateId, filterReportDateRangeStart, filterReportDateRangeEnd, filterDataIntervals, filterGroupId, filterProfileId, filterClusterId, filterDispositionId, filterInfluenceScore, filterSPAM, filterSentiment, timezone, timezoneOffset, attributes, mediaTypes);
		lvRep = new JsonRepresentation(toAnswer(lvResponse, form, templateId, virtualScreenId, dashBoardId));
			
		getResponse().setEntity(lvRep);		
		
		
		// The same JSON entity is both set on the response and returned.
		return lvRep;		
	}	
	
	/**
	 * The answer to GET and POST: the report with the request's screen and dashboard ids. The
	 * admin twin answers an AdminReportsResponse instead.
	 */
	JSONObject toAnswer(SCIMResponse lvResponse, Form form, int templateId, String virtualScreenId, long dashBoardId)
	{
		// The ids are set before toJSON so that they appear in the returned object.
		lvResponse.setVirtualScreenId(virtualScreenId);
		lvResponse.setDashBoardId(dashBoardId);
		return lvResponse.toJSON();
	}
	
	/**
	 * One bound of a report window: the dashboard keeps its own window and ignores the requested
	 * range; the admin twin takes the requested bound.
	 */
	long reportPeriod(long requested, long own)
	{
		// For example, with a clock of 1,700,000,000 seconds the callers get an end of
		// 1,700,000,000 and, for a 24-hour window, a start of 1,699,913,600.
		return own;
	}
	
	/**
	 * Builds one SCIMResponse by running the report chosen by templateId. Each branch creates its
	 * report object, fetches the rows into mJSArray1, and sets a filters caption made from the
	 * Utilities display helpers. Trend and total fields are read back from the report object after
	 * its fetch, so they depend on that call running first. A template id with no case returns the
	 * response unfilled.
	 */
	private SCIMResponse handleTemplateDataRequests(Long tenantId, int templateId, long filterReportDateRangeStart, long filterReportDateRangeEnd, int filterDataIntervals, long filterGroupId, long filterProfileId, long filterClusterId, long filterDispositionId, int filterInfluenceScore, int filterSPAM, int filterSentiment, String timezone, int timezoneOffset, JSONArray attributes, JSONObject mediaTypes)
	{
		SCIMResponse lvResponse = new SCIMResponse();		
		
		switch(templateId)
		{
			case AGENT_HOME_TOTALS:
			{
				// The fixed seven-day span is passed to the fetch and also written into the
				// caption, so both change together.
				int lvDaysToReportOn = 7;
				
				AgentHome lvReportData = new AgentHome();
				
				JSONArray lvArraydata = lvReportData.getAgentHomeData(tenantId, filterGroupId, lvDaysToReportOn);
				
				lvResponse.setmJSArray1(lvArraydata);
				
				// Trend and percentage are read from lvReportData after getAgentHomeData, so they
				// describe that fetch; upTrend is set only when the trend is up.
				if (lvReportData.isTrendUp()) {			
					lvResponse.setUpTrend(1);
				}
				lvResponse.setAvg(lvReportData.getPerDiff() );			
			
				String filters = "Profile: ";
				// A profile of -1 (not given) reads "All"; any other id is looked up by name.
				if (filterProfileId == -1L)
				{
					filters += "All";
				}
				else
				{
					filters += Utilities.getProfileName(filterProfileId);
				}
				
				
				filters += ", Period:  Last " + lvDaysToReportOn + " days";				
				lvResponse.setFilters(filters);		
				
				break;				
			}
			// Both ids share this branch and the same profile summary call.
			case PROFILE_SUMMARY:
			case VOLUME_BY_ATTRIBUTE:
			{
				// End is the current time in epoch seconds and start is 86,400 seconds (one day)
				// earlier, which matches the "Last 24 hours" caption.
				Long endPeriod = reportPeriod(filterReportDateRangeEnd, System.currentTimeMillis()/1000L);
			    Long startPeriod = reportPeriod(filterReportDateRangeStart, endPeriod - 86400L);				
				
				ProfileSummary lvSummaryData = new ProfileSummary();	
				
				// mediaTypes is null when the filter was absent or invalid, and the integer
				// computed here feeds both the fetch and the caption.
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);				
								
				JSONArray lvArraydata = lvSummaryData.getProfileSummaryData(tenantId, filterProfileId, startPeriod, endPeriod, lvMediaType);
				lvResponse.setmJSArray1(lvArraydata);
				
				String filters = Utilities.getProfileDisplay(filterProfileId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);
				filters += ", " + " Period:  Last 24 hours";				
				lvResponse.setFilters(filters);				
				
				break;
			}
			case INFLUENCE_RELEVANCY:
			{
				influenceRelevancy lvReportData = new influenceRelevancy();					
				
				Long lvEndTime = reportPeriod(filterReportDateRangeEnd, System.currentTimeMillis()/1000L);
				// The window is 15 × 86,400 = 1,296,000 seconds before now, which matches the
				// "Last 15 days" caption.
				Long  lvStartTime = reportPeriod(filterReportDateRangeStart, lvEndTime - (15 * 86400L));
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);				
				
				JSONArray lvArraydata =   lvReportData.getTotalsForProfile(tenantId, filterProfileId, -1L, lvStartTime, lvEndTime, lvMediaType);
				
				lvResponse.setmJSArray1(lvArraydata);		
				
				String filters = Utilities.getProfileDisplay(filterProfileId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);				
				filters += ", " + " Period:  Last 15 days";				
				lvResponse.setFilters(filters);				
				break;				
			}
			// Fills two arrays: the first comes from the profile and timezone offset with no
			// window, the second from a one-day window. The caption is set between the two fetches
			// and carries no period text.
			case DISPOSITION_SUMMARY:
			{
		        
				DispositionSummary lvReportData = new DispositionSummary();				
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);					
				
				JSONArray lvArraydata = lvReportData.getDispositions(tenantId, filterProfileId, timezoneOffset, lvMediaType);
				lvResponse.setmJSArray1(lvArraydata);
				
				String filters = Utilities.getProfileDisplay(filterProfileId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);					
				lvResponse.setFilters(filters);					
				
				Long endPeriod = reportPeriod(filterReportDateRangeEnd, System.currentTimeMillis()/1000L);
			    Long startPeriod = reportPeriod(filterReportDateRangeStart, endPeriod - 86400L);				
				
				JSONArray lvArraydata2 = lvReportData.getDispositionsForProfile(tenantId, filterProfileId, -1L, startPeriod, endPeriod, false, lvMediaType);
				lvResponse.setmJSArray2(lvArraydata2);				
				
				break;				
			}
			
			// Takes no time window: the fetch gets the timezone offset, cluster and attribute
			// filters. The current total goes into the fastest field as text, next to the trend
			// flag and percentage read after the fetch.
			case VOLUME_TREND:
			{
				LoggerI log = Log5jImp.getInstance();
			    
				VolumeTrend lvReportData = new VolumeTrend();			
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);								
				
				log.debug("");
				log.debug("Volume Trend Dashboard");
				log.debug("");				
				
				JSONArray lvArraydata = lvReportData.getDashboardTrendVolume(tenantId, filterProfileId, filterClusterId, timezoneOffset, attributes, lvMediaType);
				lvResponse.setmJSArray1(lvArraydata);
				
				if (lvReportData.isTrendUp()) {			
					lvResponse.setUpTrend(1);
				}
				lvResponse.setFastest ("" + lvReportData.getCurrentTotal());
				lvResponse.setAvg(lvReportData.getPerDiff() );				
				
				String filters = Utilities.getProfileDisplay(filterProfileId);
				filters += ", " + Utilities.getClusterDisplay(filterClusterId);
				filters += ", " + Utilities.getAttributesDisplay(attributes);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);					
				
				filters += ", Period: 24 hours";
				lvResponse.setFilters(filters);
				
				break;				
			}
			
			// Both ids share this branch. The single profile id is wrapped in a one-element
			// JSONArray, for example [-1] when no profile was given, because getTopSources takes
			// an array of profiles.
			case VOLUME_MEDIA:
			case TOP_SOURCES:
			{
				TopSources lvReportData = new TopSources();		
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);									
				
				JSONArray oneProfileArray = new JSONArray();
				oneProfileArray.put(filterProfileId);
				
				JSONArray lvArraydata = lvReportData.getTopSources(tenantId, oneProfileArray, filterClusterId, lvMediaType);
				lvResponse.setmJSArray1(lvArraydata);
				
				String filters = Utilities.getProfileDisplay( filterProfileId);
				filters += ", " + Utilities.getClusterDisplay(filterClusterId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);					
				filters += ", Period:  Last 24 hours";				
				lvResponse.setFilters(filters);					
				break;				
			}
			
			
			// Groups by the group filter, not the cluster filter, and shows the group in the
			// caption.
			case VOLUME_CLUSTER:
			{
				VolumeClusters lvReportData = new VolumeClusters();				
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);									
				
				JSONArray oneProfileArray = new JSONArray();
				oneProfileArray.put(filterProfileId);				
				
				JSONArray lvArraydata = lvReportData.getCurrentVolume(tenantId, oneProfileArray, filterGroupId, lvMediaType);
				lvResponse.setmJSArray1(lvArraydata);
				
				String filters = Utilities.getProfileDisplay( filterProfileId);
				filters += ", " + Utilities.getGroupDisplay(filterGroupId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);				
				filters += ", Period:  Last 24 hours";				
				lvResponse.setFilters(filters);					
				break;				
			}			
			
			// Makes the same getCurrentVolume call with the same caption as VOLUME_CLUSTER, so
			// both templates get the same data for the same filters.
			case CLUSTERS_SENTIMENT:
			{
				VolumeClusters lvReportData = new VolumeClusters();								

				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);									
				
				JSONArray oneProfileArray = new JSONArray();
				oneProfileArray.put(filterProfileId);								
				
				JSONArray lvArraydata = lvReportData.getCurrentVolume(tenantId, oneProfileArray, filterGroupId, lvMediaType);
				lvResponse.setmJSArray1(lvArraydata);
				
				String filters = Utilities.getProfileDisplay(filterProfileId);
				filters += ", " + Utilities.getGroupDisplay(filterGroupId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);				
				filters += ", Period:  Last 24 hours";				
				lvResponse.setFilters(filters);					
				break;				
			}			
			
			// Passes a one-day window and the timezone offset; the trend, current total and
			// percentage are read back from lvReportData after getSPAMDashboard.
			case SPAM_SUMMARY:
			{			
			    Long lvEndTime= reportPeriod(filterReportDateRangeEnd, System.currentTimeMillis()/1000L);
			    Long lvStartTime = reportPeriod(filterReportDateRangeStart, lvEndTime - 86400L);
			    
				SPAMSummary lvReportData = new SPAMSummary();					
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);									
				
				JSONArray oneProfileArray = new JSONArray();
				oneProfileArray.put(filterProfileId);	
				
				JSONArray lvArraydata =  lvReportData.getSPAMDashboard(tenantId, oneProfileArray, filterClusterId, lvStartTime, lvEndTime, timezoneOffset, lvMediaType);
				lvResponse.setmJSArray1(lvArraydata);
				
				if (lvReportData.isTrendUp()) {			
					lvResponse.setUpTrend(1);
				}
				lvResponse.setFastest ("" + lvReportData.getCurrentTotal());
				lvResponse.setAvg(lvReportData.getPerDiff() );				
				
				String filters = Utilities.getProfileDisplay( filterProfileId);
				filters += ", " + Utilities.getClusterDisplay(filterClusterId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);							
				filters += ", Period:  Last 24 hours";				
				lvResponse.setFilters(filters);					
				break;				
			}			
			
			// Passes the timezone name rather than its offset, together with the attribute
			// filters; the false and the two nulls are fixed arguments of getGroupSLA.
			case GROUP_SLA:
			{
			    Long endPeriod = reportPeriod(filterReportDateRangeEnd, System.currentTimeMillis()/1000L);
			    Long startPeriod = reportPeriod(filterReportDateRangeStart, endPeriod - 86400L);
				
				GroupSLA lvReportData = new GroupSLA();				
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);									
				
				JSONArray lvArraydata = lvReportData.getGroupSLA(tenantId, filterProfileId, filterGroupId, startPeriod, endPeriod, false, null, lvMediaType, timezone, attributes, null);
				lvResponse.setmJSArray1(lvArraydata);
				
				String filters = Utilities.getProfileDisplay( filterProfileId);
				filters += ", " + Utilities.getGroupDisplay(filterGroupId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);				
				filters += ", Period:  Last 24 hours";				
				lvResponse.setFilters(filters);					
				break;				
			}
			
			// After getAgentSLA, the public fields mSlowest and mFastest are read straight from
			// the report and formatted as HH:MM:SS, so this must stay after the fetch.
			case AGENTS_SLA:
			{
				Long endPeriod = reportPeriod(filterReportDateRangeEnd, System.currentTimeMillis()/1000L);
			    Long startPeriod = reportPeriod(filterReportDateRangeStart, endPeriod - 86400L);
				
				AgentSLA lvReportData = new AgentSLA();		
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);										
				
				JSONArray lvArraydata = lvReportData.getAgentSLA(tenantId, filterProfileId, filterGroupId, startPeriod, endPeriod, lvMediaType, timezone);
				lvResponse.setmJSArray1(lvArraydata);
				
				String filters = Utilities.getProfileDisplay(filterProfileId);
				filters += ", " + Utilities.getGroupDisplay(filterGroupId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);				
				filters += ", Period:  Last 24 hours";				
				lvResponse.setFilters(filters);					
				
				lvResponse.setSlowest(Utilities.formatIntoHHMMSS(lvReportData.mSlowest, true));
				lvResponse.setFastest(Utilities.formatIntoHHMMSS( lvReportData.mFastest, true));				
				
				break;				
			}						
			
			// Uses the same AgentSLA class as AGENTS_SLA but a different call.
			case AGENTS_OUTREACHED:
			{
				Long endPeriod = reportPeriod(filterReportDateRangeEnd, System.currentTimeMillis()/1000L);
			    Long startPeriod = reportPeriod(filterReportDateRangeStart, endPeriod - 86400L);
					
				AgentSLA lvReportData = new AgentSLA();		
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);										

				// need total outreached for this and last period
				JSONArray lvArraydata = lvReportData.getAgentOutreachTotals(tenantId, filterProfileId, filterGroupId, startPeriod, endPeriod, lvMediaType);
				// getAvgTotal and getTotalOutreachd give values computed by
				// getAgentOutreachTotals, so they are read only after it returns.
				lvResponse.setmJSArray1(lvArraydata);
				lvResponse.setAvg(lvReportData.getAvgTotal() );
				lvResponse.setFastest(lvReportData.getTotalOutreachd().toString());
				
				String filters = Utilities.getProfileDisplay(filterProfileId);
				filters += ", " + Utilities.getGroupDisplay(filterGroupId);
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);					
				filters += ", Period:  Last 24 hours";				
				lvResponse.setFilters(filters);					
				break;				
			}									
			
			// Both ids share this branch. templateId is passed on so that getTopProfiles can tell
			// the two apart. The profile filter is not given to the fetch, yet it still shows in
			// the caption.
			case TOP_PROFILES_RETWEET:
			case TOP_PROFILES:
			{
			    Long lvEndDate = reportPeriod(filterReportDateRangeEnd, System.currentTimeMillis()/1000L);
			    Long lvStartDate = reportPeriod(filterReportDateRangeStart, lvEndDate - 86400L);
			    
				TopSources lvReportData = new TopSources();		
				
				int lvMediaType =  Utilities.getMediaTypeFromJSON(mediaTypes);									
				
				JSONArray lvArraydata = lvReportData.getTopProfiles(tenantId, filterClusterId, lvStartDate, lvEndDate, templateId, lvMediaType);
				
				lvResponse.setmJSArray1(lvArraydata);
				
				String filters = Utilities.getProfileDisplay( filterProfileId);
				filters += ", " + Utilities.getClusterDisplay(filterClusterId);	
				filters += ", " + Utilities.getMediatypeDisplay(lvMediaType);						
				filters += ", Period:  Last 24 hours";				
				lvResponse.setFilters(filters);					
				break;				
			}						
			
			// Uses only the tenant id and sets no caption, so the filters field is left as the new
			// SCIMResponse had it.
			case SUGGESTED_CLUSTERS:
			{
				SuggestedClusters lvReportData = new SuggestedClusters();							
				
				JSONArray lvArraydata = lvReportData.loadClusters(tenantId);
				lvResponse.setmJSArray1(lvArraydata);				
				break;
			}
		}
		// Returned whether or not a case matched, so an unknown template id gives an empty report
		// instead of an error.
		return lvResponse;
	}
}
