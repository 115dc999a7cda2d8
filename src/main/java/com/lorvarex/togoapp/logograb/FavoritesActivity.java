/*
 * Lists the user's favorite logos under a "Favorites" header on a menu screen. onCreate places a
 * BrandAdapter-backed list inside the history layout. onResume reloads "favoriteLogos" from the
 * server each time the screen returns to the front, replacing the adapter data.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoMenuActivity;
import com.lorvarex.togoapp.task.JsonArrayTask;
import com.lorvarex.togoapp.task.JsonArrayTaskCallback;
import com.lorvarex.togoapp.utils.CustomR;

import org.json.JSONArray;

public class FavoritesActivity extends TogoMenuActivity {

	private BrandAdapter adapter;
	private ListView listView;
	private LogoGrabApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = getApp();

		((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText")))
				.setText("Favorites");

		// The adapter has no data until the first onResume request finishes.
		adapter = new BrandAdapter(this, true);

		View view = getLayoutInflater().inflate(
				CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_history"), null);
		listView = (ListView) view.findViewById(CustomR
				.getResourceIdByName(getPackageName(), "id", "historyListView"));
		((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),
				"id", "mainArea"))).addView(view);

		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Reloading here instead of in onCreate means favorites changed on another screen show up
		// when the user returns.
		super.onResume();

		LogoGrabUtils.fadeIn(this, findViewById(CustomR
				.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
		
		ServerRequest req = new ServerRequest(app, "favoriteLogos", true);
		execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
			@Override
			public void ok(JSONArray json) throws Exception {
				adapter.setJsonData(json);
				adapter.notifyDataSetChanged();
				
				LogoGrabUtils.fadeOut(FavoritesActivity.this, findViewById(CustomR
						.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
			}

			@Override
			public void ko(Exception e) {
				// The error is reported and the spinner still fades out, so it never stays on
				// screen after a failed load.
				error(e);
				
				LogoGrabUtils.fadeOut(FavoritesActivity.this, findViewById(CustomR
						.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
			}
		}, req.getUrl(), req.getParams()));
	}

}
