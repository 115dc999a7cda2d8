/*
 * Robolectric tests of start-up: the splash screen, a refused licence turning into an error dialog
 * whose button closes the screen, and LogoGrab.startLogoGrab launching the main activity.
 */
package com.lorvarex.togoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorvarex.togoapp.logograb.LogoGrab;
import com.lorvarex.togoapp.logograb.LogoGrabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HostRunner;

@RunWith(HostRunner.class)
public class StartTest {

	@Test
	public void splashThenRefusedLicenceShowsErrorAndOkFinishes() {
		LogoGrabMainActivity activity = Robolectric.buildActivity(LogoGrabMainActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.splashCircle));

		// The licence answer comes from a background task, so the test drives the looper until a
		// dialog appears.
		TestSupport.waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.generic_error), shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Runs the click's posted work so the finish reaches the activity before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// A refused start goes no further than finishing: no other screen was started.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void startLogoGrabOpensTheSplash() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LogoGrab.startLogoGrab(host);
		// getNextStartedActivity reads the intent the shadow recorded; nothing is really launched.
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(LogoGrabMainActivity.class.getName(), started.getComponent().getClassName());
	}
}
