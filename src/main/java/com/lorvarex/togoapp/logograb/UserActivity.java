/*
 * Shows one of two user lists, chosen once in onCreate from the intent's type extra: user
 * activities from activityFeed or brand ninjas from expertUsers. Each onResume sets the matching
 * header title, shows the spinner and reloads the list. The JSON array that comes back replaces
 * the adapter's rows, and on failure the error is reported. The spinner fades out after either
 * outcome.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.task.JsonArrayTask;
import com.lorvarex.togoapp.task.JsonArrayTaskCallback;
import com.lorvarex.togoapp.utils.CustomR;

import org.json.JSONArray;

public class UserActivity extends TogoBackActivity {

	/**
	 * Order matters, because the intent passes the ordinal: 0 means BrandNinja and 1 means
	 * UserActivity.
	 */
	public enum UserActivityType { BrandNinja, UserActivity };
	private ListView listView = null;
	private UserAdapter adapter = null;
	private LogoGrabApp app;
    private UserActivityType type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    app = getApp();
		adapter = new UserAdapter(this);
        
        // The extras must be present; a missing type key reads as 0, which is BrandNinja, and any
        // value other than 0 or 1 throws when indexing values().
        this.type = UserActivityType.values()[this.getIntent().getExtras().getInt("type")];
		
		View view = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_user_activity_layout"), null);
		listView = (ListView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "userListView"));
		((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"))).addView(view);
		
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
		ServerRequest req;
        // The title is set here rather than in onCreate, so it is written again on each resume
        // together with the request.
        if (type == UserActivityType.UserActivity) {
			((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText("USER ACTIVITIES");
			req = new ServerRequest(app, "activityFeed", true);
		} else {
			((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText("BRAND NINJAS");
			req = new ServerRequest(app, "expertUsers", true);
		}
		
		this.execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
		
			@Override
			public void ok(JSONArray json) throws Exception {
				adapter.setJsonData(json);
				adapter.notifyDataSetChanged();
				
				LogoGrabUtils.fadeOut(UserActivity.this, UserActivity.this.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
			}
		
			@Override
			public void ko(Exception e) {
				UserActivity.this.error(e);
				
				LogoGrabUtils.fadeOut(UserActivity.this, UserActivity.this.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
			}
		}, req.getUrl(), req.getParams()));
	}
}
