/*
 * Tests of AddLocationActivity: a search through the screen's own search bar lists matching
 * locations from the backend replacement, tapping one links it to the brand, confirms it and
 * closes the screen, and an empty search sends nothing.
 */
package com.lorvarex.togoapp.logograb;

import static com.lorvarex.togoapp.logograb.BrandSupport.dbFind;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HostRunner;

@RunWith(HostRunner.class)
public class AddLocationTest {

	private static AddLocationActivity open(int logoContentId) {
		// logoContentId picks the brand the chosen location is added to.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddLocationActivity.class).putExtra("logoContentId", logoContentId);
		return Robolectric.buildActivity(AddLocationActivity.class, intent).setup().get();
	}

	/** Types the text in the screen's own search bar and taps its search button. */
	private static void search(AddLocationActivity add, String text) {
		// The search bar and button belong to the first child of mainArea, so they are looked up
		// there rather than on the activity.
		View screen = ((android.view.ViewGroup) add.findViewById(R.id.mainArea)).getChildAt(0);
		((EditText) screen.findViewById(R.id.headerSearchBar)).setText(text);
		screen.findViewById(R.id.addLocationSearchBtn).performClick();
		// Runs the click's posted work on the main looper; the search answer itself arrives later
		// and is waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchThenTapAddsTheLocationToTheBrand() throws Exception {
		AddLocationActivity add = open(2);
		search(add, "market");
		ListView results = add.findViewById(R.id.addLocationListView);
		// Only one location in the backend data matches "market", so exactly one list row is
		// expected.
		TestSupport.waitFor("the market", () -> results.getChildCount() == 1);
		// The row shows street, city and country joined by commas.
		assertEquals("Via Roma 10,Milan,Italy",
				((TextView) results.getChildAt(0).findViewById(R.id.locationItemContentDescText)).getText().toString());

		results.performItemClick(results.getChildAt(0), 0, results.getAdapter().getItemId(0));
		TestSupport.waitFor("the added dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(add.getString(R.string.locationAdded), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The link is read back from the backend data: location 2's logoContentIds must now
		// mention brand 2.
		assertTrue(dbFind("locations", 2).getJSONArray("logoContentIds").toString().contains("2"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pressing the dialog's neutral button finishes the screen.
		assertTrue(add.isFinishing());
	}

	@Test
	public void emptySearchSendsNothing() {
		AddLocationActivity add = open(2);
		search(add, "");
		// A spinner still hidden and an empty adapter show that no request was made for the blank
		// text.
		assertEquals(View.GONE, add.findViewById(R.id.spinner).getVisibility());
		assertEquals(0, ((ListView) add.findViewById(R.id.addLocationListView)).getAdapter().getCount());
	}
}
