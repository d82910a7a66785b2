/*
 * A mutable record for one broadcast facility. RadioData fills it from the joined rows and
 * collects every antenna location of the facility in positions.
 */
package com.selnedor.radiofinder.support;

import java.util.Vector;

public class StationRecord
{
    public String callSign;
    public String genre;							// genre of the station
    public String url;
    public double number;							// frequency/channel
    /**
     * Filled by RadioData with the highest estimate among the facility's antennas.
     */
    public double power;                            // current power for this location
    public int facilityID;
    public Vector<Position> positions = new Vector<Position>();
    
    /**
     * Compares facilityID only, so rows for different antennas of the same facility are equal,
     * which is what lets buildList merge them.
     */
    public boolean equals( Object o )
    {
    	boolean result = false;
    	
    	if (!(o instanceof StationRecord))
    	{
    		result = false;
    	
    	}
    	else
    	{
    		StationRecord r = (StationRecord )o;
    		
    		result = (r.facilityID == this.facilityID);

    	}
        
        return result;
    }
}
