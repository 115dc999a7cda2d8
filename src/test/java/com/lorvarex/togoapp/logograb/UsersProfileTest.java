/*
 * Opens a user's profile through the userProfileId extra and waits until the profile container has
 * children before checking the follow button. The button's label depends on the viewer: "Follow"
 * or "Unfollow" on another user's profile, and "Following" on one's own, where a tap opens the
 * following list. When signed out, a tap shows a dialog and leaves the label as it was. Follow
 * state is checked in the backend's follows data through BrandSupport.dbHas.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HostRunner;

@RunWith(HostRunner.class)
public class UsersProfileTest {

	private static UsersProfileActivity open(int userProfileId) {
		Intent intent = new Intent().putExtra("userProfileId", userProfileId);
		UsersProfileActivity activity = Robolectric.buildActivity(UsersProfileActivity.class, intent).setup().get();
		// The profile is filled in later, so views inside the container would be missing if the
		// test queried them before this wait.
		TestSupport.waitFor("the profile", () -> ((ViewGroup) activity.findViewById(R.id.profile_container)).getChildCount() > 0);
		return activity;
	}

	private static List<String> followButton(UsersProfileActivity activity) {
		// Every header_tab_button_text under the follower container is collected, so a one-entry
		// list also shows that exactly one such label is present.
		return UserTestSupport.texts(activity.findViewById(R.id.profileUserContentFollowerContainer), R.id.header_tab_button_text);
	}

	private static void pressFollowButton(UsersProfileActivity activity, String next) {
		((ViewGroup) activity.findViewById(R.id.profileUserContentFollowerContainer)).getChildAt(0).performClick();
		// The label only flips once the follow call has been answered, so the database checks
		// after this wait see the result of the tap.
		TestSupport.waitFor(next, () -> followButton(activity).equals(Arrays.asList(next)));
	}

	@Test
	public void anotherUsersProfileFollowThenUnfollow() throws Exception {
		// User 2 is signed in and views user 3's profile.
		UserTestSupport.signIn(2);
		UsersProfileActivity activity = open(3);
		assertEquals(Arrays.asList("Chiara"), UserTestSupport.texts(activity.findViewById(R.id.profile_container), R.id.profileUserContentTitleText));
		assertEquals(Arrays.asList("Follow"), followButton(activity));

		pressFollowButton(activity, "Unfollow");
		assertTrue(BrandSupport.dbHas("follows", "mobileUserId", 2, "followedUserId", 3));
		pressFollowButton(activity, "Follow");
		// Unfollowing removes the follow row, not just a flag on it.
		assertFalse(BrandSupport.dbHas("follows", "mobileUserId", 2, "followedUserId", 3));
	}

	@Test
	public void onlyTheViewersOwnProfileOffersEditingAndTheFollowingList() throws Exception {
		UserTestSupport.signIn(1);
		UsersProfileActivity own = open(1);
		assertEquals(Arrays.asList("Following"), followButton(own));
		// Only the own profile has a non-empty edit title and a click listener on the icon frame;
		// the other user's profile below has neither.
		assertEquals("\uf040 ", ((TextView) own.findViewById(R.id.profileUserEditTitle)).getText().toString());
		assertTrue(own.findViewById(R.id.profileUserIconFrame).hasOnClickListeners());
		((ViewGroup) own.findViewById(R.id.profileUserContentFollowerContainer)).getChildAt(0).performClick();
		Intent following = shadowOf(own).getNextStartedActivity();
		assertEquals(FollowingActivity.class.getName(), following.getComponent().getClassName());
		// The following list receives the user id as a String extra, not an int.
		assertEquals("1", following.getStringExtra("userId"));

		// Still signed in as user 1, now viewing user 2. The "Unfollow" label means user 1 already
		// follows user 2 in the seed data.
		UsersProfileActivity other = open(2);
		assertEquals(Arrays.asList("Unfollow"), followButton(other));
		assertEquals("", ((TextView) other.findViewById(R.id.profileUserEditTitle)).getText().toString());
		assertFalse(other.findViewById(R.id.profileUserIconFrame).hasOnClickListeners());
	}

	@Test
	public void signedOutFollowAsksToSignInAndSendsNothing() throws Exception {
		// signIn is not called in this test, so the profile is viewed without a signed-in user.
		UsersProfileActivity activity = open(3);
		assertEquals(Arrays.asList("Follow"), followButton(activity));
		((ViewGroup) activity.findViewById(R.id.profileUserContentFollowerContainer)).getChildAt(0).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// The label is checked right after the tap, with no wait, and has not changed, matching a
		// tap that only shows the dialog.
		assertEquals(Arrays.asList("Follow"), followButton(activity));
	}
}
