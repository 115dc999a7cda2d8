/*
 * Checks brand search from HomeActivity's header bar and from SearchActivity against the backend's
 * brands. HomeTest.startHome builds the home screen, and HomeTest.listed is given the result list,
 * the expected row count and the title view id. Matching ignores case: "N" finds the lowercase n
 * in Greenleaf Tea and Sunny Bakery but none in Bluebird Air, and "bl" finds Bluebird Air.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvarex.togoapp.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import host.HostRunner;

@RunWith(HostRunner.class)
public class SearchTest {

	@Test
	public void headerSearchListsTheBrandsHoldingTheText() {
		HomeActivity home = HomeTest.startHome();
		EditText bar = home.findViewById(R.id.headerSearchBar);
		assertEquals(home.getString(R.string.searchBrandHint), bar.getHint().toString());
		bar.setText("N");
		// The keyboard's search action sends the text and opens the results.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.VISIBLE, home.findViewById(R.id.searchActivityContainer).getVisibility());
		assertEquals(Arrays.asList("Greenleaf Tea", "Sunny Bakery"),
				HomeTest.listed(home.findViewById(R.id.searchListView), 2, R.id.brandItemContentTitleText));

		// Clearing the text closes the results again.
		bar.setText("");
		assertEquals(View.GONE, home.findViewById(R.id.searchActivityContainer).getVisibility());
	}

	@Test
	public void textTypedButNotSentIsSearchedOnReturn() {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		((EditText) home.findViewById(R.id.headerSearchBar)).setText("N");
		// Pausing and resuming with text still in the bar runs the search that was never sent.
		controller.pause().resume();
		assertEquals(View.VISIBLE, home.findViewById(R.id.searchActivityContainer).getVisibility());
		assertEquals(Arrays.asList("Greenleaf Tea", "Sunny Bakery"),
				HomeTest.listed(home.findViewById(R.id.searchListView), 2, R.id.brandItemContentTitleText));
	}

	@Test
	public void emptyHeaderSearchSendsNothing() {
		HomeActivity home = HomeTest.startHome();
		EditText bar = home.findViewById(R.id.headerSearchBar);
		// With a blank bar the action neither opens the results nor sets an adapter, so no result
		// list is built.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(View.GONE, home.findViewById(R.id.searchActivityContainer).getVisibility());
		assertNull(((ListView) home.findViewById(R.id.searchListView)).getAdapter());
	}

	@Test
	public void searchActivityListsTheBrandsHoldingItsText() {
		// SearchActivity takes its text from the "searchText" extra and lists the results on
		// start.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchText", "bl");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		assertEquals(Arrays.asList("Bluebird Air"),
				HomeTest.listed(search.findViewById(R.id.searchListView), 1, R.id.brandItemContentTitleText));
	}
}
