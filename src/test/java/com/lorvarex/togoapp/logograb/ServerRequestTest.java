/*
 * Builds ServerRequest objects against a LogoGrabApp with a fixed device id and position. It sends
 * their URL and parameters through JsonObjectTask or JsonArrayTask on an AppActivity and inspects
 * what the backend handlers received or how the task ended. setUp registers "echo", which answers
 * with every parameter it got plus their arrival order under "keys", and two handlers that answer
 * with a JSON type the task does not expect. send() clears both answer fields and waits until ok
 * or ko has filled one.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.TestSupport;
import com.lorvarex.togoapp.task.JsonArrayTask;
import com.lorvarex.togoapp.task.JsonArrayTaskCallback;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import backend.Backend;
import host.HostRunner;

/**
 * The request every backend call is built from, as the backend receives it, and the answers that
 * must reach a task's ko.
 */
@RunWith(HostRunner.class)
public class ServerRequestTest {

	private AppActivity activity;
	private LogoGrabApp app;
	/**
	 * Set by ok. send() returns it, and it is null when the task ended in ko.
	 */
	private JSONObject okAnswer;
	/**
	 * Set by ko. Tests read it after send() to see that the call failed.
	 */
	private Exception koAnswer;

	@Before
	public void setUp() throws Exception {
		Backend.shared().register("echo", request -> {
			JSONObject answer = new JSONObject();
			answer.put("path", request.service);
			JSONArray keys = new JSONArray();
			// Walking params in its own order lets "keys" show the order in which the parameters
			// arrived.
			for (Map.Entry<String, String> param : request.params.entrySet()) {
				keys.put(param.getKey());
				answer.put(param.getKey(), param.getValue());
			}
			return answer.put("keys", keys);
		});
		Backend.shared().register("answersArray", request -> new JSONArray("[1, 2]"));
		Backend.shared().register("answersObject", request -> new JSONObject("{\"a\": 1}"));
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		app = activity.getApp();
		// These three values come back in every echo as deviceId, latitude and longitude.
		app.setUid("device-1");
		app.setLatitude(45.5);
		app.setLongitude(9.25);
	}

	private JSONObject send(ServerRequest request) {
		// Cleared before each call so the wait below cannot be met by the previous answer.
		okAnswer = null;
		koAnswer = null;
		activity.execTask(new JsonObjectTask(callback(), request.getUrl(), request.getParams()));
		TestSupport.waitFor("the answer", () -> okAnswer != null || koAnswer != null);
		return okAnswer;
	}

	private JsonObjectTaskCallback callback() {
		return new JsonObjectTaskCallback() {
			@Override
			public void ok(JSONObject json) {
				okAnswer = json;
			}

			@Override
			public void ko(Exception e) {
				koAnswer = e;
			}
		};
	}

	@Test
	public void urlTemplateSendsTheFixedParametersThenTheUserThenTheExtrasInOrder() throws Exception {
		JSONObject got = send(new ServerRequest(app, "echo", true));
		// Without user data only the four fixed parameters are sent.
		assertEquals("[\"deviceId\",\"latitude\",\"longitude\",\"clientVersion\"]", got.getJSONArray("keys").toString());
		assertEquals("device-1", got.getString("deviceId"));
		assertEquals("45.5", got.getString("latitude"));
		assertEquals("9.25", got.getString("longitude"));
		// clientVersion joins "android", the version name and the version code: name 1.0 and code
		// 5 would give "android1.0-5".
		assertEquals("android" + app.getVersionName() + "-" + app.getVersionCode(), got.getString("clientVersion"));

		app.setUserData(new JSONObject("{\"id\": 7}"));
		// A LinkedHashMap keeps insertion order, so searchText must arrive before logoContentId.
		Map<String, Object> extras = new LinkedHashMap<String, Object>();
		extras.put("searchText", "a & b");
		extras.put("logoContentId", 3);
		got = send(new ServerRequest(app, "echo", true, extras));
		assertEquals("[\"deviceId\",\"latitude\",\"longitude\",\"clientVersion\",\"mobileUserId\",\"searchText\",\"logoContentId\"]",
				got.getJSONArray("keys").toString());
		assertEquals("7", got.getString("mobileUserId"));
		// The ampersand arrives inside one value instead of splitting it into further parameters.
		assertEquals("a & b", got.getString("searchText"));
		// Non-string extras arrive as their text, so 3 becomes "3".
		assertEquals("3", got.getString("logoContentId"));

		// With the third argument false the user id is left out, even though user data is set.
		got = send(new ServerRequest(app, "echo", false, extras));
		assertEquals(false, got.has("mobileUserId"));
		// Clears the stored user so that later tests start signed out.
		app.setUserData(null);
	}

	@Test
	public void storedUserIdIsNullWithoutDataAndWithoutAnId() throws Exception {
		app.setUserData(null);
		assertNull(app.getUserLoggedId());
		app.setUserData(new JSONObject("{\"name\": \"Anna\"}"));
		assertNull(app.getUserLoggedId());
		app.setUserData(new JSONObject("{\"id\": 12, \"name\": \"Anna\"}"));
		// A numeric id comes back as a string, so 12 gives "12".
		assertEquals("12", app.getUserLoggedId());
		app.setUserData(null);
		// Setting null also removes the "userData" entry from shared preferences.
		assertNull(app.getSharedPrefs().getString("userData", null));
	}

	@Test
	public void anAnswerThatIsNotTwoHundredOrNotTheExpectedJsonTypeReachesKo() throws Exception {
		// An unregistered call gets no 200 answer, so the task ends in ko with no result.
		assertNull(send(new ServerRequest(app, "noSuchCall", false)));
		assertEquals(true, koAnswer != null);

		// A 200 answer holding an array still fails a task that expects an object.
		assertNull(send(new ServerRequest(app, "answersArray", false)));
		assertEquals(true, koAnswer != null);

		// One-element arrays let the anonymous callback store its results, since captured locals
		// must be effectively final.
		final JSONArray[] array = new JSONArray[1];
		final Exception[] arrayKo = new Exception[1];
		ServerRequest request = new ServerRequest(app, "answersObject", false);
		activity.execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
			@Override
			public void ok(JSONArray json) {
				array[0] = json;
			}

			@Override
			public void ko(Exception e) {
				arrayKo[0] = e;
			}
		}, request.getUrl(), request.getParams()));
		TestSupport.waitFor("the array answer", () -> array[0] != null || arrayKo[0] != null);
		// The object answer fails the array task the same way.
		assertNull(array[0]);
	}
}
