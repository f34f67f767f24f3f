/*
 * Shows a SplashView, runs the start-up initialisation on a background thread, and opens
 * MainActivity only after its handler has received two messages. InitTask sends one when
 * initialisation ends; the handler is also passed to SplashView. The first message only sets
 * navigated, and the second starts MainActivity and finishes the splash.
 */
package com.torvivo.drawapp.learn_to_draw.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvivo.drawapp.baselibrary.SplashView;
import com.torvivo.drawapp.learn_to_draw.MyApplication;
import com.torvivo.princessdraw.R;

import app.util.AppFlags;
import app.util.PrefsHelper;

/**
 * 开始启动页面 程序入口从这里进 最后跳转到 MainActivity
 */
public class SplashActivity extends Activity
{
    public SplashView splashView;

    // 用作页面跳转标识的参数
    public boolean navigated = false;

    /**
     * Created on the main thread, so the message sent from the init thread is handled on the main
     * thread.
     */
    public Handler handler = new SplashHandler();

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashView = findViewById(R.id.splash_view);
        splashView.setHandler(handler);
        splashView.setActivity(this);

        // 资源初始化单开一个线程
        new Thread(new InitTask()).start();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Drops queued messages so a destroyed splash does not start MainActivity.
        handler.removeMessages(0);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // disable back
    }

    public class InitTask implements Runnable
    {
        public void run()
        {
            SharedPreferences prefs = PrefsHelper.getPrefs(SplashActivity.this);
            boolean bool = false;
            // firstRun ends up true only when none of the unlock preferences are set; the crazy
            // animal unlock counts only when selectedTab is 14 or more.
            bool |= prefs.getBoolean("unlock_forest_story", false);
            bool |= prefs.getBoolean("unlock_poke_world", false);
            bool |= prefs.getBoolean("unlock_seaworld", false);
            bool |= prefs.getBoolean("unlock_cartoonland", false);

            if(AppFlags.selectedTab >= 14){
                bool |= prefs.getBoolean("unlock_crazy_animal", false);
            }

            AppFlags.firstRun = !bool;


            // 初始化分组数据
            MyApplication.getInstance().startInit();

            // Sent only after startInit returns, so the group data is ready before MainActivity
            // can open.
            handler.sendEmptyMessage(0);
        }
    }

    // 第二次收到消息时跳转到主页面
    public class SplashHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(navigated){
                Intent main = new Intent(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(main);
                SplashActivity.this.finish();
            }else {
                navigated = true;
            }

        }
    }

}
