/*
 * Opens UsersProfileActivity for the item's "id" value, sent as the "userProfileId" extra; the
 * steps match IdProfileOpenCallBack.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Intent;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ProfileOpenCallBack implements CallBack {

    final ProfileClickListener outer;
    private final AppActivity activity;
    private final JSONObject item;

    ProfileOpenCallBack(ProfileClickListener profileClickListener,
                        AppActivity activity, JSONObject item) {
        this.outer = profileClickListener;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean execute(HashMap<String, Object> data)
            throws RuntimeException {
        // If a numeric "id" cannot be read, startActivity is skipped and the JSONException goes to
        // activity.error instead.
        try {
            Intent act = new Intent(activity,
                    UsersProfileActivity.class);
            act.putExtra("userProfileId", item.getInt("id"));
            activity.startActivity(act);
        } catch (JSONException e) {
            activity.error(e);
        }
        // Returns false in every case, so callers cannot tell whether the screen opened.
        return false;
    }
}
