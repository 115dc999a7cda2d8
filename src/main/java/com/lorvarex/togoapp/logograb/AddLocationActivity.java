/*
 * Lets the user attach a location to a logo content item. It reads logoContentId from the
 * launching intent, inflates a search layout into the inherited mainArea container, and wires both
 * a search icon and the keyboard's search action to searchLocation. That method queries
 * addLocations and loads the returned JSON array into a LocationAdapter. Tapping a row reads its
 * id and calls addLocation, which posts the pair to locationSellsLogo and closes the screen from
 * the success dialog's callback. The shared spinner is faded in before each request and faded out
 * in both callbacks.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.task.JsonArrayTask;
import com.lorvarex.togoapp.task.JsonArrayTaskCallback;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddLocationActivity extends TogoBackActivity {
	
	private ListView listView = null;
	private LocationAdapter adapter = null;
	/**
	 * Id of the logo content received in the intent extras, sent with every addLocation request.
	 */
	private int logoContentId;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The spinner starts hidden and is faded in only while a request is running.
		findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ).setVisibility(View.GONE);
		
		((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText(
				"Add Location"
			);
		
		Bundle extras = getIntent().getExtras();
		logoContentId = extras.getInt("logoContentId");
		
		adapter = new LocationAdapter(this);

		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent and then attached to mainArea below, so the list and search
		// bar are looked up in this view rather than in the activity.
		final View view = inflater.inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_add_location_activity_layout"), null);

		listView =(ListView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "addLocationListView"));

		((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"))).addView(view);
		
		listView.setAdapter( adapter ); 
		
		setSize( (ViewGroup) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBarContainer") ), 276, 44);
		setPadding( view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBarContainer") ), 5, 5, 5, 5);
		
		setFrame( (ViewGroup) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "addLocationSearchBtnContainer") ), 276, 0, 44, 44);
		// The icon callback reads the search bar when it is clicked, so it sees the current text.
		// An empty field sends no request, but text made only of spaces still does.
		setupTextViewIcon( (TextView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "addLocationSearchBtn") ), "\ue0d0", CustomR.getResourceIdByName(getPackageName(), "style", "iconStyle"),
			new CallBack(){
			
			@Override
			public boolean execute(HashMap<String, Object> params) throws RuntimeException {
				EditText searchText = (EditText) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar"));
				String txt = searchText.getText().toString();
				if (!txt.equals("")){
					searchLocation(txt);
				}
				return false;
			}
			
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// The row's item is cast to JSONObject, and its id field becomes the locationId
		    	// passed to addLocation.
		    	final JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
		    	
		    	LogoGrabUtils.clickEffect(AddLocationActivity.this, view, null, new CallBack(){
						@Override
						public boolean execute(HashMap<String, Object> params) throws RuntimeException {
							// getInt throws JSONException when id is missing or not numeric. The
							// exception then goes to error and a generic dialog is shown, and no
							// request is sent.
							try{
								AddLocationActivity.this.addLocation( item.getInt("id") );
							}catch(JSONException e){
								AddLocationActivity.this.error(e);
								AddLocationActivity.this.showError();
							}
							
							return false;
						}
			    		
			 		}
		    	);
		    }
		});
		
		EditText searchText = (EditText) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar"));
		searchText.setHint(CustomR.getResourceIdByName(getPackageName(), "string", "searchLocationHint" ));
		
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // Only the keyboard search action is handled. It returns true even for empty text
		        // so the event is consumed, while other actions return false and fall through to
		        // default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	String txt = v.getText().toString();
		        	if (!txt.equals("")){
		        		searchLocation(txt);
		        	}
		            return true;
		        }
		        return false;
		    }
		});
	}
	
	/**
	 * Hides the keyboard, shows the spinner and queries addLocations with the text under
	 * LocationNameQuery. On success the returned array replaces the adapter's data and
	 * notifyDataSetChanged redraws the list. On failure the previous results stay visible. Both
	 * callbacks fade the spinner out, so it is cleared whichever one runs.
	 */
	protected void searchLocation(String txt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar") ).getWindowToken(), 0);
		
		LogoGrabUtils.fadeIn(this, findViewById( CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ), 500 );
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("LocationNameQuery", txt);
		
		final ServerRequest req = new ServerRequest(getApp(), "addLocations", true, params);
		execTask( new JsonArrayTask( new JsonArrayTaskCallback(){
				
				@Override
				public void ok(JSONArray json) throws Exception {
					adapter.setJsonData(json);
					adapter.notifyDataSetChanged();
					LogoGrabUtils.fadeOut(AddLocationActivity.this, findViewById( CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ), 500, View.GONE );
				}

				@Override
				public void ko(Exception e) {
					error(e);
					LogoGrabUtils.fadeOut(AddLocationActivity.this, findViewById( CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ), 500, View.GONE );
				}

				
			},
		req.getUrl(), req.getParams() ) );
	}

	protected void onResume(){
		super.onResume();
		
	}
	
	/**
	 * Posts the chosen location with this screen's logoContentId and a fixed
	 * locationSellsLogoRating of 1. On success the spinner fades and a locationAdded dialog
	 * appears whose callback finishes the activity. On failure only error and the fade run, so the
	 * user stays on the list and can pick again.
	 */
	private void addLocation( int locationId ){
		LogoGrabUtils.fadeIn(this, findViewById( CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ), 500 );
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("locationId", locationId );
		params.put("logoContentId", logoContentId );
		params.put("locationSellsLogoRating", 1 );
		
		final ServerRequest req = new ServerRequest(getApp(), "locationSellsLogo", true, params);
		execTask( new JsonObjectTask( new JsonObjectTaskCallback(){
				
				@Override
				public void ok(JSONObject json) throws Exception {
					LogoGrabUtils.fadeOut(AddLocationActivity.this, findViewById( CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ), 500, View.GONE );
					
					showDialog(
						getString(
								 CustomR.getResourceIdByName(getPackageName(), "string", "locationAdded")	
							), new CallBack(){
									
								@Override
								public boolean execute(HashMap<String, Object> params) throws RuntimeException {
									finish();
									return false;
								}
									
							}
						);
				}

				@Override
				public void ko(Exception e) {
					error(e);
					LogoGrabUtils.fadeOut(AddLocationActivity.this, findViewById( CustomR.getResourceIdByName(getPackageName(), "id", "spinner") ), 500, View.GONE );
				}

				
			},
		req.getUrl(), req.getParams() ) );
	}
	
	/**
	 * Shows the generic_error string in a dialog with no callback, so the activity stays open.
	 */
	private void showError(){
		showDialog(
			getString(
					 CustomR.getResourceIdByName(getPackageName(), "string", "generic_error")	
				)
		);
	}
	
}
