/*
 * Checks HTTP Basic credentials for every route. verify splits the identifier into tenant and
 * email at ";-;-", falling back to the older ";;" form, whose password arrives Base64-encoded. A
 * tenant of "-1" marks a system administrator, checked against a password hash and an access token
 * in the users table. Other users must first exist as tenant users. They then pass the user
 * store's own check, a portal-login check or a main-database check; the last two add the user to
 * the store on success. Empty email or password, and any exception inside verify, give
 * RESULT_INVALID.
 */
package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.mindrot.jbcrypt.BCrypt;
import org.restlet.security.SecretVerifier;
import org.restlet.security.Verifier;

public class ReportsGuard extends SecretVerifier {

    LoggerI log = Log5jImp.getInstance();

	@Override
	public int verify(String identifier, char[] secretCharArray) {

        LoggerI log = Log5jImp.getInstance();

        try {
        	// 1 marks the ";-;-" form and 2 the older ";;" form; the type decides password
        	// decoding and which fallback path runs.
        	int type = 1;
        	String secret = new String(secretCharArray);
        	String tid = Thread.currentThread().getName();
    		log.debug("");
        	log.debug("%s - verify: %s ", tid, identifier);
        	String tenantName = "";
        	String email = "";

        	// Limit 2 splits only at the first separator, so "t1;-;-user;-;-x" gives tenant "t1"
        	// and email "user;-;-x"; without a separator the array has one element.
        	String[] lvParts = identifier.split(";-;-", 2);
        	if( lvParts == null ||  lvParts.length != 2) {
        		//try old type to maintain backward compatability
        		lvParts = identifier.split(";;", 2);
        		type = 2;

        		// the old type sends the password Base64-encoded
        		java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();
        		// A password that is not valid Base64 throws here and ends in RESULT_INVALID
        		// through the catch below.
        		byte[] decodedByte = decoder.decode(secret);
        		secret = new String(decodedByte);
        	}

        	if( lvParts == null ||  lvParts.length != 2) {
        		return Verifier.RESULT_INVALID;
        	}

        	tenantName = lvParts[0];
        	email = lvParts[1];


        	if ( email == null || email.isEmpty() ) {
        		return Verifier.RESULT_INVALID;
        	}


        	if ( secret == null || secret.isEmpty() ) {
        		return Verifier.RESULT_INVALID;
        	}

        	//if tenant name is -1 and we get this far, its sysadmin
        	if( tenantName.compareToIgnoreCase("-1") == 0 ) {
        		// Only the older ";;" form may log in with tenant "-1"; the newer form is refused
        		// for system administrators.
        		if( type == 1 ) {
        			return Verifier.RESULT_INVALID;
        		}
        		return verifySysAdmin(email, secret);
        	}

        	/**********************************************************************
        	 ** If the tenant information is not authorized, return Invalid
        	 **********************************************************************/
        	if( !isUserAuthorized(tenantName, email) ) {
        		// isUserAuthorized lets "-1" through without a query, but that tenant already
        		// returned above, so every tenant reaching here is looked up in the database.
        		return Verifier.RESULT_INVALID;
        	}

        	/**********************************************************************
        	 ** If the user is valid in the user table then return valid
        	 **********************************************************************/
        	if ( Five9Users.getInstance().authorizeUser(tenantName, email, secret) ) {
        		// The user store's own check runs before both type-specific paths, so a user it
        		// already accepts needs no further lookup.
        		return Verifier.RESULT_VALID;
        	}

        	// For the newer form, a miss in the store gets one more check; the older form goes on
        	// to the main-database check instead.
        	if( type == 1 ) { //click 2 login from VCC Portal
        		log.debug("%s - verify from VCC portal tenantName[%s] email[%s]", tid, tenantName, email);

        		//First, check if the user has access to this tenantName and if it is already in our table:
        		if ( Five9Users.getInstance().authorizeFive9UserInDB(tenantName, email, secret) ) {
        			Five9Users.getInstance().addUser(tenantName, email, secret);
        			return Verifier.RESULT_VALID;
        		}
        		return Verifier.RESULT_INVALID;
        	}

        	/**********************************************************************
        	 ** Otherwise Need to authorize user in five9 main db
        	 **********************************************************************/
        	if ( Five9Users.getInstance().verifyVCCUserOnMainDB(email, secret, tenantName, "Reporting") == false ) {
        		return Verifier.RESULT_INVALID;
        	}		

        	//Add User to user table so next time it is found there
        	Five9Users.getInstance().addUser(tenantName, email, secret);

        	return Verifier.RESULT_VALID;

        } catch ( Exception e ) {
            log.exception(e, "EXCEPTION");
            return Verifier.RESULT_INVALID;
        }

	}

	public boolean isUserAuthorized(String loginTenantName, String user) {
		LoggerI log = Log5jImp.getInstance();
		boolean bRet = false;

		log.debug("");
		log.debug("isUserAuthorized: Checking if this tenant[%s] identifier[%s] is authorized...", loginTenantName, user);
		if( loginTenantName != null && loginTenantName.equalsIgnoreCase("-1") ) {
			bRet = true;
		}else {
			// Tenant "-1" is accepted without a query; any other name, including null, goes to the
			// database.
			bRet = hasTenantUser(loginTenantName, user);
		}

		log.debug("isUserAuthorized: tenant[%s] identifier[%s] authorized[%s]", loginTenantName, user, bRet);
		return bRet;
	}

	public boolean hasTenantUser(String tenantName, String user) {	
		ODBCAccess odbcAccess = new ODBCAccess();
		if ( odbcAccess.ConnectToContext(Reports.mODBCContext) ) {
			try {
				log.debug("hasTenantUser: Checking database for tenant[%s] user[%s]...", tenantName, user);
				// The tenant value is matched against both tenants.id and tenants.name, so "42" or
				// "Sales" can identify a tenant; the user may match by email or externalId, and
				// deleted users are excluded.
				odbcAccess.CreatePrepareStatement("SELECT 1 FROM users,tenants WHERE (users.email = ? OR users.externalId = ?) "
						+ " AND users.tenantId = tenants.id "
						+ " AND (tenants.id=? OR tenants.name=?) "
						+ " AND users.deletionTime = 0");
				odbcAccess.SetField(1, user);
				odbcAccess.SetField(2, user);
				odbcAccess.SetField(3, tenantName);
				odbcAccess.SetField(4, tenantName);
				ResultSet r = odbcAccess.Select();

				// A single matching row is enough; the finally block still disconnects before the
				// value is returned.
				if (!r.next()) {
					return false;
				}   
				return true;
			} catch (SQLException e) {
				log.exception(e,"hasTenantUser: %s in database");
			} finally {
				odbcAccess.Disconnect();
			}
		}else {
			log.debug("NO DB CONNECTION!!!!");			
		}
		// Reached when the connection fails or the query throws SQLException; both count as not
		// authorized.
		return false;
	}


	public int verifySysAdmin(String user, String passwordToCheck) {

		log.debug("verifySysAdmin: Verifying verifySysAdmin in DB for identifier[%s]...", user);

		if ( passwordToCheck == null || passwordToCheck.isEmpty() ) {
			return Verifier.RESULT_INVALID;
		}

		ODBCAccess odbcAccess = new ODBCAccess();
		if ( !odbcAccess.ConnectToContext(Reports.mODBCContext) ) {
			return Verifier.RESULT_INVALID;
		}

		String passwordHash = null;
		String accessToken = null;

		try {
			// Looks up the password hash and access token of a sysadmin (user without tenant)
			odbcAccess.CreatePrepareStatement(
					"SELECT user_credentials.password_hash, users.accessToken FROM users "
					+ "JOIN user_credentials ON users.id = user_credentials.user_id "
					+ "WHERE users.email = ? "
					+ "AND (users.tenantId IS NULL OR users.tenantId = -1) "
					+ "AND users.deletionTime = 0"
			);
			odbcAccess.SetField(1, user);
			ResultSet r = odbcAccess.Select();
			if (!r.next()) {
				return Verifier.RESULT_INVALID;
			}
			passwordHash = r.getString("password_hash");
			accessToken = r.getString("accessToken");

			// The stored password hash is tried first; if it is missing or does not match, the
			// access token is tried as a second credential.
			boolean hasPasswordHash = ( passwordHash != null && !passwordHash.isEmpty() );

			if( hasPasswordHash && HashUtils.verifyPassword(passwordHash, passwordToCheck) ) {
				return Verifier.RESULT_VALID;
			}

			log.debug("verifyUser: Using acccesstoken to authenticate for identifier[%s] ", user);
			if( accessToken != null && !accessToken.isEmpty() ){
				// BCrypt.checkpw hashes the supplied secret with the salt stored in the token and
				// compares the result, so the token must be a BCrypt hash.
				if( BCrypt.checkpw(passwordToCheck, accessToken) ) {
					log.debug("verifyUser: Acccesstoken valid for  identifier[%s] ", user);
					return Verifier.RESULT_VALID;
				}
			}

		} catch (Exception e) {
			log.exception(e, "EXCEPTION");
		} finally {
			odbcAccess.Disconnect();
		}

		log.debug("verifyUser: Acccesstoken NOT VALID identifier[%s] ", user);
		return Verifier.RESULT_INVALID;
	}

}
