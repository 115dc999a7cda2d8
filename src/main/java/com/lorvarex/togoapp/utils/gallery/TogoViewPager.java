/*
 * ViewPager with a switch that turns off touch paging while programmatic page changes keep
 * working.
 */
package com.lorvarex.togoapp.utils.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still moves it.
 */
public class TogoViewPager extends ViewPager {

	private boolean enableScroll = true;

	public TogoViewPager(Context context) {
		super(context);
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With scrolling off super is never called, so the pager neither takes touches from its
		// pages nor starts a drag, and false is returned.
		return enableScroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return enableScroll && super.onTouchEvent(event);
	}
}
