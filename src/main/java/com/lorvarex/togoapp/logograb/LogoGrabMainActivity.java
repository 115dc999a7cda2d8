/*
 * Splash screen that waits for two independent events before moving on: the circle timer animation
 * ending and the LogoGrab server initialisation succeeding. Each event sets its own flag and then
 * calls showActivity, which navigates only when both flags are true, so whichever event comes last
 * triggers the launch. A failed initialisation shows an error dialog that closes the activity
 * instead. When additional features are enabled, the home feed is also fetched and saved in the
 * application object, but its result does not gate navigation.
 */
package com.lorvarex.togoapp.logograb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.logograb.server.LogoGrabServer;
import com.lorvarex.togoapp.logograb.server.LogoGrabServerInitializeTask;
import com.lorvarex.togoapp.logograb.server.OnLogoGrabServerInitializationListener;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.task.UiFunction;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;

import java.util.HashMap;

import org.json.JSONObject;

public class LogoGrabMainActivity extends AppActivity {

	/**
	 * Kept so the anonymous task callbacks can reach this activity for dialogs.
	 */
	private final Activity activity = this;
	/**
	 * True only after the server reports a connection.
	 */
	private boolean dataOk;
	/**
	 * True only after the circle timer's completion runnable has run.
	 */
	private boolean timerOk;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LogoGrabApp app = (LogoGrabApp) getApplication();
		setContentView(CustomR.getResourceIdByName(getPackageName(), "layout",
				"com_logograb_splash"));
		// setup circle timer view
		final CircleTimerView timer = (CircleTimerView) findViewById(CustomR
				.getResourceIdByName(getPackageName(), "id", "splashCircle"));
		// The timer is set up 500 ms after creation; its runnable marks the timer as done and then
		// tries to navigate.
		setTimeout(new UiFunction(this) {
			@Override
			public void uiExecute() {
				timer.setup(2000.0F,
						6,
						-1, new Runnable() {
							@Override
							public void run() {
								timerOk = true;
								showActivity();
							}
						});
			}
		}, 500);
		// setup main frame
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "splashFrame"), 320, 569);
		// setup circle timer frame
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "splashCircleFrame"), 256, 256);
		// setup background
		getImageHelper().load(
				(ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "splashBtn")),
				app.uiImageUrl("splash_bg.png"));
		// get uid
		app.setUid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		// prepare additional features if needed
		if (LogoGrab.SHOW_ADDITIONAL_FEATURES)
			setupHomeFeed(app);
		// init logo grab server
		setupLogoGrabServer(app);
	}

	private void setupHomeFeed(LogoGrabApp app) {
		// A failure here only shows a dialog; it neither clears dataOk nor closes the screen.
		final ServerRequest req = new ServerRequest(app, "homeFeed", true, null);
		execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
			@Override
			public void ok(JSONObject json) throws Exception {
				LogoGrabApp app = (LogoGrabApp) getApplication();
				app.setHomeData(json);
			}

			@Override
			public void ko(Exception e) {
				((AppActivity) activity)
						.showDialog(
								getString(CustomR.getResourceIdByName(getPackageName(), "string", "app_name")),
								getString(CustomR.getResourceIdByName(getPackageName(), "string", "generic_error")));
			}
		}, req.getUrl(), req.getParams()));
	}

	private void setupLogoGrabServer(LogoGrabApp app) {
		// The app and dev key are set on the static server class before the initialisation task
		// runs.
		LogoGrabServer.setApp(app);
		LogoGrabServer.setDevKey(LogoGrab.DEVKEY);
		execTask(new LogoGrabServerInitializeTask(
				new OnLogoGrabServerInitializationListener() {
					@Override
					public void onConnectionEstablishment(boolean isConnected) {
						if (isConnected) {
							dataOk = true;
							// launch home / grab activity
							showActivity();
						}
						else {
							// With dataOk false, showActivity never navigates, so the dialog's
							// callback is the only way this screen closes.
							dataOk = false;
							showDialog(
									getString(CustomR.getResourceIdByName(getPackageName(), "string", "app_name")),
									getString(CustomR.getResourceIdByName(getPackageName(), "string", "generic_error")),
									new CallBack() {
										@Override
										public boolean execute(
												HashMap<String, Object> params)
												throws RuntimeException {
											finish();
											return false;
										}
									}, false);
						}
					}
				}, this));
	}

	private void showActivity() {
		// Neither flag is ever reset, so once both are true any call navigates.
		if (timerOk && dataOk) {
			// Home opens only when both constants are true; otherwise the grab screen opens.
			if (LogoGrab.START_AT_HOME_FEED
					&& LogoGrab.SHOW_ADDITIONAL_FEATURES)
				showHome();
			else
				showGrab();
		}
	}

	private void showHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so pressing back cannot return to it.
		finish();
	}

	private void showGrab() {
		Intent intent = new Intent(this, GrabActivity.class);
		startActivity(intent);
		finish();
	}

}
