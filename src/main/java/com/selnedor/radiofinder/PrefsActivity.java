/*
 * Shows and edits two preferences held in PrefData: a station format filter chosen from a spinner,
 * and the search position picked in GeoNameActivity. onStart reloads PrefData and pushes its
 * values into the views, and onActivityResult refreshes the views again after the position picker
 * returns. While loadData sets the spinner, mLoading is true, so the listener does not write that
 * programmatic selection back. The logo and the notice text share one listener that opens a web
 * page.
 */
package com.selnedor.radiofinder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnedor.radiofinder.support.PrefData;

/**
 * Activity for setting the user's preferences.
 * 
 */
public class PrefsActivity extends Activity {
	private PrefData mPrefData;

	private ArrayAdapter<String> mFormatAdapter;

	/**
	 * True only while loadData fills the views; the spinner listener checks it under the same
	 * activity lock.
	 */
	private boolean mLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prefs);

		mPrefData = PrefData.instance(this);

		Spinner format = (Spinner) findViewById(R.id.format_pref);
		mFormatAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				mPrefData.getFilters());
		format.setAdapter(mFormatAdapter);
		initActions();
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

	// ActivityResult
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes for every result code; on a cancel it just re-reads the unchanged position.
		loadData();
	}

	/**
	 * Load the data of the preferences.
	 */
	synchronized private void loadData() {
		mLoading = true;
		Spinner format = (Spinner) findViewById(R.id.format_pref);
		format.setSelection(mPrefData.getFilter());

		Button loc = (Button) findViewById(R.id.location_pref);
		// Shows the name of the position that GeoNameActivity stored in PrefData.
		loc.setText(PrefData.instance(this).getPosition().name);
		mLoading = false;
	}

	/**
	 * Setup all the button handlers.
	 */
	private void initActions() {
		Spinner format = (Spinner) findViewById(R.id.format_pref);
		format.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
				// Locks the activity like the synchronized loadData, so a selection cannot be
				// saved midway through a reload.
				synchronized (PrefsActivity.this) {
					if (!mLoading) {
						mPrefData.setFilter(pos);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> av) {
			}
		});

		Button loc = (Button) findViewById(R.id.location_pref);
		loc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startGeoNameActivity = new Intent(PrefsActivity.this, GeoNameActivity.class);
				// Request code 0 is not checked in onActivityResult, which reloads the views for
				// any result.
				startActivityForResult(startGeoNameActivity, 0);
			}
		});

		// A single listener is shared by the logo and the notice text.
		View.OnClickListener linkListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toNotice = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.vendor.example"));
				startActivity(toNotice);
			}
		};
		ImageView logo = (ImageView) findViewById(R.id.logo);
		logo.setOnClickListener(linkListener);

		TextView url = (TextView) findViewById(R.id.notice_url);
		url.setOnClickListener(linkListener);

		Button backButton = (Button) findViewById(R.id.prefs_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefsActivity.this.finish();
			}
		});
	}
}
