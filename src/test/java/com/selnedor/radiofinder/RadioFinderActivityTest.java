/*
 * Tests the station list against the sample database. It covers the row order and bar images for
 * Portland, the empty text far from every station, and the band buttons. It also covers refresh
 * after a position change and the version check, which reads version.txt from the local server and
 * can prompt to open the market.
 */
package com.selnedor.radiofinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnedor.radiofinder.support.PrefData;
import com.selnedor.radiofinder.support.Position;
import com.selnedor.radiofinder.support.VersionData;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RadioFinderActivityTest
{
	@Before
	public void boot() throws Exception
	{
		AppHost.boot(AppHost.LAT, AppHost.LON);
	}

	@Test
	public void listsNearStationsOnceEachStrongestFirstWithBars() throws Exception
	{
		RadioFinderActivity list = AppHost.openList().get();
		// The detail test shows two antennas for KQPR, yet it appears here once, so rows are per
		// station rather than per antenna.
		assertEquals(Arrays.asList("KQPR - 90.7 Public Radio (NPR)", "KQNT - 98.3 News/Talk",
				"KQSP - 95.5 Sports", "KQHT - 101.1 Top 40", "KQRK - 105.9 Classic Rock",
				"KQCY - 99.5 Country", "KQJZ - 89.1 Jazz", "KQCH - 104.1 Christian"), AppHost.rows(list));

		// The bars run from bar5 down to bar1, matching the strongest-first order of the rows
		// above.
		int[] bars = {R.drawable.bar5, R.drawable.bar5, R.drawable.bar4, R.drawable.bar4,
				R.drawable.bar3, R.drawable.bar2, R.drawable.bar1, R.drawable.bar1};
		for (int i = 0; i < bars.length; i++)
		{
			View row = list.getListAdapter().getView(i, null, list.getListView());
			ImageView image = row.findViewById(R.id.station_row_bars);
			// getCreatedFromResId reveals which drawable resource the row's image was loaded from.
			assertEquals(bars[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void nothingNearShowsEmptyText() throws Exception
	{
		// A second boot in the same test replaces the GPS fix before any screen exists; this point
		// is far from every sample station.
		AppHost.boot(40.0, -100.0);
		RadioFinderActivity list = AppHost.openList().get();
		assertEquals(0, list.getListAdapter().getCount());
		TextView empty = list.findViewById(android.R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(list.getString(R.string.no_stations), empty.getText().toString());
	}

	@Test
	public void bandButtonsStoreBandAndListThatBand() throws Exception
	{
		RadioFinderActivity list = AppHost.openList().get();
		list.findViewById(R.id.amButton).performClick();
		// The band is persisted under pref_band before the list reloads.
		assertEquals(PrefData.AM_BAND, list.getSharedPreferences("radioListenerPrefs",
				Context.MODE_PRIVATE).getInt("pref_band", -1));
		assertEquals(Arrays.asList("KQAM - 1190.0 News", "KQSA - 620.0 Sports"), AppHost.rows(list));

		list.findViewById(R.id.fmButton).performClick();
		// Switching back to FM restores the FM list with the strongest station first.
		assertEquals("KQPR - 90.7 Public Radio (NPR)", AppHost.rows(list).get(0));
	}

	@Test
	public void refreshReloadsListForChangedPosition() throws Exception
	{
		RadioFinderActivity list = AppHost.openList().get();
		// Setting the position directly skips the search screen; only the refresh click makes the
		// list reread it.
		PrefData.instance(list).setPosition(new Position(47.6, -122.33, "Seattle"));
		list.findViewById(R.id.refreshButton).performClick();
		assertEquals(Arrays.asList("KSRK - 99.9 Rock", "KSNP - 94.9 Public Radio (NPR)",
				"KSCY - 100.7 Country"), AppHost.rows(list));
	}

	@Test
	public void newerPublishedVersionPromptsAndOkOpensMarket() throws Exception
	{
		// Published version 1.1 is served in place of the default, which triggers the update
		// prompt.
		StubServer.serve("/g1support/version.txt", "1.1".getBytes());
		RadioFinderActivity list = AppHost.openList().get();
		assertTrue(AppHost.waitFor(() -> "New Version Available".equals(AppHost.dialogTitle())));

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent market = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market link searches by the app's package name.
		assertEquals("market://search?q=pname:com.selnedor.radiofinder", market.getDataString());
	}

	@Test
	public void publishedVersionStartingWithInstalledOneBringsNoPrompt() throws Exception
	{
		// A published version that begins with the installed one must not prompt.
		StubServer.serve("/g1support/version.txt", "1.0.1".getBytes());
		AppHost.openList();
		// A match means the check has read the served string, though it may not yet have posted
		// its answer.
		assertTrue(AppHost.waitFor(() -> VersionData.getVersion().equals("1.0.1")));
		// the check's thread posts its answer right after it reads the version
		Thread.sleep(200);
		// Runs anything the check posted after the sleep, so that the absence of the dialog is
		// meaningful.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals("New Version Available", AppHost.dialogTitle());
	}
}
