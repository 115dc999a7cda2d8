/*
 * Shows a login or sign-up form, chosen by the state extra, and submits it to the server. tryLogin
 * and trySignUp read the fields and send the email and the SHA-1 hex of the password, plus the
 * username for sign-up, through ServerRequest. A reply containing an id counts as success: the
 * JSON becomes the app's user data and the activity finishes. Empty fields only hide the spinner,
 * and failures show a generic dialog.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CustomR;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.HashMap;

import org.json.JSONObject;

public class SignActivity extends TogoBackActivity {

	private LogoGrabApp app;
	
	/**
	 * Values of the state extra; any other value, including a missing extra, takes the finish
	 * branch in onCreate.
	 */
	public static int LOGIN = 0x1;
	public static int SIGNUP = 0x2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is loading when the form opens, so the spinner starts hidden.
		LogoGrabUtils.fadeOut(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);

		app = getApp();
		
		// 0 matches neither LOGIN nor SIGNUP, so a missing extra ends in finish().
		int state = 0x0;
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("state")) {
			state = getIntent().getExtras().getInt("state");
		}
		if (state == LOGIN) {
	        ((TextView)findViewById(CustomR.getResourceIdByName(this.getPackageName(), "id", "headerText"))).setText("Log in");
		} else if(state == SIGNUP) {
	        ((TextView)findViewById(CustomR.getResourceIdByName(this.getPackageName(), "id", "headerText"))).setText("Sign up");
		} else {
			// finish() only schedules the close; the rest of onCreate still runs and builds the
			// form through the sign-up branch below.
			finish();
		}
		
		ViewGroup mainArea = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"));
		View sign = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_sign_activity"), null);
		mainArea.addView(sign);

		setSize((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "sign_container")), 320, 480);
		setPadding(findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "sign_container")), 40, 70, 40, 70);

		ViewGroup btn;
		if (state == LOGIN) {
			// Login needs only email and password, so the username field is hidden.
			sign.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "sign_username")).setVisibility(View.GONE);
			btn = LogoGrabUtils.addButton(this, LogoGrabUtils.SERVER_UI_URL + "btn_user.png", "Log in");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tryLogin();
				}
			});
		} else {
			btn = LogoGrabUtils.addButton(this, LogoGrabUtils.SERVER_UI_URL + "btn_user.png", "Sign up");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					trySignUp();
				}
			});
		}
		((ViewGroup) sign.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "sign_container"))).addView(btn);
		setMargin(btn, 20, 10, 20, 0);
	}

	/**
	 * Each byte becomes two lowercase hex digits. %02x prints a byte as unsigned, so -1 gives ff
	 * and 10 gives 0a, and a 20-byte SHA-1 digest gives 40 characters.
	 */
	private String byteToHex(final byte[] hash) {
		Formatter formatter = new Formatter();
		for (byte b : hash) {
			formatter.format("%02x", b);
		}
		String result = formatter.toString();
		formatter.close();
		return result;
	}

	/**
	 * Hashes the UTF-8 bytes of the password with SHA-1 and returns the hex string, or the empty
	 * string if either exception is caught.
	 */
	private String encryptPassword(final String p) {
		MessageDigest crypt;
		String sha1="";
		try {
			crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(p.getBytes("UTF-8"));
			sha1 = byteToHex(crypt.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1;
	}

	protected void tryLogin() {
		// The spinner is shown before the fields are checked, so every path below must fade it out
		// again.
		LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);

		String email = ((EditText) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "sign_email"))).getText().toString();
		String password = ((EditText) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "sign_pwd"))).getText().toString();
		
	    // Both fields must be non-empty. Otherwise no request is sent and the spinner is cleared
	    // with no message.
	    if (!email.equals("") && !password.equals("")) {
			HashMap<String, Object> param = new HashMap<String, Object>();	
			param.put("email",email);
			param.put("password",encryptPassword(password));
			
			ServerRequest req = new ServerRequest(app, "userSignin", true, param);
			execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
					@Override
					public void ok(JSONObject json) throws Exception {
						// A reply without id counts as failure even when the request itself
						// succeeded.
						if (json.has("id")) {
							app.setUserData(json);
						    LogoGrabUtils.fadeOut(SignActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
							// Closing returns to the caller. Settings rebuilds its menu in
							// onResume, so the new login shows there.
							finish();
						} else {
							onError();
						}
					}
					@Override
					public void ko(Exception e) {
						error(e);
						onError();
					}
				}, req.getUrl(), req.getParams()));
	    } else {
		    LogoGrabUtils.fadeOut(SignActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
	    }
	}

	protected void trySignUp() {
		LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);

		String email = ((EditText) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "sign_email"))).getText().toString();
		String username = ((EditText) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "sign_username"))).getText().toString();
		String password = ((EditText) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "sign_pwd"))).getText().toString();
		
	    // Sign-up also requires a non-empty username.
	    if (!email.equals("") && !password.equals("") && !username.equals("")) {
			HashMap<String, Object> param = new HashMap<String, Object>();	
			param.put("email",email);
			param.put("username",username);
			param.put("password", encryptPassword(password));
			
			ServerRequest req = new ServerRequest(app, "userSignup", true, param);
			execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
					@Override
					public void ok(JSONObject json) throws Exception {
						if (json.has("id")) {
							app.setUserData(json);
							LogoGrabUtils.fadeOut(SignActivity.this,  findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
							finish();
						} else {
							onError();
						}
					}
					@Override
					public void ko(Exception e) {
						error(e);
						onError();
					}
				}, req.getUrl(), req.getParams()));
	    } else {
		    LogoGrabUtils.fadeOut(SignActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
	    }
	}
	
	/**
	 * Shared failure path for both a rejected reply and a failed request: shows the generic_error
	 * string in a dialog and hides the spinner.
	 */
	private void onError() {
		showDialog(getString(CustomR.getResourceIdByName(this.getPackageName(), "string", "generic_error")));
		LogoGrabUtils.fadeOut(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
	}
	
}
