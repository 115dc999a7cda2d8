/*
 * Opens BadgeActivity with the first badge from the backend data, once active and once inactive,
 * and checks the title, the text and the colour of the centre pixel of the loaded icon.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import host.HostRunner;

/**
 * Native graphics mode gives real bitmap pixels, which iconColour reads.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeTest {

	/** The colour of the badge icon the screen shows: the placeholders are green on, grey off. */
	private static int iconColour(boolean isActive) throws Exception {
		JSONObject badge = TestSupport.db().getJSONArray("badges").getJSONObject(0);
		// The badge is passed as JSON text, with isActive choosing which icon is shown.
		Intent intent = new Intent().putExtra("item", badge.toString()).putExtra("isActive", isActive);
		BadgeActivity activity = Robolectric.buildActivity(BadgeActivity.class, intent).setup().get();
		assertEquals("First grab", ((TextView) activity.findViewById(R.id.headerText)).getText().toString());
		assertEquals("Grabbed a first logo.", ((TextView) activity.findViewById(R.id.badge_text)).getText().toString());
		ImageView icon = (ImageView) activity.findViewById(R.id.badge_icon);
		// The icon is loaded asynchronously; until a bitmap is present bitmap returns null and the
		// wait goes on.
		TestSupport.waitFor("the icon", () -> bitmap(icon.getDrawable()) != null);
		Bitmap bitmap = bitmap(icon.getDrawable());
		// Masking with 0xFFFFFF drops the alpha byte, so only the RGB value is compared.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
	}

	private static Bitmap bitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable instanceof android.graphics.drawable.TransitionDrawable) {
			// A TransitionDrawable fades between layers; layer 1 is the one it ends on, the loaded
			// icon.
			return bitmap(((android.graphics.drawable.TransitionDrawable) drawable).getDrawable(1));
		}
		return null;
	}

	@Test
	public void theBadgeScreenShowsTheActiveOrTheInactiveIcon() throws Exception {
		assertEquals(0x2E9E4F, iconColour(true));
		assertEquals(0x9E9E9E, iconColour(false));
	}
}
