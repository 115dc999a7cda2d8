/*
 * Opens UsersProfileActivity for the user in the item's "mobileUserId" field, passed as
 * "userProfileId". Unlike ProfileOpenCallBack, it does not use the item's own "id".
 */
package com.lorvarex.togoapp.logograb;

import android.content.Intent;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class MobileUserOpenCallBack implements CallBack {

    final MobileUserClickListener outer;
    private final AppActivity activity;
    private final JSONObject item;

    MobileUserOpenCallBack(MobileUserClickListener mobileUserClickListener,
                           AppActivity activity, JSONObject item) {
        this.outer = mobileUserClickListener;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean execute(HashMap<String, Object> data)
            throws RuntimeException {
        // A missing or non-numeric "mobileUserId" throws before startActivity, so no screen opens
        // and the exception is handed to activity.error.
        try {
            Intent act = new Intent(activity,
                    UsersProfileActivity.class);
            act.putExtra("userProfileId", item.getInt("mobileUserId"));
            activity.startActivity(act);
        } catch (JSONException e) {
            activity.error(e);
        }
        // Returns false whether or not the screen opened.
        return false;
    }
}
