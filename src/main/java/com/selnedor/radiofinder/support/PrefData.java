/*
 * A singleton wrapping a private SharedPreferences file. It holds the chosen band, the genre
 * filter, the search position and whether the station database has been downloaded. The
 * constructor calls load, which opens the preferences and caches every value in fields. Each
 * setter updates its field and commits straight back, so the setters rely on load having set
 * mPrefs. load also obtains LocationData, so the device's last GPS fix serves as the position
 * until one is saved. matchesFilter uses FILTER_LISTS to decide whether a station genre belongs to
 * the selected filter.
 */
package com.selnedor.radiofinder.support;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefData 
{
	/**
	 * Band codes stored under PREF_BAND. RadioData compares only against FM_BAND, so any other
	 * value selects the AM tables.
	 */
	public static final int FM_BAND = 0;
	public static final int AM_BAND = 1;
	
	private static final String RADIO_LISTENER_PREFS = "radioListenerPrefs";

	private static final String PREF_POS_LAT 	= "pref_pos_lat";
	private static final String PREF_POS_LON 	= "pref_pos_lon";
	private static final String PREF_POS_NAME 	= "pref_pos_name";
	
	private static final String PREF_FILTER		= "pref_filter";
	private static final String PREF_DB_LOADED  = "pref_db_loaded";
	private static final String PREF_BAND		= "pref_band";

	private static Position mDefaultPos = new Position(45.520661, -122.694969, "Portland, Oregon");

    /**
     * These labels run in parallel with FILTER_LISTS: the stored filter index picks FILTERS[i] for
     * display and FILTER_LISTS[i] for matching, so both arrays must keep the same length and
     * order.
     */
    private static String[]   FILTERS =	 
    	{
    		"All",
    		"Public",
    		"News",
    		"Sports",
    		"Top 40",
    		"Rock",
    		"Country",
    		"Christian",
    		"Talk",
    		"Jazz"
    	};
    
    /**
     * Keywords are lowercase because matchesFilter lowercases the genre before a substring test.
     * Entry 0 is never consulted, because index 0 means All.
     */
    private static String[][] FILTER_LISTS =
    {
    	{""},
    	{"public", "npr", "pri", "community"},
    	{"news"},
    	{"sports", "nfl", "nhl", "baseball", "mlb", "football"},
    	{"chr", "adult contemporary", "top 40", "40"},
    	{"rock"},
    	{"country"},
    	{"christian"},
    	{"talk"},
    	{"jazz"}
    };
	
	private Position mPos;
	/**
	 * An index into FILTERS and FILTER_LISTS, with 0 meaning All.
	 */
	private int mFilter;
	private int mBand;
	private boolean mDBLoaded;
	
    private Context mContext;
    private static PrefData mInstance = null;
    private SharedPreferences mPrefs;
    
    //--------------------------------------------------------------------------
    // instance
    //
    public static PrefData instance (Context c)
    {
    	if (mInstance == null)
    	{
    		mInstance = new PrefData(c);
    	}
    	else
    	{
    		mInstance.mContext = c;
    	}
    	
    	return mInstance;
    }
    
    //--------------------------------------------------------------------------
    // load
    //
    public synchronized void load()
    {
    	// load the preferences
    	mPrefs = mContext.getSharedPreferences(RADIO_LISTENER_PREFS, Context.MODE_PRIVATE);

    	// default values here
    	mBand = mPrefs.getInt(PREF_BAND, FM_BAND);
    	// The default of 0 selects All, so every genre passes until a filter is saved.
    	mFilter = mPrefs.getInt(PREF_FILTER, 0);

    	// load position
    	Position defaultPos = LocationData.instance(mContext).getPosition();
    	if (defaultPos != null)
    	{
    		mPos = new Position();
    	
        	// Coordinates are stored as floats, which keep only about seven significant digits, so
        	// a saved position comes back slightly rounded.
        	mPos.lat = mPrefs.getFloat(PREF_POS_LAT, (float)defaultPos.lat);
        	mPos.lon = mPrefs.getFloat(PREF_POS_LON, (float)defaultPos.lon);
        	mPos.name = mPrefs.getString(PREF_POS_NAME, defaultPos.name);
    	}
    	else
    	{
    		mPos = mDefaultPos;
    	}
    	
    			
    	// False until RadioData records a completed download, which makes the download run on
    	// first use.
    	mDBLoaded = mPrefs.getBoolean(PREF_DB_LOADED, false);
    }
    
    //--------------------------------------------------------------------------
    // getBand
    //
    public synchronized int getBand()
    {
    	return mBand;
    }
    
    //--------------------------------------------------------------------------
    // setBand
    //
    public synchronized void setBand(int band)
    {
    	mBand = band;
    	
    	// save this back
    	SharedPreferences.Editor editor = mPrefs.edit();
	    
	    editor.putInt(PREF_BAND, mBand);
	    
	    // commit writes to storage synchronously before returning, so the band survives even if
	    // the process ends right after.
	    editor.commit();
    }
    
    //--------------------------------------------------------------------------
    // getFilters
    //
    /**
     * This will give the user all of the available filters
     * 
     * @return
     */
    public String[] getFilters()
    {
    	// Returns the static array itself, so its indexes are the values setFilter expects.
    	return FILTERS;
    }
    
    //--------------------------------------------------------------------------
    // setFilter
    //
    /**
     * set the current filter
     * 
     * @param filter
     */
    public void setFilter(int filter)
    {
    	mFilter = filter;
    	
    	// save this back
    	SharedPreferences.Editor editor = mPrefs.edit();
	    
	    editor.putInt(PREF_FILTER, mFilter);
	    
	    editor.commit();
    }
    
    //--------------------------------------------------------------------------
    // getFilter
    //
    /**
     * get the currently selected filter
     * 
     * @return
     */
    public int getFilter()
    {
    	return mFilter;
    }
  
    //--------------------------------------------------------------------------
    // getPosition
    //
    public Position getPosition()
    {
    	// Falls back to the built-in default when no position has been loaded or set.
    	return (mPos != null) ? mPos : mDefaultPos;
    }
    
    //--------------------------------------------------------------------------
    // setPosition
    //
    public void setPosition(Position p)
    {
    	mPos = p;
    	
    	// save this back
    	SharedPreferences.Editor editor = mPrefs.edit();
	    
	    // The float casts store the position at float precision, matching how load reads it back.
	    editor.putFloat(PREF_POS_LAT, (float)mPos.lat);
	    editor.putFloat(PREF_POS_LON, (float)mPos.lon);
	    editor.putString(PREF_POS_NAME, mPos.name);
	    
	    editor.commit();
    }
    
    //--------------------------------------------------------------------------
    // matchesfilter
    //
    /**
     * returns true if the given genre matches the current
     * filter.
     * 
     * @param genre
     * @return
     */
    public synchronized boolean matchesFilter(String genre)
    {
    	// With filter 2 (News), the genre "News/Talk" becomes "news/talk", which contains "news",
    	// so it matches; "Classical" contains none of the keywords and fails.
    	boolean result = true;
    	
    	// "All" is index 0
    	if (mFilter != 0)
    	{
    		result = false;
    		
    		for (int i=0; i<FILTER_LISTS[mFilter].length; ++i)
    		{
    			// The substring test means short keywords match broadly; "40" accepts any genre
    			// containing those two digits.
    			if (genre.toLowerCase().contains(FILTER_LISTS[mFilter][i]))
    			{
    				result = true;
    				break;
    			}
    		}
    	}
    	
    	return result;
    }
    
    //--------------------------------------------------------------------------
    // getDBLoaded
    //
    public synchronized boolean getDBLoaded()
    {
    	return mDBLoaded;
    }
    
    //--------------------------------------------------------------------------
    // setDBLoaded
    //
    public synchronized void setDBLoaded(boolean loaded)
    {
    	mDBLoaded = loaded;
    	
    	// save this back
    	SharedPreferences.Editor editor = mPrefs.edit();
	    
	    // RadioData sets this only after a full copy, so a failed download leaves it false and the
	    // next call retries.
	    editor.putBoolean(PREF_DB_LOADED, mDBLoaded);
	    
	    editor.commit();
    }

    
    private PrefData(Context c)
    {
    	mContext = c;
    	// load must run here because every setter uses the mPrefs it assigns.
    	load();
    }
    
}
