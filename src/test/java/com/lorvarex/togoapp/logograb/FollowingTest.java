/*
 * Checks user 1's following list. It confirms that the two followed users load in order, that the
 * follow icon on a row flips both the row's isFollowing and the stored follows record, and that a
 * tap on the row itself opens that user's profile.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class FollowingTest {

	@Test
	public void theFollowingListTogglesFollowOnARowAndOpensTheProfile() throws Exception {
		UserTestSupport.signIn(1);
		FollowingActivity activity = Robolectric.buildActivity(FollowingActivity.class, new Intent().putExtra("userId", "1")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.followingListView);
		TestSupport.waitFor("the list", () -> list.getAdapter().getCount() == 2);
		// One row view serves every click, so its listener must keep acting on the same JSONObject
		// through both toggles.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(Arrays.asList("Bruno", "Chiara"), Arrays.asList(
				((JSONObject) list.getAdapter().getItem(0)).getString("name"), ((JSONObject) list.getAdapter().getItem(1)).getString("name")));
		JSONObject bruno = (JSONObject) list.getAdapter().getItem(0);
		assertEquals(1, bruno.getInt("isFollowing"));

		row.findViewById(R.id.followingIconFrame).performClick();
		TestSupport.waitFor("unfollowed", () -> bruno.optInt("isFollowing") == 0);
		// The store is asserted straight after the flag poll, not polled itself, so the follows
		// record must already be written when the row's flag changes.
		assertFalse(BrandSupport.dbHas("follows", "mobileUserId", 1, "followedUserId", 2));
		row.findViewById(R.id.followingIconFrame).performClick();
		TestSupport.waitFor("followed again", () -> bruno.optInt("isFollowing") == 1);
		assertTrue(BrandSupport.dbHas("follows", "mobileUserId", 1, "followedUserId", 2));

		// The row's own click opens the profile, separate from the icon frame's follow toggle.
		row.performClick();
		Intent profile = shadowOf(activity).getNextStartedActivity();
		assertEquals(UsersProfileActivity.class.getName(), profile.getComponent().getClassName());
		// Bruno's profile id is 2, the same user as followedUserId in the follows record, and it
		// travels as an int extra although the list was opened with a string userId.
		assertEquals(2, profile.getIntExtra("userProfileId", -1));
	}
}
