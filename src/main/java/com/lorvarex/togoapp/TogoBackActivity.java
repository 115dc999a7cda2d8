/*
 * Base screen with a header bar and a back button. It inflates a layout looked up by name, sizes
 * the stage, the header and two 44-unit button frames against the 320-unit reference width, colors
 * them, and loads the back icon from the server UI URL. It also provides a back action, an empty
 * right-button handler, and helpers that open or close the keyboard on the header search bar.
 */
package com.lorvarex.togoapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.lorvarex.togoapp.logograb.LogoGrab;
import com.lorvarex.togoapp.utils.CustomR;

public class TogoBackActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_togo_back"));

		// The stage is 320 by 569 units, so it spans the full screen width; its height is scaled
		// by the same width factor.
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "stage"), 320, 569);
		findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "stage")).setBackgroundColor(0xFFf6f6f6);
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "header"), 320, 44);
		findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "header")).setBackgroundColor(0xFFd52850);
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "backBtnFrame"), 44, 44);
		getImageHelper().load(
				(ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "backBtn")),
				LogoGrab.getServerUiUrl() + "back.png");
		setSize(CustomR.getResourceIdByName(getPackageName(), "id", "rightBtnFrame"), 44, 44);
	}

	public void goBack(View view) {
		finish();
	}

	/**
	 * Empty here, so a tap on the right button does nothing unless this is overridden.
	 */
	public void onRightBtn(View view) {
	}

	/**
	 * Focus moves to the search bar first because the keyboard is shown for that view.
	 */
	protected void openKeyboard() {
		findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar")).requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar")), 0);
	}

	protected void closeKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar"))
				.getWindowToken(), 0);
		// Focus moves to the container so the search bar no longer holds it after the keyboard is
		// hidden.
		findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBarContainer")).requestFocus();
	}

}
