/*
 * Shows a tutorial whose pages are images fetched from the server. onCreate adds the tutorial
 * layout to mainArea and requests tutorial with an empty parameter map. When the JSON object
 * arrives, the pager gets one page per entry of its photos array plus an on/off circle indicator.
 * On failure the error is reported, and the spinner is hidden either way.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CustomR;
import com.lorvarex.togoapp.utils.gallery.TogoViewPagerLayout;

import java.util.HashMap;

import org.json.JSONObject;

public class TutorialActivity extends TogoBackActivity {
	private LogoGrabApp app;
	public static int LOGIN = 1;
	public static int SIGNUP = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = getApp();
		((TextView)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText("Tutorial");
		ViewGroup mainArea = (ViewGroup)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"));
		// Final so the response callback can reach the pager inside it.
		final View tutorial = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_tutorial_activity"), null);
		mainArea.addView(tutorial);		
		HashMap<String, Object> param = new HashMap<String, Object>();
		ServerRequest req = new ServerRequest(app, "tutorial", true, param);
		execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
			public void ok(JSONObject json) throws Exception {
				// Hidden before the pager is built, so it is already gone if the photos lookup or
				// the pager setup throws.
				findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).setVisibility(View.GONE);
				TogoViewPagerLayout pager = (TogoViewPagerLayout)tutorial.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "pager"));
				// The page count and the image adapter come from the same photos array, so they
				// agree; a response without photos makes getJSONArray throw.
				pager.setup(json.getJSONArray("photos").length(), LogoGrabUtils.getImageAdapter(TutorialActivity.this, json.getJSONArray("photos")), null, 0, CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_page_circle"), CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_circle_on"), CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_circle_off"));
			}

			public void ko(Exception e) {
				error(e);
				findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).setVisibility(View.GONE);
			}
		}, req.getUrl(), req.getParams()));
	}
}
