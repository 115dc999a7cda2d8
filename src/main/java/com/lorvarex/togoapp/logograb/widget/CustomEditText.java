/*
 * EditText that drops its focus when back is released while the input method is showing, then lets
 * the normal back handling run.
 */
package com.lorvarex.togoapp.logograb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Edit field whose back key, while the keyboard is up, drops its focus; EditActivity closes on
 * that focus loss.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_UP acts, so one press clears focus once, on release.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			clearFocus();
		}
		// Returning super's result leaves back free to hide the keyboard as usual.
		return super.onKeyPreIme(keyCode, event);
	}
}
