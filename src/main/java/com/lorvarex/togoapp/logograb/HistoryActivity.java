/*
 * Shows the user's grab history as a brand list. onCreate inflates the history layout into the
 * shell's main area and binds an empty BrandAdapter. Every onResume re-requests the historyLogos
 * list from the server, so the list is refreshed each time the screen comes back to the front.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoMenuActivity;
import com.lorvarex.togoapp.task.JsonArrayTask;
import com.lorvarex.togoapp.task.JsonArrayTaskCallback;
import com.lorvarex.togoapp.utils.CustomR;

import org.json.JSONArray;

public class HistoryActivity extends TogoMenuActivity  {
	
	private ListView listView = null;
	private BrandAdapter adapter = null;
	private LogoGrabApp app;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = getApp();
		TextView header = (TextView) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "headerText"));
		header.setText("History");
		adapter = new BrandAdapter(this, true);
		
		LayoutInflater inflater = getLayoutInflater();
		View history = inflater.inflate(CustomR.getResourceIdByName(getPackageName(),"layout", "com_logograb_history"), null);
		
		listView = (ListView) history.findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "historyListView")); 
		
		ViewGroup container = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "mainArea"));
		container.addView(history);

		listView.setAdapter(adapter);
	}

	protected void onResume() {
		LogoGrabUtils.fadeIn(
				this,
				findViewById(CustomR.getResourceIdByName(getPackageName(),
						"id", "spinner")), 500);
		// The spinner faded in above is faded out on both the success path and the failure path,
		// so it never stays on screen after the request ends.
		ServerRequest req =	new ServerRequest(app, "historyLogos", true);
		this.execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
			public void ok(JSONArray json) throws Exception {
				// The whole array replaces the adapter's data, and notifyDataSetChanged then makes
				// the ListView redraw its rows.
				adapter.setJsonData(json);
				adapter.notifyDataSetChanged();
				LogoGrabUtils.fadeOut(HistoryActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(),
						"id", "spinner")), 500, View.GONE);
			}

			public void ko(Exception e) {
				// On failure the adapter is not touched, so the list keeps whatever it showed
				// before.
				error(e);
				LogoGrabUtils.fadeOut(HistoryActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(),
						"id", "spinner")), 500, View.GONE);
			}
        },req.getUrl(), req.getParams()));
		super.onResume();
	}
}
