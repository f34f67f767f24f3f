/*
 * Gates ad display on the shared Config and hands the actual ad calls to an AdHelper from
 * getHelper. downloadConfig fetches the config text with Volley and builds a Config from it, which
 * replaces the static Config instance, and retries every failure after a delay. showCp and
 * showBanner check adOpen and get a helper inside a TaskExecutor task, then call that helper
 * inside a runTaskOnUiThread task. The remaining getters read single Config values, with
 * fallbacks.
 */
package com.cc.common.help;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cc.common.BaseApp;
import com.cc.common.util.DownloadConfig;
import com.cc.common.util.SharedPreferencesUtil;
import com.cc.common.util.TaskExecutor;
import com.cc.common.util.Util;

import java.lang.reflect.Method;

public class BaseHelperManager {

    private Activity activity;

    private SharedPreferencesUtil spUtil;

    private static final String TAG = "BaseHelperManager";

    private DownloadConfig downloadConfig;

    /**
     * Picks the ad helper for a config and activity; here it only logs and returns null, and then
     * showCp and showBanner skip the ad call.
     */
    protected AdHelper getHelper(Config config, Activity activity) {
        Log.d("111", " preloadIntersitialAd>>>>1");
        return null;
    }

    public BaseHelperManager(Activity activity) {
        this.activity = activity;
        spUtil = new SharedPreferencesUtil(activity);
    }

    /**
     * Before a download succeeds this reads a default Config, whose adOpen is false.
     */
    public boolean isAdOpen() {
        return getCurrentConfig().adOpen;
    }

    public Config getCurrentConfig() {
        return Config.getInstance();
    }

    public void downloadConfig(final Context context, final String configPath, final String configName,
                               final DownloadConfigImp downloadConfigImp) {
        if (downloadConfig == null) {
            downloadConfig = new DownloadConfig();
        }
        downloadConfig.downloadConfig(context, configPath, configName, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null body ends here without calling downloadConfigImp, and no retry is
                // scheduled.
                if (response == null) {
                    return;
                }
                // The channel comes from the activity given to the constructor, not from the
                // context parameter, with an empty string passed as the default.
                String channel = Util.getMetaDataValue(activity, "UMENG_CHANNEL", "");
                // Built only for its side effect: the constructor parses the response and stores
                // the result as Config's static instance, which getCurrentConfig then returns.
                new Config(response, channel);
                if (downloadConfigImp != null) {
                    downloadConfigImp.downloadSucess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // retry after one second
                TaskExecutor.scheduleTask(1000, new Runnable() {
                    @Override
                    public void run() {
                        // Retries with the same arguments; each failure schedules another attempt,
                        // with no limit on the count.
                        downloadConfig(context, configPath, configName, downloadConfigImp);
                    }
                });
            }
        });
    }

    /**
     * checkInterval applies the application's cp time check against getCpInterval; forceShow skips
     * only the sampling step below, not that check.
     */
    public void showCp(final Activity activity, boolean checkInterval,boolean forceShow) {
        long curTime = System.currentTimeMillis();
        if (checkInterval) {
            if (!((BaseApp) activity.getApplication()).checkCpTime(curTime, getCpInterval())) {
                return;
            }
        }
        String curTimeStr = (curTime + "");
        // Samples by the last decimal digit of the current millisecond time, 0 to 9. With cp_scale
        // 5, a time ending in 7 is skipped and one ending in 3 goes on; any cp_scale of 9 or more
        // lets every call through, as the default 30 does.
        int lastNumber = Integer
                .parseInt(curTimeStr.substring(curTimeStr.length() - 1, curTimeStr.length()));
        if (forceShow || (getCurrentConfig()!= null && lastNumber <= getCurrentConfig().cp_scale) ) {
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    if (getCurrentConfig().adOpen) {
                        final AdHelper adHelper=getHelper(getCurrentConfig(), activity);
                        TaskExecutor.runTaskOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adHelper != null) {
                                    adHelper.preloadIntersitialAd(activity);
                                }
                            }
                        });
                    }
                }
            });
        }
    }




    public void showBanner(final ViewGroup viewGroup, final Activity activity) {
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                if (getCurrentConfig().adOpen) {
                    final AdHelper adHelper = getHelper(getCurrentConfig(), activity);
                    TaskExecutor.runTaskOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // adOpen is checked again just before showing, so a config with ads
                            // off that is installed between the two tasks stops the banner.
                            if (getCurrentConfig().adOpen) {
                                if (adHelper != null) {
                                    adHelper.showBanner(viewGroup);
                                }
                            }
                        }
                    });

                }
            }
        });

    }

    /**
     * 根据属性名获取属性值
     */
    private Object getFieldValueByName(String fieldName, Object o) {
        // Builds a getter name by capitalizing the first letter, so gdtId becomes getGdtId, and
        // invokes it with no arguments. Any failure, including an empty name, returns null.
        try {
            String firstLetter = fieldName.substring(0, 1).toUpperCase();
            String getter = "get" + firstLetter + fieldName.substring(1);
            Method method = o.getClass().getMethod(getter, new Class[]{});
            return method.invoke(o, new Object[]{});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each of these returns one ad id from the current Config; a key that was absent from the
     * downloaded JSON gives null.
     */
    public String getKpParamsWithGDTID() {
        if (getCurrentConfig() != null) {
            return getCurrentConfig().gdtId2;
        }
        return null;
    }

    public String getKpParamsWithGDTKP() {
        if (getCurrentConfig() != null) {
            return getCurrentConfig().gdtKp;
        }
        return null;
    }

    public String getKpParamsWithGDTBANNER() {
        if (getCurrentConfig() != null) {
            return getCurrentConfig().gdtBanner2;
        }
        return null;
    }

    public String getKpParamsWithGDTNativeId() {
        if (getCurrentConfig() != null) {
            return getCurrentConfig().gdtNativeId;
        }
        return null;
    }


    public String getKpParamsWithGDTNativeId2() {
        if (getCurrentConfig() != null) {
            return getCurrentConfig().gdtNativeId2;
        }
        return null;
    }

    public String getKpParamsWithGDTNativeId3() {
        if (getCurrentConfig() != null) {
            return getCurrentConfig().gdtNativeId3;
        }
        return null;
    }

    public String getRewardIdWithGDT() {
        if (getCurrentConfig() != null) {
            return getCurrentConfig().gdtRewardId;
        }
        return null;
    }
    public int getRewardInterval() {
        if(getCurrentConfig()!=null){
            return getCurrentConfig().reward_interval;
        }
        return 24*60*60*1000;
    }

    public int getCpInterval(){
        if(getCurrentConfig()!=null){
            return getCurrentConfig().cp_interval;
        }
        return 30;
    }


    public void setCpInterval(int gapTime){
        // Only values above 30 are taken: 31 is stored, while 30 or less is ignored. The write
        // lasts only once a downloaded config is installed, since getCurrentConfig otherwise
        // returns a new default each time.
        if(getCurrentConfig()!=null && gapTime > 30){
            getCurrentConfig().cp_interval=gapTime;
        }
    }



    public int getShowW(){
        if(getCurrentConfig()!=null){
            return getCurrentConfig().showW;
        }
        return 0;
    }

    public int getFullA(){
        if(getCurrentConfig()!=null){
            return getCurrentConfig().fullA;
        }
        return 0;
    }



}
