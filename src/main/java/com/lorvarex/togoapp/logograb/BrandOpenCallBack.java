/*
 * Opens BrandActivity for a brand item, passing the item's "id" as "logoContentId" and its "name"
 * as "name".
 */
package com.lorvarex.togoapp.logograb;

import android.content.Intent;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BrandOpenCallBack implements CallBack {

    final BrandItemClickListener outer;
    private final AppActivity activity;
    private final JSONObject item;

    BrandOpenCallBack(BrandItemClickListener brandItemClickListener,
                      AppActivity activity, JSONObject item) {
        this.outer = brandItemClickListener;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public boolean execute(HashMap<String, Object> data)
            throws RuntimeException {
        Intent act = new Intent(activity, BrandActivity.class);
        // If "id" is missing or not a number, the name is not added either, yet the activity still
        // starts; if only the name is missing, the id extra is already set.
        try {
            act.putExtra("logoContentId", item.getInt("id"));
            act.putExtra("name", item.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activity.startActivity(act);

        // Returns false in every case, so the result carries no success signal.
        return false;
    }
}
