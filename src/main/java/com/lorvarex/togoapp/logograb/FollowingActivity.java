/*
 * Shows the accounts a given user follows. The "userId" extra, read as a String, is sent as
 * profileMobileUserId to "getUserFollowing", and the returned array replaces the FollowingAdapter
 * data. The adapter is subclassed so that its updateUi hook calls this activity's updateUi,
 * letting the adapter trigger a full reload. The list loads once from onCreate, since onResume
 * only calls super.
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

import java.util.HashMap;

import org.json.JSONArray;

public class FollowingActivity extends TogoBackActivity {
	private LogoGrabApp app;

	private ListView listView=null;
	private FollowingAdapter adapter=null;
	private String userId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = getApp();
		((TextView)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText("Following");
		

		// getExtras() is dereferenced directly, so the intent must carry extras. A missing
		// "userId" key gives null.
		userId = getIntent().getExtras().getString("userId");
		
		// Routes the adapter's empty updateUi hook to the activity, so a reload requested from the
		// adapter side issues a new server request.
		adapter = new FollowingAdapter(this) {
			protected void updateUi() {
				FollowingActivity.this.updateUi();
			}
		};

		View view = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_following_activity"), null);
		
		listView = (ListView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "followingListView"));
		((ViewGroup) this.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"))).addView(view);

		listView.setAdapter(adapter);
		// This first call loads the list; nothing reloads it on resume.
		updateUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each call shows the spinner and sends a fresh request, and the result replaces the adapter
	 * data rather than adding to it.
	 */
	public void updateUi() {
		LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
		
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("profileMobileUserId", userId);

		ServerRequest req = new ServerRequest(app, "getUserFollowing", true, param);

		execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
			@Override
			public void ok(JSONArray json) throws Exception {
				adapter.setJsonData(json);
				adapter.notifyDataSetChanged();
				
				LogoGrabUtils.fadeOut(FollowingActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
			}

			@Override
			public void ko(Exception e) {
				// On failure the error is reported and the previous list data is kept.
				error(e);
				
				LogoGrabUtils.fadeOut(FollowingActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
			}
		}, req.getUrl(), req.getParams()));
	}
}
