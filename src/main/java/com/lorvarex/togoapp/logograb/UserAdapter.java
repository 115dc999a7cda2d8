/*
 * Row adapter that treats each item as a JSON object and passes the building or reuse of its row
 * view to LogoGrabUtils.getUserExpertRowView.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public class UserAdapter extends LogograbAdapter{

	public UserAdapter(Context context) {
		super(context);

	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		JSONObject obj = (JSONObject)getItem(position);
		
		return LogoGrabUtils.getUserExpertRowView(this.context, obj, position, convertView, parent);
	}

}
