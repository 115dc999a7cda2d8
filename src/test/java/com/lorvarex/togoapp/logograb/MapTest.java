/*
 * Tests the map screen that a brand page's Find nearby header opens. mapFromBrand opens the brand,
 * takes the intent its click started, builds MapActivity from it and waits until the pins include
 * the requested location ids. Pins are found by walking the map fragment's view tree for
 * ImageViews, whose content descriptions hold the ids, and tapPin clicks one by id. The tests
 * cover a pin's detail panel with its geo link and Yes/No rating, reloading pins on resume, the
 * sign-in prompt when signed out, and searching for and adding a location.
 */
package com.lorvarex.togoapp.logograb;

import static com.lorvarex.togoapp.logograb.BrandSupport.dbHas;
import static com.lorvarex.togoapp.logograb.UserTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HostRunner;

@RunWith(HostRunner.class)
public class MapTest {

	/** The map opened from the brand page's Find nearby, once it shows at least these pins. */
	private static MapActivity openFromBrand(int logoContentId, String... pins) {
		return mapFromBrand(logoContentId, pins).get();
	}

	private static ActivityController<MapActivity> mapFromBrand(int logoContentId, String... pins) {
		BrandActivity brand = BrandTest.open(logoContentId, false);
		BrandTest.header(brand, "FindNearbyHeaderTag").performClick();
		Intent intent = shadowOf(brand).getNextStartedActivity();
		ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class, intent).setup();
		// containsAll means extra pins do not hold up the wait, so a test that needs the exact set
		// checks it separately, as the resume test does.
		TestSupport.waitFor("the pins", () -> pins(controller.get()).containsAll(List.of(pins)));
		return controller;
	}

	/** The pins, the map's marker views, under the map fragment's view (which the support library may wrap). */
	private static List<View> pinViews(View view) {
		List<View> pins = new ArrayList<View>();
		// Every ImageView under the fragment is counted as a pin, so the tree is expected to hold
		// no other images.
		if (view instanceof ImageView) {
			pins.add(view);
		}
		// The type test sits in the loop condition, so for a view that is not a group the loop
		// simply does not run.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			pins.addAll(pinViews(((ViewGroup) view).getChildAt(i)));
		}
		return pins;
	}

	/** The pins' titles, the location ids. */
	private static List<String> pins(MapActivity map) {
		List<String> titles = new ArrayList<String>();
		for (View pin : pinViews(map.getSupportFragmentManager().findFragmentById(R.id.map).getView())) {
			titles.add(String.valueOf(pin.getContentDescription()));
		}
		return titles;
	}

	private static void tapPin(MapActivity map, String id) {
		// pinViews and pins walk the same tree in the same order, so an id's index among the
		// titles is its view's index, and an id that is not shown gives -1, which makes get throw.
		pinViews(map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).get(pins(map).indexOf(id)).performClick();
		// Idling the main looper runs whatever the click posted, so the detail panel is shown
		// before the caller checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pinDetailWithGeoLinkAndYesNoRating() throws Exception {
		// Signed in as user 2, so the ratings below are stored instead of prompting for sign-in.
		signIn(2);
		MapActivity map = openFromBrand(1, "1", "2");
		tapPin(map, "1");
		assertEquals(View.VISIBLE, map.findViewById(R.id.infoPOIContainer).getVisibility());
		WebView detail = map.findViewById(R.id.infoPOIText);
		// The detail is HTML loaded with a base URL and is checked by substring.
		assertTrue(shadowOf(detail).getLastLoadDataWithBaseURL().data.contains("Central Station Kiosk"));

		map.findViewById(R.id.infoPOIButtonLink).performClick();
		// The link is a geo URI with the location's coordinates and its name, percent-encoded, as
		// the query.
		assertEquals("geo:45.4864,9.2046?q=Central%20Station%20Kiosk", shadowOf(map).getNextStartedActivity().getData().toString());

		map.findViewById(R.id.mapAlertIconFrame).performClick();
		// The positive button is Yes, stored as rating 1, and the neutral button is No, stored as
		// -1; each is polled in the store by location, brand and value.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.waitFor("the Yes", () -> dbHas("locationRatings", "locationId", 1, "logoContentId", 1, "rating", 1));
		map.findViewById(R.id.mapAlertIconFrame).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.waitFor("the No", () -> dbHas("locationRatings", "locationId", 1, "logoContentId", 1, "rating", -1));
	}

	@Test
	public void aReturnShowsThePinsOfTheNewestLoadAlone() {
		ActivityController<MapActivity> controller = mapFromBrand(1, "1", "2");
		// the Corner Market no longer sells the brand
		BrandSupport.dbPut("locations", 2, "logoContentIds", "[4]");
		// Pausing and resuming loads the locations again, and the wait ends only once pin 2 is
		// gone.
		controller.pause().resume();
		TestSupport.waitFor("the newest pins", () -> !pins(controller.get()).contains("2"));
		// The exact list shows that no pin from the earlier load remains.
		assertEquals(List.of("1"), pins(controller.get()));
		// The remaining pin still opens the detail, so the pins shown belong to the newest load.
		tapPin(controller.get(), "1");
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.infoPOIContainer).getVisibility());
	}

	@Test
	public void ratingSignedOutAsksToSignIn() {
		// No one is signed in here, and brand 2's only pin is location 3.
		MapActivity map = openFromBrand(2, "3");
		tapPin(map, "3");
		map.findViewById(R.id.mapAlertIconFrame).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing Yes while signed out brings up a sign-in prompt, and its message is compared in
		// full, newline included.
		assertEquals("This is for registered users!\nProceed to sign-in?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void searchAndAddALocationThatThenShowsAmongThePins() {
		MapActivity map = openFromBrand(3, "1");
		// Location 4 is not a pin for brand 3 before it is added.
		assertFalse(pins(map).contains("4"));
		EditText search = map.findViewById(R.id.headerSearchBar);
		// Focusing the search bar lists all four locations before any text is typed.
		search.requestFocus();
		ListView results = map.findViewById(R.id.addLocationListView);
		TestSupport.waitFor("all locations", () -> results.getChildCount() == 4);
		search.setText("tea");
		// The search IME action sends the query, which narrows the list to one row.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor("the tea house", () -> results.getChildCount() == 1);
		assertEquals("Tea House", ((TextView) results.getChildAt(0).findViewById(R.id.locationItemContentTitleText)).getText().toString());

		// performItemClick passes the row's adapter id, as a real tap would.
		results.performItemClick(results.getChildAt(0), 0, results.getAdapter().getItemId(0));
		// The dialog is matched on its message, so an earlier dialog cannot end the wait.
		TestSupport.waitFor("the added dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& map.getString(R.string.locationAdded).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the added dialog finishes the map.
		assertTrue(map.isFinishing());

		// A new map for brand 3 must show pin 4 as well, which shows the addition reached the
		// store.
		openFromBrand(3, "1", "4");
	}
}
