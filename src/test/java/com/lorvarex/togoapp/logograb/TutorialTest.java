/*
 * Checks that tapping the grab screen's right button starts the tutorial. It then builds that
 * activity from the same intent and waits for its page indicator to fill. Both the pager's adapter
 * and the indicator must hold one entry per tutorial photo in the backend data read through
 * TestSupport.db().
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;
import com.lorvarex.togoapp.utils.gallery.TogoViewPagerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class TutorialTest {

	@Test
	public void grabsRightButtonOpensAPageAndACircleForEachPhoto() throws Exception {
		GrabActivity grab = Robolectric.buildActivity(GrabActivity.class).setup().get();
		grab.findViewById(R.id.rightBtnFrame).performClick();
		// Robolectric only records the started intent without running the activity, so the
		// tutorial is built explicitly below with that intent.
		Intent started = shadowOf(grab).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
		final ViewGroup pages = (ViewGroup) tutorial.findViewById(R.id.pages);
		TestSupport.waitFor("the tutorial pages", () -> pages.getChildCount() > 0);
		// The expected count comes from the data rather than a fixed number, so adding or removing
		// seeded tutorial photos does not break the test.
		int photos = TestSupport.db().getJSONArray("tutorial").length();
		TogoViewPagerLayout pager = (TogoViewPagerLayout) tutorial.findViewById(R.id.pager);
		assertEquals(photos, pager.getPager().getAdapter().getCount());
		assertEquals(photos, pages.getChildCount());
	}
}
