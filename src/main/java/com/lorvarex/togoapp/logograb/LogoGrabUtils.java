/*
 * Builds the app's list rows, profile sections, header tabs, buttons and badge tiles from server
 * JSON, and wires their taps to activity launches or to favourite and follow toggles sent to the
 * server. Each row builder takes an optional recycled view, inflates a layout only when it gets
 * null, finds children by name through CustomR and sizes them through the AppActivity helpers. The
 * network toggles all work the same way: with no logged-in user they show a sign-in dialog;
 * otherwise they fade in the activity's view named "spinner", run a JsonArrayTask through
 * execTask, and fade the spinner out when the task answers. setupProfileView chains several of
 * these builders in a fixed order, and clickEffect, fadeIn and fadeOut supply the animations the
 * other methods reuse.
 */
package com.lorvarex.togoapp.logograb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Layout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.task.JsonArrayTask;
import com.lorvarex.togoapp.task.JsonArrayTaskCallback;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;
import com.lorvarex.togoapp.utils.gallery.TogoPagerAdapter;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the URL constants below. Every method is static, and every method except
 * isTextViewEllipsized takes the calling AppActivity, which supplies the inflater, the image
 * loader, the setSize, setMargin, setPadding and setFrame helpers, and error reporting through
 * activity.error.
 */
public class LogoGrabUtils {
	
	/**
	 * Static finals are initialised in the order they are written, so this base must stay above
	 * the constants that concatenate it. Moved below them, those constants would be built from
	 * null and start with the text "null".
	 */
	public static final String SERVER_UI_URL = LogoGrab.getServerUiUrl();
	/**
	 * Each icon URL is the base followed directly by a file name, with no separator added. A base
	 * ending in "/ui/" therefore gives ".../ui/location_off.png", and any slash has to come from
	 * the base itself.
	 */
	public static final String LOCATION_BTN_URL_OFF = SERVER_UI_URL+"location_off.png";
	public static final String FAVORITE_BTN_URL_OFF = SERVER_UI_URL+"favorite_off.png";
	/**
	 * The "on" star is shown when a brand's isFavourite value is 0, and the "off" star for any
	 * other value. addToFavorite and removeToFavorite write the flag with the same meaning.
	 */
	public static final String FAVORITE_BTN_URL_ON = SERVER_UI_URL+"favorite_on.png";
	public static final String BTN_ARROW_DOWN = SERVER_UI_URL+"arrow_down_0.png";
	public static final String BTN_ARROW_UP = SERVER_UI_URL+"arrow_up_0.png";
	public static final String ARROW_RIGHT_ICON_URL = SERVER_UI_URL+"arrow_right_1.png";

	/**
	 * Fills a brand row from a JSON object. It reads id, name, numberOfComments and brandActions,
	 * and also isFavourite when isFavouriteVisible is true; icoUrl is optional. The first
	 * JSONException stops all later setup, is passed to activity.error, and the half-filled view
	 * is still returned.
	 */
	public static View getBrandRowView(final AppActivity activity, final JSONObject item, View convertView, boolean isFavouriteVisible){
		// A recycled convertView is reused as it is. Every child it shows is therefore overwritten
		// below rather than assumed to be empty.
		if(convertView==null){
			convertView = activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_brand_item_row"), null);
		}
		try {
			// The row's own view id becomes the brand id from the JSON. Two rows for the same
			// brand get equal ids.
			convertView.setId(item.getInt("id"));
			convertView.setBackgroundColor(Color.TRANSPARENT);
			// Dimensions go through AppActivity.setSize and setMargin instead of the layout XML.
			// The 320-wide row contains a 50x50 icon frame and a 190x58 text block with margins
			// around each.
			activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItem")), 320,  64);
			activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemIconFrame")), 50, 50);
			activity.setMargin((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemIconFrame")), 5, 0, 5, 0);
			activity.setPadding(convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemIconFrame")), 6, 6, 6, 6);
			// icoUrl is the only optional key here. Without it no image load is started for the
			// icon.
			if(item.has("icoUrl"))activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemIcon")), item.getString("icoUrl"));
			// The chevron frame starts at 44x44. When the favourite star takes its place further
			// down, the same frame is resized to 32x32.
			activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemChevronFrame")), 44, 44);
			activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemContentContainer")), 190, 58);
			activity.setMargin((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemContentContainer")), 10, 5, 10, 5);
			((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemContentTitleText"))).setText(item.getString("name"));
			// The count picks the subtitle: 0 gives an empty string, 1 gives "one comment", and 7
			// gives "7 comments". A negative value matches none of the branches, so the subtitle
			// is not set at all.
			int n = item.getInt("numberOfComments");
			if(0==n){
				((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemContentDescText"))).setText("");
			}
			else if(1==n){
				((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemContentDescText"))).setText("one comment");
			}
			else if(n>1){
				((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemContentDescText"))).setText(n+" comments");
			}
			((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemContentIconContainer"))).removeAllViews();

			// iconos de las acciones del brand al lado del titulo
            int normalActionCount=0;
            int socialActionCount=0;
			// brandActions is required. If it is missing, the exception is thrown before either
			// click listener is attached, so the row can still be shown but does nothing when
			// tapped.
			JSONArray brandActions = item.getJSONArray("brandActions");
			// Actions are taken in array order until each cap is reached. With seven normal
			// actions followed by four social ones, the first five normal and the first three
			// social get icons, eight icons in all.
			for(int i=0; i<brandActions.length(); i++){
				JSONObject brandAction = brandActions.getJSONObject(i);
                // como maximo 5 acciones normales y 3 sociales
                if(!brandAction.getString("typeGroup").equals("social") && normalActionCount>=5){
                    continue;
                }
                else if(brandAction.getString("typeGroup").equals("social") && socialActionCount>=3){
                    continue;
                }
                if(brandAction.getString("typeGroup").equals("social")){
                    socialActionCount++;
                }
                else {
					normalActionCount++;
				}
				// Each action that passes the caps gets its own new FrameLayout holding a new
				// ImageView. The icon container was emptied just before this loop, so a recycled
				// row does not add these icons on top of the previous brand's icons.
				FrameLayout frameLayout = new FrameLayout(activity);
                ImageView iconImageView = new ImageView(activity);
				// icons of brand titles
				((LinearLayout)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemContentIconContainer"))).addView(frameLayout);
                // The frame is sized to 15x15 with 2-unit side margins after it is attached to the
                // icon container. The ImageView then fills the frame completely.
                activity.setSize(frameLayout, 15, 15);
                activity.setMargin(frameLayout, 2, 0, 2, 0);
                frameLayout.addView(iconImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
                // iconUrl is read only for actions that pass the caps. An action that is skipped
                // needs no more than its typeGroup.
                activity.getImageHelper().load(iconImageView, brandAction.getString("iconUrl"));
			}
			// Tapping the row opens BrandActivity with the brand id under "logoContentId" and its
			// name under "name".
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent act = new Intent(activity, BrandActivity.class);
					try {
						// id and name are read from the captured JSON object at tap time, not when
						// the row is built.
						act.putExtra("logoContentId", item.getInt("id"));
						act.putExtra("name", item.getString("name"));
						activity.startActivity(act);
					} catch (JSONException e) {
						activity.error(e);
					}
				}
			});
			// With the favourite flag shown, the chevron slot becomes a star button. With the flag
			// hidden, the chevron frame keeps its 44x44 size and gets no click handler here.
			if(isFavouriteVisible){
				activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemChevronFrame")), 32, 32);
				final ImageView ivFavorite = (ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemChevron"));
	        	// The starting icon follows the flag: 0 loads the "on" star and any other value
	        	// loads the "off" star.
	        	if(item.getInt("isFavourite")==0)activity.getImageHelper().load(ivFavorite, FAVORITE_BTN_URL_ON);
				else activity.getImageHelper().load(ivFavorite, FAVORITE_BTN_URL_OFF);
	        	// The listener sits on the chevron frame, not on the whole row, so tapping the
	        	// star does not also open BrandActivity.
	        	convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemChevronFrame")).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) {
						try {
							// isFavourite is read again on every tap. A successful earlier toggle
							// has already changed it in this same JSON object, so repeated taps
							// alternate between removeToFavorite and addToFavorite. v is the
							// frame, and the star image is looked up inside it.
							if(item.getInt("isFavourite")==0)removeToFavorite(activity, item, (ImageView)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemChevron")));
							else addToFavorite(activity, item, (ImageView)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "brandItemChevron")));
						} catch (JSONException e) {
							activity.error(e);
						}
					}
				});
			}
		} catch (JSONException e) {
			// Any JSON failure in the setup above ends up here. It is reported and the row is
			// returned with whatever parts were already filled in.
			activity.error(e);
		}
		return convertView;
	}
	
	/**
	 * Marks the brand as a favourite on screen, but only after the server call succeeds. With no
	 * logged-in user it only shows the sign-in dialog, and no spinner or request is started.
	 */
	public static void addToFavorite(final AppActivity activity, final JSONObject item, final ImageView v) throws JSONException{
		if(((LogoGrabApp)activity.getApplication()).getUserLoggedId()==null){
			showSignInDialog(activity);
		}
		else{
			// The spinner is shown before the request is queued. Both the ok and the ko path of
			// toggleFavouriteToServer fade it out again.
			fadeIn(activity, activity.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "spinner")), 500);
			toggleFavouriteToServer(activity, item, new CallBack(){

				@Override
				public boolean execute(
						HashMap<String, Object> params)
						throws RuntimeException {
					// This runs only from the task's ok path. On failure the star and the flag
					// keep their old values, so the screen still matches the last state the server
					// accepted.
					activity.getImageHelper().load(v, FAVORITE_BTN_URL_ON);
					try {
						// Stores 0, the value getBrandRowView treats as favourited. The next tap
						// on the same row therefore goes to removeToFavorite.
						item.put("isFavourite", 0);
					} catch (JSONException e) {
						activity.error(e);
					}
					// The boolean returned is ignored by toggleFavouriteToServer.
					return false;
				}
			});
		}
	}

	/**
	 * Sends the single server action used for both adding and removing a favourite, so the server
	 * alone decides the new state. Only success is passed on to the caller's callback; a failure
	 * is reported and the spinner is hidden.
	 */
	private static void toggleFavouriteToServer(final AppActivity activity, final JSONObject item, final CallBack success) throws JSONException{
		HashMap<String, Object> param = new HashMap<String, Object>();
		// item.get keeps the id in whatever JSON type it arrived as, and a missing id throws
		// before any request is built.
		param.put("logoContentId", item.get("id"));
		
		ServerRequest req = new ServerRequest(activity.getApp(), "favouriteBrandToggle", true, param);
		activity.execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
			
			@Override
			public void ok(JSONArray json) throws Exception {
				// The spinner fade is started before the callback runs, so the callback does not
				// have to hide it.
				fadeOut(activity, activity.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "spinner")), 500, View.GONE);
				// success may be null. It is always called with null params.
				if(success!=null)success.execute(null);
			}
			
			@Override
			public void ko(Exception e) {
				// The error is reported first and the spinner is hidden afterwards. No callback is
				// run on this path.
				activity.error(e);
				fadeOut(activity, activity.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "spinner")), 500, View.GONE);
			}
		}, req.getUrl(), req.getParams()));
	}
	
	/**
	 * Mirror of addToFavorite that uses the same toggle request. On success it shows the "off"
	 * star and stores 1 in the brand's isFavourite.
	 */
	public static void removeToFavorite(final AppActivity activity, final JSONObject item, final ImageView v) throws JSONException{
		if(((LogoGrabApp)activity.getApplication()).getUserLoggedId()==null){
			showSignInDialog(activity);
		}
		else{
			fadeIn(activity, activity.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "spinner")), 500);
			toggleFavouriteToServer(activity, item, new CallBack(){

				@Override
				public boolean execute(
						HashMap<String, Object> params)
						throws RuntimeException {
					// Runs only after the server confirms the toggle. A failed request leaves the
					// star showing "on".
					activity.getImageHelper().load(v, FAVORITE_BTN_URL_OFF);
					try {
						// Stores 1, the non-zero value getBrandRowView treats as not favourited.
						// The next tap on the row calls addToFavorite.
						item.put("isFavourite", 1);
					} catch (JSONException e) {
						activity.error(e);
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * Fills a location row from a JSON object that needs id and name, and may have address, city
	 * and country. The right-hand icon is always the fixed "location off" image, and no click
	 * listener is set here.
	 */
	public static View getLocationRowView(final AppActivity activity, final JSONObject item, View convertView){
		if(convertView==null){
			convertView = activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_location_item_row"), null);
		}
		try{
			convertView.setId(item.getInt("id"));
			convertView.setBackgroundColor(Color.TRANSPARENT);
			activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "locationItem")), 320,  64);
			activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "locationItemContentContainer")), 250, 58);
			activity.setMargin((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "locationItemContentContainer")), 10, 5, 10, 5);
			((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "locationItemContentTitleText"))).setText(item.getString("name"));
			// Each field that is present is appended with a comma after it, and the last comma is
			// removed below. For address "Main St" and country "Ireland" with no city, this gives
			// "Main St,Ireland", with no space after the comma; with none of the three fields the
			// text stays empty.
			String address = "";
			if(item.has("address"))address+=item.getString("address")+",";
			if(item.has("city"))address+=item.getString("city")+",";
			if(item.has("country"))address+=item.getString("country")+",";
			// drop the trailing comma
			if(address.length()>0)address = address.substring(0,address.length()-1);
			((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "locationItemContentDescText"))).setText(address);
			// The right icon slot is sized to 32x32 and always loads LOCATION_BTN_URL_OFF. The
			// JSON has no effect on it.
			activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "locationItemRightIconContainer")), 32, 32);
			activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "locationItemRightIcon")), LOCATION_BTN_URL_OFF);
		}
		catch(JSONException e){
			activity.error(e);
		}
		return convertView;
	}
	
	/**
	 * Fills a row for a followed user. Each JSON read has its own try block, so a missing
	 * photoUrl, name or isFollowing does not stop the remaining parts of the row from being set
	 * up.
	 */
	public static View getFollowingRowView(final AppActivity activity, final JSONObject item, View convertView, final CallBack changeCallBack){
		if(convertView==null) convertView = activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_following_row"), null);
		// Sizes are applied on every call, including for a recycled view. This keeps a reused row
		// at 320x64 with a 50x50 photo frame.
		activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingUserRowContainer")), 320, 64);
		activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingUserIconFrame")), 50, 50);
		activity.setMargin((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingUserIconFrame")), 10, 7, 5, 7);
		try {
			activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingUserIcon")), item.getString("photoUrl"));
		} catch (JSONException e) {
			activity.error(e);
		}
		// setFrame receives four numbers, here 70, 5, 175 and 54, used for the text block and
		// again for the title inside it. Their meaning is defined by AppActivity.
		activity.setFrame((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingContentContainer")), 70, 5, 175, 54);
		activity.setFrame((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingContentTitleTextContainer")), 0, 0, 175, 20);
		try {
			((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingContentTitleText"))).setText(item.getString("name"));
		} catch (JSONException e) {
			activity.error(e);
		}
		try {
			activity.setFrame((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingIconFrame")), 275, 5, 25, 25);
			// Only isFollowing equal to 1 loads follow_on.png; any other value loads
			// follow_off.png. A missing key throws, is reported, and leaves the icon unchanged.
			if(item.getInt("isFollowing")==1)activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingIcon")), SERVER_UI_URL+"follow_on.png");
			else activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingIcon")), SERVER_UI_URL+"follow_off.png");
		} catch (JSONException e) {
			activity.error(e);
		}
		// Tapping the follow icon does not change the icon here. It starts the server toggle, and
		// any update to the screen is left to changeCallBack, which runs only after the request
		// succeeds.
		convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingIconFrame")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// id is read at tap time. A missing id is reported and no request is sent.
					toggleFollowStatus(activity, item.getInt("id"), changeCallBack, null);
				} catch (JSONException e1) {
					activity.error(e1);
				}
			}
		});
		// The badge strip is emptied before it is filled. Without this, a recycled row would keep
		// the previous user's badges in front of the new ones.
		activity.setFrame((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingContentBadgeContainerScrollView")), 70, 30, 315, 30);
		((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingContentBadgeContainer"))).removeAllViews();
		try {
			// One 25x25 badge icon is added per entry. An entry missing status or the icon URL it
			// needs throws, and every badge after it is skipped.
			for(int i=0; i<item.getJSONArray("badges").length(); i++){
				JSONObject badge = item.getJSONArray("badges").getJSONObject(i);
				((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "followingContentBadgeContainer"))).addView(getBadgeIconView(activity, badge));
			}
		} catch (JSONException e) {
			activity.error(e);
		}
		// The whole row opens UsersProfileActivity with the user's id under "userProfileId". The
		// follow icon has its own listener, so tapping it toggles the follow state instead of
		// opening the profile.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent act = new Intent(activity, UsersProfileActivity.class);
				try {
					act.putExtra("userProfileId", item.getInt("id"));
					activity.startActivity(act);
				} catch (JSONException e) {
					activity.error(e);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Builds a 25x25 badge icon. Status 1 loads iconUrlActive and any other status loads
	 * iconUrlInactive, so only the key that is needed must exist. A tap opens BadgeActivity with
	 * the badge JSON as a string, active for status 1 alone.
	 */
	private static View getBadgeIconView(final AppActivity activity, final JSONObject item) throws JSONException{
		// A new view is inflated on every call and never reused. The 10-unit right margin is what
		// spaces the icons apart in the badge strip.
		ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_badge_item"), null);
		activity.setSize((ViewGroup)view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "badge_item_container")), 25, 25);
		activity.setMargin((ViewGroup)view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "badge_item_container")), 0, 0, 10, 0);
		if(item.getInt("status")==1)activity.getImageHelper().load((ImageView)view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "badge_item_img")), item.getString("iconUrlActive"));
		else activity.getImageHelper().load((ImageView)view.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "badge_item_img")), item.getString("iconUrlInactive"));
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent act = new Intent(activity, BadgeActivity.class);
				act.putExtra("item", item.toString());
				act.putExtra("isActive", item.optInt("status")==1);
				activity.startActivity(act);
			}
		});
		return view;
	}
	
	/**
	 * Toggles whether the logged-in user follows userId. With nobody logged in, only the sign-in
	 * dialog is shown and neither callback runs. Otherwise success runs after the server answers
	 * ok, and error runs after a failure has been reported.
	 */
	public static void toggleFollowStatus(final AppActivity activity, int userId, final CallBack success, final CallBack error){
		if(activity.getApp().getUserLoggedId()==null){
			showSignInDialog(activity);
		}
		else{
			fadeIn(activity, activity.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "spinner")), 500);
			HashMap<String, Object> param = new HashMap<String, Object>();
			// The target user is sent under "profileMobileUserId". The server works out the new
			// follow state, so the caller does not say whether this is a follow or an unfollow.
			param.put("profileMobileUserId", userId);
			ServerRequest req = new ServerRequest(activity.getApp(), "followUserToggle", true, param);
			activity.execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
				
				@Override
				public void ok(JSONArray json) throws Exception {
					fadeOut(activity, activity.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "spinner")), 500, View.GONE);
					// Both callbacks receive null params. Callers such as setupProfileView use
					// success to rebuild their content.
					if(success!=null)success.execute(null);
				}
				
				@Override
				public void ko(Exception e) {
					activity.error(e);
					fadeOut(activity, activity.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "spinner")), 500, View.GONE);
					// error runs after the failure has been reported and the spinner fade has
					// started. A null error is skipped.
					if(error!=null)error.execute(null);
				}
			}, req.getUrl(), req.getParams()));
		}
	}
	
	/**
	 * Rebuilds a complete profile inside container from data and userId, adding in order: the user
	 * header, a BADGE header with the badge grid, and then the comment, ambassador and ninja
	 * sections for those that have entries. Extra edit controls appear only when the logged-in id
	 * matches userId.
	 */
	public static void setupProfileView(final AppActivity activity, final ViewGroup container, final JSONObject data, final int userId, CallBack userPhotoOnClick, CallBack editTitle, CallBack updateContentUi){
		// Every existing child is removed first, so calling this again after a follow toggle or a
		// rating replaces the profile instead of adding a second copy below it.
		container.removeAllViews();
		View user = activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_profile_user_row"), null);
		container.addView(user);
		activity.setSize((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserIconFrame")), 100, 100);
		activity.setPadding(user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserIconFrame")), 10, 10, 10, 10);
		try {
			activity.getImageHelper().load((ImageView)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserIcon")), data.getString("photoUrl"));
		} catch (JSONException e) {
			activity.error(e);
		}
		// The logged-in id is compared as text with userId. For userId 42 it must equal "42"
		// exactly; when nobody is logged in, isMyself is false.
		boolean isMyself = activity.getApp().getUserLoggedId()!=null&&activity.getApp().getUserLoggedId().equals(userId+"");
		if(isMyself){
			// On the user's own profile, a 20x20 icon frame is placed over the photo at offset 40,
			// 60. The photo frame gets a listener that runs userPhotoOnClick.
			activity.setSize((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserPhotoFrame")), 20, 20);
			activity.setMargin((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserPhotoFrame")), 40, 60, 0, 0);
			// The icon is the glyph string in the red icon style, with no click callback. Taps on
			// this area are handled by the listener on the larger photo frame below.
			activity.setupTextViewIcon((TextView)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserSmileIcon")), "\uf030", CustomR.getResourceIdByName(activity.getPackageName(), "style", "iconStyleRed"), null);
			user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserIconFrame")).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(userPhotoOnClick!=null)userPhotoOnClick.execute(null);
				}
			});
		}
		activity.setSize((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserContentContainer")), 200, 30);
		activity.setMargin((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserContentContainer")), 120, 10, 0, 0);
		try {
			((TextView)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserContentTitleText"))).setText(data.getString("name"));
		} catch (JSONException e2) {
			activity.error(e2);
		}
		if(isMyself){
			// The edit icon is shown only on the user's own profile. Its tap is wired through
			// setupTextViewIcon to the editTitle callback.
			activity.setFrame((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserEditTitleContainer")), 290, 10, 25, 25);
			activity.setupTextViewIcon((TextView)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserEditTitle")), "\uf040 ", CustomR.getResourceIdByName(activity.getPackageName(), "style", "iconStyleRed"), editTitle);
		}
		try {
			activity.setSize((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserContentFollowerContainer")), 200, 42);
			activity.setMargin((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserContentFollowerContainer")), 115, 45, 0, 0);
			// The follower area holds exactly one button. On the user's own profile it opens the
			// following list; on anyone else's profile it is a 150-wide "Unfollow" or a 100-wide
			// "Follow" button, chosen by isFollowing.
			if(isMyself){
				((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserContentFollowerContainer"))).addView(getHeaderTabButton(activity, 150, 150, "ProfileFollowerTAG", "Following", SERVER_UI_URL+"btn_following.png", CustomR.getResourceIdByName(activity.getPackageName(), "drawable", "com_logograb_bg_add_comment_header"), CustomR.getResourceIdByName(activity.getPackageName(), "color", "transparent"), false, new CallBack() {
		
					@Override
					public boolean execute(HashMap<String, Object> params)throws RuntimeException {
						Intent act = new Intent(activity, FollowingActivity.class);
						// The extra is the logged-in user's id, not userId. On this branch the two
						// are equal anyway, since isMyself is true.
						act.putExtra("userId", activity.getApp().getUserLoggedId());
						activity.startActivity(act);
						return false;
					}
				}));
			}
			else{
				// A missing isFollowing throws and is caught below, so the follower button is left
				// out but the rest of the profile is still built.
				if(data.getInt("isFollowing")==1){
					((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserContentFollowerContainer"))).addView(getHeaderTabButton(activity, 150, 150, "UserProfileFollowerTAG", "Unfollow", SERVER_UI_URL+"follow_on.png", CustomR.getResourceIdByName(activity.getPackageName(), "drawable", "com_logograb_bg_add_comment_header"), CustomR.getResourceIdByName(activity.getPackageName(), "color", "transparent"), false, new CallBack() {
		
						@Override
						public boolean execute(HashMap<String, Object> params)throws RuntimeException {
							// Both the follow and the unfollow button call the same toggle and
							// pass updateContentUi as its success callback. The label changes only
							// when the caller rebuilds the profile from that callback.
							toggleFollowStatus(activity, userId, updateContentUi, null);
							return false;
						}
					}));
				}
				else{
					((ViewGroup)user.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profileUserContentFollowerContainer"))).addView(getHeaderTabButton(activity, 100, 100, "UserProfileFollowerTAG", "Follow", SERVER_UI_URL+"follow_off.png", CustomR.getResourceIdByName(activity.getPackageName(), "drawable", "com_logograb_bg_add_comment_header"), CustomR.getResourceIdByName(activity.getPackageName(), "color", "transparent"), false, new CallBack() {
		
						@Override
						public boolean execute(HashMap<String, Object> params)throws RuntimeException {
							toggleFollowStatus(activity, userId, updateContentUi, null);
							return false;
						}
					}));
				}
			}
		} catch (JSONException e1) {
			activity.error(e1);
		}
		// The BADGE header gets empty button text, an empty icon URL and a null callback, so
		// getHeaderTabView attaches no click listener to it.
		container.addView(getHeaderTabView(activity, SERVER_UI_URL+"row_badge.png", "BADGE", "", "", null));
		ViewGroup badges = (ViewGroup) activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_profile_badges_row"), null);
		container.addView(badges);
		final ViewGroup badgesContainer = (ViewGroup) badges.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "profile_badge_row_container"));
		activity.setSize(badgesContainer, 320, 100);
		try{
			JSONArray userBadges = data.getJSONArray("badges");
			// The grid lists every badge defined in the home data's "mobileUserBadges", not only
			// the ones this user has earned. The user's badges only decide which of them appear
			// active.
			final JSONArray badgesArray = activity.getApp().getHomeData().getJSONArray("mobileUserBadges");
			for(int i=0; i<badgesArray.length(); i++){
				boolean isActive = false;
				final JSONObject badgesObj = badgesArray.getJSONObject(i);
				// Each badge starts with its inactive icon. Only a user badge whose title matches
				// exactly replaces it with that user badge's active icon. For example, with home
				// badges A, B and C and a user who holds only B, the grid shows A inactive, B
				// active and C inactive.
				String url=badgesObj.getString("iconUrlInactive");
				for(int j=0; j<userBadges.length(); j++){
					JSONObject userObj = userBadges.getJSONObject(j);
					if(userObj.getString("title").equals(badgesObj.getString("title"))){
						url = userObj.getString("iconUrlActive");
						isActive = true;
						break;
					}
				}
				final boolean isActive2=isActive;
				// getBadgeItemView puts isActive2 into the params of its click callback. The
				// callback below reads it from there rather than from a captured variable.
				badgesContainer.addView(getBadgeItemView(activity, url, new CallBack(){
		
					@Override
					public boolean execute(HashMap<String, Object> params)
							throws RuntimeException {
						Intent act = new Intent(activity, BadgeActivity.class);
						// The intent carries the badge JSON from the home data, not the user's
						// copy of it, even when the badge is active.
						act.putExtra("item", badgesObj.toString());
						// The cast depends on getBadgeItemView always putting a Boolean under
						// "isActive" before it runs this callback.
						act.putExtra("isActive", (Boolean)params.get("isActive"));
						activity.startActivity(act);
						return false;
					}
				}, isActive2));
			}
		}
		catch(Exception e){
			activity.error(e);
		}
		try{
			// A missing "comments" key throws, and the ambassador and ninja sections are then
			// skipped as well, because they share this try block.
			JSONArray userComments = data.getJSONArray("comments");
			if(userComments.length()>0){
				setupUserProfileCommentViewGroup(activity, container, userComments, userId, updateContentUi);
			}
			JSONArray ambassadors = null;
			JSONArray ninjas = null;
			// If several badges have the same title, the last one in the array wins. A badge with
			// the right title but without its list key is ignored.
			JSONArray userBadges = data.getJSONArray("badges");
			for(int j=0; j<userBadges.length(); j++){
				if(userBadges.getJSONObject(j).getString("title").equals("Ambassador")&&userBadges.getJSONObject(j).has("ambassadorships")){
					ambassadors = userBadges.getJSONObject(j).getJSONArray("ambassadorships");
				}
				else if(userBadges.getJSONObject(j).getString("title").equals("Brand Ninja")&&userBadges.getJSONObject(j).has("expertships")){
					ninjas = userBadges.getJSONObject(j).getJSONArray("expertships");
				}
			}
			// Sections are added only when their list has entries, so an ambassador badge with an
			// empty list adds no AMBASSADOR header.
			if(ambassadors!=null&&ambassadors.length()>0){
				setupUserProfileAmbassadorViewGroup(activity, container, ambassadors, userId);
			}
			if(ninjas!=null&&ninjas.length()>0){
				setupUserProfileNinjasViewGroup(activity, container, ninjas, userId);
			}
		} catch (JSONException e) {
			activity.error(e);
		}
		
	}
	
	/**
	 * Adds the COMMENTS header and at most two comment rows. Both rating callbacks lead to
	 * updateContentUi, so rating a comment lets the caller rebuild the profile.
	 */
	private static void setupUserProfileCommentViewGroup(final AppActivity activity, final ViewGroup container, final JSONArray userComments, final int userId, final CallBack updateContentUi){
		String seeMoreTitle = "";
		String urlSeeMore = "";
		CallBack seeMoreCallback = null;
		// The only caller already checked that the array has entries, so the SEE MORE button is
		// always set up on this path.
		if(userComments.length()>0){
			seeMoreTitle = "SEE MORE";
			urlSeeMore = ARROW_RIGHT_ICON_URL;
			seeMoreCallback = new CallBack() {

				@Override
				public boolean execute(HashMap<String, Object> params)
						throws RuntimeException {
					Intent act = new Intent(activity, CommentActivity.class);
					// CommentActivity receives the profile's user id under "userComment". The full
					// list is shown there, not here.
					act.putExtra("userComment", userId);
					activity.startActivity(act);
					return false;
				}
			};
		}
		container.addView(getHeaderTabView(activity, SERVER_UI_URL+"row_comments.png", "COMMENTS", seeMoreTitle, urlSeeMore, seeMoreCallback));
		// Only the first two comments are shown. With five comments, two rows appear under the
		// header and the rest are reached through SEE MORE.
		for(int i=0; i<userComments.length()&&i<2; i++){
			try {
				JSONObject comment = userComments.getJSONObject(i);
				// null asks getCommentRowView for a new row. A comment that fails to build is
				// reported, and the loop moves on to the next one.
				container.addView(LogoGrabUtils.getCommentRowView(activity, comment, null, new CallBack() {
					
					@Override
					public boolean execute(
							HashMap<String, Object> params)
							throws RuntimeException {
						if(updateContentUi!=null)updateContentUi.execute(null);
						return false;
					}
				}, new CallBack() {
					
					@Override
					public boolean execute(
							HashMap<String, Object> params)
							throws RuntimeException {
						if(updateContentUi!=null)updateContentUi.execute(null);
						return false;
					}
				}));
			} catch (JSONException e) {
				activity.error(e);
			}
		}
	}
	
	/**
	 * Adds an AMBASSADOR header followed by at most two brand rows. Each entry is drawn with
	 * getBrandRowView, so it needs id, name, numberOfComments and brandActions. The favourite star
	 * is hidden, so isFavourite is not needed.
	 */
	public static void setupUserProfileAmbassadorViewGroup(final AppActivity activity, ViewGroup container, JSONArray ambassador, final int userId){
		String seeMoreTitle = "";
		String urlSeeMore = "";
		CallBack seeMoreCallback = null;
		// Public callers may pass an empty array. They then get a header without SEE MORE and no
		// rows, because the header text and icon stay empty and the callback stays null.
		if(ambassador.length()>0){
			seeMoreTitle = "SEE MORE";
			urlSeeMore = ARROW_RIGHT_ICON_URL;
			seeMoreCallback = new CallBack() {

				@Override
				public boolean execute(HashMap<String, Object> params)
						throws RuntimeException {
                    Intent act = new Intent(activity, AmbassadorNinjasDetailActivity.class);
                    // The detail screen gets the enum constant's ordinal, not its name, under
                    // "type". Reordering UserDetailType would change the numbers that are sent.
                    act.putExtra("type",AmbassadorNinjasDetailActivity.UserDetailType.Ambassador.ordinal());
                    act.putExtra("userId",userId);
                    activity.startActivity(act);

					return false;
				}
			};
		}
		container.addView(getHeaderTabView(activity, SERVER_UI_URL+"row_user.png", "AMBASSADOR", seeMoreTitle, urlSeeMore, seeMoreCallback));
		// The limit of two rows matches the comments section; the remaining entries are reached
		// through SEE MORE.
		for(int i=0; i<ambassador.length()&&i<2; i++){
			try {
				JSONObject obj = ambassador.getJSONObject(i);
				container.addView(getBrandRowView(activity, obj, null, false));
			} catch (JSONException e) {
				activity.error(e);
			}
		}
	}
	
	/**
	 * Same layout as the ambassador section, but it uses the ninja header icon and the Ninjas
	 * detail type, with at most two brand rows shown.
	 */
	public static void setupUserProfileNinjasViewGroup(final AppActivity activity, ViewGroup container, JSONArray ninjas, final int userId){
		String seeMoreTitle = "";
		String urlSeeMore = "";
		CallBack seeMoreCallback = null;
		if(ninjas.length()>0){
			seeMoreTitle = "SEE MORE";
			urlSeeMore = ARROW_RIGHT_ICON_URL;
			seeMoreCallback = new CallBack() {

				@Override
				public boolean execute(HashMap<String, Object> params)
						throws RuntimeException {
                    Intent act = new Intent(activity, AmbassadorNinjasDetailActivity.class);
                    // As in the ambassador section, the type travels as an ordinal.
                    act.putExtra("type",AmbassadorNinjasDetailActivity.UserDetailType.Ninjas.ordinal());
                    act.putExtra("userId",userId);
                    activity.startActivity(act);
					return false;
				}
			};
		}
		container.addView(getHeaderTabView(activity, SERVER_UI_URL+"row_ninja.png", "NINJAS", seeMoreTitle, urlSeeMore, seeMoreCallback));
		// Each entry that fails to build is reported and skipped; the entries after it are still
		// tried.
		for(int i=0; i<ninjas.length()&&i<2; i++){
			try {
				JSONObject obj = ninjas.getJSONObject(i);
				container.addView(getBrandRowView(activity, obj, null, false));
			} catch (JSONException e) {
				activity.error(e);
			}
		}
	}
	
	/**
	 * Fills a comment row from a JSON object that needs mobileUserPhotoUrl, mood, mobileUserName,
	 * comment and mobileUserId. Rating controls are set up only for comments by someone other than
	 * the viewer. After layout, rows whose text got cut short grow by the text height.
	 */
	public static View getCommentRowView(final AppActivity activity, final JSONObject item, View convertView, final CallBack positiveRatingClick, final CallBack negativeRatingClick){
		if(convertView==null) convertView = activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_comment_item_row"), null);
		// The three containers are kept in locals because the deferred resize further down changes
		// all three of them.
		ViewGroup container = (ViewGroup) convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItem"));
		ViewGroup containerRight = (ViewGroup) convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemIconRightContainer"));
		activity.setSize(container, 320, 80);
		activity.setSize(containerRight, 55, 80);
		// containerRight is looked up again by the same name here, so this is the same view.
		activity.setMargin((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemIconRightContainer")), 5, 5, 0, 0);
		activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemIconFrame")), 50, 50);
		try {
			activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemIcon")), item.getString("mobileUserPhotoUrl"));
		} catch (JSONException e) {
			activity.error(e);
		}
		activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemSmileFrame")), 15, 15);
		activity.setMargin((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemSmileFrame")), 0, 5, 0, 0);
		try {
			// The mood value is placed directly into the image name. A mood of 3 loads
			// SERVER_UI_URL + "mood_3.png".
			activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemSmileIcon")), SERVER_UI_URL+"mood_"+item.getString("mood")+".png");
		} catch (JSONException e) {
			activity.error(e);
		}
		ViewGroup textContainer = (ViewGroup) convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemContentContainer"));
		activity.setSize(textContainer, 175, 80);
		activity.setMargin(textContainer, 7, 0, 0, 0);
		try {
			((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemContentTitleText"))).setText(item.getString("mobileUserName"));
			((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemContentDescText"))).setText(item.getString("comment"));
		} catch (JSONException e) {
			activity.error(e);
		}
		try {
			// Ratings are shown when nobody is logged in or when the logged-in id differs from the
			// comment's mobileUserId, so users cannot rate their own comments. A missing
			// mobileUserId throws and leaves the ratings unset.
			if(activity.getApp().getUserLoggedId()==null||(activity.getApp().getUserLoggedId()!=null&&!activity.getApp().getUserLoggedId().equals(item.getString("mobileUserId")))){
				// The ratings block is pushed 50 units down, with a 10-wide count next to a 20x20
				// icon for each direction.
				activity.setMargin((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemRatingsContainer")), 0, 50, 0, 0);
				activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemNegativeRatingsTextContainer")), 10, 20);
				activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemNegativeRatingsIconContainer")), 20, 20);
				activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemPositiveRatingsTextContainer")), 10, 20);
				activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemPositiveRatingsIconContainer")), 20, 20);
				try {
					((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemNegativeRatingsText"))).setText(item.getString("numberOfNegativeRatings"));
					((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemPositiveRatingsText"))).setText(item.getString("numberOfPositiveRatings"));
				} catch (JSONException e) {
					activity.error(e);
				}
				// The minus and plus images come from the server UI base like the other icons.
				activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemNegativeRatingsIcon")), SERVER_UI_URL+"btn_minus.png");
				activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemPositiveRatingsIcon")), SERVER_UI_URL+"btn_plus.png");
				convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemNegativeRatingsIconContainer")).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The vote goes through AppActivity.sendRatingsComment as -1 along with
						// the comment JSON. negativeRatingClick is handed on to it.
						activity.sendRatingsComment(item, -1, negativeRatingClick);
					}
				});
				convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemPositiveRatingsIconContainer")).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// An upvote is sent as 1 with positiveRatingClick. Both values are fixed,
						// and this row keeps no rating state of its own.
						activity.sendRatingsComment(item, 1, positiveRatingClick);
					}
				});
			}
		} catch (JSONException e2) {
			activity.error(e2);
		}
		// The description view is checked after layout, because getLayout stays null until the
		// text has been laid out.
		final TextView tvText = (TextView) convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "commentItemContentDescText"));
		// The first post waits for the pending layout pass before checking for an ellipsis. If the
		// layout is still missing at that point, the check returns false and the row keeps its
		// height of 80.
		tvText.post( new Runnable() {
	
			@Override
			public void run() {
				if(LogoGrabUtils.isTextViewEllipsized(tvText)){
					// A second post reads the measured height of the cut-off text on a later
					// message, after the first check has finished.
					tvText.post( new Runnable() {
				
						@Override
						public void run() {
							int h = tvText.getMeasuredHeight();
							activity.setMargin(container, 0, 0, 0, 5);
							// The measured text height is added to the base 80. For h = 40, the
							// row, the right column and the text block all become 120 high, and
							// the row gets a bottom margin of 5.
							activity.setSize(container, 320, 80+h);
							activity.setSize(containerRight, 55, 80+h);
							activity.setSize(textContainer, 175, 80+h);
						}
					});
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Reports whether the last line of the TextView's layout was cut short with an ellipsis.
	 * Earlier lines are not checked.
	 */
	public static boolean isTextViewEllipsized(TextView tv){
		// getLayout is null before the view has been laid out, and the method then returns false.
		// Callers have to wait for layout, as getCommentRowView does with post.
		Layout l = tv.getLayout();
		if(l!=null){
			int lines = l.getLineCount();
			// A layout with no lines is treated as not ellipsized. Otherwise only the ellipsis
			// count of the last line, index lines-1, is checked.
			if(lines > 0)
			    if(l.getEllipsisCount(lines-1) > 0)
			        return true;
		}
		return false;
	}
	
	/**
	 * Fills an activity-feed row about a user: photo, name and activity message, plus a right-hand
	 * icon for either a brand or a badge. The right icon and the row each have their own tap
	 * target, and each acts only if the keys it needs are present.
	 */
	public static View getUserExpertRowView(final AppActivity activity, final JSONObject item, final int position, View convertView, ViewGroup parent){
		if(convertView==null) convertView = activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_user_row"), null);
		activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userRowContainer")), 320, 64);
		activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userIconFrame")), 50, 50);
		activity.setMargin((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userIconFrame")), 10, 7, 5, 7);
		// The padding goes on the right-hand icon frame, which is sized and placed further down
		// with setFrame.
		activity.setPadding(convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userBrandIconFrame")), 6, 6, 6, 6);
		try {
			activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userIcon")), item.getString("userPhotoUrl"));
		} catch (JSONException e) {
			activity.error(e);
		}
		activity.setFrame((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userContentContainer")), 70, 5, 175, 54);
		try {
			((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userContentTitleText"))).setText(item.getString("userName"));
		} catch (JSONException e1) {
			activity.error(e1);
		}
		try {
			((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userContentDescText"))).setText(item.getString("activityMessage"));
		} catch (JSONException e) {
			activity.error(e);
		}
		activity.setFrame((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userBrandIconFrame")), 255, 7, 50, 50);
		// logoIconUrl takes precedence: if the item has both a logo and a badge icon, only the
		// logo is shown. With neither key, the frame is not changed here.
		if(item.has("logoIconUrl")){
			// Brand logos get the logo background drawable. Badge icons below clear the background
			// instead.
			convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userBrandIconFrame")).setBackgroundResource(CustomR.getResourceIdByName(activity.getPackageName(), "drawable", "com_logograb_bg_icon_logo"));
			try {
				activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userBrandIcon")), item.getString("logoIconUrl"));
			} catch (JSONException e) {
				activity.error(e);
			}
		}
		else if(item.has("mobileUserBadgeIconUrl")){
			convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userBrandIconFrame")).setBackgroundDrawable(null);
			try {
				activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userBrandIcon")), item.getString("mobileUserBadgeIconUrl"));
			} catch (JSONException e) {
				activity.error(e);
			}
		}
		convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userBrandIconFrame")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Brand details win over badge details in the same order as the icon above. A tap
				// on an item with neither key does nothing.
				if(item.has("logoContentId")){
					Intent act = new Intent(activity, BrandActivity.class);
					try {
						act.putExtra("logoContentId", item.getInt("logoContentId"));
						act.putExtra("name", item.getString("logoName"));
						activity.startActivity(act);
					} catch (JSONException e) {
						activity.error(e);
					}
				}
				else if(item.has("mobileUserBadgeId")){
					Intent act = new Intent(activity, BadgeActivity.class);
					try {
						JSONObject mobileBadge = activity.getApp().getHomeData().getJSONArray("mobileUserBadges").getJSONObject(item.getInt("mobileUserBadgeId"));
						act.putExtra("item", mobileBadge.toString());
						act.putExtra("isActive", true);
						activity.startActivity(act);
					} catch (JSONException e) {
						activity.error(e);
					}
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An item without userId gets a row that ignores taps.
				if(item.has("userId")){
					Intent act = new Intent(activity, UsersProfileActivity.class);
					try {
						act.putExtra("userProfileId", item.getInt("userId"));
						activity.startActivity(act);
					} catch (JSONException e) {
						activity.error(e);
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Fills a simple user row with only a photo and a name, using the same layout as the feed
	 * rows. The whole row opens the user's profile through the "id" key.
	 */
	public static View getUserView(final AppActivity activity, final JSONObject item, View convertView){
		if(convertView==null) convertView = activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_user_row"), null);
		activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userRowContainer")), 320, 64);
		activity.setSize((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userIconFrame")), 50, 50);
		activity.setMargin((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userIconFrame")), 10, 7, 5, 7);
		activity.setPadding(convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userBrandIconFrame")), 6, 6, 6, 6);
		try {
			activity.getImageHelper().load((ImageView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userIcon")), item.getString("photoUrl"));
		} catch (JSONException e) {
			activity.error(e);
		}
		// The text block is placed at 70, 25 with height 20, which centers the single name line,
		// unlike the two-line feed row.
		activity.setFrame((ViewGroup)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userContentContainer")), 70, 25, 175, 20);
		try {
			((TextView)convertView.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "userContentTitleText"))).setText(item.getString("name"));
		} catch (JSONException e1) {
			activity.error(e1);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent act = new Intent(activity, UsersProfileActivity.class);
				try {
					act.putExtra("userProfileId", item.getInt("id"));
					activity.startActivity(act);
				} catch (JSONException e) {
					activity.error(e);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Shorter form with no extra params; both callbacks receive null.
	 */
	public static void clickEffect(final AppActivity activity, final View v, final CallBack onStart, final CallBack onFinish){
		LogoGrabUtils.clickEffect(activity, v, onStart, null, onFinish, null);
	}
	
	/**
	 * Plays a press effect: the view shrinks to 90% for 300 ms, then grows back over another 300
	 * ms. onStart runs when the shrink begins, and onFinish runs when the grow-back starts, not
	 * when it ends.
	 */
	public static void clickEffect(final AppActivity activity, final View v, final CallBack onStart, final HashMap<String, Object> extraOnStart, final CallBack onFinish, final HashMap<String, Object> extraOnFinish){
		// Both axes scale about the view's center (0.5 relative to itself), so the view shrinks
		// toward its middle instead of toward a corner.
		ScaleAnimation scale = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
		scale.setDuration(300);
		// fillAfter keeps the view at 90% between the end of the shrink and the start of the
		// grow-back, so it does not jump back to full size in between.
		scale.setFillAfter(true);
		scale.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(onStart!=null)onStart.execute(extraOnStart);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The reverse animation also fills after, so the view stays at scale 1 and not at
				// the 0.9 left over from the first animation.
				ScaleAnimation scale = new ScaleAnimation(0.9f, 1, 0.9f, 1, Animation.RELATIVE_TO_SELF, (float) 0.5, Animation.RELATIVE_TO_SELF, (float) 0.5);
				scale.setDuration(300);
				scale.setFillAfter(true);
				v.startAnimation(scale);
				// onFinish runs in the same callback that starts the grow-back. An activity it
				// launches opens while the view is still growing back.
				if(onFinish!=null)onFinish.execute(extraOnFinish);
			}
		});
		v.startAnimation(scale);
	}
	
	/**
	 * Shorter form with no end callback.
	 */
	public static void fadeOut(AppActivity activity, final View view, final long durationMillis, final int invisibleOrGone){
		fadeOut(activity, view, durationMillis, invisibleOrGone, null);
	}
	
	/**
	 * Fades the view to transparent over durationMillis, then sets it to invisibleOrGone. The work
	 * is queued through runOnUiThread, so callers on other threads can use it. A view that is
	 * already GONE is left alone and onAnimationEnd is not called.
	 */
	public static void fadeOut(final AppActivity activity, final View view, final long durationMillis, final int invisibleOrGone, final CallBack onAnimationEnd){
		// The check only skips GONE. An INVISIBLE view still runs the fade and then gets
		// invisibleOrGone.
		if(view.getVisibility()==View.GONE) return;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The fade decelerates from opaque to transparent and runs once.
				Animation alpha=new AlphaAnimation(1.0f,0.0f);
				alpha.setInterpolator(new DecelerateInterpolator());
				alpha.setDuration(durationMillis);
				alpha.setRepeatCount(0);
				// fillAfter keeps alpha at 0 after the fade ends. A later fadeIn replaces this
				// with its own animation, which starts from 0.
				alpha.setFillAfter(true);
				alpha.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The visibility is changed only after the fade has played. Setting it
						// first would hide the view before any fade could be seen.
						view.setVisibility(invisibleOrGone);
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								view.setVisibility(invisibleOrGone);
							}
						});
						// The callback runs after the visibility change, so it sees the view
						// already hidden.
						if(onAnimationEnd!=null) onAnimationEnd.execute(null);
					}
				});
				view.startAnimation(alpha);
			}
		});
	}
	
	/**
	 * Shorter form with no end callback.
	 */
	public static void fadeIn(AppActivity activity, final View view, final long durationMillis){
		fadeIn(activity, view, durationMillis, null);
	}
	
	/**
	 * Makes the view visible and fades it from transparent to opaque over durationMillis on the UI
	 * thread. If the view is already VISIBLE, nothing happens, even when it is transparent because
	 * of an earlier fade, and onAnimationEnd is not called.
	 */
	public static void fadeIn(final AppActivity activity, final View view, final long durationMillis, final CallBack onAnimationEnd){
		if(view.getVisibility()==View.VISIBLE) return;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Visibility is set before the animation starts, because a hidden view would not
				// show the fade. The alpha of 0 at the start means the view does not flash at full
				// opacity.
				view.setVisibility(View.VISIBLE);
				Animation alpha=new AlphaAnimation(0.0f,1.0f);
				alpha.setInterpolator(new AccelerateInterpolator());
				alpha.setDuration(durationMillis);
				alpha.setRepeatCount(0);
				// fillAfter keeps the final alpha of 1 after the animation ends.
				alpha.setFillAfter(true);
				alpha.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						view.setVisibility(View.VISIBLE);
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								view.setVisibility(View.VISIBLE);
							}
						});
						// onAnimationEnd runs only after the whole fade, not when it starts.
						if(onAnimationEnd!=null)onAnimationEnd.execute(null);
					}
				});
				view.startAnimation(alpha);
			}
		});
	}
	
	/**
	 * Builds a section header: a 30x30 icon, a title, and on the right an optional button text
	 * with an icon. Only a non-null onClick makes the header tappable.
	 */
	public static View getHeaderTabView(final AppActivity activity, String urlIcon, String titleText, String btnText, String urlBtnIcon, final CallBack onClick){
		ViewGroup container = (ViewGroup) activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_header_tab"), null);
		activity.setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabIconFrame")), 30, 30);
		activity.setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabIconFrame")), 5, 0, 5, 0);
		// urlIcon and urlBtnIcon go straight to the image loader. Callers without a button pass
		// empty strings for the button text and icon.
		activity.getImageHelper().load((ImageView)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabIcon")), urlIcon);
		activity.setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabTitleContainer")), 150, 30);
		activity.setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabTitleContainer")), 45, 0, 5, 0);
		((TextView)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabTitleText"))).setText(titleText);
		activity.setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabBtnTitleContainer")), 80, 30);
		// The button text starts at offset 200 and its icon at 280, so the layout is set up for a
		// row 320 wide.
		activity.setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabBtnTitleContainer")), 200, 0, 5, 0);
		((TextView)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabBtnTitleText"))).setText(btnText);
		activity.setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabBtnIconContainer")), 30, 30);
		activity.setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabBtnIconContainer")), 280, 0, 0, 0);
		activity.getImageHelper().load((ImageView)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "headerTabBtnIcon")), urlBtnIcon);
		// Without onClick no listener is set, so sections such as BADGE show no press effect.
		if(onClick!=null){
			container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tap plays the press effect, and onClick runs as the shrink ends, with
					// null params.
					clickEffect(activity, v, null, onClick);
				}
			});
		}
		return container;
	}
	
	/**
	 * Uses a full-width 320 container and a 150-wide button.
	 */
	public static View getHeaderTabButton(AppActivity activity, String tag, String title, String iconUrl, int btnDrawable, int bgColor, boolean showDivider, final CallBack onClick){
		return LogoGrabUtils.getHeaderTabButton(activity, 320, 150, tag, title, iconUrl, btnDrawable, bgColor, showDivider, onClick);
	}
	
	/**
	 * Builds a tab-like button 42 high inside a container containerw wide. tag is attached to the
	 * root view, bgColor and btnDrawable are resource ids, and onClick runs with null params
	 * without any press effect.
	 */
	public static View getHeaderTabButton(final AppActivity activity, int containerw, int w, String tag, String title, String iconUrl, int btnDrawable, int bgColor, boolean showDivider, final CallBack onClick){
		ViewGroup container = (ViewGroup) activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_header_tab_button"), null);
		// The tag is attached to the root child, not to the returned container view.
		container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button_container_root")).setTag(tag);
		// bgColor must be a color resource id, because it is passed to getResources().getColor and
		// not used as a color value.
		container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button_container_root")).setBackgroundColor(activity.getResources().getColor(bgColor));
		container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button")).setBackgroundResource(btnDrawable);
		activity.setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button_container")), containerw, 42);
		activity.setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button")), w, 42);
		activity.setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button_icon_container")), 25, 25);
		activity.getImageHelper().load((ImageView)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button_icon")), iconUrl);
		((TextView)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button_text"))).setText(title);
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onClick!=null)onClick.execute(null);
			}
		});
		// Without the divider the view is GONE, so it takes no space in the layout.
		if(showDivider)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button_divider")).setVisibility(View.VISIBLE);
		else container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "header_tab_button_divider")).setVisibility(View.GONE);
		return container;
	}
	
	/**
	 * Inflates and returns a 200x30 button with an icon and a title. It does not attach the view
	 * to any parent and sets no click listener, so the caller must add it and wire taps.
	 */
	public static ViewGroup addButton(AppActivity activity, String url, String title){
		ViewGroup v = (ViewGroup) activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_btn_layout"), null);
		activity.setSize((ViewGroup)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "btn_container")), 200, 30);
		activity.setSize((ViewGroup)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "btn_icon_container")), 30, 30);
		activity.setMargin((ViewGroup)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "btn_icon_container")), 5, 0, 5, 0);
		activity.getImageHelper().load((ImageView)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "btn_icon_image")), url);
		activity.setSize((ViewGroup)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "btn_title_container")), 150, 30);
		activity.setMargin((ViewGroup)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "btn_title_container")), 40, 0, 0, 0);
		((TextView)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "btn_title_text"))).setText(title);
		return v;
	}
	
	/**
	 * Wraps a JSON array of image URLs in a pager adapter. Each page is a new gallery item whose
	 * image is loaded from the string at that position.
	 */
	public static TogoPagerAdapter getImageAdapter(final AppActivity activity, final JSONArray images){
		
		return new TogoPagerAdapter(images) {
			
			@Override
			public int getItemsCount() {
				// The count comes from the array captured here, so entries added to it later are
				// counted as pages.
				return images.length();
			}
			
			@Override
			public View getView(int position) throws Exception {
				ViewGroup v = (ViewGroup) activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_gallery_item"), null);
				// The URL is read from the adapter's getItems() at the page position. An index
				// past the end makes getString throw, and getView passes that on to its caller.
				String url = this.getItems().getString(position);
				activity.getImageHelper().load((ImageView)v.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "gallery_item_img")), url);
				return v;
			}
		};
	}

	/**
	 * Builds an 80x80 badge tile with 10-unit margins. When onClick is given, a tap plays the
	 * press effect and then runs onClick with params holding isActive.
	 */
	public static View getBadgeItemView(final AppActivity activity, String urlIcon, final CallBack onClick, final boolean isActive){
		ViewGroup container = (ViewGroup) activity.getLayoutInflater().inflate(CustomR.getResourceIdByName(activity.getPackageName(), "layout", "com_logograb_badge_item"), null);
		activity.setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "badge_item_container")), 80, 80);
		activity.setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "badge_item_container")), 10, 10, 10, 10);
		activity.getImageHelper().load((ImageView)container.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "badge_item_img")), urlIcon);
		if(onClick!=null){
			container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					// A new map is made for each tap, so the callback always receives the isActive
					// value fixed when the tile was built.
					param.put("isActive", isActive);
					clickEffect(activity, v, null, null, onClick, param);
				}
			});
		}
		return container;
	}

	/**
	 * Reports a missing logo name to the server as "logoName". The spinner is faded in here, but
	 * only the caller's callback can hide it again, since no other part of this method does.
	 */
	public static void sendReport(final AppActivity activity, String string, JsonObjectTaskCallback callback) {
		fadeIn(activity, activity.findViewById(CustomR.getResourceIdByName(activity.getPackageName(), "id", "spinner")), 500);
		HashMap<String, Object> parmsBrand = new HashMap<String, Object>();
		parmsBrand.put("logoName", string);
		ServerRequest brandReq = new ServerRequest(activity.getApp(), "reportMissingLogo", true, parmsBrand);
		// A JsonObjectTask is used here, while the toggles use JsonArrayTask, so callback receives
		// the response as a JSON object.
		activity.execTask(new JsonObjectTask(callback, brandReq.getUrl(), brandReq.getParams()));
	}

	/**
	 * Asks the user to sign in. The positive button opens SettingsActivity and closes the current
	 * activity; the negative button just closes the dialog. It returns as soon as the dialog is
	 * shown, and the caller's action is not run in either case.
	 */
	public static void showSignInDialog(final AppActivity activity){
		final AlertDialog.Builder signInDialogBuilder = new AlertDialog.Builder(activity);
	    signInDialogBuilder.setTitle("LogoGrab");
	    signInDialogBuilder.setMessage("This is for registered users!\nProceed to sign-in?");
			
		// Setup the positive button for the sign in dialog
		signInDialogBuilder.setPositiveButton("Sure!", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		                
		        Intent intent = new Intent(activity, SettingsActivity.class);
		        activity.startActivity(intent);
		        // The calling activity is finished, so after signing in the user does not return
		        // to the screen that showed the prompt.
		        activity.finish();
		        dialog.dismiss();        
		    }
		});
		        
		// Setup the negative button for the sign in dialog
		signInDialogBuilder.setNegativeButton("Maybe later", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
		
		        // cancel also counts as a dismiss, so the dismiss that follows has nothing left to
		        // do.
		        dialog.cancel();
		        dialog.dismiss();
		    }
		});
		 
		// Show the sign in dialog
		AlertDialog signInDialog = signInDialogBuilder.show();
				
		// The message view can be found only after show() has created the dialog's content; the
		// lookup is done afterwards so the text can be centered.
		TextView signInMessage = (TextView)signInDialog.findViewById(android.R.id.message);	
		signInMessage.setGravity(Gravity.CENTER);
		
	}
}
