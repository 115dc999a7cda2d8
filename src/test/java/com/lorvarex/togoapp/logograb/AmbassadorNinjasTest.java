/*
 * Opens a user's profile, follows its AMBASSADOR and NINJAS section headers to
 * AmbassadorNinjasDetailActivity, and checks that each list shows the expected brand names, with
 * every row titled by its item's name.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class AmbassadorNinjasTest {

	/** Presses SEE MORE on the profile section with that title and opens the list it asks for. */
	private static List<String> list(UsersProfileActivity profile, String section) throws Exception {
		ViewGroup container = (ViewGroup) profile.findViewById(R.id.profile_container);
		// Every header whose title texts are exactly the section name is clicked.
		for (int i = 0; i < container.getChildCount(); i++) {
			View header = container.getChildAt(i);
			if (UserTestSupport.texts(header, R.id.headerTabTitleText).equals(Arrays.asList(section))) {
				header.performClick();
			}
		}
		// peekNextStartedActivity leaves the intent in place while waiting; getNextStartedActivity
		// then consumes it, so the second call of list waits for a new one.
		TestSupport.waitFor("the list screen", () -> shadowOf(profile).peekNextStartedActivity() != null);
		Intent intent = shadowOf(profile).getNextStartedActivity();
		// The profile's userProfileId 1 must reach the list screen as userId.
		assertEquals(1, intent.getIntExtra("userId", -1));
		AmbassadorNinjasDetailActivity activity = Robolectric.buildActivity(AmbassadorNinjasDetailActivity.class, intent).setup().get();
		assertEquals(section, ((TextView) activity.findViewById(R.id.headerText)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.ambassadorNinjasDetailListView);
		// The list loads in the background, so the test waits for a non-empty adapter.
		TestSupport.waitFor("the list", () -> list.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((JSONObject) list.getAdapter().getItem(i)).getString("name"));
			// Each row is built with no recycled view, so rows off screen are checked too, and its
			// title must equal the item's name.
			TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.brandItemContentTitleText);
			assertEquals(names.get(i), title.getText().toString());
		}
		return names;
	}

	@Test
	public void aUsersAmbassadorAndNinjaListsFromTheProfile() throws Exception {
		UsersProfileActivity profile = Robolectric.buildActivity(UsersProfileActivity.class, new Intent().putExtra("userProfileId", 1)).setup().get();
		TestSupport.waitFor("the profile", () -> ((ViewGroup) profile.findViewById(R.id.profile_container)).getChildCount() > 0);
		// Same user, two lists: Greenleaf Tea is in both, each time after the other brand.
		assertEquals(Arrays.asList("Acme Cola", "Greenleaf Tea"), list(profile, "AMBASSADOR"));
		assertEquals(Arrays.asList("Bluebird Air", "Greenleaf Tea"), list(profile, "NINJAS"));
	}
}
