/*
 * Drives the place search screen against the local server. search types a name into the box and
 * clicks the button; the tests then check the rows returned, what a tapped row stores, and the
 * result codes. A "Current Location" row is always present first, even with no search, on an empty
 * box or when the server is down.
 */
package com.selnedor.radiofinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.selnedor.radiofinder.support.PrefData;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GeoNameActivityTest
{
	private GeoNameActivity mGeo;

	@Before
	public void boot() throws Exception
	{
		AppHost.boot(AppHost.LAT, AppHost.LON);
		mGeo = Robolectric.buildActivity(GeoNameActivity.class).setup().get();
	}

	private void search(String name)
	{
		((EditText) mGeo.findViewById(R.id.search_text)).setText(name);
		mGeo.findViewById(R.id.search_button).performClick();
	}

	@Test
	public void sharedNameListsEachPlaceAndTappedRowBecomesPosition() throws Exception
	{
		search("portland");
		// The count must exceed 1 because the Current Location row is present before any result
		// arrives.
		assertTrue(AppHost.waitFor(() -> mGeo.getListAdapter().getCount() > 1));
		// The name is matched ignoring case, so "portland" brings back all three places in the
		// order the server lists them.
		assertEquals(Arrays.asList("Current Location", "Portland, OR, United States",
				"Portland, ME, United States", "Portland, Victoria, Australia"), AppHost.rows(mGeo));

		// Position 2 is the second search result, because position 0 is Current Location.
		shadowOf(mGeo.getListView()).performItemClick(2);
		assertEquals(43.66147, PrefData.instance(mGeo).getPosition().lat, 1e-4);
		// The chosen place's name is persisted under pref_pos_name in radioListenerPrefs, as well
		// as held in PrefData.
		assertEquals("Portland, ME, United States", mGeo.getSharedPreferences("radioListenerPrefs",
				Context.MODE_PRIVATE).getString("pref_pos_name", null));
		assertEquals(Activity.RESULT_OK, shadowOf(mGeo).getResultCode());
		assertTrue(mGeo.isFinishing());
	}

	@Test
	public void emptyBoxSendsNothing()
	{
		search("");
		// No dialog appears at all, which shows that an empty box starts no request.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList("Current Location"), AppHost.rows(mGeo));
	}

	@Test
	public void searchWithServerDownShowsInternetTroubles() throws Exception
	{
		// boot already started the server, so stopping it here makes the request fail.
		StubServer.stop();
		search("Salem");
		assertTrue(AppHost.waitFor(() -> "Internet Troubles".equals(AppHost.dialogTitle())));
		assertEquals(Arrays.asList("Current Location"), AppHost.rows(mGeo));
	}

	@Test
	public void cancelReturnsCanceled()
	{
		mGeo.findViewById(R.id.cancel_button).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mGeo).getResultCode());
		assertTrue(mGeo.isFinishing());
	}
}
