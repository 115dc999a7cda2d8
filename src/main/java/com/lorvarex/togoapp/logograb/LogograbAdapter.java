/*
 * Base list adapter that serves rows straight from a JSON array; subclasses supply the views.
 * setJsonData replaces the array, and a null array counts as empty.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.widget.BaseAdapter;

import com.lorvarex.togoapp.AppActivity;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class LogograbAdapter extends BaseAdapter {
    protected AppActivity context = null;
    protected JSONArray jsonData = null;

    public LogograbAdapter(Context context) {
        // The context is cast to AppActivity, so passing any other Context fails here with a
        // ClassCastException.
        this.context = (AppActivity) context;
    }

    public void setJsonData(JSONArray array) {
        this.jsonData = array;
    }

    @Override
    public int getCount() {
        return this.jsonData == null ? 0 : this.jsonData.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            // With null data getCount is zero, so callers normally stay in range; an index outside
            // the array throws JSONException here and yields null.
            return this.jsonData.get(position);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the row's "id" as the item id; a row that is not an object, or lacks a numeric id,
        // gives 0.
        try {
            return this.jsonData.getJSONObject(position).getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
