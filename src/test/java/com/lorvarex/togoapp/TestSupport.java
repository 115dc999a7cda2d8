/*
 * Shared test helpers: a polling wait that drives the main looper while real background threads
 * run, and a read of the backend replacement's data.
 */
package com.lorvarex.togoapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import backend.Backend;

/** Helpers for tests that wait on the backend replacement and read its data. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Runs the main looper, its clock moving on, until the condition holds; the app's background
	 * tasks and the backend answer meanwhile. Fails after ten seconds of real time.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The deadline is wall-clock time, not the looper's clock, which idleFor moves forward on
		// its own.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Advancing the looper's clock by 50 ms lets delayed posts run; the 20 ms sleep gives
			// background threads real time to answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller instead of swallowing it.
				Thread.currentThread().interrupt();
			}
		}
		// One more idle runs whatever the final step posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A copy of the backend replacement's data. The backend lives outside Robolectric's sandbox,
	 * with org.json classes of its own, so its data crosses over as text.
	 */
	public static JSONObject db() {
		try {
			return new JSONObject(Backend.shared().data());
		} catch (Exception e) {
			// Rethrown as AssertionError so tests can use db() without declaring checked
			// exceptions.
			throw new AssertionError(e);
		}
	}
}
