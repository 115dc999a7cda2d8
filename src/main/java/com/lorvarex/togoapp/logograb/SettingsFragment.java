/*
 * Builds the settings menu as a column of buttons whose set depends on login state. A logged-in
 * user gets Log out, shown only when the user data has no facebookId, and Show Profile. Otherwise
 * the menu shows Log in and Sign up, each opening SignActivity with a state extra. Show Tutorial
 * always comes last. setupUI clears the container before adding buttons, so it is rerun on resume
 * and after logout to match the current state.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CustomR;

public class SettingsFragment extends Fragment {
	private AppActivity activity;
	private LogoGrabApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With the instance retained across configuration changes, this onCreate runs once per
		// instance, and the app reference set here stays in use.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
		activity = (AppActivity) getActivity();
		app = activity.getApp();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The instance is retained across rotation, so it takes the activity of each new view.
		activity = (AppActivity) getActivity();
		ViewGroup view = (ViewGroup) inflater.inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_settings_activity"), container, false);
		setupUI(view);
		return view;
	}

	private void setupUI(final ViewGroup view) {
		ViewGroup btn;

		((ViewGroup) view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "settings_container"))).removeAllViews();
		activity.setSize((ViewGroup) view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "settings_container")), 320, 480);
		activity.setPadding(view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "settings_container")), 40, 100, 40, 100);

		// Logged in means a non-null, non-empty id. getUserData() is then expected to be non-null,
		// since has() is called on it directly.
		if (app.getUserLoggedId() != null && !app.getUserLoggedId().equals("")) {
			// Accounts whose data carries facebookId get no Log out button here.
			if (!app.getUserData().has("facebookId")) {
				btn = LogoGrabUtils.addButton(activity, LogoGrabUtils.SERVER_UI_URL + "btn_user.png", "Log out");
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						logout(view);
					}
				});
				((ViewGroup) view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "settings_container"))).addView(btn);
				activity.setMargin(btn, 20, 10, 20, 0);
			}
			btn = LogoGrabUtils.addButton(activity, LogoGrabUtils.SERVER_UI_URL + "btn_user.png", "Show Profile");
			((ViewGroup) view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "settings_container"))).addView(btn);
			activity.setMargin(btn, 20, 10, 20, 0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Settings finishes itself when opening the profile, while Log in, Sign up and
					// Tutorial leave it on the back stack.
					Intent act = new Intent(activity, ProfileActivity.class);
					activity.startActivity(act);
					activity.finish();
				}
			});
		} else {
			btn = LogoGrabUtils.addButton(activity, LogoGrabUtils.SERVER_UI_URL + "btn_user.png", "Log in");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent act = new Intent(activity, SignActivity.class);
					// SignActivity picks its mode from this extra; LOGIN and SIGNUP are the values
					// it handles.
					act.putExtra("state", SignActivity.LOGIN);
					activity.startActivity(act);
				}
			});
			((ViewGroup) view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "settings_container"))).addView(btn);
			activity.setMargin(btn, 20, 10, 20, 0);
			btn = LogoGrabUtils.addButton(activity, LogoGrabUtils.SERVER_UI_URL + "btn_user.png", "Sign up");
			((ViewGroup) view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "settings_container"))).addView(btn);
			activity.setMargin(btn, 20, 10, 20, 0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent act = new Intent(activity, SignActivity.class);
					act.putExtra("state", SignActivity.SIGNUP);
					activity.startActivity(act);
				}
			});
		}

		btn = LogoGrabUtils.addButton(activity, LogoGrabUtils.SERVER_UI_URL + "btn_info.png", "Show Tutorial");
		((ViewGroup) view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "settings_container"))).addView(btn);
		activity.setMargin(btn, 20, 10, 20, 0);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent act = new Intent(activity, TutorialActivity.class);
				activity.startActivity(act);
			}
		});

	}

	/**
	 * Drops the cached user data and rebuilds the menu without any server call. The rebuilt menu
	 * shows the logged-out buttons only if getUserLoggedId then returns null or an empty string.
	 */
	protected void logout(ViewGroup view) {
		app.setUserData(null);
		setupUI(view);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds on every resume, so a login completed in SignActivity shows when the user
		// returns here.
		setupUI((ViewGroup)getView().findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "settings_container")));
	}

	/**
	 * These overrides only pass through to Fragment.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onDestroy() { 
    	super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
