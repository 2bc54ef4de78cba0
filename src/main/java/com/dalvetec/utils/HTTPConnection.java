/*
 * Sends a single HTTP POST per call through a new client that is closed when the call ends, with a
 * Basic Authorization header added to every request from the user and password held in
 * StartupProperties. The body is URL-encoded form pairs, a JSON string, or nothing when both
 * arguments are null. The response entity is copied into memory so callers can still read it after
 * the client is gone, and exceptions are logged rather than thrown.
 */
package com.dalvetec.utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class HTTPConnection {
	// Logger for this class
	private static final Logger LOGGER = LogManager.getLogger(HTTPConnection.class);
	/**
	 * Milliseconds (120 s), applied to both the connect timeout and the socket read timeout.
	 */
	private static final int TIME_OUT = 120000;

	 
	public HttpResponse httpPost(String url, List<NameValuePair> postParams, JSONObject jsonParamsBody) {
		LOGGER.debug(""); 
		LOGGER.info("  [HttpPost] "); 

		HttpResponse myResp = null;
		int statusCode = -1;

		// The client is closed when this try block ends, so the response body is buffered first.
		try (CloseableHttpClient client = createHttpClient()) {
			LOGGER.debug(""); 

			LOGGER.debug("*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-");
			LOGGER.debug("");
			// Encoding is only for the log line; the request uses url with spaces replaced by
			// %20.
			LOGGER.debug("URL: {}", URLEncoder.encode(url, "UTF-8"));

			// Only spaces are escaped here; any other character that is not valid in a URI makes
			// the constructor throw, and the catch below then returns null.
			HttpPost httpPost = new HttpPost(url.replace(" ", "%20")); // Fix space
			
			if( postParams != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
			}			
			
			// Runs after the form entity is set, so when both arguments are non-null the JSON body
			// replaces the form body.
			if( jsonParamsBody != null) {
				httpPost.setEntity(new StringEntity(jsonParamsBody.toString(), ContentType.APPLICATION_JSON));
			}
			
			myResp  = client.execute(httpPost);
			statusCode = myResp.getStatusLine().getStatusCode();
			if (myResp.getEntity() != null) {
				myResp.setEntity(new BufferedHttpEntity(myResp.getEntity()));
			}
			
			LOGGER.debug("*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-*-");
			LOGGER.debug("");
			
			LOGGER.info("-> [HttpPost Response {}]", statusCode); 
			LOGGER.debug("");
			LOGGER.debug("");
		} catch (Exception e) {			
			LOGGER.debug(""); 
			LOGGER.error("[Exception HTTPPost]", e); 
		    LOGGER.debug(""); 
		}
		
		// Null when execute failed; any status code, including errors, comes back as a response,
		// so callers must inspect it.
		return myResp;
	}	
	

	// This method will add the Basic auth credentials to the request header.
	private CloseableHttpClient createHttpClient() {

		BasicHttpParams params = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(params, TIME_OUT);
		HttpConnectionParams.setConnectionTimeout(params, TIME_OUT);	

		DefaultHttpClient defaultHttpClient = new DefaultHttpClient(params);
		defaultHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
			@Override
			public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
				
				StartupProperties sp = StartupProperties.getInstance();
				
				// Credentials are read as each request is sent, joined as user:password in
				// US-ASCII and Base64-encoded; for user a and password b the header is Basic YTpi.
				request.setHeader("Authorization", "Basic "+
						//add request header containing auth token
						Base64.getEncoder().encodeToString(
								(sp.getSococare_server_user()+":"+sp.getSococare_server_password()).getBytes(StandardCharsets.US_ASCII)));						
			}
		});

		return defaultHttpClient;
	}
}
