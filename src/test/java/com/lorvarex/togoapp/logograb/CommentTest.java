/*
 * Exercises the comment list and the comment editor. The helper open builds CommentActivity from
 * an intent with one int extra, either a brand's logoContentId or a userComment id, and polls
 * until the list shows exactly the expected number of rows, because the rows arrive after setup.
 * The helpers list and comments then read those rows back. The rating tests sign in first and
 * compare screen and store against counts read from the seeded data before the click. The editor
 * tests drive EditActivity in comment mode and inspect the result it sets when it finishes.
 */
package com.lorvarex.togoapp.logograb;

import static com.lorvarex.togoapp.logograb.BrandSupport.dbFind;
import static com.lorvarex.togoapp.logograb.UserTestSupport.signIn;
import static com.lorvarex.togoapp.logograb.BrandSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.R;
import com.lorvarex.togoapp.TestSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import host.HostRunner;

@RunWith(HostRunner.class)
public class CommentTest {

	/**
	 * The activity is returned only once exactly rows children are laid out, so callers can index
	 * rows 0 to rows-1 directly.
	 */
	private static CommentActivity open(String extra, int id, int rows) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra(extra, id);
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		TestSupport.waitFor(rows + " comments", () -> list(comments).getChildCount() == rows);
		return comments;
	}

	private static ListView list(Activity comments) {
		return comments.findViewById(R.id.commentListView);
	}

	/** The comment text of each shown row, top down. */
	private static List<String> comments(Activity comments) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list(comments).getChildCount(); i++) {
			// Reads laid-out child views, not adapter items, and assumes every row holds
			// commentItemContentDescText.
			shown.add(((TextView) list(comments).getChildAt(i).findViewById(R.id.commentItemContentDescText)).getText().toString());
		}
		return shown;
	}

	@Test
	public void brandCommentsNewestFirstAndAUsersComments() {
		// Brand 1's comments are compared as a list because they come newest first, while user 2's
		// are compared as a set, so their order is not checked.
		assertEquals(List.of("Cold and fresh.", "A bit too sweet.", "Best cola in town."), comments(open("logoContentId", 1, 3)));
		assertEquals(Set.of("Friendly crew.", "A bit too sweet."), new HashSet<String>(comments(open("userComment", 2, 2))));
	}

	@Test
	public void plusAndMinusRateAnotherUsersCommentAndReload() throws Exception {
		// Signing in as user 3 makes the comment on brand 2, stored as comment 3, someone else's,
		// so its rating buttons are shown.
		signIn(3);
		CommentActivity comments = open("logoContentId", 2, 1);
		View row = list(comments).getChildAt(0);
		// Both counts are read before any click, so the expectations are relative to whatever the
		// seed holds: a stored 4, for example, must become 5.
		int plus = dbFind("comments", 3).getInt("numberOfPositiveRatings");
		int minus = dbFind("comments", 3).getInt("numberOfNegativeRatings");
		row.findViewById(R.id.commentItemPositiveRatingsIconContainer).performClick();
		// The plus is checked on screen through the row's texts, and the row is looked up again
		// each poll because the list may rebuild its children.
		TestSupport.waitFor("the plus", () -> texts(list(comments).getChildAt(0)).contains(String.valueOf(plus + 1)));
		list(comments).getChildAt(0).findViewById(R.id.commentItemNegativeRatingsIconContainer).performClick();
		// The minus is checked in the store instead, with optInt, so a missing field reads 0 and
		// the poll keeps going instead of throwing.
		TestSupport.waitFor("the minus", () -> dbFind("comments", 3).optInt("numberOfNegativeRatings") == minus + 1);
	}

	@Test
	public void ownCommentShowsNoRatingButtons() throws Exception {
		// Signed in as the author of brand 2's only comment, the whole ratings container must be
		// GONE.
		signIn(2);
		CommentActivity comments = open("logoContentId", 2, 1);
		assertEquals(View.GONE, list(comments).getChildAt(0).findViewById(R.id.commentItemRatingsContainer).getVisibility());
	}

	private static EditActivity commentEditor() {
		// The editor mode travels as the ordinal of EditType.comment, so reordering that enum
		// changes which mode this intent picks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
				.putExtra("type", EditActivity.EditType.comment.ordinal());
		return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
	}

	@Test
	public void editorWithEmptyTextReturnsNothing() {
		EditActivity edit = commentEditor();
		// A mood is picked first to show that a mood alone, with empty text, still returns
		// nothing.
		edit.findViewById(R.id.add_comment_mood1_icon).performClick();
		((TextView) edit.findViewById(R.id.edit_message)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertTrue(edit.isFinishing());
		// Empty text finishes the editor with RESULT_CANCELED and no result intent at all.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
		assertNull(shadowOf(edit).getResultIntent());
	}

	@Test
	public void editorMoodTogglesAndOnlyASelectedMoodIsReturned() {
		EditActivity edit = commentEditor();
		// Mood 1 and then mood 3 leaves only mood 3 selected, because the last tapped mood wins.
		edit.findViewById(R.id.add_comment_mood1_icon).performClick();
		edit.findViewById(R.id.add_comment_mood3_icon).performClick();
		TextView message = edit.findViewById(R.id.edit_message);
		message.setText("Nice");
		message.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("Nice", shadowOf(edit).getResultIntent().getStringExtra("message"));
		// The mood comes back as the number of the tapped icon.
		assertEquals(3, shadowOf(edit).getResultIntent().getIntExtra("mood", -1));

		edit = commentEditor();
		// A second tap on the same mood clears it, and with no mood selected the result has no
		// mood extra at all rather than a default.
		edit.findViewById(R.id.add_comment_mood2_icon).performClick();
		edit.findViewById(R.id.add_comment_mood2_icon).performClick();
		message = edit.findViewById(R.id.edit_message);
		message.setText("Plain");
		message.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals("Plain", shadowOf(edit).getResultIntent().getStringExtra("message"));
		assertFalse(shadowOf(edit).getResultIntent().hasExtra("mood"));
	}
}
