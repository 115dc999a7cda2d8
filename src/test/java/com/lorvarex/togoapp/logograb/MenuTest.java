/*
 * Drives the slide-out menu of HistoryActivity under the two static LogoGrab switches. start()
 * sets the switches and builds the screen, and menuLeft() reads the menu's left margin, which is
 * negative while the menu is hidden and 0 once it has slid in. Each test clicks views and checks
 * which activity was started and whether the screen finishes. The switches are static and shared
 * by every test, so resetFlags() restores the defaults after each one.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorvarex.togoapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class MenuTest {

	@After
	public void resetFlags() {
		LogoGrab.SHOW_ADDITIONAL_FEATURES = false;
		LogoGrab.SHOW_CLOSE_BUTTON = true;
	}

	/**
	 * Sets the switches before setup() runs, so the screen is built with them.
	 */
	private static HistoryActivity start(boolean additionalFeatures, boolean closeButton) {
		LogoGrab.SHOW_ADDITIONAL_FEATURES = additionalFeatures;
		LogoGrab.SHOW_CLOSE_BUTTON = closeButton;
		return Robolectric.buildActivity(HistoryActivity.class).setup().get();
	}

	private static int menuLeft(HistoryActivity screen) {
		return ((RelativeLayout.LayoutParams) screen.findViewById(R.id.menu).getLayoutParams()).leftMargin;
	}

	@Test
	public void leftButtonSlidesTheMenuAndEachRowOpensItsScreen() {
		String[] screens = { "HomeActivity", "GrabActivity", "FavoritesActivity", "HistoryActivity", "ProfileActivity", "SettingsActivity" };
		for (int row = 0; row < screens.length; row++) {
			// A fresh screen for every row, since opening a row finishes the screen it was clicked
			// on.
			HistoryActivity screen = start(true, false);
			ViewGroup rows = screen.findViewById(R.id.menuContainer);
			assertEquals(6, rows.getChildCount());
			assertTrue(menuLeft(screen) < 0);
			screen.findViewById(R.id.leftBtnFrame).performClick();
			assertEquals(0, menuLeft(screen));
			// On the first pass only, a second click slides the menu back out and leaves the
			// screen open.
			if (row == 0) {
				screen.findViewById(R.id.leftBtnFrame).performClick();
				assertTrue(menuLeft(screen) < 0);
				assertFalse(screen.isFinishing());
			}
			// Rows follow the order of the screens array, so row 3 starts a new HistoryActivity
			// even from a HistoryActivity.
			rows.getChildAt(row).performClick();
			assertEquals("com.lorvarex.togoapp.logograb." + screens[row],
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void withTheCloseButtonTheLastRowCloses() {
		HistoryActivity screen = start(true, true);
		ViewGroup rows = screen.findViewById(R.id.menuContainer);
		// The close button adds a seventh row after the six screens, and it finishes without
		// starting anything.
		assertEquals(7, rows.getChildCount());
		rows.getChildAt(6).performClick();
		assertTrue(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void withoutTheMenuTheLeftButtonCloses() {
		// With the additional features off, the left button closes the screen.
		HistoryActivity screen = start(false, true);
		screen.findViewById(R.id.leftBtnFrame).performClick();
		assertTrue(screen.isFinishing());
	}
}
