/*
 * Queries a Solr index for one tenant's documents created within a time range that match free
 * text, and returns their sid_id values as a comma-separated list of single-quoted SQL string
 * literals. The base URL comes from the AutomatedReports singleton, and the request goes through
 * HTTPConnection.httpGet. A null result means the request or parsing failed; an empty string means
 * nothing matched.
 */
package com.renbelio.HFNReports;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class SOLRSearch 
{	
	public String getSOLRItems(long aFromTime, long aToTime, String aSubject, long aTenantId)
	{
		String	query 	= aSubject;
		int		cont 	= 0;
		
		// This runs outside the try, so a null subject throws rather than returning null.
		query = removeFirstBlank(query);

		try {
			String		res 				= "";
        	String		solrURL				= AutomatedReports.getInstance().getSOLRP_url();
        	// Only the query text is URL-encoded; the tenant and time bounds are numbers. Dismax
        	// with mm=0 searches sid_fullData and returns at most 2000 rows, ordered by score.
        	String 		params				= "?q=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&mm=0&fq=+sid_tenantId:" +  aTenantId +  "&fq=+sid_creationTime:[" +  aFromTime + " TO "+ aToTime+ "]&sort=score desc&start=0&rows=2000&df=sid_fullData&wt=json&indent=true&defType=dismax";
			
        	JSONObject	lvResult			= null;
        	
        	lvResult = HTTPConnection.httpGet(solrURL, params);
        	
        	if (lvResult == null)
        	{
        		return null;
        	}
        	                
            JSONObject 	responseObj 		= lvResult.getJSONObject("response");
            JSONArray 	docs    			= responseObj.getJSONArray("docs");
						
			for (int iterator=0; iterator<docs.length(); iterator++)
			{	
				try
				{
					if (docs.get(iterator) != null)
					{
						JSONObject lvItem = docs.getJSONObject(iterator);
						
						// getString throws for a missing sid_id, and the catch below then skips
						// that document.
						if (lvItem.getString("sid_id") != null && !lvItem.getString("sid_id").isEmpty())
						{
							if (res.isEmpty())
							{
								res = quoteSqlLiteral(lvItem.getString("sid_id"));
							}
							else
							{
								res += ", " + quoteSqlLiteral(lvItem.getString("sid_id"));
							}
							cont++;
						}
					}				
				} catch ( Exception e )
				{
					// Do nothing
				}

			}
			return res;
			
		} 
		catch ( Exception e )
		{
			return null;
		}
	}
	
	private String quoteSqlLiteral(String aValue)
	{
		// Backslashes are doubled first, then single quotes, so a'b becomes 'a''b'.
		return "'" + aValue.replace("\\", "\\\\").replace("'", "''") + "'";
	}
	
	private String removeFirstBlank(String	aQquery)
	{
		// Only one leading space is stripped; replaceFirst removes the first space, which is the
		// leading character here.
		if (aQquery.isEmpty())
		{
			return aQquery;
		}
		String firstChar = String.valueOf(aQquery.charAt(0));
		if (firstChar.equalsIgnoreCase(" "))
		{
			aQquery = aQquery.replaceFirst(" ","");
		}
		return aQquery;
	}
}
