/*
 * Backend replacement (stubs/): the calls of the brand part of the app: the brand page
 * (getLogoContent, putCustomButtonVisit, reportMissingLogo), its comments (addComment,
 * addCommentRating, logoContentComments, a user's comments through getUser) and its locations
 * (locations, addLocations, locationSellsLogo). What the app sends is kept in the db: the new
 * comments, the ratings, the visits, the reports and the locations added to a brand.
 */
package backend;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BrandCalls {

	private BrandCalls() {
	}

	static void register(Backend backend) {
		JSONObject db = backend.db;

		backend.register("getLogoContent", request -> {
			JSONObject brand = found(backend.find("brands", request.intParam("logoContentId")), "brand");
			JSONObject content = new JSONObject(brand.toString());
			// Each page load is a visit of its own; the action rows log their taps against it.
			JSONObject visit = new JSONObject();
			visit.put("id", list(db, "visits").length() + 1);
			visit.put("logoContentId", brand.getInt("id"));
			visit.put("deviceId", request.param("deviceId"));
			list(db, "visits").put(visit);
			content.put("logoContentVisitId", visit.getInt("id"));
			content.put("userComments", comments(backend, "logoContentId", brand.getInt("id")));
			content.put("numberOfComments", content.getJSONArray("userComments").length());
			content.put("isFavourite", FeedCalls.favouriteIndex(backend, request.userId(), brand.getInt("id")) >= 0 ? 0 : 1);
			if (brand.has("ambassadorUserId")) {
				content.put("ambassador", user(backend, brand.getInt("ambassadorUserId")));
			}
			if (brand.has("expertUserId")) {
				content.put("expert", user(backend, brand.getInt("expertUserId")));
			}
			return content;
		});

		backend.register("logoContentComments", request -> {
			found(backend.find("brands", request.intParam("logoContentId")), "brand");
			return comments(backend, "logoContentId", request.intParam("logoContentId"));
		});

		backend.register("addComment", request -> {
			int userId = signedIn(request);
			JSONObject brand = found(backend.find("brands", request.intParam("logoContentId")), "brand");
			String text = request.param("mobileUserComment");
			if (text == null || text.trim().isEmpty()) {
				throw new Backend.Refused(400, "empty comment");
			}
			JSONObject comment = new JSONObject();
			comment.put("id", backend.nextId("comments"));
			comment.put("logoContentId", brand.getInt("id"));
			comment.put("mobileUserId", userId);
			if (request.param("mobileUserCommentMood") != null) {
				comment.put("mood", request.intParam("mobileUserCommentMood"));
			}
			comment.put("comment", text);
			comment.put("numberOfPositiveRatings", 0);
			comment.put("numberOfNegativeRatings", 0);
			db.getJSONArray("comments").put(comment);
			return commentRow(backend, comment);
		});

		backend.register("addCommentRating", request -> {
			int userId = signedIn(request);
			JSONObject comment = found(backend.find("comments", request.intParam("mobileUserCommentId")), "comment");
			int rating = request.intParam("mobileUserCommentRating");
			if (rating != 1 && rating != -1) {
				throw new Backend.Refused(400, "rating is 1 or -1");
			}
			if (comment.getInt("mobileUserId") == userId) {
				throw new Backend.Refused(400, "own comment");
			}
			String count = rating == 1 ? "numberOfPositiveRatings" : "numberOfNegativeRatings";
			comment.put(count, comment.getInt(count) + 1);
			return commentRow(backend, comment);
		});

		backend.register("putCustomButtonVisit", request -> {
			int visitId = request.intParam("logoContentVisitId");
			if (visitId < 1 || visitId > list(db, "visits").length()) {
				throw new Backend.Refused(404, "no visit " + visitId);
			}
			JSONObject tap = new JSONObject();
			tap.put("logoContentVisitId", visitId);
			tap.put("customButtonId", request.intParam("customButtonId"));
			tap.put("customButtonTypeId", request.intParam("customButtonTypeId"));
			list(db, "buttonVisits").put(tap);
			return tap;
		});

		backend.register("reportMissingLogo", request -> {
			String name = request.param("logoName");
			if (name == null || name.trim().isEmpty()) {
				throw new Backend.Refused(400, "no logo name");
			}
			JSONObject report = new JSONObject();
			report.put("logoName", name);
			report.put("deviceId", request.param("deviceId"));
			if (request.userId() != -1) {
				report.put("mobileUserId", request.userId());
			}
			list(db, "missingLogoReports").put(report);
			return report;
		});

		backend.register("locations", request -> {
			int brandId = request.intParam("logoContentId");
			JSONArray pins = new JSONArray();
			JSONArray all = db.getJSONArray("locations");
			for (int i = 0; i < all.length(); i++) {
				JSONObject l = all.getJSONObject(i);
				if (contains(l.getJSONArray("logoContentIds"), brandId)) {
					JSONObject pin = new JSONObject();
					pin.put("id", l.getInt("id"));
					pin.put("name", l.getString("name"));
					pin.put("latitude", l.getDouble("latitude"));
					pin.put("longitude", l.getDouble("longitude"));
					pin.put("html", "<b>" + escape(l.getString("name")) + "</b><br>" + escape(l.getString("address"))
							+ ", " + escape(l.getString("city")) + ", " + escape(l.getString("country")));
					pins.put(pin);
				}
			}
			return pins;
		});

		backend.register("addLocations", request -> {
			String query = request.param("LocationNameQuery") == null ? "" : request.param("LocationNameQuery").toLowerCase(Locale.ROOT);
			JSONArray found = new JSONArray();
			JSONArray all = db.getJSONArray("locations");
			for (int i = 0; i < all.length(); i++) {
				JSONObject l = all.getJSONObject(i);
				if (l.getString("name").toLowerCase(Locale.ROOT).contains(query)) {
					JSONObject row = new JSONObject();
					for (String key : new String[] { "id", "name", "address", "city", "country" }) {
						row.put(key, l.get(key));
					}
					found.put(row);
				}
			}
			return found;
		});

		// A Yes (1) links the location to the brand, so it shows among the brand's pins; every
		// rating is kept.
		backend.register("locationSellsLogo", request -> {
			JSONObject location = found(backend.find("locations", request.intParam("locationId")), "location");
			int brandId = found(backend.find("brands", request.intParam("logoContentId")), "brand").getInt("id");
			int rating = request.intParam("locationSellsLogoRating");
			if (rating != 1 && rating != -1) {
				throw new Backend.Refused(400, "rating is 1 or -1");
			}
			JSONObject vote = new JSONObject();
			vote.put("locationId", location.getInt("id"));
			vote.put("logoContentId", brandId);
			vote.put("rating", rating);
			vote.put("deviceId", request.param("deviceId"));
			list(db, "locationRatings").put(vote);
			if (rating == 1 && !contains(location.getJSONArray("logoContentIds"), brandId)) {
				location.getJSONArray("logoContentIds").put(brandId);
			}
			return vote;
		});
	}

	/** The db array of that name, made empty on first use. */
	private static JSONArray list(JSONObject db, String name) throws JSONException {
		if (!db.has(name)) {
			db.put(name, new JSONArray());
		}
		return db.getJSONArray(name);
	}

	private static JSONObject found(JSONObject item, String what) {
		if (item == null) {
			throw new Backend.Refused(404, "no such " + what);
		}
		return item;
	}

	private static int signedIn(Backend.Request request) {
		if (request.userId() == -1) {
			throw new Backend.Refused(401, "not signed in");
		}
		return request.userId();
	}

	/** id, name and photoUrl of a user. */
	private static JSONObject user(Backend backend, int id) throws JSONException {
		JSONObject u = found(backend.find("users", id), "user");
		JSONObject user = new JSONObject();
		user.put("id", u.getInt("id"));
		user.put("name", u.getString("name"));
		user.put("photoUrl", u.getString("photoUrl"));
		return user;
	}

	/** The comments whose key holds that value, newest first, as the app's comment rows. */
	private static JSONArray comments(Backend backend, String key, int value) throws JSONException {
		JSONArray all = backend.db.getJSONArray("comments");
		JSONArray rows = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i).getInt(key) == value) {
				rows.put(commentRow(backend, all.getJSONObject(i)));
			}
		}
		return rows;
	}

	private static JSONObject commentRow(Backend backend, JSONObject comment) throws JSONException {
		JSONObject row = new JSONObject(comment.toString());
		JSONObject author = user(backend, comment.getInt("mobileUserId"));
		row.put("mobileUserName", author.getString("name"));
		row.put("mobileUserPhotoUrl", author.getString("photoUrl"));
		return row;
	}

	private static boolean contains(JSONArray ids, int id) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
