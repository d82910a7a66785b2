/*
 * Follows a tap on the first station into StationDetailActivity. It checks the title, frequency
 * and format, the web link, the antenna list and the map intent each antenna opens, and the back
 * button.
 */
package com.selnedor.radiofinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationDetailActivityTest
{
	@Before
	public void boot() throws Exception
	{
		AppHost.boot(AppHost.LAT, AppHost.LON);
	}

	@Test
	public void tappedRowShowsStationLinkAndAntennas() throws Exception
	{
		RadioFinderActivity list = AppHost.openList().get();
		// Row 0 is KQPR, the strongest station in Portland.
		shadowOf(list.getListView()).performItemClick(0);
		StationDetailActivity detail = Robolectric.buildActivity(StationDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("KQPR Info", detail.getTitle().toString());
		assertEquals("90.7", ((TextView) detail.findViewById(R.id.station_number)).getText().toString());
		assertEquals("Public Radio (NPR)",
				((TextView) detail.findViewById(R.id.station_format)).getText().toString());

		detail.findViewById(R.id.station_url).performClick();
		Intent link = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.kqpr.example", link.getDataString());

		ListView antennas = detail.findViewById(R.id.antenna_list);
		// populateItems lays out the list's rows so that its count and items can be read without
		// drawing it.
		shadowOf(antennas).populateItems();
		assertEquals(2, antennas.getCount());
		assertEquals("45.516,-122.745", antennas.getItemAtPosition(0).toString());
		// Tapping the second antenna opens a geo URI with that antenna's coordinates.
		shadowOf(antennas).performItemClick(1);
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo:45.3,-122.5", map.getDataString());

		detail.findViewById(R.id.detail_back_button).performClick();
		assertTrue(detail.isFinishing());
	}
}
