/*
 * Calls LogoGrabUtils.toggleFollowStatus for the given user, with an UnfollowDoneCallBack that
 * refreshes the caller's content afterwards. The call matches FollowCallBack's, so the direction
 * of the change depends on toggleFollowStatus.
 */
package com.lorvarex.togoapp.logograb;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

class UnfollowCallBack implements CallBack {

    private final AppActivity activity;
    private final int userId;
    private final CallBack updateContentUi;

    UnfollowCallBack(AppActivity activity, int userId,
                     CallBack updateContentUi) {
        this.activity = activity;
        this.userId = userId;
        this.updateContentUi = updateContentUi;
    }

    @Override
    public boolean execute(HashMap<String, Object> params)
            throws RuntimeException {
        LogoGrabUtils.toggleFollowStatus(activity, userId,
                new UnfollowDoneCallBack(this, updateContentUi), null);
        // Returns false whatever the toggle does.
        return false;
    }
}
