/*
 * Calls LogoGrabUtils.toggleFollowStatus for the given user, with a FollowDoneCallBack that lets
 * the caller refresh its content. The call matches UnfollowCallBack's, so which way the follow
 * state moves depends on toggleFollowStatus.
 */
package com.lorvarex.togoapp.logograb;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

class FollowCallBack implements CallBack {

    private final AppActivity activity;
    private final int userId;
    private final CallBack updateContentUi;

    FollowCallBack(AppActivity activity, int userId,
                   CallBack updateContentUi) {
        this.activity = activity;
        this.userId = userId;
        this.updateContentUi = updateContentUi;
    }

    @Override
    public boolean execute(HashMap<String, Object> params)
            throws RuntimeException {
        LogoGrabUtils.toggleFollowStatus(activity, userId, new FollowDoneCallBack(
                        this, updateContentUi),
                null);
        // Returns false whatever the toggle does.
        return false;
    }
}
