/*
 * Runs a logo content search for the text passed as searchText in the launching intent and lists
 * the results. onCreate inflates the search layout into the inherited mainArea container, binds a
 * BrandAdapter to the list, and then calls updateContent once. updateContent posts the text to
 * getLogoContentBySearch and loads the returned JSON array into the adapter.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.task.JsonArrayTask;
import com.lorvarex.togoapp.task.JsonArrayTaskCallback;
import com.lorvarex.togoapp.utils.CustomR;

import java.util.HashMap;

import org.json.JSONArray;

public class SearchActivity extends TogoBackActivity {
	
	private ListView listView = null;
	private BrandAdapter adapter = null;
	/**
	 * Replaced in onCreate by the intent extra before updateContent reads it.
	 */
	private String searchText = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText(
				"Search"
			);
		
		adapter = new BrandAdapter(this, true);

		LayoutInflater inflater = getLayoutInflater();
		final View view = inflater.inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_search_activity_layout"), null);

		listView =(ListView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "searchListView"));

		((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"))).addView(view);
		
		listView.setAdapter( adapter ); 
		
		Bundle b = getIntent().getExtras(); 
		searchText = b.getString("searchText");
		
		updateContent();
	}
	
	protected void onResume(){
		super.onResume();
	}
	
	/**
	 * Shows the spinner, then sends searchText under logoContentName. On success the array
	 * replaces the adapter's data and notifyDataSetChanged refreshes the list. On failure the list
	 * keeps whatever it held before. Both callbacks fade the spinner out.
	 */
	private void updateContent(){
		
		LogoGrabUtils.fadeIn(this, findViewById( CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ), 500 );
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("logoContentName", searchText);
		
		final ServerRequest req = new ServerRequest(getApp(), "getLogoContentBySearch", true, params);
		execTask( new JsonArrayTask( new JsonArrayTaskCallback(){
				
				@Override
				public void ok(JSONArray json) throws Exception {
					adapter.setJsonData(json);
					adapter.notifyDataSetChanged();
					LogoGrabUtils.fadeOut(SearchActivity.this, findViewById( CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ), 500, View.GONE );
				}

				@Override
				public void ko(Exception e) {
					error(e);
					LogoGrabUtils.fadeOut(SearchActivity.this, findViewById( CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ), 500, View.GONE );
				}

				
		    },
			req.getUrl(), req.getParams() ) );
	}
}
