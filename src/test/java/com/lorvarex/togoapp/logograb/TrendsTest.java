/*
 * Drives the trends screen in a Robolectric activity. The test waits for the list to fill, checks
 * the first tab's rows and its white header button, then taps the right header button. It then
 * checks that the list shows the other tab's rows and that the two buttons have swapped colours.
 * name() reads a row's title by building that row's view from the list's adapter.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class TrendsTest {

	@Test
	public void tabsShowMostCommentedThenNewContent() {
		TrendsActivity trends = Robolectric.buildActivity(TrendsActivity.class).setup().get();
		ListView list = trends.findViewById(R.id.trendsListView);
		TextView left = trends.findViewById(R.id.trendsHeaderLeftBtn);
		TextView right = trends.findViewById(R.id.trendsHeaderRightBtn);
		// The tab header is the list's first row.
		TestSupport.waitFor("the most commented", () -> list.getAdapter().getCount() == 5);
		assertEquals("Acme Cola", name(list, 1));
		assertEquals("Bluebird Air", name(list, 2));
		assertEquals(Color.WHITE, left.getCurrentTextColor());

		right.performClick();
		// The row content, not the adapter count, is what shows that the new tab's data has
		// replaced the old.
		TestSupport.waitFor("the new content", () -> name(list, 1).equals("Bluebird Air"));
		assertEquals("Greenleaf Tea", name(list, 2));
		assertEquals(Color.WHITE, right.getCurrentTextColor());
		// The tab that is no longer selected takes the red stroke colour.
		assertEquals(trends.getResources().getColor(R.color.red_icon_stroke), left.getCurrentTextColor());
	}

	private static String name(ListView list, int position) {
		// Passing null as the recycled view asks the adapter for a new row, so the title reflects
		// the adapter's current data, not a row already on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.brandItemContentTitleText)).getText().toString();
	}
}
