/*
 * Runs LogoGrabServer.serverInitialize as a Task: execute stores its boolean result, then ok
 * passes that result to the listener, or ko passes false when execute failed.
 */
package com.lorvarex.togoapp.logograb.server;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.task.Task;

/**
 * Runs the server initialization as a task and reports the result to the listener.
 *
 * @see Task
 */
public class LogoGrabServerInitializeTask implements Task {

    private OnLogoGrabServerInitializationListener callback;
    /**
     * Set by execute and read by ok, so ok must follow a completed execute.
     */
    private boolean isConnected;
    private AppActivity activity;

    public LogoGrabServerInitializeTask(OnLogoGrabServerInitializationListener callback, AppActivity activity){
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        isConnected = LogoGrabServer.serverInitialize(activity);
    }

    @Override
    public void ok() {
        callback.onConnectionEstablishment(isConnected);
    }

    @Override
    public void ko(Exception e) {
        // Any exception is reported only as not connected; the exception itself is dropped.
        callback.onConnectionEstablishment(false);
    }
}
