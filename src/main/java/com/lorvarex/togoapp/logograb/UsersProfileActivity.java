/*
 * Shows another user's profile. onCreate adds the profile layout to mainArea and reads the target
 * user id from the intent. Each onResume fetches that user from getUser and fills
 * profile_container through LogoGrabUtils.setupProfileView. The callback given to that view calls
 * updateUserContent again, so the profile is fetched and rebuilt each time the callback runs.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;

import java.util.HashMap;

import org.json.JSONObject;

public class UsersProfileActivity extends TogoBackActivity {
	
	/**
	 * Stays 0 when the intent has no extras or no userProfileId, and 0 is then sent as the profile
	 * id.
	 */
	private int userId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((TextView)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText("Profile");

		ViewGroup mainArea = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"));
		View profile = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_profile_activity"), null);
		mainArea.addView(profile);
		
		if (this.getIntent().getExtras() != null && this.getIntent().getExtras().containsKey("userProfileId")) {
			userId = this.getIntent().getExtras().getInt("userProfileId"); 
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		updateUserContent();
	}
	
	public void updateUserContent() {
		// isShown is false when the spinner or any ancestor is hidden, so the fade-in is skipped
		// only while the spinner is already on screen, as during a reload started from the profile
		// callback.
		if (!findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).isShown()) {
			LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
		}
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("profileMobileUserId", userId);
		ServerRequest req = new ServerRequest(getApp(), "getUser", true, param);
		execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
			public void ok(JSONObject json) throws Exception {
				LogoGrabUtils.fadeOut(UsersProfileActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
				LogoGrabUtils.setupProfileView(UsersProfileActivity.this, (ViewGroup)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "profile_container")), json, userId, null, null, new CallBack() {
					
					@Override
					public boolean execute(HashMap<String, Object> params) throws RuntimeException {
						updateUserContent();
						// Returns right after starting the reload; the request is asynchronous, so
						// the new data is not in place yet when this returns.
						return false;
					}
				});				
			}

			public void ko(Exception e) {
				error(e);

				LogoGrabUtils.fadeOut(UsersProfileActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);;
			}
		}, req.getUrl(), req.getParams()));
	}

}
