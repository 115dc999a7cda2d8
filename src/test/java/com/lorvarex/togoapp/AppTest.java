/*
 * Checks that LogoGrabApp loads its icon fonts and picks the font for a text by its icon code.
 */
package com.lorvarex.togoapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.lorvarex.togoapp.logograb.LogoGrabApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import host.HostRunner;

@RunWith(HostRunner.class)
public class AppTest {

	@Test
	public void iconFontIsChosenByTheIconsCode() {
		// The test application is cast to LogoGrabApp, so the run must use that application class.
		LogoGrabApp app = (LogoGrabApp) RuntimeEnvironment.getApplication();
		assertNotNull(app.getFontIcon());
		// Codes above U+F000 are FontAwesome's, the first font loaded; the rest are line icons.
		assertSame(app.getFontIcon().get(0), app.getFontIconForText("\uf00c"));
		assertSame(app.getFontIcon().get(1), app.getFontIconForText("\ue0d0"));
	}
}
