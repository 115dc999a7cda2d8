/*
 * Robolectric tests of BrandActivity against the backend replacement: the loaded page's gallery,
 * action rows, comments and people sections, actions that need sign-in, sharing, a failed load,
 * the favourite star, the scan mismatch alert with its claim and report paths, adding a comment,
 * and the caps on header action icons. The helpers open a brand page and wait for its pager, find
 * a header among the brand container's children by its tag, and read the latest dialog's message;
 * sign-in comes from UserTestSupport.signIn and backend data from BrandSupport.
 */
package com.lorvarex.togoapp.logograb;

import static com.lorvarex.togoapp.logograb.BrandSupport.dbHas;
import static com.lorvarex.togoapp.logograb.UserTestSupport.signIn;
import static com.lorvarex.togoapp.logograb.BrandSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;
import com.lorvarex.togoapp.utils.gallery.TogoViewPagerLayout;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HostRunner;

@RunWith(HostRunner.class)
public class BrandTest {

	/**
	 * fromScan marks the page as opened by a scan, which shows the mismatch alert; the wait ends
	 * once the pager has been created.
	 */
	static BrandActivity open(int logoContentId, boolean fromScan) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class)
				.putExtra("logoContentId", logoContentId).putExtra("name", "Brand").putExtra("fromScan", fromScan);
		final BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
		TestSupport.waitFor("the brand page", () -> ((TogoViewPagerLayout) brand.findViewById(R.id.pager)).getPager() != null);
		return brand;
	}

	/**
	 * Headers are found by their view tag; a missing tag fails the test with its name.
	 */
	static View header(Activity activity, String tag) {
		ViewGroup container = activity.findViewById(R.id.brand_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (tag.equals(container.getChildAt(i).getTag())) {
				return container.getChildAt(i);
			}
		}
		throw new AssertionError("no header " + tag);
	}

	private static ViewGroup rows(Activity brand) {
		return brand.findViewById(R.id.brand_detail_action_row_container);
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void pageShowsGalleryActionsTwoNewestCommentsAmbassadorAndNinja() {
		BrandActivity brand = open(1, false);
		TogoViewPagerLayout pager = brand.findViewById(R.id.pager);
		// Brand 1 has two gallery pages, with one child in pages for each.
		assertEquals(2, pager.getPager().getAdapter().getCount());
		assertEquals(2, ((ViewGroup) brand.findViewById(R.id.pages)).getChildCount());
		assertEquals(3, rows(brand).getChildCount());
		assertEquals("Acme Cola, the red fizzy drink.", ((TextView) brand.findViewById(R.id.brand_gallery_text)).getText().toString());
		// Opened without fromScan, so the mismatch alert stays hidden.
		assertEquals(View.GONE, brand.findViewById(R.id.brand_gallery_alert_icon_container).getVisibility());

		List<String> texts = texts(brand.findViewById(R.id.brand_container));
		// Only the two newest comments are shown; the older one must be absent.
		assertTrue(texts.contains("Cold and fresh."));
		assertTrue(texts.contains("A bit too sweet."));
		assertFalse(texts.contains("Best cola in town."));
		// The person's name is the second text after the section title.
		assertEquals("Anna", texts.get(texts.indexOf("AMBASSADOR") + 2));
		assertEquals("Bruno", texts.get(texts.indexOf("NINJA") + 2));

		// Tapping the actions header shows the action rows.
		brand.findViewById(R.id.brand_detail_action_header_container).performClick();
		assertEquals(View.VISIBLE, rows(brand).getVisibility());
	}

	@Test
	public void actionNeedingSignInAsksForItSignedOutThenLogsTheVisitAndOpensTheUrl() throws Exception {
		BrandActivity brand = open(1, false);
		// The second action needs sign-in, so while signed out the tap only asks, and nothing
		// starts.
		rows(brand).getChildAt(1).performClick();
		assertEquals("This is for registered users!\nProceed to sign-in?", latestDialogMessage());
		assertNull(shadowOf(brand).getNextStartedActivity());

		// After sign-in the same tap opens the action URL in a viewer and logs a button visit.
		signIn(1);
		rows(brand).getChildAt(1).performClick();
		Intent opened = shadowOf(brand).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(BrandSupport.dbFind("brands", 1).getJSONArray("brandActions").getJSONObject(1).getString("actionUrl"),
				opened.getData().toString());
		JSONArray visits = BrandSupport.db("visits");
		// The newest visit is taken as this page's; the button visit must point to it with
		// customButtonId 12.
		int visitId = visits.getJSONObject(visits.length() - 1).getInt("id");
		TestSupport.waitFor("the logged visit", () -> dbHas("buttonVisits", "customButtonId", 12, "logoContentVisitId", visitId));
	}

	@Test
	public void shareSendsTheShareUrl() throws Exception {
		BrandActivity brand = open(2, false);
		brand.findViewById(R.id.rightBtn).performClick();
		Intent chooser = shadowOf(brand).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(BrandSupport.dbFind("brands", 2).getString("shareUrl")));
	}

	@Test
	public void aBrandThatFailsToLoadIgnoresShareAndFindNearby() {
		// This brand's load fails; the spinner hiding marks when the attempt is over.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrandActivity.class).putExtra("logoContentId", 99).putExtra("name", "Brand");
		BrandActivity brand = Robolectric.buildActivity(BrandActivity.class, intent).setup().get();
		TestSupport.waitFor("the failed load", () -> brand.findViewById(R.id.spinner).getVisibility() == View.GONE);
		brand.findViewById(R.id.rightBtn).performClick();
		header(brand, "FindNearbyHeaderTag").performClick();
		// With no brand loaded, share and find nearby start nothing.
		assertNull(shadowOf(brand).getNextStartedActivity());
	}

	@Test
	public void favouriteStarSignedOutAsksToSignIn() {
		BrandActivity brand = open(2, false);
		brand.findViewById(R.id.brand_gallery_favorite_icon_container).performClick();
		assertEquals("This is for registered users!\nProceed to sign-in?", latestDialogMessage());
	}

	@Test
	public void scanMismatchAlertClaimsOrReportsThroughTheEditor() {
		// Opened from a scan, the alert icon is shown.
		BrandActivity brand = open(1, true);
		View alert = brand.findViewById(R.id.brand_gallery_alert_icon_container);
		assertEquals(View.VISIBLE, alert.getVisibility());

		alert.performClick();
		assertEquals(brand.getString(R.string.logo_mismatch), latestDialogMessage());
		// The neutral choice claims the logo and shows the claim message for brand 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(brand.getString(R.string.claim_logo, 1), latestDialogMessage());

		alert.performClick();
		// The positive choice opens EditActivity for a result, in grabReport mode.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult asked = shadowOf(brand).getNextStartedActivityForResult();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, asked.intent).setup().get();
		assertEquals(EditActivity.EditType.grabReport, edit.type);
		TextView message = edit.findViewById(R.id.edit_message);
		message.setText("Acme Colla");
		message.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The editor's result is fed back to the brand page by hand, which then sends the report.
		shadowOf(brand).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		TestSupport.waitFor("the report", () -> dbHas("missingLogoReports", "logoName", "Acme Colla"));
	}

	@Test
	public void addCommentSendsTextAndMoodAndShowsTheRowUnderItsHeader() throws Exception {
		// Signed in as user 3 before opening, so the add-comment header opens the editor instead
		// of asking to sign in.
		signIn(3);
		BrandActivity brand = open(3, false);
		header(brand, "AddCommentHeaderTag").performClick();
		IntentForResult asked = shadowOf(brand).getNextStartedActivityForResult();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, asked.intent).setup().get();
		// The second mood icon sets mood 2, which the stored comment must carry.
		edit.findViewById(R.id.add_comment_mood2_icon).performClick();
		TextView message = edit.findViewById(R.id.edit_message);
		message.setText("Still lovely.");
		message.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// Sending from the keyboard finishes the editor with its result.
		assertTrue(edit.isFinishing());
		shadowOf(brand).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

		TestSupport.waitFor("the comment", () -> dbHas("comments", "comment", "Still lovely.", "mood", 2, "mobileUserId", 3, "logoContentId", 3));
		ViewGroup container = brand.findViewById(R.id.brand_container);
		View header = header(brand, "AddCommentHeaderTag");
		// The new comment's row is inserted right after the add-comment header.
		TestSupport.waitFor("the new row", () -> texts(container.getChildAt(container.indexOfChild(header) + 1)).contains("Still lovely."));
	}

	@Test
	public void actionRowsForAllAndIconsCappedAtThreeSocialAndFiveOthers() throws Exception {
		JSONArray actions = new JSONArray();
		// Ten actions, the first four social and six web: all ten get rows, while the header shows
		// 3 social and 5 other icons, 8 in all.
		for (int i = 0; i < 10; i++) {
			actions.put(new JSONObject().put("customButtonId", 40 + i).put("customButtonTypeId", 1).put("typeGroup", i < 4 ? "social" : "web")
					.put("typeDescription", "action " + i).put("iconUrl", "ui/action_" + i + ".png").put("requiresSignin", 0).put("actionUrl", "ui/page/" + i));
		}
		// The actions are put into brand 4's backend data before the page is opened, so it loads
		// them.
		BrandSupport.dbPut("brands", 4, "brandActions", actions.toString());
		BrandActivity brand = open(4, false);
		assertEquals(10, rows(brand).getChildCount());
		assertEquals(8, ((ViewGroup) brand.findViewById(R.id.brand_detail_action_header_icon_container)).getChildCount());
		List<String> texts = texts(brand.findViewById(R.id.brand_container));
		// Brand 4 has no ambassador or ninja, so neither section appears.
		assertFalse(texts.contains("AMBASSADOR"));
		assertFalse(texts.contains("NINJA"));
	}
}
