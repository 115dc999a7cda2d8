/*
 * Checks the profile screen against the test backend. A user is signed in through UserTestSupport,
 * and open() builds ProfileActivity and waits until its container has been filled. Each test then
 * clicks views, hands results back with receiveResult, and checks the screen, the started intents
 * or the stored user through BrandSupport.dbFind. The photo tests run with native graphics so that
 * Bitmap really encodes JPEG. They poll the stored photoUrl because the upload completes only
 * after the click has returned.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import host.HostRunner;

@RunWith(HostRunner.class)
public class ProfileTest {

	private static ProfileActivity open() {
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// The container stays empty until the profile answer arrives, so tests would read nothing
		// without this wait.
		TestSupport.waitFor("the profile", () -> ((ViewGroup) activity.findViewById(R.id.profile_container)).getChildCount() > 0);
		return activity;
	}

	@Test
	public void myProfileShowsItsBadgesCommentsAmbassadorAndNinjaSections() throws Exception {
		UserTestSupport.signIn(1);
		UserTestSupport.homeBadges();
		ProfileActivity activity = open();
		ViewGroup profile = (ViewGroup) activity.findViewById(R.id.profile_container);

		assertEquals(Arrays.asList("Anna"), UserTestSupport.texts(profile, R.id.profileUserContentTitleText));
		assertEquals(Arrays.asList("BADGE", "COMMENTS", "AMBASSADOR", "NINJAS"), UserTestSupport.texts(profile, R.id.headerTabTitleText));
		assertEquals(5, ((ViewGroup) profile.findViewById(R.id.profile_badge_row_container)).getChildCount());
		assertEquals("Best cola in town.", UserTestSupport.texts(profile, R.id.commentItemContentDescText).get(0));
		assertEquals(Arrays.asList("Acme Cola", "Greenleaf Tea", "Bluebird Air", "Greenleaf Tea"),
				UserTestSupport.texts(profile, R.id.brandItemContentTitleText));
		assertEquals(Arrays.asList("Following"), UserTestSupport.texts(profile, R.id.header_tab_button_text));
		// the server's answer is kept as the signed-in user
		assertEquals("Anna", UserTestSupport.app().getUserData().getString("name"));

		// a badge tile opens the badge screen, active when the user holds it: no grab, one favourite
		ViewGroup tiles = (ViewGroup) profile.findViewById(R.id.profile_badge_row_container);
		assertEquals(false, badgeOpened(activity, tiles.getChildAt(0)).getBooleanExtra("isActive", true));
		assertEquals(true, badgeOpened(activity, tiles.getChildAt(2)).getBooleanExtra("isActive", false));
	}

	private static Intent badgeOpened(ProfileActivity activity, View tile) {
		tile.performClick();
		// peekNextStartedActivity only looks, so getNextStartedActivity below still finds and
		// removes the same intent. The wait covers a start that happens after the click returns.
		TestSupport.waitFor("the badge screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent badge = shadowOf(activity).getNextStartedActivity();
		assertEquals(BadgeActivity.class.getName(), badge.getComponent().getClassName());
		return badge;
	}

	@Test
	public void signedOutTheProfileGoesToSettings() {
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// Signed out, the screen sends the user to settings and finishes during setup, so no wait
		// is needed.
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void editingTheNameSendsItAndShowsTheNewName() throws Exception {
		int id = 3;
		UserTestSupport.signIn(id);
		ProfileActivity activity = open();

		activity.findViewById(R.id.profileUserEditTitle).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit type travels as the enum's ordinal, so -1 would mean the extra is missing.
		assertEquals(EditActivity.EditType.editProfileName.ordinal(), edit.getIntExtra("type", -1));

		// The edit result carries the new name under "message", and the screen shows it only after
		// sending it.
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("message", "Emilia"));
		TestSupport.waitFor("the new name", () -> UserTestSupport.texts(activity.findViewById(R.id.profile_container),
				R.id.profileUserContentTitleText).contains("Emilia"));
		// The name also reached the users table on the backend.
		assertEquals("Emilia", BrandSupport.dbFind("users", id).getString("name"));
	}

	/** Writes a small JPEG photo to the file. */
	private static File photo(File file) throws Exception {
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Taps the profile photo and hands the chooser's result back; no app on this device crops. */
	private static void pick(ProfileActivity activity, Intent result) {
		// With the activity check off, the chooser can be started even though nothing resolves it.
		// The check is turned back on before the result arrives, so any intent started while the
		// result is handled must resolve to an installed activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		activity.findViewById(R.id.profileUserIconFrame).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
	}

	/** Waits until the user's photo is no longer that one, and gives the new address. */
	private static String newPhotoUrl(int id, String before) throws Exception {
		TestSupport.waitFor("the new photo", () -> {
			try {
				return !before.equals(BrandSupport.dbFind("users", id).getString("photoUrl"));
			} catch (Exception e) {
				// waitFor's condition cannot throw checked exceptions, so a failed lookup is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
		return BrandSupport.dbFind("users", id).getString("photoUrl");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoFromTheCameraOrPickedAsAFileIsUploadedWithoutACropApp() throws Exception {
		int id = 3;
		UserTestSupport.signIn(id);
		ProfileActivity activity = open();
		String before = BrandSupport.dbFind("users", id).getString("photoUrl");

		// the camera app wrote its photo to the temporary file and returns no data
		photo(new File(activity.getExternalCacheDir(), "temp_me.jpg"));
		// A null result is the camera case, in which the screen reads the temporary file the
		// camera wrote.
		pick(activity, null);
		String after = newPhotoUrl(id, before);
		assertNotEquals(before, after);
		byte[] served;
		try (InputStream in = new URL(after).openStream()) {
			served = in.readAllBytes();
		}
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the address serves the uploaded JPEG.
		assertTrue(served.length > 2 && (served[0] & 0xFF) == 0xFF && (served[1] & 0xFF) == 0xD8);
		// the profile reloads with the new photo
		TestSupport.waitFor("the profile to reload", () -> {
			try {
				return after.equals(UserTestSupport.app().getUserData().getString("photoUrl"));
			} catch (Exception e) {
				// Here a failed read counts as not reloaded yet, and the wait goes on.
				return false;
			}
		});

		// a file manager hands back a file address, which no content provider answers
		pick(activity, new Intent().setData(Uri.fromFile(photo(new File(activity.getCacheDir(), "picked.jpg")))));
		// The address moving on from the camera photo shows that the picked file was uploaded too.
		newPhotoUrl(id, after);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUploadTheServerRefusesEndsTheSpinnerAndRemovesTheTemporaryFile() throws Exception {
		UserTestSupport.signIn(3);
		ProfileActivity activity = open();
		View spinner = activity.findViewById(R.id.spinner);
		// Waiting first for the profile's own load to end ensures the VISIBLE check below belongs
		// to the upload.
		TestSupport.waitFor("the spinner to hide", () -> spinner.getVisibility() == View.GONE);
		// the server no longer knows the signed-in user, and refuses the upload
		UserTestSupport.signIn(99);

		File temp = photo(new File(activity.getExternalCacheDir(), "temp_me.jpg"));
		pick(activity, null);
		// The spinner shows as soon as the result is handed back, before any answer.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// A refused upload still hides the spinner and deletes temp_me.jpg.
		TestSupport.waitFor("the upload to end", () -> spinner.getVisibility() == View.GONE && !temp.exists());
	}
}
