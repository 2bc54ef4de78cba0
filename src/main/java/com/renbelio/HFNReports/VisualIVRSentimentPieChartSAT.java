/*
 * Builds a five-bucket sentiment breakdown of survey scores for one tenant and template id within
 * a creation-time range, optionally limited to one profile, and returns the JSONArray made by
 * VivrCSATData.toPieJSON. getData forwards to runCSATbyPROFILE, which builds the WHERE clause and
 * binds parameters with a running index so the placeholder count follows the profile filter.
 * Scores fall into buckets as 100 happy, 75 or 80 good, 50 or 60 neutral, 25 or 40 sad, and 0 or
 * 20 angry, while any other score counts nowhere.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

public class VisualIVRSentimentPieChartSAT {
	// log4j container
	LoggerI log = Log5jImp.getInstance();
	/**
	 * Template ids passed to getData as type, bound to templateId in the query and also handed to
	 * toPieJSON.
	 */
	public static final int TEMPLATE_1 	= 1;
	public static final int TEMPLATE_2 	= 2;
	public static final int TEMPLATE_3 	= 3;
	
	/**
	 * The type argument is used as the template id.
	 */
	public JSONArray getData( long tenantId, long profileId, long filterReportDateRangeStart, long filterReportDateRangeEnd, int type ){
		log.debug("VisualIVRSentimentPieChartSAT.getData()");
		log.debug("  Params - Profile %s, DRS %s, DRE %s, TYPE %s ", profileId, filterReportDateRangeStart, filterReportDateRangeEnd, type );
		return runCSATbyPROFILE( tenantId, profileId, filterReportDateRangeStart, filterReportDateRangeEnd, type );
	}
	
	private JSONArray runCSATbyPROFILE( Long tenantId, 
										Long profileId, 
										long startPeriod, 
										long endPeriod,
										int template ) {
		JSONArray result  	= new JSONArray();
		
		try {
			// This will load the MySQL driver, each DB has its own driver
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception( e, "profileId[%s]:  VisualIVRSentimentPieChartSAT::runCSATbyDEPT - ", profileId.toString());
			return new JSONArray();
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if( !odbcAccess.ConnectToContext( Reports.mODBCContext ) ){
			return result;
		}
		
		log.debug("");
		log.debug("--template %s", template);
		log.debug("");
		
		// A profileId of -1 means all surveys of the tenant; otherwise only those of the given profile.
		String lvParams = "WHERE surveyresults.tenantId = ? ";
		// profileId is a Long, so this comparison unboxes it and tests the number, not the
		// reference.
		if ( profileId != -1) {
			lvParams = " WHERE surveyresults.tenantId = ? AND surveyresults.profileId = ? ";
		}
		
		try{
			// Without GROUP BY the aggregates collapse to a single row, whose name is taken from a
			// matched survey's profile; when nothing matches, the name is null and the result
			// stays empty.
			String lvQuery = 	"SELECT "
								+ "profiles.name, "
								+ "SUM( if ( score = 100,1,0) )  AS happy, "
								+ "SUM( if ( (score = 75) || (score = 80),1,0 ) )  AS good, "
								+ " SUM( if ( (score = 50) || (score = 60),1,0 ) )  AS neutral, "
								+ " SUM( if ( (score = 25) || (score = 40),1,0 ) )  AS sad, "
								+ "\tSUM( if ( (score = 0)  || (score = 20),1,0 ) )  AS angry "
								+ "FROM surveyresults "
								+ "LEFT JOIN profiles ON surveyresults.profileid = `profiles`.id "
								+ lvParams
								+ "AND surveyresults.creationtime BETWEEN ? AND ? "
								+ "AND surveyresults.deletionTime = 0  " 
								+ "AND templateId = ? ";
		
			odbcAccess.CreatePrepareStatement(lvQuery);
			// With profileId -1 the bindings are tenant 1, start 2, end 3, template 4; with a
			// profile they become tenant 1, profile 2, start 3, end 4, template 5.
			int lvIndex = 1;
			odbcAccess.SetField(lvIndex++, tenantId);
			if ( profileId != -1) {
				odbcAccess.SetField(lvIndex++, profileId);	
			}
			
			odbcAccess.SetField(lvIndex++, Long.valueOf(startPeriod));
			odbcAccess.SetField(lvIndex++, Long.valueOf(endPeriod));
			// The index is not advanced here because the template is the last placeholder.
			odbcAccess.SetField(lvIndex, template);
			
			log.debug("profileId[%s]:  VisualIVRSentimentPieChartSAT::runCSATbyDEPT",	profileId );
			log.debug("  - query [%s]",													lvQuery);
			log.debug("  - params %s, %s, %s",											startPeriod, endPeriod, template);
			
			ResultSet r = odbcAccess.Select();			
			// Only the first row is read, since the aggregate query gives at most one.
			if( r.next() ){
				VivrCSATData lvData = new VivrCSATData();
				
				try{
					String name = r.getString("name");
					if( name != null ){
						lvData.setId( 		name );
						lvData.setHappy( 	r.getDouble("happy") );
						lvData.setGood( 	r.getDouble("good") );
						lvData.setNeutral( 	r.getDouble("neutral") );
						lvData.setSad( 		r.getDouble("sad") );
						lvData.setAngry( 	r.getDouble("angry") );
						
						// The whole result is replaced by the pie-chart array built for the
						// requested template.
						result = lvData.toPieJSON( template );
					}
				}catch( Exception e ){
					log.exception( e, "Exception parsing item S");
				}				
			}
		} catch ( Exception ex ) {
			// Query or binding failures are logged, and the array returned is empty unless
			// toPieJSON had already produced one.
			log.exception( ex, "VisualIVRSentimentPieChartSAT::runCSATbyDEPT - EXCEPTION ");
		}
		finally{
			// Runs whether or not the query succeeded, closing the connection opened above.
			odbcAccess.Disconnect();
		}
		return result;
	}
}
