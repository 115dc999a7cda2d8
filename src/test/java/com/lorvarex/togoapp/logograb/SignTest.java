/*
 * Runs SignActivity in the login or sign-up state against the backend's users. sign() opens the
 * screen with the "state" extra, fills email, username and password, and clicks the last child of
 * the form. Tests then wait for the screen to finish with a stored user id, or use assertRefused
 * to wait for the generic error dialog with nothing stored. Checks on the users table go through
 * BrandSupport.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HostRunner;

@RunWith(HostRunner.class)
public class SignTest {

	/** Opens the screen in that state, fills the fields and presses its button. */
	private static SignActivity sign(int state, String email, String username, String password) {
		Intent intent = new Intent().putExtra("state", state);
		SignActivity activity = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.sign_email)).setText(email);
		((EditText) activity.findViewById(R.id.sign_username)).setText(username);
		((EditText) activity.findViewById(R.id.sign_pwd)).setText(password);
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.sign_container);
		// The submit button is the form's last child, so any new field must go above it.
		container.getChildAt(container.getChildCount() - 1).performClick();
		return activity;
	}

	private static void assertRefused(SignActivity activity) {
		TestSupport.waitFor("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A wrong password and a taken email both show this same generic error text.
		assertEquals(activity.getString(R.string.generic_error), shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		assertNull(UserTestSupport.app().getUserLoggedId());
	}

	@Test
	public void signInWithTheRightPassword() {
		SignActivity activity = sign(SignActivity.LOGIN, "anna@example.org", "", "password1");
		assertEquals(View.GONE, activity.findViewById(R.id.sign_username).getVisibility());
		TestSupport.waitFor("the screen to close", activity::isFinishing);
		assertEquals("1", UserTestSupport.app().getUserLoggedId());
	}

	@Test
	public void signInWithAWrongPasswordIsRefused() {
		assertRefused(sign(SignActivity.LOGIN, "anna@example.org", "", "password2"));
	}

	@Test
	public void signUpThenTheTakenEmailIsRefused() throws Exception {
		// nanoTime makes the address new on every run, so a row left by an earlier run cannot
		// refuse the first sign-up.
		String email = "dora" + System.nanoTime() + "@example.org";
		SignActivity activity = sign(SignActivity.SIGNUP, email, "Dora", "secret");
		TestSupport.waitFor("the screen to close", activity::isFinishing);
		int id = Integer.parseInt(UserTestSupport.app().getUserLoggedId());
		assertEquals("Dora", BrandSupport.dbFind("users", id).getString("name"));

		// Signing out first lets assertRefused check that the refused sign-up stored no user.
		UserTestSupport.app().setUserData(null);
		assertRefused(sign(SignActivity.SIGNUP, email, "Dora again", "other"));
		// The refused second sign-up leaves the first user's name unchanged.
		assertEquals("Dora", BrandSupport.dbFind("users", id).getString("name"));
	}

	@Test
	public void anEmptyEmailOrPasswordSendsNothing() throws Exception {
		SignActivity login = sign(SignActivity.LOGIN, "", "", "password1");
		SignActivity signup = sign(SignActivity.SIGNUP, "eve@example.org", "Eve", "");
		for (SignActivity activity : new SignActivity[] { login, signup }) {
			// Both screens must settle with their spinner hidden before the checks below.
			TestSupport.waitFor("the spinner to hide", () -> activity.findViewById(R.id.spinner).getVisibility() == View.GONE);
		}
		// time enough for an answer, had anything been sent
		Thread.sleep(500);
		// Runs whatever the main looper has queued, so a dialog or finish caused by a late answer
		// would show up in the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(login.isFinishing() || signup.isFinishing());
		assertNull(UserTestSupport.app().getUserLoggedId());
		// No user row was created for the sign-up with the empty password.
		assertFalse(BrandSupport.dbHas("users", "email", "eve@example.org"));
	}
}
