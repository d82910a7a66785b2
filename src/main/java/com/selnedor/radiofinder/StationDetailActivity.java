/*
 * Shows details for one station picked on the main list. The "Selection" extra is an index into
 * RadioData's current station array. loadData reads that record and fills the title with the call
 * sign, plus the number, the genre, a linkified URL and a list of antenna coordinates. Tapping the
 * URL opens it with ACTION_VIEW. Tapping an antenna row builds a geo: URI from the row's "lat,lon"
 * text and opens it. With no extras, loadData is not called and the views stay empty.
 */
package com.selnedor.radiofinder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnedor.radiofinder.support.Position;
import com.selnedor.radiofinder.support.RadioData;
import com.selnedor.radiofinder.support.StationRecord;

/**
 * Activity for station detail view. Shows more information about a particular
 * station.
 * 
 */
public class StationDetailActivity extends Activity {
	private int mSelection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default index is used only if extras exist without a "Selection" key, because getInt
		// then returns 0.
		mSelection = 0;

		setContentView(R.layout.station_detail);
		// Handlers are attached before the data loads, so they are in place once views have
		// content.
		initActions();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mSelection = extras.getInt("Selection");
			loadData();
		}
	}

	/**
	 * Init button handlers.
	 */
	private void initActions() {
		TextView stationLink = (TextView) findViewById(R.id.station_url);
		stationLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the view's text at click time, so the click opens whatever URL loadData
				// set.
				TextView stationLink = (TextView) findViewById(R.id.station_url);
				Intent showHomepage = new Intent(Intent.ACTION_VIEW, Uri.parse(stationLink.getText()
						.toString()));
				startActivity(showHomepage);
			}
		});

		ListView loc = (ListView) findViewById(R.id.antenna_list);
		loc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Assumes each antenna row's root is a LinearLayout whose first child holds the
				// coordinate text.
				LinearLayout row = (LinearLayout) view;
				TextView textView = (TextView) row.getChildAt(0);
				// A row showing "40.5,-74.2" becomes "geo:40.5,-74.2".
				Intent showMap = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"
						+ textView.getText().toString()));
				startActivity(showMap);
			}

		});
		Button backButton = (Button) findViewById(R.id.detail_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StationDetailActivity.this.finish();
			}
		});
	}

	/**
	 * Load the station data.
	 */
	private void loadData() {
		StationRecord[] list = RadioData.instance(this).getList();
		// mSelection must be within the array's bounds, or this access throws.
		StationRecord r = list[mSelection];

		setTitle(r.callSign + " Info");

		TextView num = (TextView) findViewById(R.id.station_number);
		// Concatenating with an empty string passes text to setText whatever the field's type.
		num.setText("" + r.number);

		TextView format = (TextView) findViewById(R.id.station_format);
		format.setText(r.genre);

		// Add clickable link.
		TextView url = (TextView) findViewById(R.id.station_url);
		SpannableString urlStr = SpannableString.valueOf(r.url);
		// Linkify.ALL adds clickable spans for web, email, phone and map address patterns found in
		// the text.
		Linkify.addLinks(urlStr, Linkify.ALL);
		url.setText(urlStr);

		// Add clickable antenna list.
		ListView loc = (ListView) findViewById(R.id.antenna_list);
		// A zero height removes visible dividers between antenna rows.
		loc.setDividerHeight(0);

		// One entry per antenna, in the same order as r.positions.
		SpannableString[] positionLinks = new SpannableString[r.positions.size()];
		for (int i = 0; i < r.positions.size(); i++) {
			Position p = r.positions.get(i);
			SpannableString str = SpannableString.valueOf(p.lat + "," + p.lon);
			Linkify.addLinks(str, Linkify.ALL);
			positionLinks[i] = str;
		}

		ArrayAdapter<SpannableString> adapter = new ArrayAdapter<SpannableString>(this,
				R.layout.antenna, R.id.antenna_loc, positionLinks);
		loc.setAdapter(adapter);
	}
}
