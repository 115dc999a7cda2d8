/*
 * Backend replacement (stubs/): the calls of the user part of the app: sign in and up, profiles,
 * following, the profile name and the profile photo upload. Passwords arrive as the SHA-1 hex of
 * what the user typed; seed users keep theirs in plain text and are compared through its SHA-1,
 * users who sign up here keep the hash only. A user's badges are the ones held, computed from the
 * data: a badge's rule (grabs, comments, favourites) counts the user's entries in that array
 * against the badge's count; ambassador and expert badges list the brands whose ambassadorUserId
 * or expertUserId is the user (ambassadorships, expertships).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserCalls {

	private UserCalls() {
	}

	static void register(Backend backend) {
		backend.register("userSignin", request -> {
			JSONObject user = byEmail(backend, request.param("email"));
			if (user == null || !passwordHash(user).equals(request.param("password"))) {
				throw new Backend.Refused(401, "wrong email or password");
			}
			return publicUser(user);
		});
		backend.register("userSignup", request -> {
			String email = request.param("email");
			String name = request.param("username");
			String password = request.param("password");
			if (email == null || email.isEmpty() || name == null || name.isEmpty() || password == null || password.isEmpty()) {
				throw new Backend.Refused(400, "email, username and password are needed");
			}
			if (byEmail(backend, email) != null) {
				throw new Backend.Refused(409, "email already taken");
			}
			JSONArray users = backend.db.getJSONArray("users");
			int id = backend.nextId("users");
			JSONObject user = new JSONObject().put("id", id).put("name", name).put("email", email)
					.put("passwordSha1", password)
					.put("photoUrl", backend.serverUrl().replace("mobileapp/", "ui/") + "user_" + id + ".png");
			users.put(user);
			return publicUser(user);
		});
		backend.register("getUser", request -> {
			int id = request.param("profileMobileUserId") != null ? request.intParam("profileMobileUserId") : request.userId();
			return profile(backend, user(backend, id), request.userId());
		});
		backend.register("userEditProfile", request -> {
			JSONObject user = user(backend, request.userId());
			String name = request.param("username");
			if (name == null || name.isEmpty()) {
				throw new Backend.Refused(400, "no username");
			}
			user.put("name", name);
			return publicUser(user);
		});
		backend.register("followUserToggle", request -> {
			int viewer = user(backend, request.userId()).getInt("id");
			int followed = user(backend, request.intParam("profileMobileUserId")).getInt("id");
			JSONArray follows = backend.db.getJSONArray("follows");
			int found = -1;
			for (int i = 0; i < follows.length(); i++) {
				JSONObject f = follows.getJSONObject(i);
				if (f.getInt("mobileUserId") == viewer && f.getInt("followedUserId") == followed) {
					found = i;
				}
			}
			if (found >= 0) {
				follows.remove(found);
			} else {
				follows.put(new JSONObject().put("mobileUserId", viewer).put("followedUserId", followed));
			}
			return following(backend, viewer, viewer);
		});
		backend.register("getUserFollowing", request -> {
			int id = user(backend, request.intParam("profileMobileUserId")).getInt("id");
			return following(backend, id, request.userId());
		});
		backend.register("mobile-user-upload", request -> {
			if (!"POST".equals(request.method) || !"uploadMobileUserPhoto".equals(request.param("action"))) {
				throw new Backend.Refused(400, "not a photo upload");
			}
			JSONObject user = user(backend, request.intParam("id"));
			byte[] photo = part(request, "photoFile");
			String url = backend.putFile("user_" + user.getInt("id") + "_" + System.nanoTime() + ".jpg", photo);
			user.put("photoUrl", url);
			return publicUser(user);
		});
	}

	/** The user with that id; an unknown one refuses the call. */
	private static JSONObject user(Backend backend, int id) throws JSONException {
		JSONObject user = id < 0 ? null : backend.find("users", id);
		if (user == null) {
			throw new Backend.Refused(id < 0 ? 401 : 404, id < 0 ? "not signed in" : "no user " + id);
		}
		return user;
	}

	private static JSONObject byEmail(Backend backend, String email) throws JSONException {
		JSONArray users = backend.db.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("email").equalsIgnoreCase(String.valueOf(email))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private static String passwordHash(JSONObject user) throws Exception {
		if (user.has("passwordSha1")) {
			return user.getString("passwordSha1");
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(user.getString("password").getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** The user as the app sees it: id, name, photoUrl; no email and no password. */
	private static JSONObject publicUser(JSONObject user) throws JSONException {
		return new JSONObject().put("id", user.getInt("id")).put("name", user.getString("name"))
				.put("photoUrl", user.getString("photoUrl"));
	}

	/** getUser's answer: the user with isFollowing (by the viewer), comments and badges. */
	private static JSONObject profile(Backend backend, JSONObject user, int viewer) throws JSONException {
		int id = user.getInt("id");
		JSONObject answer = publicUser(user).put("isFollowing", follows(backend, viewer, id) ? 1 : 0);
		JSONArray comments = new JSONArray();
		JSONArray all = backend.db.getJSONArray("comments");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getInt("mobileUserId") == id) {
				comments.put(new JSONObject(c.toString()).put("mobileUserName", user.getString("name"))
						.put("mobileUserPhotoUrl", user.getString("photoUrl")));
			}
		}
		return answer.put("comments", comments).put("badges", badges(backend, id, viewer));
	}

	private static boolean follows(Backend backend, int viewer, int followed) throws JSONException {
		JSONArray follows = backend.db.getJSONArray("follows");
		for (int i = 0; i < follows.length(); i++) {
			JSONObject f = follows.getJSONObject(i);
			if (f.getInt("mobileUserId") == viewer && f.getInt("followedUserId") == followed) {
				return true;
			}
		}
		return false;
	}

	/** The users that id follows, as following rows seen by the viewer. */
	private static JSONArray following(Backend backend, int id, int viewer) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray follows = backend.db.getJSONArray("follows");
		for (int i = 0; i < follows.length(); i++) {
			if (follows.getJSONObject(i).getInt("mobileUserId") == id) {
				JSONObject followed = backend.find("users", follows.getJSONObject(i).getInt("followedUserId"));
				rows.put(publicUser(followed).put("isFollowing", follows(backend, viewer, followed.getInt("id")) ? 1 : 0)
						.put("badges", badges(backend, followed.getInt("id"), viewer)));
			}
		}
		return rows;
	}

	/** The badges the user holds, each with status 1. */
	private static JSONArray badges(Backend backend, int id, int viewer) throws JSONException {
		JSONArray held = new JSONArray();
		JSONArray badges = backend.db.getJSONArray("badges");
		for (int i = 0; i < badges.length(); i++) {
			JSONObject badge = badges.getJSONObject(i);
			String rule = badge.getString("rule");
			JSONObject out = new JSONObject(badge.toString()).put("status", 1);
			out.remove("rule");
			out.remove("count");
			int count;
			if (rule.equals("ambassador") || rule.equals("expert")) {
				JSONArray brands = brandsOf(backend, rule + "UserId", id, viewer);
				out.put(rule.equals("ambassador") ? "ambassadorships" : "expertships", brands);
				count = brands.length();
			} else {
				count = FeedCalls.count(backend, rule, "mobileUserId", id, null, 0);
			}
			if (count >= badge.getInt("count")) {
				held.put(out);
			}
		}
		return held;
	}

	/**
	 * Brand rows of the brands whose key (ambassadorUserId, expertUserId) is the user, with the
	 * viewer's favourites.
	 */
	private static JSONArray brandsOf(Backend backend, String key, int id, int viewer) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray brands = backend.db.getJSONArray("brands");
		for (int i = 0; i < brands.length(); i++) {
			JSONObject brand = brands.getJSONObject(i);
			if (brand.optInt(key, -1) == id) {
				rows.put(FeedCalls.brandRow(backend, brand, viewer));
			}
		}
		return rows;
	}

	/** The bytes of the named part of a multipart/form-data body. */
	private static byte[] part(Backend.Request request, String name) {
		String type = String.valueOf(request.contentType);
		int at = type.indexOf("boundary=");
		if (at < 0) {
			throw new Backend.Refused(400, "not multipart");
		}
		String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
		byte[] body = request.body;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (int start = text.indexOf(delimiter); start >= 0; start = text.indexOf(delimiter, start + 1)) {
			int headersEnd = text.indexOf("\r\n\r\n", start);
			int next = text.indexOf("\r\n" + delimiter, start + delimiter.length());
			if (headersEnd < 0 || next < 0) {
				break;
			}
			if (text.substring(start, headersEnd).contains("name=\"" + name + "\"")) {
				byte[] bytes = new byte[next - headersEnd - 4];
				System.arraycopy(body, headersEnd + 4, bytes, 0, bytes.length);
				return bytes;
			}
		}
		throw new Backend.Refused(400, "no part " + name);
	}
}
