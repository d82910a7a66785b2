/*
 * Exercises PrefsActivity and PrefData. The format spinner writes pref_filter and the list reloads
 * on return; the location button opens the place search for a result, and both links open the same
 * web address. A direct check covers matchesFilter: with the default filter everything matches,
 * and a chosen filter matches by its words.
 */
package com.selnedor.radiofinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;

import com.selnedor.radiofinder.support.PrefData;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PrefsActivityTest
{
	@Before
	public void boot() throws Exception
	{
		AppHost.boot(AppHost.LAT, AppHost.LON);
	}

	@Test
	public void chosenFormatIsStoredAndListKeepsMatchingGenres() throws Exception
	{
		ActivityController<RadioFinderActivity> controller = AppHost.openList();
		RadioFinderActivity list = controller.get();
		list.findViewById(R.id.prefButton).performClick();
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// Pausing and stopping the list, as when another screen covers it, lets restart().resume()
		// below run its return path.
		controller.pause().stop();

		Spinner format = prefs.findViewById(R.id.format_pref);
		assertEquals("Country", format.getItemAtPosition(6));
		// The filter is stored as the spinner position, so index 6 is the value expected under
		// pref_filter.
		format.setSelection(6);
		// The spinner's selection callback is posted, so the looper must run before the preference
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, prefs.getSharedPreferences("radioListenerPrefs", Context.MODE_PRIVATE)
				.getInt("pref_filter", -1));
		prefs.findViewById(R.id.prefs_back_button).performClick();
		assertTrue(prefs.isFinishing());

		controller.restart().resume();
		// After resuming, the list rereads the filter; only the Country station is left.
		assertEquals(Arrays.asList("KQCY - 99.5 Country"), AppHost.rows(list));
	}

	@Test
	public void locationButtonShowsPositionAndOpensSearchLinksOpenVendorSite() throws Exception
	{
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		Button location = prefs.findViewById(R.id.location_pref);
		// With no place chosen yet, the button shows the current_loc string.
		assertEquals(prefs.getString(R.string.current_loc), location.getText().toString());
		location.performClick();
		// The screen is started for a result, so GeoNameActivity's RESULT_OK or RESULT_CANCELED
		// comes back to prefs.
		assertEquals(GeoNameActivity.class.getName(),
				shadowOf(prefs).getNextStartedActivityForResult().intent.getComponent().getClassName());

		for (int id : new int[] {R.id.logo, R.id.notice_url})
		{
			prefs.findViewById(id).performClick();
			// Each call consumes its own intent, so each pass of the loop checks the link it just
			// clicked.
			Intent site = shadowOf(prefs).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, site.getAction());
			assertEquals("http://www.vendor.example", site.getDataString());
		}
	}

	@Test
	public void filterMatchesAnyOfItsWordsIgnoringCaseAndAllMatchesEverything()
	{
		PrefData prefData = PrefData.instance(RuntimeEnvironment.getApplication());
		// After a fresh boot the default filter accepts any genre.
		assertTrue(prefData.matchesFilter("Polka"));
		prefData.setFilter(1);
		assertTrue(prefData.matchesFilter("Classical (NPR)"));
		assertTrue(prefData.matchesFilter("Community Radio"));
		// Filter 1 accepts both genres above and rejects this one.
		assertFalse(prefData.matchesFilter("Classic Rock"));
	}
}
