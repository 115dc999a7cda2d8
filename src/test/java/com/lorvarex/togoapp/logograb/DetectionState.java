/*
 * Writes LogoGrabServer's private static fields through reflection so tests start as if the server
 * had been initialised. initialised fetches the detection settings over HTTP from
 * LogoGrab.getServerUrl() and stores host, port and box size, then clears the connection flags so
 * every test starts disconnected and idle. set and get reach any other static field by its exact
 * name.
 */
package com.lorvarex.togoapp.logograb;

import com.lorvarex.togoapp.logograb.server.LogoGrabServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;


/**
 * Sets LogoGrabServer's state as a successful serverInitialize would (the licence check stays in
 * force, so tests begin behind it): the app, and host, port and box size from the backend
 * replacement's getDetectionSetting answer.
 */
final class DetectionState {

	private DetectionState() {
	}

	static void initialised(LogoGrabApp app) throws Exception {
		LogoGrabServer.setApp(app);
		JSONObject settings;
		// Uses the same getDetectionSetting request as the app, so tests connect wherever that
		// answer points.
		try (InputStream in = new URL(LogoGrab.getServerUrl()
				+ "getDetectionSetting.json?detectionSettingDescription=logograb_production").openStream()) {
			settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		set("host", settings.getString("address"));
		set("port", settings.getInt("port"));
		set("maximum_bb_size", settings.getInt("imageMaxHeight"));
		set("mInit", true);
		set("isConnected", false);
		set("isProcessing", false);
		set("socket", null);
		set("input", null);
	}

	static void set(String name, Object value) throws Exception {
		Field field = LogoGrabServer.class.getDeclaredField(name);
		field.setAccessible(true);
		// The fields are static, so the target is null, and a misspelled name makes
		// getDeclaredField throw.
		field.set(null, value);
	}

	static Object get(String name) {
		try {
			Field field = LogoGrabServer.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			// Reflection failures become an AssertionError, so callers such as waitFor conditions
			// need no checked-exception handling.
			throw new AssertionError(e);
		}
	}
}
