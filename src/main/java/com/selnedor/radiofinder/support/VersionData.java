/*
 * A static holder for a version string downloaded as plain text. loadVersion performs a blocking
 * GET with five-second connect and read timeouts. It stores the whole response body in mVersion
 * only on status 200 and reports success as a boolean. On any other status or exception, mVersion
 * keeps its previous value, which is empty at start. getVersion just returns the last stored text.
 */
package com.selnedor.radiofinder.support;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class VersionData
{
	/**
	 * In milliseconds, applied to both connecting and waiting for data, so a dead server fails
	 * within seconds.
	 */
	private static final int HTTP_TIMEOUT = 5000;
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;
	
	private static String mVersion = "";
	
	//--------------------------------------------------------------------------
	// loadVersion
	//
	public static boolean loadVersion()
	{
	    HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet("http://downloads.example/g1support/version.txt");
		// Starts true and is cleared on a non-200 status or any exception.
		boolean result = true;
		
		try 
		{
			HttpParams httpParameters = new BasicHttpParams();
		    
			// Set the timeout in milliseconds until a connection is established
			// The default value is zero, that means the timeout is not used.
			HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);
			
			get.setParams(httpParameters);

			HttpResponse response = client.execute(get);

		    StatusLine stat = response.getStatusLine();
		    int statusCode = stat.getStatusCode();
		    if (statusCode != 200)
		    {
		    	result = false;
		    }
		    else
		    {
		    	// Stores the body as received, including any whitespace or trailing newline.
		    	mVersion = EntityUtils.toString(response.getEntity());
		    }
		    
		}
		catch (Exception e)
		{
		    result = false;
		}
		finally
		{
			// Runs in finally so the connection is released whether the request succeeded, failed
			// or threw.
			get.abort();
		}
		
		return result;
	}
	
	//--------------------------------------------------------------------------
	// getVersion
	//
	/**
	 * get the version string
	 * @return
	 */
	public static String getVersion()
	{
		return mVersion;
	}
}
