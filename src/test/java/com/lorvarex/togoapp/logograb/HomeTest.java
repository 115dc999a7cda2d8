/*
 * Tests the home screen and provides helpers that other tests share. startHome builds HomeActivity
 * and waits until the feed container has any child, because the sections are added after setup.
 * listed waits for an adapter with an exact item count and renders every row through getView to
 * read one text. The tests cover the feed's layout and taps, the togo menu popup that appears only
 * once, and the grab button.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;
import com.lorvarex.togoapp.logograb.widget.CustomPopup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class HomeTest {

	static HomeActivity startHome() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewGroup container = home.findViewById(R.id.home_container);
		TestSupport.waitFor("the home feed", () -> container.getChildCount() > 0);
		return home;
	}

	/** Waits until the list's adapter holds n items, and gives the texts of one id in its rows. */
	static List<String> listed(ListView list, int n, int textId) {
		// The adapter is checked for null because it can be attached after setup.
		TestSupport.waitFor(n + " items", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A row without textId puts null in its slot instead of failing, so the result always
			// has n entries.
			texts.add(row.findViewById(textId) == null ? null : ((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	@Test
	public void threeListsOfTwoAndSeeMoreOpensItsScreen() {
		HomeActivity home = startHome();
		ViewGroup container = home.findViewById(R.id.home_container);
		// Three sections of a header and two rows, and the blank space.
		assertEquals(10, container.getChildCount());
		// The headers sit at 0, 3 and 6, the rows at 1–2, 4–5 and 7–8, and the blank space at 9.
		assertEquals("TRENDING", ((TextView) container.getChildAt(0).findViewById(R.id.headerTabTitleText)).getText().toString());
		assertEquals("Acme Cola", ((TextView) container.getChildAt(1).findViewById(R.id.brandItemContentTitleText)).getText().toString());
		assertEquals("Bluebird Air", ((TextView) container.getChildAt(2).findViewById(R.id.brandItemContentTitleText)).getText().toString());
		assertEquals("BRAND NINJAS", ((TextView) container.getChildAt(3).findViewById(R.id.headerTabTitleText)).getText().toString());
		assertEquals("Bruno", ((TextView) container.getChildAt(4).findViewById(R.id.userContentTitleText)).getText().toString());
		// A brand ninja row's description names the brand the user leads.
		assertEquals("Brand Ninja of Acme Cola", ((TextView) container.getChildAt(4).findViewById(R.id.userContentDescText)).getText().toString());
		assertEquals("USER ACTIVITIES", ((TextView) container.getChildAt(6).findViewById(R.id.headerTabTitleText)).getText().toString());
		assertEquals("grabbed Greenleaf Tea", ((TextView) container.getChildAt(7).findViewById(R.id.userContentDescText)).getText().toString());
		assertEquals("grabbed Acme Cola", ((TextView) container.getChildAt(8).findViewById(R.id.userContentDescText)).getText().toString());

		// A brand row's tap opens the brand page with its id and name.
		container.getChildAt(1).performClick();
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(BrandActivity.class.getName(), page.getComponent().getClassName());
		// The started intent is fed to a real BrandActivity to prove it carries enough to show the
		// right brand's name.
		BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, page).setup().get();
		assertEquals("Acme Cola", ((TextView) brand.findViewById(R.id.headerText)).getText().toString());

		container.getChildAt(3).performClick();
		TestSupport.waitFor("the brand ninjas screen", () -> shadowOf(home).peekNextStartedActivity() != null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
		// The type extra is the ordinal of UserActivityType.BrandNinja, which selects the list
		// UserActivity shows.
		assertEquals(UserActivity.UserActivityType.BrandNinja.ordinal(), next.getIntExtra("type", -1));
	}

	@Test
	public void popupShownOnlyTheFirstTime() {
		HomeActivity first = startHome();
		// The popup is counted among the togo menu's direct children, and the second HomeActivity
		// shows none because the first showing is remembered across activities.
		assertEquals(1, popups(first.findViewById(R.id.togoMenu)));
		HomeActivity second = startHome();
		assertEquals(0, popups(second.findViewById(R.id.togoMenu)));
	}

	@Test
	public void grabButtonOpensGrab() {
		HomeActivity home = startHome();
		View grab = home.findViewById(R.id.btnGoToGrabContainer);
		assertEquals(View.VISIBLE, grab.getVisibility());
		grab.performClick();
		assertEquals(GrabActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The grab button also finishes home, so home is not kept under GrabActivity.
		assertTrue(home.isFinishing());
	}

	private static int popups(ViewGroup root) {
		int n = 0;
		for (int i = 0; i < root.getChildCount(); i++) {
			// Only direct children are counted, so a popup nested deeper would not be counted.
			n += root.getChildAt(i) instanceof CustomPopup ? 1 : 0;
		}
		return n;
	}
}
