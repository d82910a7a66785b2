/*
 * Gates startup behind checks run in a fixed order before the main screen opens. initRadioFinder
 * is re-entered after each step passes, and the two flags record progress: first the location
 * service check, then the database check, then RadioFinderActivity is launched. If the database is
 * not loaded, a worker thread downloads it behind a progress dialog and posts the outcome to a
 * Handler on the UI thread. That Handler either resumes the chain or shows an alert whose OK
 * closes the activity.
 */
package com.selnedor.radiofinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selnedor.radiofinder.support.PrefData;
import com.selnedor.radiofinder.support.RadioData;

public class LoadingActivity extends Activity {
	private static final int ALERT_GPS_PROBLEM = 0;
	private static final int ALERT_INET_PROBLEM = 1;

	/**
	 * Set true only after a step passes; initRadioFinder reads both flags to choose the next step.
	 */
	private boolean mGPSChecked = false;
	private boolean mDBChecked = false;

	private Handler mLoadDBHandler;

	private ProgressDialog mDBProgDlg;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.loading);

		initRadioFinder();
	}

	/**
	 * Create dialogs.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {
		case ALERT_GPS_PROBLEM:
			dialog = new AlertDialog.Builder(this)
					.setTitle("GPS Problem")
					.setMessage(
							"Your GPS is not working correctly or you do not have GPS.  If you do have GPS, please restart the application.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						// Finishes rather than dismissing, because startup cannot continue without
						// a location service.
						public void onClick(DialogInterface dialog, int whichButton) {
							LoadingActivity.this.finish();
						}
					}).create();
			break;
		case ALERT_INET_PROBLEM:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Internet Connectivity Problems")
					.setMessage(
							"A good internet connection is needed to initialize this application. Please try again later.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							LoadingActivity.this.finish();
						}
					}).create();
			break;
		}

		return dialog;
	}

	/**
	 * Chain through each of the initialization steps.
	 */
	private void initRadioFinder() {
		// Each successful step calls back here, so the order is always location check, then
		// database, then start.
		if (!mGPSChecked) {
			checkGPS();
		} else if (!mDBChecked) {
			checkDB();
		} else {
			startRF();
		}
	}

	/**
	 * Check that the location service exists on the device.
	 */
	private void checkGPS() {
		// Only tests that the location system service object exists, not whether it is enabled.
		if (getSystemService(LOCATION_SERVICE) == null) {
			showDialog(ALERT_GPS_PROBLEM);
		} else {
			mGPSChecked = true;
			initRadioFinder();
		}
	}

	/**
	 * Check that the database is loaded.
	 */
	private void checkDB() {
		if (PrefData.instance(this).getDBLoaded()) {
			mDBChecked = true;
			initRadioFinder();
		} else {
			// Built on the UI thread before the worker starts, so it is set when the worker posts.
			mLoadDBHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Dismissed before branching so the progress dialog closes on both success and
					// failure.
					mDBProgDlg.dismiss();
					if (msg.what == RadioData.INIT_SUCCESS) {
						mDBChecked = true;
						initRadioFinder();
					} else {
						showDialog(ALERT_INET_PROBLEM);
					}
				}
			};
			// Indeterminate and not cancelable, so the user cannot back out while the download
			// runs.
			mDBProgDlg = ProgressDialog.show(LoadingActivity.this, "Finishing installation",
					"This will take less than a minute.", true, false);
			Thread t = new Thread(new LoadDBThread());
			t.start();
		}
	}

	/**
	 * Start the real application.
	 */
	private void startRF() {
		Intent showRF = new Intent(this, RadioFinderActivity.class);
		startActivity(showRF);
		// Finishing here keeps Back on the main screen from returning to this loader.
		finish();
	}

	/**
	 * Thread for loading the database.
	 */
	private class LoadDBThread implements Runnable {
		public void run() {
			boolean success = RadioData.instance(LoadingActivity.this).downloadDB();
			// Only INIT_SUCCESS resumes the chain; the handler treats any other code as a failure.
			mLoadDBHandler.sendEmptyMessage(success ? RadioData.INIT_SUCCESS : RadioData.INIT_FAILURE);
		}
	}
}
