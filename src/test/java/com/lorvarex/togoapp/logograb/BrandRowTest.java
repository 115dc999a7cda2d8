/*
 * Builds one brand row with LogoGrabUtils.getBrandRowView, then reuses that row for other brands
 * and checks that the comment-count text and the action icons are rebuilt each time, icons capped
 * at three social and five others.
 */
package com.lorvarex.togoapp.logograb;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import host.HostRunner;

@RunWith(HostRunner.class)
public class BrandRowTest {

	private static JSONObject brand(int comments, int social, int others) throws Exception {
		JSONArray actions = new JSONArray();
		for (int i = 0; i < social + others; i++) {
			// Social and other actions alternate, so each cap is reached amid the other kind.
			boolean isSocial = i % 2 == 0 ? i / 2 < social : i / 2 >= others;
			actions.put(new JSONObject().put("typeGroup", isSocial ? "social" : "web").put("iconUrl", "ui/a.png"));
		}
		return new JSONObject().put("id", 7).put("name", "Row").put("numberOfComments", comments)
				.put("brandActions", actions).put("isFavourite", 1);
	}

	@Test
	public void commentCountTextAndActionIconsCapped() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("searchText", "zzz")).setup().get();
		// A null convertView makes a fresh row; later calls pass row back to test recycling.
		View row = LogoGrabUtils.getBrandRowView(activity, brand(0, 0, 0), null, true);
		TextView count = row.findViewById(R.id.brandItemContentDescText);
		ViewGroup icons = row.findViewById(R.id.brandItemContentIconContainer);
		assertEquals("", count.getText().toString());
		assertEquals(0, icons.getChildCount());

		// The same row, recycled for another brand.
		LogoGrabUtils.getBrandRowView(activity, brand(1, 2, 3), row, true);
		assertEquals("one comment", count.getText().toString());
		// 2 social and 3 others stay under the caps, so all 5 icons show.
		assertEquals(5, icons.getChildCount());

		LogoGrabUtils.getBrandRowView(activity, brand(12, 4, 7), row, true);
		assertEquals("12 comments", count.getText().toString());
		// 4 social and 7 others are cut to 3 and 5.
		assertEquals(3 + 5, icons.getChildCount());

		// Going back to zero must clear the icons and text left from the previous brand.
		LogoGrabUtils.getBrandRowView(activity, brand(0, 0, 0), row, true);
		assertEquals("", count.getText().toString());
		assertEquals(0, icons.getChildCount());
	}
}
