/*
 * FollowCallBack passes this to toggleFollowStatus as its completion callback. It ignores the
 * params it receives and runs the content refresh callback, if one was given, with a null map.
 */
package com.lorvarex.togoapp.logograb;

import com.lorvarex.togoapp.utils.CallBack;

import java.util.HashMap;

class FollowDoneCallBack implements CallBack {

    final FollowCallBack outer;
    private final CallBack updateContentUi;

    FollowDoneCallBack(FollowCallBack followCallBack,
                       CallBack updateContentUi) {
        this.outer = followCallBack;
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
