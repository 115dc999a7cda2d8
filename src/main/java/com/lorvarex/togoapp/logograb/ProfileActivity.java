/*
 * Shows the logged-in user's profile inside the shared menu layout and keeps it in step with the
 * server. onCreate sends users without cached user data to SettingsActivity; otherwise it inflates
 * the profile layout and calls updateUserContent. That method fetches getUser, stores the reply on
 * the app and builds the view with three callbacks, which open the image picker, open EditActivity
 * for the name, or reload. onActivityResult routes picker, crop and name-edit results. A new name
 * goes to userEditProfile, and on success the profile is fetched again.
 */
package com.lorvarex.togoapp.logograb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoMenuActivity;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;
import com.lorvarex.togoapp.utils.DebugLog;
import com.lorvarex.togoapp.utils.ImagePicker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends TogoMenuActivity {
	/**
	 * Checked in onActivityResult after the two ImagePicker codes, so it must differ from both or
	 * the name branch is never reached.
	 */
	private static final int EDIT_NAME_REQUEST_CODE = 201;
	private LogoGrabApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView)findViewById(CustomR.getResourceIdByName(this.getPackageName(), "id", "headerText"))).setText("Profile");
		
		app = getApp();
		
		// Without user data there is no profile to show, so the screen hands over to Settings and
		// returns before any layout is inflated or request sent.
		if (app.getUserData() == null) {
			Intent act = new Intent(this, SettingsActivity.class);
			startActivity(act);
			finish();
			return;
		}
		
		ViewGroup mainArea = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"));
		View profile = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_profile_activity"), null);
		mainArea.addView(profile);
		
		updateUserContent();
	}
	
	public void updateUserContent() {
		// Fades the spinner in only when it is not already visible, so a reload started while it
		// shows does not fade it in again.
		if (!findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).isShown()) {
			LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
		}

		// getUser takes no extra parameters; includeUser true adds mobileUserId when the app has
		// one.
		HashMap<String, Object> param = new HashMap<String, Object>();
		ServerRequest req = new ServerRequest(app, "getUser", true, param);
		execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
				@Override
				public void ok(JSONObject json) throws Exception {
					// The reply replaces the cached user data first, because setupProfileView
					// below reads it back through getApp().getUserData().
					app.setUserData(json);
				    LogoGrabUtils.fadeOut(ProfileActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
				    
				    // The logged id must be a decimal integer string, otherwise parseInt throws
				    // out of ok().
				    LogoGrabUtils.setupProfileView(
				    		ProfileActivity.this, 
				    		(ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "profile_container")),
				    		getApp().getUserData(),
				    		Integer.parseInt(getApp().getUserLoggedId()), 
				    		new CallBack() {
				    			public boolean execute(HashMap<String, Object> params) throws RuntimeException {
				    				getImage();
				    				return false;
				    			}
				    		}, 
				    		new CallBack() {
				    			public boolean execute(HashMap<String, Object> params) throws RuntimeException {
				    				openEditTitle();
				    				return false;
				    			}
				    		},
				    		new CallBack() {
				    			public boolean execute(HashMap<String, Object> params) throws RuntimeException {
				    				// Reload callback: repeats the whole fetch and rebuild.
				    				updateUserContent();
				    				return false;
				    			}
				    		});
				}
				@Override
				public void ko(Exception e) {
					// On failure the cached user data is left unchanged and only the spinner is
					// cleared.
					error(e);
					LogoGrabUtils.fadeOut(ProfileActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
				}
			}, req.getUrl(), req.getParams()));
	}
	
    protected void getImage() {
        ImagePicker.openImageIntent(this);
    }
    
	/**
	 * Only RESULT_OK results are handled; cancelled picks, crops or edits do nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.v("onActivityResult req=" + requestCode + " | res=" + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			DebugLog.v("onActivityResult ok");
			if (requestCode == ImagePicker.IMAGE_PICKER_RESULT) {
				DebugLog.v("onActivityResult image picked");
                ImagePicker.onImagePicked(this, app, data);
			} else if (requestCode == ImagePicker.IMAGE_CROP_RESULT) {
				DebugLog.v("onActivityResult image crop");
				ImagePicker.onImageCropped(this, app, data);
				try {
					// After a crop, the in-memory image cache and the entry for the current
					// photoUrl are both cleared, so the next load fetches the new photo; a missing
					// photoUrl key throws JSONException, which is reported through error().
					getImageLoader().getMemoryCache().evictAll();
					removeImageFromCache(getApp().getUserData().getString("photoUrl"));
				} catch (JSONException e) {
					error(e);
				}
			} else if (requestCode == EDIT_NAME_REQUEST_CODE) {
				// EditActivity returns the new name in the message extra; data and its extras must
				// be non-null here.
				String message = data.getExtras().getString("message");
				updateName(message);
			}
		}
	}
	
	/**
	 * Sends the new username to userEditProfile and ignores the reply body; on success it reloads
	 * the profile, so the view shows what the server stored.
	 */
	private void updateName(String message){
		HashMap<String, Object> param = new HashMap<String, Object>();	
		param.put("username", message);
		
		ServerRequest req = new ServerRequest(app, "userEditProfile", true, param);
		execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
				@Override
				public void ok(JSONObject json) throws Exception {
					updateUserContent();
				}
				@Override
				public void ko(Exception e) {
					error(e);
				    LogoGrabUtils.fadeOut(ProfileActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
				}
			}, req.getUrl(), req.getParams()));
	}
	
	/**
	 * Opens EditActivity in name-edit mode by passing the enum ordinal as type; the result comes
	 * back under EDIT_NAME_REQUEST_CODE. Only the entering animation is set, and the exit
	 * animation is 0.
	 */
	private void openEditTitle() {
		Intent act = new Intent(this, EditActivity.class);
        act.putExtra("type", EditActivity.EditType.editProfileName.ordinal());
		startActivityForResult(act, EDIT_NAME_REQUEST_CODE);
		overridePendingTransition(CustomR.getResourceIdByName(this.getPackageName(), "anim", "com_logograb_slide_up_activity"), 0);
	}

}
