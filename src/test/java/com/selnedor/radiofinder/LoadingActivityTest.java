/*
 * Checks how LoadingActivity starts. The first run downloads radio.db behind a progress dialog and
 * then opens RadioFinderActivity, and later runs skip the download. A 404 on the database shows a
 * connectivity dialog, and a missing location service shows a GPS dialog. The start helper waits
 * out any download so that assertions see its end state.
 */
package com.selnedor.radiofinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.selnedor.radiofinder.support.PrefData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest
{
	@Before
	public void boot() throws Exception
	{
		AppHost.boot(AppHost.LAT, AppHost.LON);
	}

	/** Starts LoadingActivity and waits until its download has ended, if it started one. */
	private LoadingActivity start(ActivityController<LoadingActivity> controller) throws Exception
	{
		LoadingActivity loading = controller.setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only a ProgressDialog means a download began; otherwise the activity has already moved
		// on or shown an error.
		if (dialog instanceof ProgressDialog)
		{
			// The wait's result is ignored, so a stuck download shows up as a failure in the
			// test's own assertions.
			AppHost.waitFor(() -> !dialog.isShowing());
		}
		return loading;
	}

	@Test
	public void firstStartDownloadsDatabaseAndOpensListLaterStartsGoStraightThere() throws Exception
	{
		LoadingActivity first = start(Robolectric.buildActivity(LoadingActivity.class));
		assertEquals("Finishing installation",
				shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getTitle());
		assertEquals(RadioFinderActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
		// The loaded flag is what lets the second start below skip the download in the same
		// process.
		assertTrue(PrefData.instance(first).getDBLoaded());

		// Clears the dialog records so that the null check below sees only dialogs from the second
		// start.
		ShadowDialog.reset();
		LoadingActivity later = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(RadioFinderActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedDownloadShowsDialogAndOpensNothing() throws Exception
	{
		// Removing the path makes radio.db answer 404 while version.txt is still served.
		StubServer.serve("/g1support/radio.db", null);
		LoadingActivity loading = start(Robolectric.buildActivity(LoadingActivity.class));
		assertEquals("Internet Connectivity Problems", AppHost.dialogTitle());
		assertNull(shadowOf(loading).getNextStartedActivity());

		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Finishing may follow from a posted message, so the test polls instead of asserting at
		// once.
		assertTrue(AppHost.waitFor(loading::isFinishing));
	}

	@Test
	public void noLocationServiceShowsGpsDialog() throws Exception
	{
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class);
		// The service is removed before setup, so the activity's onCreate already finds no
		// location service.
		ShadowContextImpl context = Shadow.extract(controller.get().getBaseContext());
		context.removeSystemService(Context.LOCATION_SERVICE);
		LoadingActivity loading = start(controller);
		assertEquals("GPS Problem", AppHost.dialogTitle());
		assertNull(shadowOf(loading).getNextStartedActivity());
	}
}
