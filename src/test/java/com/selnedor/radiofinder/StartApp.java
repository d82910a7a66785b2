/*
 * Boots the device at an optional lat and lon given as system properties, opens the list screen,
 * and prints its title, each row, and the empty text when there are no rows.
 */
package com.selnedor.radiofinder;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its device does and prints the screen that it opens: its title and each row.
 * mvn test -Dtest=StartApp [-Dlat=47.6 -Dlon=-122.33]. The test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// Unset properties fall back to AppHost's Portland point; a value that is not a number
		// throws NumberFormatException.
		AppHost.boot(Double.parseDouble(System.getProperty("lat", "" + AppHost.LAT)),
				Double.parseDouble(System.getProperty("lon", "" + AppHost.LON)));
		RadioFinderActivity list = AppHost.openList().get();
		System.out.println(list.getTitle());
		for (String row : AppHost.rows(list))
		{
			System.out.println(row);
		}
		// The empty text is printed only when the list has no rows.
		if (list.getListAdapter().isEmpty())
		{
			System.out.println(((TextView) list.findViewById(android.R.id.empty)).getText());
		}
	}
}
