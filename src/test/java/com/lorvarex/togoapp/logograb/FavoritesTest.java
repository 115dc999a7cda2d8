/*
 * Covers the star on brand rows. Signed in, the star flips the row's isFavourite and changes what
 * FavoritesActivity lists; signed out, it shows a sign-in dialog and touches neither the store nor
 * the row. The search helper builds SearchActivity for one query and waits for exactly one result.
 * Rows are driven through adapter getView with a fresh view, and the JSONObject from getItem is
 * polled because the click updates it in place.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HostRunner;

@RunWith(HostRunner.class)
public class FavoritesTest {

	private static SearchActivity search(String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchText", text);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		HomeTest.listed(search.findViewById(R.id.searchListView), 1, R.id.brandItemContentTitleText);
		return search;
	}

	@Test
	public void starSignedInTurnsAndFavoritesListsIt() throws Exception {
		UserTestSupport.signIn(1);
		ListView list = search("greenleaf").findViewById(R.id.searchListView);
		JSONObject row = (JSONObject) list.getAdapter().getItem(0);
		// In this data isFavourite 1 means not a favourite. The click turns it to 0, Greenleaf Tea
		// then shows among the favourites, and removing a favourite sets its flag back to 1.
		assertEquals(1, row.getInt("isFavourite"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.brandItemChevronFrame).performClick();
		TestSupport.waitFor("the star to turn", () -> row.optInt("isFavourite") == 0);

		// A new FavoritesActivity reads the list after the change and expects Bluebird Air and
		// then the newly added Greenleaf Tea.
		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		assertEquals(Arrays.asList("Bluebird Air", "Greenleaf Tea"),
				HomeTest.listed(favorites.findViewById(R.id.historyListView), 2, R.id.brandItemContentTitleText));

		// The star of a favourite takes it out again.
		ListView favoured = favorites.findViewById(R.id.historyListView);
		JSONObject first = (JSONObject) favoured.getAdapter().getItem(0);
		favoured.getAdapter().getView(0, null, favoured).findViewById(R.id.brandItemChevronFrame).performClick();
		TestSupport.waitFor("the star to turn off", () -> first.optInt("isFavourite") == 1);
		// A second fresh activity confirms the removal reached the store, leaving only Greenleaf
		// Tea.
		FavoritesActivity again = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		assertEquals(Arrays.asList("Greenleaf Tea"),
				HomeTest.listed(again.findViewById(R.id.historyListView), 1, R.id.brandItemContentTitleText));
	}

	@Test
	public void starSignedOutAsksToSignIn() throws Exception {
		// The favourites table is kept as a string, so the later comparison catches any change,
		// whether a row was added or removed.
		String favourites = TestSupport.db().getJSONArray("favourites").toString();
		ListView list = search("acme").findViewById(R.id.searchListView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.brandItemChevronFrame).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This is for registered users!"));
		assertEquals(favourites, TestSupport.db().getJSONArray("favourites").toString());
		// The row's flag also stays 1, so the signed-out tap changed nothing in memory either.
		assertEquals(1, ((JSONObject) list.getAdapter().getItem(0)).getInt("isFavourite"));
	}
}
