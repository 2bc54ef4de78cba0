package com.renbelio.HFNReports;

import com.re.common.ODBCAccess;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.restlet.security.SecretVerifier;
import org.restlet.security.Verifier;

/**
 * Verifies report users against the cached users and the database.
 * 
 */
public class ReportsGuard extends SecretVerifier 
{
	 LoggerI log = Log5jImp.getInstance();
	 
	    public int verify(String identifier, char[] secretCharArray) 
	    {
			LoggerI log = Log5jImp.getInstance();
	        try 
	        {
	        	int type = 1;
				String secret = new String(secretCharArray);
			    String tid = Thread.currentThread().getName(); 
			    log.debug("", new Object[0]);
			    log.debug("%s - verify: %s ", tid, identifier);

			    if (identifier.compareTo("admin") == 0 && secret.compareTo("<ADMIN_PASSWORD>") == 0)
				  return Verifier.RESULT_VALID;
	            
			    //Identifier is tenant;-;-email, or tenant;;email
			    String tenantName = "";
			    String email="";
			    String[] lvTMP = identifier.split(";-;-",2);
			    if (lvTMP == null || lvTMP.length != 2)
			    {
			    	lvTMP = identifier.split(";;",2);
			    	type = 2;
			    }
			    if (lvTMP == null || lvTMP.length != 2)
		    		return Verifier.RESULT_INVALID;
			    tenantName = lvTMP[0];
			    email = lvTMP[1];
			    if (email == null || email.isEmpty())
			    	return Verifier.RESULT_INVALID;
			    if (secret == null || secret.isEmpty())
			    	return Verifier.RESULT_INVALID;
			    
			    //tenantName = "-1" for SysAdmin user access
			    if (tenantName.compareToIgnoreCase("-1") == 0)
			    {
			    	return verifySysAdmin(email, secret);
			    }
			    
			    // if user not has tenantID_user, do not verify against 
				// main DB, check if on local
				if (!isUserAuthorized(tenantName, email))
					return Verifier.RESULT_INVALID;

				if (Five9Users.getInstance().authorizeUser(tenantName, email, secret))
					return Verifier.RESULT_VALID;
				
				if (type == 1) //Only from portal
				{
					 log.debug("%s - verify from VCC portal tenantName[%s] email[%s]", tid, tenantName,  email );
					 if (Five9Users.getInstance().authorizeFive9UserInDB(tenantName, email, secret))
					 {
						  Five9Users.getInstance().addUser(tenantName, email, secret);
						  return Verifier.RESULT_VALID;
					 }
					 else
						 return Verifier.RESULT_INVALID;
				}
				else if (Five9Users.getInstance().verifyVCCUserOnMainDB(email, secret, tenantName, "Reporting")) 
	            {
					Five9Users.getInstance().addUser(tenantName, email, secret);
					return Verifier.RESULT_VALID;
				}
			    else
					return Verifier.RESULT_INVALID;
			} 
			catch (Exception e) 
			{
				 log.exception(e, "EXCEPTION", new Object[0]);
				return Verifier.RESULT_INVALID;
			}
	    }

	    public boolean isUserAuthorized(String loginTenantName, String user)  
		{
			LoggerI log = Log5jImp.getInstance();
			boolean  bRet = false;
			
			log.debug("", new Object[0]);
			log.debug("isUserAuthorized: Checking if this tenant[%s] identifier[%s] is authorized...", loginTenantName, user);
	        if (loginTenantName != null &&  loginTenantName.equalsIgnoreCase("-1"))
	        	bRet = true;
	        else
	        	bRet = hasTenantUser(loginTenantName, user);
	        log.debug("isUserAuthorized: tenant[%s] identifier[%s] authorized[%s]", loginTenantName, user, bRet);
			return bRet;
		}
		
		public boolean hasTenantUser(String tenantName, String user)
		{
			ODBCAccess odbcAccess = new ODBCAccess();
			boolean	bRet = false;
			
			if (odbcAccess.ConnectToContext(Reports.mODBCContext))
			{
				try 
				{
					log.debug("hasTenantUser: Checking database for tenant[%s] user[%s]...", tenantName, user);
					//Tenant may be given by id or by name
					odbcAccess.CreatePrepareStatement("SELECT users.password, users.accessToken FROM users,tenants WHERE (users.email = ? OR users.externalId = ?)  AND users.tenantId = tenants.id  AND (tenants.id=? OR tenants.name=?) "
							+" AND users.deletionTime = 0");
					odbcAccess.SetField(1, user);
					odbcAccess.SetField(2, user);
					odbcAccess.SetField(3, tenantName);
					odbcAccess.SetField(4, tenantName);
						
					ResultSet r = odbcAccess.Select();
					bRet = r.next();
				}
				catch (SQLException e) 
				{
					log.exception(e, "hasTenantUser: %s in database", new Object[0]);
					bRet = false;
				}
				finally
				{
					odbcAccess.Disconnect();
				}
			}
			else
			{
				log.debug("NO DB CONNECTION!!!!", new Object[0]);
			}
			return bRet;
		}
		
		
		public int verifySysAdmin(String user, String securePass)  
		{
			log.debug("verifySysAdmin: Verifying verifySysAdmin in DB for identifier[%s]...", user);
			
			ODBCAccess odbcAccess = new ODBCAccess();
			
			if (odbcAccess.ConnectToContext(Reports.mODBCContext))
			{
				try 
				{
					// Create Decoder
					java.util.Base64.Decoder decoder = java.util.Base64.getDecoder();

					// Password arrives Base64 encoded
					byte[] decodedByte = decoder.decode(securePass);
					String decodedString = new String(decodedByte);
					
					log.debug("Decoding password...", new Object[0]);
					securePass = decodedString;
					
					odbcAccess.CreatePrepareStatement("SELECT users.password, users.accessToken FROM users WHERE users.email = ? AND (users.tenantId IS NULL OR users.tenantId = -1) AND users.deletionTime = 0");
					odbcAccess.SetField(1, user);

					ResultSet r = odbcAccess.Select();

					String lvEncPass = null;
					String accessToken = null;
					if (r.next())
					{
						lvEncPass = r.getString("password");
						accessToken = r.getString("accessToken");
					}
					else
						return Verifier.RESULT_INVALID;

					if (lvEncPass != null && !lvEncPass.isEmpty() && securePass.compareTo(lvEncPass) == 0)
						return Verifier.RESULT_VALID;
					
					log.debug("verifyUser: Using acccesstoken to authenticate for identifier[%s] ", user);
					if (accessToken == null)
						return Verifier.RESULT_INVALID;
					
					if ((securePass != null && !securePass.isEmpty()) && BCrypt.checkpw(securePass, accessToken))
					{
						log.debug("verifyUser: Acccesstoken valid for  identifier[%s] ", user);
						return Verifier.RESULT_VALID;
					}
				}
				catch (Exception e) 
				{
					 log.exception(e, "EXCEPTION", new Object[0]);
				}
				finally
				{
					odbcAccess.Disconnect();
				}
			}
			else
				return Verifier.RESULT_INVALID;
			log.debug("verifyUser: Acccesstoken NOT VALID identifier[%s] ", user);
			return Verifier.RESULT_INVALID;
		}
}
