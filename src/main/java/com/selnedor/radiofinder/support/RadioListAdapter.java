/*
 * A ListView adapter that reads the station array straight from RadioData on every call, so it
 * shows whatever the latest loadData produced without keeping a copy. Each row is inflated from
 * station_row and shows a signal-bar image chosen from the record's estimated power, next to the
 * call sign, frequency and genre.
 */
package com.selnedor.radiofinder.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnedor.radiofinder.R;

import java.util.HashMap;

public class RadioListAdapter extends BaseAdapter
{
	private Context mContext;
	private HashMap mMap;
	
    public RadioListAdapter(Context context) 
    {
        this.mContext = context;
    }

    @Override
    public int getCount() 
    {
        // RadioData.loadData must have run first, since getList is null before then.
        return RadioData.instance(mContext).getList().length;
    }
    
    @Override
    public Object getItem(int position)
    {
        return null;
    }
    
    @Override
    public long getItemId(int position) 
    {
        // The row position doubles as the id, because records carry no id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        final StationRecord[] list = RadioData.instance(mContext).getList();
    	
        // Assumes the array has not been replaced since getCount, so that position is still in
        // range.
        final StationRecord r = list[position];
        
        // put the list rows together using a LinearLayout
        LinearLayout rowView;
        
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing parent with attach set to false gives the row the parent's layout params without
        // adding it twice.
        rowView = (LinearLayout) inflater.inflate(R.layout.station_row, parent, false);
    	
    	ImageView stationBars = (ImageView)rowView.findViewById(R.id.station_row_bars);
    	// getBars picks bar5 above 0.05, bar4 above 0.01, bar3 above 0.005, bar2 above 0.0025, and
    	// bar1 otherwise. For example, a power of 0.007 shows bar3.
    	stationBars.setImageResource(getBars(r.power));
    	
    	TextView stationText = (TextView)rowView.findViewById(R.id.station_row_text);
    	// Produces text such as "ABCD - 101.1 Rock", where number prints as a double, so a whole
    	// frequency shows as 89.0.
    	String entry = r.callSign + " - " + r.number + " " + r.genre;
    	stationText.setText(entry);
    	
        return rowView;
    }

	//--------------------------------------------------------------------------
	// getBars
	//
    private int getBars(double power)
    {
    	// currently there are 5 levels
    	return (power > 0.05) ? R.drawable.bar5 : 
    		(power > 0.01) ? R.drawable.bar4 : 
    		(power > 0.005) ? R.drawable.bar3 : 
    		(power > 0.0025) ? R.drawable.bar2 : R.drawable.bar1;    		
    }
    
   
}
