/*
 * Base PagerAdapter that keeps a JSONArray for subclasses and uses each page's View itself as the
 * page key.
 */
package com.lorvarex.togoapp.utils.gallery;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorvarex.togoapp.utils.DebugLog;

import org.json.JSONArray;

/**
 * Pager adapter over a JSON array: subclasses give the page count and build each page's view.
 */
public abstract class TogoPagerAdapter extends PagerAdapter {

	private JSONArray items;

	public TogoPagerAdapter(JSONArray items) {
		this.items = items;
	}

	public JSONArray getItems() {
		return items;
	}

	public abstract int getItemsCount();

	public abstract View getView(int position) throws Exception;

	@Override
	public int getCount() {
		// The count comes from the subclass, not from items.length().
		return getItemsCount();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		// When getView throws, the error is logged, nothing is added to the container and null is
		// returned as the key.
		try {
			view = getView(position);
			container.addView(view);
		} catch (Exception e) {
			DebugLog.e("Could not build page " + position, e);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity match works because instantiateItem returns the added view as its key.
		return view == object;
	}
}
