/*
 * Builds the Grab screen inside the inherited menu shell. It titles the header, inflates the grab
 * layout, hosts a ScanFragment in the camera frame and adds the result to the shell's main area.
 * The right header button opens TutorialActivity. The firstTime flag is set true at the end of
 * onCreate and cleared in onResume, so every later resume replaces this activity with a new
 * instance.
 */
package com.lorvarex.togoapp.logograb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvarex.togoapp.TogoMenuActivity;
import com.lorvarex.togoapp.utils.CustomR;

public class GrabActivity extends TogoMenuActivity {

    boolean firstTime;


    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView header = (TextView) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "headerText"));
        header.setText("Grab");
        LayoutInflater inflater = getLayoutInflater();
        View main = inflater.inflate(CustomR.getResourceIdByName(getPackageName(),"layout", "com_logograb_grab"), null);

        ViewGroup cameraFrame = (ViewGroup) main.findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "cameraFragmentFrame"));
        setSize(cameraFrame, 320, 525);// resize camera

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment fragment = new ScanFragment();
        // The fragment is added by container id before main is attached to mainArea below. This
        // works because commit only schedules the transaction, and by the time it runs the frame
        // is in the activity's view hierarchy, so the id can be found.
        fragmentTransaction.add(cameraFrame.getId(), fragment, "scanFragment");

        fragmentTransaction.commit();

        ViewGroup container = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "mainArea"));
        container.addView(main);

        ViewGroup rightFrame = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "rightBtnFrame"));
        this.setSize(rightFrame, 44, 44);
        TextView rightBtn = (TextView) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "rightBtn"));
        this.setupTextViewIcon(rightBtn, "\ue123", CustomR.getResourceIdByName(getPackageName(), "style", "iconStyle"), null);


        ViewGroup spinner = (ViewGroup) findViewById(CustomR.getResourceIdByName(getPackageName(),"id", "spinner"));
        // The shell's loading spinner is not used on this screen, so it is hidden from the start.
        spinner.setVisibility(View.GONE);

        firstTime = true;

    }

    public void onRightBtn(View view) {
        super.onRightBtn(view);
        Intent act = new Intent(this, TutorialActivity.class);
        this.startActivity(act);
    }
    
    /**
     * On every resume after the first one, the activity is restarted so the scan fragment is set up fresh.
     */
    @Override
    public void onResume() {
        super.onResume();

        // On the first resume firstTime is still true from onCreate, so nothing happens. On later
        // resumes a fresh GrabActivity is started, and because its own onCreate sets firstTime
        // again, the new instance does not restart itself in turn.
        if(!firstTime) {
            Intent intent = new Intent(this, GrabActivity.class);
            this.startActivity(intent);
            this.finish();
        }

        firstTime = false;

    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
