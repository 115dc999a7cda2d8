/*
 * Shows a small text bubble over a parent view: setup fills it with one of two fixed hint texts,
 * adds it to the parent and places it according to PopupContentType, then fades it in over 700 ms.
 * The fade-in callback schedules a 700 ms fade-out to GONE 3000 ms later. The constructors do
 * nothing beyond FrameLayout, so setup must run before the popup shows anything.
 */
package com.lorvarex.togoapp.logograb.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvarex.togoapp.AppActivity;
import com.lorvarex.togoapp.logograb.LogoGrabUtils;
import com.lorvarex.togoapp.utils.CallBack;
import com.lorvarex.togoapp.utils.CustomR;
import com.lorvarex.togoapp.utils.DebugLog;

import java.util.HashMap;

public class CustomPopup extends FrameLayout {
    AppActivity ctx;

    public CustomPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPopup(Context context) {
        super(context);
    }


    public void setup(AppActivity ctx, PopupContentType content, ViewGroup parent){
        // The background drawable is looked up by its name in the app's package at run time rather
        // than through a compile-time resource field.
        this.setBackgroundResource(CustomR.getResourceIdByName(ctx.getPackageName(), "drawable", "com_logograb_bg_popup"));

        TextView tv = new TextView(ctx);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tv.setGravity(Gravity.CENTER);

        tv.setTypeface(ctx.getApp().getFontText());
        this.addView(tv, lp);
        ctx.setPadding(tv, 5, 5, 5, 5);

        switch(content){
            case Home:
                tv.setText("Scan logos wherever seen\nusing the GRAB feature");
                // ctx.setSize below gives the final size.
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // These RelativeLayout params only take effect when parent is a RelativeLayout;
                // the rule pins the popup to the parent's bottom edge.
                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                parent.addView(this, lp2);
                ctx.setSize(this, 150, 80);
                ctx.setMargin(this,85,0, 0,85);
                break;
            case ResultButton:
                tv.setText("Tap on the icons to open\nspecial content and promotions");
                parent.addView(this);
                ctx.setFrame(this, 85, 105, 150, 80);
                break;
        }
        // Hidden once placed, so it stays invisible until the fade-in starts.
        this.setVisibility(View.GONE);


        // fade in, then fade out again after a delay
        LogoGrabUtils.fadeIn(ctx, this, 700, new CallBack(){
            @Override
            public boolean execute(HashMap<String, Object> params) throws RuntimeException {
                DebugLog.d("fadeout");
                // new Handler() binds to the Looper of the thread running this callback, so that
                // thread needs one, such as the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogoGrabUtils.fadeOut(ctx, CustomPopup.this, 700, View.GONE);
                    }
                }, 3000);
                return false;
            }
        });
    }

    public static enum PopupContentType{
        Home,
        ResultButton
    }
}
