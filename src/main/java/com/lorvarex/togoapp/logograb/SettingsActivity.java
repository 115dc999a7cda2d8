/*
 * Hosts SettingsFragment in the shared menu layout, with the title set and the spinner hidden,
 * since the settings screen sends no request itself.
 */
package com.lorvarex.togoapp.logograb;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoMenuActivity;
import com.lorvarex.togoapp.utils.CustomR;

public class SettingsActivity extends TogoMenuActivity{

	private SettingsFragment mainFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ((TextView)findViewById(CustomR.getResourceIdByName(this.getPackageName(), "id", "headerText"))).setText("Settings");
		findViewById(CustomR.getResourceIdByName(getPackageName(), "id", "spinner")).setVisibility(View.GONE);
		// The fragment is added only on a fresh start. After recreation the fragment manager has
		// already restored it, so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			mainFragment = new SettingsFragment();

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(
            		CustomR.getResourceIdByName(this.getPackageName(), "id", "mainArea"), 
            		mainFragment);

			// Commit the transaction
			ft.commit();
		} else {
			// reuse the fragment already attached to mainArea
			mainFragment = (SettingsFragment)getSupportFragmentManager().findFragmentById(CustomR.getResourceIdByName(this.getPackageName(), "id", "mainArea"));
		}
	}

}
