/*
 * Callback interface with two parameterless outcomes: ok and goToSettings.
 */
package com.lorvarex.togoapp.logograb.server;

public interface OnSetupLocationManagerListener {
    void ok();
    void goToSettings();
}
