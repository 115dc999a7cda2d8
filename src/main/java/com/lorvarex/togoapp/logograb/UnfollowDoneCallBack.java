/*
 * UnfollowCallBack passes this to toggleFollowStatus as its completion callback. It drops whatever
 * params it gets and runs the content refresh callback, if one was given, with a null map.
 */
package com.lorvarex.togoapp.logograb;

import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

class UnfollowDoneCallBack implements CallBack {

    final UnfollowCallBack outer;
    private final CallBack updateContentUi;

    UnfollowDoneCallBack(UnfollowCallBack unfollowCallBack,
                         CallBack updateContentUi) {
        this.outer = unfollowCallBack;
        this.updateContentUi = updateContentUi;
    }

    @Override
    public boolean execute(HashMap<String, Object> params)
            throws RuntimeException {
        // A null refresh callback is allowed; the refresh is then skipped.
        if (updateContentUi != null)
            updateContentUi.execute(null);

        return false;
    }
}
