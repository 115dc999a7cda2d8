/*
 * Runs the home screen, which has two modes in one activity: a home feed and a brand search
 * overlay. onCreate wires the header search bar, the grab button and the right button. onResume
 * either reruns the pending search or loads the homeFeed object, stores it on the app and rebuilds
 * the feed from it. The section builders read that stored feed, so they must run only after
 * setHomeData. The isKeyboardOpen flag follows the search bar's focus and decides what the right
 * button does, and the back key closes the search overlay before it leaves the screen.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoMenuActivity;
import com.lorvarex.togoapp.logograb.widget.CustomPopup;
import com.lorvarex.togoapp.task.JsonArrayTask;
import com.lorvarex.togoapp.task.JsonArrayTaskCallback;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;
import com.lorvarex.togoapp.utils.DebugLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends TogoMenuActivity  {

	/**
	 * Adapter of the current search. A new one is created for every search, so rows from an
	 * earlier search are never mixed in.
	 */
	private BrandAdapter search;
	/**
	 * Mirrors whether the search bar has focus, not whether the soft keyboard is actually visible.
	 */
	boolean isKeyboardOpen;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView header = (TextView) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "headerText"));
		header.setText("Home");


		ViewGroup spinner = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "spinner"));
		spinner.setVisibility(View.GONE);

        ViewGroup main = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "mainArea"));
        ViewGroup btnGoToGrabView = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "btnGoToGrabContainer"));
        this.setSize(btnGoToGrabView, 88, 88);
        ImageView btnGoToGrab = (ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "btnGoToGrab"));
        getImageHelper().load(btnGoToGrab, LogoGrabUtils.SERVER_UI_URL + "grab.png");


        View.OnClickListener onClickGrabBtn = new View.OnClickListener() {
            public void onClick(View view) {
                onGrab(view);
            }
        };
        // The listener is set on the whole sized container, so a tap anywhere in that frame starts
        // a grab, not only a tap on the image.
        findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "btnGoToGrabContainer")).setOnClickListener(onClickGrabBtn);


        ViewGroup rightFrame = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "rightBtnFrame"));
		this.setSize(rightFrame, 44, 44);

        ViewGroup headerSearchBarContainer = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "headerSearchBarContainer"));
        this.setFrame(headerSearchBarContainer, 44, 0, 232, 44);
        this.setPadding(headerSearchBarContainer, 8, 8, 8, 8);

		TextView rightBtn = (TextView) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "rightBtn"));

		this.setupTextViewIcon(rightBtn, "\ue0d0", CustomR.getResourceIdByName(getPackageName(), "style", "iconStyle"), null);


		EditText searchBox = (EditText) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "headerSearchBar"));
		searchBox.setHint(CustomR.getResourceIdByName(getPackageName(),"string", "searchBrandHint"));
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {	
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Only the search key runs a search. An empty query is still consumed by returning
				// true, so nothing else handles it, while other actions return false and keep
				// their default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					String txt = v.getText().toString();
					if(!txt.equals("")){
						initSearchLayout(txt);
					}
					return true;
				}
				return false;
			}
		});
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the text, by hand or through resetSearchLayout, closes the search
				// overlay and returns to the feed.
				if(s.toString().equals(""))
					resetSearchLayout();
			}
		});
		
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isKeyboardOpen = hasFocus;
			}
		});

		LayoutInflater inflater = getLayoutInflater();
		View brand = inflater.inflate(CustomR.getResourceIdByName(getPackageName(),"layout", "com_logograb_home_activity"), null);
		main.addView(brand);

	}

	protected void resetSearchLayout() {
		findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "searchActivityContainer")).setVisibility(View.GONE);

		EditText searchBar = (EditText) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "headerSearchBar"));
		// This guard stops a loop. setText("") fires afterTextChanged, which calls this method
		// again, and the second call finds the text already empty and skips setText.
		if(!searchBar.getText().toString().equals("")) {
			searchBar.setText("");
		}
		closeKeyboard();

	}

	protected void initSearchLayout(String txt) {

		search = new BrandAdapter(this, true);
		View searchLayout = findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "searchActivityContainer"));
		searchLayout.setVisibility(View.VISIBLE);

		ListView lvSearch = (ListView) searchLayout.findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "searchListView"));
		lvSearch.setAdapter(search);

		updateSearch(txt);
	}

	private void updateSearch(String searchText) {
		LogoGrabUtils.fadeIn(
				this,
				findViewById(CustomR.getResourceIdByName(getPackageName(),
						"id", "spinner")), 500);
		HashMap<String, Object> params = new HashMap<String, Object>();
		
		params.put("logoContentName", searchText);
		ServerRequest req =	new ServerRequest(this.getApp(), "getLogoContentBySearch", true, params);
		this.execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
			public void ok(JSONArray json) throws Exception {
				search.setJsonData(json);
				search.notifyDataSetChanged();
				LogoGrabUtils.fadeOut(HomeActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(),
						"id", "spinner")), 500, View.GONE);
			}

			public void ko(Exception e) {
				error(e);
				LogoGrabUtils.fadeOut(HomeActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(),
						"id", "spinner")), 500, View.GONE);
			}
        },req.getUrl(), req.getParams()));
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		EditText et = (EditText) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "headerSearchBar"));
		// A non-empty search bar on resume means the search overlay was in use, so the query is
		// rerun and the keyboard reopened. Otherwise the feed is reloaded.
		if(!et.getText().toString().equals("")) {
			initSearchLayout(et.getText().toString());
			openKeyboard();
		} else {
			closeKeyboard();

			LogoGrabUtils.fadeIn(
					this,
					findViewById(CustomR.getResourceIdByName(getPackageName(),
							"id", "spinner")), 500);
			// The feed is fetched on every resume, so the rows always show the latest server data.
			ServerRequest req =	new ServerRequest(this.getApp(), "homeFeed", true, null);
			this.execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
				public void ok(JSONObject json) throws Exception {
					LogoGrabUtils.fadeOut(HomeActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(),
							"id", "spinner")), 500, View.GONE);
					// The feed must be stored before setupUIView, because each section builder
					// reads it back through getApp().getHomeData().
					getApp().setHomeData(json);
					setupUIView((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "home_container")));
				}

				public void ko(Exception e) {
					// On failure the spinner is hidden at once instead of faded out. The old feed
					// rows stay in place, and a dialog with the app name and the generic error
					// text is shown.
					findViewById(CustomR.getResourceIdByName(getPackageName(),
							"id", "spinner")).setVisibility(View.GONE);
					showDialog(getString(CustomR.getResourceIdByName(getPackageName(),
							"string", "app_name")),	getString(CustomR.getResourceIdByName(getPackageName(),
									"string", "generic_error")));
				}
			}, req.getUrl(), req.getParams()));
		}

	}

	private void setupUIView(ViewGroup container) {
		// Emptying the container first keeps repeated resumes from stacking duplicate sections.
		// The calls below then add the sections in this order, ending with a blank spacer and the
		// one-time popup.
		container.removeAllViews();
		setupTrendingUI(container);
		setupExpertUsersUI(container);
		setupActionUsersUI(container);
		setupBlankSpaceAtTheEnd(container);
		setupPopup();
		
	}
	
	private void setupPopup() {
		// The preference flag is written right after the popup is set up. The popup therefore
		// appears only after the first successful feed load and never again, even after a restart,
		// because the flag is committed to shared preferences.
		if(!getApp().getPrefs().getBoolean("homePopupShown", false)) {
			CustomPopup cp = new CustomPopup(this);
			cp.setup(this, CustomPopup.PopupContentType.Home, (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "togoMenu")));
			SharedPreferences.Editor edit = getApp().getPrefs().edit();
			edit.putBoolean("homePopupShown", true);
			edit.commit();
		}
	}

	private void setupBlankSpaceAtTheEnd(ViewGroup container) {
		// An empty layout of size 320 by 93 is added after the last section, leaving blank room
		// below the last row.
		RelativeLayout rl = new RelativeLayout(this);
		container.addView(rl);
		this.setSize(rl, 320, 93);
	}

	private void setupTrendingUI(ViewGroup container) {
		
		// Each section is a header tab, whose SEE MORE callback opens the full list, followed by
		// at most two preview rows.
		container.addView(LogoGrabUtils.getHeaderTabView(this, LogoGrabUtils.SERVER_UI_URL + "row_trending.png", "TRENDING", "SEE MORE", LogoGrabUtils.ARROW_RIGHT_ICON_URL,
				new CallBack() {
					@Override
					public boolean execute(HashMap<String, Object> params)
							throws RuntimeException {
						
						Intent act = new Intent(HomeActivity.this, TrendsActivity.class);
						HomeActivity.this.startActivity(act);
							
						return false;
					}
				}));
		
		try {
			JSONArray trends = getApp().getHomeData().getJSONArray("trendingLogos");
			// Both bounds apply. With five trends only indexes 0 and 1 are shown; with one trend
			// there is a single row; with none only the header appears.
			for(int i = 0; i < trends.length() && i < 2; i++) {
				JSONObject obj = trends.getJSONObject(i);
				ViewGroup view = (ViewGroup) LogoGrabUtils.getBrandRowView(this, obj, null, true);
				container.addView(view);
			}
		} catch (JSONException e) {
			DebugLog.e(e.getMessage());
		}
	}
	
	
	private void setupExpertUsersUI(ViewGroup container) {
		container.addView(LogoGrabUtils.getHeaderTabView(this, LogoGrabUtils.SERVER_UI_URL + "row_ninja.png", "BRAND NINJAS", "SEE MORE", LogoGrabUtils.ARROW_RIGHT_ICON_URL, new CallBack() {
			@Override
			public boolean execute(HashMap<String, Object> params)
					throws RuntimeException {
				Intent act = new Intent(HomeActivity.this, UserActivity.class);
				// The activity type is passed as the enum ordinal. UserActivity must read it back
				// by ordinal, so reordering UserActivityType would change which list opens.
				act.putExtra("type", UserActivity.UserActivityType.BrandNinja.ordinal());
				HomeActivity.this.startActivity(act);
				
				return false;
			}
		}));
		
		try {
			JSONArray expertUsers = getApp().getHomeData().getJSONArray("expertUsers");
			for(int i = 0; i < expertUsers.length() && i < 2; i++) {
				JSONObject obj = expertUsers.getJSONObject(i);
				ViewGroup view = (ViewGroup) LogoGrabUtils.getUserExpertRowView(this, obj, i, null, container);
				container.addView(view);
			}
		} catch (JSONException e) {
			DebugLog.e(e.getMessage());
		}
	}
	
	private void setupActionUsersUI(ViewGroup container) {
		container.addView(LogoGrabUtils.getHeaderTabView(this, LogoGrabUtils.SERVER_UI_URL + "row_user.png", "USER ACTIVITIES", "SEE MORE", LogoGrabUtils.ARROW_RIGHT_ICON_URL, new CallBack() {
			@Override
			public boolean execute(HashMap<String, Object> params)
					throws RuntimeException {
				
				Intent act = new Intent(HomeActivity.this, UserActivity.class);
				act.putExtra("type", UserActivity.UserActivityType.UserActivity.ordinal());
				HomeActivity.this.startActivity(act);
				
				return false;
			}
		}));

		try {
			// Follows the same pattern as the experts section, using the userActivity array and
			// opening UserActivity in its UserActivity mode.
			JSONArray userActivities = getApp().getHomeData().getJSONArray("userActivity");
			for(int i = 0; i < userActivities.length() && i < 2; i++) {
				JSONObject obj = userActivities.getJSONObject(i);
				ViewGroup view = (ViewGroup) LogoGrabUtils.getUserExpertRowView(this, obj, i, null, container);
				container.addView(view);
			}
		} catch (JSONException e) {
			DebugLog.e(e.getMessage());
		}

	}
	
	public void onGrab(View view) {

        // Home is finished after GrabActivity is started, so going back from the grab screen does
        // not return to this instance.
        Intent intent = new Intent(this, GrabActivity.class);
        this.startActivity(intent);
        this.finish();
    }
	
	public void onRightBtn(View view) {
		super.onRightBtn(view);
		// With the search bar focused, the button closes an open result overlay, or otherwise only
		// hides the keyboard. With the bar unfocused, the button focuses it and shows the
		// keyboard.
		if(isKeyboardOpen) {
			if(findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "searchActivityContainer")).isShown()) {
				resetSearchLayout();
			} else {
				closeKeyboard();
			}
		}else{
			openKeyboard();
		}
		
	}
	protected void openKeyboard() {
		// Focus is requested first so that the focus listener sets isKeyboardOpen and the soft
		// input targets the focused search bar.
		findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar")).requestFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar")), 0);
		
	}
	
	protected void closeKeyboard() {
		// Close the keyboard
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    mgr.hideSoftInputFromWindow(findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar")).getWindowToken(), 0);
	    // Moving focus to the bar's container takes it off the search bar, which makes the focus
	    // listener clear isKeyboardOpen.
	    findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBarContainer")).requestFocus();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the search overlay, and only leaves the activity when no overlay is
		// showing.
		if(findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "searchActivityContainer")).isShown()) {
			resetSearchLayout();
		} else {
			super.onBackPressed();
		}
	}

}
