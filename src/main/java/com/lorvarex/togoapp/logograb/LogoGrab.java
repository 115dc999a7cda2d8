/*
 * Holds the static entry point and global settings of the LogoGrab flow. The Environment enum
 * pairs a detection environment name with the UI asset and API base URLs, the ENVIRONMENT constant
 * picks one of them, and the getters expose it. The public static fields are mutable settings read
 * elsewhere. startLogoGrab launches LogoGrabMainActivity from any activity.
 */
package com.lorvarex.togoapp.logograb;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class LogoGrab {

    /**
     * Each constant carries three strings, which are read only through LogoGrab's static getters.
     */
    private enum Environment {
        PRODUCTION("production",
                "http://cdn.example/app/client/2.0.0/",
                "http://www.server.example/mobileapp/"),
        STAGING("staging",
                "http://cdn.example/app/client/2.0.0/",
                "http://stg.server.example/mobileapp/"),
        DEVELOPMENT("development",
                "http://cdn.example/app/client/2.0.0/",
                "http://dev.server.example/mobileapp/");

        private String logograb_detection_environment;

        Environment(String logograb_detection_environment, String server_ui_url, String server_url) {
            this.logograb_detection_environment = logograb_detection_environment;
            this.server_ui_url = server_ui_url;
            this.server_url = server_url;
        }

        private String server_ui_url;
        private String server_url;
    }
    // Set this to the environment you are testing
    private static final Environment ENVIRONMENT = Environment.PRODUCTION;
    
    public static String getLogoGrabDetectionEnvironment() {
        return ENVIRONMENT.logograb_detection_environment;
    }

    // The system properties logograb.serverUiUrl and logograb.serverUrl, when set, point the app
    // at another server (the backend replacement on this machine).
    public static String getServerUiUrl() {
        return System.getProperty("logograb.serverUiUrl", ENVIRONMENT.server_ui_url);
    }

    public static String getServerUrl() {
        return System.getProperty("logograb.serverUrl", ENVIRONMENT.server_url);
    }

    public static String DEVKEY = "";
    public static boolean SHOW_LOGOGRAB_LANDING_PAGE = false;
    public static boolean SHOW_ADDITIONAL_FEATURES = false;
    public static boolean START_AT_HOME_FEED = false;
    public static boolean SHOW_CLOSE_BUTTON = true;
    public static LogoGrabListener LOGOGRAB_LISTENER = null;

    public static <T extends Activity> void startLogoGrab(T caller) {
        Intent intent = new Intent(caller, LogoGrabMainActivity.class);
        caller.startActivity(intent);
    }

    /**
     * The constructor throws, so even a reflective call cannot create an instance; all members are
     * static.
     */
    private LogoGrab() {
        throw new AssertionError();
    }

    /**
     * Implemented by callers and stored in LOGOGRAB_LISTENER, which starts as null.
     */
    public interface LogoGrabListener {
        void onResponse(JSONObject response);
    }
}
