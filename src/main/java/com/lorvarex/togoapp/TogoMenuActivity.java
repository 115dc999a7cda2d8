/*
 * Builds a screen with a header, a content stage and a side menu that slides in and out by
 * changing margins. onCreate sizes the fixed views and loads the header images from the server UI
 * URL. It then inflates one row per entry returned by menuData and gives each row a view id equal
 * to its 1-based position. onMenuItem walks the same menuData list in the same order to turn a
 * tapped row's id back into its entry, so both loops must count the same way. menuOpened holds the
 * menu state: toggleMenu flips it and updateMenu applies it to the layout.
 */
package com.lorvarex.togoapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvarex.togoapp.logograb.LogoGrab;
import com.lorvarex.togoapp.utils.CustomR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An AppActivity which shows a sliding menu.
 */
public class TogoMenuActivity extends AppActivity
{
    /**
     * True while the menu is shown; only toggleMenu changes it and only updateMenu reads it.
     */
    boolean menuOpened;
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Starts closed so the updateMenu call below parks the menu off to the side before the
        // first draw.
        menuOpened = false;
        
        setContentView(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_togo_menu"));
        
        setSize(CustomR.getResourceIdByName(getPackageName(), "id", "stage"), 320, 569);
        findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "stage")).setBackgroundColor(0xFFf6f6f6);
        
        setSize(CustomR.getResourceIdByName(getPackageName(), "id", "header"), 320, 44);
        findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "header")).setBackgroundColor(0xFFd52850);
        
        // The menu width of 276 is the same amount updateMenu shifts the menu and stage by, so a
        // closed menu sits fully outside the stage and an open one fits exactly.
        setSize(CustomR.getResourceIdByName(getPackageName(), "id", "menu"), 276, 569);
        findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "menu")).setBackgroundColor(0xFFd52850);
        
        // The left button frame is sized only when one of the two flags gives it an icon below;
        // with both flags off it is left as the layout defines it.
        if (LogoGrab.SHOW_ADDITIONAL_FEATURES || LogoGrab.SHOW_CLOSE_BUTTON)
        {
            setSize(CustomR.getResourceIdByName(getPackageName(), "id", "leftBtnFrame"), 44, 44);
        }
        setSize(CustomR.getResourceIdByName(getPackageName(), "id", "logoFrame"), 256, 44);
        
        setSize(CustomR.getResourceIdByName(getPackageName(), "id", "menuSeparator"), 256, 1);
        setMargin(CustomR.getResourceIdByName(getPackageName(), "id", "menuSeparator"), 10, 0, 0, 44);
        
        // Runs after the menu and stage are sized so the closed-state margins apply to their final
        // sizes.
        updateMenu();
        
        // SHOW_ADDITIONAL_FEATURES wins over SHOW_CLOSE_BUTTON, giving a menu icon instead of a
        // back icon; onLeftBtn uses the same order to choose between toggling and finishing.
        if (LogoGrab.SHOW_ADDITIONAL_FEATURES) getImageHelper().load((ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "leftBtn")), LogoGrab.getServerUiUrl() + "menu.png");
        else if (LogoGrab.SHOW_CLOSE_BUTTON) getImageHelper().load((ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "leftBtn")), LogoGrab.getServerUiUrl() + "back.png");
        getImageHelper().load((ImageView) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "logo")), LogoGrab.getServerUiUrl() + "logo_header.png");
        
        // Row ids start at 1 and must match the counter in onMenuItem, which maps an id back to a
        // menuData entry.
        int viewId = 1;
        
        for (Map<String, String> menuItem : menuData())
        {
            View view = getLayoutInflater().inflate(CustomR.getResourceIdByName(getPackageName(), "layout", "com_logograb_togo_menu_item"), null);
            
            // For example, the third entry (Favorites) gets id 3, and tapping that row makes
            // onMenuItem stop on its third entry.
            view.setId(viewId);

            setSize((ViewGroup) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "menuItem")), 276, 44);
            setSize((ViewGroup) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "menuItemIconFrame")), 44, 44);
            getImageHelper().load((ImageView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "menuItemIcon")), menuItem.get("icon"));
            
            // Only entries with a target activity get a chevron; the optional close entry has
            // none.
            if (menuItem.get("activity") != null)
            {
               setSize((ViewGroup) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "menuItemChevronFrame")), 44, 44);
               getImageHelper().load((ImageView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "menuItemChevron")), LogoGrab.getServerUiUrl() + "menu_chevron.png");
            }

            ((ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "menuContainer"))).addView(view);
            
            ((TextView) view.findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "menuItemContentText"))).setText(menuItem.get("title"));
            
            viewId++;
        }
    }

    @Override
    protected void onStart()
    {
       super.onStart();
       
       // Keeps the soft keyboard hidden whenever the screen becomes visible.
       getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Rebuilds menuData and counts entries from 1 until the count equals the tapped view's id. For
     * example, id 2 skips Home and picks the Grab activity name. If the id matches no entry, or
     * the entry has no activity, className stays null. Class.forName throws ClassNotFoundException
     * when a stored name does not resolve.
     */
    public void onMenuItem(View view) throws ClassNotFoundException
    {
        int viewId = 1;
        String className = null;
        
        for (Map<String, String> menuItem : menuData())
        {
            if (viewId == view.getId())
            {
                className = menuItem.get("activity");
                break;
            }
            
            viewId++;
        }
        
        if (className != null) 
        {
            Intent intent = new Intent(this, Class.forName(className));
            startActivity(intent);
            
            // The menu closes itself after launching the target, so it does not stay underneath
            // the new screen.
            finish();
        }
        else
        {
            // Reached for the close entry and for ids that match no entry: the menu just closes.
            finish();
        }
    }
    
    public void onRightBtn(View view)
    {
    }

    public void onLeftBtn(View view)
    {
        // With SHOW_ADDITIONAL_FEATURES the left button slides the menu; otherwise, with
        // SHOW_CLOSE_BUTTON, it closes the screen; with neither flag set it does nothing.
        if (LogoGrab.SHOW_ADDITIONAL_FEATURES) toggleMenu(view);
        else if (LogoGrab.SHOW_CLOSE_BUTTON) finish();
    }
    
    public void toggleMenu(View view)
    {
        menuOpened = !menuOpened;
        updateMenu();
    }
    
    /**
     * When open, the menu gets zero margins and the stage is pushed over by the menu's 276 width,
     * with -276 on the opposite side so the stage keeps its size. When closed, the menu is moved
     * back by -276 and the stage margins return to zero.
     */
    public void updateMenu()
    {
        if (menuOpened)
        {
            setMargin(CustomR.getResourceIdByName(getPackageName(), "id", "menu"), 0, 0, 0, 0);
            setMargin(CustomR.getResourceIdByName(getPackageName(), "id", "stage"), 276, 0, -276, 0);
        }
        else
        {
            setMargin(CustomR.getResourceIdByName(getPackageName(), "id", "menu"), -276, 0, 0, 0);
            setMargin(CustomR.getResourceIdByName(getPackageName(), "id", "stage"), 0, 0, 0, 0);
        }
    }
    
    /**
     * Builds a new list on every call. The list order sets the row ids used by onCreate and
     * onMenuItem, so inserting or reordering entries changes which activity each row opens. Each
     * entry maps "icon" to a server image URL, "activity" to a fully qualified class name and
     * "title" to the row text.
     */
    public List<Map<String, String>> menuData()
    {
        List<Map<String, String>> menuData = new ArrayList<Map<String, String>>();
        
        HashMap<String, String> menuItem1 = new HashMap<String, String>();
        menuItem1.put("icon", LogoGrab.getServerUiUrl() + "menu_home.png");
        menuItem1.put("activity", "com.lorvarex.togoapp.logograb.HomeActivity");
        menuItem1.put("title", "Home");
        menuData.add(menuItem1);
        
        HashMap<String, String> menuItem2 = new HashMap<String, String>();
        menuItem2.put("icon", LogoGrab.getServerUiUrl() + "menu_grab.png");
        menuItem2.put("activity", "com.lorvarex.togoapp.logograb.GrabActivity");
        menuItem2.put("title", "Grab");
        menuData.add(menuItem2);
        
        HashMap<String, String> menuItem3 = new HashMap<String, String>();
        menuItem3.put("icon", LogoGrab.getServerUiUrl() + "menu_favorites.png");
        menuItem3.put("activity", "com.lorvarex.togoapp.logograb.FavoritesActivity");
        menuItem3.put("title", "Favorites");
        menuData.add(menuItem3);
        
        HashMap<String, String> menuItem4 = new HashMap<String, String>();
        menuItem4.put("icon", LogoGrab.getServerUiUrl() + "menu_history.png");
        menuItem4.put("activity", "com.lorvarex.togoapp.logograb.HistoryActivity");
        menuItem4.put("title", "History");
        menuData.add(menuItem4);
        
        HashMap<String, String> menuItem5 = new HashMap<String, String>();
        menuItem5.put("icon", LogoGrab.getServerUiUrl() + "menu_profile.png");
        menuItem5.put("activity", "com.lorvarex.togoapp.logograb.ProfileActivity");
        menuItem5.put("title", "Profile");
        menuData.add(menuItem5);
        
        HashMap<String, String> menuItem6 = new HashMap<String, String>();
        menuItem6.put("icon", LogoGrab.getServerUiUrl() + "menu_settings.png");
        menuItem6.put("activity", "com.lorvarex.togoapp.logograb.SettingsActivity");
        menuItem6.put("title", "Settings");
        menuData.add(menuItem6);
        
       // The optional close entry has no "activity" key, so it shows no chevron and onMenuItem
       // just finishes the screen.
       if (LogoGrab.SHOW_CLOSE_BUTTON)
       {
          HashMap<String, String> menuItem7 = new HashMap<String, String>();
          menuItem7.put("icon", LogoGrab.getServerUiUrl() + "menu_close.png");
          menuItem7.put("title", "Close LogoGrab");
          menuData.add(menuItem7);
       }

        return menuData;
    }
}
