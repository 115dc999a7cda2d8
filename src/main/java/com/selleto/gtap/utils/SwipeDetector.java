/*
 * Turns touch gestures from a GestureDetector into callbacks. Horizontal flings call next or prev
 * with null params. In the four-callback mode, other flings pass their vertical velocity as "vy",
 * and each scroll passes its vertical distance as "dy".
 */
package com.selleto.gtap.utils;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.HashMap;

public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {

	private CallBack prev, next, fling, scroll;
	/**
	 * True only with the four-callback constructor; it lifts the vertical drift limit and turns on
	 * fling forwarding.
	 */
	private boolean scrollVertical;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	public SwipeDetector(CallBack prev, CallBack next) {
		this.prev = prev;
		this.next = next;
		scrollVertical = false;
	}

	public SwipeDetector(CallBack prev, CallBack next, CallBack fling, CallBack scroll) {
		this.prev = prev;
		this.next = next;
		this.fling = fling;
		this.scroll = scroll;
		scrollVertical = true;
	}

	/**
	 * Returning true claims the down event, so the detector goes on to report scrolls and flings.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY) {
		try {
			// In two-callback mode, a fling that drifts more than 250 px vertically is rejected.
			if (!scrollVertical && Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// E.g. start x 400, end x 200, vx -800: 200 > 120 and 800 > 200, so next fires.
				next();
				return true;
			}
			// left to right swipe
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				prev();
				return true;
			} else if (scrollVertical) {
				fling(velocityY);
			}
		} catch (Exception e) {
			Log.e("SwipeDetector", "ERROR", e);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		scroll(distanceY);
		return true;
	}

	private void next() {
		if (next != null)
			next.execute(null);
	}

	private void prev() {
		if (prev != null)
			prev.execute(null);
	}

	private void fling(float velocityY) {
		if (fling != null) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("vy", velocityY);
			fling.execute(param);
		}
	}

	private void scroll(float distanceY) {
		if (scroll != null) {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("dy", distanceY);
			scroll.execute(param);
		}
	}

}
