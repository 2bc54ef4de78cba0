package com.renbelio.HFNReports;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.restlet.data.Form;

/**
 * Admin twin of SCIMDashboardReports (route /SCIMAdminReports/{tenantId}): the same OPTIONS, GET
 * and POST filters plus reportId. Reports whose method takes a range cover
 * filterReportDateRangeStart..filterReportDateRangeEnd; the answer is an AdminReportsResponse
 * titled with the admin report's name.
 */
public class SCIMAdminDashboardReports extends SCIMDashboardReports
{
	/**
	 * The requested bound, or the dashboard's own when the request gives none (-1).
	 */
	@Override
	long reportPeriod(long requested, long own)
	{
		// -1 is the sentinel the parsers leave for a missing or bad bound. Example: requested -1
		// with own 1,000,000 gives 1,000,000, and requested 950,000 gives 950,000.
		return (requested == -1L) ? own : requested;
	}
	
	@Override
	JSONObject toAnswer(SCIMResponse lvReport, Form form, int templateId, String virtualScreenId, long dashBoardId)
	{
		LoggerI log = Log5jImp.getInstance();
		
		AdminReportsResponse lvResponse = new AdminReportsResponse();
		
		try
		{
			// A missing or non-numeric reportId, or a null form, is only logged, and the response
			// keeps its default id.
			lvResponse.setReportId(Integer.parseInt(form.getFirstValue("reportId")));
		}
		catch(Exception e)
		{
			log.exception(e, "SCIMAdminDashboardReports:  Invalid reportId");
		}
		lvResponse.setDashboardTemplateId(templateId);
		
		// An unknown reportId keeps the empty title.
		JSONArray lvReports = AdminReportsManager.getAll();
		for (int i = 0; i < lvReports.length(); i++)
		{
			// Each entry must have a numeric id, or getLong throws here. When ids repeat, the last
			// matching name wins.
			if (lvReports.getJSONObject(i).getLong("id") == lvResponse.getReportId())
			{
				lvResponse.setTitle(lvReports.getJSONObject(i).optString("name"));
			}
		}
		
		lvResponse.setFilters(lvReport.getFilters());
		lvResponse.setSlowest(lvReport.getSlowest());
		lvResponse.setFastest(lvReport.getFastest());
		lvResponse.setAvg(lvReport.getAvg());
		lvResponse.setUpTrend(lvReport.getUpTrend());
		lvResponse.setmJSArray1(lvReport.getmJSArray1());
		lvResponse.setmJSArray2(lvReport.getmJSArray2());
		
		return lvResponse.toJSON();
	}
}
