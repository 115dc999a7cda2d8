/*
 * Checks the settings screen's three buttons, both signed out and signed in through
 * UserTestSupport.signIn. buttons() returns the container whose children are the buttons in order,
 * and their titles are read with UserTestSupport.texts. Each click is judged by the next started
 * intent and by whether the screen finishes.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.lorvarex.togoapp.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class SettingsTest {

	private static ViewGroup buttons(SettingsActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.settings_container);
	}

	@Test
	public void signedOutOffersLogInSignUpAndTutorial() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(Arrays.asList("Log in", "Sign up", "Show Tutorial"), UserTestSupport.texts(buttons(activity), R.id.btn_title_text));

		buttons(activity).getChildAt(1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignActivity.class.getName(), started.getComponent().getClassName());
		// The sign-up button opens SignActivity in the SIGNUP state, and 0 is only the fallback if
		// the extra is missing.
		assertEquals(SignActivity.SIGNUP, started.getIntExtra("state", 0));
		buttons(activity).getChildAt(2).performClick();
		assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterARotationShowProfileClosesTheShownSettings() throws Exception {
		UserTestSupport.signIn(1);
		// recreate() destroys and rebuilds the activity as a rotation does, and the rebuilt
		// screen's button must finish that new instance.
		SettingsActivity rotated = Robolectric.buildActivity(SettingsActivity.class).setup().recreate().get();
		buttons(rotated).getChildAt(1).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(rotated).getNextStartedActivity().getComponent().getClassName());
		assertTrue(rotated.isFinishing());
	}

	@Test
	public void signedInOffersLogOutAndProfile() throws Exception {
		UserTestSupport.signIn(1);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(Arrays.asList("Log out", "Show Profile", "Show Tutorial"), UserTestSupport.texts(buttons(activity), R.id.btn_title_text));

		buttons(activity).getChildAt(1).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// The finished screen still handles log out: the user id is cleared and the same container
		// is refilled with the signed-out titles.
		buttons(activity).getChildAt(0).performClick();
		assertNull(UserTestSupport.app().getUserLoggedId());
		assertEquals(Arrays.asList("Log in", "Sign up", "Show Tutorial"), UserTestSupport.texts(buttons(activity), R.id.btn_title_text));
	}
}
