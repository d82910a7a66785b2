/*
 * Sets up a Robolectric device for the app's tests and the start command. boot starts the local
 * HTTP server, clears the app's singletons by reflection, grants fine location and plants a last
 * known GPS fix. waitFor then pumps the main looper while the app's background threads finish.
 * openList drives LoadingActivity until it starts its next screen, then builds that screen from
 * the intent it sent. dialogTitle and rows read back what a screen shows. Each test calls boot
 * first, so that singletons and served files from an earlier test do not carry over.
 */
package com.selnedor.radiofinder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selnedor.radiofinder.support.LocationData;
import com.selnedor.radiofinder.support.PrefData;
import com.selnedor.radiofinder.support.RadioData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

/**
 * The app's device under Robolectric, for the tests and the start: a new process with a GPS fix,
 * the stand-in server up, and the screens the app starts.
 */
final class AppHost
{
	/** Near the sample stations, in Portland. */
	static final double LAT = 45.52, LON = -122.68;

	//--------------------------------------------------------------------------
	// boot
	//
	/**
	 * A new process on a device whose GPS fix is lat, lon, with the stand-in serving its defaults.
	 */
	static void boot(double lat, double lon) throws Exception
	{
		// start serves radio.db and version.txt again, which undoes any serve() change an earlier
		// test made, such as a 404 on radio.db.
		StubServer.start();
		// the app's singletons start empty in a new process
		for (Class<?> c : new Class<?>[] {PrefData.class, RadioData.class, LocationData.class})
		{
			for (Field f : c.getDeclaredFields())
			{
				// Only fields whose type is the class itself are cleared, so each singleton's
				// own-typed holder is emptied; set(null, null) requires such a field to be static.
				if (f.getType() == c)
				{
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		// Granted before any screen starts, so the app's location lookup finds the permission
		// already held.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// Tests pass other coordinates to change which stations are near; for example, 40.0,
		// -100.0 yields an empty list.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	//--------------------------------------------------------------------------
	// waitFor
	//
	/**
	 * Runs what the app's threads post to the main looper until done holds, ten seconds at most.
	 */
	static boolean waitFor(BooleanSupplier done) throws InterruptedException
	{
		// 1000 rounds of a 10 ms sleep give the ten-second bound. idle runs tasks that threads
		// have posted before each check, so a result posted from a background thread is delivered
		// first. A timeout returns false rather than throwing, so callers assert on the result
		// only where it matters.
		for (int i = 0; i < 1000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
			{
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	//--------------------------------------------------------------------------
	// openList
	//
	/**
	 * Starts the app and opens the screen that LoadingActivity starts.
	 */
	static ActivityController<RadioFinderActivity> openList() throws Exception
	{
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The wait's result is not checked, so this relies on LoadingActivity starting its next
		// screen within ten seconds.
		waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so a later peek on loading sees nothing. The
		// list activity is built from that same intent, so it receives whatever extras the app put
		// in it.
		return Robolectric.buildActivity(RadioFinderActivity.class,
				shadowOf(loading).getNextStartedActivity()).setup();
	}

	//--------------------------------------------------------------------------
	// dialogTitle
	//
	/**
	 * The title of the dialog shown last, or null.
	 */
	static CharSequence dialogTitle()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ProgressDialog extends AlertDialog, so its title is returned too; any other kind of
		// dialog, or none at all, gives null.
		return dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : null;
	}

	//--------------------------------------------------------------------------
	// rows
	//
	/**
	 * The text of each row of the list.
	 */
	static List<String> rows(ListActivity activity)
	{
		ListAdapter adapter = activity.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Passing a null convertView makes each row a fresh view, so no recycled row's text
			// can leak into another.
			View row = adapter.getView(i, null, activity.getListView());
			// Plain text rows are read directly, while station rows are searched for
			// station_row_text; a row with neither throws.
			TextView text = (TextView) (row instanceof TextView ? row
					: row.findViewById(R.id.station_row_text));
			rows.add(text.getText().toString());
		}
		return rows;
	}
}
