package com.torvivo.drawapp.baselibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torvivo.princessdraw.R;

/**
 * Shows the splash picture; when its show ends, message 0 goes to the handler.
 */
public class SplashView extends ImageView {

    public static final long SHOW_TIME = 1500L;

    public Handler handler;
    public Activity activity;

    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.list_bg);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // Sent delayed through the handler, so the activity's removeMessages(0) drops it.
        handler.sendEmptyMessageDelayed(0, SHOW_TIME);
    }
}
