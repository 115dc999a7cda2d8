package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase encargada de definir los elementos del listView FollowingActivity.
 * 
 */
public class FollowingAdapter extends LogograbAdapter {
	public FollowingAdapter(Context context) {
		super(context);
	}

	/**
	 * Método encargado de generar los elementos del listView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final so the follow callback can change this same row object.
		final JSONObject o = (JSONObject)getItem(position);

		return LogoGrabUtils.getFollowingRowView(context, o, convertView, new CallBack() {
			
			public boolean execute(HashMap<String, Object> params) throws RuntimeException {
				try {
					// Flips isFollowing locally and redraws without a server reload. 0 becomes 1,
					// and any nonzero value becomes 0.
					o.put("isFollowing", (o.getInt("isFollowing") == 0 ? 1 : 0));
				} catch (JSONException e) {
					context.error(e);
				}
				notifyDataSetChanged();
				
				return false;
			}
		});
	}

	/**
	 * Punto de extensión para actualizar la view; vacío por defecto
	 */
	protected void updateUi( ) {
	}

}
