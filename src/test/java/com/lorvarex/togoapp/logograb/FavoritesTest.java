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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import host.HostRunner;

@RunWith(HostRunner.class)
public class FavoritesTest {

	private String favourites;

	/**
	 * The backend's favourites as JSON text, and given a text, set to it first. The db's org.json
	 * lies outside Robolectric's sandbox, so it is reached through reflection.
	 */
	static String favourites(String set) throws Exception {
		Backend backend = Backend.shared();
		Object db = Backend.class.getField("db").get(backend);
		synchronized (backend) {
			if (set != null) {
				Class<?> array = db.getClass().getClassLoader().loadClass("org.json.JSONArray");
				db.getClass().getMethod("put", String.class, Object.class).invoke(db, "favourites",
						array.getConstructor(String.class).newInstance(set));
			}
			return db.getClass().getMethod("get", String.class).invoke(db, "favourites").toString();
		}
	}

	@Before
	public void keepFavourites() throws Exception {
		favourites = favourites(null);
	}

	@After
	public void restoreFavourites() throws Exception {
		favourites(favourites);
	}

	private static SearchActivity search(String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("searchText", text);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		HomeTest.listed(search.findViewById(R.id.searchListView), 1, R.id.brandItemContentTitleText);
		return search;
	}

	@Test
	public void starSignedInTurnsAndFavoritesListsIt() throws Exception {
		HomeTest.app().setUserData(new JSONObject().put("id", "1"));
		ListView list = search("greenleaf").findViewById(R.id.searchListView);
		JSONObject row = (JSONObject) list.getAdapter().getItem(0);
		assertEquals(1, row.getInt("isFavourite"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.brandItemChevronFrame).performClick();
		TestSupport.waitFor("the star to turn", () -> row.optInt("isFavourite") == 0);

		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		assertEquals(Arrays.asList("Bluebird Air", "Greenleaf Tea"),
				HomeTest.listed(favorites.findViewById(R.id.historyListView), 2, R.id.brandItemContentTitleText));

		// The star of a favourite takes it out again.
		ListView favoured = favorites.findViewById(R.id.historyListView);
		JSONObject first = (JSONObject) favoured.getAdapter().getItem(0);
		favoured.getAdapter().getView(0, null, favoured).findViewById(R.id.brandItemChevronFrame).performClick();
		TestSupport.waitFor("the star to turn off", () -> first.optInt("isFavourite") == 1);
		FavoritesActivity again = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		assertEquals(Arrays.asList("Greenleaf Tea"),
				HomeTest.listed(again.findViewById(R.id.historyListView), 1, R.id.brandItemContentTitleText));
	}

	@Test
	public void starSignedOutAsksToSignIn() throws Exception {
		ListView list = search("acme").findViewById(R.id.searchListView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.brandItemChevronFrame).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This is for registered users!"));
		assertEquals(favourites, favourites(null));
		assertEquals(1, ((JSONObject) list.getAdapter().getItem(0)).getInt("isFavourite"));
	}
}
