/*
 * Main screen listing stations for the chosen band. onCreate wires the handlers and starts a
 * background version check. onStart reloads PrefData and calls loadData, which reloads RadioData,
 * attaches a fresh RadioListAdapter and sets the AM/FM buttons from the stored band. mLoading,
 * read under the same activity lock, keeps the radio group listener from treating those checks as
 * user changes; a real change stores the band and reloads. A tapped row opens
 * StationDetailActivity with its index. The version thread posts its result to a Handler, which
 * compares the remote version with the installed versionName and can offer an update.
 */
package com.selnedor.radiofinder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnedor.radiofinder.support.PrefData;
import com.selnedor.radiofinder.support.RadioData;
import com.selnedor.radiofinder.support.RadioListAdapter;
import com.selnedor.radiofinder.support.VersionData;

/**
 * Main Activity for the RadioFinder app.
 * 
 */
public class RadioFinderActivity extends ListActivity {
	private static final int ALERT_VERSION_UPDATE = 0;

	private PrefData mPrefData;

	private boolean mLoading = false;

	private Handler mLoadVersionHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mPrefData = PrefData.instance(this);
		// Only the call matters here; later code fetches the instance again wherever it needs it.
		RadioData.instance(this);

		initActions();
		// checkVersion assigns the Handler before starting its thread, so the worker always has a
		// Handler to post to.
		checkVersion();
	}

	@Override
	public void onStart() {
		super.onStart();

		mPrefData.load();
		loadData();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Dialog builder.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {
		case ALERT_VERSION_UPDATE:
			dialog = new AlertDialog.Builder(this)
					.setTitle("New Version Available")
					.setMessage("Click OK to update now.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							startMarketForNewVersion();
						}
					}).setNegativeButton("Cancel", null).create();
			break;
		}

		return dialog;
	}

	/**
	 * Load the station list from the database.
	 */
	synchronized private void loadData() {
		mLoading = true;
		RadioData.instance(this).loadData();
		// A new adapter is created each time so the list reflects the data just reloaded.
		setListAdapter(new RadioListAdapter(this));
		getListView().setTextFilterEnabled(true);

		RadioGroup group = (RadioGroup) findViewById(R.id.bandGroup);
		int band = mPrefData.getBand();
		RadioButton fm = (RadioButton) findViewById(R.id.fmButton);
		// Both buttons are set explicitly, so a band equal to neither constant leaves both
		// unchecked.
		fm.setChecked(band == PrefData.FM_BAND);
		RadioButton am = (RadioButton) findViewById(R.id.amButton);
		am.setChecked(band == PrefData.AM_BAND);
		mLoading = false;
	}

	/**
	 * Setup all the button handlers.
	 */
	private void initActions() {
		ListView list = getListView();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent showStationDetail = new Intent(RadioFinderActivity.this,
						StationDetailActivity.class);
				// The position is used by StationDetailActivity as an index into
				// RadioData.getList(), so list rows must follow that array's order.
				showStationDetail.putExtra("Selection", pos);
				startActivity(showStationDetail);
			}
		});

		ImageButton prefButton = (ImageButton) findViewById(R.id.prefButton);
		prefButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent showPrefs = new Intent(RadioFinderActivity.this, PrefsActivity.class);
				startActivity(showPrefs);
			}
		});

		RadioGroup bandGroup = (RadioGroup) findViewById(R.id.bandGroup);
		bandGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				synchronized (RadioFinderActivity.this) {
					if (!mLoading) {
						switch (checkedId) {
						// Only amButton selects AM; any other id, including -1 when the group is
						// cleared, selects FM.
						case R.id.amButton:
							mPrefData.setBand(PrefData.AM_BAND);
							break;
						default:
							mPrefData.setBand(PrefData.FM_BAND);
							break;
						}
						// The lock is reentrant, and mLoading is set inside loadData, so the
						// setChecked calls there do not trigger another reload.
						loadData();
					}
				}
			}
		});

		ImageButton refreshButton = (ImageButton) findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Refresh re-reads station data but, unlike onStart, does not reload PrefData.
				loadData();
			}
		});
	}

	/**
	 * Thread Runnable for checking if a new version of the application is available.
	 */
	private class LoadVersionThread implements Runnable {
		public void run() {
			boolean success = VersionData.loadVersion();
			// The handler checks only for SUCCESS, so a failure produces no prompt.
			mLoadVersionHandler.sendEmptyMessage(success ? VersionData.SUCCESS : VersionData.FAILURE);
		}
	}

	/**
	 * Check if there is a new version available.
	 */
	private void checkVersion() {
		mLoadVersionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == VersionData.SUCCESS) {
					try {
						String version = VersionData.getVersion();
						String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						// A prefix match counts as current. Remote "1.2.1" with installed "1.2"
						// shows no prompt, while remote "1.3" does.
						if (!version.startsWith(currentVersion)) {
							showDialog(ALERT_VERSION_UPDATE);
						}
					} catch (Exception e) {
						// Just return if something goes wrong.
					}
				}
			}
		};
		Thread t = new Thread(new LoadVersionThread());
		t.start();
	}

	/**
	 * Start the Market activity at the location for this application.
	 */
	private void startMarketForNewVersion() {
		// Opens the app store search for this package's name.
		Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://search?q=pname:com.selnedor.radiofinder"));
		startActivity(updateIntent);
	}

}
