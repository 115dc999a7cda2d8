/*
 * Writes state straight into the app object that the test's activities read, so a test can start
 * as a signed-in user or with home data loaded without going through those screens.
 */
package com.lorvarex.togoapp.logograb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Sets the app's stored state as sign-in and the home feed leave it; the texts a view shows. */
final class UserTestSupport {

	private UserTestSupport() {
	}

	static LogoGrabApp app() {
		return (LogoGrabApp) RuntimeEnvironment.getApplication();
	}

	/** Stores the user as SignActivity does after userSignin. */
	static void signIn(int id) throws Exception {
		// Only the id is stored, so a screen that reads other user fields finds them missing.
		app().setUserData(new JSONObject().put("id", id));
	}

	/** Stores home data whose mobileUserBadges are the backend's badges, as HomeActivity keeps it. */
	static void homeBadges() throws Exception {
		app().setHomeData(new JSONObject().put("mobileUserBadges", TestSupport.db().getJSONArray("badges")));
	}

	/** The texts of the TextViews with that id under the view, in order. */
	static List<String> texts(View root, int id) {
		List<String> texts = new ArrayList<String>();
		collect(root, id, texts);
		return texts;
	}

	/**
	 * Walks the tree depth first and adds a matching view before its children, so texts come in
	 * layout order. A tree with no match gives an empty list.
	 */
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
