/*
 * Shows a map of places tied to one item passed in the launching intent, and lets the user search
 * for places and report that a place sells it. onCreate builds the header search bar and logo
 * frame, reads the item's id into logoContentId and obtains the map once. onResume then either
 * reruns a pending search or fetches the item's locations into poisData and draws one marker per
 * entry. A marker tap finds its entry in poisData through the id stored as the marker title, shows
 * an HTML detail panel, and offers a link to an external map app and a rating prompt. A tapped
 * search result posts a "locationSellsLogo" request and closes the activity from the confirmation
 * dialog's callback.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorvarex.togoapp.TogoBackActivity;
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

public class MapActivity extends TogoBackActivity {

    /**
     * Used once, with the app's stored coordinates, for the first camera position in setUpMap.
     */
    private static final float DEFAULT_ZOOM = 8;
    /**
     * Stays null until the fragment supplies a map. setUpMapIfNeeded only assigns it when it is
     * null, so the map listeners are attached once per activity instance.
     */
    private GoogleMap mMap;
    /**
     * Holds the last array returned by the "locations" request. findPoisById and initPOI both read
     * it, so marker lookups depend on that load having completed in onResume.
     */
    private JSONArray poisData;
    /**
     * The item's id, sent as logoContentId in every request this activity makes; it stays 0 if the
     * item JSON fails to parse before "id" is read.
     */
    private int logoContentId;
    /**
     * Replaced with a new adapter each time the search panel opens; searchLocation's callback
     * fills whichever adapter is current when the response arrives.
     */
    private LocationAdapter adapter = null;
    private JSONObject item;
    /**
     * Follows the search box focus; onRightBtn uses it to decide between opening and closing the
     * keyboard.
     */
    boolean isKeyboardOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map layout goes into the parent's mainArea container, so its views are reachable
        // both through v.findViewById and through the activity's findViewById, and both forms are
        // used below.
        View v = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_map_layout"), null);
        ((ViewGroup)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"))).addView(v);

        try {
            // The "item" extra is a JSON string. A parse failure is passed to error and the rest
            // of the setup still runs.
            item = new JSONObject(getIntent().getExtras().getString("item"));
            logoContentId =  item.getInt("id");
            ((TextView)findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText(item.getString("name"));
        } catch (JSONException e) {
            error(e);
        }

        findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBarContainer")).setVisibility(View.VISIBLE);
        // The numbers are passed to the parent's setFrame and setPadding helpers, which decide how
        // they are turned into on-screen sizes.
        setFrame((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBarContainer")), 44, 0, 232, 44);
        setPadding(findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBarContainer")), 8, 8, 8, 8);
        // The right header button gets an icon glyph in the icon style; its taps are handled in
        // onRightBtn.
        setupTextViewIcon((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "rightBtn")),
                "\ue0d0",
                CustomR.getResourceIdByName(getPackageName(), "style", "iconStyle"),
                null);

        EditText searchBox = (EditText) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar"));
        searchBox.setHint(CustomR.getResourceIdByName(getPackageName(), "string", "searchLocationHint"));
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. An empty query is ignored but
                // still returns true, and any other action returns false so the default handling
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String txt = v.getText().toString();
                    if (!txt.equals("")) {
                        searchLocation(txt);
                    }
                    return true;
                }
                return false;
            }
        });

        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus rebuilds the search panel and sends a search with an empty query;
                // losing focus only clears the flag.
                isKeyboardOpen = hasFocus;
                if (hasFocus) {
                    initMissingLocationLayout("");
                }
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable et) {
                String s = et.toString();
                // Clearing the box, whether by typing or from resetAddLocationLayout, hides the
                // search panel and closes the keyboard.
                if (s.equals("")) {
                    resetAddLocationLayout();
                }
            }
        });

        setupTextViewIcon((TextView)v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIButtonLink")),
                "\ue16a",
                CustomR.getResourceIdByName(getPackageName(), "style", "iconStyleMap"),
                null);

        // The logo frame is 75 by 75 with a top and left margin, and the alert icon frame below is
        // 30 by 30, set through the parent's sizing helpers.
        setSize((ViewGroup)v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapLogoFrame")), 75, 75);
        setMargin((ViewGroup)v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapLogoFrame")), 10, 5, 0, 0);
        try {
            // The icon URL is optional; without it the logo view keeps whatever the layout gives
            // it.
            if (item.has("icoUrl")) {
                getImageHelper().load((ImageView)v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapLogo")), item.getString("icoUrl"));
            }
        } catch (JSONException e) {
            error(e);
        }

        setSize((ViewGroup)v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIconFrame")), 30, 30);
        setMargin((ViewGroup)v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIconFrame")), 0, 45, 10, 0);
        setupTextViewIcon((TextView)v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIcon")),
                "\uf071",
                CustomR.getResourceIdByName(getPackageName(), "style", "iconStyleRed"),
                null);
        // The alert icon stays hidden until a marker is tapped, when setupInfoDetail fades it in.
        v.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIconFrame")).setVisibility(View.GONE);

        // The map is looked up only after the inflated layout, which holds the map fragment, has
        // been added to the view tree.
        setUpMapIfNeeded();
    }

    /**
     * Called from the text watcher, from back and from the right header button; it hides the
     * search panel, empties the box and closes the keyboard.
     */
    protected void resetAddLocationLayout() {
        findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "addLocationActivityContainer")).setVisibility(View.GONE);
        EditText searchBar = (EditText) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar"));
        // The guard ends the cycle with the text watcher: setText("") fires afterTextChanged,
        // which calls this method again, and that second call finds the box empty and skips
        // setText.
        if (!searchBar.getText().toString().equals("")) {
            searchBar.setText("");
        }
        closeKeyboard();
    }

    protected void initMissingLocationLayout(String txt) {
        // A new adapter and click listener are set on every call, so the list starts empty until
        // this call's search response fills it.
        adapter = new LocationAdapter(this);

        View searchLayout = findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "addLocationActivityContainer"));
        searchLayout.setVisibility(View.VISIBLE);

        ListView lvSearch = (ListView) searchLayout.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "addLocationListView"));
        lvSearch.setAdapter(adapter);

        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
                // A local search result that hides the item field; its id is sent as locationId,
                // while the field's id goes as logoContentId.
                final JSONObject item = (JSONObject) parent.getAdapter().getItem(position);
                // The add request runs from the click effect's callback, not directly from the
                // tap.
                LogoGrabUtils.clickEffect(MapActivity.this, view, null, new CallBack() {
                    @Override
                    public boolean execute(HashMap<String, Object> params) throws RuntimeException {
                        try {
                            addLocation(item.getInt("id"));
                        } catch (JSONException e) {
                            // A result without an id is logged and also reported to the user with
                            // the generic error dialog, and no request is sent.
                            error(e);
                            showError();
                        }
                        return false;
                    }
                });
            }
        });

        searchLocation(txt);
    }

    /**
     * Sends the text as LocationNameQuery to the "addLocations" endpoint. On success the returned
     * array replaces the adapter's data; on either outcome the spinner fades out over 500 ms.
     */
    protected void searchLocation(String txt) {
        LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("LocationNameQuery", txt);
        ServerRequest req = new ServerRequest(getApp(), "addLocations", true, params);
        execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
            @Override
            public void ok(JSONArray json) throws Exception {
                adapter.setJsonData(json);
                adapter.notifyDataSetChanged();
                LogoGrabUtils.fadeOut(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
            }

            @Override
            public void ko(Exception e) {
                error(e);
                LogoGrabUtils.fadeOut(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
            }
        }, req.getUrl(), req.getParams()));
    }

    /**
     * Uses the same endpoint and rating value as the "Yes" answer in the marker prompt, with the
     * chosen search result as locationId.
     */
    private void addLocation(int locationId) {
        LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("locationId", locationId);
        params.put("logoContentId", logoContentId);
        params.put("locationSellsLogoRating", 1);
        ServerRequest req = new ServerRequest(getApp(), "locationSellsLogo", true, params);
        execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
            @Override
            public void ok(JSONObject json) throws Exception {
                LogoGrabUtils.fadeOut(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);

                // The activity finishes from the dialog's callback, so after a successful add it
                // closes once that callback runs. On failure it stays open with the search panel
                // shown.
                showDialog(getString(CustomR.getResourceIdByName(getPackageName(), "string", "locationAdded")), new CallBack() {
                    @Override
                    public boolean execute(HashMap<String, Object> params) throws RuntimeException {
                        finish();
                        return false;
                    }
                });
            }

            @Override
            public void ko(Exception e) {
                error(e);
                LogoGrabUtils.fadeOut(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
            }
        }, req.getUrl(), req.getParams()));
    }

    private void showError() {
        showDialog(getString(CustomR.getResourceIdByName(getPackageName(), "string", "generic_error")));
    }

    /**
     * Sets up the map if it has not already been instantiated. This will ensure that we only ever
     * call {@link #setUpMap()} once when {@link #mMap} is not null.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(CustomR.getResourceIdByName(getPackageName(), "id", "map")))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                // Runs once, right after the map is first obtained.
                setUpMap();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Text left in the search box means the user was searching: the search is rerun and the
        // keyboard opened, and the markers are not reloaded. Otherwise the markers are fetched
        // again, so they refresh each time the activity resumes.
        EditText et = (EditText) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerSearchBar"));
        if (!et.getText().toString().equals("")) {
            searchLocation(et.getText().toString());
            openKeyboard();
        } else {
            closeKeyboard();

            LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("logoContentId", logoContentId);
            ServerRequest req = new ServerRequest(getApp(), "locations", true, param);
            execTask(new JsonArrayTask(new JsonArrayTaskCallback() {
                @Override
                public void ok(JSONArray json) throws Exception {
                    poisData = json; // Store the data already got from call
                    // Markers are rebuilt from the fresh array each time; initPOI clears the
                    // earlier ones first.
                    initPOI();
                    LogoGrabUtils.fadeOut(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
                }

                @Override
                public void ko(Exception e) {
                    error(e);
                    LogoGrabUtils.fadeOut(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
                }
            }, req.getUrl(), req.getParams()));
        }
    }

    /**
     * Configures the map controls, centres the camera on the current position and listens for
     * marker clicks.
     * <p/>
     * This should only be called once and when we are sure that {@link #mMap} is not null.
     */
    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The camera starts at the app's stored latitude and longitude at zoom 8, not at the
        // markers, which are added later.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getApp().getLatitude(), getApp().getLongitude()), DEFAULT_ZOOM));
        mMap.setMyLocationEnabled(true);
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // initPOI stores each POI id as the marker title, and the detail panel looks the
                // entry up by it. Returning true consumes the click, so the map skips its default
                // camera move and info window.
                setupInfoDetail(marker.getTitle());
                return true;
            }
        });
    }

    /**
     * When the panel is already visible, a tap on another marker fades it out over 300 ms and back
     * in over 500 ms, which shows a transition; otherwise it only fades in. The alert icon is
     * handled the same way.
     */
    protected void setupInfoDetail(String id) {
        if (findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIText")).isShown()) {
            LogoGrabUtils.fadeOut(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIText")), 300, View.GONE, new CallBack() {
                @Override
                public boolean execute(HashMap<String, Object> params) throws RuntimeException {
                    LogoGrabUtils.fadeIn(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIText")), 500);
                    return false;
                }
            });
        } else {
            LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIText")), 500);
        }

        if (findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIconFrame")).isShown()) {
            LogoGrabUtils.fadeOut(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIconFrame")), 300, View.GONE, new CallBack() {
                @Override
                public boolean execute(HashMap<String, Object> params) throws RuntimeException {
                    LogoGrabUtils.fadeIn(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIconFrame")), 500);
                    return false;
                }
            });
        } else {
            LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIconFrame")), 500);
        }

        // The title is parsed back to an int and matched against poisData entries by "id".
        final JSONObject o = findPoisById(Integer.parseInt(id));
        try {
            final WebView wv = (WebView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIText"));
            wv.loadDataWithBaseURL("file:///android_asset/data/", formatDescription("", "", o.getString("html")), "text/html", "utf-8", null);
        } catch (JSONException e) {
            DebugLog.e(e.getMessage());
        }
        findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIContainer")).setVisibility(View.VISIBLE);
        // These listeners are set again on every marker tap, so each captures the entry of the
        // marker tapped last.
        findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIButtonLink")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // For latitude 45.07 and longitude 7.68 this gives "geo:45.07,7.68?q="
                    // followed by the encoded POI name, opened by whatever app handles geo URIs.
                    String uri = "geo:" + o.getDouble("latitude") + "," + o.getDouble("longitude") + "?q=" + Uri.encode(o.getString("name"));
                    openExternalLink(uri);
                } catch (JSONException e) {
                    DebugLog.e(e.getMessage());
                }
            }
        });

        findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIconFrame")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Yes" sends rating 1 and "No" sends rating -1 for the shown entry, while
                // "Cancel" has no callback and sends nothing.
                showDialog("Brandspot",
                        "Is this location related to the brand you have grabbed?",
                        "Yes",
                        "No",
                        "Cancel",
                        new CallBack() {
                            @Override
                            public boolean execute(HashMap<String, Object> params) throws RuntimeException {
                                locationSellsRequest(o, 1);
                                return false;
                            }
                        },
                        new CallBack() {
                            @Override
                            public boolean execute(HashMap<String, Object> params) throws RuntimeException {
                                locationSellsRequest(o, -1);
                                return false;
                            }
                        }, null, true
                );
            }
        });
    }

    /**
     * Signed-out users get the sign-in dialog and no request is sent. On success the spinner is
     * hidden and the activity stays open.
     */
    private void locationSellsRequest(JSONObject o, int rating) {
        if (getApp().getUserLoggedId() == null) {
            LogoGrabUtils.showSignInDialog(this);
            return;
        }
        LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);
        try {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("logoContentId", logoContentId);
            param.put("locationSellsLogoRating", rating);
            param.put("locationId", o.getInt("id"));
            ServerRequest req = new ServerRequest(getApp(), "locationSellsLogo", true, param);
            execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
                @Override
                public void ok(JSONObject json) throws Exception {
                    LogoGrabUtils.fadeOut(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
                }

                @Override
                public void ko(Exception e) {
                    error(e);
                    LogoGrabUtils.fadeOut(MapActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
                }
            }, req.getUrl(), req.getParams()));
        } catch (JSONException e) {
            DebugLog.e(e.getMessage());
        }
    }

    /**
     * A linear scan of poisData that returns the first entry whose "id" matches. Entries without a
     * readable id are logged and skipped, and null is returned when nothing matches.
     */
    private JSONObject findPoisById(int id) {
        for (int i = 0; i < poisData.length(); i++) {
            try {
                JSONObject o = poisData.getJSONObject(i);
                if (o.getInt("id") == id) {
                    return o;
                }
            } catch (JSONException e) {
                DebugLog.e(e.getMessage());
            }
        }
        return null;
    }

    /**
     * ACTION_VIEW on the parsed URI lets any app registered for its scheme, such as a map app for
     * geo URIs, handle it.
     */
    private void openExternalLink(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * Wraps content in a minimal HTML page that declares UTF-8 and a FontAwesome font face. The
     * content is placed inside a div as given, without escaping.
     */
    protected String formatDescription(String fontName, String style, String content) {
        StringBuffer sb = new StringBuffer();

        sb.append("<!DOCTYPE html>");
        sb.append("<head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">");
        sb.append("<style type=\"text/css\">");
        sb.append("@font-face { font-family: FontAwesome; src: url(../fonts/FontAwesome.otf)}");
        sb.append("</style>");
        sb.append(" </head>");

        sb.append("<body>");
        sb.append("<div>" + content + "</div>");
        sb.append("</body></html>");

        return sb.toString();
    }

    private void initPOI() {
        // The markers of an earlier load are removed first, so each marker has its entry in
        // poisData. Entries missing latitude, longitude or id are logged and skipped. The rest
        // still get markers.
        mMap.clear();
        for (int i = 0; i < poisData.length(); i++) {
            try {
                JSONObject o = poisData.getJSONObject(i);
                MarkerOptions opt = new MarkerOptions();
                opt.position(new LatLng(o.getDouble("latitude"), o.getDouble("longitude")));
                // The id is kept as text because a marker carries only strings; the click listener
                // parses it back with Integer.parseInt.
                opt.title(o.getInt("id") + "");
                // Every marker uses the same pin drawable found by name in the package resources.
                opt.icon(BitmapDescriptorFactory.fromResource(CustomR.getResourceIdByName(getPackageName(),"drawable", "com_logograb_pin")));
                mMap.addMarker(opt);
            } catch (JSONException e) {
                DebugLog.e(e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost panel first: the POI detail panel together with the alert
        // icon, then the search panel, and only then the default back behaviour.
        if (findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIContainer")).isShown()) {
            LogoGrabUtils.fadeOut(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "infoPOIContainer")), 500, View.GONE);
            LogoGrabUtils.fadeOut(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mapAlertIconFrame")), 500, View.GONE);
        } else if (findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "addLocationActivityContainer")).isShown()) {
            resetAddLocationLayout();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRightBtn(View v) {
        // The parent's handling runs first. With the keyboard closed, the button opens it; with it
        // open, it resets the search panel if that is shown and otherwise just closes the
        // keyboard.
        super.onRightBtn(v);
        if (isKeyboardOpen) {
            if (findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "addLocationActivityContainer")).isShown()) {
                resetAddLocationLayout();
            } else {
                closeKeyboard();
            }
        } else {
            openKeyboard();
        }
    }
}
