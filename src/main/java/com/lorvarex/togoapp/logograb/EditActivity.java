/*
 * Provides a text entry screen that returns what the user typed to the activity that started it.
 * The "type" extra is an ordinal into EditType, defaulting to text, and decides which header setup
 * runs. Only comment adds the three mood toggles. Sending from the keyboard returns "message" and,
 * if one was chosen, "mood" with RESULT_OK, while back or losing focus closes without a result.
 * onStart focuses the field and forces the soft keyboard up, and every close hides the keyboard
 * before finishing with a slide-down animation.
 */
package com.lorvarex.togoapp.logograb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.logograb.widget.CustomEditText;
import com.lorvarex.togoapp.utils.CustomR;

public class EditActivity extends AppActivity {
	public enum EditType {
		comment, text, grabReport, editProfileName
	}

	private CustomEditText messageEdit;
	private ImageView mood1, mood2, mood3;
	/**
	 * -1 means no mood is chosen; 1 to 3 match the three icons.
	 */
	private int moodSelected = -1;
	
	public EditType type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_edit_layout"));
		
		type = EditType.text;
		
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type")) {
			// This is an index into values(): 0 is comment, 1 text, 2 grabReport and 3
			// editProfileName. Any other number throws ArrayIndexOutOfBoundsException.
			type = EditType.values()[getIntent().getExtras().getInt("type")];
		}

		// The text type runs no setup, so the layout stays as inflated.
		if (type == EditType.comment) {
			setupMoodUi();
		} else if (type == EditType.grabReport) {
			setupGrabReportUi();
		} else if (type == EditType.editProfileName) {
			setupEditProfileUi();
		}

		// The field is looked up after setContentView. onStart and closeActivity both use it, so
		// it must be found here.
		messageEdit = (CustomEditText) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "edit_message"));

		messageEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus closes with a null message, so setResult is never called and the
				// caller gets RESULT_CANCELED.
				if (!hasFocus) {
					closeActivity(null);
				}
			}
		});

		messageEdit.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the send action returns the text; any other action returns false and gets
				// the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					closeActivity(messageEdit.getText().toString());
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * UI for grab report
	 */
	private void setupGrabReportUi() {
		// The container is sized like the mood UI, but the text container takes the full width of
		// 320 instead of 100 because no mood icons sit beside it.
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_container"), 320, 100);
		setPadding(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_container"), 15, 5, 15, 5);
		
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_text_container"), 320, 50);
		TextView tvText = (TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_text"));
		tvText.setGravity(Gravity.CENTER);
		tvText.setText("Which logo did you try to scan?");
	}

	/**
	 * UI to set profile name
	 */
	private void setupEditProfileUi() {
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_container"), 320, 100);
		setPadding(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_container"), 15, 5, 15, 5);
		
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_text_container"), 320, 50);
		TextView tvText = (TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_text"));
		tvText.setText("Edit new profile name.");
	}

	/**
	 * UI to set mood
	 */
	private void setupMoodUi() {
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_container"), 320, 100);
		setPadding(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_container"), 15, 5, 15, 5);
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_text_container"), 100, 50);
		
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood1_container"), 50, 50);
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood2_container"), 50, 50);
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood3_container"), 50, 50);

		TextView tvText = (TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood_text"));
		tvText.setText("How are you feel?");

		mood1 = (ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood1_icon"));
		mood1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Tapping the icon that is already selected passes -1, which clears the selection.
				if (moodSelected != 1) {
					setupMoodIcon(1);
				} else {
					setupMoodIcon(-1);
				}
			}
		});
		mood2 = (ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood2_icon"));
		mood2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (moodSelected != 2) {
					setupMoodIcon(2);
				} else {
					setupMoodIcon(-1);
				}
			}
		});

		mood3 = (ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "add_comment_mood3_icon"));
		mood3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (moodSelected != 3) {
					setupMoodIcon(3);
				} else {
					setupMoodIcon(-1);
				}
			}
		});

		// With -1, all three "off" images load; moodSelected is still -1, so the second switch in
		// setupMoodIcon is skipped.
		setupMoodIcon(-1);
	}

	@Override
	protected void onStart() {
		messageEdit.requestFocus();

		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly in closeActivity.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		super.onStart();
	}

	/**
	 * Loads the "on" image for the new mood, then the "off" image for the previous one, then
	 * records the new mood. Example: with moodSelected 1, tapping icon 2 loads mood_2_on into
	 * mood2, then mood_1_off into mood1, and sets moodSelected to 2. Tapping icon 2 again passes
	 * -1: all three "off" images load, mood_2_off loads once more, and moodSelected becomes -1.
	 */
	protected void setupMoodIcon(int mood) {
		switch (mood) {
		case 1:
			getImageHelper().load(mood1,
					LogoGrabUtils.SERVER_UI_URL + "mood_" + mood + "_on.png");
			break;
		case 2:
			getImageHelper().load(mood2,
					LogoGrabUtils.SERVER_UI_URL + "mood_" + mood + "_on.png");
			break;
		case 3:
			getImageHelper().load(mood3,
					LogoGrabUtils.SERVER_UI_URL + "mood_" + mood + "_on.png");
			break;
		default:
			getImageHelper().load(mood1,
					LogoGrabUtils.SERVER_UI_URL + "mood_" + 1 + "_off.png");
			getImageHelper().load(mood2,
					LogoGrabUtils.SERVER_UI_URL + "mood_" + 2 + "_off.png");
			getImageHelper().load(mood3,
					LogoGrabUtils.SERVER_UI_URL + "mood_" + 3 + "_off.png");
			break;
		}

		// The old selection's "off" image loads after the new "on" image. If both were the same
		// icon it would end up "off", but the click handlers never pass the current value.
		if (moodSelected != -1) {
			switch (moodSelected) {
			case 1:
				getImageHelper().load(mood1,
						LogoGrabUtils.SERVER_UI_URL + "mood_" + moodSelected + "_off.png");
				break;
			case 2:
				getImageHelper().load(mood2,
						LogoGrabUtils.SERVER_UI_URL + "mood_" + moodSelected + "_off.png");
				break;
			case 3:
				getImageHelper().load(mood3,
						LogoGrabUtils.SERVER_UI_URL + "mood_" + moodSelected + "_off.png");
				break;
			}
		}
		moodSelected = mood;
	}

	@Override
	public void onBackPressed() {
		closeActivity(null);
	}

	private void closeActivity(String message) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
		// A null or empty message sets no result, so the caller sees RESULT_CANCELED.
		if (message != null && !message.equals("")) {
			Intent resultData = new Intent();
			resultData.putExtra("message", message);
			// Only the comment type can change moodSelected, so other types never return "mood".
			if (moodSelected != -1) {
				resultData.putExtra("mood", moodSelected);
			}
			setResult(Activity.RESULT_OK, resultData);
		}
		finish();
		
		// This is called after finish: 0 means no enter animation, and the closing screen slides
		// down.
		overridePendingTransition(0, CustomR.getResourceIdByName(getPackageName(), "anim", "com_logograb_slide_down_activity"));
	}

}
