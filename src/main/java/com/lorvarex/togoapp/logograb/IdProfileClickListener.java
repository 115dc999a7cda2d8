/*
 * Handles a tap on an item by handing the view to LogoGrabUtils.clickEffect with an
 * IdProfileOpenCallBack, which opens the profile whose id is the item's "id" field.
 */
package com.lorvarex.togoapp.logograb;

import android.view.View;

import com.lorvarex.togoapp.AppActivity;

import org.json.JSONObject;

class IdProfileClickListener implements View.OnClickListener {

    private final AppActivity activity;
    private final JSONObject item;

    IdProfileClickListener(AppActivity activity, JSONObject item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        LogoGrabUtils.clickEffect(activity, view, null,
                new IdProfileOpenCallBack(this, activity, item));
    }
}
