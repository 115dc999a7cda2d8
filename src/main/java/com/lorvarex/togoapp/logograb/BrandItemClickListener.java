/*
 * Handles a tap on a brand item by handing the tapped view to LogoGrabUtils.clickEffect with a
 * BrandOpenCallBack, which opens the brand screen for the bound JSON item.
 */
package com.lorvarex.togoapp.logograb;

import android.view.View;

import com.lorvarex.togoapp.AppActivity;

import org.json.JSONObject;

class BrandItemClickListener implements View.OnClickListener {

    private final AppActivity activity;
    private final JSONObject item;

    BrandItemClickListener(AppActivity activity, JSONObject item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        LogoGrabUtils.clickEffect(activity, view, null,
                new BrandOpenCallBack(this, activity, item));
    }
}
