/*
 * A singleton that fetches the station SQLite database once and turns the stations near the saved
 * position into an array sorted by power. downloadDB, or the zipped variant downloadDatabase,
 * streams the remote file over the local database path and records success in PrefData, so later
 * calls skip the download. loadData then opens the database and runs a bounding-box join of
 * stations and antennas for the saved band. It merges antenna rows of the same facility into one
 * StationRecord that keeps the strongest estimated signal, sorts descending and closes everything.
 * getList hands that array to RadioListAdapter; it is null until loadData has run.
 */
package com.selnedor.radiofinder.support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;
import java.util.zip.ZipInputStream;

public class RadioData 
{
	public static final int INIT_FAILURE = 0;
	public static final int INIT_SUCCESS = 1;
	
    private static final String DB_NAME  = "radio.db";

	private Context mContext;
    /**
     * Set by loadCursor and consumed and closed by buildList, so those two must run in that order
     * within one loadData.
     */
    private Cursor mCursor;
    private SQLiteDatabase mDB;
    final int   BUFFER = 2048;
    private static RadioData mInstance = null;
    
    /**
     * Replaced wholesale by each loadData; it is never null after the first load, because failures
     * yield an empty array.
     */
    private StationRecord[] mList;

    private PrefData mPrefData;
    
    
    //--------------------------------------------------------------------------
    // instance
    //
    public static RadioData instance (Context c)
    {
    	if (mInstance == null)
    	{
    		mInstance = new RadioData(c);
    	}
    	else
    	{
    		mInstance.mContext = c;
    	}
    	
    	return mInstance;
    }
    
    //--------------------------------------------------------------------------
    // loadData
    //
    public void loadData()
    {
        // Reuses the handle if it is still open; otherwise it opens the file created by the
        // download.
        openDB();
        
        try
        {
            // grab the data
            loadCursor();
            buildList();
        }
        catch (Exception e)
        {
        	// Any failure while querying leaves an empty list, so the adapter shows no rows
        	// instead of failing.
        	mList = new StationRecord[0];
        }
        finally
        {
        	// The database is closed after every load, so it is open only during loadData.
        	closeDB();
        }
    }
    
    
    public StationRecord[] getList()
    {
    	return mList;
    }
    
    public synchronized boolean downloadDB()
    {
    	// Also returned as true when the database is already marked loaded and nothing is fetched.
    	boolean result = true;
    	
    	// no need to do any of this if it is already loaded
    	if (!mPrefData.getDBLoaded())
    	{
    		InputStream is = null;
    		FileOutputStream os = null;
    		
    		try
    		{
    			// Creating and closing the database first ensures the file and its directory
    			// exist, so getDatabasePath names a real file to overwrite.
    			SQLiteDatabase db = mContext.openOrCreateDatabase(DB_NAME, 
    					Context.MODE_PRIVATE, 
    					null);
    			db.close();
    			
    			// open the database file as our destination
    			File dbPath = mContext.getDatabasePath(DB_NAME);
    			
    			// Opening the stream truncates the existing file. If the download then fails, the
    			// loaded flag stays false and the next call downloads again.
    			os = new FileOutputStream(dbPath);
    			
    			URL url = new URL("http://downloads.example/g1support/radio.db");
    			URLConnection urlConnection = url.openConnection();
    			HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
    			
    			// Stays false unless the server answers 200 and the whole body is copied.
    			result = false;
    			
    			if (httpUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
    			{
	    			is = httpUrlConnection.getInputStream();
	    			byte[] buffer = new byte[100000];
	                
	    			// read until the end of stream is reached
		            while (true) 
		            {
		                // Copies in chunks of up to 100000 bytes until read returns -1 at end of
		                // stream.
		                int byteCount = is.read(buffer);
		                if (byteCount == -1) 
		                {
		                    break;
		                }
		                else
		                {
		                	// write this buffer
		                	os.write(buffer, 0, byteCount);
		                }
		            }
		            
		            // Marked loaded only after the last chunk is written, so later calls return
		            // true without downloading.
		            mPrefData.setDBLoaded(true);
		            
		            result = true;
    			}
    		}
         	catch (Exception e) 
        	{
        		result = false;
        	}
        	finally
        	{
        		// close up the portal
        		try
        		{
        			if (is != null)
        			{
        				is.close();
        			}
        			
        			if (os != null)
        			{
        				os.close();
        			}
        		}
        		catch (Exception e)
        		{
        		}
        	}
        	
    	}
    	
    	// Failures inside the finally block's close calls are swallowed and do not change the
    	// result.
    	return result;
    }
    
    private RadioData(Context c)
    {
    	mContext = c;
    	mPrefData = PrefData.instance(c);
    }
    
    //--------------------------------------------------------------------------
    // openDB
    //
    private void openDB()
    {
        // Opens only when there is no handle or the previous one was closed, so repeated calls are
        // harmless.
        if ((mDB == null) || (!mDB.isOpen()))
        {
        	mDB = mContext.openOrCreateDatabase (DB_NAME, Context.MODE_PRIVATE, null);
        }
   }

    //--------------------------------------------------------------------------
    // closeDB
    //
    private void closeDB()
    {
        if ((mDB != null) && (mDB.isOpen()))
        {
            mDB.close();
        }
    }

	//--------------------------------------------------------------------------
	// downloadDatabase
	//
    private synchronized boolean downloadDatabase()
    {
    	// Like downloadDB, but the file is fetched zipped and only the first archive entry is
    	// written out as the database.
    	boolean result = true;
    	
    	// no need to do any of this if it is already loaded
    	if (!mPrefData.getDBLoaded())
    	{
    		InputStream inStream = null;
    		FileOutputStream outStream = null;
    		ZipInputStream zipStream = null;
    		
    		try
    		{
    			// make sure we have a file on this device
    			SQLiteDatabase db = mContext.openOrCreateDatabase(DB_NAME, 
    					Context.MODE_PRIVATE, 
    					null);
    			db.close();
    			
    			// open the database file as our destination
    			File dbPath = mContext.getDatabasePath(DB_NAME);
    			
    			outStream = new FileOutputStream(dbPath);
    			
    			URL url = new URL("http://downloads.example/g1support/radio.db.zip");
    			URLConnection urlConnection = url.openConnection();
    			HttpURLConnection httpUrlConnection = (HttpURLConnection) urlConnection;
    			
    			int stat = httpUrlConnection.getResponseCode();
    			
    			result = false;
    			
    			// if we connected ok, take care of the data
    			if (stat == HttpURLConnection.HTTP_OK)
    			{
    				inStream = httpUrlConnection.getInputStream();

                    zipStream = new ZipInputStream(new BufferedInputStream(inStream));

                    // there should be one entry in the zip file 
                    if (zipStream.getNextEntry() == null)
                    {
                    	throw new Exception("No Data in input stream");
                    }

                    int bufferBytes;
                    byte[] buffer = new byte[100000];
                    
                    // The ZipInputStream reads decompressed bytes of the current entry only and
                    // returns -1 at that entry's end.
                    while (-1 != (bufferBytes =
                                zipStream.read(buffer, 0, buffer.length)))
                    {
                        // write to the database file.
                        outStream.write(buffer, 0, bufferBytes);
                    }

                    mPrefData.setDBLoaded(true);
                    
                    result = true;
                    
    			}
    		}
         	catch (Exception e) 
        	{
        		result = false;
        	}
        	finally
        	{
        		// close up the portal
        		try
        		{
        			if (inStream != null)
        			{
        				inStream.close();
        			}

        			if (zipStream != null)
        			{
        				zipStream.close();
        			}

        			if (outStream != null)
        			{
        				// Flushed before closing so every buffered byte reaches the database file.
        				outStream.flush();
        				outStream.close();
        			}
        		}
        		catch (Exception e1)
        		{
        		}
        	}
        	
    	}
    	
    	return result;
    }
 

    //--------------------------------------------------------------------------
    // loadCursor
    //
    private void loadCursor()
    {
		// search box around the current position
		double latVar = 0.75;			// variance in lat 
		// The box is 0.75 degrees of latitude and 0.5 of longitude on each side. For lat 45.5, lon
		// -122.7, it keeps antennas with lat strictly between 44.75 and 46.25 and lon between
		// -123.2 and -122.2.
		double lonVar = 0.5;			// variance in long (in America at least) 

		Position p = PrefData.instance(mContext).getPosition();
		double lat = p.lat;
		double lon = p.lon;
		
		// pick a table
		String stationTable;
		
		// FM uses the station and antenna tables; any other band uses the am_ pair.
		if (mPrefData.getBand() == PrefData.FM_BAND)
		{
			stationTable = "station";
		}
		else
		{
			stationTable = "am_station";
		}
		
		String antennaTable;
		
		if (mPrefData.getBand() == PrefData.FM_BAND)
		{
			antennaTable = "antenna";
		}
		else
		{
			antennaTable = "am_antenna";
		}
		
        // this only loads items that are near the given city
        final String query = "SELECT " + stationTable + ".facility_id, callsign, number, genre, homepage, lat, lon, erp from "+antennaTable+", "+stationTable+
                            " where " + stationTable + ".facility_id = " +
                            antennaTable + ".facility_id AND " +
                            antennaTable + ".lat > " + (lat - latVar) + " AND " +
                            antennaTable + ".lat < " + (lat + latVar) + " AND " +
                            antennaTable + ".lon > " + (lon - lonVar) + " AND " +
                            antennaTable + ".lon < " + (lon + lonVar);        

        // The join returns one row per antenna, so a station appears once for each antenna.
        // buildList reads the columns by index: 0 facility_id, 1 callsign, 2 number, 3 genre, 4
        // homepage, 5 lat, 6 lon, 7 erp.
        mCursor = mDB.rawQuery( query, null );    
    }
    
	//--------------------------------------------------------------------------
	// buildList
	//
    private void buildList()
    {
    	try
    	{
    		// use a vector to build the list until we have it all
    		Vector<StationRecord> list = new Vector<StationRecord>();
    		
    		// build the list
    		for (int i=0; i<mCursor.getCount(); ++i)
    		{
    			// move to next
    			mCursor.moveToPosition(i);
    			
    			// The genre is checked before anything else, so rows outside the current filter
    			// are dropped without further work.
    			StationRecord r = new StationRecord();
    			
    			// make sure genre matches filter
    			r.genre = mCursor.getString(3);
    			
    			// if it matches then we use it
    			if (mPrefData.matchesFilter(r.genre))
    			{
	    			// get the facility ID
	    			r.facilityID = mCursor.getInt(0);
	    			
	    			// distance in miles
	    			final int MILES = 'M';
	    			
				    // get the power level at this frequency
	    			Position currentPos = PrefData.instance(mContext).getPosition();
				    // The estimate uses the same saved position as the query box, and the
				    // antenna's lat and lon come from columns 5 and 6. Note the argument order is
				    // lat1, lat2, lon1, lon2.
				    r.power = getAdjustedPower( currentPos.lat, mCursor.getDouble(5), currentPos.lon, mCursor.getDouble(6), mCursor.getDouble(7), MILES );						
	    	
				    // this is our current station.  Add the current pos
				    Position p = new Position();
				    
				    p.lat = mCursor.getDouble(5);
				    p.lon = mCursor.getDouble(6);

				    
	    			// already have it here
				    if (list.contains(r))
	    			{
	    				// StationRecord.equals compares only facilityID, so contains and indexOf
	    				// find the earlier record for another antenna of the same station; both
	    				// scan the list linearly.
	    				StationRecord r2 = list.get(list.indexOf(r));
    					
    					// higher power level
				    	if (r.power > r2.power)
				    	{
				    		// A merged station keeps the strongest estimate among its antennas,
				    		// and every antenna position is appended.
				    		r2.power = r.power;
				    	}
				    	
				    	// add this position to the list
				    	r2.positions.add(p);
	    			}
	    			else
	    			{
					    r.callSign = mCursor.getString(1);
						// Rounds the frequency to one decimal. For example, 101.09 times 10 is
						// 1010.9, which rounds to 1011 and divides back to 101.1.
						r.number = Math.round( mCursor.getDouble( 2 ) * 10.0 ) / 10.0;
		    			r.url = mCursor.getString( 4 );

					    r.positions.add(p);
					    
				    	// add this record to the list
				    	list.add( r );
	    			}
    			}
    		}
    		
    		
    		// now convert the list into an array and put in descending order
    		// by power
    		mList = new StationRecord[ list.size() ];
    		// toArray fills the presized array, so mList holds exactly the matched stations.
    		mList = list.toArray(mList);
    		
    		// now put them in descending order
    		Arrays.sort( mList, new Comparator<StationRecord>()
    				{
						// The arguments are swapped so larger power sorts first. For example,
						// powers 0.02 and 0.08 order as 0.08, 0.02.
						@Override
						public int compare(StationRecord r1, StationRecord r2)
						{
							// backwards on purpose.  We want a descending order
							return Double.compare(r2.power, r1.power);
						}
    				});
    	}
    	catch ( Exception e )
    	{
    		mList = new StationRecord[0];
    	}
    	finally
    	{
            // Closed in finally so the cursor is released even when building the list fails.
            mCursor.close();
    	}
    }

    //--------------------------------------------------------------------------
    // getAdjustedPower
    //
    private double getAdjustedPower( double lat1, double lat2, double lon1, double lon2, double erp, int unit )
    {
        // The ERP is spread over a sphere of radius equal to the distance. For erp 100 at distance
        // 10, 100 / (4 * pi * 100) is about 0.0796. A distance of 0 gives positive infinity for
        // positive erp, which sorts first.
        double result = erp / (4.0 * Math.PI * Math.pow( getDistance( lat1, lat2, lon1, lon2, unit ), 2.0 ) );

        return result;

    }

    //--------------------------------------------------------------------------
    // getDistance
    //
    private double getDistance( double lat1, double lat2, double lon1, double lon2, int unit ) 
    {
        double theta = lon1 - lon2;
        // Uses the spherical law of cosines, giving the cosine of the central angle between the
        // two points.
        double dist = Math.sin( Math.toRadians( lat1 ) ) * Math.sin( Math.toRadians( lat2 ) ) 
                    + Math.cos( Math.toRadians( lat1 ) ) * Math.cos( Math.toRadians( lat2 ) ) * Math.cos( Math.toRadians( theta ) );
        dist = Math.toDegrees( Math.acos(dist) );
        // The angle in degrees is scaled to the base distance; one degree gives 60 * 1.1515, which
        // is 69.09. The 'M' passed by buildList matches neither branch below, so it keeps this
        // base value.
        dist = dist * 60.0 * 1.1515;
        if ( unit == 'K' )
        {
                dist = dist * 1.609344;
        }
        else if ( unit == 'N' ) 
        {
                dist = dist * 0.8684;
        }
        return( dist );
    }
}
