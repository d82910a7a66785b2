/*
 * A singleton that holds the device's last known GPS coordinates and looks up places by name. It
 * can do this synchronously through the platform Geocoder or asynchronously through an HTTP JSON
 * search. instance() creates it once, reading the last GPS fix in the constructor; later calls
 * only swap in the new Context used for dialogs and strings. requestGeoList shows a progress
 * dialog, stores the search term and listener in fields, and starts a worker thread running
 * mGenerateGeoList. The worker parses the results into Positions, stores them through the
 * synchronized setList, dismisses the dialog and posts the listener call through mHandler. Because
 * the term, listener and dialog are single fields, a second request made before the first finishes
 * replaces them.
 */
package com.selnedor.radiofinder.support;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;

import com.selnedor.radiofinder.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocationData 
{
	/**
	 * These stay 0.0 when no GPS fix was known at construction, and only the constructor's call to
	 * loadCurrentLocation ever sets them.
	 */
	private double _lat=0.0, _lon=0.0;

	private static LocationData _instance = null;
	
	/**
	 * Written on the calling thread before the worker starts and read by the worker when it builds
	 * the request URL.
	 */
	private String mSearchName = "";
	private Context mContext=null;
	
	private GeoListListener mListener = null;
	/**
	 * Shared between the worker thread, which writes it, and the handler thread, which reads it;
	 * access goes only through the synchronized setList and getList.
	 */
	private Vector<Position> mList = null;
	
	/**
	 * Held in a field so the worker thread can dismiss the dialog that requestGeoList opened.
	 */
	private ProgressDialog mProgDlg;
	
	/**
	 * We will need a geocder to get the city lat/lon info 
	 */
	private Geocoder mGeocoder;
	
	/**
	 * The search term is appended URL-encoded, and the query asks for at most ten results.
	 */
	private static final String GEONAMES_URL = 
		"http://ws.geonames.org/searchJSON?style=full&maxRows=10&featureClass=P&q=";
	
	/**
	 * The http timeout value.  This prevents calls from waiting indefinitely for a web
	 * connection.
	 */
	private static final int HTTP_TIMEOUT = 30000;

	
    // Used to bring results of processing back to main
	private Handler mHandler = new Handler();
	
	//--------------------------------------------------------------------------
	// instance
	//
	public synchronized static LocationData instance(Context context)
	{
		// either we haven't initialized yet or our context has changed
		if (_instance == null)
		{
			// The first caller's Context is also used by the constructor to build the Geocoder and
			// to read the location service.
			_instance = new LocationData(context);
		}
		else
		{
			// Later calls replace only the Context, so dialogs and strings use the current screen
			// while the Geocoder keeps the first Context.
			_instance.mContext = context;
		}
		
		return _instance;

	}
	
	public double getLat() {return _lat;}
	public double getLon() {return _lon;}
	
	public Position getPosition()
	{
		Position p = new Position();
		
		p.lat =_lat;
		p.lon = _lon;
		// Builds a new Position on every call, named with the localized current-location string.
		// It holds 0.0, 0.0 when no GPS fix was known, and it is never null.
		p.name = mContext.getString(R.string.current_loc);
		
		return p;
	}
	
	//--------------------------------------------------------------------------
	// getGeoName
	//
	/**
	 * get the geo info for the given name.  This will block until the
	 * call has completed.
	 * 
	 * @param name
	 * @return
	 */
	public List<Address> getGeoName(String name)
	{
	    List<Address> addresses;
	    
		try
		{
			// Blocks the calling thread while the Geocoder resolves up to ten matches.
			addresses = mGeocoder.getFromLocationName(name, 10);
		} 
		catch (IOException e)
		{
            // The failure path builds and shows a dialog on mContext, which Android allows only on
            // a thread with a Looper, so call this method from the main thread.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

            alert.setTitle("Warning");
            alert.setMessage("There is a problem fetching geo data");
            
            alert.setPositiveButton ("OK", null);
            alert.show();

            // On failure the method returns an empty list rather than null, so callers can iterate
            // without a null check.
            addresses = new ArrayList<Address>();
		}
		
		return addresses;
	}
	
	//--------------------------------------------------------------------------
	// requestGeoList(String, GeoListListener)
	//
	/**
	 * request the geolist for the given name.  The request will be handled
	 * asyncronously in a separate thread and the result will be returned via the 
	 * GeoListListener when it is done. The Vector will be null if there was 
	 * a failure.
	 * 
	 * @param name
	 * @param listener
	 */
	public void requestGeoList(String name, GeoListListener listener)
	{
		// The dialog is indeterminate (true) and not cancelable (false), so it stays up until the
		// worker dismisses it.
		mProgDlg = ProgressDialog.show(mContext, "Searching for "+name, "This will take a moment", true, false);
		
		// Both fields are set before Thread.start, which guarantees the worker sees these values.
		mSearchName = name;
		mListener = listener;

		try
		{
	        // Each request starts a new thread, but they all share the one Runnable and its
	        // fields.
	        Thread t = new Thread(mGenerateGeoList);
	        t.start();

		}
		catch (Exception e)
		{
		}

	}
	
	//--------------------------------------------------------------------------
	//	Runnable mGenerateGeoList
	//
	/**
	 * This will fetch the places matching the search name and hand the
	 * result to the listener on the main thread
	 * 
	 */
	private Runnable mGenerateGeoList = new Runnable() 
	{
	    @Override
		public void run() 
	    {
	    	// Starts empty, so a 200 reply with an empty body or no items reaches the listener as
	    	// an empty vector rather than null.
	    	Vector<Position> list = new Vector<Position>();
	    	
		    HttpClient client = new DefaultHttpClient();
			// With both timeouts at 30000 ms, a stalled server can hold the worker for about 30 s
			// to connect plus up to 30 s for each wait on data.
			HttpGet get = new HttpGet(GEONAMES_URL+Uri.encode(mSearchName));
			HttpParams httpParameters = new BasicHttpParams();
		    
			// Set the timeout in milliseconds until a connection is established
			// The default value is zero, that means the timeout is not used.
			HttpConnectionParams.setConnectionTimeout(httpParameters, HTTP_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, HTTP_TIMEOUT);
			
			get.setParams(httpParameters);
			
			try 
			{
				// connect
			    HttpResponse response = client.execute(get);
			    StatusLine stat = response.getStatusLine();
			    int statusCode = stat.getStatusCode();
			    // Any status other than 200 is reported to the listener as null.
			    if (statusCode == 200)
			    {
			    	// process response
			    	String jResponse = EntityUtils.toString(response.getEntity());
			    	if (jResponse.length() > 0)
			    	{
			    		JSONObject jObj = new JSONObject(jResponse);
			    		// getJSONArray throws when the key is absent; the catch below then turns
			    		// that into a null result.
			    		JSONArray jList = jObj.getJSONArray("geonames");
			    		if (jList != null)
			    		{
				    		for (int i=0; i<jList.length(); ++i)
				    		{
				    			JSONObject jItem = jList.getJSONObject(i);
				    			Position p = new Position();
				    			// getDouble and getString throw when a field is missing, so one
				    			// malformed item makes the whole search report null.
				    			p.lat = jItem.getDouble("lat");
				    			p.lon = jItem.getDouble("lng");
				    			
				    			// get the name
				    			String name = jItem.getString("name");
				    			String countryName = jItem.getString("countryName");
				    			String areaName;
				    			
				    			// if US only use the state code
				    			if (countryName.equalsIgnoreCase("United States"))
				    			{
				    				areaName = jItem.getString("adminCode1");
				    			}
				    			else
				    			{
				    				areaName = jItem.getString("adminName1");
				    			}
				    			
				    			// name is city, areaName, countryName
				    			p.name = name + ", " + areaName + ", " + countryName;
				    			
				    			list.add(p);
				    		}
			    		}
			    	}
			    	
			    	// save the vector
			    	setList(list);
				}
			    else
			    {
			    	// return null list
			    	setList(null);
			    }
			}
			catch (Exception e)
			{
				// return null list
				setList(null);
			}
			finally
			{
				// make sure we cleanup
				get.abort();
				
				// Runs in finally, so the dialog closes on every outcome before the listener is
				// posted.
				mProgDlg.dismiss();
			}

			// now post to Handler 
			mHandler.post(new Runnable()
			{
				// Runs on the thread whose Looper mHandler was bound to when LocationData was
				// constructed. It reads the result through the synchronized getList, so it sees
				// what the worker stored.
				@Override
				public void run()
				{
					// giver the list to the listener
					mListener.geoListComplete(getList());
				}
			});
			
			
		}
	    
	};
	
	//--------------------------------------------------------------------------
	// LocationData
	//
	private LocationData(Context context)
	{
		mContext = context;

		// get user location so we can attempt to use it as the default position
	    // note that this is just a setup and we will load user position again
	    // when we need it
		mGeocoder = new Geocoder(context);

		// Reads the position once here, so getLat, getLon and getPosition return this fix for the
		// life of the singleton.
		loadCurrentLocation();
	}
	
	
    //--------------------------------------------------------------------------
    // loadCurrentLocation
    //
    /**
     * This will return the last known location of the device, as
     * determined by the gps
     * 
     */
    private void loadCurrentLocation()
    {
	    // Consults only the GPS provider's cached fix and does not request a new one. A null fix
	    // leaves the coordinates at 0.0.
	    LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

	    // for now just using GPS
	    Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	    
	    
	    if (loc != null)
	    {
	    	_lat = loc.getLatitude();
	    	_lon = loc.getLongitude();
	    }
    }
    
	//--------------------------------------------------------------------------
	// setList
	//
	/**
	 * Save the given list in the list variable. This should be called
	 * from within the asynch thread. 
	 * 
	 * @param list
	 */
	private synchronized void setList(Vector<Position> list)
	{
		// Synchronized together with getList so a value written on the worker thread is visible to
		// the thread that later reads it.
		mList = list;
	}
	
	//--------------------------------------------------------------------------
	// getList
	//
	//
	/**
	 * This will retrieve the list variable. This should be called from
	 * outside the asynch thread.
	 * 
	 */
	private synchronized Vector<Position> getList()
	{
		return mList;
	}


}
