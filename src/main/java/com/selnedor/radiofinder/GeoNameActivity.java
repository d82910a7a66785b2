/*
 * Lets the user search for a place and pick it as the position used to find nearby stations. The
 * search text goes to LocationData.requestGeoList with a listener whose callback feeds updateList.
 * updateList either shows an internet-problem dialog for a null result or rebuilds the list with
 * the current position first, followed by the results. Tapping a row stores that Position in
 * PrefData and finishes with RESULT_OK, and the cancel button finishes with RESULT_CANCELED.
 */
package com.selnedor.radiofinder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.selnedor.radiofinder.support.GeoListListener;
import com.selnedor.radiofinder.support.LocationData;
import com.selnedor.radiofinder.support.Position;
import com.selnedor.radiofinder.support.PrefData;

import java.util.Vector;

/**
 * Activity for allowing a user to select a position for finding nearby radio
 * stations.
 * 
 */
public class GeoNameActivity extends ListActivity {
	/**
	 * Id passed to showDialog and matched in onCreateDialog to build the connection alert.
	 */
	private static final int ALERT_INTERNET_PROBLEM = 0;

	private ArrayAdapter<Position> mListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geo_name);
		mListAdapter = new ArrayAdapter<Position>(this,
				android.R.layout.simple_list_item_1);
		setListAdapter(mListAdapter);
		initActions();
		// An empty result fills the list with just the current position before any search is run.
		updateList(new Vector<Position>());
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Dialog builder.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {
		case ALERT_INTERNET_PROBLEM:
			dialog = new AlertDialog.Builder(this)
					.setTitle("Internet Troubles")
					.setMessage(
							"There is a problem connecting to GeoNames.  Make sure you have a good internet connection and try again.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						// OK only dismisses the alert, so the user stays on this screen and can
						// search again.
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			break;
		}

		return dialog;
	}

	/**
	 * Setup all the button handlers.
	 */
	private void initActions() {
		Button searchButton = (Button) findViewById(R.id.search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText searchText = (EditText) findViewById(R.id.search_text);
				String text = searchText.getText().toString();
				// Empty search text sends no request.
				if (text.length() != 0) {
					GeoListListener listener = new GeoListListener() {
						@Override
						public void geoListComplete(Vector<Position> list) {
							// A null list here makes updateList show the internet alert instead of
							// changing the rows.
							updateList(list);
						}
					};
					LocationData.instance(GeoNameActivity.this).requestGeoList(text, listener);
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent result = new Intent();
				// The result Intent carries no data; the caller learns of a cancel only through
				// RESULT_CANCELED.
				setResult(RESULT_CANCELED, result);
				finish();
			}
		});

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				PrefData pd = PrefData.instance(GeoNameActivity.this);
				// The choice is passed back through PrefData, not the Intent, so the caller must
				// read PrefData after RESULT_OK. Row indexes match the adapter, and row 0 is
				// always the current position.
				pd.setPosition(mListAdapter.getItem(pos));

				Intent result = new Intent();
				setResult(RESULT_OK, result);
				finish();
			}
		});

	}

	/**
	 * Update the list after a search has been completed.
	 * 
	 * @param list the search results, or null if the search failed
	 */
	synchronized private void updateList(Vector<Position> list) {
		if (list == null) {
			showDialog(ALERT_INTERNET_PROBLEM);
		} else {
			mListAdapter.clear();

			// Size is one more than the result count; for 3 results it is 4, and the loop adds
			// indexes 0 to 2.
			int size = (list == null ? 0 : list.size()) + 1;

			// The current position from LocationData always goes first, ahead of the search
			// results.
			mListAdapter.add(LocationData.instance(this).getPosition());
			for (int i = 0; i < size - 1; i++) {
				mListAdapter.add(list.get(i));
			}
		}
	}
}
