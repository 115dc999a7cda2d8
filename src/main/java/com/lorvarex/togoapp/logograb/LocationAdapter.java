/*
 * Turns each item of the base adapter, cast to a JSONObject, into a location row built by
 * LogoGrabUtils.getLocationRowView. It passes convertView along so that helper can reuse an old
 * row.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class LocationAdapter extends LogograbAdapter {

    public LocationAdapter(Context context) {
        super(context);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	return LogoGrabUtils.getLocationRowView(context, (JSONObject) getItem(position), convertView);
    }

}
