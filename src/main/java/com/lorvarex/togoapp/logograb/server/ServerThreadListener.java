/*
 * Callbacks for connection open, close with a response count, and each JSON response with ind.
 */
package com.lorvarex.togoapp.logograb.server;

import org.json.JSONObject;

public interface ServerThreadListener
{
    public void onOpenConnection();
    public void onCloseConnection(int responseCount);
    public void onServerResponse(JSONObject msg, int ind);
}
