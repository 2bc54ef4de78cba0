/*
 * Counts survey results by the medium they came from (fromMedia codes 1 to 4, summed as social,
 * chat, email and voice) for one tenant and creation-time range, grouped by profile name or group
 * name, and returns one VivrClusterCSATData JSON object per named group. getData forwards to
 * runClusterCSAT, which chooses the GROUP BY column from the type flag and reads templateId 2
 * rows. runCSATbyDEPT and runCSATbyGROUP run the same query fixed to templateId 1, grouped by
 * profile name and group name respectively. Every method loads the MySQL driver, connects through
 * Reports.mODBCContext, binds tenant, start and end, and disconnects in a finally block.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.json.JSONArray;

public class VisualIVRClusterBarSAT {
	// log4j container
	LoggerI log = Log5jImp.getInstance();
	
	/**
	 * Type flags for getData; only GROUP changes the query, so any other value, PROFILE included,
	 * groups by profile name.
	 */
	public static final int PROFILE 	= 1;
	public static final int GROUP 		= 2;
	
	/**
	 * The range bounds reach a BETWEEN test on creationtime, so surveys created exactly at either
	 * bound are included.
	 */
	public JSONArray getData( long tenantId, long filterReportDateRangeStart, long filterReportDateRangeEnd, int type ){
		log.debug("VisualIVRClusterBarSAT.getData()");
		log.debug("  Params - Tenant %s, DRS %s, DRE %s, TYPE %s ", tenantId, filterReportDateRangeStart, filterReportDateRangeEnd, type );
		return runClusterCSAT( tenantId, filterReportDateRangeStart, filterReportDateRangeEnd, type );
	}
	
	private JSONArray runClusterCSAT( Long tenantId, long startPeriod, long endPeriod, int type ) {
		JSONArray result  							= new JSONArray();
		
		try {
			// This will load the MySQL driver, each DB has its own driver
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception( e, "tenantId[%s]:  VisualIVRClusterBarSAT::runCSATbyDEPT - ", tenantId.toString());
			// A missing driver yields an empty array before any connection is opened.
			return new JSONArray();
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();
		// A failed connection returns the still-empty result without calling Disconnect.
		if( !odbcAccess.ConnectToContext( Reports.mODBCContext ) ){
			return result;
		}
		
		try{
			String params = " GROUP BY profiles.name";
			if ( type == GROUP ){
				params = " GROUP BY groups.name";
			}
			
			// Each SUM(if(...)) counts the rows of a group whose fromMedia equals one code, and
			// rows with any other code land in no column; for example rows with fromMedia 2, 2 and
			// 4 under profile A give chat 2, voice 1, social 0 and email 0.
			String lvQuery = "SELECT "
					+ "groups.name \tas gname, "
					+ "profiles.name \tas pname, "
					+ "SUM( if( fromMedia = 1,1,0 ) )  as social, "
					+ "SUM( if( fromMedia = 2,1,0 ) )  as chat, "
					+ "SUM( if( fromMedia = 3,1,0 ) )  as email, "
					+ "SUM( if( fromMedia = 4,1,0 ) )  as voice "
					+ "FROM surveyresults "
					+ "LEFT JOIN profiles ON surveyresults.profileid = `profiles`.id "
					+ "LEFT JOIN groups   ON profiles.groupid = `groups`.id "
					+ "WHERE surveyresults.tenantid = ? "
					+ "AND surveyresults.creationtime BETWEEN ? AND ? "
					+ "AND templateId = 2 "
					+ "AND surveyresults.deletionTime = 0 "
					+ params; 			// GROUP BY
		
			odbcAccess.CreatePrepareStatement(lvQuery);
			// Binding order must follow the three placeholders: tenant id, range start, range end.
			odbcAccess.SetField( 1, tenantId );
			odbcAccess.SetField( 2, Long.valueOf( startPeriod ) );
			odbcAccess.SetField( 3, Long.valueOf( endPeriod ) );
			
			log.debug("tenantId[%s]:  VisualIVRClusterBarSAT::runCSATbyDEPT" );
			log.debug(" - query [%s]",											tenantId.toString(), lvQuery);
			
			ResultSet r = odbcAccess.Select();
			
			while( r.next() ){
				VivrClusterCSATData lvData = new VivrClusterCSATData();
				
				try{
					String name = r.getString("pname");
					// The column read must match the GROUP BY picked above, so the same type test
					// selects gname for GROUP and pname otherwise.
					if ( type == GROUP ){
						name = r.getString("gname");
					}
					// Rows whose name is null, which the LEFT JOINs produce when a survey has no
					// matching profile or group, are dropped along with their counts.
					if( name != null ){
						lvData.setId( name );
						lvData.setSocial( r.getDouble("social") );
						lvData.setChat( r.getDouble("chat") );
						lvData.setEmail( r.getDouble("email") );
						lvData.setVoice( r.getDouble("voice") );					
						result.put(lvData.toJSON());
					}
				}catch( Exception e ){
					log.exception( e, "Exception parsing item S");
				}
			}
		} catch ( Exception ex ) {
			// A query failure is logged and the rows added before it are still returned.
			log.exception( ex, "VisualIVRClusterBarSAT::runCSATbyDEPT - EXCEPTION ");
		}
		finally{
			odbcAccess.Disconnect();
		}
		return result;
	}
	
	
	/**
	 * Same query and row handling as runClusterCSAT with a non-GROUP type, but it counts
	 * templateId 1 surveys instead of templateId 2.
	 */
	public JSONArray runCSATbyDEPT( Long tenantId, long startPeriod, long endPeriod ) {
		JSONArray result  							= new JSONArray();
		
		try {
			// This will load the MySQL driver, each DB has its own driver
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception( e, "tenantId[%s]:  VisualIVRClusterBarSAT::runCSATbyDEPT - ", tenantId.toString());
			return new JSONArray();
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if( !odbcAccess.ConnectToContext( Reports.mODBCContext ) ){
			return result;
		}
		
		try{
			String lvQuery = "SELECT "
					+ "groups.name \tas gname, "
					+ "profiles.name \tas pname, "
					+ "SUM( if( fromMedia = 1,1,0 ) )  as social, "
					+ "SUM( if( fromMedia = 2,1,0 ) )  as chat, "
					+ "SUM( if( fromMedia = 3,1,0 ) )  as email, "
					+ "SUM( if( fromMedia = 4,1,0 ) )  as voice "
					+ "FROM surveyresults "
					+ "LEFT JOIN profiles ON surveyresults.profileid = `profiles`.id "
					+ "LEFT JOIN groups ON profiles.groupid = `groups`.id "
					+ "WHERE surveyresults.tenantid = ? "
					+ "AND surveyresults.creationtime BETWEEN ? AND ? "
					+ "AND templateId = 1 "
					+ "AND surveyresults.deletionTime = 0 "
					+ "GROUP BY profiles.name"; 			// GROUP BY
		
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField( 1, tenantId );
			odbcAccess.SetField( 2, Long.valueOf( startPeriod ) );
			odbcAccess.SetField( 3, Long.valueOf( endPeriod ) );
			
			log.debug("tenantId[%s]:  VisualIVRClusterBarSAT::runCSATbyDEPT" );
			log.debug(" - query [%s]",											tenantId.toString(), lvQuery);
			
			ResultSet r = odbcAccess.Select();
			
			while( r.next() ){
				VivrClusterCSATData lvData = new VivrClusterCSATData();
				
				try{
					String name = r.getString("pname");
					if( name != null ){
						lvData.setId( name );
						lvData.setSocial( r.getDouble("social") );
						lvData.setChat( r.getDouble("chat") );
						lvData.setEmail( r.getDouble("email") );
						lvData.setVoice( r.getDouble("voice") );					
						result.put(lvData.toJSON());
					}
				}catch( Exception e ){
					log.exception( e, "Exception parsing item S");
				}
			}
		} catch ( Exception ex ) {
			log.exception( ex, "VisualIVRClusterBarSAT::runCSATbyDEPT - EXCEPTION ");
		}
		finally{
			odbcAccess.Disconnect();
		}
		return result;
	}
		
	/**
	 * Same as runCSATbyDEPT except that rows are grouped by group name and the id comes from
	 * gname.
	 */
	public JSONArray runCSATbyGROUP( Long tenantId, long startPeriod, long endPeriod ) {
		JSONArray result  							= new JSONArray();
		
		try {
			// This will load the MySQL driver, each DB has its own driver
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception( e, "tenantId[%s]:  VisualIVRClusterBarSAT::runCSATbyGROUP - ", tenantId.toString());
			return new JSONArray();
		}
		
		ODBCAccess odbcAccess = new ODBCAccess();
		if( !odbcAccess.ConnectToContext( Reports.mODBCContext ) ){
			return result;
		}
		
		try{
			String lvQuery = "SELECT "
					+ "groups.name \tas gname, "
					+ "profiles.name \tas pname, "
					+ "SUM( if( fromMedia = 1,1,0 ) )  as social, "
					+ "SUM( if( fromMedia = 2,1,0 ) )  as chat, "
					+ "SUM( if( fromMedia = 3,1,0 ) )  as email, "
					+ "SUM( if( fromMedia = 4,1,0 ) )  as voice "
					+ "FROM surveyresults "
					+ "LEFT JOIN profiles ON surveyresults.profileid = `profiles`.id "
					+ "LEFT JOIN groups ON profiles.groupid = `groups`.id "
					+ "WHERE surveyresults.tenantid = ? "
					+ "AND surveyresults.creationtime BETWEEN ? AND ? "
					+ "AND templateId = 1 "
					+ "AND surveyresults.deletionTime = 0 "
					+ "GROUP BY groups.name"; 			// GROUP BY
		
			odbcAccess.CreatePrepareStatement(lvQuery);
			odbcAccess.SetField( 1, tenantId );
			odbcAccess.SetField( 2, Long.valueOf( startPeriod ) );
			odbcAccess.SetField( 3, Long.valueOf( endPeriod ) );
			
			log.debug("tenantId[%s]:  VisualIVRClusterBarSAT::runCSATbyGROUP" );
			log.debug(" - query [%s]",											tenantId.toString(), lvQuery);
			
			ResultSet r = odbcAccess.Select();
			
			while( r.next() ){
				VivrClusterCSATData lvData = new VivrClusterCSATData();
				
				try{
					// Reads gname because the query groups by groups.name; rows without a group
					// give null here and are skipped.
					String name = r.getString("gname");
					if( name != null ){
						lvData.setId( name );
						lvData.setSocial( r.getDouble("social") );
						lvData.setChat( r.getDouble("chat") );
						lvData.setEmail( r.getDouble("email") );
						lvData.setVoice( r.getDouble("voice") );					
						result.put(lvData.toJSON());
					}
				}catch( Exception e ){
					log.exception( e, "Exception parsing item S");
				}
			}
		} catch ( Exception ex ) {
			log.exception( ex, "VisualIVRClusterBarSAT::runCSATbyGROUP - EXCEPTION ");
		}
		finally{
			// Runs whether the query succeeded or threw, releasing the connection opened above.
			odbcAccess.Disconnect();
		}
		return result;
	}
}
