/*
 * Shows one brand's logo content, identified by the logoContentId extra, and lets the user share
 * it, open it on a map, read and add comments, favourite it and follow its actions. Every onResume
 * rebuilds brand_container with empty gallery and action blocks and header buttons, then sends
 * getLogoContent; on success the JSON is stored in item and the setup methods fill the screen from
 * it. The field item is the shared state read by the share icon, map button, action rows and
 * favourite icon, so these do nothing or fail until a load has succeeded. Results from
 * EditActivity return through onActivityResult, which posts a comment or sends a scan report. The
 * isCommentAdded flag lets the onResume that follows a posted comment skip the rebuild, so the
 * inserted row is kept.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.logograb.widget.CustomPopup;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;
import com.lorvarex.togoapp.utils.DebugLog;
import com.lorvarex.togoapp.utils.gallery.TogoViewPagerLayout;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandActivity extends TogoBackActivity{

	/**
	 * Distinguishes the comment editor's result from GRAB_REQUEST in onActivityResult.
	 */
	private static final int ADD_COMMENT_REQUEST_CODE = 11;
	/**
	 * Tag of the add comment header button; addCommentOkUIUpdate scans the container's children
	 * for it to find where a new comment goes.
	 */
	private static final String ADD_COMMENT_TAG = "AddCommentHeaderTag";
	/**
	 * Tag given to the find nearby header button.
	 */
	private static final String FIND_NEARBY_TAG = "FindNearbyHeaderTag";
	private TogoViewPagerLayout pager;
	/**
	 * Whether the action rows are shown; the action header's click handler reads it to choose
	 * between openActionMenu and closeActionMenu.
	 */
	private boolean isActionOpen;
	/**
	 * Set when a comment result is accepted so the next onResume keeps the current views instead
	 * of rebuilding them.
	 */
	private boolean isCommentAdded;
	/**
	 * Null until the first getLogoContent succeeds and replaced on every later successful load.
	 */
	private JSONObject item;
	private int logoContentId;
	/**
	 * When true, the gallery shows an alert icon that leads to reporting the scan or claiming the
	 * logo.
	 */
	private boolean fromScan;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; Bundle.getInt gives 0 when the key is missing.
		logoContentId=getIntent().getExtras().getInt("logoContentId");
		// Defaults to false, so the alert icon is hidden unless the caller sets it.
		fromScan=getIntent().getBooleanExtra("fromScan", false);
		String name=getIntent().getExtras().getString("name");
		
		//update white header title
		((TextView)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText(name);
		
		//update header right btn
		setupTextViewIcon((TextView)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "rightBtn")), 
				"\ue12c", CustomR.getResourceIdByName(getPackageName(), "style", "iconStyle"),
				new CallBack() {
					@Override
					public boolean execute(HashMap<String, Object> params)	throws RuntimeException {
						// This reads item, which is set only when a getLogoContent request
						// succeeds; before that the tap does nothing.
						try {
							//open share
							if(item!=null) shareUrl(item.getString("shareUrl"));
						} catch (JSONException e) {
							error(e);
						}
						return false;
					}
				});
		
		// The brand layout is added to mainArea once here; the data inside is rebuilt by
		// updateDataUI on each resume.
		ViewGroup mainArea=(ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"));
		View brand=getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_brand_activity"), null);
		mainArea.addView(brand);
		// Starts cleared so the first onResume loads the data.
		isCommentAdded=false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Android delivers onActivityResult before onResume, so a flag set there is seen here;
		// reloading now would discard the newly inserted comment row, and resetting lets later
		// resumes reload again.
		if(isCommentAdded){
			isCommentAdded=false;
		}else{
			updateDataUI((ViewGroup)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_container")));
		}
	}

	private static final int GRAB_REQUEST=300;
	
	/**
	 * Rebuilds the container from scratch, and the order of addView calls fixes the vertical
	 * order: gallery, action block, find nearby button, comments header, add comment button. The
	 * comment, ambassador and ninja views added after the request succeeds are appended below
	 * these, so the add comment button sits directly above the comment rows.
	 */
	private void updateDataUI(final ViewGroup container) {
		// Clears the previous load's views so repeated resumes do not stack duplicate sections.
		container.removeAllViews();
		View gallery=getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_brand_gallery"), null);
		container.addView(gallery);
		// The pager field is switched to the freshly inflated gallery, which setupGalleryView
		// configures after the request returns.
		pager=(TogoViewPagerLayout) container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "pager"));
		setSize(pager, 320, 180);
		View action=getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_brand_detail_action"), null);
		container.addView(action);
		container.addView(LogoGrabUtils.getHeaderTabButton(this, FIND_NEARBY_TAG, "Find nearby", LogoGrabUtils.SERVER_UI_URL+"btn_map.png", 
				CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_bg_find_nearby_header"), 
				CustomR.getResourceIdByName(getPackageName(), "color", "red_icon_stroke"),false,
				new CallBack() {
					@Override
					public boolean execute(HashMap<String, Object> params)	throws RuntimeException {
						openMapView();
						return false;
					}
				}));
		container.addView(LogoGrabUtils.getHeaderTabView(this, LogoGrabUtils.SERVER_UI_URL+"row_comments.png", "COMMENTS", 
				"SEE MORE", LogoGrabUtils.ARROW_RIGHT_ICON_URL, new CallBack() {
					
					@Override
					public boolean execute(HashMap<String, Object> params) throws RuntimeException {
						Intent act=new Intent(BrandActivity.this, CommentActivity.class);
						act.putExtra("logoContentId", logoContentId);
						startActivity(act);
						return false;
					}
				}));
		container.addView(LogoGrabUtils.getHeaderTabButton(this, ADD_COMMENT_TAG, "Add comment", LogoGrabUtils.SERVER_UI_URL+"btn_comments.png", 
				CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_bg_add_comment_header"), 
				CustomR.getResourceIdByName(getPackageName(), "color", "white"),true,
				new CallBack() {
					@Override
					public boolean execute(HashMap<String, Object> params)	throws RuntimeException {
						openAddComment();
						return false;
					}
				}));
		
		// The spinner is faded out in both the ok and the ko callbacks, so it never stays up after
		// the request ends.
		LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")),500);
		HashMap<String, Object> param=new HashMap<String, Object>();
		param.put("logoContentId", logoContentId);
		ServerRequest req=new ServerRequest(getApp(), "getLogoContent", true, param);
		execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
			
			@Override
			public void ok(JSONObject json) throws Exception {
				// Stored before the setup calls because each of them reads item rather than the
				// json argument.
				item=json;
				LogoGrabUtils.fadeOut(BrandActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")),
						500, View.GONE);
				setupGalleryView(container);
				setupActionView(container);
				setupComments(container);
				setupAmbassadorView(container);
				setupNinjasView(container);
				// Runs last, after the content views are in place.
				setupPopup();
			}
			
			@Override
			public void ko(Exception e) {
				// On failure item keeps its previous value, and the freshly rebuilt sections stay
				// unfilled.
				error(e);
				LogoGrabUtils.fadeOut(BrandActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")),
						500, View.GONE);
			}
		}, req.getUrl(), req.getParams()));
		
	}

	/**
	 * Shows the popup on the first successful load only; the brandPopupShown preference remembers
	 * it across launches.
	 */
	private void setupPopup() {
		if(!getApp().getPrefs().getBoolean("brandPopupShown", false)){
			CustomPopup cp=new CustomPopup(this);
			cp.setup(this, CustomPopup.PopupContentType.ResultButton,
						(ViewGroup)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea")));
			SharedPreferences.Editor edit=getApp().getPrefs().edit();
			edit.putBoolean("brandPopupShown", true);
			// commit writes the preference synchronously, so the flag is stored before the next
			// load can check it.
			edit.commit();
		}
	}

	/**
	 * Optional section: when the ambassador key is absent nothing is added; otherwise a header and
	 * the user view are appended below the comment rows.
	 */
	protected void setupAmbassadorView(ViewGroup container) {
		if(item.has("ambassador")){
			try {
				container.addView(LogoGrabUtils.getHeaderTabView(this, LogoGrabUtils.SERVER_UI_URL+"row_user.png", 
						"AMBASSADOR", "", "", null ));
				container.addView(LogoGrabUtils.getUserView(this, 
						item.getJSONObject("ambassador"), null));
			} catch (JSONException e) {
				error(e);
			}
		}
	}

	/**
	 * Same as the ambassador section but for the expert key, shown under the NINJA header.
	 */
	protected void setupNinjasView(ViewGroup container) {
		if(item.has("expert")){
			try {
				container.addView(LogoGrabUtils.getHeaderTabView(this, LogoGrabUtils.SERVER_UI_URL+"row_user.png", 
						"NINJA", "", "", null));
				container.addView(LogoGrabUtils.getUserView(this, 
						item.getJSONObject("expert"), null));
			} catch (JSONException e) {
				error(e);
			}
		}
	}

	

	private void openMapView() {
		// The map needs the brand's content; until it has loaded the tap does nothing.
		if(item==null) return;
		Intent act=new Intent(BrandActivity.this, MapActivity.class);
		act.putExtra("item", item.toString());
		startActivity(act);
	}

	/**
	 * Opens the editor in comment mode; its result returns to onActivityResult under
	 * ADD_COMMENT_REQUEST_CODE.
	 */
	private void openAddComment() {
		Intent act=new Intent(this, EditActivity.class);
		act.putExtra("type", EditActivity.EditType.comment.ordinal());
		startActivityForResult(act, ADD_COMMENT_REQUEST_CODE);
		// Passing 0 as the exit animation means only the incoming editor slides up.
		overridePendingTransition(CustomR.getResourceIdByName(getPackageName(), "anim", "com_logograb_slide_up_activity"),
				0);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode==ADD_COMMENT_REQUEST_CODE){
			if(resultCode==RESULT_OK){
				// Without a logged in user the comment is not sent and isCommentAdded stays false,
				// so the following onResume rebuilds the screen.
				if(getApp().getUserLoggedId()==null){
					LogoGrabUtils.showSignInDialog(this);
					return;
				}			
				// Set before the request starts so the onResume that follows this callback skips
				// the rebuild whatever the request's outcome.
				isCommentAdded=true;
				HashMap<String, Object> param=new HashMap<String, Object>();
				if(data.getExtras()!=null && data.getExtras().containsKey("message"))
					param.put("mobileUserComment", data.getExtras().getString("message"));
				if(data.getExtras()!=null && data.getExtras().containsKey("mood"))
					param.put("mobileUserCommentMood", data.getExtras().getInt("mood"));
				
				DebugLog.v("onResult paramLength="+param.size());
				// Only message and mood can be in param at this point, so nothing is sent when the
				// editor returned neither; for example a message alone gives size 1 and is sent.
				if(param.size()>0){
					//send comment
					param.put("logoContentId", logoContentId);
					ServerRequest req=new ServerRequest(getApp(), "addComment", true, param);
					findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).setVisibility(View.VISIBLE);
					execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
						
						@Override
						public void ok(JSONObject json) throws Exception {
							// The server's response JSON is rendered as the new comment row.
							addCommentOkUIUpdate(json);
							findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).setVisibility(View.GONE);
						}
						
						@Override
						public void ko(Exception e) {
							error(e);
							findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).setVisibility(View.GONE);
						}
					}, req.getUrl(),req.getParams()));
				}
			}
		}else if(requestCode==GRAB_REQUEST){
			// Only a successful result with a non-empty message sends a report; an empty message
			// is ignored.
			if(resultCode==RESULT_OK && data!=null && data.getExtras()!=null && data.hasExtra("message")
					&& !data.getExtras().getString("message").equals("")){
				LogoGrabUtils.sendReport(this, data.getExtras().getString("message"), new JsonObjectTaskCallback() {
					
					@Override
					public void ok(JSONObject json) throws Exception {
						LogoGrabUtils.fadeOut(BrandActivity.this,findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")),500,View.GONE);
					}
					
					@Override
					public void ko(Exception e) {
						LogoGrabUtils.fadeOut(BrandActivity.this,findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")),500,View.GONE);
						error(e);
					}
				});
			}
		}
	}

	/**
	 * The parameter item shadows the field, so the row is built from the server response, not the
	 * brand content. For example with children gallery 0, action 1, find nearby 2, comments header
	 * 3 and add comment 4, the loop stops at 4 and the row goes in at 5, above the older comments.
	 * It relies on the tagged header being present in brand_container.
	 */
	protected void addCommentOkUIUpdate(JSONObject item) {
		ViewGroup brand_container=(ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_container"));
		// find the add comment header and insert the new comment right below it
		int i;
		for (i = 0; i <brand_container.getChildCount(); i++) {
			if(brand_container.getChildAt(i).getTag()!=null && brand_container.getChildAt(i).getTag().toString().equals(ADD_COMMENT_TAG))
				break;
		}
		ViewGroup v=(ViewGroup) LogoGrabUtils.getCommentRowView(this, item, null, null, null);
		brand_container.addView(v, ++i);
		// The row is added hidden and then handed to fadeIn for 500.
		v.setVisibility(View.GONE);
		LogoGrabUtils.fadeIn(this, v,500);
	}
	
	/**
	 * Shows at most the first two comments from userComments; both row callbacks call
	 * updateDataUI, which rebuilds the whole container and sends getLogoContent again.
	 */
	protected void setupComments(final ViewGroup container) {
		if(item.has("userComments")){
			try {
				JSONArray arr=item.getJSONArray("userComments");
				// The i<2 bound caps the rows, so an array of five comments shows entries 0 and 1,
				// and an empty array adds none.
				for (int i = 0; i < arr.length() && i<2; i++) {
					final JSONObject obj=arr.getJSONObject(i);
					ViewGroup v=(ViewGroup)LogoGrabUtils.getCommentRowView(this, obj, null, 
							new CallBack() {
								
								@Override
								public boolean execute(HashMap<String, Object> params) throws RuntimeException {
									updateDataUI(container);
									return false;
								}
							},new CallBack() {
								
								@Override
								public boolean execute(HashMap<String, Object> params) throws RuntimeException {
									updateDataUI(container);
									return false;
								}
							});
					container.addView(v);
				}
			} catch (JSONException e) {
				error(e);
			}
		}
	}

	/**
	 * Fills two areas from brandActions: a header strip of small icons, capped at three social and
	 * five other actions taken in array order, and a collapsible list with a clickable row for
	 * every action whatever the caps. The list starts collapsed, and tapping the header toggles
	 * it.
	 */
	private void setupActionView(final ViewGroup container) {
		((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_icon_container"))).removeAllViews();
		setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_icon_container")),
				290, 40);
		setPadding(container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_icon_container")),
				10, 10, 10, 10);
		int normalActionCount=0;
		int socialActionCount=0;
		JSONArray aIcon;
		try {
			aIcon=item.getJSONArray("brandActions");
			for (int i = 0; i < aIcon.length(); i++) {
				final JSONObject actionObject = aIcon.getJSONObject(i);
				// The two counters cap each group separately; for actions social, social, social,
				// social, web the first three social icons and the web icon are shown, the fourth
				// social is skipped, and all five still get rows.
				if((actionObject.getString("typeGroup").equals("social") && socialActionCount<3) || 
						(!actionObject.getString("typeGroup").equals("social") && normalActionCount<5)){
					
					if(actionObject.getString("typeGroup").equals("social"))
						socialActionCount++;
					else
						normalActionCount++;
					
					
					// Each icon sits in its own 20 by 20 frame with small horizontal margins, and
					// the image fills the frame.
					FrameLayout l=new FrameLayout(this);
					ImageView iv=new ImageView(this);
					((LinearLayout)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_icon_container"))).addView(l);
					setSize(l, 20, 20);
					setMargin(l, 2, 0, 2, 0);
					l.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
					getImageHelper().load(iv,actionObject.getString("iconUrl"));
				}
				
				// This row is built for every action, including those whose header icon was
				// skipped by the caps.
				ViewGroup actionRow=(ViewGroup)getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_brand_detail_action_row"), null);
				
				setSize((ViewGroup)actionRow.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "actionItemIconFrame")),
						30, 30);
				
				setSize((ViewGroup)actionRow.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "actionItem")),
						320, 40);
				
				setMargin((ViewGroup)actionRow.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "actionItemIconFrame")),
						5, 0, 5, 0);	
				getImageHelper().load(
						(ImageView)actionRow.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "actionItemIcon")),
						aIcon.getJSONObject(i).getString("iconUrl"));
				setSize((ViewGroup)actionRow.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "actionItemContentContainer")),
						270, 30);
				// name is optional, but typeDescription is read with getString, which throws
				// JSONException when missing and ends the loop through the outer catch, so later
				// actions get no rows.
				if(actionObject.has("name"))
					((TextView)actionRow.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "actionItemContentTitleText"))).setText(actionObject.getString("name"));
				((TextView)actionRow.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "actionItemContentDescText"))).setText(actionObject.getString("typeDescription"));
				((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_row_container"))).addView(actionRow);
				// If the action has requiresSignin 1 and no user is logged in, the sign in dialog
				// is shown; otherwise a visit is recorded and actionUrl is opened in a viewing
				// activity.
				actionRow.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try 
						{
							// getInt throws if requiresSignin is missing; the catch below reports
							// it through error and nothing opens.
							boolean needsToSignIn = actionObject.getInt("requiresSignin") == 1 && getApp().getUserLoggedId() == null;
							if (needsToSignIn) {
								LogoGrabUtils.showSignInDialog(BrandActivity.this);
							} 
							else {
								HashMap<String, Object> params = new HashMap<String, Object>();
								int customButtonId = actionObject.getInt("customButtonId");
								// The ids are sent as strings.
								params.put("customButtonId", Integer.toString(customButtonId));
								long customButtonTypeId = actionObject.getLong("customButtonTypeId");
								params.put("customButtonTypeId", Long.toString(customButtonTypeId));
								// Reads the brand content field item, not the action, so the visit
								// is tied to the current content load.
								int logoContentVisitId = item.getInt("logoContentVisitId");
								params.put("logoContentVisitId", Integer.toString(logoContentVisitId));
								ServerRequest req = new ServerRequest(getApp(), "putCustomButtonVisit", true, params);
								// Both callbacks are empty, so the visit record's outcome is
								// ignored and the URL opens without waiting for it.
								execTask(new JsonObjectTask(new JsonObjectTaskCallback()
								{
									@Override
									public void ok(JSONObject json) throws Exception { }
									@Override
									public void ko(Exception e) { }
								}, req.getUrl(), req.getParams()));
								
								String url = actionObject.getString("actionUrl");
								// startActivity throws ActivityNotFoundException when nothing can
								// view the URI; the catch below passes it to error.
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
							}
						}
						catch (Exception e)
						{
							error(e);
						}
					}
				});
			}
		} catch (JSONException e) {
			// A missing or malformed brandActions stops adding rows, but the code after this still
			// sizes the expand icon and wires the header toggle.
			error(e);
		}
		
		//add expand close icon
		setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_expand_icon_container")),
				40, 40);
		
		setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_expand_icon_container")),
				295, 0, 5, 0);
		
		// The whole header acts as the toggle, with isActionOpen choosing the direction.
		container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_container")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isActionOpen){
					closeActionMenu(container);
				}else{
					openActionMenu(container);
				}
			}
		});
		
		// Starts collapsed, which also loads the down arrow and fades the icon strip in.
		closeActionMenu(container);
	}

	/**
	 * Shows the rows, switches to the up arrow and fades the icon strip to INVISIBLE so it keeps
	 * its space in the header.
	 */
	protected void openActionMenu(ViewGroup container) {
		isActionOpen=true;
		container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_row_container")).setVisibility(View.VISIBLE);
		getImageHelper().load((ImageView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_expand_icon_image")), 
				LogoGrabUtils.BTN_ARROW_UP);
		LogoGrabUtils.fadeOut(this, 
				container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_icon_container")), 
				500, View.INVISIBLE);
	}

	/**
	 * The reverse of openActionMenu: rows become GONE and take no space, the down arrow returns
	 * and the icon strip fades back in.
	 */
	protected void closeActionMenu(ViewGroup container) {
		isActionOpen=false;
		container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_row_container")).setVisibility(View.GONE);
		getImageHelper().load((ImageView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_expand_icon_image")), 
				LogoGrabUtils.BTN_ARROW_DOWN);
		LogoGrabUtils.fadeIn(this, 
				container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_detail_action_header_icon_container")), 
				500);
	}

	/**
	 * Sets up the pager with one page per entry of brandPhotos plus the title icon, favourite
	 * icon, the alert icon when fromScan is set, and the description. brandPhotos is required:
	 * without it JSONException skips everything after the pager setup.
	 */
	private void setupGalleryView(final ViewGroup container) {
		
		try {
			pager.setup(item.getJSONArray("brandPhotos").length(), 
					LogoGrabUtils.getImageAdapter(this, item.getJSONArray("brandPhotos")),
					null, 0, 
					CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_page_circle"), 
					CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_circle_on"), 
					CustomR.getResourceIdByName(getPackageName(), "drawable", "com_logograb_circle_off"));
			setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_title_icon_container")), 
					75, 75);
			setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_title_icon_container")), 
					10, 5, 0, 0);
			
			if(item.has("icoUrl"))
				getImageHelper().load((ImageView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_title_icon_image")), 
								item.getString("icoUrl"));
			
			setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_favorite_icon_container")), 
					50, 50);
			setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_favorite_icon_container")), 
					270, 0, 0, 0);
			
			// isFavourite is also required; the same test on it picks both this icon and, in the
			// click handler below, which favourite call runs.
			if(item.getInt("isFavourite")==0){
				getImageHelper().load((ImageView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_favorite_icon_image")), 
						LogoGrabUtils.FAVORITE_BTN_URL_ON);
			}else{
				getImageHelper().load((ImageView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_favorite_icon_image")), 
						LogoGrabUtils.FAVORITE_BTN_URL_OFF);
			}
			
			container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_favorite_icon_container")).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						// Reads item at tap time rather than a value captured during setup.
						if(item.getInt("isFavourite")==0)
							LogoGrabUtils.removeToFavorite(BrandActivity.this, item,
									(ImageView)v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_favorite_icon_image")));
						else
							LogoGrabUtils.addToFavorite(BrandActivity.this, item,
									(ImageView)v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_favorite_icon_image")));
					} catch (JSONException e) {
						error(e);
					}
				}
			});
			
			//update alert icon
			if(fromScan){
				setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_alert_icon_container")), 
						50, 50);
				setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_alert_icon_container")), 
						270, 60, 0, 0);
				
				setupTextViewIcon((TextView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_alert_icon")), 
						"\uf071", 
						CustomR.getResourceIdByName(getPackageName(), "style", "iconStyleRed")
						,null);
				
				container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_alert_icon_container")).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The first callback opens the report editor and the second shows the
						// claim text; null leaves Cancel with no action.
						showDialog(null, getString(CustomR.getResourceIdByName(getPackageName(), "string", "logo_mismatch")),"Report Incorrect Scan", "Claim logo", "Cancel", new CallBack() {
							
							@Override
							public boolean execute(HashMap<String, Object> params) throws RuntimeException {
								showSendReport();
								return false;
							}
						}, new CallBack() {
							
							@Override
							public boolean execute(HashMap<String, Object> params) throws RuntimeException {
								showClaimLogo();
								return false;
							}
						}, null,true);
					}
				});
				
			}
			
			
			setSize((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_text_container")), 
					300, 30);
			setMargin((ViewGroup)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_text_container")), 
					10, 130, 10, 0);
			// description is optional; without it the text view keeps whatever the layout gives
			// it.
			if(item.has("description"))
			((TextView)container.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "brand_gallery_text"))).setText(item.getString("description"));
			
		} catch (JSONException e) {
			error(e);
		}
	}


	/**
	 * Opens the editor in report mode; a non-empty message it returns is sent from
	 * onActivityResult under GRAB_REQUEST.
	 */
	protected void showSendReport() {
	   	Intent act=new Intent(this, EditActivity.class);
	   	act.putExtra("type", EditActivity.EditType.grabReport.ordinal());
	   	startActivityForResult(act, GRAB_REQUEST);
	}

	protected void showClaimLogo() {
		// getString with an argument formats the claim_logo string with logoContentId before it is
		// shown.
		showDialog(getString(CustomR.getResourceIdByName(getPackageName(), "string", "claim_logo"),logoContentId));
	}
	
}
