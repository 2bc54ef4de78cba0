/*
 * Counts survey results for one tenant over a time window and returns one JSON object per profile
 * name, media label or group name, each holding five sentiment totals. getData picks one of three
 * query methods by type code. Each method loads the MySQL driver, connects through ODBCAccess to
 * Reports.mODBCContext, binds tenant and window, and turns each result row into a VivrCSATData.
 * Failures give an empty or partial array rather than an exception. Once a connection is open, the
 * finally block closes it on every path.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

public class VisualIVRSentimentSAT 
{
	LoggerI log = Log5jImp.getInstance();

	/**
	 * Type codes accepted by getData; any other value falls through the switch and yields an empty
	 * array.
	 */
	public static final int PROFILE = 1;
	public static final int MEDIA   = 2;

	public static final int GROUP   = 3;

	/**
	 * Both range bounds go straight into an inclusive SQL BETWEEN on surveyresults.creationtime,
	 * so they must use the same unit as that column.
	 */
	public JSONArray getData(long tenantId, long  filterReportDateRangeStart, long  filterReportDateRangeEnd, int type)
	{
		log.debug("VisualIVRSentimentSAT.getData()");
		log.debug("  Params - Tenant %s, DRS %s, DRE %s, TYPE %s ", tenantId, filterReportDateRangeStart, filterReportDateRangeEnd, type);

		switch ( type )
		{
			case PROFILE:
				return runCSATbyPROFILE( tenantId, filterReportDateRangeStart, filterReportDateRangeEnd );
	
			case MEDIA:
				return runCSATbyMEDIA( tenantId, filterReportDateRangeStart, filterReportDateRangeEnd );
	
			case GROUP:
				return runCSATbyGROUP( tenantId, filterReportDateRangeStart, filterReportDateRangeEnd );
		}

		return new JSONArray();
	}


	private JSONArray runCSATbyPROFILE(Long tenantId, long startPeriod, long endPeriod)
	{
		JSONArray result = new JSONArray();
		
		try {
			// A missing driver class ends the report with an empty array before any connection is
			// tried.
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  VisualIVRSentimentSAT::runCSATbyDEPT - ", tenantId.toString() );
			return new JSONArray();
		} 

		ODBCAccess odbcAccess = new ODBCAccess();

		// On connection failure the method returns at once, and Disconnect is not called, since
		// the finally block is not yet entered.
		if ( ! odbcAccess.ConnectToContext( Reports.mODBCContext ) ) 
			return result;

		try 
		{
			String lvQuery =  "SELECT name, ";

			// Each SUM counts rows whose score equals one exact bucket value: 100 is happy, 75 or
			// 80 good, 50 or 60 neutral, 25 or 40 sad, 0 or 20 angry. A score such as 90 matches
			// no bucket, so the five totals can add up to less than the number of rows.
			lvQuery += "SUM( if ( score = 100,1,0) )  AS happy, "; 
			lvQuery += "SUM( if ( (score = 75) || (score = 80),1,0 ) )  AS good,  ";
			lvQuery += "SUM( if ( (score = 50) || (score = 60),1,0 ) )  AS neutral,  ";
			lvQuery += "SUM( if ( (score = 25) || (score = 40),1,0 ) )  AS sad, ";
			lvQuery += "\tSUM( if ( (score = 0)  || (score = 20),1,0 ) )  AS angry ";  

			lvQuery += "FROM surveyresults ";

			// The LEFT JOIN keeps results with no matching profile; their name comes back null and
			// the loop below drops that row.
			lvQuery += "LEFT JOIN profiles ON surveyresults.profileid = `profiles`.id";

			lvQuery += " WHERE surveyresults.tenantid = ?";
			lvQuery += " AND surveyresults.creationtime BETWEEN ? AND ?";
			// Only rows with deletionTime 0 count, and BETWEEN includes both ends of the window.
			lvQuery += " AND surveyresults.deletionTime = 0";

			// Grouping is by profile id, not by name, so two profiles that share a name give two
			// entries with the same id.
			lvQuery += " GROUP BY profileid";
			
			odbcAccess.CreatePrepareStatement(lvQuery);
			
			// The indexes follow the order of the three placeholders: tenant, then start, then
			// end.
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, startPeriod);
			odbcAccess.SetField(3, endPeriod);

			log.debug("");
			log.debug("tenantId[%s]:  VisualIVRSentimentSAT::runCSATbyDEPT",  tenantId.toString() );
			log.debug(" - query [%s]",  lvQuery);
			log.debug("");
			ResultSet r = odbcAccess.Select();

			while ( r.next() ) 
			{
				VivrCSATData lvData = new VivrCSATData();
				try
				{
					String name = r.getString("name");
					if (name==null)
						continue;
					
					lvData.setId( name );

					lvData.setHappy(	r.getDouble("happy"));
					lvData.setGood(		r.getDouble("good"));
					lvData.setNeutral(	r.getDouble("neutral"));
					lvData.setSad(		r.getDouble("sad"));
					lvData.setAngry	(	r.getDouble("angry"));

					result.put( lvData.toJSON() );
				}
				catch ( Exception e )
				{
					// A row that fails is logged and skipped; rows already added stay in the
					// result.
					log.exception(e, "Exception parsing item S");
				}
			}
		} 
		catch ( Exception e )
		{
			// A failure while preparing, running or iterating the query is logged, and the rows
			// gathered so far are returned.
			log.exception(e, "VisualIVRSentimentSAT::runCSATbyDEPT - EXCEPTION ");
		}
		finally
		{
			odbcAccess.Disconnect();
		}

		return result;
	}


	private JSONArray runCSATbyMEDIA(Long tenantId, long startPeriod, long endPeriod)
	{
		JSONArray result = new JSONArray();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  VisualIVRSentimentSAT::runCSATbyMEDIA - ", tenantId.toString() );
			return new JSONArray();
		} 

		ODBCAccess odbcAccess = new ODBCAccess();

		if ( ! odbcAccess.ConnectToContext( Reports.mODBCContext ) ) 
			return result;

		try 
		{
			String lvQuery =  "SELECT fromMedia, "; 

			lvQuery += "SUM( if ( score = 100,1,0) )  AS happy, "; 
			lvQuery += "SUM( if ( (score = 75) || (score = 80),1,0 ) )  AS good,  ";
			lvQuery += "SUM( if ( (score = 50) || (score = 60),1,0 ) )  AS neutral,  ";
			lvQuery += "SUM( if ( (score = 25) || (score = 40),1,0 ) )  AS sad, ";
			lvQuery += "\tSUM( if ( (score = 0)  || (score = 20),1,0 ) )  AS angry ";  
			
			lvQuery += "FROM surveyresults";

			lvQuery += " WHERE surveyresults.tenantid = ?";
			lvQuery += " AND surveyresults.creationtime BETWEEN ? AND ?";
			lvQuery += " AND surveyresults.deletionTime = 0";

			lvQuery += " GROUP BY fromMedia";
			
			odbcAccess.CreatePrepareStatement(lvQuery);
			
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, startPeriod);
			odbcAccess.SetField(3, endPeriod);

			log.debug("tenantId[%s]:  VisualIVRSentimentSAT::runCSATbyMEDIA",  tenantId.toString() );
			log.debug(" - query [%s]",  lvQuery);

			ResultSet r = odbcAccess.Select();

			while ( r.next() ) 
			{
				VivrCSATData lvData = new VivrCSATData();
				try
				{
					String media = r.getString("fromMedia");
					// fromMedia is read as text. Null and negative values are skipped. Text that
					// is not an integer throws NumberFormatException, which the row catch logs
					// before moving to the next row.
					if (media == null || Integer.parseInt(media) < 0)
						continue;
					
					// The id is whatever label Utilities.getClusterType returns for the parsed
					// code.
					lvData.setId( Utilities.getClusterType( Integer.parseInt(media) ) );

					lvData.setHappy(	r.getDouble("happy"));
					lvData.setGood(		r.getDouble("good"));
					lvData.setNeutral(	r.getDouble("neutral"));
					lvData.setSad(		r.getDouble("sad"));
					lvData.setAngry	(	r.getDouble("angry"));

					result.put( lvData.toJSON() );
				}
				catch ( Exception e )
				{
					log.exception(e, "Exception parsing item S");
				}
			}
		} 
		catch ( Exception e )
		{
			log.exception(e, "VisualIVRSentimentSAT::runCSATbyMEDIA - EXCEPTION ");
		}
		finally
		{
			odbcAccess.Disconnect();
		}

		return result;
	}


	/**
	 * Lets grab all the Data from the resultsTable so far.
	 * 
	 * @param tenantId
	 * @param startPeriod
	 * @param endPeriod
	 * @return
	 */
	private JSONArray runCSATbyGROUP(Long tenantId, long startPeriod, long endPeriod)
	{
		// Follows the same flow as the other two queries, but counts rows per group, reached
		// through the result's profile.
		JSONArray result = new JSONArray();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} 
		catch (ClassNotFoundException e) {
			log.exception(e, "tenantId[%s]:  VisualIVRSentimentSAT::runCSATbyGROUP - ", tenantId.toString() );
			return new JSONArray();
		} 

		ODBCAccess odbcAccess = new ODBCAccess();

		if ( ! odbcAccess.ConnectToContext( Reports.mODBCContext ) ) 
			return result;

		try 
		{
			String lvQuery =  "SELECT groups.name as gname, "; 

			lvQuery += "SUM( if ( score = 100,1,0) )  AS happy, "; 
			lvQuery += "SUM( if ( (score = 75) || (score = 80),1,0 ) )  AS good,  ";
			lvQuery += "SUM( if ( (score = 50) || (score = 60),1,0 ) )  AS neutral,  ";
			lvQuery += "SUM( if ( (score = 25) || (score = 40),1,0 ) )  AS sad, ";
			lvQuery += "\tSUM( if ( (score = 0)  || (score = 20),1,0 ) )  AS angry ";  

			lvQuery += "FROM surveyresults ";

			lvQuery += "LEFT JOIN profiles ON surveyresults.profileid = `profiles`.id ";
			// With two chained LEFT JOINs, a result whose profile is missing, or whose profile has
			// no matching group, ends up with a null groups.name.
			lvQuery += "LEFT JOIN groups ON profiles.groupid = `groups`.id";

			lvQuery += " WHERE surveyresults.tenantid = ?";
			lvQuery += " AND surveyresults.creationtime BETWEEN ? AND ?";
			lvQuery += " AND surveyresults.deletionTime = 0";

			// All rows with a null group name form one group whose gname is null, and the loop
			// drops it. Groups that share a name are merged into one entry.
			lvQuery += " GROUP BY groups.name";
			
			odbcAccess.CreatePrepareStatement(lvQuery);
			
			odbcAccess.SetField(1, tenantId);
			odbcAccess.SetField(2, startPeriod);
			odbcAccess.SetField(3, endPeriod);

			log.debug("tenantId[%s]:  VisualIVRSentimentSAT::runCSATbyGROUP",  tenantId.toString() );
			log.debug(" - query [%s]",  lvQuery);

			ResultSet r = odbcAccess.Select();

			while ( r.next() ) 
			{
				VivrCSATData lvData = new VivrCSATData();
				try
				{
					String group = r.getString("gname");
					if (group == null)
						continue;
					
					lvData.setId( group );

					lvData.setHappy(	r.getDouble("happy"));
					lvData.setGood(		r.getDouble("good"));
					lvData.setNeutral(	r.getDouble("neutral"));
					lvData.setSad(		r.getDouble("sad"));
					lvData.setAngry	(	r.getDouble("angry"));

					result.put( lvData.toJSON() );
				}
				catch ( Exception e )
				{
					log.exception(e, "Exception parsing item S");
				}
			}
		} 
		catch ( Exception e )
		{
			log.exception(e, "VisualIVRSentimentSAT::runCSATbyGROUP - EXCEPTION ");
		}
		finally
		{
			odbcAccess.Disconnect();
		}

		return result;
	}

}
