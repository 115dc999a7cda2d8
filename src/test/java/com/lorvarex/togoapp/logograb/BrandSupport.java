/*
 * Static helpers for brand tests: collect the texts a view shows, read copies of backend arrays
 * and elements, edit backend data in place by reflection, and test whether an array has an element
 * with given fields.
 */
package com.lorvarex.togoapp.logograb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorvarex.togoapp.TestSupport;

import backend.Backend;

/** Helpers for the brand part's tests: the texts a view shows, the backend's data. */
final class BrandSupport {

	private BrandSupport() {
	}

	/** The texts of the shown TextViews under the view, in layout order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden view and everything under it add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView) {
			// The view's own text comes before its children's, so the list follows layout order
			// depth first.
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** A copy of a db array, empty when the db has none. */
	static JSONArray db(String name) {
		JSONArray items = TestSupport.db().optJSONArray(name);
		// A missing array becomes an empty one, so callers can loop without a null check.
		return items == null ? new JSONArray() : items;
	}

	/** The db element of that array and id, a copy. */
	static JSONObject dbFind(String name, int id) {
		JSONArray items = db(name);
		for (int i = 0; i < items.length(); i++) {
			if (items.optJSONObject(i).optInt("id") == id) {
				return items.optJSONObject(i);
			}
		}
		// null when no element has that id.
		return null;
	}

	/**
	 * Sets key of the db element of that array and id to the JSON array given as text. The
	 * backend's org.json classes are not the sandbox's, so its data is reached by reflection.
	 */
	static void dbPut(String name, int id, String key, String jsonArray) {
		try {
			Backend backend = Backend.shared();
			// The edit holds the backend's monitor, so other code synchronizing on it does not see
			// a half-made change.
			synchronized (backend) {
				Object item = Backend.class.getMethod("find", String.class, int.class).invoke(backend, name, id);
				// The JSONArray is built with the item's own class loader, so the value is of the
				// backend's org.json type that its put accepts.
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
				// Values are compared as text: ("mood", 2) matches an item whose mood is 2, since
				// both sides become "2"; a missing key becomes "null", and a null item never
				// matches.
				all &= item != null && String.valueOf(pairs[p + 1]).equals(item.opt((String) pairs[p]) + "");
			}
			if (all) {
				return true;
			}
		}
		return false;
	}
}
