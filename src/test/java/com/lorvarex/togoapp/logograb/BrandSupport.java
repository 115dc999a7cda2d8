package com.lorvarex.togoapp.logograb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Helpers for the brand part's tests: signing in, the texts a view shows, the backend's data. */
final class BrandSupport {

	private BrandSupport() {
	}

	/** Stores the user as a successful sign-in would. */
	static void signIn(int userId) throws JSONException {
		((LogoGrabApp) RuntimeEnvironment.getApplication()).setUserData(new JSONObject().put("id", userId));
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/**
	 * A copy of a db array, read under the backend's lock. The backend's org.json classes are not
	 * the sandbox's, so its data is reached by reflection and crosses over as text.
	 */
	static JSONArray db(String name) {
		try {
			Backend backend = Backend.shared();
			synchronized (backend) {
				JSONObject db = new JSONObject(Backend.class.getField("db").get(backend).toString());
				return db.has(name) ? db.getJSONArray(name) : new JSONArray();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The db element of that array and id, a copy. */
	static JSONObject dbFind(String name, int id) {
		JSONArray items = db(name);
		for (int i = 0; i < items.length(); i++) {
			if (items.optJSONObject(i).optInt("id") == id) {
				return items.optJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Sets key of the db element of that array and id (or of the db itself, for a null array) to
	 * the JSON array given as text; tests that change data others count put it back with this.
	 */
	static void dbPut(String name, int id, String key, String jsonArray) {
		try {
			Backend backend = Backend.shared();
			synchronized (backend) {
				Object item = name == null ? Backend.class.getField("db").get(backend)
						: Backend.class.getMethod("find", String.class, int.class).invoke(backend, name, id);
				Object value = item.getClass().getClassLoader().loadClass("org.json.JSONArray").getConstructor(String.class).newInstance(jsonArray);
				item.getClass().getMethod("put", String.class, Object.class).invoke(item, key, value);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Whether some element of the db array has all the given key/value pairs. */
	static boolean dbHas(String name, Object... pairs) {
		JSONArray items = db(name);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			boolean all = true;
			for (int p = 0; p < pairs.length; p += 2) {
				all &= item != null && String.valueOf(pairs[p + 1]).equals(item.opt((String) pairs[p]) + "");
			}
			if (all) {
				return true;
			}
		}
		return false;
	}
}
