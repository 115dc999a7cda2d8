/*
 * Base activity with layout helpers that scale sizes from a 640-unit-wide design to the real
 * screen width, fade helpers, and four prebuilt horizontal slide animations. Sizes and margins are
 * multiplied by widthPixels/640 and written into the view's existing layout params, then the decor
 * view is invalidated. Fades go through App.setTimeout with no delay and then hop back onto the UI
 * thread to animate. When the out-to-right slide finishes, it fires onBackCallback.
 */
package com.selleto.gtap;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selleto.gtap.utils.DelayedTask;
import com.selleto.gtap.utils.Task;

import java.util.HashMap;

public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The animations are built before super.onCreate, so the fields are already set when a
		// subclass's own onCreate runs.
		inFromLeftAnimation = inFromLeftAnimation();
		outToRightAnimation = outToRightAnimation();
		inFromRightAnimation = inFromRightAnimation();
		outToLeftAnimation = outToLeftAnimation();
		super.onCreate(savedInstanceState);
	}

	public void log(String message) {
		Log.d(this.getClass().getSimpleName(), message);
	}

	public void error(Exception e) {
		Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
	}

	/**
	 * Requires the manifest application to be App, otherwise the cast throws; the task runs in a
	 * BackgroundAsyncTask after delay milliseconds.
	 */
	public void setTimeout(Task task, int delay) {
		((App) getApplication()).setTimeout(this, task, delay);
	}

	public void setSize(int id, int width, int height) {
		ViewGroup viewGroup = (ViewGroup) findViewById(id);
		setSize(viewGroup, width, height);
	}

	public void setSize(ViewGroup viewGroup, int width, int height) {
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
		// Height is also scaled by width so proportions hold; on a 1080-px-wide screen, 320
		// becomes 320*1080/640 = 540. Multiplying before dividing keeps precision, and the result
		// is truncated.
		params.width = width * m.widthPixels / 640;
		params.height = height * m.widthPixels / 640;
		View view = getWindow().getDecorView();
		view.invalidate();
	}
	
	/**
	 * Example: on a 720-px-wide screen, 64 gives 64*720/640 = 72.
	 */
	public int pixel640(int value) {
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		return value * m.widthPixels / 640;		
	}

	public void setMargin(int id, int left, int top, int right, int bottom) {
		ViewGroup viewGroup = (ViewGroup) findViewById(id);
		setMargin(viewGroup, left, top, right, bottom);
	}

	public void setMargin(ViewGroup viewGroup, int left, int top, int right,
			int bottom) {
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		left = left * m.widthPixels / 640;
		top = top * m.widthPixels / 640;
		right = right * m.widthPixels / 640;
		bottom = bottom * m.widthPixels / 640;
		// The two classes are siblings, so at most one branch applies; params of any other type
		// keep their margins.
		if (viewGroup.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewGroup
					.getLayoutParams();
			params.setMargins(left, top, right, bottom);
		}
		if (viewGroup.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewGroup
					.getLayoutParams();
			params.setMargins(left, top, right, bottom);
		}
		View view = getWindow().getDecorView();
		view.invalidate();
	}

	public int setMarginAuto(int topId, int bottomId) {
		ViewGroup topViewGroup = null;
		ViewGroup bottomViewGroup = null;
		// An id of 0 leaves that side null, so only the other view is resized.
		if (topId != 0) {
			topViewGroup = (ViewGroup) findViewById(topId);
		}
		if (bottomId != 0) {
			bottomViewGroup = (ViewGroup) findViewById(bottomId);
		}
		return setMarginAuto(topViewGroup, bottomViewGroup);
	}

	public int setMarginAuto(ViewGroup topViewGroup, ViewGroup bottomViewGroup) {
		// On SDK 11 through 14 nothing is changed and 0 is returned.
		if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 15)
			return 0;
		Rect r = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(r);
		int appHeight = r.bottom - r.top;
		// Height a 640x960 design would take at the visible frame's width. Example: a 720x1200
		// frame gives 1080, so each bar is (1200-1080)/2 = 60 px.
		int contentHeight = 960 * (r.right - r.left) / 640;
		int heightPx = (appHeight - contentHeight) / 2;
		if (topViewGroup != null) {
			ViewGroup.LayoutParams params = topViewGroup.getLayoutParams();
			params.height = heightPx;
		}
		if (bottomViewGroup != null) {
			ViewGroup.LayoutParams params = bottomViewGroup.getLayoutParams();
			params.height = heightPx;
		}
		view.invalidate();
		return heightPx;
	}

	public void fadeOut(final View view, final long duration) {
		// Skipping an already hidden view keeps a repeated call from replaying the fade.
		if ((view.getVisibility() == View.INVISIBLE)
				|| (view.getVisibility() == View.GONE)) {
			return;
		}
		// Zero delay still routes through the App handler and a background task; runOnUiThread is
		// then needed because views may only be touched on the UI thread.
		setTimeout(new DelayedTask() {
			public void execute() throws Exception {
				runOnUiThread(new Runnable() {
					public void run() {
						Animation fadeOut = new AlphaAnimation(1, 0);
						fadeOut.setDuration(duration);
						view.startAnimation(fadeOut);
						// Visibility changes as soon as the animation starts, so the guard above
						// sees the new state right away.
						view.setVisibility(View.INVISIBLE);
					}
				});
			}
		}, 0);
	}

	public void fadeIn(final View view, final long duration) {
		if (view.getVisibility() == View.VISIBLE) {
			return;
		}
		setTimeout(new DelayedTask() {
			public void execute() throws Exception {
				runOnUiThread(new Runnable() {
					public void run() {
						Animation fadeIn = new AlphaAnimation(0, 1);
						fadeIn.setDuration(duration);
						view.startAnimation(fadeIn);
						view.setVisibility(View.VISIBLE);
					}
				});
			}
		}, 0);
	}

	/**
	 * Called with an empty map when outToRightAnimation ends; the boolean it returns is ignored.
	 */
	public CallBack onBackCallback;
	public interface CallBack {
		public boolean execute(final HashMap<String, Object> map)
				throws RuntimeException;
	}
	
	/**
	 * Shared by all four slide animations, in milliseconds.
	 */
	private static final long FLIPPER_ANIM_DURATION = 300;
	public Animation inFromLeftAnimation;
	public Animation outToRightAnimation;
	public Animation inFromRightAnimation;
	public Animation outToLeftAnimation;

	private Animation inFromLeftAnimation() {
		// RELATIVE_TO_PARENT -1.0 starts one full parent width to the left; the Y values are all
		// 0, so motion is horizontal only.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(FLIPPER_ANIM_DURATION);
		inFromLeft.setInterpolator(new LinearInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outToRight.setDuration(FLIPPER_ANIM_DURATION);
		outToRight.setInterpolator(new LinearInterpolator());
		// The listener sits on the single shared instance, so every use of outToRightAnimation
		// triggers onBackCallback.
		outToRight.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				if (AppActivity.this.onBackCallback != null) {
					AppActivity.this.onBackCallback
							.execute(new HashMap<String, Object>());
				}
			}
		});
		return outToRight;
	}

	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(FLIPPER_ANIM_DURATION);
		inFromRight.setInterpolator(new LinearInterpolator());
		return inFromRight;
	}

	private Animation outToLeftAnimation() {
		Animation outToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outToLeft.setDuration(FLIPPER_ANIM_DURATION);
		outToLeft.setInterpolator(new LinearInterpolator());
		return outToLeft;
	}
}
