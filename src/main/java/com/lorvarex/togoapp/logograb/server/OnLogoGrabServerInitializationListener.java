/*
 * Receives whether server initialization connected; false also covers failures.
 */
package com.lorvarex.togoapp.logograb.server;

public interface OnLogoGrabServerInitializationListener {
    void onConnectionEstablishment(boolean isConnected);
}
