/*
 * Backend replacement (stubs/): the calls of the feed part of the app: the home feed, the brand
 * search, the trends, the user feeds, the favourites and the history. Everything is computed from
 * the db arrays (brands, users, comments, favourites, grabs, badges) as they stand at each call.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FeedCalls {

	private FeedCalls() {
	}

	static void register(Backend backend) {
		backend.register("homeFeed", request -> {
			JSONObject feed = new JSONObject();
			feed.put("trendingLogos", mostFirst(brandRows(backend, request.userId()),
					row -> actionsOn(backend, row.getInt("id"), -1)));
			feed.put("expertUsers", expertUsers(backend));
			feed.put("userActivity", userActivity(backend));
			feed.put("mobileUserBadges", backend.db.getJSONArray("badges"));
			return feed;
		});
		backend.register("getLogoContentBySearch", request -> {
			String text = String.valueOf(request.param("logoContentName")).toLowerCase(Locale.ROOT);
			JSONArray found = new JSONArray();
			for (JSONObject row : brandRows(backend, request.userId())) {
				if (row.getString("name").toLowerCase(Locale.ROOT).contains(text)) {
					found.put(row);
				}
			}
			return found;
		});
		backend.register("trendLogosMostCommented", request -> {
			return mostFirst(brandRows(backend, request.userId()), row -> row.getInt("numberOfComments"));
		});
		backend.register("trendLogosNewContent", request -> {
			return mostFirst(brandRows(backend, request.userId()),
					row -> backend.find("brands", row.getInt("id")).optLong("createdAt"));
		});
		backend.register("expertUsers", request -> expertUsers(backend));
		backend.register("activityFeed", request -> userActivity(backend));
		backend.register("favoriteLogos", request -> favouriteRows(backend, request.userId()));
		backend.register("favouriteBrandToggle", request -> {
			int userId = request.userId();
			int brandId = request.intParam("logoContentId");
			if (userId < 0) {
				throw new Backend.Refused(401, "sign in first");
			}
			if (backend.find("brands", brandId) == null) {
				throw new Backend.Refused(404, "no brand " + brandId);
			}
			JSONArray favourites = backend.db.getJSONArray("favourites");
			int at = favouriteIndex(backend, userId, brandId);
			if (at >= 0) {
				favourites.remove(at);
			} else {
				favourites.put(new JSONObject().put("mobileUserId", userId).put("logoContentId", brandId));
			}
			return favouriteRows(backend, userId);
		});
		backend.register("historyLogos", request -> {
			// The brands this device grabbed, the latest grab first, each brand once.
			JSONArray grabs = backend.db.getJSONArray("grabs");
			List<Integer> seen = new ArrayList<Integer>();
			JSONArray history = new JSONArray();
			for (int i = grabs.length() - 1; i >= 0; i--) {
				JSONObject grab = grabs.getJSONObject(i);
				int brandId = grab.getInt("logoContentId");
				if (grab.optString("deviceId").equals(request.param("deviceId")) && !seen.contains(brandId)
						&& backend.find("brands", brandId) != null) {
					seen.add(brandId);
					history.put(brandRow(backend, backend.find("brands", brandId), request.userId()));
				}
			}
			return history;
		});
	}

	/** What a list is sorted by. */
	private interface Key {
		long of(JSONObject row) throws JSONException;
	}

	/** The rows, the highest key first; rows with equal keys keep their order. */
	static JSONArray mostFirst(List<JSONObject> rows, Key key) throws JSONException {
		Map<JSONObject, Long> keys = new IdentityHashMap<JSONObject, Long>();
		for (JSONObject row : rows) {
			keys.put(row, key.of(row));
		}
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		sorted.sort(Comparator.comparing((JSONObject row) -> -keys.get(row)));
		return new JSONArray(sorted);
	}

	/** Every brand as a list row, in the order of the db. */
	static List<JSONObject> brandRows(Backend backend, int userId) throws JSONException {
		JSONArray brands = backend.db.getJSONArray("brands");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < brands.length(); i++) {
			rows.add(brandRow(backend, brands.getJSONObject(i), userId));
		}
		return rows;
	}

	/**
	 * A brand as the brand rows read it: id, name, icoUrl, brandActions, numberOfComments and
	 * isFavourite (0 when the user holds it as a favourite, 1 otherwise or without a user).
	 */
	static JSONObject brandRow(Backend backend, JSONObject brand, int userId) throws JSONException {
		int id = brand.getInt("id");
		return new JSONObject()
				.put("id", id)
				.put("name", brand.getString("name"))
				.put("icoUrl", brand.optString("icoUrl"))
				.put("brandActions", brand.optJSONArray("brandActions") == null ? new JSONArray() : brand.getJSONArray("brandActions"))
				.put("numberOfComments", count(backend, "comments", "logoContentId", id, null, 0))
				.put("isFavourite", favouriteIndex(backend, userId, id) >= 0 ? 0 : 1);
	}

	/** The rows of the user's favourite brands. */
	private static JSONArray favouriteRows(Backend backend, int userId) throws JSONException {
		JSONArray favourites = new JSONArray();
		for (JSONObject row : brandRows(backend, userId)) {
			if (row.getInt("isFavourite") == 0) {
				favourites.put(row);
			}
		}
		return favourites;
	}

	static int favouriteIndex(Backend backend, int userId, int brandId) throws JSONException {
		JSONArray favourites = backend.db.getJSONArray("favourites");
		for (int i = 0; i < favourites.length(); i++) {
			JSONObject favourite = favourites.getJSONObject(i);
			if (favourite.getInt("mobileUserId") == userId && favourite.getInt("logoContentId") == brandId) {
				return i;
			}
		}
		return -1;
	}

	/** The entries of a db array whose key holds value (and, given key2, whose key2 holds value2). */
	static int count(Backend backend, String array, String key, int value, String key2, int value2) throws JSONException {
		JSONArray items = backend.db.getJSONArray(array);
		int n = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.optInt(key, -1) == value && (key2 == null || item.optInt(key2, -1) == value2)) {
				n++;
			}
		}
		return n;
	}

	/** What users did with a brand: comments, favourites and grabs; of one user, or all for -1. */
	private static int actionsOn(Backend backend, int brandId, int userId) throws JSONException {
		int n = 0;
		for (String array : new String[] { "comments", "favourites", "grabs" }) {
			n += count(backend, array, "logoContentId", brandId, userId < 0 ? null : "mobileUserId", userId);
		}
		return n;
	}

	/**
	 * The brand ninjas: for each brand, the user who did most with it (the first in the db on a
	 * tie), most actions first.
	 */
	static JSONArray expertUsers(Backend backend) throws JSONException {
		JSONArray brands = backend.db.getJSONArray("brands");
		JSONArray users = backend.db.getJSONArray("users");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < brands.length(); i++) {
			JSONObject brand = brands.getJSONObject(i);
			JSONObject ninja = null;
			int most = 0;
			for (int j = 0; j < users.length(); j++) {
				int actions = actionsOn(backend, brand.getInt("id"), users.getJSONObject(j).getInt("id"));
				if (actions > most) {
					most = actions;
					ninja = users.getJSONObject(j);
				}
			}
			if (ninja != null) {
				JSONObject row = userRow(ninja, "Brand Ninja of " + brand.getString("name"));
				logo(row, brand).put("actions", most);
				rows.add(row);
			}
		}
		JSONArray ninjas = mostFirst(rows, row -> row.getInt("actions"));
		for (int i = 0; i < ninjas.length(); i++) {
			ninjas.getJSONObject(i).remove("actions");
		}
		return ninjas;
	}

	/**
	 * What users did, the latest first: grabs, comments and favourites (with the brand), then the
	 * badges each user has earned (with the badge's position in mobileUserBadges).
	 */
	static JSONArray userActivity(Backend backend) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray badges = backend.db.getJSONArray("badges");
		JSONArray users = backend.db.getJSONArray("users");
		for (int b = 0; b < badges.length(); b++) {
			JSONObject badge = badges.getJSONObject(b);
			// A badge is earned with count entries of the db array its rule names.
			for (int u = 0; u < users.length() && backend.db.has(badge.optString("rule")); u++) {
				JSONObject user = users.getJSONObject(u);
				if (count(backend, badge.getString("rule"), "mobileUserId", user.getInt("id"), null, 0) >= badge.getInt("count")) {
					rows.add(userRow(user, "earned the badge " + badge.getString("title"))
							.put("mobileUserBadgeId", b)
							.put("mobileUserBadgeIconUrl", badge.getString("iconUrlActive")));
				}
			}
		}
		String[][] kinds = { { "favourites", "added %s to favourites" }, { "comments", "commented on %s" },
				{ "grabs", "grabbed %s" } };
		for (String[] kind : kinds) {
			JSONArray items = backend.db.getJSONArray(kind[0]);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				JSONObject user = backend.find("users", item.optInt("mobileUserId", -1));
				JSONObject brand = backend.find("brands", item.optInt("logoContentId", -1));
				if (user != null && brand != null) {
					rows.add(logo(userRow(user, String.format(kind[1], brand.getString("name"))), brand));
				}
			}
		}
		Collections.reverse(rows);
		return new JSONArray(rows);
	}

	private static JSONObject userRow(JSONObject user, String message) throws JSONException {
		return new JSONObject()
				.put("userId", user.getInt("id"))
				.put("userName", user.getString("name"))
				.put("userPhotoUrl", user.optString("photoUrl"))
				.put("activityMessage", message);
	}

	private static JSONObject logo(JSONObject row, JSONObject brand) throws JSONException {
		return row.put("logoContentId", brand.getInt("id"))
				.put("logoName", brand.getString("name"))
				.put("logoIconUrl", brand.optString("icoUrl"));
	}
}
