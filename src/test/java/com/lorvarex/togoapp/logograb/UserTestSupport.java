package com.lorvarex.togoapp.logograb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import com.lorvarex.togoapp.TestSupport;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Sets the app's stored state as sign-in and the home feed leave it, and reads the backend's data. */
final class UserTestSupport {

	private UserTestSupport() {
	}

	static LogoGrabApp app() {
		return (LogoGrabApp) RuntimeEnvironment.getApplication();
	}

	/** Stores the user as SignActivity does after userSignin. */
	static void signIn(int id) throws Exception {
		app().setUserData(new JSONObject().put("id", id));
	}

	/** Stores home data whose mobileUserBadges are the backend's badges, as HomeActivity keeps it. */
	static void homeBadges() throws Exception {
		app().setHomeData(new JSONObject().put("mobileUserBadges", new JSONArray(TestSupport.db().getJSONArray("badges").toString())));
	}

	static JSONObject user(int id) throws Exception {
		JSONArray users = TestSupport.db().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getInt("id") == id) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** Signs a new user up straight at the backend, for tests that change a user; gives the id. */
	static int newUser(String name) throws Exception {
		String email = name.toLowerCase() + System.nanoTime() + "%40example.org";
		URL url = new URL(Backend.shared().serverUrl() + "userSignup.json?email=" + email + "&username=" + name + "&password=0");
		try (InputStream in = url.openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("id");
		}
	}

	static boolean follows(int who, int whom) throws Exception {
		JSONArray follows = TestSupport.db().getJSONArray("follows");
		for (int i = 0; i < follows.length(); i++) {
			if (follows.getJSONObject(i).getInt("mobileUserId") == who && follows.getJSONObject(i).getInt("followedUserId") == whom) {
				return true;
			}
		}
		return false;
	}

	/** The texts of the TextViews with that id under the view, in order. */
	static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		collect(root, id, texts);
		return texts;
	}

	private static void collect(View view, int id, List<String> texts) {
		if (view.getId() == id && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, texts);
			}
		}
	}
}
