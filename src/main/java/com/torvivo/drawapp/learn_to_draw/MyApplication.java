package com.torvivo.drawapp.learn_to_draw;

import android.content.Context;

import com.cc.common.BaseApp;
import com.torvivo.drawapp.learn_to_draw.bean.Group;
import com.torvivo.princessdraw.R;

import java.util.Locale;

import app.util.GroupCache;
import app.util.XmlBeanParser;

public class MyApplication extends BaseApp {

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * 初始化分组数据 and the title-language flags; both splash screens run it.
     */
    public void startInit() {
        GroupCache.groups = XmlBeanParser.parseRawResource(this, R.raw.resourse, Group.class);

        Locale currLocale = Locale.getDefault();
        // isTraditionalChinese is set only for zh in HK or TW. PaintingListActivity picks the
        // title from these flags.
        if (currLocale.getLanguage().equalsIgnoreCase("zh"))
        {
            GroupCache.isNonChinese = false;
            String country = Locale.getDefault().getCountry();
            GroupCache.isTraditionalChinese = country.equalsIgnoreCase("HK") || country.equalsIgnoreCase("TW");
        }
        else
        {
            GroupCache.isNonChinese = true;
        }
    }
}
