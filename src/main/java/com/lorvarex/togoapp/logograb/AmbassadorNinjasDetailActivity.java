/*
 * Lists ambassador or ninja entries in one of two modes, chosen from the intent extras. When a
 * "userId" extra is present, the screen asks the server for that user and lists brands through a
 * BrandAdapter. Otherwise it asks for a logo content and lists users through a UserAdapter.
 * onCreate fixes the type, the mode and the adapter once. Every onResume shows the spinner, sends
 * the request, picks the array that matches both mode and type, hands it to the adapter and fades
 * the spinner out on success or failure.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.task.JsonObjectTask;
import com.lorvarex.togoapp.task.JsonObjectTaskCallback;
import com.lorvarex.togoapp.utils.CustomR;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity shows Ambassador or Ninjas user information.
 */
public class AmbassadorNinjasDetailActivity extends TogoBackActivity {
   /**
    * Decoded from the "type" extra as an enum ordinal: 0 is Ambassador and 1 is Ninjas.
    */
   private UserDetailType type;

   public enum UserDetailType {
      Ambassador, Ninjas
   }

   private ListView listView = null;
   private LogograbAdapter adapter = null;
   /**
    * -1 marks the id that was not supplied; onResume and the JSON callback use this to tell the
    * two modes apart.
    */
   private int userId = -1;
   private int logoContentId = -1;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The extras must be present and "type" must be a valid ordinal, or values() indexing
      // throws.
      type = UserDetailType.values()[getIntent().getExtras().getInt("type")];

      // Retrieve a link between user and logo:
      if (getIntent().getExtras().containsKey("userId")) {
         userId = getIntent().getExtras().getInt("userId");
         adapter = new BrandAdapter(this, false);
      }
      // Retrieve a link between logo and users:
      else {
         logoContentId = getIntent().getExtras().getInt("logoContentId");
         adapter = new UserAdapter(this);
      }

      if (type == UserDetailType.Ambassador) {
         ((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText("AMBASSADOR");
      }
      else {
         ((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText("NINJAS");
      }

      View view = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_ambassador_ninjas_detail_layout"), null);
      listView = (ListView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "ambassadorNinjasDetailListView"));
      ((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"))).addView(view);
      listView.setAdapter(adapter);
   }

   @Override
   protected void onResume() {
      super.onResume();

      // The spinner is faded in on every resume because a fresh request is sent each time.
      LogoGrabUtils.fadeIn(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500);

      ServerRequest req;
      HashMap<String, Object> params = new HashMap<String, Object>();
      if (userId != -1) {
         params.put("profileMobileUserId", userId);
         req = new ServerRequest(getApp(), "getUser", true, params);
      }
      else {
         params.put("logoContentId", logoContentId);
         req = new ServerRequest(getApp(), "getLogoContent", true, params);
      }

      execTask(new JsonObjectTask(new JsonObjectTaskCallback() {
         @Override
         public void ok(JSONObject json) throws Exception {
            // arr stays null when no branch matches, and in that case null is passed to the
            // adapter.
            JSONArray arr = null;

            // get ambassadors
            if (userId != -1 && type == UserDetailType.Ambassador)
               arr = extractAmbassador(json);

            // get ninjas
            else if (userId != -1 && type == UserDetailType.Ninjas)
               arr = extractNinjas(json);

            // get ambassadors list
            else if (logoContentId != -1 && type == UserDetailType.Ambassador)
               arr = json.getJSONArray("ambassador");

            // get ninjas list
            else if (logoContentId != -1 && type == UserDetailType.Ninjas)
               arr = json.getJSONArray("expert");

            // In user mode arr can be null if no matching badge was found, because the extract
            // methods return null in that case.
            adapter.setJsonData(arr);
            adapter.notifyDataSetChanged();

            LogoGrabUtils.fadeOut(AmbassadorNinjasDetailActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);
         }

         @Override
         public void ko(Exception e) {
            error(e);
            LogoGrabUtils.fadeOut(AmbassadorNinjasDetailActivity.this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);

         }
      }, req.getUrl(), req.getParams()));
   }

   /**
    * Scans the user's badges in order and returns the "ambassadorships" array of the first badge
    * titled "Ambassador" that has that key. A matching badge without the key does not stop the
    * scan. Returns null when nothing matches, or after reporting a JSONException such as a missing
    * "badges" or "title".
    */
   protected JSONArray extractAmbassador(JSONObject json) {
      try {
         // Create a jsonArray with all user's Ambassador badges
         JSONArray userBadges = json.getJSONArray("badges");

         for (int j = 0; j < userBadges.length(); ++j)
            if (userBadges.getJSONObject(j).getString("title").equals("Ambassador"))
               if (userBadges.getJSONObject(j).has("ambassadorships"))
                  return userBadges.getJSONObject(j).getJSONArray("ambassadorships");

      }
      catch (JSONException e) {
         error(e);
      }
      return null;
   }

   /**
    * Same scan as extractAmbassador, but matches the title "Brand Ninja" and returns its
    * "expertships" array; returns null when none is found or after a reported JSONException.
    */
   protected JSONArray extractNinjas(JSONObject json) {
      try {

         // Create a jsonArray with all user's Brand Ninja badges
         JSONArray userBadges = json.getJSONArray("badges");
         for (int j = 0; j < userBadges.length(); ++j)
            if (userBadges.getJSONObject(j).getString("title").equals("Brand Ninja"))
               if (userBadges.getJSONObject(j).has("expertships"))
                  return userBadges.getJSONObject(j).getJSONArray("expertships");

      }
      catch (JSONException e) {
         error(e);
      }
      return null;
   }

}
