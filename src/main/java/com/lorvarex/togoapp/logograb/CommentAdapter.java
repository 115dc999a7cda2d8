/*
 * Loads comments from the server into a list adapter and renders each one as a row. refresh shows
 * the spinner and picks the request by CommentType. For a user it calls "getUser" and reads the
 * "comments" array from the returned object; for a brand it calls "logoContentComments", whose
 * response is the array itself. On success the data is replaced and the list is notified, and on
 * success or failure the spinner fades out. Both row callbacks call refresh, so any row action
 * reloads the whole list.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvarex.togoapp.task.JsonArrayTask;
import com.lorvarex.togoapp.task.JsonArrayTaskCallback;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase encargada de definir los elementos del listView CommentActivity.
 *
 */
public class CommentAdapter extends LogograbAdapter {

	public enum CommentType {
		userComment, brandComment
	}

	private CommentType type;
	/**
	 * Holds a logo content id for brandComment or a user id for userComment.
	 */
	private int id;

	public CommentAdapter(Context context, CommentType type, int id) {
		super(context);
		this.type = type;
		this.id = id;
	}

	/**
	 * Método encargado de recargar los comentarios desde el server
	 */
	public void refresh() {
		
		LogoGrabUtils.fadeIn(context, context.findViewById(CustomR.getResourceIdByName(context.getPackageName(), "id", "spinner")),500);
		final HashMap<String, Object> param = new HashMap<String, Object>();
		switch (type) {
		case userComment:
			final boolean includeUserLogged;
			// The int id is compared as text, so id 42 matches a logged user id of "42". In that
			// case no profileMobileUserId is sent, and the response is also stored as the app's
			// user data.
			if (context.getApp().getUserLoggedId() != null && context.getApp().getUserLoggedId().equals(id + "")) {
				includeUserLogged = true;
			} else {
				includeUserLogged = false;
				param.put("profileMobileUserId", id);
			}

			ServerRequest req = new ServerRequest(context.getApp(), "getUser", true, param);
			context.execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
				@Override
				public void ok(JSONObject json) throws Exception {
					if (includeUserLogged) {
						context.getApp().setUserData(json);
					}
					// The data is replaced before notifyDataSetChanged, so the list redraws with
					// the new rows rather than the old ones.
					setJsonData(json.getJSONArray("comments"));
					notifyDataSetChanged();
					
					LogoGrabUtils.fadeOut(context, context.findViewById(CustomR.getResourceIdByName(context.getPackageName(), "id", "spinner")), 500, View.GONE);
					
				}

				@Override
				public void ko(Exception e) {
					context.error(e);
					
					LogoGrabUtils.fadeOut(context, context.findViewById(CustomR.getResourceIdByName(context.getPackageName(), "id", "spinner")), 500, View.GONE);
					
				}
			}, req.getUrl(), req.getParams()));
			break;

		case brandComment:
			param.put("logoContentId", id);
			req = new ServerRequest(context.getApp(), "logoContentComments", true, param);
			context.execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
				@Override
				public void ok(JSONArray json) throws Exception {
					setJsonData(json);
					notifyDataSetChanged();
					
					LogoGrabUtils.fadeOut(context, context.findViewById(CustomR.getResourceIdByName(context.getPackageName(), "id", "spinner")), 500, View.GONE);
				}

				@Override
				public void ko(Exception e) {
					context.error(e);
					
					LogoGrabUtils.fadeOut(context, context.findViewById(CustomR.getResourceIdByName(context.getPackageName(), "id", "spinner")), 500, View.GONE);
				}
			}, req.getUrl(), req.getParams()));
			break;
		}
	}

	/**
	 * Método encargado de representar los elementos del listView
	 */
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Both row callbacks trigger the same full reload and return false.
		return LogoGrabUtils.getCommentRowView(context, (JSONObject)getItem(position), convertView, new CallBack() {
			public boolean execute(HashMap<String, Object> params) throws RuntimeException {
				refresh();
				return false;
			}
		}, new CallBack() {
			public boolean execute(HashMap<String, Object> params) throws RuntimeException {
				refresh();
				return false;
			}
		});
	}
}
