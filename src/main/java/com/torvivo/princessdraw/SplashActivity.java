/*
 * Splash screen built on SplashAdActivity that swaps in the app's own background, title and
 * launcher icon unless the package is one of the two channel packages. It then names MainActivity
 * as the screen to open, adds the application's own startup to the base class's startInit, and
 * supplies the privacy and user agreement addresses.
 */
package com.torvivo.princessdraw;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.common.ui.SplashAdActivity;
import com.torvivo.drawapp.learn_to_draw.MyApplication;
import com.torvivo.drawapp.learn_to_draw.activity.MainActivity;

public class SplashActivity extends SplashAdActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first. Each view below is null-checked, so a layout missing any
        // of them only skips that change.
        super.onCreate(savedInstanceState);
        String packageName = getPackageName();
        // vivo and oppo channel packages keep the default splash look
        if(!TextUtils.isEmpty(packageName)&&(packageName.endsWith(".vivo")||packageName.endsWith(".nearme.gamecenter"))){

        }else{
            ImageView view =  findViewById(R.id.splash_bg);
            if(view!=null){
                view.setImageResource(R.drawable.list_bg);
            }
            TextView tv_tips = findViewById(R.id.tv_tips);
            if(tv_tips!=null){
                tv_tips.setText(R.string.app_name);
                tv_tips.setTextColor(getResources().getColor(R.color.title_color));
            }
            ImageView icon = findViewById(R.id.icon);
            if(icon!=null){
                icon.setImageResource(R.mipmap.ic_launcher);

            }
        }

    }


    @Override
    protected Class FinishAndStartActivity() {
        return MainActivity.class;
    }

    @Override
    protected void startInit() {
        super.startInit();
        // The base class's startInit runs before the application's. The cast throws
        // ClassCastException if the app's Application is not MyApplication.
        MyApplication myApplication = (MyApplication)getApplication();
        myApplication.startInit();
    }

    @Override
    protected String gePrivateUrl() {
        return "https://legal-docs.example/zprivacy.html?p0=app&p1=00000023";
    }

    @Override
    protected String getUserUrl() {
        return "https://legal-docs.example/user.html";
    }


}
