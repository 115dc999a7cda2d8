/*
 * Starts the user list activity in each of its two modes and checks the header text and the rows.
 * The mode is chosen by the "type" extra. HomeTest.listed collects the texts of one view id from
 * the given number of rows of the list.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.lorvarex.togoapp.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.HostRunner;

@RunWith(HostRunner.class)
public class UserActivityTest {

	private static UserActivity start(UserActivity.UserActivityType type) {
		// The type travels as its ordinal, so the activity must map the number back through the
		// same enum order; reordering the constants changes what each test opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("type", type.ordinal());
		return Robolectric.buildActivity(UserActivity.class, intent).setup().get();
	}

	@Test
	public void brandNinjasListsEachBrandsNinja() {
		UserActivity ninjas = start(UserActivity.UserActivityType.BrandNinja);
		assertEquals("BRAND NINJAS", ((TextView) ninjas.findViewById(R.id.headerText)).getText().toString());
		// Most actions first; on Bluebird Air, Anna's favourite and Bruno's comment tie and the
		// first user wins.
		assertEquals(Arrays.asList("Brand Ninja of Acme Cola", "Brand Ninja of Greenleaf Tea", "Brand Ninja of Bluebird Air"),
				HomeTest.listed(ninjas.findViewById(R.id.userListView), 3, R.id.userContentDescText));
		// The titles are the ninjas' names, in the same row order as the brand descriptions
		// checked above.
		assertEquals(Arrays.asList("Bruno", "Chiara", "Anna"),
				HomeTest.listed(ninjas.findViewById(R.id.userListView), 3, R.id.userContentTitleText));
	}

	@Test
	public void userActivitiesListsWhatUsersDid() {
		UserActivity feed = start(UserActivity.UserActivityType.UserActivity);
		assertEquals("USER ACTIVITIES", ((TextView) feed.findViewById(R.id.headerText)).getText().toString());
		// Two grabs, five comments, one favourite, then five badges earned.
		List<String> messages = HomeTest.listed(feed.findViewById(R.id.userListView), 13, R.id.userContentDescText);
		assertEquals("grabbed Greenleaf Tea", messages.get(0));
		assertEquals("added Bluebird Air to favourites", messages.get(7));
		assertEquals("earned the badge Fan", messages.get(8));
		assertEquals("earned the badge First grab", messages.get(12));
	}
}
