/*
 * Shows a trending list under a two-button header inside the shared mainArea container. The list
 * reloads from the server each time the screen resumes or a header button is tapped. The buttons
 * and the loader share only the isLeftBtnSelected flag. A tap sets the flag, then updateContent
 * restyles both buttons from it, shows the spinner and requests either the most-commented or the
 * new-content list. The JSON array that comes back replaces the adapter's data; on failure the
 * error is reported, and the spinner fades out after either outcome.
 */
package com.lorvarex.togoapp.logograb;

import android.graphics.Color;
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

import org.json.JSONArray;

public class TrendsActivity extends TogoBackActivity {

	private ListView listView = null;
	private BrandAdapter adapter = null;
	/**
	 * True selects the left, most-commented list and false the right, new-content one; only
	 * onCreate and the two header buttons set it.
	 */
	private boolean isLeftBtnSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.adapter = new BrandAdapter(this, true);

		((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText("Trending");
		
		// Inflated with no parent, so the root element's layout attributes are dropped and
		// mainArea gives it default layout params when it is added.
		View view = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_trends_layout"), null);
		listView = (ListView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsListView"));
		((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"))).addView(view);
		
		// The first load after creation asks for the most-commented list, since onResume runs
		// updateContent right after onCreate.
		isLeftBtnSelected = true;
		
		ViewGroup header = (ViewGroup)LayoutInflater.from(this).inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_trends_header_layout"), null);
		
		((TextView)header.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderLeftBtn"))).setText("Most Commented");
		// Each tap starts a fresh request, even when that button is already the selected one.
		header.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderLeftBtn")).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				isLeftBtnSelected = true;
				
				updateContent();
				
			}
		});
		
		((TextView)header.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderRightBtn"))).setText("New Content");
		header.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderRightBtn")).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				isLeftBtnSelected = false;
				
				updateContent();
				
			}
		});
		
		// Added before setAdapter, which older Android versions require for header views;
		// isSelectable false keeps the header row from acting as a list item.
		listView.addHeaderView(header, null, false);
		
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate and on every return to the screen, so the list is fetched again each
		// time it becomes visible.
		updateContent();
	}
	
	private void updateContent() {
		// The buttons are found through mainArea, which holds the list and therefore its header
		// view.
		setupHeaderUI((ViewGroup)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea")));
		
		LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
		
		ServerRequest req;
		if (isLeftBtnSelected) {
			req = new ServerRequest(getApp(), "trendLogosMostCommented", true);
		} else {
			req = new ServerRequest(getApp(), "trendLogosNewContent", true);
		}
		
		this.execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
		
			@Override
			public void ok(JSONArray json) throws Exception {
				// Replacing the data and then notifying redraws the rows; the header stays because
				// it belongs to the ListView, not the adapter.
				adapter.setJsonData(json);
				adapter.notifyDataSetChanged();
				
				LogoGrabUtils.fadeOut(TrendsActivity.this, TrendsActivity.this.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
			}
		
			@Override
			public void ko(Exception e) {
				TrendsActivity.this.error(e);
				
				LogoGrabUtils.fadeOut(TrendsActivity.this, TrendsActivity.this.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
			}
		}, req.getUrl(), req.getParams()));
	}
	
	private void setupHeaderUI(ViewGroup container) {
		// Exactly one button gets white text and an on background and the other the
		// red_icon_stroke color and an off background, so both are restyled on every call.
		if (isLeftBtnSelected) {	
			((TextView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderLeftBtn"))).setTextColor(Color.WHITE);;
			container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderLeftBtn")).setBackgroundResource(CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_bg_trends_left_on"));
			((TextView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderRightBtn"))).setTextColor(getResources().getColor(CustomR.getResourceIdByName(getPackageName(), "color", "red_icon_stroke")));
			container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderRightBtn")).setBackgroundResource(CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_bg_trends_right_off"));
		} else {
			((TextView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderLeftBtn"))).setTextColor(getResources().getColor(CustomR.getResourceIdByName(getPackageName(), "color", "red_icon_stroke")));
			container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderLeftBtn")).setBackgroundResource(CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_bg_trends_left_off"));
			((TextView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderRightBtn"))).setTextColor(Color.WHITE);;
			container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "trendsHeaderRightBtn")).setBackgroundResource(CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_bg_trends_right_on"));
		}	
	}
}
