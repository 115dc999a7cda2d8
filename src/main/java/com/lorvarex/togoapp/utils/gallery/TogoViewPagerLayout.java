/*
 * Builds a paged view at runtime inside this RelativeLayout and keeps a row of page indicator
 * views in step with it. setup must run first: it creates the pager, fills the "pages" container
 * with one indicator per page, adds the pager to the "vproot" container found by resource name,
 * and installs a page change listener. On each page selection the listener repaints every
 * indicator, giving the current one the ok drawable and the rest the ko drawable. goTo, refresh,
 * actualPage and updatePages use the pager and adapter fields that setup assigns, so they need
 * setup to have run.
 */
package com.lorvarex.togoapp.utils.gallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;

import java.util.HashMap;

public class TogoViewPagerLayout  extends RelativeLayout {

    private TogoViewPager pager;

    int startPage, count;

    Activity activity;

    LayoutInflater inflater;

    View tempView;

    ViewGroup pages;

    CallBack onScrollCallBack;

    PagerAdapter adapter;


    public TogoViewPagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public TogoViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TogoViewPagerLayout(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        // The cast needs the context to be an Activity; any other Context throws a
        // ClassCastException here.
        this.activity = (Activity) context;
        this.inflater = LayoutInflater.from(activity);

    }


    public TogoViewPager getPager() {
        return pager;
    }


    public int actualPage() {
        return pager.getCurrentItem();
    }


    public void goTo(int page, boolean anim) {
        // setEnableScroll(true) is called before the move and setEnableScroll(false) after it, so
        // the pager ends in the false state whatever it was before.
        pager.setEnableScroll(true);
        pager.setCurrentItem(page, anim);
        pager.setEnableScroll(false);
    }


    public void refresh() {
        adapter.notifyDataSetChanged();
    }


    public void setup(final int count, PagerAdapter adapter, CallBack onScrollCallBack, final int startPage,
                      final int layoutPageIndicator, final int idDrawableOk, final int idDrawableKo) {
        pager = new TogoViewPager(activity);
        this.count = count;
        this.adapter = adapter;
        this.startPage = startPage;
        this.onScrollCallBack = onScrollCallBack;
        pages = (ViewGroup) findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "pages"));
        // Clears indicators left by an earlier setup call so that repeated calls do not add a
        // second row.
        pages.removeAllViews();
        initPages(layoutPageIndicator, idDrawableOk);
        pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ((RelativeLayout) findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "vproot"))).addView(pager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            setOverscrollMode();
        pager.setAdapter(adapter);
        // The listener is attached only after this call, so the start page does not fire
        // onPageSelected; initPages has already marked it.
        pager.setCurrentItem(startPage);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePages(idDrawableOk, idDrawableKo);
                executeCallback(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    protected void executeCallback(int position) {
        if (onScrollCallBack != null) {
            HashMap<String, Object> onScrollParams = new HashMap<String, Object>();
            onScrollParams.put("position", position);
        }
    }


    private void initPages(int layoutPageIndicator, int idDrawableOk) {
        if (count > 0)
        {
            for (int i=0; i<count; i++)
                inflater.inflate(layoutPageIndicator, pages);

            // startPage must lie in 0..count-1, otherwise getChildAt returns null and this line
            // throws; with count 3 and startPage 1, the second indicator gets the ok drawable and
            // the others keep the layout's background.
            pages.getChildAt(startPage).setBackgroundResource(idDrawableOk);
        }
        executeCallback(startPage);
    }


    public void updatePages(int idDrawableOk, int idDrawableKo)
    {
        // The indicator is hidden on the page past the last counted one
        if(actualPage() == count)
            pages.setVisibility(View.INVISIBLE);
        else
            pages.setVisibility(View.VISIBLE);
        // With three indicators and current item 2, children 0 and 1 get ko and child 2 gets ok;
        // when the current item equals count, no index matches and every child gets ko while the
        // row is hidden.
        for(int i=0; i<pages.getChildCount(); i++)
        {
            if(i == pager.getCurrentItem())
                pages.getChildAt(i).setBackgroundResource(idDrawableOk);
            else
                pages.getChildAt(i).setBackgroundResource(idDrawableKo);
        }
    }


    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void setOverscrollMode() {
        pager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }


    public void setPagerOnTouchListener(OnTouchListener onTouchListener) {
        pager.setOnTouchListener(onTouchListener);
    }
}
