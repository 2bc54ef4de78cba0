/*
 * Starts the reporting service. When routing is set up it creates the two shared database
 * connection pools and mounts each report resource behind its own HTTP Basic authenticator; all
 * authenticators share one ReportsGuard verifier. It then copies context parameters into the
 * automated-reports and users singletons. Other classes such as Profiles and ReportsGuard read the
 * static pools, so their database work depends on createInboundRoot having run first. Each
 * parameter read is guarded separately, so one failure is logged and the rest still load.
 */
package com.renbelio.HFNReports;

import com.syratec.scc.security.DecryptionSupport;
import com.re.common.ODBCContext;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.data.ChallengeScheme;
import org.restlet.routing.Router;
import org.restlet.security.ChallengeAuthenticator;

/**
 * This class extends the Restlet {@code Application} class, making it the main entry point to the application.
 * 
 */
public class Reports extends Application {

	/**
	 * Null until createInboundRoot runs; Profiles and ReportsGuard both connect through this pool.
	 */
	public static ODBCContext mODBCContext = null; //pool of DB connections
	/**
	 * Set alongside the main pool; each context is given a primary and a secondary JNDI name.
	 */
	public static ODBCContext vccDBContext = null; //pool of DB connections for VCC master database

	/* Returns the first string if it is neither null nor empty, otherwise the second. */
	private static final String firstNonEmpty(String s1, String s2) {
		return (s1 != null && !s1.isEmpty()) ? s1 : s2;
	}
	
	/**
	 * Creates a root Restlet that will receive all incoming calls.
	 */
	@Override
	public synchronized Restlet createInboundRoot() {

		LoggerI log = Log5jImp.getInstance();
		log.debug("");
		log.debug("Starting Restlet Listener For Reports Server   ");
		log.debug("");
		// The start time is shown in the America/Los_Angeles zone; the milliseconds are divided by
		// 1000 before being passed to getDateDisplay.
		log.debug("  V10.0 on %s ", Utilities.getDateDisplay(System.currentTimeMillis()/1000, "America/Los_Angeles"));
		log.debug("");
		log.debug("Initialize DataBase Connections  java:comp/env/jdbc/HFReportsPrimary and java:comp/env/jdbc/HFReportsSecondary");
		log.debug("");
		log.debug("");
		// Both static pools are replaced each time this method runs.
		mODBCContext = new ODBCContext("java:comp/env/jdbc/HFReportsPrimary","java:comp/env/jdbc/HFReportsSecondary");
		vccDBContext = new ODBCContext("java:comp/env/jdbc/Five9MainDBPrimary","java:comp/env/jdbc/Five9MainDBSecondary");


		// Create a router restlet that defines routes.
		Router router = new Router(getContext());

		// One verifier instance serves every authenticator below, so all routes share the same
		// login rules.
		ReportsGuard usersVerifier = new ReportsGuard();

		/**********************************************************************
		 ** SCIMReports Security
		 **********************************************************************/		
		ChallengeAuthenticator scimReports = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
		// Each authenticator is built with a null context and the HTTP Basic scheme; the
		// verifier's result decides whether the request goes on.
		scimReports.setVerifier(usersVerifier);
		// The authenticator is attached to the route and then given its target resource class, so
		// that class only sees requests the authenticator let through.
		router.attach("/SCIMReports",scimReports);
		scimReports.setNext(SCIMReports.class);

		/**********************************************************************
		 ** SCIMReports Security
		 **********************************************************************/		
		ChallengeAuthenticator scimReportsT = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
		scimReportsT.setVerifier(usersVerifier);
		// Same "/SCIMReports" prefix with one more segment, routed to a different resource class
		// than the bare path.
		router.attach("/SCIMReports/{tenantId}",scimReportsT);
		scimReportsT.setNext(SCIMDashboardReports.class);


		/**********************************************************************
		 ** SCIMDashboard Security
		 **********************************************************************/		
		ChallengeAuthenticator scimReportsD = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
		scimReportsD.setVerifier(usersVerifier);
		router.attach("/SCIMAdminReports/{tenantId}",scimReportsD);
		scimReportsD.setNext(SCIMAdminDashboardReports.class);


		/**********************************************************************
		 ** AdminReportsResource Security
		 **********************************************************************/		
		ChallengeAuthenticator adminReports = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
		adminReports.setVerifier(usersVerifier);
		// Paths with {tenantName} expose that segment as a request attribute; ProfilesResource
		// reads it under the name "tenantName".
		router.attach("/SCIMAdminReports/{tenantName}/adminReports",adminReports);
		adminReports.setNext(AdminReportsResource.class);

		/**********************************************************************
		 ** GroupsResource Security
		 **********************************************************************/
		ChallengeAuthenticator groups = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
		groups.setVerifier(usersVerifier);
		router.attach("/SCIMAdminReports/{tenantName}/groups",groups);
		groups.setNext(GroupsResource.class);

		/**********************************************************************
		 ** AdminAttributesResource Security
		 **********************************************************************/
		ChallengeAuthenticator attributes = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
		attributes.setVerifier(usersVerifier);
		router.attach("/SCIMAdminReports/{tenantName}/attributes",attributes);
		attributes.setNext(AdminAttributesResource.class);

		/**********************************************************************
		 ** ClustersResource  Security
		 **********************************************************************/
		ChallengeAuthenticator clusters = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
		clusters.setVerifier(usersVerifier);
		router.attach("/SCIMAdminReports/{tenantName}/clusters",clusters);
		clusters.setNext(ClustersResource.class);

		/**********************************************************************
		 ** DispositionsResource  Security
		 **********************************************************************/
		ChallengeAuthenticator dispositions = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
		dispositions.setVerifier(usersVerifier);
		router.attach("/SCIMAdminReports/{tenantName}/dispositions",dispositions);
		dispositions.setNext(DispositionsResource.class);
		
		/**********************************************************************
		 ** ProfilesResource  Security
		 **********************************************************************/
		ChallengeAuthenticator profiles = new ChallengeAuthenticator(null, ChallengeScheme.HTTP_BASIC, "RenbeLioRealm");
		profiles.setVerifier(usersVerifier);
		router.attach("/SCIMAdminReports/{tenantName}/profiles",profiles);
		profiles.setNext(ProfilesResource.class);

		
		
		String lvAutomatedReportsPath = "";

		/**********************************************************************
		 ** Get Automated Reports path
		 **********************************************************************/
		try {
			// getFirstValue yields null when the parameter is absent, so the "" default survives
			// only if the lookup itself throws.
			lvAutomatedReportsPath = getContext().getParameters().getFirstValue("automated.reports.path");
		} catch (Exception e) {
			log.exception(e, "EXCEPTION getting automated.reports.path");
		}
		
		// Stored as found, even when null or empty; no check is made here.
		AutomatedReports.getInstance().setAutomatedReportsPath(lvAutomatedReportsPath);

		String lvFTPPath = "";
		
		/**********************************************************************
		 ** Get FTP Path
		 **********************************************************************/
		try {
			// Read the same way as the reports path; a missing "ftp.path" reaches the setter as
			// null.
			lvFTPPath = getContext().getParameters().getFirstValue("ftp.path");
		} catch (Exception e) {
			log.exception(e, "EXCEPTION getting ftp.path");
		}

		AutomatedReports.getInstance().setFtp_path(lvFTPPath);
		
		String lvSystemURL = "";
				
		/**********************************************************************
		 ** Get System URL
		 **********************************************************************/
		try {
			// The system URL and the SOLRP URL below follow the same pattern: an exception is
			// logged with the parameter name and the setter still runs with the default or null.
			lvSystemURL = getContext().getParameters().getFirstValue("system.url");
		} catch (Exception e) {
			log.exception(e, "EXCEPTION getting system.url");
		}

		AutomatedReports.getInstance().setSystem_url(lvSystemURL);
		
		
		String lvSOLRPURL = "";
						
		/**********************************************************************
		 ** Get SOLRP URL
		 **********************************************************************/
		try {
			lvSOLRPURL = getContext().getParameters().getFirstValue("solrp.url");
		} catch (Exception e) {
			log.exception(e, "EXCEPTION getting solrp.url");
		}

		AutomatedReports.getInstance().setSOLRP_url(lvSOLRPURL);

		
		/**********************************************************************
		 ** Get Default Main Database Username and Password
		 **********************************************************************/
		try {
			// The user name is stored before the password is resolved, so a decryption failure
			// below still leaves the user name set and only skips the password.
			String lvFive9User = getContext().getParameters().getFirstValue("five9.custdb.user");
			Five9Users.createInstance().setMainDBUsername(lvFive9User);
			// The decrypted encrypted-password parameter wins when it is non-empty; otherwise the
			// plain password parameter is used, which may itself be null.
			String lvFive9Pass = firstNonEmpty(
					DecryptionSupport.decrypt(getContext().getParameters().getFirstValue("five9.custdb.encrypted_password")),
					getContext().getParameters().getFirstValue("five9.custdb.password"));
			Five9Users.createInstance().setMainDBPassword(lvFive9Pass);
		} catch (Exception e) {
			// Any failure in this block is logged, and startup continues with whatever
			// users-singleton fields were set before it.
			log.exception(e, "EXCEPTION getting five9.maindb.user  five9.maindb.password");
		}

		// Stays "1000" only when the lookup throws; an absent parameter leaves null, and the null
		// check below then skips the log line.
		String serverId = "1000";

		log.debug("");

		/**********************************************************************
		 ** Get Server Id
		 **********************************************************************/
		try {
			serverId = getContext().getParameters().getFirstValue("automated.reports.id");
			if( serverId != null ){
				log.debug("Reports Server Id %s", serverId);
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION getting serverId, setting 1000 by default");
		}

		log.debug("");
		log.debug("");
		log.debug("");

		log.debug("Restlet Router Created Automated Reports Path[%s]", lvAutomatedReportsPath);

		// The router is returned even if some parameter reads failed, so routing is in place
		// regardless of missing settings.
		return router;
	}

}
