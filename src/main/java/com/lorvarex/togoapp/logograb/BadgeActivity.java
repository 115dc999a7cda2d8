/*
 * Shows the details of one badge, passed in as a JSON string in the "item" extra together with an
 * "isActive" flag. The header takes the badge title. setupBadge then loads the background, picks
 * the active or inactive icon and sets the description text. Nothing is requested from the server,
 * so the spinner is hidden at once.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoBackActivity;
import com.lorvarex.togoapp.utils.CustomR;

import org.json.JSONException;
import org.json.JSONObject;

public class BadgeActivity extends TogoBackActivity {

   /**
    * Set in onCreate before setupBadge runs, because setupBadge needs it for uiImageUrl.
    */
   private LogoGrabApp app;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      app = getApp();

      LogoGrabUtils.fadeOut(this, findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")), 500, View.GONE);

      try {
         // A malformed "item" or a missing "title" jumps to the catch, which skips inflating the
         // badge layout and setupBadge.
         JSONObject item = new JSONObject(getIntent().getExtras().getString("item"));
         boolean isActive = getIntent().getExtras().getBoolean("isActive");

         ((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "headerText"))).setText(item.getString("title"));

         ViewGroup mainArea = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "mainArea"));
         View badge = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_badge_activity"), null);
         // The badge layout is attached before setupBadge because setupBadge looks its views up
         // through the activity.
         mainArea.addView(badge);

         setupBadge(item, isActive);

      } catch (JSONException e) {
         error(e);
      }

   }

   /**
    * Each JSON read has its own try, so a missing icon key only leaves the icon empty and the
    * description is still set.
    */
   private void setupBadge(JSONObject item, boolean isActive) {

      //Badge bg
      getImageHelper().load((ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "badge_bg")), app.uiImageUrl("splash_bg.png"));

      //Badge icon
      setSize((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "badge_icon_container")), 100, 100);
      setMargin((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "badge_icon_container")), 110, 70, 110, 0);

      try {
         String url = "";
         // isActive chooses between the "iconUrlActive" and "iconUrlInactive" keys.
         if (isActive) {
            url = item.getString("iconUrlActive");
         } else {
            url = item.getString("iconUrlInactive");
         }
         getImageHelper().load((ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "badge_icon")), url);
      }
      catch (JSONException e1) {
         error(e1);
      }

      setSize((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "badge_text_container")), 200, 200);
      setMargin((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "badge_text_container")), 60, 120, 60, 0);
      try {
         ((TextView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "badge_text"))).setText(item.getString("description"));
      } catch (JSONException e) {
         error(e);
      }
   }

}
